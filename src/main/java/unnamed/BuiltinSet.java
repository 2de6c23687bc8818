package unnamed;

import java.util.Vector;

/**
 * 所有脚本共用的本地函数, 最先被查找. 现有的脚本不调用任何共用函数, 所以它不认领任何号码;
 * 100-149, 207, 500-505 属于战斗和付费界面, 不可认领.
 */
public final class BuiltinSet implements NativeFunction {
    public final boolean matches(int id) {
        return false;
    }

    public final Object dispatch(Vector args, int id) {
        return null;
    }
}
