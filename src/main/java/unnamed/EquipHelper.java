package unnamed;

/**
 * 换装备后更新角色的属性
 */
public final class EquipHelper {
    /**
     * 按角色全部的装备重算加成. item 是格子里的新物品 (卸下时为 null), mode 1 装上 0 卸下;
     * 加成总是从所有装备格重算, 所以它们只表明发生了变化
     */
    public static void applyItem(Item item, PlayerData role, Widget screen, int mode) {
        for (int i = 0; i < role.attributes.size; i++) {
            Entity e = (Entity) role.attributes.get(i);
            String key = LabelTable.keyFor(e.id);
            int bonus = 0;
            for (int j = 0; j < role.slots.length; j++) {
                if (role.slots[j].info != null) {
                    bonus += role.slots[j].info.getBonus(key);
                }
            }
            // Applies only the change since the last total, so repeated calls never stack. Old 5,
            // new 8 adds 3. equipBonus is indexed in step with attributes.
            e.modify(bonus - role.equipBonus[i]);
            role.equipBonus[i] = bonus;
        }
    }

    // 生命不超过新的上限
    public static void refreshRole(PlayerData role, Widget screen) {
        if (role.curHp > role.maxHp()) {
            role.curHp = role.maxHp();
        }
    }
}
