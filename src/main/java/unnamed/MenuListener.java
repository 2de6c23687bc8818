package unnamed;

// 物品格 (SlotBoard 模式 1) 选定或取消时通知
public interface MenuListener {
    /**
     * Called when a slot is chosen in mode 1.
     */
    void onItemPicked();

    void onPickCancelled();
}
