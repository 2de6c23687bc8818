package unnamed;

// 界面元素的位置与尺寸
public class Component {
    public int x;
    public int y;
    public int width;
    public int height;
    public boolean shown = true; // 嵌入的元素不经 show 也要绘制

    public final void setBounds(int x, int y, int w, int h) {
        setPosition(x, y);
        setSize(w, h);
    }

    public final void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public final void setSize(int w, int h) {
        width = w;
        height = h;
    }

    /**
     * Plain getters for the public fields, which callers may also set directly.
     */
    public final int getWidth() {
        return width;
    }

    public final int getHeight() {
        return height;
    }
}
