package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * 战场上的一个单位. side 1 我方, 2 敌方; state 0/1 正常, 2 眩晕, 3 倒下, 4 禁魔
 */
public final class Mob {
    public int side;
    public int id; // 场上的编号, 从 0 起, 脚本里加 1
    public Mob target; // 行动的目标, 不为 null
    public byte state;
    public short stateTimer;
    public int pendingAmount; // 回合结束时生命的增减
    public boolean skipTurn;
    public boolean acting; // 本回合有行动
    public final Writer skills = new Writer(); // 可用的技能
    public final PlayerData data;
    public final BuffList buffs;
    public final Vector auras = new Vector(2, 2);
    public Skill defaultSkill; // 普攻
    public Item pendingItem; // 本回合要用的物品, 已从背包取出
    public Vector queuedActions; // 上次选择的指令, 下回合预选
    public Mob defaultOwner = this; // 受控的单位 (召唤物) 为召唤者, 其光环不生效
    public int x;
    public int y;
    private Skill action;
    private int step;
    private boolean selected;
    private final Image image;

    public Mob(PlayerData data, int side) {
        this.data = data;
        this.side = side;
        buffs = new BuffList(this);
        // The target starts as the unit itself, so it is never null.
        target = this;
        defaultSkill = Skill.create(0);
        // skillTable holds pairs with the skill id at even indexes. Only skills with level above 0
        // become usable.
        for (int i = 0; i < data.skillTable.length; i += 2) {
            if (data.getSkillLevel(data.skillTable[i]) > 0) {
                skills.add(Skill.create(data.skillTable[i]));
            }
        }
        image = IoUtil.loadImage(IoUtil.getPath((byte) 1, "mob" + data.typeId, (byte) 0));
    }

    /**
     * 每帧调用一次, 行动完成时返回 true: 第 5 帧结算所选的动作, 第 12 帧结束
     */
    public boolean act() {
        // step advances only while the unit can act. A skipped or disabled unit finishes in the
        // same call. Steps run 1 to 11, and the 12th call ends the action.
        if (acting && !skipTurn && !isDisabled() && ++step < 12) {
            if (step == 1) {
                setSelected(true);
            } else if (step == 5) {
                perform();
            }
            return false;
        }
        setSelected(false);
        step = 0;
        acting = false;
        return true;
    }

    private void perform() {
        Skill s = action == null ? defaultSkill : action;
        // 冷却中, 怒气不足或被禁魔时改为普攻; 物品不受限
        if (s.caster == null && (s.cooldown > 0 || data.anger < s.cost || isCodeBanned(s.code))) {
            s = defaultSkill;
        }
        // The cost is paid, then 10 is gained, capped by benneng. For example, 30 anger with cost
        // 20 leaves 20. Cooldown is set even for the plain attack.
        data.anger = Math.min(data.getStat("benneng"), data.anger - s.cost + 10);
        s.cooldown = s.wait;
        // The item was taken from the bag at selection, so it is just dropped here.
        pendingItem = null;
        StageManager stage = Config.stage;
        // Mode -1 summons. The new unit's num is 1-based, and owning it here keeps its auras off.
        if (s.mode == -1) {
            Value no = (Value) stage.spawn((byte) side, s.power, data.level, false);
            stage.getUnit(no.num - 1).defaultOwner = this;
            return;
        }
        Mob[] group = stage.findTargets(s.targetCode, this);
        if (group == null) {
            return;
        }
        int i = group.length - 1;
        while (i >= 0 && group[i] != target) {
            i--;
        }
        // 目标已倒下或不合适时另选
        if (i < 0) {
            // A new target is picked at random from the current candidates.
            target = group[IoUtil.random(group.length - 1)];
        }
        for (i = 0; i < group.length; i++) {
            // Stage above 2 hits every unit in the group. Otherwise only the target is hit.
            if (s.stage > 2 || group[i] == target) {
                hit(group[i], s);
            }
        }
    }

    private void hit(Mob t, Skill s) {
        // A negative power heals by its magnitude. A dodge also skips the spell below.
        if (s.power < 0) {
            t.heal(-s.power);
        } else if (s.power > 0 && !strike(t, s)) {
            return;
        }
        if (s.spell > 0) {
            t.addSpell(new Spell(s.spell));
        } else if (s.spell < 0) {
            t.buffs.removeByFlags(-s.spell);
        }
    }

    // 命中与伤害: 攻击方的攻击, 命中, 暴击对防守方的防御, 闪避; 闪避时返回 false
    private boolean strike(Mob t, Skill s) {
        PlayerData d = t.data;
        if (!IoUtil.roll(data.getStat("mingzhong") - d.getStat("miss"))) {
            t.showNumber(0, 3);
            return false;
        }
        // For example, with act 100, power 150 and def 40, the base is 150 - 20 = 130. Scaled by
        // 90 to 110 %, that gives 117 to 143.
        int v = (data.getStat("act") * s.power / 100 - d.getStat("def") / 2) * IoUtil.randomRange(90, 110) / 100;
        // At least 1 here. The shield below may still bring it to 0.
        v = Math.max(1, v);
        boolean crit = IoUtil.roll(data.getStat("baoji"));
        if (crit) {
            // A critical hit does 1.5 times damage, rounded down.
            v = v * 3 / 2;
        }
        if (s.code > 0 && d.signResist > 0) {
            v /= 2;
        }
        if (d.shieldCount > 0) {
            v = Math.max(0, v - d.shieldAmount);
        }
        t.hurt(v, crit ? 2 : 0);
        if (d.paramReflect > 0) {
            // A quarter of the dealt damage is returned to the attacker.
            hurt(v / 4, 4);
        }
        return true;
    }

    private void hurt(int v, int icon) {
        data.curHp -= v;
        // Being hit grants 5 anger, capped by benneng.
        data.anger = Math.min(data.getStat("benneng"), data.anger + 5);
        showNumber(v, icon);
        if (data.curHp <= 0) {
            setState((byte) 3);
        }
    }

    private void heal(int v) {
        data.curHp = Math.min(data.maxHp(), data.curHp + v);
        showNumber(v, 1);
    }

    // 飘出的数字, icon: 0 伤害, 1 回复, 2 暴击, 3 文字 (0 闪避), 4 持续效果
    private void showNumber(int value, int icon) {
        BattleScreen.addEffect(value, x, y - 12, true, icon);
    }

    private void addSpell(Spell s) {
        // Fallen units and immune ones receive no effect.
        if (state == 3 || isImmune(s)) {
            return;
        }
        s.bindTo(this);
        // refresh(2) runs only for a newly added entry. All buffs are refreshed either way.
        if (buffs.add(s)) {
            s.refresh((byte) 2);
        }
        buffs.refreshAll();
    }

    public void addBuff(int id) {
        addSpell(new Spell(id));
    }

    public void addDebuff(int id) {
        addSpell(new Spell(id));
    }

    /**
     * 回合结束: 每回合的效果, 状态计时, 生命的增减, 冷却; 清除本回合的行动与跳过标记
     */
    final void endRound() {
        skipTurn = false;
        acting = false;
        action = null;
        target = this;
        // Flags are reset before this return, so fallen units also end with no action.
        if (state == 3) {
            return;
        }
        for (int i = 0; i < buffs.count; i++) {
            buffs.get(i).refresh((byte) 3);
        }
        buffs.tickTimers();
        buffs.tickStacks();
        // A negative pendingAmount is damage shown with the over-time icon.
        if (pendingAmount < 0) {
            hurt(-pendingAmount, 4);
        } else if (pendingAmount > 0) {
            heal(pendingAmount);
        }
        pendingAmount = 0;
        // Reaching 0 returns the unit to state 0, unless it has fallen.
        if (stateTimer > 0 && --stateTimer == 0 && state != 3) {
            state = 0;
        }
        for (int i = 0; i < skills.size; i++) {
            Skill s = (Skill) skills.get(i);
            s.cooldown = Math.max(0, s.cooldown - 1);
        }
        data.sealTurns = Math.max(0, data.sealTurns - 1);
        data.hpLeft = Math.max(0, data.hpLeft - 1);
    }

    public void setState(byte s) {
        state = s;
        // data.status only records fallen (3) or not (1).
        data.status = s == 3 ? 3 : 1;
        if (s == 3) {
            data.curHp = 0;
            buffs.clear();
        }
    }

    public boolean isDead() {
        // HP at or below 0 counts as dead even before state 3 is set.
        return state == 3 || data.curHp <= 0;
    }

    // 不能行动: 倒下, 眩晕, 冰冻
    public boolean isDisabled() {
        return isDead() || state == 2 || data.hpLeft > 0 || data.frozenCount > 0;
    }

    // 买活: 生命回满
    public void revive() {
        // The state is left unchanged, so state 3 still reads as dead until setAlive(true).
        data.curHp = data.maxHp();
        pendingAmount = 0;
        stateTimer = 0;
    }

    public void setAlive(boolean alive) {
        setState((byte) (alive ? 0 : 3));
    }

    // 本回合的行动: 目标为场上编号, s 为 null 时普攻
    public void setAction(int targetId, Skill s) {
        action = s;
        // An unknown field number falls back to the unit itself.
        target = Config.stage.getUnit(targetId);
        if (target == null) {
            target = this;
        }
        acting = true;
    }

    /**
     * An unknown id returns a new skill that is not in skills, so its cooldown is never ticked.
     */
    public Skill getSkill(int id) {
        for (int i = 0; i < skills.size; i++) {
            if (((Skill) skills.get(i)).id == id) {
                return (Skill) skills.get(i);
            }
        }
        return Skill.create(id);
    }

    // 换成 s 的属性和等级; s 的生命为 0 时保留当前生命
    public void applyStats(PlayerData s) {
        for (int i = 0; i < s.attributes.size; i++) {
            Entity e = (Entity) s.attributes.get(i);
            data.setValue(LabelTable.keyFor(e.id), e.x);
        }
        data.level = s.level;
        // HP is taken from s if positive. Otherwise the current HP is kept, capped at the new
        // maximum.
        data.curHp = s.curHp > 0 ? s.curHp : Math.min(data.curHp, data.maxHp());
    }

    public void setSelected(boolean on) {
        selected = on;
    }

    // 被禁魔时魔法 (code 大于 0) 不能用
    public boolean isCodeBanned(int code) {
        return code > 0 && (state == 4 || data.sealTurns > 0);
    }

    // 连结效果 (kind 12) 禁用其参数所指距离的技能
    public boolean isBlocked(int rangeCode) {
        return data.linkCount > 0 && data.linkedParam == rangeCode;
    }

    // 记下本单位的选择步骤 (不改动 pending)
    public void collectActions(Vector pending) {
        queuedActions = new Vector(2, 1);
        for (int i = 0; i < pending.size(); i++) {
            byte[] step = (byte[]) pending.elementAt(i);
            // Byte 2 of each step is matched against this unit's field number.
            if (step[2] == id) {
                queuedActions.addElement(step);
            }
        }
    }

    // 生效的免疫光环 (kind 7) 按状态的编号或种类免疫
    public boolean isImmune(Spell s) {
        for (int i = 0; i < auras.size(); i++) {
            Aura a = (Aura) auras.elementAt(i);
            if (a.active && a.kind == 7 && (a.matchesSpell(s) || a.matchesSign(s.type))) {
                return true;
            }
        }
        return false;
    }

    // 光环按状态效果 kind 的定义生成, 生效
    public static Aura createAura(int kind, int flags, Mob target, Mob source) {
        Aura a = new Aura();
        a.id = kind;
        new Spell(kind).copyTo(a);
        a.setTarget(target);
        a.setActive(true);
        return a;
    }

    public void addAura(Aura a) {
        auras.addElement(a);
    }

    public void draw(Graphics2 g) {
        if (state != 3) {
            if (image != null) {
                g.drawImageAt(image, x, y, 3);
            } else {
                g.setColor(side == 1 ? 0x3080F0 : 0xD04040);
                g.fillRect(x - 16, y - 20, 32, 40);
            }
            g.setColor(0x400000);
            g.fillRect(x - 16, y + 22, 32, 3);
            g.setColor(0xF03030);
            // The bar width scales with HP. For example, 30 of 120 gives 8 px. maxHp must not be
            // 0.
            g.fillRect(x - 16, y + 22, 32 * data.curHp / data.maxHp(), 3);
            if (selected) {
                BattleScreen.figSprite.setPosition(x, y);
                BattleScreen.figSprite.draw(g);
            }
        }
    }
}
