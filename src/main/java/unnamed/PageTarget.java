package unnamed;

// 可翻页的目标, 由 PageMover 指示位置
public interface PageTarget {
    /**
     * Rows that can be scrolled past the visible ones; zero when everything fits.
     */
    int getTotal();

    /**
     * Current scroll position, from 0 up to getTotal().
     */
    int getValue();
}
