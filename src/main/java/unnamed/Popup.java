package unnamed;

/**
 * 定位菜单: 在 (x, y) 竖排选项, 确认后关闭并报告 listener.onEvent(code, 所选行), 返回键只关闭
 * 物品详情: 显示物品说明, 上下选出售数量, 确认后报告 listener.onEvent(code, 数量)
 */
public final class Popup extends ModalScreen {
    private final Widget listener;
    private final String[] labels;
    private final byte code;
    private int selected; // 所选行, 详情中为出售数量
    private Item item;

    public Popup(Widget listener, String[] labels, int x, int y, byte code) {
        this.listener = listener;
        this.labels = labels;
        this.code = code;
        int w = 0;
        for (int i = 0; i < labels.length; i++) {
            w = Math.max(w, IoUtil.stringWidth(labels[i]));
        }
        // Width is the widest label plus 8 on each side. Height is one row per label plus 4 above
        // and 4 below, matching the offsets used in render.
        setBounds(x, y, w + 16, labels.length * IoUtil.rowHeight + 8);
    }

    public Popup(Widget listener, Item item, byte code) {
        this.listener = listener;
        this.labels = null;
        this.code = code;
        this.item = item;
        // The item is loaded before getHeight is used for the bounds.
        item.load();
        setBounds(Renderer.originX + 8, Renderer.originY + 40, 160, item.getHeight() + IoUtil.rowHeight + 8);
    }

    // 行数; 详情中可选 0 到全部数量, 没有售价的不能卖
    private int rowCount() {
        if (item == null) {
            return labels.length;
        }
        // Rows 0 to count make selected the number to sell. With no price only 0 can be chosen.
        return item.price > 0 ? item.count + 1 : 1;
    }

    public final void tick() {
        if (Engine.isKeyPressed(256)) {
            selected = IoUtil.wrapIndex(selected, rowCount(), 0);
        } else if (Engine.isKeyPressed(512)) {
            selected = IoUtil.wrapIndex(selected, rowCount(), 1);
        } else if (Engine.isKeyPressed(20480)) {
            // The popup closes first, then the listener is told the chosen row or amount.
            closeScreen();
            listener.onEvent(code, selected);
        } else {
            super.tick();
        }
    }

    public final void render(Graphics2 g) {
        Renderer.drawPanel(g, x, y, width, height, false, true, 0);
        if (item != null) {
            item.draw(g, x, y, width, item.getHeight());
            g.setColor(0xFFFFFF);
            // A sale brings a tenth of the price per unit, rounded down. 3 units at price 25 give
            // 7.
            g.drawText("出售 " + selected + "  金币 " + selected * item.price / 10, x + 8, y + height - 4, 36);
            return;
        }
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
