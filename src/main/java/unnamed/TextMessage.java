package unnamed;

/**
 * 转职的说明: 逐字打出, 确认键先显示整页, 再翻到下一页, 最后一页之后关闭; 右软键随时关闭
 */
public final class TextMessage extends ModalScreen {
    private static final int LINES = 5; // 每页行数
    private static final String TEXT = "想要转职，先要有足够的历练。\n剑士到了三十级，可以转为剑客，攻击更强；"
            + "术士到了三十级，可以转为法师，法力更深。\n转职之后，还能学到新的本领。\n等你们都到了三十级，再来找我吧。";
    private final String name;
    private final TextTypewriter writer;
    private int pages; // 还没翻过的页数

    // current 是调用处打开时的界面, 与 show 的父界面相同, 不另用
    public TextMessage(Object current, String name) {
        this.name = name;
        // The height holds the name line plus LINES lines of text.
        setBounds(Renderer.originX + 8, Renderer.originY + 50, 160, 24 + (LINES + 1) * IoUtil.fontHeight);
        Message text = new Message(TEXT);
        writer = new TextTypewriter(text, width - 16, 1, LINES, 60, false, true);
        // Pages round up, so 12 lines at 5 per page give 3 pages.
        pages = (IoUtil.lineCount(text, width - 16) + LINES - 1) / LINES;
    }

    public final void tick() {
        // nextPage is called only on a key press. On a page still being typed, the press shows the
        // whole page and returns false, so pages drops only on a real turn.
        if (Engine.isKeyPressed(20480) && writer.nextPage() && --pages == 0) {
            closeScreen();
        }
        super.tick();
    }

    public final void render(Graphics2 g) {
        Renderer.drawPanel(g, x, y, width, height, false, true, 0);
        g.setColor(0xFFFF00);
        g.drawText(name, x + 8, y + 6, 0);
        writer.draw(g, x + 8, y + 10 + IoUtil.fontHeight);
        if (writer.isPageFull()) {
            g.setColor(0xFFFFFF);
            g.drawText(pages > 1 ? "下一页" : "确定", x + width - 8, y + height - 6, 40);
        }
    }
}
