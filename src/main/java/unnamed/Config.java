package unnamed;

import java.util.Stack;

/**
 * 场景的切换 (Widget.host), 以及游戏的状态
 */
public final class Config {
    public Widget scene; // 当前场景
    private final Stack scenes = new Stack(); // 可返回的场景
    // 游戏状态
    public static int gold;
    public static boolean changed; // 装备有改动
    public static int[] gradeLimits = new int[4]; // 各档的品级下限, 不超过的不加品级
    public static final Inventory bag = Inventory.load(IoUtil.getPath((byte) 5, "items", (byte) 2));
    static {
        LabelTable.load(IoUtil.getPath((byte) 5, "labels", (byte) 2)); // 属性表, 角色要用
    }
    public static final Team team = Team.load(IoUtil.getPath((byte) 5, "team", (byte) 2));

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
