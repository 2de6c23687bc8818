package unnamed;

/**
 * 一个可选的动作, 显示为一行文字; 选中后执行
 */
public class Element {
    public final String label;
    public byte scope; // 0 固定, 2 临时

    public Element(String label) {
        this(0, label);
    }

    public Element(int kind, String label) {
        this.label = label;
    }

    public void draw(Graphics2 g, int x, int y) {
        g.setColor(0xFFFFFF);
        g.drawText(label, x, y, 0);
    }

    /**
     * The entry point for callers. Subclasses override execute, which does nothing here.
     */
    public final void activate(Object o) {
        execute(o);
    }

    // 由子类实现具体动作
    public void execute(Object o) {
    }
}
