package unnamed;

// 16 位小数的定点数运算
public final class MathUtil {
    private static final int SHIFT = 16;

    public static int toFixed(int i) {
        return i << SHIFT;
    }

    public static int fromFixed(int f) {
        // The arithmetic shift rounds toward negative infinity. For example, fromFixed(-1) is -1.
        return f >> SHIFT;
    }

    // a / b, 中间值用 long 以免溢出
    public static int ratio(int a, int b) {
        // b must not be 0. For example, ratio(1, 4) is 16384, a quarter in fixed point.
        return (int) (((long) a << SHIFT) / b);
    }

    public static int multiply(int a, int b) {
        // The product is shifted back once. For example, multiply(toFixed(3), 32768) equals
        // toFixed(1) + 32768, which is 1.5.
        return (int) (((long) a * b) >> SHIFT);
    }
}
