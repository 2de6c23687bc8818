/*
 * Holds a rectangle and an optional Item and draws a frame with the item inside it. When the
 * item's own height is positive, it replaces the stored height.
 */
package unnamed;

public final class Cursor {

    public int x;
    public int y;
    private int width;
    public int height;
    public Item target;
    /**
     * setSprite runs before setBounds, so the height passed here replaces the sprite's height
     * until refreshSize runs again in draw.
     */
    public Cursor(final Item target, final int x, final int y, final int width, final int height) {
        this.setSprite(target);
        this.setBounds(x, y, width, height);
    }

    /**
     * No target is set here, so draw returns at once until setSprite is called.
     */
    public Cursor() {
        this.setBounds(55, 117, 124, 102);
    }

    public final void setSprite(final Item target) {
        this.target = target;
        if (target != null) {
            target.load();
            final int spriteHeight;
            if ((spriteHeight = target.getHeight()) > 0) {
                this.height = spriteHeight;
            }
        }
    }

    public final void setBounds(final int x, final int y, final int width, final int height) {
        this.x      = x;
        this.y      = y;
        this.width  = width;
        this.height = height;
    }

    public final void draw(final Graphics2 g) {
        if (this.target == null) {
            return;
        }
        // Refreshing first makes the frame and the item use the same height.
        this.refreshSize();
        Renderer.drawFrame(g, this.x, this.y, this.width, this.height, true);
        this.target.draw(g, this.x, this.y, this.width, this.height);
    }

    public final void refreshSize() {
        int height;
        if (this.target != null && (height = this.target.getHeight()) > 0) {
            this.height = height;
        }
    }
}
