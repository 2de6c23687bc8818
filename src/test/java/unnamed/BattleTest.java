package unnamed;

import static org.junit.Assert.*;

import java.util.Arrays;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class BattleTest {
    /**
     * One stage is shared by all tests. Each test releases it first, so unit ids start at 0.
     */
    static StageManager st;

    @BeforeClass
    public static void startGame() throws Exception {
        Host.start();
        st = Config.stage;
    }

    @Before
    public void clearStage() {
        st.release();
    }

    static Mob spawn(int side, int type, int level) {
        // spawn returns a 1-based id, so 1 is subtracted for getUnit.
        return st.getUnit(((Value) st.spawn((byte) side, type, level, true)).num - 1);
    }

    static void run(Mob m) {
        // Steps the action at most 50 times until act reports it done.
        for (int i = 0; i < 50 && !m.act(); i++) {
        }
        assertFalse(m.acting);
    }

    @Test
    public void partyLoadsAndDamageKills() {
        st.load();
        PlayerData[] party = Config.team.getMembers();
        // Holds only while the party has at most three members, since load takes the first three.
        assertEquals(party.length, st.getUnits(1).length);
        assertSame(party[0], st.getUnits(1)[0].data);
        st.release();
        Mob a = spawn(1, 10, 3);
        Mob b = spawn(2, 11, 1);
        st.init();
        a.data.setValue("mingzhong", 500); // 必中
        int base = a.data.getStat("act") - b.data.getStat("def") / 2;
        int hp = b.data.curHp;
        a.setAction(b.id, null);
        run(a);
        int lost = hp - b.data.curHp;
        // Allows 90% to 110% of base, and up to 1.5 times the upper end. A base of 20 accepts 18
        // to 33.
        assertTrue(lost + " of " + base, lost >= base * 90 / 100 && lost <= base * 110 / 100 * 3 / 2);
        assertFalse(st.isWiped((byte) 2));
        // With 1 HP left, the next hit must put b down.
        b.data.curHp = 1;
        a.setAction(b.id, null);
        run(a);
        assertEquals(3, b.state);
        assertTrue(st.isWiped((byte) 2));
        assertFalse(st.isWiped((byte) 1));
        // refresh alone marks a unit with 0 HP as down.
        a.data.curHp = 0;
        st.refresh();
        assertEquals(3, a.state);
        assertTrue(st.isWiped((byte) 1));
    }

    @Test
    public void targetsByCode() {
        Mob a = spawn(1, 10, 1);
        Mob ally = spawn(1, 11, 1);
        Mob e1 = spawn(2, 10, 1);
        Mob e2 = spawn(2, 11, 1);
        e2.setState((byte) 3);
        // e2 is down, so it is never returned. Code 1 selects the other side.
        assertArrayEquals(new Mob[] {e1}, st.findTargets(1, a));
        assertArrayEquals(new Mob[] {ally}, st.findTargets(2, a));
        assertArrayEquals(new Mob[] {a}, st.findTargets(4, a));
        assertArrayEquals(new Mob[] {a, ally}, st.findTargets(6, a));
        e1.setState((byte) 3);
        assertNull(st.findTargets(1, a));
        assertEquals(2, st.getUnits(2).length); // 含倒下的
    }

    @Test
    public void buffsMergeStackTickAndRemove() {
        Mob m = spawn(1, 10, 1);
        m.addBuff(5); // 护盾 20, 2 回合
        assertEquals(1, m.data.shieldCount);
        assertEquals(20, m.data.shieldAmount);
        m.addDebuff(2); // 中毒 -8, 可叠 3 层
        m.addDebuff(2);
        assertEquals(2, m.buffs.count);
        assertEquals(2, m.buffs.get(1).stacks);
        // The value scales with stacks: two stacks of -8 give -16.
        assertEquals(-16, m.buffs.get(1).value);
        int hp = m.data.curHp;
        st.endTurn();
        // Poison deals its full stacked value once per round.
        assertEquals(hp - 16, m.data.curHp);
        st.endTurn();
        assertEquals(1, m.buffs.count); // 护盾到期
        assertEquals(0, m.data.shieldCount);
        assertEquals(0, m.data.shieldAmount);
        // After the shield expires, the poison sits at index 0.
        assertTrue(m.buffs.removeAt(0));
        assertEquals(0, m.buffs.count);
        m.addBuff(3); // 解毒散的效果: 清除中毒标记
        m.addDebuff(2);
        m.setAction(m.id, Skill.create(3));
        run(m);
        assertFalse(m.buffs.hasType(2));
        assertTrue(m.buffs.hasType(3));
    }

    @Test
    public void auraGroupKeepsTheLongest() {
        Mob m = spawn(1, 10, 1);
        int act = m.data.getStat("act");
        m.addBuff(1); // 鼓舞 +5, 3 回合
        assertEquals(act + 5, m.data.getStat("act"));
        m.addBuff(7); // 战吼: 同一光环, 5 回合
        // Both buffs share one aura, so the bonus is not doubled. Only the later, longer one is
        // active.
        assertEquals(act + 5, m.data.getStat("act"));
        assertEquals(2, m.auras.size());
        assertFalse(((Aura) m.auras.elementAt(0)).active);
        assertTrue(((Aura) m.auras.elementAt(1)).active);
        for (int i = 0; i < 3; i++) {
            st.endTurn();
        }
        assertFalse(m.buffs.hasType(1));
        assertEquals(1, m.auras.size());
        // The remaining aura takes over when the shorter buff ends.
        assertEquals(act + 5, m.data.getStat("act"));
        st.endTurn();
        st.endTurn();
        assertEquals(0, m.auras.size());
        assertEquals(act, m.data.getStat("act"));
    }

    static String counters(PlayerData d) {
        return Arrays.toString(new int[] {d.paramReflect, d.signReflect, d.modifierCount, d.paramImmunity,
            d.signImmunity, d.paramResist, d.signResist, d.shieldCount, d.shieldAmount, d.linkCount,
            d.linkedParam, d.frozenCount, d.getStat("act")});
    }

    @Test
    public void effectKindsRevertExactly() {
        Mob m = spawn(1, 10, 1);
        int[] kinds = {1, 7, 8, 9, 10, 11, 12, 13};
        for (int i = 0; i < kinds.length; i++) {
            Aura a = new Aura();
            a.kind = (byte) kinds[i];
            a.param = 1;
            a.sign = 3;
            a.amount = 7;
            a.setTarget(m);
            // The counters are compared as a string, so every listed field must return to its
            // exact value.
            String before = counters(m.data);
            a.setActive(true);
            assertNotEquals("kind " + kinds[i], before, counters(m.data));
            if (kinds[i] == 7) { // 免疫种类 3 (眩晕)
                m.addAura(a);
                m.addDebuff(4);
                assertEquals(0, m.buffs.count);
                a.dispose();
            }
            a.setActive(false);
            assertEquals("kind " + kinds[i], before, counters(m.data));
        }
        for (int kind = 8; kind <= 9; kind++) { // -1: every kind and sign
            Aura a = new Aura();
            a.kind = (byte) kind;
            a.param = a.sign = -1;
            a.setTarget(m);
            String before = counters(m.data);
            a.setActive(true);
            assertNotEquals("kind " + kind, before, counters(m.data));
            a.setActive(false);
            assertEquals("kind " + kind, before, counters(m.data));
        }
    }

    @Test
    public void skillOrAttackByCooldownAndLevel() {
        Mob hero = spawn(1, 5, 1);
        hero.data.curHp = 500;
        assertEquals(1, hero.skills.size); // 横扫 3 级才会
        assertEquals(0, hero.data.getSkillLevel(12));
        Mob wolf = spawn(2, 10, 1);
        wolf.data.setValue("mingzhong", 500);
        Skill bite = wolf.getSkill(21);
        assertSame(wolf.skills.get(0), bite);
        wolf.setAction(hero.id, bite);
        run(wolf);
        assertEquals(1, bite.cooldown);
        assertTrue(hero.buffs.hasType(2));
        wolf.setAction(hero.id, bite); // 冷却中: 普攻
        run(wolf);
        // While the skill is cooling down, the wolf falls back to a plain attack, so the poison
        // gains no stack.
        assertEquals(1, hero.buffs.get(0).stacks);
        st.endTurn();
        // endTurn counts the cooldown down by one.
        assertEquals(0, bite.cooldown);
    }

    @Test
    public void roundClearsSkipsAndOrdersBySpeed() {
        Mob snake = spawn(2, 11, 1);
        Mob hero = spawn(1, 5, 1);
        Mob wolf = spawn(2, 10, 1);
        st.init();
        // This is set after init, and the unit still appears in the order built below.
        hero.skipTurn = true; // 逃跑失败
        wolf.setAction(hero.id, null);
        snake.setAction(hero.id, null);
        st.startActions();
        // Spawn order gave snake id 0. The order here follows speed, not id.
        assertArrayEquals(new Mob[] {hero, wolf, snake}, st.units);
        for (int i = 0; i < st.units.length; i++) {
            run(st.units[i]);
        }
        st.endTurn();
        for (int i = 0; i < st.units.length; i++) {
            assertFalse(st.units[i].skipTurn);
            // Round end clears skipTurn and resets each target to the unit itself.
            assertSame(st.units[i], st.units[i].target);
        }
    }
}
