package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * 角色的一项属性: x 为基础值, y 为附加值 (装备, 状态); 派生属性见 Sprite
 */
public class Entity {
    public byte id;
    public int x;
    public int y;

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    // 属性值
    public final int getValue() {
        // Example: base 10 with bonus 3 gives 13.
        return getX() + getY();
    }

    // 增减附加值
    public final void modify(int delta) {
        // Only the bonus part changes. The base x is untouched.
        y += delta;
    }

    /**
     * x then y as ints. load reads them in the same order.
     */
    public void save(DataOutputStream out) throws IOException {
        out.writeInt(x);
        out.writeInt(y);
    }

    public void load(DataInputStream in) throws IOException {
        x = in.readInt();
        y = in.readInt();
    }
}
