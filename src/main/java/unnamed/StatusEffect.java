/*
 * Models one effect on a Mob, with kind picking what it does. fire routes hook 1 to apply, 2 to
 * applyOnce and 3 to applyOnTick, and does nothing while kind is 0 or below. apply and revert
 * change counters and attributes on the PlayerData cached by setTarget and must be paired one to
 * one. setTarget has to run before any of them.
 */
package unnamed;

public class StatusEffect {
    public byte kind;
    /**
     * Attribute index for kinds 1 and 11, spell id for matchesSpell, a flag counted by kinds 7, 8
     * and 9, and the value kind 12 stores as linkedParam.
     */
    public int param;
    /**
     * Sets the direction of kinds 1 and 11 (1 adds, anything else subtracts). It is passed to
     * IoUtil.roll for kinds 3, 4 and 6, and is a wildcard at -1 in matchesSign.
     */
    public int sign;
    /**
     * Copied to the target's stateTimer only when positive.
     */
    public short duration;
    public int amount;
    public Mob target;
    public PlayerData stats;
    public StatusEffect() {
        this.kind = 0;
    }

    /**
     * stats is taken from target.data now and not refreshed later; a null target leaves both
     * fields null.
     */
    public final void setTarget(final Mob target) {
        this.stats = ((target == null) ? null : target.data);
        this.target  = target;
    }

    public final void fire(final byte hook) {
        if (this.kind <= 0) {
            return;
        }
        switch (hook) {
            case 1: {
                this.apply();
                break;
            }
            case 2: {
                this.applyOnce();
                break;
            }
            case 3: {
                this.applyOnTick();
                break;
            }
        }
    }
    /**
     * Each case must undo apply exactly. For kinds 8 and 9 a value of -1 (every kind or sign)
     * counts like a positive one.
     */
    public void revert() {
        int delta = 0;
        switch (this.kind) {
            case 9: {
                final PlayerData stats = this.stats;
                stats.paramReflect -= ((this.param > 0 || this.param == -1) ? 1 : 0);
                stats.signReflect -= ((this.sign > 0 || this.sign == -1) ? 1 : 0);
                break;
            }
            // Subtracts what apply added. With amount 5 and sign 1, apply adds 5 and revert
            // subtracts 5; with any other sign, apply subtracts 5 and revert adds 5. A param of 0
            // or less changes only the counter.
            case 11: {
                --this.stats.modifierCount;
                if (this.sign == 1) {
                    delta = this.amount;
                }
                else {
                    delta = -this.amount;
                }
                if (this.param > 0) {
                    this.stats.getAttribute(this.param).modify(-delta);
                    break;
                }
                break;
            }
            case 7: {
                final PlayerData stats = this.stats;
                // Only values above zero count here, matching apply for this kind.
                stats.paramImmunity -= ((this.param > 0) ? 1 : 0);
                stats.signImmunity -= ((this.sign > 0) ? 1 : 0);
                break;
            }
            case 8: {
                final PlayerData stats = this.stats;
                stats.paramResist -= ((this.param > 0 || this.param == -1) ? 1 : 0);
                stats.signResist -= ((this.sign > 0 || this.sign == -1) ? 1 : 0);
                break;
            }
            case 1: {
                if (this.sign == 1) {
                    delta = this.amount;
                }
                else {
                    delta = -this.amount;
                }
                if (this.param > 0) {
                    this.stats.getAttribute(this.param).modify(-delta);
                    break;
                }
                break;
            }
            case 13: {
                // The shield amount is reset to zero only when the last overlapping shield ends.
                if (--this.stats.shieldCount == 0) {
                    this.stats.shieldAmount = 0;
                }
                break;
            }
            case 12: {
                --this.stats.linkCount;
                // The link value is cleared even if other links are still counted.
                this.stats.linkedParam = 0;
                break;
            }
            case 5: {
                --this.stats.stackCount;
                break;
            }
            case 10: {
                --this.stats.frozenCount;
                break;
            }
        }
    }
    public void apply() {
        int delta = 0;
        int modifierDelta = 0;
        switch (this.kind) {
            case 9: {
                final PlayerData stats = this.stats;
                // A param of 3 or -1 adds one; a param of 0 adds nothing.
                final int paramStep = (this.param > 0 || this.param == -1) ? 1 : 0;
                stats.paramReflect += paramStep;
                final int signStep = ((this.sign > 0 || this.sign == -1) ? 1 : 0);
                stats.signReflect += signStep;
                break;
            }
            case 11: {
                ++this.stats.modifierCount;
                if (this.sign == 1) {
                    modifierDelta = this.amount;
                }
                else {
                    modifierDelta = -this.amount;
                }
                if (this.param > 0) {
                    this.stats.getAttribute(this.param).modify(modifierDelta);
                    break;
                }
                break;
            }
            case 7: {
                final PlayerData stats = this.stats;
                final int paramStep = (this.param > 0) ? 1 : 0;
                stats.paramImmunity += paramStep;
                final int signStep = ((this.sign > 0) ? 1 : 0);
                stats.signImmunity += signStep;
                break;
            }
            case 8: {
                final PlayerData stats = this.stats;
                final int paramStep = (this.param > 0 || this.param == -1) ? 1 : 0;
                stats.paramResist += paramStep;
                final int signStep = ((this.sign > 0 || this.sign == -1) ? 1 : 0);
                stats.signResist += signStep;
                break;
            }
            case 1: {
                if (this.sign == 1) {
                    delta = this.amount;
                }
                else {
                    delta = -this.amount;
                }
                this.stats.getAttribute(this.param);
                if (this.param > 0) {
                    this.stats.getAttribute(this.param).modify(delta);
                    break;
                }
                break;
            }
            case 13: {
                ++this.stats.shieldCount;
                // Overlapping shields do not add up: shields of 10 then 20 give shieldCount 2 and
                // shieldAmount 20. Ending one leaves 20 until the count reaches zero.
                this.stats.shieldAmount = this.amount;
                break;
            }
            case 12: {
                ++this.stats.linkCount;
                // Only the latest link's param is kept.
                this.stats.linkedParam = this.param;
                break;
            }
            case 5: {
                ++this.stats.stackCount;
                break;
            }
            case 10: {
                ++this.stats.frozenCount;
                break;
            }
        }
    }
    public final void applyOnce() {
        switch (this.kind) {
            // Kind 3 acts only when the target's state is 1 or below, and the byte cast keeps only
            // the low 8 bits of amount.
            case 3: {
                if (this.target.state > 1) {
                    return;
                }
                if (IoUtil.roll(this.sign)) {
                    this.target.state = (byte)this.amount;
                    if (this.duration > 0) {
                        this.target.stateTimer = this.duration;
                    }
                    break;
                }
                break;
            }
            case 4: {
                if (IoUtil.roll(this.sign)) {
                    // Successful rolls accumulate, so two rolls with amount 4 add 8 to
                    // pendingAmount.
                    this.target.pendingAmount += this.amount;
                    if (this.duration > 0) {
                        this.target.stateTimer = this.duration;
                    }
                    break;
                }
                break;
            }
        }
    }

    /**
     * Exact match only; unlike matchesSign, there is no wildcard.
     */
    public final boolean matchesSpell(final Spell spell) {
        if (this.param == spell.id) {
            return true;
        }
        return false;
    }

    public final boolean matchesSign(final int sign) {
        // With sign -1 any value matches; with sign 1, matchesSign(2) is false.
        if (this.sign == -1) {
            return true;
        }
        if (this.sign == sign) {
            return true;
        }
        return false;
    }

    public final void applyOnTick() {
        switch (this.kind) {
            case 6: {
                // Same effect as kind 4 but on hook 3, so each tick that rolls adds amount again
                // and may restart stateTimer.
                if (IoUtil.roll(this.sign)) {
                    this.target.pendingAmount += this.amount;
                    if (this.duration > 0) {
                        this.target.stateTimer = this.duration;
                    }
                    break;
                }
                break;
            }
        }
    }
}
