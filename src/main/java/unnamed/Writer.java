package unnamed;

/**
 * 可增长的对象列表, 也用作脚本的变量表
 */
public final class Writer {
    private Object[] data;
    private final int increment;
    public int size; // 元素个数

    public Writer() {
        this(10, 10);
    }

    public Writer(int capacity, int increment) {
        data = new Object[capacity];
        this.increment = increment;
    }

    public final void add(Object o) {
        setVar(size, o);
    }

    // 越界返回 null
    public final Object get(int i) {
        return i >= 0 && i < size ? data[i] : null;
    }

    // 超出末尾时列表随之增长
    public final void setVar(int i, Object o) {
        if (i >= data.length) {
            // Grows to at least index + 1. With capacity 6 and increment 2, add at 6 grows it to
            // 8, and setVar(10) grows it to 11.
            Object[] grown = new Object[Math.max(i + 1, data.length + increment)];
            System.arraycopy(data, 0, grown, 0, size);
            data = grown;
        }
        data[i] = o;
        // Skipped slots stay null but count toward size.
        if (i >= size) {
            size = i + 1;
        }
    }

    public final void clear() {
        // References are dropped, but the capacity is kept.
        for (int i = 0; i < size; i++) {
            data[i] = null;
        }
        size = 0;
    }
}
