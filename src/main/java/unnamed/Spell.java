package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 单位身上的一个状态效果 (BuffList 的一项), 定义在战斗数据包 battle.bin 的第 100 + id 项.
 * type 为效果的种类 (StatusEffect.kind); kind 大于 0 时效果由该编号的光环承担, 同编号的光环只生效最长的一个
 */
public final class Spell {
    private static Image icons; // 图标, 20x20 的格子
    public int id;
    public int type;
    public int kind;
    public int flags; // 1 增益, 2 减益, 4 中毒
    public int stacks = 1;
    public int value; // 强度, 叠加时乘以层数
    public short duration; // 剩余回合, -1 永久
    public Aura aura;
    private int maxStack;
    private boolean timed;
    private boolean persistent;
    private int icon;
    private final StatusEffect effect = new StatusEffect();
    private boolean applied; // 自身的效果已生效

    /**
     * 记录: UTF 名称, byte 种类, byte 光环, byte 标记, byte 叠加上限, boolean 按层计时, boolean 持续,
     * short 参数, byte 符号, short 强度, short 回合, byte 图标
     */
    public Spell(int id) {
        this.id = id;
        try {
            DataInputStream in = StageManager.readEntry(100 + id);
            in.readUTF();
            effect.kind = (byte) (type = in.readByte());
            kind = in.readByte();
            flags = in.readByte();
            maxStack = in.readByte();
            timed = in.readBoolean();
            persistent = in.readBoolean();
            effect.param = in.readShort();
            effect.sign = in.readByte();
            value = in.readShort();
            duration = in.readShort();
            icon = in.readByte();
        } catch (IOException e) {
            // If a read fails, the fields read so far are kept and the rest keep their defaults.
            e.printStackTrace();
        }
    }

    public int getId() {
        return id;
    }

    public int getFlags() {
        return flags;
    }

    public int getMaxStack() {
        return maxStack;
    }

    public boolean isTimed() {
        return timed;
    }

    public boolean isPersistent() {
        return persistent;
    }

    public int getCharges() {
        return stacks;
    }

    // 光环定义: 种类, 参数, 符号与强度给光环
    final void copyTo(Aura a) {
        a.kind = effect.kind;
        a.param = effect.param;
        a.sign = effect.sign;
        // The aura takes the current value, which already includes the stacks.
        a.amount = value;
    }

    public void bindTo(Mob owner) {
        effect.setTarget(owner);
    }

    // 撤销已生效的属性变化
    public void reset() {
        if (applied) {
            effect.revert();
            applied = false;
        }
    }

    /**
     * 按当前的强度触发: 1 持续的属性变化 (有光环的由光环承担), 2 一次性效果, 3 每回合的效果
     */
    public void refresh(byte hook) {
        // Amount and duration are copied on every call, so a changed stack count or remaining turn
        // count is used.
        effect.amount = value;
        effect.duration = duration;
        if (hook == 1) {
            // Hook 1 applies only once. A spell whose aura carries the change skips it, and
            // applied blocks a second application until reset clears it.
            if (kind > 0 || applied) {
                return;
            }
            applied = true;
        }
        effect.fire(hook);
    }

    public void draw(Graphics2 g, int x, int y, int anchor) {
        // The icon sheet is loaded once and shared by all spells.
        if (icons == null) {
            icons = IoUtil.loadImage("/res/ui/buffs.png");
        }
        // 只给了竖直方向的锚点时左对齐
        if ((anchor & (Graphics.LEFT | Graphics.HCENTER | Graphics.RIGHT)) == 0) {
            anchor |= Graphics.LEFT;
        }
        g.drawImageFrame(icons, x, y, 20, 20, 0, icon, anchor);
    }
}
