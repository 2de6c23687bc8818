package unnamed;

import java.util.Vector;

/**
 * 战斗的一层动画: BattleScreen 画出它, 等它的 count 归零, 战斗结束时清空
 */
public final class EffectLayer {
    private final Vector items = new Vector(2, 2);
    public int count;

    public void draw(Graphics2 g) {
        for (int i = 0; i < items.size(); i++) {
            ((Painter) items.elementAt(i)).draw(g);
        }
    }

    /**
     * Resetting count lets anything waiting for zero carry on.
     */
    public void clear() {
        items.removeAllElements();
        count = 0;
    }
}
