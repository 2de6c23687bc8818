package unnamed;

/**
 * 获得物品的窗口 (战斗奖励, 宝箱): 显示物品, 金币和经验; 关闭时物品放进背包, 金币加上
 * 战斗之后关闭时回到地图 (经验在战斗结算时已经给了)
 */
public final class ItemGrid extends ModalScreen {
    private final Item[] items; // 可以为 null, 也可有 null 元素
    private final int gold;
    private final int exp;
    private final boolean fromBattle;

    public ItemGrid(Item[] items, int gold, int exp, boolean fromBattle) {
        this.items = items;
        this.gold = gold;
        this.exp = exp;
        this.fromBattle = fromBattle;
        setBounds(Renderer.originX + 8, Renderer.originY + 50, 160, 140);
    }

    public final void tick() {
        // Either key in the mask confirms. Items go into the bag and gold is added before the
        // screen closes.
        if (Engine.isKeyPressed(20480 | 8192)) {
            for (int i = 0; items != null && i < items.length; i++) {
                // Only items the bag accepted are reported to the kill log, so quest progress
                // counts what was actually kept.
                if (Config.bag.addItem(items[i])) {
                    Config.killLog.onEvent(items[i].id, items[i].count);
                }
            }
            Config.gold += gold;
            closeScreen();
            // After a battle, closing this screen also leaves the battle and returns to the map.
            if (fromBattle) {
                host.goBack();
            }
        }
    }

    public final void render(Graphics2 g) {
        Renderer.drawPanel(g, x, y, width, height, false, true, 0);
        g.setColor(0xFFFFFF);
        g.drawText("获得", x + width / 2, y + 4, 17);
        g.drawText("金币 " + gold + "  经验 " + exp, x + 8, y + 6 + IoUtil.rowHeight, 0);
        int cell = ItemSlot.cellSize + 2;
        // n counts only non-null items, so icons pack without gaps, six per row. For example, the
        // 8th drawn item (n = 7) sits in row 1, column 1.
        for (int i = 0, n = 0; items != null && i < items.length; i++) {
            if (items[i] != null) {
                int cx = x + 8 + n % 6 * cell;
                int cy = y + 8 + IoUtil.rowHeight * 2 + n / 6 * cell;
                items[i].drawIcon(g, cx, cy);
                if (items[i].count > 1) {
                    g.drawText(String.valueOf(items[i].count), cx + cell - 2, cy + cell - 2, 40);
                }
                n++;
            }
        }
        g.drawText("确定", x + width / 2, y + height - 6, 33);
    }
}
