package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * 任务的一个目标: 击败某类敌人 (种类 1) 或得到某种任务物品 (种类 2) 若干; 存档只存进度
 */
public final class Goal {
    public final int kind;
    public final int target; // 敌人类型或物品编号
    public final int need;
    public int count;

    public Goal(int kind, int target, int need) {
        this.kind = kind;
        this.target = target;
        this.need = need;
    }

    public final void write(DataOutputStream out) throws IOException {
        // Only progress is saved. kind, target and need come from the quest table, and writeShort
        // keeps the low 16 bits.
        out.writeShort(count);
    }

    public final void read(DataInputStream in) throws IOException {
        count = in.readShort();
    }
}
