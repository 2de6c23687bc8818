/*
 * Base for screen widgets, sized to the full screen by default, that gates painting and per-frame
 * updates on flags. paint renders only when shown and when the bounds overlap the current clip.
 * update calls tick only when enabled, visible and shown are all true.
 */
package unnamed;

public abstract class Widget extends Component
{
    public boolean visible;
    public boolean enabled;
    /**
     * Captured from Engine.config once, at construction.
     */
    public final Config host;

    public Widget()
    {
        this(Screen.width, Screen.height);
    }

    public Widget(int width, int height)
    {
        this.visible = true;
        this.enabled = true;
        this.host = Engine.config;
        this.setBounds(0, 0, width, height);
    }

    public final void paint(Graphics2 graphics2)
    {
        if(!this.shown)
            return;
        int clipX;
        int clipY;
        int clipWidth;
        int clipHeight;
        clipX = graphics2.getClipLeft();
        clipY = graphics2.getClipTop();
        clipWidth = graphics2.getClipWidth();
        clipHeight = graphics2.getClipHeight();
        if(!IoUtil.intersects(clipX, clipY, clipWidth, clipHeight, this.x, this.y, this.getWidth(), this.getHeight()))
            return;
        this.render(graphics2);
        // The saved clip is restored so that clip changes made in render do not carry over to
        // later drawing.
        graphics2.setClipRect(clipX, clipY, clipWidth, clipHeight);
    }

    public void onAction(int result)
    {
    }

    public abstract void render(Graphics2 graphics2);

    public void onHide()
    {
    }

    public final void hide()
    {
        this.visible = false;
        this.shown = false;
        this.onHide();
    }

    public void onShow()
    {
    }

    public final void show()
    {
        // onShow runs before the flags are set, so it sees their previous values; hide calls
        // onHide after clearing them.
        this.onShow();
        this.setEnabled(true);
        this.visible = true;
        this.shown = true;
    }

    public void setVisible(boolean visible)
    {
        this.visible = visible;
    }

    public abstract void tick();

    public final void update()
    {
        if(!this.enabled)
            return;
        if(this.visible && this.shown)
            this.tick();
    }

    public void setEnabled(boolean enabled)
    {
        this.enabled = enabled;
    }

    public void onEvent(byte code, int value)
    {
    }
}
