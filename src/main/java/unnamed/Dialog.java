package unnamed;

/**
 * 消息框. 有所属界面时, 关闭后报告 owner.onEvent: 提示框为 2, 带按钮的为 6 及所选按钮
 */
public final class Dialog extends ModalScreen {
    private final Widget owner;
    private final Message text;
    private final String[] buttons;
    private int selected;

    public Dialog(Widget owner, String text) {
        this(owner, text, null);
    }

    public Dialog(Widget owner, String text, String[] buttons) {
        this.owner = owner;
        this.text = new Message(text);
        this.buttons = buttons;
        setBounds(Renderer.originX + 8, Renderer.originY + 70, 160, 100);
    }

    // 无所属界面的消息, second 为按钮文字
    public Dialog(String text, String second) {
        this(null, text, second == null ? null : new String[]{second});
    }

    public final void tick() {
        if (buttons != null && buttons.length > 1) {
            // Masks: 1280 is up or left, 2560 is down or right. Moving only applies with two or
            // more buttons, and wraps around.
            if (Engine.isKeyPressed(1280)) {
                selected = IoUtil.wrapIndex(selected, buttons.length, 0);
            } else if (Engine.isKeyPressed(2560)) {
                selected = IoUtil.wrapIndex(selected, buttons.length, 1);
            }
        }
        if (Engine.isKeyPressed(20480)) {
            close(selected);
        } else if (Engine.isKeyPressed(8192)) {
            // Cancel picks the last button, or 0 when there are none.
            close(buttons == null ? 0 : buttons.length - 1);
        }
    }

    private void close(int button) {
        // Closed before the owner is told, so the owner sees this dialog already gone.
        closeScreen();
        if (owner != null) {
            owner.onEvent((byte) (buttons == null ? 2 : 6), button);
        }
    }

    public final void render(Graphics2 g) {
        Renderer.drawPanel(g, x, y, width, height, false, true, 0);
        g.drawWrappedText(text, x + 8, y + 8, width - 16);
        if (buttons == null) {
            g.setColor(0xFFFFFF);
            g.drawText("确定", x + width / 2, y + height - 6, 33);
            return;
        }
        // Buttons share the width equally. 160 wide with 2 buttons gives 80 each.
        int w = width / buttons.length;
        for (int i = 0; i < buttons.length; i++) {
            int bx = x + i * w;
            if (i == selected) {
                g.setColor(Renderer.highlightColor);
                g.fillRect(bx + 4, y + height - 8 - IoUtil.fontHeight, w - 8, IoUtil.fontHeight + 4);
            }
            g.setColor(0xFFFFFF);
            g.drawText(buttons[i], bx + w / 2, y + height - 6, 33);
        }
    }
}
