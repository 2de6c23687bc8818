package unnamed;

public abstract class Widget extends Component
{
    public boolean visible;
    public boolean enabled;
    public final Config host;

    public Widget()
    {
        this(Screen.width, Screen.height);
    }

    public Widget(int i, int j)
    {
        this.visible = true;
        this.enabled = true;
        this.host = Engine.config;
        this.setBounds(0, 0, i, j);
    }

    public final void paint(Graphics2 graphics2)
    {
        // shown is the flag set by show and hide; visible alone does not stop painting.
        if(!this.shown)
            return;
        int k;
        int l;
        int i1;
        int j1;
        k = graphics2.getClipLeft();
        l = graphics2.getClipTop();
        i1 = graphics2.getClipWidth();
        j1 = graphics2.getClipHeight();
        if(!IoUtil.intersects(k, l, i1, j1, this.x, this.y, this.getWidth(), this.getHeight()))
            return;
        this.render(graphics2);
        // render may change the clip, so the caller's clip is restored afterwards.
        graphics2.setClipRect(k, l, i1, j1);
    }

    public void onAction(int i)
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
        // onShow runs before the flags are set, so it still sees the hidden state.
        this.onShow();
        this.setEnabled(true);
        this.visible = true;
        this.shown = true;
    }

    public void setVisible(boolean flag)
    {
        this.visible = flag;
    }

    public abstract void tick();

    /**
     * Ticks only when enabled, visible and shown are all true.
     */
    public final void update()
    {
        if(!this.enabled)
            return;
        if(this.visible && this.shown)
            this.tick();
    }

    public void setEnabled(boolean flag)
    {
        this.enabled = flag;
    }

    public void onEvent(byte byte0, int i)
    {
    }
}
