/*
 * A mutable rectangle of position and size; setBounds sets the position through setPosition, and
 * translate shifts the position without changing the size.
 */
package unnamed;

// 一定范围
public final class Rect {
    public int x;
    public int y;
    public int width;
    public int height;

    public final void setBounds(int x, int y, int w, int h) {
        setPosition(x, y);
        width = w;
        height = h;
    }

    public Rect() {
    }

    public Rect(int x, int y, int w, int h) {
        setBounds(x, y, w, h);
    }

    public final void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public final void translate(int offsetX, int offsetY) {
        x += offsetX;
        y += offsetY;
    }

}
