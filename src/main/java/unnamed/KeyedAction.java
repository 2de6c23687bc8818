package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * 任务, 给任务的 NPC 的一个动作. 状态: 0 未接, 1 已接 (还没有进度), 2 进行中, 3 目标达成待交, 4 已完成
 * 接下后是任务表 (Config.killLog) 的观察者: 击败敌人 onEvent(int[]), 得到任务物品 onEvent("物品|数量")
 */
public final class KeyedAction extends Element {
    private static final String[] STATES = {"", "(已接)", "(进行中)", "(可交)", "(完成)"};
    public int id;
    public byte state;
    public int eventId; // 给任务的 NPC
    public Goal[] actions; // 目标, 存档时存进度
    private String name;
    private String text;
    private int gold; // 奖励的金币
    private int rewardItem; // 奖励的物品, 0 为无

    public KeyedAction() {
        super(null);
    }

    /**
     * 记录: short 编号, UTF 名字, UTF 说明, short NPC, byte 目标数, 每个目标 byte 种类, short 敌人类型或物品,
     * short 数量; int 金币, short 奖励物品
     */
    public final void read(DataInputStream in) throws IOException {
        id = in.readShort();
        name = in.readUTF();
        text = in.readUTF();
        eventId = in.readShort();
        // The goal count is one signed byte. A negative value makes the array allocation throw.
        actions = new Goal[in.readByte()];
        for (int i = 0; i < actions.length; i++) {
            actions[i] = new Goal(in.readByte(), in.readShort(), in.readShort());
        }
        gold = in.readInt();
        rewardItem = in.readShort();
    }

    // 进度清零, 接着观察
    public final void reset() {
        for (int i = 0; i < actions.length; i++) {
            actions[i].count = 0;
        }
        activate();
    }

    // 开始接收通知, 只登记一次
    public final void activate() {
        // Removing first means repeated calls still leave a single registration, so each event is
        // counted once.
        Config.killLog.removeObserver(this);
        Config.killLog.addObserver(this);
    }

    /**
     * Each entry of killed is one defeated enemy type and adds 1 to goals of kind 1.
     */
    public final void onEvent(int[] killed) {
        for (int i = 0; i < killed.length; i++) {
            progress(1, killed[i], 1);
        }
    }

    public final void onEvent(String gain) {
        int bar = gain.indexOf('|');
        // The text before '|' is the item id and the text after it is the count. For example,
        // "12|3" adds 3 toward kind-2 goals for item 12.
        progress(2, Integer.parseInt(gain.substring(0, bar)), Integer.parseInt(gain.substring(bar + 1)));
    }

    private void progress(int kind, int target, int n) {
        // Only accepted or in-progress quests advance. States 0, 3 and 4 ignore events.
        if (state != 1 && state != 2) {
            return;
        }
        boolean done = true;
        for (int i = 0; i < actions.length; i++) {
            Goal goal = actions[i];
            if (goal.kind == kind && goal.target == target) {
                // Progress is capped at need, so extra kills never push the shown count past the
                // target.
                goal.count = Math.min(goal.need, goal.count + n);
                state = 2;
            }
            // Every goal is checked, not only the matching one. With no goals, any event in state
            // 1 or 2 moves the quest to state 3.
            done = done && goal.count >= goal.need;
        }
        if (done) {
            state = 3;
        }
    }

    // 在 NPC 处选中: 接下任务, 交任务领奖励, 或看进度
    public final void execute(Object o) {
        // STATES is indexed by state, so state must stay within 0 to 4.
        String say = name + STATES[state] + "\n" + text;
        if (state == 0) {
            state = 1;
            Config.killLog.findItem(id, true); // 从此存档
            activate();
            say = "接受任务：" + say;
        } else if (state == 3) {
            state = 4;
            // Unregistered on hand-in. State 4 would ignore events in any case.
            Config.killLog.removeObserver(this);
            Config.gold += gold;
            say = "完成任务：" + name + "\n获得金币 " + gold;
            // The reward line appears only if the bag took the item. The gold is paid either way.
            if (rewardItem > 0 && Config.bag.addOneById(rewardItem)) {
                say += "\n获得 " + Inventory.findItemTemplate(rewardItem).name;
            }
        } else {
            for (int i = 0; i < actions.length; i++) {
                say += "\n进度 " + actions[i].count + "/" + actions[i].need;
            }
        }
        Config.showMessage(Engine.current.getScreen(), say);
    }

    public final void draw(Graphics2 g, int x, int y) {
        g.setColor(0xFFFFFF);
        g.drawText(name + STATES[state], x, y, 0);
    }
}
