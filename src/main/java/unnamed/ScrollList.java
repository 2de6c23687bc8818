package unnamed;

import java.util.Vector;

public final class ScrollList extends Widget {
    private Vector items; // 要显示出来的条目
    public int selected; // 当前所选
    private int visibleCount; // 可显示的条目数量
    private int firstIndex; // 第一条的位置
    private ModalScreen host2;

    public ScrollList() {

    }

    public ScrollList(Vector items, int width, int height) {
        setSize(width, height);
        setItems(items); // 计算显示几条等等
    }

    /**
     * Resets scrolling; an empty list sets selected to -1 so render skips the highlight. A
     * selection past the end of a shorter list moves to its last item; selected is otherwise left
     * unchanged.
     */
    public final void setItems(Vector newItems) {
        this.items = newItems;
        firstIndex = 0;
        if (items.size() == 0) {
            visibleCount = 0;
            selected = -1;
            return;
        }
        // The number of visible rows is the height divided by the row height, capped at the item
        // count, e.g. height 100 with rows of 20 gives 5.
        visibleCount = height / IoUtil.rowHeight;
        if (selected >= items.size()) {
            selected = items.size() - 1;
        }
        if (items.size() <= visibleCount) {
            visibleCount = items.size(); // 可显示全部条目
        }
    }

    public final void tick() {
        // 向上向下切换选择条目
        // 如果选项的数量大于可显示的，就要滚动切换条目
        if (host2 != null) {
            // Only when host2 is set does the exit key reset the scroll to the top.
            if (Engine.isKeyPressed(8192)) {
                firstIndex = 0;
                return;
            }
        }
        if (Engine.isKeyPressed(256)) {
            selected = IoUtil.wrapIndex(selected, items.size(), 0);
        } else if (Engine.isKeyPressed(512)) {
            selected = IoUtil.wrapIndex(selected, items.size(), 1);
        }
        // Keeps the selected row on screen by scrolling so it is the last visible row, e.g.
        // selected 7 with 5 visible rows gives firstIndex 3.
        firstIndex = ((selected + 1) - visibleCount);
        if (firstIndex <= 0) {
            firstIndex = 0;
        }
    }

    public final void render(Graphics2 canvas) {
        int drawX = x;
        int drawY = y;
        for (int i = 0; i < visibleCount; i++) {
            int index = firstIndex + i;
            // 突出当前条目
            if (selected != -1) {
                if (index == selected) {
                    canvas.setColor(Renderer.highlightColor);
                    canvas.fillRect(drawX, drawY, width, IoUtil.rowHeight); // 背景
                }
            }
            // Items must be Element instances; index stays below size because firstIndex +
            // visibleCount never exceeds it.
            Element action = (Element) items.elementAt(index);
            action.draw(canvas, drawX + 5, drawY);
            drawY += IoUtil.rowHeight;
        }
    }
}
