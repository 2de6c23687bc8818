package unnamed;

import javax.microedition.lcdui.Image;

/**
 * 界面绘制: 面板, 背景, 数字
 */
public final class Renderer {
    // 对话区 (176 x 240) 的左上角
    public static int originX = 32;
    public static int originY = 40;
    public static int highlightColor = 0x3060A0;
    /**
     * Indexed by style. Only styles 0 and 1 exist.
     */
    private static final int[] PANEL_COLORS = {0x102040, 0x402010};

    /**
     * 面板: 底色由 style 选择, selected 时用高亮色, framed 时画边框
     */
    public static void drawPanel(Graphics2 g, int x, int y, int w, int h, boolean selected, boolean framed, int style) {
        g.setColor(selected ? highlightColor : PANEL_COLORS[style]);
        g.fillRect(x, y, w, h);
        if (framed) {
            g.setColor(0xC0A060);
            // Subtracting 1 keeps the outline inside the filled area. The inner outline is 2
            // pixels further in.
            g.drawRect(x, y, w - 1, h - 1);
            g.drawRect(x + 2, y + 2, w - 5, h - 5);
        }
    }

    // 边框, fill 时先填底色
    public static void drawFrame(Graphics2 g, int x, int y, int w, int h, boolean fill) {
        if (fill) {
            g.setColor(PANEL_COLORS[0]);
            g.fillRect(x, y, w, h);
        }
        g.setColor(0xC0A060);
        g.drawRect(x, y, w - 1, h - 1);
    }

    // 对话区的背景
    public static void drawBackground(Graphics2 g) {
        // The size matches the 176 by 240 dialog area from originX, originY.
        drawPanel(g, originX, originY, 176, 240, false, true, 0);
    }

    /**
     * 用数字图条 (0~9 和负号, 11 格) 绘制数值; style 1 带负号
     */
    public static void drawNumber(Graphics2 g, Image digits, int value, int x, int y, int anchor, int style) {
        // The sign comes only from style. A value of -5 with style 0 draws 5, and with style 1
        // draws -5.
        String text = String.valueOf(Math.abs(value));
        if (style == 1) {
            text = "-" + text;
        }
        // The strip has 11 equal cells, so a 110-pixel strip gives 10-pixel cells. Cell 10 is the
        // minus sign.
        int w = digits.getWidth() / 11;
        int h = digits.getHeight();
        x -= Graphics2.horizontalAnchor(anchor, w * text.length());
        y -= Graphics2.verticalAnchor(anchor, h);
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            g.drawImageFrame(digits, x + i * w, y, w, h, 0, c == '-' ? 10 : c - '0', 0);
        }
    }
}
