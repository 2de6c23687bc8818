package unnamed;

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
    public static int leftX = 240; // 右边缘, 用于右对齐
    public static MIDlet midlet;
    public static String smsAddress = ""; // 短信网关, 只在 Config.smsMode 为 1 时用
    public static int loadProgress = 100;
    // 设置: stringMiaobian, saveScript, openfly, openJuqing, reliveGold, exptime
    private static final Hashtable images = new Hashtable(); // 按短名缓存的图片
    public static final StringTable settings = new StringTable(IoUtil.decode("/res/data/settings.bin", false));

    public static void setSize(int w, int h) {
        width = leftX = w;
        height = bottomY = h;
        centerX = w / 2;
        centerY = h / 2;
    }

    // /res/ui/<name>.png, 只加载一次
    public static Image loadImage(String name) {
        Image image = (Image) images.get(name);
        if (image == null) {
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
        if (Engine.current != null && Engine.current.loading) {
            Engine.current.repaint();
            Engine.current.serviceRepaints();
        }
    }
}
