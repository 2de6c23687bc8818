/*
 * Modal screen that shows an EventScript's title and wrapped message, lists its actions in a
 * scrolling list below, and runs the chosen action. The constructor sizes the list to the space
 * left under the message. tick handles the back key, auto-selection and confirmation, and render
 * draws the background, soft key, text and list each frame.
 */
package unnamed;

import java.util.Vector;

public final class SelectScreen
        extends ModalScreen {
    /**
     * 储存消息用的EventScript
     */
    private EventScript levelData;

    private Vector buttons;

    private ScrollList scrollBar;

    public SelectScreen(EventScript levelData) {
        this.levelData = levelData;
        setBounds(35, 74, 173, 190);
        this.buttons = levelData.getActions();
        // The list starts below the wrapped message plus a gap of 10; e.g. 3 lines at a font
        // height of 12 give topMargin 46 and, with height 190, listHeight 145.
        final int topMargin = IoUtil.lineCount(levelData.message,
                                       this.width) *
                              IoUtil.fontHeight + 10;
        this.levelData = levelData;
        final int listHeight = this.height - topMargin + 1;

        // No scroll list is created when there are no actions; tick and render check the size
        // before using it.
        if (this.buttons.size() > 0) {
            this.scrollBar = new ScrollList(this.buttons,
                                            this.width + 1, listHeight);
            this.scrollBar.setPosition(this.x, this.y + topMargin);
        }
    }

    public final void tick() {
        super.tick();

        // 按下返回键时关闭
        if (Engine.isKeyPressed(2048)) {
            this.closeScreen();
        }

        // 只有一个按键时直接选中
        if (this.buttons != null && this.buttons.size() == 1 &&
            this.levelData.id != 84 &&
            this.levelData.id != 95 &&
            this.levelData.id != 129 &&
            this.levelData.id != 152 &&
            this.levelData.id != 156) {

            // The listed ids are excluded, so for them even a single action waits for the confirm
            // key.
            Element item = (Element) this.buttons.
                           elementAt(0);
            this.closeScreen();
            item.activate(null);
        }

        // Process scroll bar
        if (this.buttons != null && this.buttons.size() > 0) {
            this.scrollBar.tick();

            // 响应按下确定按钮
            if (Engine.isKeyPressed(20480)) {
                Element item = ((Element) this.buttons.
                                elementAt(this.scrollBar.
                                          selected));
                this.closeScreen();
                item.activate(null);
            }
        }
    }

    public final void dispose() {
        this.buttons = null;
        this.scrollBar = null;
    }

    public final void render(Graphics2 g) {
        Renderer.drawBackground(g);

        // Draw soft key
        g.setColor(0xffffff);
        g.drawText("\u8fd4\u56de",
                     Renderer.originX + 176 - 3,
                     Renderer.originY + 2 + 208,
                     40);

        g.setColor(0xffffff);
        g.drawText(this.levelData.getTitle(), Screen.centerX,
                     59, 17);
        g.drawWrappedText(this.levelData.message, this.x,
                     this.y + 5, this.width);

        if (this.buttons.size() > 0) {
            this.scrollBar.paint(g);
        }
    }
}
