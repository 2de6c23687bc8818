package unnamed;

/**
 * 模态界面: 打开在一个父界面之上, 父界面暂停, 关闭后交还
 */
public abstract class ModalScreen extends Widget {
    // 界面图集: 52 帧为高亮; 方向箭头: 6 帧; 共用的面板动画
    public static final Painter frameImage = new Painter("/res/ui/frame.sprite", "/res/ui/frame.png");
    public static final Painter arrowIcon = new Painter("/res/ui/arrow.sprite", "/res/ui/arrow.png");
    public static final Painter panel = new Painter(frameImage);
    public Widget previous; // 打开本界面的父界面
    public boolean hasFocus = true; // 按键归本界面, 而非其中的子控件

    public void show(Widget parent) {
        previous = parent;
        // The parent stays disabled until closeScreen re-enables it.
        parent.setEnabled(false);
        show();
        Engine.current.overlays.addElement(this);
    }

    public void closeScreen() {
        // previous is null if show() ran without a parent, and then nothing is re-enabled.
        Engine.current.overlays.removeElement(this);
        hide();
        dispose();
        if (previous != null) {
            previous.setEnabled(true);
        }
    }

    /**
     * Subclasses release their resources here. It is called on every close.
     */
    public void dispose() {
    }

    // 默认: 右软键关闭
    public void tick() {
        if (Engine.isKeyPressed(8192)) {
            closeScreen();
        }
    }
}
