package unnamed;

/**
 * 战斗中打开的选择界面. 模式 1: 以战斗为 host 打开物品界面, 其中 "操作 → 使用" 把物品交给战斗;
 * 没有用物品就离开时回到指令环. 模式 0: 查看双方单位的生命与怒气, 任意键关闭
 */
public final class ChoiceScreen extends ModalScreen {
    private final int mode;
    private final BattleHud owner;

    public ChoiceScreen(int mode, BattleHud owner) {
        this.mode = mode;
        this.owner = owner;
        // Size 176 by 240 at the screen origin, and shown at once on the game. Mode 1 still draws
        // nothing.
        setBounds(Renderer.originX, Renderer.originY, 176, 240);
        show(owner.game);
        if (mode == 1) {
            // The inventory opens on top of this screen. Only the top screen is updated, so this
            // tick runs only after the inventory has closed.
            new InventoryScreen(owner, this, false).show(this);
        }
    }

    public final void tick() {
        if (mode == 1) {
            // 物品界面已关闭; 用了物品时战斗已离开状态 3
            closeScreen();
            // Still in state 3 means no item was used, so the battle goes back to state 1.
            if (owner.state == 3) {
                owner.setState((byte) 1, 2);
            }
        } else if (Engine.isKeyPressed(20480 | 8192)) {
            closeScreen();
        }
    }

    public final void render(Graphics2 g) {
        if (mode == 1) {
            return;
        }
        Renderer.drawPanel(g, x, y, width, height, false, true, 0);
        g.setColor(0xFFFFFF);
        // row keeps counting across both sides, so side 2's units are listed below side 1's.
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
