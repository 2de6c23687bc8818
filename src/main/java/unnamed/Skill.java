package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * 战斗中的动作: 普攻, 技能, 物品的效果 (战斗数据包 battle.bin 的第 id 项)
 * 目标码 targetCode: 1 敌方, 2 己方其他单位, 4 自己 (可组合)
 */
public final class Skill {
    /**
     * Static, so it is shared by every skill.
     */
    public static int turnBonus; // 正在选择指令的单位的速度加成
    public int id;
    public String name;
    public short targetCode; // 目标码
    public int stage; // 大于 2 作用于全部目标
    public int code; // 0 物理, 1 魔法
    public int range; // 1 近程
    public int mode; // -1 召唤
    public int power; // 伤害的百分比; 负数为回复量; 召唤时为单位类型
    public int spell; // 命中后附加的状态效果; 负数为清除该标记的状态
    public int cost; // 消耗的怒气
    public int wait; // 使用后的冷却回合
    public int cooldown; // 剩余的冷却回合
    public PlayerData caster; // 物品动作的使用者

    /**
     * 记录: UTF 名称, byte 目标码, byte 范围, byte 类别, byte 距离, byte 模式, short 威力,
     * short 状态效果, byte 怒气, byte 冷却; 没有该项时为 null
     */
    public static Skill create(int id) {
        try {
            // The fields must be read in the stored order given above.
            DataInputStream in = StageManager.readEntry(id);
            Skill s = new Skill();
            s.id = id;
            s.name = in.readUTF();
            // Byte fields are signed, so a stored 255 reads as -1.
            s.targetCode = in.readByte();
            s.stage = in.readByte();
            s.code = in.readByte();
            s.range = in.readByte();
            s.mode = in.readByte();
            s.power = in.readShort();
            s.spell = in.readShort();
            s.cost = in.readByte();
            s.wait = in.readByte();
            return s;
        } catch (IOException e) {
            // Any read failure gives null, so callers must check the result.
            return null;
        }
    }

    public int getId() {
        return id;
    }

    public int getStage() {
        return stage;
    }

    public int getCode() {
        return code;
    }

    public int getRangeCode() {
        return range;
    }
}
