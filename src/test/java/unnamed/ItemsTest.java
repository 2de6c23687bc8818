package unnamed;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.Test;

public class ItemsTest {
    static final String ITEMS = "/res/data/items.bin";

    @BeforeClass
    public static void startGame() throws Exception {
        Host.start();
    }

    @Test
    public void bagStacksFillsAndLists() {
        Inventory bag = Inventory.load(ITEMS);
        // 初始物品: 5 个 177 与 5 个 180 各叠成一格
        assertEquals(177, bag.getSlot(0).info.id);
        assertEquals(5, bag.getSlot(0).info.count);
        assertEquals(5, bag.getSlot(1).info.count);
        assertTrue(bag.addCount(177, 15)); // 叠到上限 20
        assertEquals(20, bag.getSlot(0).info.count);
        assertTrue(bag.addOneById(177)); // 满了, 放新格
        assertFalse(bag.addCount(9999, 1)); // 没有这个物品
        assertEquals(177, bag.getSlot(2).info.id);
        // Three slots now hold battle-use items (flag 4): two stacks of 177 and one of 180.
        assertEquals(3, bag.listSlotsByFlag(4).length);
        assertNull(bag.listSlotsByFlag(8));
        assertEquals(97, bag.countRemaining((byte) 4));
        assertEquals(0, bag.listItems(1, false).length);
        bag.addOneById(1);
        bag.addOneById(11);
        assertEquals(1, bag.listItems(1, false).length);
        ItemSlot[] withTitle = bag.listItems(1 | 2, true);
        assertEquals(3, withTitle.length);
        assertEquals(3, withTitle[0].kind);
        // 不可叠加的装备各占一格, 直到背包满
        int added = 0;
        while (bag.addOneById(1)) {
            added++;
        }
        // There are 400 slots and five are used (two 177 stacks, 180, 1 and 11), so 395 more fit.
        assertEquals(400 - 5, added);
        assertEquals(-1, bag.findEmptySlot());
    }

    @Test
    public void equipAndUnequipRecomputeStats() {
        PlayerData m = Team.load("/res/data/team.bin").getMembers()[0];
        Inventory bag = Inventory.load(ITEMS);
        assertEquals(1, m.slots[0].info.id);
        int act = m.getStat("act"); // 1 级, 带铁剑 (+5)
        bag.addOneById(2);
        ItemSlot sword = bag.getSlot(2);
        assertFalse(sword.info.canEquip(null, m)); // 需要 5 级
        m.applyReward(4);
        assertEquals(5, m.level);
        assertTrue(m.getStat("act") > act); // 攻击随等级派生
        // This is the base act without the iron sword's +5, to which the new sword's +12 is added.
        act = m.getStat("act") - 5;
        assertTrue(sword.info.canEquip(null, m));
        assertTrue(sword.swapWith(m.slots[0]));
        // The swap only moves items between slots. applyItem is called after it to bring the stats
        // in line.
        EquipHelper.applyItem(m.slots[0].info, m, null, 1);
        assertEquals(2, m.slots[0].info.id);
        assertEquals(1, sword.info.id);
        assertEquals(act + 12, m.getStat("act"));
        // 卸下: 放进空格, 只传入新内容 null
        assertTrue(m.slots[0].swapWith(bag.getSlot(bag.findEmptySlot())));
        EquipHelper.applyItem(m.slots[0].info, m, null, 0);
        assertEquals(act, m.getStat("act"));
        // 帽子放不进武器格
        bag.addOneById(12);
        assertFalse(bag.listItems(4, false)[0].swapWith(m.slots[0]));
    }

    @Test
    public void saveAndRestoreGiveTheSameItems() throws Exception {
        Inventory bag = Inventory.load(ITEMS);
        bag.addOneById(1);
        // A graded, inlaid item checks that grade and inlays are written and read back, not just
        // id and count.
        bag.getSlot(2).info.grade = 3;
        bag.getSlot(2).info.inlays = new short[] {201};
        bag.addCount(202, 7);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bag.save(new DataOutputStream(out));
        Inventory copy = Inventory.load(ITEMS);
        copy.clear();
        // An item in the target bag before restore must not survive it, since all 400 slots are
        // compared.
        copy.addOneById(301);
        copy.restore(IoUtil.openStream(out.toByteArray()));
        for (int i = 0; i < 400; i++) {
            Item a = bag.getSlot(i).info;
            Item b = copy.getSlot(i).info;
            assertEquals(a == null, b == null);
            if (a != null) {
                assertEquals(a, b);
                assertEquals(a.count, b.count);
                assertEquals(a.grade, b.grade);
                assertArrayEquals(a.inlays, b.inlays);
            }
        }
        assertEquals(7, copy.getSlot(3).info.count);
        // The expected act bonus is 5 * 13 / 10 + 3 = 6 + 3 = 9 in integer arithmetic.
        assertEquals(5 * 13 / 10 + 3, copy.getSlot(2).info.getBonus("act"));
    }

    @Test
    public void itemGridClosingAddsItemsAndGold() {
        int gold = Config.gold;
        ItemSlot[] before = Config.bag.listSlotsByFlag(16);
        ItemGrid grid = new ItemGrid(new Item[] {Inventory.findItemTemplate(301).copy(), null}, 50, 10, false);
        // The grid is shown over another empty grid. FIRE closes it and grants 50 gold and the
        // letter (flag 16). The null entry adds nothing.
        grid.show(new ItemGrid(null, 0, 0, false));
        assertSame(grid, Host.engine.getScreen());
        Host.press(Canvas.KEY_NUM5);
        assertEquals(gold + 50, Config.gold);
        assertEquals((before == null ? 0 : before.length) + 1, Config.bag.listSlotsByFlag(16).length);
        assertNotSame(grid, Host.engine.getScreen());
    }

    @Test
    public void readItemsGrades() {
        ItemTableLoader shops = ItemTableLoader.load("/res/data/goods.bin");
        Writer plain = shops.readItems(0);
        assertEquals(5, plain.size);
        assertSame(Inventory.findItemTemplate(201), plain.get(3));
        // A grade limit of 2 changes the grades readItems(1) yields. It is set back to 0 at the
        // end for other tests.
        Config.gradeLimits[0] = 2;
        Writer graded = shops.readItems(1);
        assertEquals(5, graded.size);
        assertSame(Inventory.findItemTemplate(1), graded.get(0));
        assertEquals(0, ((Item) graded.get(2)).grade);
        assertEquals(3, ((Item) graded.get(3)).grade);
        assertEquals(3, ((Item) graded.get(4)).grade);
        Config.gradeLimits[0] = 0;
    }
}
