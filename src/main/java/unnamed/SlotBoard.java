package unnamed;

/**
 * 分页的物品格. 格子数组与所属界面共用, 界面就地刷新内容后 rebuild
 * 模式 0: 确认时按物品弹出操作菜单, 结果回到 onEvent (由界面的子类处理); 模式 1: 确认时通知 listener
 */
public class SlotBoard extends Widget implements PageTarget {
    public MenuListener listener;
    public int gap; // 列间距
    public int rowGap; // 行间距
    public int column; // 选中格在本页的列与行
    public int row;
    private final ModalScreen owner;
    private final Widget host; // 战斗界面, 不在战斗中为 null
    private ItemSlot[] slots;
    private int cols;
    private int rows;
    private int count; // 可选的格数
    private int index; // 选中的格
    private int first; // 本页的第一格
    private int mode;

    public SlotBoard(ModalScreen owner, int cols, int rows, ItemSlot[] slots, Widget host) {
        this.owner = owner;
        this.host = host;
        setItems(slots, cols, rows);
    }

    public final void setGap(int gap) {
        this.gap = gap;
    }

    public final void setMode(int mode) {
        this.mode = mode;
    }

    public final void setItems(ItemSlot[] slots, int cols, int rows) {
        this.slots = slots;
        this.cols = cols;
        this.rows = rows;
        rebuild();
    }

    // 格子内容变了: 重数可选的格
    public final void rebuild() {
        count = 0;
        for (int i = 0; i < slots.length; i++) {
            // count is one past the last filled or kind 3 slot, so empty slots before it stay
            // selectable. Filled slots 0 and 4 give 5.
            if (slots[i].info != null || slots[i].kind == 3) {
                count = i + 1;
            }
        }
        refresh();
    }

    // 选中格保持在范围和本页内
    public final void refresh() {
        if (index >= count) {
            // With nothing selectable, index becomes 0.
            index = Math.max(0, count - 1);
        }
        if (index < first) {
            // Scrolling back puts the row holding index at the top.
            first = index - index % cols;
        } else if (index >= first + cols * rows) {
            // Scrolling forward puts index on the last visible row. With 4 columns and 3 rows,
            // index 17 gives first 8.
            first = (index / cols - rows + 1) * cols;
        }
        column = (index - first) % cols;
        row = (index - first) / cols;
    }

    public final void setSelected(int index) {
        this.index = index;
        // column and row stay stale until refresh runs.
        first = 0;
    }

    public final ItemSlot selectedSlot() {
        return slots[index];
    }

    // "操作" 子菜单: 战斗中使用物品
    public final String[] getActions() {
        return new String[]{"使用"};
    }

    // 执行 "操作" 子菜单的第 row 项 "使用": 取出一个物品, 关闭物品界面, 由战斗界面 host 选目标;
    // 撤销时 BattleHud.addEntry 放回
    public void selectRow(int row) {
        // Reached only from the -5 menu, which is offered only when host is set.
        BattleHud battle = (BattleHud) host;
        ItemSlot slot = selectedSlot();
        // A copy holding one unit goes to the unit. The slot loses one and empties at zero.
        Item item = slot.info.copy();
        item.count = 1;
        if (--slot.info.count <= 0) {
            slot.info = null;
        }
        MapScene.showIcons = true;
        owner.closeScreen();
        battle.activeUnit.pendingItem = item;
        battle.confirmSkill(item, index);
    }

    public final int getTotal() {
        // With 10 items, 4 columns and 2 rows this gives 3 - 2 = 1.
        return Math.max(0, (count + cols - 1) / cols - rows);
    }

    public final int getValue() {
        // This counts rows, not pages, so it matches getTotal.
        return first / cols;
    }

    public void tick() {
        if (Engine.isKeyPressed(256)) {
            move(-cols);
        } else if (Engine.isKeyPressed(512)) {
            move(cols);
        } else if (Engine.isKeyPressed(1024)) {
            move(-1);
        } else if (Engine.isKeyPressed(2048)) {
            move(1);
        } else if (Engine.isKeyPressed(20480)) {
            confirm();
        } else if (Engine.isKeyPressed(8192)) {
            // 按键交还所属界面
            owner.hasFocus = true;
            setVisible(false);
            if (listener != null) {
                listener.onPickCancelled();
            }
        }
    }

    private void move(int step) {
        // A step that would leave 0 to count - 1 is ignored. Moving right at the end of a row
        // wraps to the next row, and moving up from the first row does nothing.
        if (index + step >= 0 && index + step < count) {
            index += step;
            refresh();
        }
    }

    private void confirm() {
        ItemSlot slot = selectedSlot();
        if (mode == 1) {
            // The same selectable test as rebuild.
            if (slot.info != null || slot.kind == 3) {
                listener.onItemPicked();
            }
            return;
        }
        if (slot.info == null) {
            return;
        }
        // 菜单按物品类型: 装备 1, 战斗中的消耗品 -5, 任务物品 -8 (直接看详情), 其余 -7
        String[] labels;
        byte code;
        if (slot.info.type == 2) {
            labels = new String[]{"装备", "详情", "镶嵌", "丢弃"};
            code = 1;
        } else if (slot.info.type == 4 && host != null) {
            labels = new String[]{"操作", "详情"};
            code = -5;
        } else if (slot.info.type == 16) {
            onEvent((byte) -8, 0);
            return;
        } else {
            labels = new String[]{"详情", "丢弃"};
            code = -7;
        }
        // The menu opens beside the selected cell, one cell to the right.
        new Popup(this, labels, (column + 1) * (ItemSlot.cellSize + gap) + x,
                row * (ItemSlot.cellSize + rowGap) + y, code).show(this);
    }

    public void render(Graphics2 g) {
        // The last page may be partly filled, and the bound on slots.length stops the loop there.
        for (int i = 0; i < cols * rows && first + i < slots.length; i++) {
            int cx = x + i % cols * (ItemSlot.cellSize + gap);
            int cy = y + i / cols * (ItemSlot.cellSize + rowGap);
            slots[first + i].paint(g, cx, cy);
            // The cursor is drawn only while this board is visible.
            if (first + i == index && visible) {
                g.setColor(Renderer.highlightColor);
                g.drawRect(cx - 1, cy - 1, ItemSlot.cellSize + 1, ItemSlot.cellSize + 1);
            }
        }
    }
}
