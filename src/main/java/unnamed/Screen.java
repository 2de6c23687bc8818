package unnamed;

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
    public static int leftX = 240; // 右边缘, 用于右对齐
    public static MIDlet midlet;
    public static String smsAddress = ""; // 短信网关, 只在 Config.smsMode 为 1 时用
    public static int loadProgress = 100;
    public static boolean scriptsEnabled = true; // NPC 的动作可用
    // 设置: stringMiaobian, saveScript, openfly, openJuqing, reliveGold, exptime
    public static final StringTable settings = new StringTable(IoUtil.decode("/res/data/settings.bin", false));

    public static void setSize(int w, int h) {
        width = leftX = w;
        height = bottomY = h;
        centerX = w / 2;
        centerY = h / 2;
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
        if (Engine.current != null && Engine.current.loading) {
            Engine.current.repaint();
            Engine.current.serviceRepaints();
        }
    }
}
