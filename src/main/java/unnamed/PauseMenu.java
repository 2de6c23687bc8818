package unnamed;

/**
 * 游戏菜单: 物品, 装备, 存档, 返回. 关闭时恢复菜单图标
 */
public final class PauseMenu extends ModalScreen {
    /**
     * Row indices 0 to 3 follow this label order and are handled in onEvent.
     */
    private final Popup list = new Popup(this, new String[] {"物品", "装备", "存档", "返回"}, Screen.centerX - 30, Screen.centerY - 40, (byte) 0);

    public final void tick() {
        if (Engine.isKeyPressed(8192)) {
            closeScreen();
        } else {
            list.tick();
        }
    }

    public final void onEvent(byte code, int row) {
        switch (row) {
            case 0:
                new InventoryScreen(null, this, false).show(this);
                break;
            case 1:
                new EquipScreen(this).show(this);
                break;
            case 2:
                // After saving, the menu stays open and the message is shown over it.
                host.commit();
                Config.showMessage(this, "存档成功！");
                break;
            default:
                closeScreen();
        }
    }

    public final void closeScreen() {
        // The icon frame is reset after the screen closes, on every close path.
        super.closeScreen();
        MapScene.iconFrame = 0;
    }

    public final void render(Graphics2 g) {
        list.render(g);
    }
}
