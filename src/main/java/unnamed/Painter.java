package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 帧动画精灵. 每帧由若干部件组成, 部件是相对位置的矩形并对应图片中的一块区域
 * (.sprite 文件: byte 帧数; 每帧 byte 部件数, 每个部件 short x, y, 宽, 高, 图片中的 x, y)
 */
public class Painter {
    /**
     * Shared by every Painter. advanceAll steps it once per frame, and a painter appears in it at
     * most once.
     */
    private static final Vector playing = new Vector(); // 正在播放的动画
    /**
     * Part i starts at index i * 6 and holds x, y, width, height, source x and source y. Part 2
     * starts at 12.
     */
    private short[][] frames; // 每帧的部件, 每个部件 6 个值
    private Image image;
    private final Vector children = new Vector(1, 1);
    private int frame;
    public int x;
    public int y;

    public Painter() {
    }

    public Painter(String spritePath, String imagePath) {
        this(IoUtil.loadSpriteData(spritePath), IoUtil.loadImage(imagePath));
    }

    public Painter(short[][] frames, Image image) {
        this.frames = frames;
        this.image = image;
    }

    public Painter(Painter template) {
        this(template.frames, template.image);
    }

    // 使用另一个精灵的帧和图片
    public final void addImage(Painter sheet) {
        frames = sheet.frames;
        image = sheet.image;
    }

    // 子精灵随本精灵绘制; 本精灵还没有帧时共用子精灵的帧和图片
    public final void addChild(Painter child) {
        children.addElement(child);
        if (frames == null) {
            addImage(child);
        }
    }

    public final void setFrame(int frame) {
        this.frame = frame;
    }

    public final void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }

    // 当前帧第 i 个部件的矩形
    public final int getX(int i) {
        // x and y are relative to the painter. Adding the painter's position gives screen
        // coordinates.
        return x + frames[frame][i * 6];
    }

    public final int getY(int i) {
        return y + frames[frame][i * 6 + 1];
    }

    public final int getWidth(int i) {
        return frames[frame][i * 6 + 2];
    }

    public final int getHeight(int i) {
        return frames[frame][i * 6 + 3];
    }

    public final void draw(Graphics2 g) {
        // A frame index past the end draws no parts. Children are still drawn.
        if (frames != null && frame < frames.length) {
            short[] parts = frames[frame];
            for (int i = 0; i < parts.length; i += 6) {
                drawFrame(g, image, parts[i + 4], parts[i + 5], parts[i + 2], parts[i + 3], 0, x + parts[i], y + parts[i + 1]);
            }
        }
        for (int i = 0; i < children.size(); i++) {
            ((Painter) children.elementAt(i)).draw(g);
        }
    }

    /**
     * 绘制一个部件: 图片中 (srcX, srcY) 起的区域画到 (x, y)
     */
    public void drawFrame(Graphics2 g, Image image, int srcX, int srcY, int width, int height, int transform, int x, int y) {
        if (image != null) {
            g.drawImageRegion(image, srcX, srcY, width, height, transform, x, y, Graphics.TOP | Graphics.LEFT);
        }
    }

    // 从第 0 帧播放到最后一帧, 然后 onFinish
    public final void play() {
        // Restarting resets to frame 0 even while the painter is already playing.
        frame = 0;
        if (!playing.contains(this)) {
            playing.addElement(this);
        }
    }

    public void onFinish() {
    }

    public final boolean isPlaying() {
        return playing.contains(this);
    }

    /**
     * 每帧推进所有正在播放的动画, 在绘制之外调用
     */
    public static void advanceAll() {
        // The loop runs backwards because finished painters are removed inside it. A painter that
        // onFinish plays again is appended past i, so it is not advanced twice in this pass.
        for (int i = playing.size() - 1; i >= 0; i--) {
            Painter p = (Painter) playing.elementAt(i);
            // Frames must be set before play(). The painter stops on the last frame, so 4 frames
            // end on frame 3.
            if (++p.frame >= p.frames.length) {
                p.frame = p.frames.length - 1;
                // Removal happens before onFinish, so onFinish may call play() to loop.
                playing.removeElement(p);
                p.onFinish();
            }
        }
    }
}
