package unnamed;

import java.util.Vector;

/**
 * 一层正在播放的动画, 播完的自行移除
 */
public final class EffectLayer {
    private final Vector items = new Vector(2, 2);
    public int count;

    // 在 (x, y) 播放 template 的一份拷贝
    public void add(Painter template, int x, int y) {
        Painter p = new Painter(template) {
            public void onFinish() {
                items.removeElement(this);
                count = items.size();
            }
        };
        p.setPosition(x, y);
        items.addElement(p);
        count = items.size();
        p.play();
    }

    public void draw(Graphics2 g) {
        for (int i = 0; i < items.size(); i++) {
            ((Painter) items.elementAt(i)).draw(g);
        }
    }

    public void clear() {
        items.removeAllElements();
        count = 0;
    }
}
