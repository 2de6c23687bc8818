package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * 战场: 双方的单位, 行动次序与回合的维护. 只有一个 (Config.stage), 每场战斗重新 load
 */
public final class StageManager {
    private static final int PARTY = 5; // 队员 i 的单位类型 (速度, 技能, 名称) 为 5 + i
    private static BaseItem pack;
    public Mob[] units = {}; // 本回合的行动次序
    private final Writer all = new Writer(6, 2); // 按编号

    /**
     * 战斗数据包 /res/data/battle.bin: 第 0~99 项为技能 (Skill), 100~199 为状态效果 (Spell),
     * 200 起为单位类型 (200 + 类型编号). 空的项读时抛出 EOFException
     */
    static DataInputStream readEntry(int index) throws IOException {
        if (pack == null) {
            pack = new BaseItem();
            pack.open(IoUtil.getPath((byte) 5, "battle", (byte) 2), false);
        }
        // An index past the end of the pack becomes an IOException, so readType returns null for a
        // missing type.
        try {
            return pack.openStream(index);
        } catch (ArrayIndexOutOfBoundsException e) {
            throw new IOException("no entry " + index);
        }
    }

    /**
     * 单位类型: short 编号 (也是名称编号), UTF 名称, byte 头像列, byte 速度, byte 属性数及每项 UTF key 与
     * short 基础值, byte 技能数及每个 short 技能与 byte 习得等级, byte 掉落规则数及每条 byte 长度与 short 值;
     * 没有该类型时为 null
     */
    static PlayerData readType(int type) {
        try {
            DataInputStream in = readEntry(200 + type);
            PlayerData t = new PlayerData();
            t.typeId = t.skillId = in.readShort();
            t.name = in.readUTF();
            t.headFrame = in.readByte();
            t.speed = in.readByte();
            for (int n = in.readByte(); n > 0; n--) {
                t.setValue(in.readUTF(), in.readShort());
            }
            // Skills are stored flat as pairs of skill and learned level, so 3 skills give 6
            // entries.
            t.skillTable = new short[in.readByte() * 2];
            for (int i = 0; i < t.skillTable.length; i += 2) {
                t.skillTable[i] = in.readShort();
                t.skillTable[i + 1] = in.readByte();
            }
            t.drops = new short[in.readByte()][];
            for (int i = 0; i < t.drops.length; i++) {
                t.drops[i] = new short[in.readByte()];
                for (int j = 0; j < t.drops[i].length; j++) {
                    t.drops[i][j] = in.readShort();
                }
            }
            return t;
        } catch (IOException e) {
            return null;
        }
    }

    // 我方: 队伍的前三人
    public void load() {
        // Units from the previous battle are dropped first. Members become units 0 to 2 in team
        // order.
        release();
        Config.battleCounter++;
        PlayerData[] party = Config.team.getMembers();
        for (int i = 0; i < party.length && i < 3; i++) {
            PlayerData p = party[i];
            PlayerData t = readType(PARTY + i);
            // Without a type entry, the member keeps its own speed and skills.
            if (t != null) {
                p.typeId = p.skillId = t.typeId;
                p.speed = t.speed;
                p.skillTable = t.skillTable;
            }
            p.anger = 0;
            // 上一战倒下而未买活的, 休整后满血出战, 不再是倒下
            if (p.curHp <= 0) {
                p.curHp = p.maxHp();
                p.status = 1;
            }
            add(new Mob(p, 1));
        }
    }

    private Mob add(Mob m) {
        // id is the index in all, so getUnit(id) returns this unit.
        m.id = all.size;
        all.add(m);
        return m;
    }

    /**
     * 按类型生成 level 级的单位; canAct 为 false 时本回合不行动. 返回单位的编号 (从 1 起)
     */
    public Object spawn(byte side, int type, int level, boolean canAct) {
        PlayerData t = readType(type);
        PlayerData d = new PlayerData();
        d.name = t.name;
        d.headFrame = t.headFrame;
        d.speed = t.speed;
        d.typeId = d.skillId = t.typeId;
        d.skillTable = t.skillTable;
        d.drops = t.drops;
        Mob m = add(new Mob(d, side));
        m.applyStats(t);
        // The level is clamped to at least 1 and set before curHp, so maxHp reflects it.
        d.level = (byte) Math.max(1, level);
        d.setValue("level", d.level);
        d.curHp = d.maxHp();
        m.skipTurn = !canAct;
        place(m);
        // The id is returned as id + 1, so the first unit is 1.
        return new Value(m.id + 1);
    }

    // 站位: 敌方在左, 我方在右, 每方三列
    private void place(Mob m) {
        int slot = 0;
        // slot counts the earlier units on the same side. The third one gets y = 90 + 2 * 60 =
        // 210. With a width of 240, side 1 stands at x 180 and the other side at x 60.
        for (int i = 0; i < m.id; i++) {
            if (((Mob) all.get(i)).side == m.side) {
                slot++;
            }
        }
        m.x = m.side == 1 ? Screen.width * 3 / 4 : Screen.width / 4;
        m.y = 90 + slot * 60;
    }

    public void init() {
        // load does not place units, so every unit is positioned here before the order is built.
        for (int i = 0; i < all.size; i++) {
            place(getUnit(i));
        }
        startActions();
        refresh();
    }

    // 行动次序: 速度高的先, 同速按编号
    public void startActions() {
        units = new Mob[all.size];
        for (int i = 0; i < units.length; i++) {
            Mob m = getUnit(i);
            int j = i;
            // The strict less-than keeps equal speeds in id order. For example, speeds 3, 5, 3
            // give the order of ids 1, 0, 2.
            for (; j > 0 && units[j - 1].data.speed < m.data.speed; j--) {
                units[j] = units[j - 1];
            }
            units[j] = m;
        }
    }

    public void endTurn() {
        for (int i = 0; i < all.size; i++) {
            getUnit(i).endRound();
        }
    }

    // 生命为 0 的倒下
    public void refresh() {
        for (int i = 0; i < all.size; i++) {
            Mob m = getUnit(i);
            // This only marks units as down. A unit already in state 3 is never revived here.
            if (m.state != 3 && m.data.curHp <= 0) {
                m.setState((byte) 3);
            }
        }
    }

    public boolean isWiped(byte side) {
        for (int i = 0; i < all.size; i++) {
            Mob m = getUnit(i);
            if (m.side == side && m.state != 3) {
                return false;
            }
        }
        // A side with no units counts as wiped.
        return true;
    }

    // 目标码 code 允许的未倒下单位 (见 Skill); 没有时为 null
    public Mob[] findTargets(int code, Mob caster) {
        Writer found = new Writer();
        for (int i = 0; i < all.size; i++) {
            Mob m = getUnit(i);
            // Bit 4 selects the caster, bit 2 the others on the same side, and bit 1 the other
            // side. Code 6 gives the caster and its allies in id order.
            int bit = m == caster ? 4 : m.side == caster.side ? 2 : 1;
            if (m.state != 3 && (code & bit) != 0) {
                found.add(m);
            }
        }
        // Returns null rather than an empty array when no unit matches.
        return found.size == 0 ? null : toArray(found);
    }

    // 该方全部单位, 含倒下的
    public Mob[] getUnits(int side) {
        Writer found = new Writer();
        for (int i = 0; i < all.size; i++) {
            if (getUnit(i).side == side) {
                found.add(getUnit(i));
            }
        }
        return toArray(found);
    }

    private static Mob[] toArray(Writer list) {
        Mob[] array = new Mob[list.size];
        for (int i = 0; i < array.length; i++) {
            array[i] = (Mob) list.get(i);
        }
        return array;
    }

    public Mob getUnit(int index) {
        return (Mob) all.get(index);
    }

    public void draw(Graphics2 g) {
        for (int i = 0; i < all.size; i++) {
            getUnit(i).draw(g);
        }
    }

    public void release() {
        all.clear();
        units = new Mob[0];
    }
}
