package unnamed;

import java.util.Stack;

/**
 * 场景的切换 (Widget.host), 以及游戏的状态
 */
public final class Config {
    public Widget scene; // 当前场景
    private final Stack scenes = new Stack(); // 可返回的场景

    // 切换场景, 旧场景留待 goBack
    public void pushScreen(Widget w, boolean loading) {
        if (scene != null) {
            scenes.push(scene);
        }
        change(w, loading);
    }

    // 替换场景
    public void setScreen(Widget w, boolean loading) {
        change(w, loading);
    }

    public void goBack() {
        change((Widget) scenes.pop(), true);
    }

    private void change(Widget w, boolean loading) {
        if (scene != null) {
            scene.hide();
        }
        scene = w;
        Engine.current.loading = loading;
        Screen.setLoadProgress(0);
        w.show();
        Engine.current.loading = false;
        Screen.loadProgress = 100;
    }

    public static int getInt(String key) {
        return Screen.settings.getInt(key);
    }

    // 短消息, 关闭时不通知 parent
    public static void showMessage(Widget parent, String text) {
        new Dialog(text, null).show(parent);
    }
}
