package unnamed;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Canvas;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class NpcTest {
    static Widget base;

    @BeforeClass
    public static void startGame() throws Exception {
        Host.start();
        // An empty screen sits under every test, so the top screen after an action is what that
        // action opened.
        base = new Widget() {
            public void tick() {
            }

            public void render(Graphics2 g) {
            }
        };
    }

    @Before
    public void freshState() {
        Host.engine.overlays.removeAllElements();
        Engine.config.setScreen(base, false);
        // Every quest goes back to state 0 and the log is reset, so tests do not depend on their
        // order.
        KeyedAction[] quests = Config.killLog.getItems();
        for (int i = 0; i < quests.length; i++) {
            quests[i].state = 0;
            quests[i].reset();
        }
        Config.killLog.reset();
    }

    @AfterClass
    public static void closeAll() {
        Host.engine.overlays.removeAllElements();
    }

    static Widget top() {
        return Host.engine.getScreen();
    }

    static int count(int id) {
        int n = 0;
        // Sums the count of id over all 400 slots, since one id can fill several stacks.
        for (int i = 0; i < 400; i++) {
            Item item = Config.bag.getSlot(i).info;
            n += item != null && item.id == id ? item.count : 0;
        }
        return n;
    }

    @Test
    public void readActionBuildsEachKind() throws Exception {
        // These are action records written in the format readAction reads: a kind byte, a label,
        // then that kind's fields. Kinds 7 and 8 carry no label, and readAction gives them their
        // own.
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(b);
        d.writeByte(1);
        d.writeUTF("交谈");
        d.writeShort(1);
        d.writeUTF("story");
        d.writeByte(2);
        d.writeUTF("买");
        d.writeShort(0);
        d.writeByte(7);
        d.writeInt(1);
        d.writeShort(181);
        d.writeInt(50);
        d.writeByte(8);
        // No action kind 9 is handled, so the last readAction throws.
        d.writeByte(9);
        DataInputStream in = IoUtil.openStream(b.toByteArray());
        EventScript npc = new EventScript();
        Element story = EventScript.readAction(in, npc);
        assertEquals("交谈", story.label);
        story.activate(null);
        assertTrue(top() instanceof Dialog); // 村长的话
        // This overload takes the scope as an argument, and the value ends up in shop.scope.
        Element shop = EventScript.readAction(in, (byte) 2, npc);
        assertEquals(2, shop.scope);
        shop.activate(null);
        assertTrue(top() instanceof Window);
        Element chest = EventScript.readAction(in, npc);
        assertEquals("宝箱", chest.label);
        chest.activate(null);
        assertTrue(top() instanceof ItemGrid);
        Element job = EventScript.readAction(in, npc);
        assertEquals("转职", job.label);
        job.activate(null);
        assertTrue(top() instanceof TextMessage);
        try {
            EventScript.readAction(in, npc);
            fail();
        } catch (NullPointerException e) {
            // 未知的标记
        }
    }

    @Test
    public void addActionSkipsDuplicatesAndRemoveTemporaryKeepsScopeZero() {
        EventScript npc = new EventScript();
        Element a = new Element("a");
        npc.addAction(a);
        npc.addAction(a);
        Slot one = new Slot("s", 1);
        npc.addAction(one);
        npc.addAction(new Slot("s", 1)); // 同序号: 不加
        assertEquals(2, npc.actions.size());
        assertSame(one, npc.actions.elementAt(1));
        Slot two = new Slot("s", 2); // 新序号: 替换
        npc.addAction(two);
        assertEquals(2, npc.actions.size());
        assertSame(two, npc.actions.elementAt(1));
        Element temp = new Element("t");
        temp.scope = 2;
        npc.addAction(temp);
        Element b = new Element("b");
        npc.addAction(b);
        // removeTemporary drops the scope 2 entry, keeps the scope 0 entries in their order, and
        // clears pending.
        npc.pending = true;
        npc.removeTemporary();
        assertEquals(3, npc.actions.size());
        assertSame(b, npc.actions.elementAt(2));
        assertFalse(npc.pending);
        // With scripts disabled, getActions is empty. The flag is restored for other tests.
        Screen.scriptsEnabled = false;
        assertEquals(0, npc.getActions().size());
        Screen.scriptsEnabled = true;
    }

    @Test
    public void chestOpensOnce() {
        EventScript chest = Engine.config.findEvent(3);
        Element open = (Element) chest.actions.elementAt(0);
        int gold = Config.gold;
        int jade = count(202);
        open.activate(null);
        assertTrue(top() instanceof ItemGrid);
        assertTrue(chest.used);
        assertEquals(3, chest.state);
        Host.press(Canvas.KEY_NUM5);
        assertSame(base, top());
        assertEquals(gold + 200, Config.gold);
        assertEquals(jade + 1, count(202));
        // A second open finds the chest used and shows nothing.
        open.activate(null);
        assertSame(base, top());
    }

    @Test
    public void goodsWindowBuysForGoldAndRefusesWithout() {
        new SelectScreen(Engine.config.findEvent(2)).show(base);
        Host.press(Canvas.KEY_NUM5); // 买药品
        assertTrue(top() instanceof Window);
        // 35 gold buys one potion at 30 and leaves 5, which is too little for a second.
        Config.gold = 35;
        int potions = count(177);
        Host.press(Canvas.KEY_NUM5); // 金创药 30
        assertEquals(5, Config.gold);
        assertEquals(potions + 1, count(177));
        assertTrue(top() instanceof Dialog); // 获得
        Host.press(Canvas.KEY_NUM5);
        Host.press(Canvas.KEY_NUM5);
        assertTrue(top() instanceof Dialog); // 金币不足
        assertEquals(5, Config.gold);
        assertEquals(potions + 1, count(177));
    }

    @Test
    public void killQuestAdvancesAndCompletes() {
        KeyedAction kill = Config.killLog.findItem(1, false);
        assertTrue(Engine.config.findEvent(1).actions.contains(kill));
        kill.activate(null);
        assertEquals(1, kill.state);
        // Only kills of type 10 count, so the 2 is ignored.
        Config.killLog.notifyObservers(new int[] {10, 2});
        assertEquals(2, kill.state);
        assertEquals(1, kill.actions[0].count);
        Config.killLog.notifyObservers(new int[] {10, 10, 10});
        assertEquals(3, kill.state);
        int gold = Config.gold;
        kill.activate(null);
        assertEquals(4, kill.state);
        assertEquals(gold + 200, Config.gold);
        // After completion, further kills do not raise the counter past 3.
        Config.killLog.notifyObservers(new int[] {10});
        assertEquals(3, kill.actions[0].count);
    }

    @Test
    public void questStatesSurviveWriteAndRead() throws Exception {
        KeyedAction kill = Config.killLog.findItem(1, false);
        KeyedAction letter = Config.killLog.findItem(2, false);
        kill.activate(null);
        letter.activate(null);
        Config.killLog.notifyObservers(new int[] {10, 10});
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Config.killLog.write(new DataOutputStream(out));
        // freshState zeroes the quests, so the read alone must restore state and count.
        freshState();
        Config.killLog.read(IoUtil.openStream(out.toByteArray()));
        assertEquals(2, kill.state);
        assertEquals(2, kill.actions[0].count);
        assertEquals(1, letter.state);
        // After the read, the chief's event state follows its quest's state.
        assertEquals(2, Engine.config.findEvent(1).state);
        Config.killLog.notifyObservers(new int[] {10}); // 仍在观察
        assertEquals(3, kill.state);
    }

    @Test
    public void storyEventRunsItsScript() {
        KeyedAction letter = Config.killLog.findItem(2, false);
        int letters = count(301);
        Engine.current.trigger(2, "story"); // 没接任务: 只说话
        assertTrue(top() instanceof Dialog);
        assertEquals(letters, count(301));
        letter.activate(null);
        Engine.current.trigger(2, "story");
        assertEquals(letters + 1, count(301));
        assertEquals(3, letter.state);
    }
}
