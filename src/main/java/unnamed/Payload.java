package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * 一条编译后的脚本语句. 字节格式 (大端, DataInputStream):
 *
 * Payload.read:
 *   byte  kind    0 条件为假时跳到 target, 1 返回, 2 声明变量, 3 赋值, 4 调用 target, 5 跳到 target
 *   short line    源码行号, 只用于出错信息
 *   short target  跳转的下标 (同一列表内) 或函数号; 其余为 0
 *   Value lhs     只有 kind 2, 3 才有: 类型 1 或 6 的变量
 *   byte  n, n 个 Expr (Expr.load: byte 个数, 再逐个 Value.read)
 *   byte  m, m 个 Payload (嵌套调用, kind 4), 由类型 4 的单元按序号引用
 *
 * Value.read: byte type, 然后
 *   0 运算符    byte 号码: 1 + 2 - 5 > 6 < 8 >= 9 <= 10 != 11 ! 12 && 13 || 14 ( 15 ) 16 ==
 *   1 局部变量, 6 全局变量   short 槽位, byte 下标数, 每个下标一个 Payload (kind 1, 返回下标)
 *   2 整数      int
 *   3 字符串    UTF
 *   4 嵌套调用  byte 本语句嵌套调用的序号
 *   5 布尔      boolean
 */
public final class Payload {
    public int kind;
    public int line;
    public int target;
    public Value lhs;
    public final Vector args = new Vector();
    private final Vector calls = new Vector();

    // 第 n 个嵌套调用
    public final Payload argument(int n) {
        // n is the index stored in a type 4 value. It must be below the number of nested calls
        // read.
        return (Payload) calls.elementAt(n);
    }

    public final void read(DataInputStream in) throws IOException {
        kind = in.readByte();
        line = in.readShort();
        target = in.readShort();
        // Only kinds 2 and 3 carry a target variable. For all other kinds lhs stays null.
        if (kind == 2 || kind == 3) {
            lhs = new Value();
            lhs.read(in);
        }
        // Counts are signed bytes. A count above 127 reads as negative, and the loop then reads
        // nothing.
        for (int n = in.readByte(); n > 0; n--) {
            Expr e = new Expr();
            e.load(in);
            args.addElement(e);
        }
        // Nested calls are kept in stream order, because type 4 values refer to them by that
        // position.
        for (int n = in.readByte(); n > 0; n--) {
            Payload call = new Payload();
            call.read(in);
            calls.addElement(call);
        }
    }
}
