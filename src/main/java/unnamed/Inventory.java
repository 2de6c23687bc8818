/*
 * Keeps a fixed bag of 400 slots, a list of pickups lying on the map, and a static table of item
 * templates read from a resource. load must run first: it fills the template table and only then
 * builds the Inventory, whose constructor grants starting items through addCount, which looks
 * templates up by id. addCount puts a copy of a template into the bag, not the template itself.
 * save and restore use the same layout of one flag per slot in slot order. gather moves a pickup
 * from pending into the bag when the player's box overlaps it and records its id in
 * Config.dropTable.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

// 物品栏、行囊
// 包裹
public final class Inventory {
    // 所有物品的静态模板表
    private static Item[] items;

    /**
     * Each slot object is created once here and kept; clear and restore only replace its info, so
     * references returned by getSlot or listItems keep pointing into the bag.
     */
    private final ItemSlot[] slots = new ItemSlot[400]; // 物品格子数

    /**
     * gather walks this list from the end, so removing an entry does not skip the one after it.
     */
    public final Writer pending = new Writer(); // 地图上的拾取物: Object[] {物品, int[] {编号, x, y}}

    private Inventory() {
        // 默认背包
        for (int i = 0; i < slots.length; i++) {
            // Every slot must exist before the starting items below are added, because addItem
            // calls tryAdd on each slot in turn.
            slots[i] = new ItemSlot((byte) 0);
        }
        // 给予游戏一开始的物品
        for (int i = 0; i < 5; i++) {
            addOneById(177);
        }
        for (int i = 0; i < 5; i++) {
            addOneById(180);
        }
    }

    public static final Inventory load(String path) {
        try {
            DataInputStream dis = IoUtil.openStream(IoUtil.decode(path, false));
            // The first short is the template count; a count of 0 leaves an empty table, and
            // findItemTemplate then returns null for every id.
            items = new Item[dis.readShort()];
            for (int i = 0; i < items.length; i++) {
                items[i] = new Item();
                items[i].readFields(dis);
            }
            // Built only after the table is filled, because the constructor adds items by template
            // id.
            Inventory inventory = new Inventory();
            dis.close();
            return inventory;
        }
        catch (IOException exception) {
            exception.printStackTrace();
            // On a read error the caller gets null, and the template table may be left partly
            // filled.
            return null;
        }
    }

    /**
     * Writes one record per slot in index order: a boolean, followed by the item data only when
     * the flag is true.
     */
    public final void save(DataOutputStream dos) throws IOException {
        for (int i = 0; i < slots.length; i++) {
            if (slots[i].info != null) {
                dos.writeBoolean(true);
                Item.write(slots[i].info, dos);
            }
            else {
                dos.writeBoolean(false);
            }
        }
    }

    public final void restore(DataInputStream dis) throws IOException {
        for (int i = 0; i < slots.length; i++) {
            // Each slot is emptied before reading its flag, so a false flag leaves it empty rather
            // than keeping the old item.
            if (slots[i].info != null) {
                slots[i].info = null;
            }
            if (dis.readBoolean()) {
                slots[i].info = Item.read(dis);
            }
        }
    }

    /**
     * 主角站到拾取物上时捡起它, 记入 Config.dropTable 以后不再出现
     */
    public final void gather(MapEntity player) {
        Painter box = player.painter;
        for (int i = pending.size - 1; i >= 0; i--) {
            Object[] pickup = (Object[]) pending.get(i);
            Item item = (Item) pickup[0];
            int[] at = (int[]) pickup[1];
            // A pickup covers a 1x1 area at (x, y); it is taken only when the boxes overlap and
            // addItem found room, otherwise it stays pending for a later call.
            if (IoUtil.intersects(box.getX(0), box.getY(0), box.getWidth(0), box.getHeight(0), at[1], at[2], 1, 1)
                    && addItem(item)) {
                Config.dropTable.addElement(new Integer(at[0]));
                // Shifts the later entries down by one and shrinks size to close the gap; since
                // the loop runs backwards, the shifted entries were already checked.
                for (int j = i; j < pending.size - 1; j++) {
                    pending.setVar(j, pending.get(j + 1));
                }
                pending.size--;
                Config.killLog.onEvent(item.id, item.count); // 任务物品交给任务, 其它的由 Config.handler 提示
                if (item.type == 16) {
                    Config.handler.onEvent(item.id, item.count); // 任务物品也提示一次
                }
            }
        }
    }

    // 清空所有格子中的项目
    public final void clear() {
        for (int i = 0; i < slots.length; i++) {
            slots[i].info = null;
        }
        pending.clear();
    }

    // 放入一个物品
    public final boolean addItem(Item item) {
        if (item == null) {
            return false;
        }
        // The first slot whose tryAdd accepts the item wins, so lower indexes fill first; false
        // means no slot took it.
        for (int i = 0; i < slots.length; i++) {
            if (slots[i].tryAdd(item)) {
                return true;
            }
        }
        return false;
    }

    // 获得指定数量的项目
    public final boolean addCount(int itemId, int count) {
        Item newItem = Inventory.findItemTemplate(itemId);
        // Zero or negative counts are treated as 1.
        if (count <= 0) {
            count = 1;
        }
        if (newItem != null) {
            newItem = newItem.copy();
            // Only stackable items (maxStack above 0) get the requested count; others keep the
            // template's count.
            if (newItem.maxStack > 0) {
                newItem.count = (byte) count;
            }
            return addItem(newItem);
        }
        return false;
    }

    public final boolean addOneById(int itemId) {
        return addCount(itemId, 1);
    }

    // 获得背包格子
    public final ItemSlot getSlot(int index) {
        // No range check: index must be 0 to 399.
        return slots[index];
    }

    // 获得指定类别的物品在格子中的条目
    public final ItemSlot[] listItems(int type, boolean addTitle) {
        Writer temp = new Writer();
        for (int i = 0; i < slots.length; i++) {
            if (slots[i].info != null) {
                // category is a bit mask, so a type of 6 matches any item whose category has bit 2
                // or bit 4 set.
                if ((slots[i].info.category & type) != 0) {
                    temp.add(slots[i]);
                }
            }
        }
        int addLength = 0;
        if (addTitle) {
            addLength = 1;
        }
        ItemSlot[] array = new ItemSlot[temp.size + addLength];
        if (addTitle) {
            // With a title the list grows by one, entry 0 is the title slot and the matches follow
            // from index 1.
            array[0] = new ItemSlot((byte) 3);
        }
        for (int i = addLength; i < array.length; i++) {
            array[i] = (ItemSlot) temp.get(i - addLength);
        }
        return array;
    }

    // 统计空余
    public final int countRemaining(byte type) {
        int count = 0;
        for (int i = 0; i < slots.length; i++) {
            if (slots[i].info != null) {
                if (slots[i].info.type == type) {
                    count += 1;
                }
            }
        }
        // Counts slots holding an item of exactly this type and subtracts from 100, e.g. 3 such
        // items give 97.
        return 100 - count;
    }

    public final int findEmptySlot() {
        for (int i = 0; i < slots.length; i++) {
            if (slots[i].info == null) {
                return i;
            }
        }
        // -1 means every slot holds an item.
        return -1;
    }

    // 按编号取得用于拷贝的静态模板物品
    public static final Item findItemTemplate(int id) {
        for (int i = 0; i < items.length; i++) {
            if (items[i].id == id) {
                // Returns the shared template object; callers copy it before changing fields, as
                // addCount does.
                return items[i];
            }
        }
        return null;
    }

    // 获得最多某级、某类、某标签的一类道具
    public static final Item[] findTemplates(int category, int highLevel, int typeFlag) {
        Writer temp = new Writer();
        for (int i = 0; i < items.length; i++) {
            Item item = items[i];
            // A category of 0 turns off the category test; otherwise a template whose own category
            // is 0 still matches any category. E.g. category 4, level 3, flag 2: a level-2
            // template of type 2 and category 0 matches, one of category 1 does not.
            if (category == 0) {// 不限类别
                if (item.level <= highLevel && (typeFlag & item.type) != 0) {
                    temp.add(item);
                }
                continue;
            }
            if (item.category == 0) { // 类别为0为指所有种
                if (item.level <= highLevel && (typeFlag & item.type) != 0) {
                    temp.add(item);
                }
                continue;
            }
            if (item.level <= highLevel && (typeFlag & item.type) != 0 && (item.category & category) != 0) { // 等级不能超
                temp.add(item);
            }
        }
        if (temp.size > 0) {
            Item[] array = new Item[temp.size];
            for (int i = 0; i < temp.size; i++) {
                array[i] = (Item) temp.get(i);
            }
            return array;
        }
        // null, not an empty array, when nothing matches.
        return null;
    }

    public final ItemSlot[] listSlotsByFlag(int typeFlag) {
        Writer temp = new Writer();
        for (int i = 0; i < slots.length; i++) {
            if (slots[i].info != null) {
                if ((slots[i].info.type & typeFlag) != 0) {
                    temp.add(slots[i]);
                }
            }
        }
        ItemSlot[] found = null;
        if (temp.size > 0) {
            found = new ItemSlot[temp.size];
            for (int i = 0; i < temp.size; i++) {
                found[i] = (ItemSlot) temp.get(i);
            }
        }
        // Returns null when no slot matches; callers test for null before use.
        return found;
    }
}
