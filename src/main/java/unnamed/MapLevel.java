package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * 一张地图 (/res/data/map<编号>.bin):
 * UTF 名字, short 宽, short 高, short 入口 x, short 入口 y, boolean 有遇敌;
 * 遇敌: byte 怪物种类数, 每种 short 编号, byte 战斗方式, byte 最低等级, byte 最高等级;
 * byte 阻挡数, 每个 short x, y, 宽, 高; byte 拾取物数, 每个 short 物品编号, short x, short y
 * 地图的 NPC 在 Config.events 中
 */
public final class MapLevel {
    public static boolean flying; // 主角在飞行
    /**
     * This is static so it survives map loads, which lets enter tell a return to the same map.
     */
    private static int entered; // 主角所在的地图
    private int id;
    private String name;
    public int width; // 地图的宽, 限制 x
    public int height; // 地图的高, 限制 y
    private int entryX, entryY;
    public boolean musicEnabled; // 有遇敌
    public final Encounter encounter = new Encounter();
    private short[] blocks; // 每 4 个值一个阻挡矩形

    // 遇敌的怪物和等级
    public static final class Encounter {
        public int[] pool;
        public int fightStyle;
        public int minLevel;
        public int maxLevel;
    }

    /**
     * 读入地图; 没捡过的拾取物交给背包
     */
    public static MapLevel load(int mapId, Inventory bag, Vector dropTable) {
        MapLevel map = new MapLevel();
        map.id = mapId;
        try {
            DataInputStream in = IoUtil.openStream(IoUtil.decode(IoUtil.getPath((byte) 5, "map" + mapId, (byte) 2), false));
            map.name = in.readUTF();
            map.width = in.readShort();
            map.height = in.readShort();
            map.entryX = in.readShort();
            map.entryY = in.readShort();
            map.musicEnabled = in.readBoolean();
            int count = in.readByte();
            // With no monster types the pool stays null. The three encounter bytes are still read.
            if (count > 0) {
                map.encounter.pool = new int[count];
                for (int i = 0; i < count; i++) {
                    map.encounter.pool[i] = in.readShort();
                }
            }
            map.encounter.fightStyle = in.readByte();
            map.encounter.minLevel = in.readByte();
            map.encounter.maxLevel = in.readByte();
            // Each block takes four shorts: x, y, width, height.
            map.blocks = new short[in.readByte() * 4];
            for (int i = 0; i < map.blocks.length; i++) {
                map.blocks[i] = in.readShort();
            }
            // Pickups pending from the previous map are dropped before this map's are added.
            bag.pending.clear();
            count = in.readByte();
            for (int i = 0; i < count; i++) {
                Item item = Inventory.findItemTemplate(in.readShort()).copy();
                // The pickup key is mapId * 100 + index. For example, the 3rd pickup (i = 2) on
                // map 7 is 702. Keys stay distinct only while a map has fewer than 100 pickups.
                int[] at = {mapId * 100 + i, in.readShort(), in.readShort()};
                // Keys already in dropTable were picked up before and are skipped. The boxed
                // Integer is matched through equals.
                if (!dropTable.contains(new Integer(at[0]))) {
                    bag.pending.add(new Object[] {item, at});
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return map;
    }

    /**
     * 实体所在处是否挡住: check 为 true 时飞行中不受阻挡; 为 false 时是降落的检测
     */
    public final boolean tryMove(MapEntity entity, boolean check) {
        if (check && flying) {
            return false;
        }
        Painter p = entity.painter;
        for (int i = 0; i < blocks.length; i += 4) {
            // Only an 8-pixel strip at the feet of part 0 is tested, so the upper body may overlap
            // blocks.
            if (IoUtil.intersects(p.getX(0), p.getY(0) + p.getHeight(0) - 8, p.getWidth(0), 8,
                    blocks[i], blocks[i + 1], blocks[i + 2], blocks[i + 3])) {
                return true;
            }
        }
        return false;
    }

    // 精灵在播放动画时主角不能行动
    public final boolean isBlocked(Painter painter) {
        return painter.isPlaying();
    }

    // 走入时站在入口; 读档或战斗后回来时留在原处
    public final void enter(MapEntity player) {
        // Mode 1 is consumed here, so only the first entry after it keeps the current position.
        if (Engine.config.mode == 1 || entered == id) {
            Engine.config.mode = 0;
            place(player);
        } else {
            player.setPosition(entryX, entryY);
        }
        entered = id;
    }

    // 换了外形后重新放置, 不出地图
    public final void place(MapEntity player) {
        // The position is clamped to 10 px from the sides, 16 from the top and 4 from the bottom.
        // For example, on a 300-wide map x = 295 becomes 290.
        player.setPosition(Math.max(10, Math.min(player.getX(), width - 10)), Math.max(16, Math.min(player.getY(), height - 4)));
    }

    public final String getName() {
        return name;
    }

    /**
     * 视野跟随主角: 地面, 阻挡, 拾取物, 实体 (上面的先画)
     */
    public final void draw(Graphics2 g) {
        MapEntity player = MapScene.player;
        // The view centres on the player but stops at the map edges. If the map is narrower than
        // the screen, viewX is 0.
        int viewX = Math.max(0, Math.min(player.getX() - Screen.width / 2, width - Screen.width));
        int viewY = Math.max(0, Math.min(player.getY() - Screen.height / 2, height - Screen.height));
        g.translate(viewX, viewY);
        g.setColor(0x305020);
        g.fillRect(0, 0, width, height);
        g.setColor(0x605040);
        for (int i = 0; i < blocks.length; i += 4) {
            g.fillRect(blocks[i], blocks[i + 1], blocks[i + 2], blocks[i + 3]);
        }
        Writer pickups = Config.bag.pending;
        // Each pickup icon is drawn 10 px up and left of its point.
        for (int i = 0; i < pickups.size; i++) {
            Object[] pickup = (Object[]) pickups.get(i);
            int[] at = (int[]) pickup[1];
            ((Item) pickup[0]).drawIcon(g, at[1] - 10, at[2] - 10);
        }
        Vector all = new Vector(MapScene.entities.size() + 1);
        for (int i = 0; i < MapScene.entities.size(); i++) {
            all.addElement(MapScene.entities.elementAt(i));
        }
        all.addElement(player);
        // Each pass takes the entity with the smallest y, so entities lower on the map are drawn
        // later and overlap upper ones. On equal y, the earlier list entry goes first.
        while (!all.isEmpty()) {
            MapEntity top = (MapEntity) all.elementAt(0);
            for (int i = 1; i < all.size(); i++) {
                if (((MapEntity) all.elementAt(i)).getY() < top.getY()) {
                    top = (MapEntity) all.elementAt(i);
                }
            }
            all.removeElement(top);
            // Inactive NPCs are skipped. The player is always drawn.
            if (top.active || top == player) {
                top.draw(g);
            }
        }
        // This undoes the earlier translate, so later drawing is back in screen coordinates.
        g.translate(-viewX, -viewY);
    }

    public final void dispose() {
        blocks = null;
    }
}
