package unnamed;

import java.util.Vector;

/**
 * 脚本可调用的本地函数组. 参数表是倒序的, Script.popLast 先取出第一个参数.
 */
public interface NativeFunction {
    /**
     * True when this group handles function number id; only then is dispatch called with it.
     */
    boolean matches(int id);

    /**
     * args keep the reversed order in which the script passed them.
     */
    Object dispatch(Vector args, int id);
}
