package unnamed;

/**
 * 光环: 挂在单位上的持续效果, 生效时 apply, 停用时 revert. 同 id 的光环为一组
 */
public final class Aura extends StatusEffect {
    public int id;
    public boolean sticky = true; // 单位倒下时保留
    public boolean active;

    /**
     * Acts only on a change, so apply and revert always alternate and repeated calls do nothing.
     */
    public void setActive(boolean on) {
        if (on != active) {
            active = on;
            if (on) {
                apply();
            } else {
                revert();
            }
        }
    }

    // 停用并离开单位
    public void dispose() {
        setActive(false);
        if (target != null) {
            target.auras.removeElement(this);
        }
    }
}
