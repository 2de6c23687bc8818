package unnamed;

/**
 * 商城: 列出四个付费项目和价格, 确认后打开短信付费界面
 */
public final class MainMenuScreen extends Screen2 {
    private int selected; // 所选项目 0~3, 即付费类型 1~4
    private final String[] labels = new String[4];
    private final int[] prices = new int[4];

    public MainMenuScreen() {
        for (int i = 0; i < 4; i++) {
            SmsMessage item = Config.getPayment(i + 1, 2);
            labels[i] = item.typeName(i + 1);
            prices[i] = item.total();
        }
        setBounds(Renderer.originX + 10, Renderer.originY + 40, 156, 4 * IoUtil.rowHeight + 8);
    }

    public final void tick() {
        if (Engine.isKeyPressed(256)) {
            selected = IoUtil.wrapIndex(selected, 4, 0);
        } else if (Engine.isKeyPressed(512)) {
            selected = IoUtil.wrapIndex(selected, 4, 1);
        } else if (Engine.isKeyPressed(20480)) {
            new SmsPayScreen(selected + 1, this).show(this);
        } else {
            super.tick();
        }
    }

    // 付费的结果: 0 成功, 1 未付费
    public final void onAction(int result) {
        Config.showMessage(this, result == 0 ? "购买成功！" : "购买未完成");
    }

    public final void render(Graphics2 g) {
        Renderer.drawBackground(g);
        g.setColor(0xFFFFFF);
        g.drawText("商城", Screen.centerX, 59, 17);
        for (int i = 0; i < 4; i++) {
            int rowY = y + 4 + i * IoUtil.rowHeight;
            if (i == selected) {
                g.setColor(Renderer.highlightColor);
                g.fillRect(x + 4, rowY, width - 8, IoUtil.rowHeight);
            }
            g.setColor(0xFFFFFF);
            g.drawText(labels[i], x + 8, rowY + 2, 0);
            g.drawText(prices[i] + "元", x + width - 8, rowY + 2, 24);
        }
        g.drawText("返回", Renderer.originX + 176 - 3, Renderer.originY + 2 + 208, 40);
    }
}
