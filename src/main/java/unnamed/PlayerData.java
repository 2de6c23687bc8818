package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * 角色的数据: 属性 (属性表 LabelTable 的 key), 等级, 经验, 装备格, 以及战斗中状态效果的计数
 */
public final class PlayerData {
    public String name;
    public byte level = 1;
    public int exp;
    public int status = 1; // 1 正常, 3 倒下
    public int headFrame = 1; // 头像的列, 1~3
    public ItemSlot[] slots = {}; // 装备格, 最后一格不在装备界面显示
    public final Writer attributes = new Writer(); // 属性对象, 次序同属性表
    public int[] equipBonus; // 各属性当前的装备加成
    // 战斗
    public int curHp;
    public int anger;
    public int speed;
    public int typeId;
    public int skillId;
    public int sealTurns; // 大于 0 不能用技能
    public int hpLeft; // 大于 0 不能行动
    public short[][] drops;
    public short[] skillTable = {}; // 技能编号与习得等级, 两个一组
    // 状态效果的计数 (StatusEffect)
    public int paramReflect, signReflect, modifierCount, paramImmunity, signImmunity;
    public int paramResist, signResist, shieldCount, shieldAmount, linkCount, linkedParam;
    public int stackCount, frozenCount;

    public PlayerData() {
        LabelTable.copyTo(attributes);
        // There is one bonus per attribute, in the same order. It is sized once, here.
        equipBonus = new int[attributes.size];
    }

    // 编号为 id 的属性
    public final Entity getAttribute(int id) {
        for (int i = 0; i < attributes.size; i++) {
            Entity e = (Entity) attributes.get(i);
            if (e.id == id) {
                return e;
            }
        }
        return null;
    }

    private Entity find(String key) {
        for (int i = 0; i < attributes.size; i++) {
            Entity e = (Entity) attributes.get(i);
            // An attribute is matched through the key of its id. A key that no attribute has gives
            // null.
            if (key.equals(LabelTable.keyFor(e.id))) {
                return e;
            }
        }
        return null;
    }

    // 属性值, 含装备与状态; 没有该属性为 0
    public final int getStat(String key) {
        Entity e = find(key);
        return e == null ? 0 : e.getValue();
    }

    // 设置属性的基础值
    public final void setValue(String key, int value) {
        Entity e = find(key);
        if (e != null) {
            e.x = value;
            updateDerived();
        }
    }

    public final void setAttribute(int id, byte value) {
        Entity e = getAttribute(id);
        if (e != null) {
            e.x = value;
            updateDerived();
        }
    }

    // 派生属性随基础属性重算
    private void updateDerived() {
        for (int i = 0; i < attributes.size; i++) {
            Object o = attributes.get(i);
            if (o instanceof Group) {
                for (int j = 0; j < ((Group) o).sprites.size(); j++) {
                    ((Sprite) ((Group) o).sprites.elementAt(j)).updateOffsets();
                }
            }
        }
    }

    public final int maxHp() {
        // The result is at least 1, even when hp is zero or missing.
        return Math.max(1, getStat("hp"));
    }

    // 升到下一级所需经验
    public final int maxExp() {
        // Level 1 needs 50 and level 5 needs 290.
        return level * level * 10 + 40;
    }

    // 技能的等级: 未习得为 0, 习得后每级加 1
    public final int getSkillLevel(int skillId) {
        for (int i = 0; i < skillTable.length; i += 2) {
            if (skillTable[i] == skillId) {
                // For a skill learned at level L, level L gives 1 and level L + 2 gives 3. Below L
                // the result is 0.
                return Math.max(0, level - skillTable[i + 1] + 1);
            }
        }
        return 0;
    }

    // 状态效果的属性变化生效 (有光环的由光环承担) 与撤销
    public final void applyBuff(Spell s) {
        s.refresh((byte) 1);
    }

    public final void removeBuff(Spell s) {
        s.reset();
    }

    public final void addExp(int amount) {
        exp += amount;
        // One award can raise several levels. At level 1, adding 120 leaves 70 at level 2, which
        // is short of its 80.
        while (exp >= maxExp()) {
            exp -= maxExp();
            applyReward(1);
        }
    }

    // 升 levels 级, 并回满生命
    public final void applyReward(int levels) {
        // Capped at 127 because level is a byte.
        level = (byte) Math.min(127, level + levels);
        // The level attribute is updated before maxHp is read, so the refill uses the new stats.
        setValue("level", level);
        curHp = maxHp();
    }

    /**
     * Layout: level, exp, hp, status, then each attribute followed by its bonus, then a flag per
     * slot and the item when the flag is set. load reads the same order.
     */
    public final void save(DataOutputStream dos) throws IOException {
        dos.writeByte(level);
        dos.writeInt(exp);
        dos.writeInt(curHp);
        dos.writeByte(status);
        for (int i = 0; i < attributes.size; i++) {
            ((Entity) attributes.get(i)).save(dos);
            // Attribute and slot counts are not written, so load needs the same counts.
            dos.writeInt(equipBonus[i]);
        }
        for (int i = 0; i < slots.length; i++) {
            dos.writeBoolean(slots[i].info != null);
            if (slots[i].info != null) {
                Item.write(slots[i].info, dos);
            }
        }
    }

    public final void load(DataInputStream dis) throws IOException {
        level = dis.readByte();
        exp = dis.readInt();
        curHp = dis.readInt();
        status = dis.readByte();
        for (int i = 0; i < attributes.size; i++) {
            ((Entity) attributes.get(i)).load(dis);
            equipBonus[i] = dis.readInt();
        }
        for (int i = 0; i < slots.length; i++) {
            slots[i].info = dis.readBoolean() ? Item.read(dis) : null;
        }
    }
}
