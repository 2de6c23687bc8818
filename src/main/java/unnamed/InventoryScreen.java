/*
 * A modal bag screen: a tabbed menu frame, a 4 by 5 slot board filled with the bag items of the
 * current tab, a page cursor and the gold total. The constructor hides map icons, loads the team's
 * equipment slots and builds the layout; setupLayout must create the board before refreshSlots
 * runs, since refreshSlots calls board.rebuild. Tab keys change selectedIndex, switch the menu
 * frame and refill the display slots from Config.bag; another key hands focus to the board, after
 * which tick only advances the cursor. The board reports user choices back through onEvent with an
 * event code and a data value, which lead to selling, equipping, inlaying, item detail popups,
 * confirm popups or deleting one item. The exit key re-enables the parent and shows the map icons
 * again.
 */
package unnamed;

// 物品界面
// 页签切换显示的物品类别，格子里为对应的物品
public class InventoryScreen extends ModalScreen {
    /**
     * Current tab, from 0 to columns - 1; it picks the menu frame and the bag filter used in
     * refreshSlots.
     */
    public int selectedIndex = 0;
    /**
     * Number of tabs that the tab keys cycle through.
     */
    private int columns = 4;
    private Painter menu = new Painter();

    public SlotBoard board;
    public PageMover cursor;

    /**
     * Display slots shown by the board; refreshSlots puts the bag's own ItemSlot objects here, so
     * selling or deleting on the board changes the bag directly.
     */
    public ItemSlot[] slots = new ItemSlot[100];

    private int originX;
    private int originY;
    private int gridWidth;
    private int gridHeight;

    // 装备
    private ItemSlot[][] slotGroups;
    /**
     * Index-aligned with slotGroups: slotGroups[i] holds the equipment of members[i].
     */
    private PlayerData[] members;

    /**
     * First menu frame; the frame shown is baseIndex + selectedIndex, e.g. a wide screen on tab 2
     * shows frame 33.
     */
    private int baseIndex = 18;
    public BattleHud host;

    private ModalScreen parent;

    public InventoryScreen(BattleHud host, ModalScreen parent, boolean wide) {
        // Hidden while this screen is open; tick turns it back on when the screen closes.
        MapScene.showIcons = false;
        if (wide) {
            baseIndex = 31;
        }
        this.parent = parent;
        this.host = host;
        // Equipment groups are loaded before the layout, so equipItem already works once the board
        // exists.
        loadMembers();
        initialize();
    }

    public void initialize() {
        setupLayout();
    }

    // 加载各成员的装备格子
    public final void loadMembers() {
        // slotGroups[i] is the same array as members[i].slots, so a swap through slotGroups
        // changes that member's equipment directly.
        members = Config.team.getMembers();
        slotGroups = new ItemSlot[members.length][];
        for (int i = 0; i < members.length; i++) {
            slotGroups[i] = members[i].slots;
        }
    }

    // 在各成员的装备格子中寻找可装备的位置
    public final boolean equipItem(ItemSlot slot) {
        // compatible records whether any member has a slot of the item's category; the message is
        // shown only when none does, so if matching slots exist but canEquip refuses for every
        // member, the method returns false silently.
        boolean compatible = false;// 是否可以和装备位拼合
        if (slot.info == null) {
            return false;// 不能操作空格子
        }
        // Members and their slots are searched in order, and the first matching slot whose member
        // passes canEquip is used; the method returns true for it even when the swap is refused.
        for (int i = 0; i < slotGroups.length; i++) {
            ItemSlot[] slots = slotGroups[i];
            for (int j = 0; j < slots.length; j++) {
                if (slots[j].category == slot.info.category) {
                    compatible = true;
                    if (slot.info.canEquip(this, members[i])) {
                        // 可以装备
                        // 与当前装备交换
                        if (slot.swapWith(slots[j])) {// 与当前装备交换，在允许的情况下
                            // Runs only after a successful swap, on the item now sitting in the
                            // equipment slot, and the member's role is refreshed afterwards.
                            EquipHelper.applyItem(slots[j].info, members[i], this, 1);
                            EquipHelper.refreshRole(members[i], this);
                        }
                        return true;
                    }
                }
            }
        }
        if (!compatible) {
            Config.showMessage(this, "无法装备");
        }
        return false;
    }

    public void tick() {
        // While the board has focus the screen ignores its own keys and only keeps the cursor
        // moving.
        if (!hasFocus) {// 非活动状态，继续移动光标等
            cursor.tick();
            return;
        }
        if (Engine.isKeyPressed(8192)) {// 退出
            // 通知父界面物品栏已变化
            if (parent != null) {
                // Re-enabled before closing so the parent screen takes input again.
                parent.enabled = true;
            }
            MapScene.showIcons = true;
            closeScreen();
            return;
        }
        // 页签选择
        if (Engine.isKeyPressed(1280)) {
            // Each tab key steps selectedIndex through IoUtil.wrapIndex within columns, then the
            // frame and slot contents follow the new tab.
            selectedIndex = IoUtil.wrapIndex(selectedIndex, columns, 0);
            menu.setFrame(baseIndex + selectedIndex);
            refreshSlots();
            return;
        }
        if (Engine.isKeyPressed(2560)) {
            selectedIndex = IoUtil.wrapIndex(selectedIndex, columns, 1);
            menu.setFrame(baseIndex + selectedIndex);
            refreshSlots();
            return;
        }
        if (Engine.isKeyPressed(20480)) {// 移动到物品
            // Hands input to the board: with hasFocus false, later ticks only run cursor.tick.
            hasFocus = false;
            cursor.setVisible(true);
            board.refresh();
            return;
        }
    }

    public final void render(Graphics2 canvas) {
        menu.draw(canvas);
        // 绘制金钱
        Renderer.drawNumber(canvas, Screen.loadImage("shuzi4"), Config.gold, 117, 224, 3, 0);
        cursor.paint(canvas);
    }

    public final void setupLayout() {
        menu.addImage(frameImage);
        menu.setFrame(baseIndex + selectedIndex);
        menu.setPosition(Screen.centerX, Screen.centerY);

        // The grid sits inside the menu frame, 4 pixels in from each side, with 15 pixels left
        // free at the bottom.
        originX = menu.getX(0) + 4;// 起始坐标
        originY = menu.getY(0);
        gridWidth = menu.getWidth(0) - 8;
        gridHeight = menu.getHeight(0) - 15;// 减去做底端的子栏
        // 初始化物品格子
        for (int i = 0; i < slots.length; i++) {
            slots[i] = new ItemSlot((byte) 0);
        }
        // The board must exist before refreshSlots, which rebuilds it, and before setBounds sizes
        // it.
        createBoard();
        refreshSlots();
        board.setBounds(originX, originY, gridWidth, gridHeight);
        board.refresh();
        board.setGap(3);
        // 移动提示
        cursor = new PageMover(board);
        cursor.offsetX = 6;
        cursor.setVisible(false);
    }

    public void createBoard() {
        board = new SlotBoard(this, 4, 5, slots, host) {
            private final InventoryScreen screen;
            {
                // Keeps the outer screen so cases inside onEvent can call equipItem on it.
                screen = InventoryScreen.this;
            }

            public final void onEvent(byte event, int data) {
                switch (event) {
                    case -3: {// 出售
                        // Sell: data is the number sold. Gold grows by data * price / 10 with
                        // integer division, e.g. 3 items of price 25 give 75 / 10 = 7; the slot is
                        // emptied only when the count reaches exactly 0.
                        Item selectedItem = selectedSlot().info;// 当前待出售的物品
                        selectedItem.count -= data;
                        if (selectedItem.count == 0) {// 全部出售
                            selectedSlot().info = null;
                        }
                        Config.gold += data * selectedItem.price / 10;
                        // No message for a sale of zero items, though the count and gold code
                        // above still run.
                        if (data > 0) {
                            Config.showMessage(this,
                                    new StringBuffer().append("出售成功，获得金币").append(data * selectedItem.price / 10)
                                            .toString());
                        }
                        return;
                    }
                    case -10: {
                        // data is the position of the chosen action in that menu; each event code
                        // has its own menu order, so the same data means different actions, e.g.
                        // for event 1 data 2 is inlay while for event -1 it opens a confirm popup.
                        switch (data) {
                            case 0: {// 装备
                                screen.equipItem(selectedSlot());
                                return;
                            }
                            case 1: {// 镶嵌
                                // Inlaying only starts when the bag holds at least one item with
                                // type flag 8; otherwise a message is shown.
                                if (Config.bag.listSlotsByFlag(8) != null) {
                                    new SlotAction(selectedSlot(), 1).show(this);
                                    return;
                                }
                                Config.showMessage(Engine.current.getScreen(), "找不到可镶嵌的材料");
                                return;
                            }
                            default: {
                                return;
                            }
                        }
                    }
                    case -9: {
                        // Popups open just right of the selected cell: left edge (column + 1) *
                        // (cellSize + gap) + x, e.g. column 1, cellSize 20, gap 3 and x 10 give
                        // 56; top edge row * (cellSize + rowGap) + y.
                        new Popup(this, new String[] { "确定", "取消" },
                                ((this.column + 1) * (ItemSlot.cellSize + this.gap) + x),
                                (row * (ItemSlot.cellSize + this.rowGap) + y), (byte) 2).show(this);
                        return;
                    }
                    case -8: {
                        ItemSlot slot = selectedSlot();
                        if (slot.info == null) {
                            return;
                        }
                        // Detail popup for the selected item; an empty slot shows nothing.
                        new Popup(this, slot.info, (byte) -3).show(this);
                        return;
                    }
                    case -7: {
                        switch (data) {
                            case 0: {
                                ItemSlot slot = selectedSlot();
                                if (slot.info == null) {
                                    return;
                                }
                                new Popup(this, slot.info, (byte) -3).show(this);
                                return;
                            }
                            case 1: {
                                new Popup(this, new String[] { "确定", "取消" },
                                        ((this.column + 1) * (ItemSlot.cellSize + this.gap) + x),
                                        (row * (ItemSlot.cellSize + this.rowGap) + y), (byte) 2).show(this);
                                return;
                            }
                        }
                        return;
                    }
                    case -6: {
                        switch (data) {
                            case 0: {// 操作
                                // Opens the list of actions from getActions; the choice comes back
                                // through onEvent.
                                new Popup(this, this.getActions(),
                                        ((this.column + 1) * (ItemSlot.cellSize + this.gap) + x),
                                        (row * (ItemSlot.cellSize + this.rowGap) + y), (byte) 5).show(this);
                                return;
                            }
                            case 1: {
                                new Popup(this, new String[] { "确定", "取消" },
                                        ((this.column + 1) * (ItemSlot.cellSize + this.gap) + x),
                                        (row * (ItemSlot.cellSize + this.rowGap) + y), (byte) 2).show(this);
                                return;
                            }
                        }
                        return;
                    }
                    case -5: {
                        switch (data) {
                            case 0: {// 操作
                                new Popup(this, this.getActions(),
                                        ((this.column + 1) * (ItemSlot.cellSize + this.gap) + x),
                                        (row * (ItemSlot.cellSize + this.rowGap) + y), (byte) 5).show(this);
                                return;
                            }
                            case 1: {
                                ItemSlot slot = selectedSlot();
                                if (slot.info == null) {
                                    return;
                                }
                                new Popup(this, slot.info, (byte) -3).show(this);
                                return;
                            }
                        }
                        return;
                    }
                    case -4: {
                        switch (data) {
                            case 0: {// 操作
                                new Popup(this, this.getActions(),
                                        ((this.column + 1) * (ItemSlot.cellSize + this.gap) + x),
                                        (row * (ItemSlot.cellSize + this.rowGap) + y), (byte) 5).show(this);
                                return;
                            }
                            case 1: {
                                ItemSlot slot = selectedSlot();
                                if (slot.info == null) {
                                    return;
                                }
                                new Popup(this, slot.info, (byte) -3).show(this);
                                return;
                            }
                            case 2: {
                                new Popup(this, new String[] { "确定", "取消" },
                                        ((this.column + 1) * (ItemSlot.cellSize + this.gap) + x),
                                        (row * (ItemSlot.cellSize + this.rowGap) + y), (byte) 2).show(this);
                                return;
                            }
                        }
                        return;
                    }
                    case -2: {
                        switch (data) {
                            case 0: {// 装备
                                screen.equipItem(selectedSlot());
                                break;
                            }
                            case 1: {// 镶嵌
                                if (Config.bag.listSlotsByFlag(8) != null) {
                                    new SlotAction(selectedSlot(), 1).show(this);
                                    break;
                                }
                                Config.showMessage(Engine.current.getScreen(), "找不到可镶嵌的材料");
                                break;
                            }
                            case 2: {
                                ItemSlot slot = selectedSlot();
                                if (slot.info == null) {
                                    return;
                                }
                                new Popup(this, slot.info, (byte) -3).show(this);
                                break;
                            }
                        }
                        return;
                    }
                    case -1: {
                        switch (data) {
                            case 0: {// 装备
                                screen.equipItem(selectedSlot());
                                break;
                            }
                            case 1: {// 镶嵌
                                if (Config.bag.listSlotsByFlag(8) != null) {
                                    new SlotAction(selectedSlot(), 1).show(this);
                                    break;
                                }
                                Config.showMessage(Engine.current.getScreen(), "找不到可镶嵌的材料");
                                break;
                            }
                            case 2: {
                                new Popup(this, new String[] { "确定", "取消" },
                                        ((this.column + 1) * (ItemSlot.cellSize + this.gap) + x),
                                        (row * (ItemSlot.cellSize + this.rowGap) + y), (byte) 2).show(this);
                                break;
                            }
                        }
                        return;
                    }
                    case 1: {
                        switch (data) {
                            case 0: {// 装备
                                screen.equipItem(selectedSlot());
                                break;
                            }
                            case 1: {
                                ItemSlot slot = selectedSlot();
                                if (slot.info == null) {
                                    return;
                                }
                                new Popup(this, slot.info, (byte) -3).show(this);
                                break;
                            }
                            case 2: {// 镶嵌
                                if (Config.bag.listSlotsByFlag(8) != null) {
                                    new SlotAction(selectedSlot(), 1).show(this);
                                    break;
                                }
                                Config.showMessage(Engine.current.getScreen(), "找不到可镶嵌的材料");
                                break;
                            }
                            case 3: {
                                new Popup(this, new String[] { "确定", "取消" },
                                        ((this.column + 1) * (ItemSlot.cellSize + this.gap) + x),
                                        (row * (ItemSlot.cellSize + this.rowGap) + y), (byte) 2).show(this);
                                break;
                            }
                        }
                        return;
                    }
                    case 2: {
                        switch (data) {
                            case 0: {// 删除
                                // Delete takes one item off a stack, or clears the slot when its
                                // count is 1 or less.
                                ItemSlot slot = selectedSlot();
                                if (slot.info != null) {
                                    if (slot.info.count > 1) {
                                        slot.info.count -= 1;
                                    } else {// 全部删除
                                        slot.info = null;
                                    }
                                }
                                return;
                            }
                        }
                        return;
                    }
                    case 3: {
                        new Popup(this, new String[] { "确定", "取消" },
                                ((this.column + 1) * (ItemSlot.cellSize + this.gap) + x),
                                (row * (ItemSlot.cellSize + this.rowGap) + y), (byte) 2).show(this);
                        return;
                    }
                    case 5: {
                        // data is the row to select on the board.
                        selectRow(data);
                        return;
                    }
                }
            }
        };
    }

    // 刷新当前页签的项目
    public final void refreshSlots() {
        // The bag filter flag comes from the tab number through IoUtil.pack, with the tab counted
        // from 1.
        ItemSlot[] matching = Config.bag.listSlotsByFlag(IoUtil.pack(2, selectedIndex + 1));
        // Cleared first so entries left from the previous tab do not remain.
        clearSlots();
        if (matching == null) {
            return;
        }
        for (int i = 0; i < matching.length; i++) {
            // At most 100 matches are shown; the rest are dropped.
            if (i > this.slots.length - 1) {
                return;
            }
            this.slots[i] = matching[i];
        }
        board.rebuild();
    }

    public final void clearSlots() {
        for (int i = 0; i < slots.length; i++) {
            // Fresh placeholders replace the bag's slot objects, so later board edits no longer
            // reach the bag through the old entries and the array holds no null.
            slots[i] = new ItemSlot((byte) 0);
        }
    }

}
