package unnamed;

/**
 * 镶嵌: 列出背包里的材料 (类型 8), 选一个镶到目标格的装备上, 用掉一个
 * mode 0 目标是角色身上的装备, 镶嵌后重算穿戴者的属性; 1 目标在背包里
 */
public final class SlotAction extends ModalScreen {
    private final ItemSlot target;
    private final int mode;
    private ItemSlot[] materials;
    private int selected;

    public SlotAction(ItemSlot target, int mode) {
        this.target = target;
        this.mode = mode;
        // Null when there are no materials, and tick then closes at once.
        materials = Config.bag.listSlotsByFlag(8);
        setBounds(Renderer.originX + 8, Renderer.originY + 40, 160, 8 + IoUtil.rowHeight * 7);
    }

    public final void tick() {
        if (materials == null) {
            closeScreen();
        } else if (Engine.isKeyPressed(256)) {
            selected = IoUtil.wrapIndex(selected, materials.length, 0);
        } else if (Engine.isKeyPressed(512)) {
            selected = IoUtil.wrapIndex(selected, materials.length, 1);
        } else if (Engine.isKeyPressed(20480)) {
            inlay(materials[selected]);
        } else {
            super.tick();
        }
    }

    private void inlay(ItemSlot material) {
        Item item = target.info;
        // When every socket is filled nothing is used up and the screen stays open.
        if (item.inlays.length >= item.sockets) {
            Config.showMessage(this, "没有可镶嵌的孔");
            return;
        }
        // The inlay array grows by one and the material id goes last. 2 inlays become 3.
        short[] inlays = new short[item.inlays.length + 1];
        System.arraycopy(item.inlays, 0, inlays, 0, item.inlays.length);
        inlays[item.inlays.length] = material.info.id;
        item.inlays = inlays;
        // One unit is used. Using the last unit empties the material slot.
        if (material.info.count > 1) {
            material.info.count -= 1;
        } else {
            material.info = null;
        }
        if (mode == 0) {
            // 找到穿着它的角色
            PlayerData[] members = Config.team.getMembers();
            for (int i = 0; i < members.length; i++) {
                for (int j = 0; j < members[i].slots.length; j++) {
                    // Slots are compared by reference, so only the wearer of this exact slot is
                    // refreshed.
                    if (members[i].slots[j] == target) {
                        EquipHelper.applyItem(item, members[i], this, 1);
                        EquipHelper.refreshRole(members[i], this);
                    }
                }
            }
        }
        closeScreen();
        // Shown on previous because this screen has already closed.
        Config.showMessage(previous, "镶嵌成功");
    }

    public final void render(Graphics2 g) {
        Renderer.drawPanel(g, x, y, width, height, false, true, 0);
        g.setColor(0xFFFFFF);
        g.drawText("镶嵌 " + target.info.name + " " + target.info.inlays.length + "/" + target.info.sockets, x + 8, y + 4, 0);
        // Scrolls so the selection stays among 6 rows. Selected 8 shows rows 3 to 8.
        int top = Math.max(0, selected - 5); // 最多显示 6 行
        for (int i = top; materials != null && i < materials.length && i < top + 6; i++) {
            // The +1 keeps the first row for the title.
            int rowY = y + 4 + (i - top + 1) * IoUtil.rowHeight;
            if (i == selected) {
                g.setColor(Renderer.highlightColor);
                g.fillRect(x + 4, rowY, width - 8, IoUtil.rowHeight);
            }
            if (materials[i].info != null) {
                g.setColor(0xFFFFFF);
                g.drawText(materials[i].info.name + " x" + materials[i].info.count, x + 8, rowY + 2, 0);
            }
        }
    }
}
