package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Stack;

import javax.microedition.rms.RecordStore;

/**
 * 场景的切换 (Widget.host), 以及游戏的状态
 */
public final class Config {
    public static int payMode = 0; // 0 外部的短信界面, 1 画布中确认
    public static int smsMode = 0; // 0 文本短信, 1 经网关
    private static SmsMessage[] payments; // 各付费项目, 编号 1~4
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
    // 战斗
    public static boolean inBattle;
    public static final StageManager stage = new StageManager();
    public static int battleCounter; // 打过的战斗数
    public static final Writer rewardItems = new Writer(); // 战斗奖励的物品
    public static final int[] rewardSelection = {-1};
    public static int rewardGold;
    public static int rewardExp;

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

    /**
     * 脚本设定的单位属性: lv 级, 生命 hp, 攻击 c1 * lv + c0, 防御为其一半; full 时生命回满, 否则保留当前生命
     */
    public static PlayerData createStats(int lv, int c1, int c0, int hp, boolean full) {
        PlayerData p = new PlayerData();
        p.level = (byte) lv;
        p.setValue("level", lv);
        p.setValue("hp", hp);
        p.setValue("act", c1 * lv + c0);
        p.setValue("def", (c1 * lv + c0) / 2);
        p.curHp = full ? p.maxHp() : 0;
        return p;
    }

    // 单位的名称 (单位类型的编号), 只读名称: 战斗界面每帧都要
    public static String getSkillName(int id) {
        try {
            DataInputStream in = StageManager.readEntry(200 + id);
            in.readShort();
            return in.readUTF();
        } catch (IOException e) {
            return "";
        }
    }

    /**
     * 付费项目 (/res/data/pay.bin: byte 个数, 每个为 SmsMessage.readFrom 记录), unitPrice 为每条短信的价格
     */
    public static SmsMessage getPayment(int type, int unitPrice) {
        if (payments == null) {
            try {
                DataInputStream in = IoUtil.openStream(IoUtil.decode("/res/data/pay.bin", false));
                payments = new SmsMessage[in.readByte()];
                for (int i = 0; i < payments.length; i++) {
                    payments[i] = SmsMessage.readFrom(in);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        for (int i = 0; i < payments.length; i++) {
            if (payments[i].kind == type) {
                payments[i].untilPrice = unitPrice;
                return payments[i];
            }
        }
        return null;
    }

    /**
     * 存档到记录仓库 "save" 的第 1 条: 设置, 金币
     */
    public void commit() {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeByte(Screen.settings.size());
            for (Enumeration keys = Screen.settings.keys(); keys.hasMoreElements(); ) {
                String key = (String) keys.nextElement();
                out.writeUTF(key);
                out.writeUTF(Screen.settings.getString(key));
            }
            out.writeInt(gold);
            byte[] data = bytes.toByteArray();
            RecordStore store = RecordStore.openRecordStore("save", true);
            if (store.getNumRecords() == 0) {
                store.addRecord(data, 0, data.length);
            } else {
                store.setRecord(1, data, 0, data.length);
            }
            store.closeRecordStore();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
