package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * 队伍: 出场的角色, 次序固定
 */
public final class Team {
    private PlayerData[] members;

    public final PlayerData[] getMembers() {
        return members;
    }

    /**
     * 初始队伍: byte 人数; 每人 UTF 名称, byte 头像, byte 等级, byte 装备格数及每格 short 类别,
     * byte 属性数及每项 UTF key 与 short 基础值, byte 初始装备数及每件 byte 格子与 short 物品编号.
     * 属性表须先加载, 物品表也是
     */
    public static final Team load(String path) {
        try {
            DataInputStream dis = IoUtil.openStream(IoUtil.decode(path, false));
            Team team = new Team();
            team.members = new PlayerData[dis.readByte()];
            for (int i = 0; i < team.members.length; i++) {
                PlayerData m = team.members[i] = new PlayerData();
                m.name = dis.readUTF();
                m.headFrame = dis.readByte();
                m.level = dis.readByte();
                m.slots = new ItemSlot[dis.readByte()];
                for (int j = 0; j < m.slots.length; j++) {
                    m.slots[j] = new ItemSlot((byte) 0);
                    m.slots[j].category = dis.readShort();
                }
                for (int j = dis.readByte(); j > 0; j--) {
                    m.setValue(dis.readUTF(), dis.readShort());
                }
                // This is set after the attribute list, so the level byte overrides any "level"
                // key in that list.
                m.setValue("level", m.level);
                for (int j = dis.readByte(); j > 0; j--) {
                    // The slot index comes from the file. Each member gets its own copy of the
                    // template.
                    m.slots[dis.readByte()].info = Inventory.findItemTemplate(dis.readShort()).copy();
                }
                // Equipment is applied before curHp is set, so any bonus it gives to maxHp is
                // counted in the starting health.
                EquipHelper.applyItem(null, m, null, 1);
                m.curHp = m.maxHp();
            }
            dis.close();
            return team;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    // 队伍的平均等级, 决定遇到的怪物等级
    public final int getStep() {
        int sum = 0;
        for (int i = 0; i < members.length; i++) {
            sum += members[i].level;
        }
        // The integer average truncates: levels 3 and 4 give 3. At least one member is needed.
        return sum / members.length;
    }

    public final void save(DataOutputStream dos) throws IOException {
        for (int i = 0; i < members.length; i++) {
            members[i].save(dos);
        }
    }

    /**
     * Members are read in the same order save writes them. The count comes from the loaded team,
     * not from the stream.
     */
    public final void restore(DataInputStream dis) throws IOException {
        for (int i = 0; i < members.length; i++) {
            members[i].load(dis);
        }
    }
}
