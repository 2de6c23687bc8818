package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * 屏幕尺寸, 设置与加载进度
 */
public final class Screen {
    public static int width = 240;
    public static int height = 320;
    public static int centerX = 120;
    public static int centerY = 160;
    public static int bottomY = 320; // 下边缘
    public static int rightX = 240; // 右边缘, 用于右对齐
    public static MIDlet midlet;
    public static String smsAddress = ""; // 短信网关, 只在 Config.smsMode 为 1 时用
    public static int loadProgress = 100;
    public static int mapId = 1; // 当前地图
    private static final Writer notices = new Writer(); // 提示
    public static int popupCount; // 提示数, 每次按 * 都显示
    private static int[] events = {}; // 待处理的事件, 1 为更新文档
    public static boolean scriptsEnabled = true; // NPC 的动作可用
    // 设置: stringMiaobian, saveScript, openfly, openJuqing, reliveGold, exptime
    private static final Hashtable images = new Hashtable(); // 按短名缓存的图片
    /**
     * Static fields above the static block are set before it runs, so settings and notices exist
     * when notices are loaded.
     */
    public static final StringTable settings = new StringTable(IoUtil.decode("/res/data/settings.bin", false));

    public static void setSize(int w, int h) {
        // Edges equal the size. Centres use integer division, so a width of 175 gives 87.
        width = rightX = w;
        height = bottomY = h;
        centerX = w / 2;
        centerY = h / 2;
    }

    static {
        DataInputStream in = IoUtil.openStream(IoUtil.decode("/res/data/notices.bin", false));
        try {
            // The count is a signed byte. Each stored notice also raises popupCount.
            for (int n = in.readByte(); n > 0; n--) {
                addNotice(in.readUTF());
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void addNotice(String text) {
        notices.add(text);
        popupCount++;
    }

    // 最近 n 条提示合成一段文字
    public static String buildPopup(int n) {
        StringBuffer text = new StringBuffer();
        // Oldest first, one line each. With 5 notices, n = 2 gives notices 3 and 4.
        for (int i = notices.size - n; i < notices.size; i++) {
            text.append(notices.get(i)).append('\n');
        }
        return text.toString();
    }

    public static int[] pendingEvents() {
        return events;
    }

    public static void consumeEvent(int code) {
        // Every copy of code is removed, so {1, 2, 1} without 1 becomes {2}.
        int[] rest = new int[events.length];
        int n = 0;
        for (int i = 0; i < events.length; i++) {
            if (events[i] != code) {
                rest[n++] = events[i];
            }
        }
        events = new int[n];
        System.arraycopy(rest, 0, events, 0, n);
    }

    // /res/ui/<name>.png, 只加载一次
    public static Image loadImage(String name) {
        Image image = (Image) images.get(name);
        if (image == null) {
            // A failed load is not cached, so the next call tries again.
            image = IoUtil.loadImage(IoUtil.getPath((byte) 1, name, (byte) 0));
            if (image != null) {
                images.put(name, image);
            }
        }
        return image;
    }

    public static boolean isEnabled(String key) {
        return settings.getBoolean(key);
    }

    public static void saveSetting(String key, String value) {
        settings.putString(key, value);
    }

    // 加载中时立即重画进度条
    public static void setLoadProgress(int progress) {
        loadProgress = progress;
        // serviceRepaints makes the progress bar show before this call returns, while loading is
        // still under way.
        if (Engine.current != null && Engine.current.loading) {
            Engine.current.repaint();
            Engine.current.serviceRepaints();
        }
    }
}
