package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * 游戏画布与主循环: 每帧更新最上层的界面, 再画场景和其上打开的界面
 * 按键掩码: 256 上, 512 下, 1024 左, 2048 右, 4096 左软键, 8192 右软键, 16384 确认, 16 *, 32 #
 */
public final class Engine extends Canvas implements Runnable {
    /**
     * Created when Engine is first loaded, so the NPC file is read before any canvas exists.
     */
    public static final Config config = new Config();
    public static Engine current;
    private static int held; // 按住的键
    private static int pressed, released; // 本帧按下, 松开的键
    /**
     * Key events arrive on another thread into these. step moves them in at the start of a frame,
     * so a press lasts exactly one frame.
     */
    private static int pressedNext, releasedNext; // 下一帧的
    public final Vector overlays = new Vector(4, 2); // 打开的界面, 自下而上
    public boolean loading; // 场景加载中, 画进度条
    private volatile boolean running;
    public volatile boolean paused;

    public Engine() {
        setFullScreenMode(true);
        current = this;
    }

    // 最上层的界面
    public Widget getScreen() {
        if (overlays.size() > 0) {
            return (Widget) overlays.lastElement();
        }
        return config.scene;
    }

    // 剧情事件: 脚本包 name 的第 id 条, 在最上层的界面之上运行
    public void trigger(int id, String name) {
        Config.startEvent(getScreen(), name, id, 1, 1, false);
    }

    public static boolean isKeyPressed(int mask) {
        // True if any key in the mask was pressed this frame.
        return (pressed & mask) != 0;
    }

    // 按住的键, 含本帧按下又已松开的
    public static boolean isPressed(int mask) {
        return ((held | pressed) & mask) != 0;
    }

    public static boolean isReleased(int mask) {
        return (released & mask) != 0;
    }

    // 本帧的按键不再传给别的界面
    public static void consumeKey() {
        // Clears only this frame's presses. Held and released keys stay.
        pressed = 0;
    }

    public static synchronized void clearInput() {
        held = pressed = released = pressedNext = releasedNext = 0;
    }

    protected void keyPressed(int keyCode) {
        int mask = toMask(keyCode);
        synchronized (Engine.class) {
            held |= mask;
            pressedNext |= mask;
        }
    }

    // 按住不放时重复按下; 主机漏报松开 (如 # 报为 3 的松开) 时, 再按也只报重复
    protected void keyRepeated(int keyCode) {
        keyPressed(keyCode);
    }

    protected void keyReleased(int keyCode) {
        int mask = toMask(keyCode);
        synchronized (Engine.class) {
            held &= ~mask;
            releasedNext |= mask;
        }
    }

    /**
     * Explicit key codes are matched before getGameAction, so these keys never depend on its
     * mapping.
     */
    private int toMask(int keyCode) {
        switch (keyCode) {
            case -6:
            case -21:
                return 4096;
            case -7:
            case -22:
                return 8192;
            case -5:
            case KEY_NUM5:
                return 16384;
            case KEY_NUM2:
                return 256;
            case KEY_NUM8:
                return 512;
            case KEY_NUM4:
                return 1024;
            case KEY_NUM6:
                return 2048;
            case KEY_STAR:
                return 16;
            case KEY_POUND:
                return 32;
        }
        int action;
        try {
            action = getGameAction(keyCode);
        } catch (IllegalArgumentException e) {
            // getGameAction throws IllegalArgumentException for an invalid key code; such keys map
            // to nothing.
            return 0;
        }
        switch (action) {
            case UP:
                return 256;
            case DOWN:
                return 512;
            case LEFT:
                return 1024;
            case RIGHT:
                return 2048;
            case FIRE:
                return 16384;
        }
        return 0;
    }

    public void start() {
        running = true;
        new Thread(this).start();
    }

    public void stop() {
        running = false;
    }

    public void run() {
        while (running) {
            long begin = System.currentTimeMillis();
            if (!paused) {
                step();
                repaint();
                serviceRepaints();
            }
            // 66 ms per frame. The sleep is at least 5 ms even when a frame overruns.
            long wait = 66 - (System.currentTimeMillis() - begin); // 约 15 帧每秒
            try {
                Thread.sleep(wait > 5 ? wait : 5);
            } catch (InterruptedException e) {
                // Interruption ends the loop for good.
                return;
            }
        }
    }

    // 一帧: 取本帧按键, 推进动画, 更新最上层的界面
    public void step() {
        // Locked against the key event methods so a press cannot be lost between the copy and the
        // reset.
        synchronized (Engine.class) {
            pressed = pressedNext;
            released = releasedNext;
            pressedNext = releasedNext = 0;
        }
        Painter.advanceAll();
        if (config.music.stopRequested) {
            Sound.stop();
        }
        // Only the topmost screen updates. Screens below it only paint.
        Widget top = getScreen();
        if (top != null) {
            top.update();
        }
    }

    protected void paint(Graphics g) {
        Graphics2 g2 = new Graphics2(g, getWidth(), getHeight());
        g2.clearScreen();
        if (loading) {
            g2.setColor(0xFFFFFF);
            g2.drawRect(Screen.centerX - 60, Screen.centerY - 4, 120, 8);
            // Example: progress 50 fills 60 of the 120 pixels.
            g2.fillRect(Screen.centerX - 60, Screen.centerY - 4, 120 * Screen.loadProgress / 100, 8);
            return;
        }
        if (config.scene != null) {
            config.scene.paint(g2);
        }
        // Painted bottom to top, so the most recently opened screen is drawn last.
        for (int i = 0; i < overlays.size(); i++) {
            ((Widget) overlays.elementAt(i)).paint(g2);
        }
    }
}
