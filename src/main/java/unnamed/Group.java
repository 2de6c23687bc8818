package unnamed;

import java.util.Vector;

/**
 * 基础属性, 带着由它派生的属性
 */
public final class Group extends Entity {
    /**
     * Starts with room for two and grows by one.
     */
    public final Vector sprites = new Vector(2, 1);

    public final void add(Sprite sprite) {
        sprites.addElement(sprite);
    }
}
