package unnamed;

import static org.junit.Assert.*;

import com.MainMIDlet;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** One test a job of the whole game, played with keys through the real MIDlet. */
public class GameTest {
    /**
     * Keys are the MIDP number-pad codes. MENU is the raw key code -7, used below to open the
     * pause menu and to back out of bags, dialogs and choices.
     */
    static final int FIRE = Canvas.KEY_NUM5, UP = Canvas.KEY_NUM2, DOWN = Canvas.KEY_NUM8;
    static final int LEFT = Canvas.KEY_NUM4, RIGHT = Canvas.KEY_NUM6, MENU = -7;
    static Image screen;
    static MapScene map;

    @BeforeClass
    public static void startGame() throws Exception {
        Host.start();
        // One off-screen 240x320 image, the same size as the device in Host, is the paint target
        // for every frame.
        screen = Image.createImage(240, 320);
    }

    @After
    public void leave() {
        // This runs after each test and again at the start of onTheMap, so no overlay, held key,
        // sound, flying, follow mode or story lock carries over between tests.
        Host.engine.overlays.removeAllElements();
        Engine.clearInput();
        SoundPlayer.setOn(false);
        MapLevel.flying = Config.followMode = Config.storyLocked = false;
        // The pound-key test shows that flying is gated on this setting, so it is switched back
        // off for later tests.
        Screen.saveSetting("openfly", "false");
        Config.playerEntity.reset();
    }

    @Before
    public void onTheMap() {
        // Clears first, so the map starts from the same state the teardown leaves.
        leave();
        Config.dropTable.removeAllElements();
        PlayerData[] party = Config.team.getMembers();
        // Every member starts at full health, so earlier battles cannot leave the party too weak
        // to win.
        for (int i = 0; i < party.length; i++) {
            party[i].curHp = party[i].maxHp();
        }
        // The walking checks measure from 240,420. For example, five frames of RIGHT end at x 260.
        at(240, 420);
        // Each test gets a new MapScene. It is kept in map so tests can assert that the game came
        // back to this same scene.
        Engine.config.setScreen(map = new MapScene(0), false);
    }

    static Widget top() {
        return Host.engine.getScreen();
    }

    static MapEntity at(int x, int y) {
        Config.playerEntity.setPosition(x, y);
        return Config.playerEntity;
    }

    /** One frame with the key pressed, then painted. */
    static void press(int key) {
        Host.press(key);
        Host.engine.paint(screen.getGraphics());
    }

    /**
     * Keeps the key down and paints each frame. It then releases the key and steps one more frame,
     * so the release is handled before the caller asserts.
     */
    static void hold(int key, int frames) {
        Host.engine.keyPressed(key);
        for (int i = 0; i < frames; i++) {
            Host.engine.step();
            Host.engine.paint(screen.getGraphics());
        }
        Host.engine.keyReleased(key);
        Host.engine.step();
    }

    /** Presses FIRE frame by frame (the battle's rounds take many) until the top screen is a c. */
    static Widget fireUntil(Class c) {
        // The cap of 600 presses makes a battle that never ends fail the assertion instead of
        // hanging.
        for (int i = 0; i < 600 && !c.isInstance(top()); i++) {
            press(FIRE);
        }
        // The message names the class that was actually on top when the wait ran out.
        assertTrue(top().getClass().getName(), c.isInstance(top()));
        return top();
    }

    /**
     * Every enemy (side 2) is left on one hit point, so a single landed attack fails it.
     */
    static Mob[] weakFoes() {
        Mob[] foes = Config.stage.getUnits(2);
        for (int i = 0; i < foes.length; i++) {
            foes[i].data.curHp = 1;
            foes[i].data.setValue("miss", -1000); // always hit
        }
        return foes;
    }

    /**
     * Reads the private byte field by reflection. The start test expects 0 for a new game and 1
     * after a save is restored.
     */
    static int entryMode(Widget scene) throws Exception {
        Field mode = MapScene.class.getDeclaredField("entryMode");
        mode.setAccessible(true);
        return ((Byte) mode.get(scene)).intValue();
    }

    /** Starts the MIDlet again as if the program were run anew; its new engine is paused. */
    static Widget restart() throws Exception {
        // The MIDlet's engine field is cleared before startApp is called, so the start runs as on
        // a first launch.
        Field engine = MainMIDlet.class.getDeclaredField("engine");
        engine.setAccessible(true);
        engine.set(Screen.midlet, null);
        Method start = MainMIDlet.class.getDeclaredMethod("startApp");
        start.setAccessible(true);
        Host.engine.stop();
        start.invoke(Screen.midlet);
        // Host is pointed at the new engine, so press and hold drive it. It is paused at once, so
        // only the tests advance frames.
        Host.engine = Engine.current;
        Host.engine.paused = true;
        Thread.sleep(100);
        return Engine.config.scene;
    }

    @Test
    public void startOpensTheMapNewOrRestored() throws Exception {
        // With no save record store, the restart must open a new map (entryMode 0).
        try {
            RecordStore.deleteRecordStore("save");
        } catch (RecordStoreNotFoundException e) {
            // no save yet
        }
        Widget scene = restart();
        assertTrue(scene instanceof MapScene);
        assertEquals(0, entryMode(scene));
        // Gold 4321 at 300,300 is committed, then both are changed. The next restart must read the
        // committed values back (entryMode 1).
        Config.gold = 4321;
        at(300, 300);
        Engine.config.commit();
        Config.gold = 0;
        at(240, 420);
        scene = restart();
        assertEquals(1, entryMode(scene));
        assertEquals(4321, Config.gold);
        assertEquals(300, Config.playerEntity.getX());
        assertEquals(300, Config.playerEntity.getY());
    }

    @Test
    public void arrowsWalkWallsAndNpcsBlockPickupsGoToTheBag() {
        hold(RIGHT, 5);
        assertEquals(260, Config.playerEntity.getX());
        MapEntity p = at(90, 240); // below the wall {60, 180, 60, 40}
        hold(UP, 10);
        // The player ends a little below 240 but not past 220, because the wall's lower edge
        // blocks the walk.
        assertTrue(p.getY() + "", p.getY() < 240 && p.getY() > 220);
        at(170, 150); // right of the chief at (120, 150)
        hold(LEFT, 10);
        assertTrue(p.getX() + "", p.getX() < 170 && p.getX() > 140);
        // The pickup adds one antidote, shows one message and puts 100 into the drop table.
        int antidotes = NpcTest.count(181);
        at(200, 420); // below item 181 at (200, 380)
        hold(UP, 4);
        assertEquals(antidotes + 1, NpcTest.count(181));
        assertTrue(top() instanceof Dialog);
        assertEquals(1, Host.engine.overlays.size()); // one message
        assertTrue(Config.dropTable.contains(new Integer(100)));
        // Quest 2 is put in state 1, so picking up the letter moves it to 3.
        KeyedAction letter = Config.killLog.findItem(2, false);
        letter.state = 1;
        letter.reset();
        // FIRE dismisses the pickup message before the next walk.
        press(FIRE);
        at(420, 300); // below the letter (item 301) at (420, 260)
        hold(UP, 4);
        assertEquals(3, letter.state); // 可交
        assertEquals(1, Host.engine.overlays.size());
    }

    @Test
    public void fireNextToAnNpcOpensItsActions() {
        KeyedAction kill = Config.killLog.findItem(1, false);
        kill.state = 0;
        // row is the quest's place in the chief's action list, so that many DOWN presses select
        // it.
        int row = Engine.config.findEvent(1).actions.indexOf(kill);
        at(170, 150);
        hold(LEFT, 10); // against the chief
        press(FIRE);
        assertTrue(top() instanceof SelectScreen);
        for (int i = 0; i < row; i++) {
            press(DOWN);
        }
        press(FIRE);
        assertEquals(1, kill.state);
        assertTrue(top() instanceof Dialog);
    }

    @Test
    public void encounterWonGivesRewardsAndKillQuestProgress() {
        KeyedAction kill = Config.killLog.findItem(1, false);
        kill.state = 1;
        kill.reset();
        int gold = Config.gold;
        // With this spawn entry, the next step starts a battle, which the following assert checks.
        BattleScreen.addSpawn(10, 1); // a wolf among the random enemies
        SoundPlayer.setOn(true);
        Host.engine.step();
        assertTrue(Engine.config.scene instanceof BattleScreen);
        Mob[] foes = weakFoes();
        int wolves = 0;
        for (int i = 0; i < foes.length; i++) {
            wolves += foes[i].data.typeId == 10 ? 1 : 0;
        }
        assertTrue(wolves > 0);
        fireUntil(ItemGrid.class); // attack until the victory, then its message
        assertTrue(Config.rewardGold > 0);
        press(FIRE);
        assertSame(map, Engine.config.scene);
        assertEquals(gold + Config.rewardGold, Config.gold);
        // The kill counter stops at 3. With at least three wolves the quest reaches state 3;
        // otherwise it stays at 2.
        assertEquals(Math.min(3, wolves), kill.actions[0].count);
        assertEquals(wolves >= 3 ? 3 : 2, kill.state);
    }

    /** The party on its last life point against enemies that always hit and hardly fall. */
    static void lose() {
        Mob[] party = Config.stage.getUnits(1);
        for (int i = 0; i < party.length; i++) {
            party[i].data.curHp = 1;
        }
        Mob[] foes = Config.stage.getUnits(2);
        for (int i = 0; i < foes.length; i++) {
            foes[i].data.curHp = 9999;
            foes[i].data.setValue("mingzhong", 1000);
        }
        fireUntil(Dialog.class); // 战斗失败
        press(FIRE);
        assertTrue(top() instanceof Dialog); // 是否买活
    }

    @Test
    public void defeatRevivesForGoldOrLeaves() {
        BattleScreen.addSpawn(10, 1);
        Engine.config.pushScreen(new BattleScreen(), true);
        Config.gold = 1000;
        lose();
        press(FIRE); // 买活
        Mob[] party = Config.stage.getUnits(1);
        int level = 1;
        for (int i = 0; i < party.length; i++) {
            level = Math.max(level, party[i].data.level);
            assertEquals(party[i].data.maxHp(), party[i].data.curHp);
            assertEquals(0, party[i].state);
        }
        // Revival costs the reliveGold setting plus 4*(level-1)^2 for the highest party level. For
        // example, at level 3 it costs reliveGold + 16.
        int left = 1000 - Config.getInt("reliveGold") - (level - 1) * (level - 1) * 4;
        assertEquals(left, Config.gold);
        assertTrue(top() instanceof BattleScreen);
        lose();
        press(MENU); // 不买
        assertSame(map, Engine.config.scene);
        // Declining costs nothing, so gold stays at what the revival left.
        assertEquals(left, Config.gold);
        BattleScreen.addSpawn(10, 1);
        // Opening another battle checks that a declined defeat leaves every member at full health
        // and alive.
        Engine.config.pushScreen(new BattleScreen(), true); // the next battle
        PlayerData[] members = Config.team.getMembers();
        for (int i = 0; i < members.length; i++) {
            assertEquals(members[i].maxHp(), members[i].curHp);
            assertEquals(1, members[i].status); // EquipScreen draws it alive
        }
    }

    /** 物品 on the command bar: the bag opens with the battle as host. */
    static InventoryScreen openBattleBag(BattleHud bar) {
        press(FIRE);
        press(0); // state 3 opens the bag
        InventoryScreen bag = (InventoryScreen) top();
        assertSame(bar, bag.host);
        return bag;
    }

    @Test
    public void battleItemFromTheBagGoesToATargetAndUndoPutsItBack() {
        Config.bag.addOneById(177);
        int potions = NpcTest.count(177);
        BattleScreen.addSpawn(10, 1);
        Engine.config.pushScreen(new BattleScreen(), true);
        BattleHud bar = BattleScreen.battleScene;
        // Idle frames (key code 0) run, up to 100, until the command bar (state 1) waits for
        // input.
        for (int i = 0; i < 100 && bar.state != 1; i++) {
            press(0);
        }
        press(UP);
        press(UP); // 攻击 → 技能 → 物品
        openBattleBag(bar);
        press(MENU); // leave the bag
        press(0);
        assertSame(Engine.config.scene, top());
        assertEquals(1, bar.state); // the command bar, still on 物品
        Mob hero = bar.activeUnit;
        // Round 0 picks the potion and undoes the choice. Round 1 picks it again and keeps it. So
        // undo must restore both the count and the command bar.
        for (int round = 0; round < 2; round++) {
            openBattleBag(bar);
            press(RIGHT); // the battle-use tab
            press(FIRE);
            press(FIRE); // 操作, 详情
            press(FIRE); // 使用
            press(FIRE);
            press(0); // the ChoiceScreen under the bag closes
            assertEquals(4, bar.state); // choose the target
            // The potion leaves the bag when it is chosen, before any target is picked.
            assertEquals(potions - 1, NpcTest.count(177));
            assertEquals(177, hero.pendingItem.id);
            if (round == 0) {
                press(MENU); // undo
                assertEquals(potions, NpcTest.count(177));
                assertNull(hero.pendingItem);
                assertEquals(1, bar.state);
            }
        }
        press(FIRE); // the first target
        // Choosing the target passes the turn to another unit. The potion stays pending on the
        // hero.
        assertNotSame(hero, bar.activeUnit);
        assertEquals(potions - 1, NpcTest.count(177));
        assertEquals(177, hero.pendingItem.id);
    }

    @Test
    public void bossScriptSpawnsItsUnitsAndRewards() {
        // Boss level 1 gives two foes of types 1 and 2. The first one is two levels above the
        // strongest party member.
        BattleScreen.setBossLevel(1);
        BattleScreen battle = new BattleScreen();
        Engine.config.pushScreen(battle, true);
        Mob[] foes = weakFoes();
        assertEquals(2, foes.length);
        assertEquals(1, foes[0].data.typeId);
        assertEquals(2, foes[1].data.typeId);
        int best = 0;
        PlayerData[] party = Config.team.getMembers();
        for (int i = 0; i < party.length; i++) {
            best = Math.max(best, party[i].level);
        }
        assertEquals(best + 2, foes[0].data.level);
        // The battle is fought until phase 2, where the boss script takes over.
        for (int i = 0; i < 600 && battle.phase != 2; i++) {
            press(FIRE);
        }
        press(0); // the script's round
        Vector wait = new Vector();
        // A Value of -2 sent with 100 puts the battle in phase -2. Idle frames must then bring it
        // back to phase 2.
        wait.addElement(new Value(-2));
        battle.dispatch(wait, 100); // the script waits for the effects
        for (int i = 0; i < 100 && battle.phase == -2; i++) {
            press(0);
        }
        assertEquals(2, battle.phase); // back to the script
        fireUntil(ItemGrid.class);
        assertEquals(300, Config.rewardGold);
        assertEquals(177, ((Item) Config.rewardItems.get(0)).id);
        press(FIRE);
        assertSame(map, Engine.config.scene);
    }

    @Test
    public void itemsScreenTabsDetailAndSell() {
        Config.bag.addOneById(12);
        Config.bag.addOneById(177);
        press(MENU);
        assertTrue(top() instanceof PauseMenu);
        press(FIRE); // 物品
        InventoryScreen items = (InventoryScreen) top();
        // The bag opens on the equipment tab (type 2). RIGHT moves to battle-use items (type 4).
        assertEquals(2, items.slots[0].info.type); // equipment
        press(RIGHT);
        assertEquals(4, items.slots[0].info.type); // battle use
        press(FIRE);
        Item item = items.board.selectedSlot().info;
        int n = item.count;
        int gold = Config.gold;
        press(FIRE); // 详情, 丢弃
        press(FIRE);
        assertTrue(top() instanceof Popup); // the details
        press(DOWN); // sell one
        press(FIRE);
        assertEquals(n - 1, item.count);
        // Selling one returns a tenth of the price, rounded down. For example, a price of 35 gives
        // 3.
        assertEquals(gold + item.price / 10, Config.gold);
    }

    @Test
    public void equipScreenUnloadsAndEquips() {
        PlayerData hero = Config.team.getMembers()[0];
        // Slot 0 is the weapon slot. Unloading subtracts the sword's act bonus, and equipping the
        // bag's first weapon adds that weapon's bonus.
        ItemSlot weapon = hero.slots[0];
        Item sword = weapon.info;
        int act = hero.getStat("act");
        press(MENU);
        press(DOWN);
        press(FIRE); // 装备
        assertTrue(top() instanceof EquipScreen);
        press(FIRE); // the weapon slot
        press(FIRE); // 装备, 镶嵌, 卸载
        press(DOWN);
        press(DOWN);
        press(FIRE);
        assertNull(weapon.info);
        assertEquals(act - sword.getBonus("act"), hero.getStat("act"));
        Item first = Config.bag.listItems(1, false)[0].info;
        press(FIRE);
        press(FIRE); // 装备: the bag's weapons
        press(FIRE);
        assertSame(first, weapon.info);
        assertEquals(act - sword.getBonus("act") + first.getBonus("act"), hero.getStat("act"));
    }

    /**
     * The bag's saved bytes, compared before and after restore to check every slot.
     */
    static byte[] bag() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Config.bag.save(new DataOutputStream(out));
        return out.toByteArray();
    }

    @Test
    public void gameMenuSavesAndRestoreGivesItBack() throws Exception {
        Config.gold = 777;
        at(300, 300);
        byte[] items = bag();
        press(MENU);
        press(DOWN);
        press(DOWN);
        press(FIRE); // 存档
        assertTrue(top() instanceof Dialog);
        Config.gold = 0;
        at(100, 100);
        // An item added after saving must be gone after the restore.
        Config.bag.addOneById(13);
        assertTrue(Config.restore());
        assertEquals(777, Config.gold);
        assertArrayEquals(items, bag());
        assertEquals(300, Config.playerEntity.getX());
        assertEquals(300, Config.playerEntity.getY());
    }

    @Test
    public void starShowsTheNotices() {
        // Star opens the notices and MENU closes them. This is done twice so that reopening is
        // checked too.
        for (int i = 0; i < 2; i++) {
            press(Canvas.KEY_STAR);
            assertTrue(top() instanceof MessageDialog);
            press(MENU);
        }
    }

    @Test
    public void poundPaysWhileLockedAndFliesOverWalls() {
        // While the setting is off, pound opens the pay screen, and an unpaid answer leaves flying
        // off.
        press(Canvas.KEY_POUND);
        assertTrue(top() instanceof SmsPayScreen);
        ShareView form = SmsPayScreen.sendForm;
        form.commandAction(form.send, form); // the stand-in answers unpaid
        assertSame(map, top());
        assertFalse(MapLevel.flying);
        // With the setting on, pound toggles flying directly.
        Screen.saveSetting("openfly", "true");
        MapEntity p = at(90, 240);
        press(Canvas.KEY_POUND);
        assertTrue(MapLevel.flying);
        hold(UP, 6);
        // Starting at y 240 below the wall, six frames up pass over it to y 216.
        assertEquals(216, p.getY()); // over the wall
        press(Canvas.KEY_POUND);
        assertTrue(MapLevel.flying); // cannot land on it
        // After FIRE, ten more frames up clear the wall, so pound can land.
        press(FIRE);
        hold(UP, 10);
        press(Canvas.KEY_POUND);
        assertFalse(MapLevel.flying);
        assertSame(map, top());
    }
}
