/*
 * Wraps a widget that is also a PageTarget and draws a page marker beside it whose height follows
 * the target's value, plus an optional highlight frame and direction arrow. tick and setVisible
 * are passed on to the wrapped view, and render draws the overlays before painting the view.
 * highlightFrame and arrowSprite are static, so every PageMover shares their positions and the
 * last adjustOffset call wins.
 */
package unnamed;

import javax.microedition.lcdui.Image;

// 提示有翻页并支持高亮
public final class PageMover extends Widget {
    // 指示区
    private PageTarget target;
    private Widget view;
    private int baseY;
    private int bottomY;
    // 提示图标
    private static Image arrowImage = IoUtil.loadImage("/res/ui/movepage.png"); // 指示
    public int offsetX; // 相对于补偿图标的偏移
    public int offsetY = 10;
    // 高亮指示
    public boolean showHighlight = false;
    private static Painter highlightFrame = new Painter(); // 高亮指示
    private static Painter arrowSprite = new Painter(); // 方向指示
    public boolean showArrow = false;
    private int dx;
    private int dy;
    static {
        highlightFrame.addImage(ModalScreen.frameImage);
        highlightFrame.setFrame(52);
        arrowSprite.addImage(ModalScreen.arrowIcon);
        arrowSprite.setFrame(6);
    }

    // 移动提示上下左右
    public final void adjustOffset(int x, int y, int mode) {
        // Mode 1 moves only x and mode 2 only y; any other mode changes nothing.
        switch (mode) {
            case 0: { // 都要设置
                arrowSprite.setPosition(x, y);
                return;
            }
            case 1: { // 水平设置
                arrowSprite.x = x;
                return;
            }
            case 2: { // 垂直设置
                arrowSprite.y = y;
                return;
            }
        }
    }

    public PageMover(PageTarget target) {
        view = (Widget) target;
        this.target = target;
        baseY = view.getHeight(); // 滚动条的
        // The marker's top ranges from 0 to bottomY, which keeps the whole image within the view's
        // height.
        bottomY = baseY - arrowImage.getHeight();
        // dx and dy are still 0 here, so the highlight is centred on the target as placed at
        // construction and does not follow later moves.
        highlightFrame.setPosition(((Widget) target).x + dx + ((Widget) target).getWidth() / 2,
                ((Widget) target).y + dy + ((Widget) target).getHeight() / 2);
    }

    public final void tick() {
        view.update();
    }

    public final void setVisible(boolean visible) {
        super.setVisible(visible);
        view.setVisible(visible);
    }

    public final void render(Graphics2 canvas) {
        int movePageImageY = 0;// 提示图标位置
        // 当前高度的换算
        if (target.getTotal() > 0) {
            int ratio = MathUtil.ratio(MathUtil.toFixed(bottomY), MathUtil.toFixed(target.getTotal()));
            movePageImageY = MathUtil.fromFixed(MathUtil.multiply(MathUtil.toFixed(target.getValue()), ratio));
        }
        if (showHighlight) {
            highlightFrame.draw(canvas);
        }
        if (showArrow) {
            arrowSprite.draw(canvas);
        }
        canvas.drawImageAt(arrowImage, view.x + view.getWidth() + offsetX, view.y + movePageImageY + offsetY, 0);
        view.paint(canvas);
    }
}
