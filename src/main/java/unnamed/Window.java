package unnamed;

import java.util.Vector;

/**
 * 商店: 列出货物表 (/res/data/goods.bin) 第 id 张的物品, 确认键用金币买下所选的一件放进背包, 右软键关闭
 */
public final class Window extends ModalScreen {
    /**
     * Loaded once when the class is initialized and shared by every shop.
     */
    private static final ItemTableLoader goods = ItemTableLoader.load(IoUtil.getPath((byte) 5, "goods", (byte) 2));
    private final Writer items;
    private final ScrollList list;

    // 第二个参数调用处总是 false, 没有用到
    public Window(int id, boolean flag) {
        setBounds(Renderer.originX + 8, Renderer.originY + 30, 160, 180);
        items = goods.readItems(id);
        Vector rows = new Vector();
        for (int i = 0; i < items.size; i++) {
            Item item = (Item) items.get(i);
            rows.addElement(new Element(item.name + "  " + item.price));
        }
        // Three rows of height are left for the title and the footer.
        list = new ScrollList(rows, width - 8, height - 12 - 3 * IoUtil.rowHeight);
        list.setPosition(x + 4, y + 6 + IoUtil.rowHeight);
    }

    public final void tick() {
        list.tick();
        // A selected value below 0 means there is nothing to buy, as with an empty list.
        if (Engine.isKeyPressed(20480) && list.selected >= 0) {
            Item item = (Item) items.get(list.selected);
            if (Config.gold < item.price) {
                Config.showMessage(this, "金币不足");
            } else if (!Config.bag.addItem(item.copy())) {
                Config.showMessage(this, "背包已满");
            } else {
                Config.gold -= item.price;
                Config.killLog.onEvent(item.id, item.count);
            }
        }
        super.tick();
    }

    public final void render(Graphics2 g) {
        Renderer.drawPanel(g, x, y, width, height, false, true, 0);
        g.setColor(0xFFFFFF);
        g.drawText("商店", x + width / 2, y + 4, 17);
        list.paint(g);
        g.setColor(0xFFFFFF);
        g.drawText("金币 " + Config.gold, x + 8, y + height - 6, 36);
        g.drawText("返回", x + width - 8, y + height - 6, 40);
    }
}
