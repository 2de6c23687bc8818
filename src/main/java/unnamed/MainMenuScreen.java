package unnamed;

/**
 * 商城: 列出四个付费项目和价格, 确认后打开短信付费界面
 */
public final class MainMenuScreen extends ModalScreen {
    private final Popup list; // 项目 0~3, 即付费类型 1~4

    public MainMenuScreen() {
        String[] labels = new String[4];
        for (int i = 0; i < 4; i++) {
            SmsMessage item = Config.getPayment(i + 1, 2);
            labels[i] = item.typeName(i + 1) + "  " + item.total() + "元";
        }
        list = new Popup(this, labels, Renderer.originX + 10, Renderer.originY + 40, (byte) 0);
    }

    public final void tick() {
        // The right soft key closes the shop before the list sees the key.
        if (Engine.isKeyPressed(8192)) {
            closeScreen();
        } else {
            list.tick();
        }
    }

    public final void onEvent(byte code, int row) {
        // List rows are 0-based and payment types are 1-based, so row 0 opens type 1.
        new SmsPayScreen(row + 1, this).show(this);
    }

    // 付费的结果: 0 成功, 1 未付费
    public final void onAction(int result) {
        // Any result other than 0 is reported as not completed.
        Config.showMessage(this, result == 0 ? "购买成功！" : "购买未完成");
    }

    public final void render(Graphics2 g) {
        Renderer.drawBackground(g);
        g.setColor(0xFFFFFF);
        g.drawText("商城", Screen.centerX, 59, 17);
        list.render(g);
        g.drawText("返回", Renderer.originX + 176 - 3, Renderer.originY + 2 + 208, 40);
    }
}
