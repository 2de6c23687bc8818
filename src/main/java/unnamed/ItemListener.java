package unnamed;

// 获得物品的通知 (任务物品以外的, 见 ItemTable.onEvent)
public interface ItemListener {
    /**
     * Called with the item id and how many of it were gained.
     */
    void onEvent(int itemId, int count);
}
