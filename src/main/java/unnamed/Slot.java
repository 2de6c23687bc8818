package unnamed;

/**
 * 带序号的动作: 同名的 Slot 视为同一个, 序号不同时 EventScript.addAction 用新的替换旧的
 */
public class Slot extends Element {
    public final int index;

    public Slot(String label, int index) {
        super(label);
        this.index = index;
    }

    /**
     * Only the label is compared, so a Vector lookup finds an entry with the same label whatever
     * its index.
     */
    public boolean equals(Object o) {
        return o instanceof Slot && ((Slot) o).label.equals(label);
    }
}
