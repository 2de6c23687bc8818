package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Stack;
import java.util.Vector;

import javax.microedition.rms.RecordStore;

/**
 * 场景的切换 (Widget.host), 以及游戏的状态
 */
public final class Config {
    public static int payMode = 0; // 0 外部的短信界面, 1 画布中确认
    public static int smsMode = 0; // 0 文本短信, 1 经网关
    private static SmsMessage[] payments; // 各付费项目, 编号 1~4
    public static MapEntity playerEntity = new MapEntity(0, 0, 0); // 地图上的主角
    public static final Vector dropTable = new Vector(); // 已捡起的拾取物编号
    public static boolean followMode; // 飞行中, 不遇敌
    public static boolean storyLocked; // 剧情锁定: 未开通剧情时不能付费和进商城
    public Widget scene; // 当前场景
    public final SceneState sceneState = new SceneState();
    public final Sound music = new Sound();
    public int mode; // 进入地图的方式: 0 走入, 1 读档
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
    public static final Vector events = new Vector(); // 全部 NPC (EventScript), 地图换了状态仍在
    public static final ItemTable killLog = ItemTable.parse(IoUtil.getPath((byte) 5, "quests", (byte) 2)); // 任务表
    // 得到任务物品以外的物品时通知它: 提示获得了什么; 获得物品的窗口 (ItemGrid) 自己列出了物品, 不再提示
    public static ItemListener handler = new ItemListener() {
        public void onEvent(int itemId, int count) {
            Widget top = Engine.current.getScreen();
            if (!(top instanceof ItemGrid)) {
                showMessage(top, "获得 " + Inventory.findItemTemplate(itemId).name + " ×" + count);
            }
        }
    };

    /**
     * 读入全部 NPC (/res/data/npcs.bin: byte 个数; 每个为 EventScript.readFrom 记录, 再 byte 动作数与
     * 那么多条 EventScript.readAction 记录), 再把每个任务挂到给任务的 NPC 的动作中
     */
    public Config() {
        try {
            DataInputStream in = IoUtil.openStream(IoUtil.decode(IoUtil.getPath((byte) 5, "npcs", (byte) 2), false));
            // readByte is signed. A count above 127 reads as negative and loads no NPC.
            for (int n = in.readByte(); n > 0; n--) {
                EventScript npc = new EventScript();
                npc.readFrom(in);
                for (int k = in.readByte(); k > 0; k--) {
                    npc.addAction(EventScript.readAction(in, npc));
                }
                events.addElement(npc);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Quests are attached only after every NPC is read, because any NPC may give a quest. This
        // runs even if reading npcs.bin failed.
        KeyedAction[] quests = killLog.getItems();
        for (int i = 0; i < quests.length; i++) {
            findEvent(quests[i].eventId).addAction(quests[i]);
        }
    }

    // 编号为 id 的 NPC
    public EventScript findEvent(int id) {
        for (int i = 0; i < events.size(); i++) {
            EventScript npc = (EventScript) events.elementAt(i);
            if (npc.id == id) {
                return npc;
            }
        }
        return null;
    }

    /**
     * 剧情事件: 运行脚本包 name (/res/data/name.bin) 第 entry 条的脚本, 其余三个参数是脚本的局部变量 0~2;
     * 运行完后把脚本说的话显示在 parent 之上
     */
    public static void startEvent(Widget parent, String name, int entry, int a, int b, boolean fromBattle) {
        BaseItem pack = new BaseItem();
        pack.open(IoUtil.getPath((byte) 5, name, (byte) 2), false);
        Script script = new Script();
        script.load(pack.openStream(entry));
        Writer locals = new Writer();
        locals.add(new Value(a));
        locals.add(new Value(b));
        locals.add(new Value(fromBattle));
        // Cleared first so only this script's text is shown.
        BuiltinSet.story.setLength(0);
        try {
            script.execute(locals, script.commands, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Nothing is shown when the script set no text, including when it threw early.
        if (BuiltinSet.story.length() > 0) {
            showMessage(parent, BuiltinSet.story.toString());
        }
    }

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
        // The first scene has nothing to push.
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
        // Stack.pop throws EmptyStackException when nothing was pushed. The return always shows
        // the loading bar.
        change((Widget) scenes.pop(), true);
    }

    /**
     * loading is true only while w.show runs, so paint draws the progress bar during the load.
     * Progress ends at 100.
     */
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

    public void setMode(int mode) {
        this.mode = mode;
    }

    // 地图的 NPC 放入实体列表
    public void addWidgets(MapLevel map, Vector entities) {
        for (int i = 0; i < events.size(); i++) {
            EventScript npc = (EventScript) events.elementAt(i);
            // Only NPCs on the current map are added. Their state stays in events across map
            // changes.
            if (npc.mapId == Screen.mapId) {
                entities.addElement(npc);
            }
        }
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
        // Example: lv 5, c1 3, c0 10 gives attack 25 and defence 12, since the division rounds
        // down.
        p.setValue("act", c1 * lv + c0);
        p.setValue("def", (c1 * lv + c0) / 2);
        p.curHp = full ? p.maxHp() : 0;
        return p;
    }

    // 单位的名称 (单位类型的编号), 只读名称: 战斗界面每帧都要
    public static String getSkillName(int id) {
        try {
            // Unit type entries start at 200. The leading short is skipped to reach the name.
            DataInputStream in = StageManager.readEntry(200 + id);
            in.readShort();
            return in.readUTF();
        } catch (IOException e) {
            // An empty name on read failure keeps the per-frame drawing going.
            return "";
        }
    }

    /**
     * 付费项目 (/res/data/pay.bin: byte 个数, 每个为 SmsMessage.readFrom 记录), unitPrice 为每条短信的价格
     */
    public static SmsMessage getPayment(int type, int unitPrice) {
        // Read once, on the first call.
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
                // The price is written into the shared record, so it stays for later callers until
                // changed.
                payments[i].untilPrice = unitPrice;
                return payments[i];
            }
        }
        return null;
    }

    /**
     * 存档到记录仓库 "save" 的第 1 条: 设置, 金币, 背包, 队伍, 任务, NPC, 付费记录, 捡过的拾取物,
     * 地图和主角的位置
     */
    public void commit() {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            // The count is one byte and restore reads it signed, so the settings must number at
            // most 127 to read back.
            out.writeByte(Screen.settings.size());
            for (Enumeration keys = Screen.settings.keys(); keys.hasMoreElements(); ) {
                String key = (String) keys.nextElement();
                out.writeUTF(key);
                out.writeUTF(Screen.settings.getString(key));
            }
            out.writeInt(gold);
            bag.save(out);
            team.save(out);
            killLog.write(out);
            // NPC records carry no count. restore reads them in events order, so the NPC list must
            // match the one loaded from npcs.bin.
            for (int i = 0; i < events.size(); i++) {
                ((EventScript) events.elementAt(i)).writeTo(out);
            }
            // restore reads a type byte before each payment record, so each record must begin with
            // its type.
            for (int i = 1; i <= 4; i++) {
                getPayment(i, 2).write(out);
            }
            out.writeShort(dropTable.size());
            for (int i = 0; i < dropTable.size(); i++) {
                out.writeShort(((Integer) dropTable.elementAt(i)).intValue());
            }
            // Map id and coordinates are stored as shorts and must fit in -32768..32767.
            out.writeShort(Screen.mapId);
            out.writeShort(playerEntity.getX());
            out.writeShort(playerEntity.getY());
            byte[] data = bytes.toByteArray();
            RecordStore store = RecordStore.openRecordStore("save", true);
            // Record ids start at 1. The first save adds record 1 and later saves overwrite it.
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

    /**
     * 读回 commit 存下的游戏; 没有存档时返回 false
     */
    public static boolean restore() {
        try {
            RecordStore store = RecordStore.openRecordStore("save", true);
            if (store.getNumRecords() == 0) {
                store.closeRecordStore();
                return false;
            }
            // getRecord returns a copy of the bytes, so the store can be closed before parsing.
            DataInputStream in = IoUtil.openStream(store.getRecord(1));
            store.closeRecordStore();
            // Fields are read in exactly the order commit writes them. Any change must be made in
            // both.
            for (int n = in.readByte(); n > 0; n--) {
                Screen.saveSetting(in.readUTF(), in.readUTF());
            }
            gold = in.readInt();
            bag.restore(in);
            team.restore(in);
            killLog.read(in);
            for (int i = 0; i < events.size(); i++) {
                ((EventScript) events.elementAt(i)).readFrom(in);
            }
            for (int i = 1; i <= 4; i++) {
                getPayment(in.readByte(), 2).read(in);
            }
            dropTable.removeAllElements();
            for (int n = in.readShort(); n > 0; n--) {
                dropTable.addElement(new Integer(in.readShort()));
            }
            Screen.mapId = in.readShort();
            // Arguments evaluate left to right, so x is read before y, matching commit.
            playerEntity.setPosition(in.readShort(), in.readShort());
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            // A failure partway leaves the fields read so far already overwritten.
            return false;
        }
    }
}
