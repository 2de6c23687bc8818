/*
 * Shows one wrapped message in a fixed panel with a title and a back label. The constructor stores
 * the headline as the only line, and selectedIndex is never changed, so render always draws that
 * line.
 */
package unnamed;

// 消息提示窗口
public final class MessageDialog extends ModalScreen {
    private Writer lines;
    private int selectedIndex; // 选择哪一句

    public MessageDialog(String headline) {
        lines = new Writer(1, 1);
        lines.add(new Message(headline));
        setBounds(35, 74, 173, 190);
    }

    public final void tick() {
        super.tick();
    }

    public final void render(Graphics2 canvas) {
        Renderer.drawPanel(canvas, Renderer.originX + 2, Renderer.originY + 2, 172, 238, false, true, 0);
        // 题头
        int titleX = Screen.centerX;
        canvas.setColor(0xFFFFFF);
        canvas.drawText("提示", titleX, 59, 17);
        // 文本
        Message message = (Message) lines.get(selectedIndex);
        canvas.drawWrappedTextLimited(message, x, y + 5, width, height);
        // 返回(取消)
        canvas.setColor(0xFFFFFF);
        canvas.drawText("返回", Renderer.originX + 176 - 3, Renderer.originY + 2 + 208 + 30, 40);
    }
}
