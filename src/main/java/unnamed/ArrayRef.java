package unnamed;

/**
 * 脚本数组, 可多维, 元素按行连续存放
 */
public final class ArrayRef {
    private final int[] dims;
    final Object[] items;

    public ArrayRef(int[] dims) {
        this.dims = dims;
        int n = 1;
        for (int i = 0; i < dims.length; i++) {
            n *= dims[i];
        }
        items = new Object[n];
    }

    public final void setElement(int[] idx, Object v) {
        int k = 0;
        for (int i = 0; i < idx.length; i++) {
            // Row-major index: dims {3, 4} and idx {2, 1} give 2 * 4 + 1 = 9.
            k = k * dims[i] + idx[i];
        }
        items[k] = v;
    }
}
