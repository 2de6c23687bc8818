package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * 脚本的词法单元, 也是运行时的值. 字节格式见 Payload.
 * type: 0 运算符, 1 局部变量, 2 整数, 3 字符串, 4 嵌套调用, 5 布尔, 6 全局变量
 */
public final class Value {
    public int type;
    // 运算符号, 变量槽位, 整数值, 或嵌套调用的序号
    public int num;
    public boolean flag;
    // 运算符的结合级别: 数字越小越先算; 非算术运算为 0
    public int priority;
    // 数组下标, 每个都是一条返回语句
    public final Vector indices = new Vector();
    private String text;

    public Value() {
    }

    public Value(int num) {
        this.type = 2;
        this.num = num;
    }

    public Value(boolean flag) {
        this.type = 5;
        this.flag = flag;
    }

    public Value(String text) {
        this.type = 3;
        this.text = text;
    }

    public final void read(DataInputStream in) throws IOException {
        type = in.readByte();
        // An unknown type reads no further bytes.
        switch (type) {
            case 0:
                num = in.readByte();
                // 1 加, 2 减, 3 乘, 4 除 (乘除先算)
                priority = num == 1 ? 3 : num == 2 ? 2 : num == 3 || num == 4 ? 1 : 0;
                break;
            case 1:
            case 6:
                num = in.readShort();
                // The count byte comes first, then each index expression is read in place as a
                // Payload.
                for (int n = in.readByte(); n > 0; n--) {
                    Payload index = new Payload();
                    index.read(in);
                    indices.addElement(index);
                }
                break;
            case 2:
                num = in.readInt();
                break;
            case 3:
                text = in.readUTF();
                break;
            case 4:
                num = in.readByte();
                break;
            case 5:
                flag = in.readBoolean();
                break;
        }
    }

    // 二元算术: 1 加, 2 减, 3 乘, 4 除
    public final int apply(int x, int y) {
        // Any code other than 1, 3 or 4 subtracts. Division truncates toward zero: 7 / 2 is 3 and
        // -7 / 2 is -3. A y of 0 throws ArithmeticException.
        return num == 1 ? x + y : num == 3 ? x * y : num == 4 ? x / y : x - y;
    }

    // 比较运算: 先合并两侧的算术
    public final boolean isOpen() {
        return num == 5 || num == 6 || (num >= 8 && num <= 10) || num == 16;
    }

    // 比较与逻辑运算
    public final boolean isClose() {
        return isOpen() || (num >= 11 && num <= 13);
    }

    public String toString() {
        if (type == 3) {
            return text;
        }
        // Operators and variables print their num code.
        return type == 5 ? String.valueOf(flag) : String.valueOf(num);
    }
}
