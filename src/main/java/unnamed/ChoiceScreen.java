package unnamed;

/**
 * 战斗中打开的选择界面. 模式 1: 背包里的战斗消耗品 (类型 4), 选定的一个从背包取出, 交给 owner.confirmSkill;
 * 取消回到指令环. 模式 0: 查看双方单位的生命与怒气, 任意键关闭
 */
public final class ChoiceScreen extends Screen2 implements MenuListener {
    private final int mode;
    private final BattleScreen2 owner;
    private ItemSlot[] slots;
    private SlotBoard board;

    public ChoiceScreen(int mode, BattleScreen2 owner) {
        this.mode = mode;
        this.owner = owner;
        setBounds(Renderer.originX, Renderer.originY, 176, 240);
        if (mode == 1) {
            slots = Config.bag.listSlotsByFlag(4);
            if (slots == null) {
                owner.setState((byte) 1, 2);
                Config.showMessage(owner.game, "没有可用的物品");
                return;
            }
            board = new SlotBoard(this, 6, 8, slots, owner);
            board.setMode(1);
            board.setGap(3);
            board.listener = this;
            board.setBounds(x + 8, y + 8 + IoUtil.rowHeight, width - 16, height - 16);
        }
        show(owner.game);
    }

    public final void tick() {
        if (board != null) {
            board.tick();
        } else if (Engine.isKeyPressed(20480 | 8192)) {
            closeScreen();
        }
    }

    // 取出一个物品, 由战斗界面选目标; 撤销时 BattleScreen2.addEntry 放回
    public final void onItemPicked() {
        ItemSlot slot = board.selectedSlot();
        Item item = slot.info.copy();
        item.count = 1;
        if (--slot.info.count <= 0) {
            slot.info = null;
        }
        int index = 0;
        while (slots[index] != slot) {
            index++;
        }
        closeScreen();
        owner.activeUnit.pendingItem = item;
        owner.confirmSkill(item, index);
    }

    public final void onPickCancelled() {
        closeScreen();
        owner.setState((byte) 1, 2);
    }

    public final void render(Graphics2 g) {
        Renderer.drawPanel(g, x, y, width, height, false, true, 0);
        g.setColor(0xFFFFFF);
        if (board != null) {
            g.drawText("物品", x + width / 2, y + 6, 17);
            board.paint(g);
            return;
        }
        for (int side = 1, row = 0; side <= 2; side++) {
            Mob[] units = Config.stage.getUnits(side);
            for (int i = 0; i < units.length; i++, row++) {
                PlayerData d = units[i].data;
                g.drawText(d.name + "  " + d.curHp + "/" + d.maxHp() + "  怒" + d.anger,
                        x + 8, y + 8 + row * IoUtil.rowHeight, 0);
            }
        }
    }
}
