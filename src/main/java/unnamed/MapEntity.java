package unnamed;

/**
 * 地图上的实体 (主角, NPC): 位置是脚下的点, 精灵按方向和步伐选帧, 第 0 个部件是碰撞盒
 * 精灵帧: 0~3 站立 (下, 上, 左, 右), 4~7 迈步
 */
public class MapEntity {
    public static boolean scriptRunning; // 剧情脚本运行中
    private static final int SPEED = 4; // 每步的像素
    public Painter painter;
    public boolean active = true; // 参与碰撞
    public boolean pending; // 有待处理的脚本
    public byte state = -1; // -1 未聚焦, 0 聚焦, 3 宝箱已开
    public int x;
    public int y;
    private int lastX, lastY;
    private byte dir;
    private boolean walking;
    private int steps;
    protected int baseFace;

    public MapEntity() {
    }

    public MapEntity(int face, int x, int y) {
        baseFace = face;
        setFace(face);
        setPosition(x, y);
    }

    public final void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
        update();
    }

    public final int getX() {
        return x;
    }

    public final int getY() {
        return y;
    }

    // 朝 dir 方向 (0 下, 1 上, 2 左, 3 右) 走一步
    public final void setAction(byte dir) {
        // One previous position is saved so that clearAction can undo a step into a block. Only
        // one step back is kept.
        lastX = x;
        lastY = y;
        this.dir = dir;
        walking = true;
        // steps alternates between odd and even on each step. This switches between the standing
        // frame and the stride frame.
        steps++;
        switch (dir) {
            case 0:
                y += SPEED;
                break;
            case 1:
                y -= SPEED;
                break;
            case 2:
                x -= SPEED;
                break;
            case 3:
                x += SPEED;
                break;
        }
        update();
    }

    // 撤销刚走的一步
    public final void clearAction() {
        x = lastX;
        y = lastY;
        update();
    }

    public final void stop() {
        // Stopping falls back to the standing frame of the current direction.
        walking = false;
        update();
    }

    // 换外形, 如 137 为飞行坐骑
    public final void setFace(int face) {
        // A new Painter is built on every change of look, and update then reapplies the frame and
        // position.
        painter = new Painter(IoUtil.getPath((byte) 0, "role" + face, (byte) 1), IoUtil.getPath((byte) 0, "role" + face, (byte) 0));
        update();
    }

    public final void reset() {
        setFace(baseFace);
    }

    public final void setState(byte state) {
        this.state = state;
    }

    private void update() {
        // The frame is the direction, plus 4 on odd steps while walking. For example, walking left
        // on step 3 shows frame 6.
        painter.setFrame(dir + (walking && steps % 2 == 1 ? 4 : 0));
        painter.setPosition(x, y);
    }

    // 在地图坐标中绘制; 聚焦时头上有提示
    public void draw(Graphics2 g) {
        painter.draw(g);
        if (state == 0) {
            g.setColor(0xFFFF00);
            g.drawText("!", x, painter.getY(0) - 2, 33);
        }
    }
}
