package unnamed;

/**
 * 定位菜单: 在 (x, y) 竖排选项, 确认后关闭并报告 listener.onEvent(code, 所选行), 返回键只关闭
 */
public final class Popup extends Screen2 {
    private final Widget listener;
    private final String[] labels;
    private final byte code;
    private int selected;

    public Popup(Widget listener, String[] labels, int x, int y, byte code) {
        this.listener = listener;
        this.labels = labels;
        this.code = code;
        int w = 0;
        for (int i = 0; i < labels.length; i++) {
            w = Math.max(w, IoUtil.stringWidth(labels[i]));
        }
        setBounds(x, y, w + 16, labels.length * IoUtil.rowHeight + 8);
    }

    public final void tick() {
        if (Engine.isKeyPressed(256)) {
            selected = IoUtil.wrapIndex(selected, labels.length, 0);
        } else if (Engine.isKeyPressed(512)) {
            selected = IoUtil.wrapIndex(selected, labels.length, 1);
        } else if (Engine.isKeyPressed(20480)) {
            closeScreen();
            listener.onEvent(code, selected);
        } else {
            super.tick();
        }
    }

    public final void render(Graphics2 g) {
        Renderer.drawPanel(g, x, y, width, height, false, true, 0);
        for (int i = 0; i < labels.length; i++) {
            int rowY = y + 4 + i * IoUtil.rowHeight;
            if (i == selected) {
                g.setColor(Renderer.highlightColor);
                g.fillRect(x + 4, rowY, width - 8, IoUtil.rowHeight);
            }
            g.setColor(0xFFFFFF);
            g.drawText(labels[i], x + 8, rowY + 2, 0);
        }
    }
}
