package unnamed;

import java.util.Vector;

/**
 * 所有脚本共用的本地函数, 最先被查找: 300 说话 (文字), 301 得到物品 (编号, 数量), 302 得到金币 (数目),
 * 303 任务的状态 (任务编号), 304 首领战 (首领脚本的级别).
 * 100-149, 207, 500-505 属于战斗和付费界面, 不可认领.
 */
public final class BuiltinSet implements NativeFunction {
    public static final StringBuffer story = new StringBuffer(); // 剧情脚本说的话, Config.startEvent 显示

    public final boolean matches(int id) {
        return id >= 300 && id <= 304;
    }

    public final Object dispatch(Vector args, int id) {
        // The first pop gives the id, text or amount; 301 pops a second value as the count.
        Value arg = (Value) Script.popLast(args);
        switch (id) {
            case 300:
                // Lines are joined with a newline, and the first line gets none before it.
                story.append(story.length() > 0 ? "\n" : "").append(arg.toString());
                break;
            case 301:
                int count = ((Value) Script.popLast(args)).num;
                if (Config.bag.addCount(arg.num, count)) {
                    // The kill log is told only when the bag accepted the items.
                    Config.killLog.onEvent(arg.num, count);
                }
                break;
            case 302:
                Config.gold += arg.num;
                break;
            case 303:
                return new Value(Config.killLog.findItem(arg.num, false).state);
            case 304:
                BattleScreen.setBossLevel(arg.num);
                Engine.config.pushScreen(new BattleScreen(), true);
                break;
        }
        return null;
    }
}
