package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

/**
 * 物品: 既是静态模板 (Inventory 的物品表), 也是 copy 出来的实例 (数量, 品级, 镶嵌)
 * 类型 type: 2 装备, 4 战斗消耗品, 8 镶嵌材料, 16 任务物品; 类别 category: 装备位的位掩码
 */
public final class Item {
    private static final int ICON_SIZE = 20; // 图标边长
    /**
     * Loaded on first draw and shared by every item.
     */
    private static Image icons; // 图标图集, 每行若干 20x20 的格子
    private static final String[] TYPE_NAMES = {"装备", "消耗品", "材料", "任务物品"};

    public short id;
    public String name;
    private String description;
    public byte type;
    public byte category;
    public byte level; // 需要的等级
    public byte maxStack; // 大于 0 可叠加
    public byte count = 1; // 实例的数量, 至少为 1
    public int price;
    public short icon;
    public short action; // 战斗中使用时的技能编号
    public byte sockets; // 可镶嵌的孔数
    private String[] bonusKeys = {}; // 属性加成: 属性的 key 及数值
    private short[] bonusValues = {};
    public int grade; // 品级, 每级加成增加一成
    public short[] inlays = {}; // 已镶嵌的材料编号
    private Message text; // 说明, load 时生成
    private int textHeight;

    /**
     * 模板记录: short id, UTF 名称, UTF 说明, byte 类型, byte 类别, byte 等级, byte 叠加上限,
     * int 价格, short 图标, short 技能, byte 孔数, byte 加成数, 每项 UTF 属性 key 与 short 数值
     */
    public final void readFields(DataInputStream dis) throws IOException {
        id = dis.readShort();
        name = dis.readUTF();
        description = dis.readUTF();
        type = dis.readByte();
        category = dis.readByte();
        level = dis.readByte();
        maxStack = dis.readByte();
        price = dis.readInt();
        icon = dis.readShort();
        action = dis.readShort();
        sockets = dis.readByte();
        bonusKeys = new String[dis.readByte()];
        bonusValues = new short[bonusKeys.length];
        for (int i = 0; i < bonusKeys.length; i++) {
            bonusKeys[i] = dis.readUTF();
            bonusValues[i] = dis.readShort();
        }
    }

    // 模板的独立实例
    public final Item copy() {
        Item item = new Item();
        item.id = id;
        item.name = name;
        item.description = description;
        item.type = type;
        item.category = category;
        item.level = level;
        item.maxStack = maxStack;
        item.count = count;
        item.price = price;
        item.icon = icon;
        item.action = action;
        item.sockets = sockets;
        // The bonus arrays are shared with the template. Only inlays gets a fresh array, so
        // socketing one instance leaves the others unchanged.
        item.bonusKeys = bonusKeys;
        item.bonusValues = bonusValues;
        item.grade = grade;
        item.inlays = new short[inlays.length];
        System.arraycopy(inlays, 0, item.inlays, 0, inlays.length);
        return item;
    }

    /**
     * 存档: short 模板编号, byte 数量, byte 品级, byte 镶嵌数, 每个 short 材料编号
     */
    public static final void write(Item item, DataOutputStream dos) throws IOException {
        dos.writeShort(item.id);
        // count and grade are saved as single bytes, so they must stay within -128..127 to read
        // back.
        dos.writeByte(item.count);
        dos.writeByte(item.grade);
        dos.writeByte(item.inlays.length);
        for (int i = 0; i < item.inlays.length; i++) {
            dos.writeShort(item.inlays[i]);
        }
    }

    // 读回存档的实例; 物品表须已加载
    public static final Item read(DataInputStream dis) throws IOException {
        // The template must exist for this id. The saved instance fields then replace the
        // template's.
        Item item = Inventory.findItemTemplate(dis.readShort()).copy();
        item.count = dis.readByte();
        item.grade = dis.readByte();
        item.inlays = new short[dis.readByte()];
        for (int i = 0; i < item.inlays.length; i++) {
            item.inlays[i] = dis.readShort();
        }
        return item;
    }

    // 同一模板即相同
    public final boolean equals(Object o) {
        // Compares the template id only. Instances with different count, grade or inlays are
        // equal.
        return o instanceof Item && ((Item) o).id == id;
    }

    /**
     * 属性 key 的加成: 自身加成随品级增加, 再加上镶嵌材料的加成
     */
    public final int getBonus(String key) {
        int sum = 0;
        for (int i = 0; i < bonusKeys.length; i++) {
            if (bonusKeys[i].equals(key)) {
                // Each grade adds a tenth, rounded down. Value 15 at grade 3 gives 15 * 13 / 10 =
                // 19.
                sum += bonusValues[i] * (10 + grade) / 10;
            }
        }
        for (int i = 0; i < inlays.length; i++) {
            // Gems add their own template bonus. Unknown ids add nothing.
            Item gem = Inventory.findItemTemplate(inlays[i]);
            if (gem != null) {
                sum += gem.getBonus(key);
            }
        }
        return sum;
    }

    // 成员能否装备: 须是装备, 且等级足够; 不能时在界面上提示
    public final boolean canEquip(Widget screen, PlayerData member) {
        // category 0 means the item cannot be worn. Otherwise the member's level must reach the
        // item's.
        if (category != 0 && member.level >= level) {
            return true;
        }
        // No message without a screen, or when the screen is disabled.
        if (screen != null && screen.enabled) {
            Config.showMessage(screen, category == 0 ? "不能装备" : "等级不足");
        }
        return false;
    }

    // 战斗中使用的动作: 编号为 action 的技能
    public final Skill createAction() {
        return Skill.create(action);
    }

    // 生成说明文字并计算高度
    public final void load() {
        StringBuffer sb = new StringBuffer(name);
        if (grade > 0) {
            sb.append(" +").append(grade);
        }
        sb.append('\n').append(typeName());
        if (level > 1) {
            sb.append("  等级").append(level);
        }
        for (int i = 0; i < bonusKeys.length; i++) {
            sb.append('\n').append(labelOf(bonusKeys[i])).append(" +").append(getBonus(bonusKeys[i]));
        }
        if (sockets > 0) {
            sb.append("\n镶嵌 ").append(inlays.length).append('/').append(sockets);
        }
        sb.append('\n').append(description);
        text = new Message(sb.toString());
        // Wrap width is 124 - 20 - 12 = 92 pixels, the same as draw uses for a box 124 wide. The
        // height adds 8 pixels of padding.
        textHeight = IoUtil.lineCount(text, 124 - ICON_SIZE - 12) * IoUtil.fontHeight + 8;
    }

    public final int getHeight() {
        return textHeight;
    }

    // 在框内画图标和说明
    public final void draw(Graphics2 g, int x, int y, int w, int h) {
        drawIcon(g, x + 4, y + 4);
        if (text != null) {
            g.drawWrappedTextLimited(text, x + ICON_SIZE + 8, y + 4, w - ICON_SIZE - 12, h - 8);
        }
    }

    // 图标, (x, y) 为左上角
    public final void drawIcon(Graphics2 g, int x, int y) {
        if (icons == null) {
            // A missing atlas leaves icons null, so loading is retried on each draw.
            icons = IoUtil.loadImage("/res/ui/items.png");
        }
        g.drawImageFrame(icons, x, y, ICON_SIZE, ICON_SIZE, 0, icon, 0);
    }

    private String typeName() {
        for (int i = 0; i < TYPE_NAMES.length; i++) {
            // type 2, 4, 8 and 16 map to the four names. Any other type gives an empty name.
            if (type == 2 << i) {
                return TYPE_NAMES[i];
            }
        }
        return "";
    }

    // 属性 key 的显示名
    private static String labelOf(String key) {
        // Searches ids 0 to 127. The key itself is used when none matches.
        for (int id = 0; id < 128; id++) {
            if (key.equals(LabelTable.keyFor(id))) {
                return LabelTable.labelFor(id);
            }
        }
        return key;
    }
}
