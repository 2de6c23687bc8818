import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * Writes the game's data files and placeholder art under src/main/resources/res/, in the layouts
 * their loaders read. Run from the repository root: java tools/MakeData.java
 */
public class MakeData {
    static final String RES = "src/main/resources/res/";

    public static void main(String[] args) throws IOException {
        // Order matters only for the shared line counter, since no step reads another's files.
        settings();
        ui();
        labels();
        bossPack();
        payments();
        items();
        team();
        goods();
        map();
        npcs();
        quests();
        story();
        battle();
        battleArt();
    }

    /**
     * NPCs (Config: /res/data/npcs.bin): byte count; per NPC the Persistable record (short map, short
     * id, UTF name, UTF title, UTF message, short face, short x, short y, byte state, boolean used,
     * boolean active), byte 0 (the count EventScript.readFrom skips), byte action count and the
     * EventScript.readAction records: byte tag, then 1 story event: UTF label, short entry, UTF pack;
     * 2 goods: UTF label, short list; 7 chest: int count, short item ids, int gold; 8 job change.
     * Their looks role1/role2: 8 frames (standing down, up, left, right, then walking) of one 24x32 part.
     */
    static void npcs() throws IOException {
        Object[][] npcs = {
            {1, "村长", "平安村村长", "年轻人，村子最近不太平，你能帮帮忙吗？", 1, 120, 150, new Object[] {1, "交谈", 1, "story"},
                new Object[] {1, "讨伐山贼", 3, "story"}},
            {2, "商人", "杂货铺老板", "走过路过，不要错过！", 2, 360, 150, new Object[] {2, "买药品", 0}, new Object[] {2, "买装备", 1}},
            {3, "宝箱", "", "一只落满灰尘的箱子。", 2, 120, 380, new Object[] {7, new int[] {181, 202}, 200}},
            {4, "老人", "退隐的剑客", "我年轻时也是一名剑客。", 1, 360, 380, new Object[] {8}, new Object[] {1, "打听", 2, "story"}},
        };
        Data d = new Data();
        d.writeByte(npcs.length);
        for (Object[] n : npcs) {
            // Every NPC is placed on map 1.
            d.writeShort(1);
            d.writeShort((Integer) n[0]);
            d.writeUTF((String) n[1]);
            d.writeUTF((String) n[2]);
            d.writeUTF((String) n[3]);
            for (int i = 4; i <= 6; i++) {
                d.writeShort((Integer) n[i]);
            }
            // The fixed starting state is byte -1, not used, active, followed by the 0 that
            // EventScript.readFrom skips.
            d.writeByte(-1);
            d.writeBoolean(false);
            d.writeBoolean(true);
            d.writeByte(0);
            // Elements from index 7 on are actions. A story action names an entry of story.bin:
            // the chief's second action opens entry 3, the boss battle. A goods action names a
            // list in goods.bin: 0 for medicines, 1 for equipment.
            d.writeByte(n.length - 7);
            for (int i = 7; i < n.length; i++) {
                Object[] a = (Object[]) n[i];
                int tag = (Integer) a[0];
                d.writeByte(tag);
                if (tag == 1 || tag == 2) {
                    d.writeUTF((String) a[1]);
                    d.writeShort((Integer) a[2]);
                }
                if (tag == 1) {
                    d.writeUTF((String) a[3]);
                }
                if (tag == 7) {
                    // The chest's count is an int, unlike the byte counts elsewhere. Chest 3 holds
                    // items 181 and 202 plus 200 gold.
                    int[] ids = (int[]) a[1];
                    d.writeInt(ids.length);
                    for (int id : ids) {
                        d.writeShort(id);
                    }
                    d.writeInt((Integer) a[2]);
                }
            }
        }
        d.save("data/npcs.bin");
        // Each face used above (1 and 2) needs its own role sprite and sheet.
        role(1, new Color(0x3080C0));
        role(2, new Color(0xC08030));
    }

    /**
     * Quests (ItemTable.parse, /res/data/quests.bin): short count; per quest short id, UTF name, UTF
     * text, short NPC id, byte goal count, per goal byte kind (1 defeat enemies of a type, 2 get an
     * item), short enemy type or item id, short count; int gold and short item (0 none) as reward.
     */
    static void quests() throws IOException {
        Object[][] quests = {
            {1, "清剿野狼", "山里的野狼常来村里作乱，击败三只。", 1, new int[] {1, 10, 3}, 200, 13},
            {2, "寻找旧信", "村长的旧信在老人那里，替村长取回来。", 1, new int[] {2, 301, 1}, 100, 0},
        };
        Data d = new Data();
        d.writeShort(quests.length);
        for (Object[] q : quests) {
            d.writeShort((Integer) q[0]);
            d.writeUTF((String) q[1]);
            d.writeUTF((String) q[2]);
            d.writeShort((Integer) q[3]);
            // Goals are flat triples of kind, target and count. A length that is not a multiple of
            // 3 fails with an index error. Quest 1 asks for 3 defeats of type 10, the wolf in
            // battle.bin, and rewards 200 gold and item 13.
            int[] goals = (int[]) q[4];
            d.writeByte(goals.length / 3);
            for (int i = 0; i < goals.length; i += 3) {
                d.writeByte(goals[i]);
                d.writeShort(goals[i + 1]);
                d.writeShort(goals[i + 2]);
            }
            d.writeInt((Integer) q[5]);
            d.writeShort((Integer) q[6]);
        }
        d.save("data/quests.bin");
    }

    /**
     * Story events (Config.startEvent), a pack like the boss pack: entry n is the script of event n,
     * its top-level commands run once. Natives: 300 say, 301 give item (id, count), 302 give gold,
     * 303 quest state. Entry 0 is empty; 1 the chief's talk; 2 the old man gives the letter of quest 2
     * while that quest is taken and has no progress.
     */
    static void story() throws IOException {
        Data talk = new Data();
        talk.writeByte(0);
        talk.writeShort(2);
        talk.write(stmt(4, 300, null, e(str("村长：山里的怪物越来越多，村里人都不敢上山了。"))));
        talk.write(stmt(4, 300, null, e(str("村长：我的一封旧信还在老人那里。"))));
        Data letter = new Data();
        letter.writeByte(0);
        letter.writeShort(5);
        // The statement falls through when quest 2's state (native 303) is 1, and otherwise jumps
        // to command 4, the fallback line. On the true path, the kind 5 jump to 5, the command
        // count, ends the script after the letter is given.
        letter.write(stmt(0, 4, null, e(call(303, e(num(2))), op("=="), num(1))));
        letter.write(stmt(4, 300, null, e(str("老人：这封旧信是村长的，你替我交给他吧。"))));
        letter.write(stmt(4, 301, null, e(num(301)), e(num(1))));
        letter.write(stmt(5, 5, null));
        letter.write(stmt(4, 300, null, e(str("老人：村长最近在为一封旧信发愁。"))));
        // the boss battle: the bandit chief (boss script level 1)
        Data boss = new Data();
        boss.writeByte(0);
        boss.writeShort(1);
        boss.write(stmt(4, 304, null, e(num(1))));
        // Indices are event numbers named by the NPC actions. {0, 0, 0} is a script with no
        // functions and no commands.
        byte[][] entries = {{0, 0, 0}, talk.bytes(), letter.bytes(), boss.bytes()};
        pack("data/story.bin", entries);
    }

    /**
     * The battle pack /res/data/battle.bin (BaseItem; StageManager.readEntry): entry id a skill,
     * 100 + id a status effect (Spell), 200 + type a unit type; gaps are empty entries.
     * Skill: UTF name, byte target code (1 enemies, 2 other allies, 4 self), byte range (3+ = all
     * targets), byte code (1 magic), byte distance (1 melee), byte mode (-1 summon), short power
     * (percent of attack; negative heals), short effect (negative: removes effects with those flags),
     * byte anger cost, byte cooldown.
     * Spell: UTF name, byte kind (StatusEffect), byte aura (the spell whose effect the aura carries),
     * byte flags (1 buff, 2 debuff, 4 poison), byte max stack, boolean timed, boolean persistent,
     * short param (attribute id), byte sign (chance % for kinds 3, 4, 6), short value, short rounds, byte icon.
     * Unit type: short id, UTF name, byte portrait column, byte speed, byte base count and UTF key +
     * short value each, byte skill count and short id + byte learning level each, byte drop rule
     * count and byte length + shorts each (BattleScreen.addRewardEntry). Types 5 and 6 are the party.
     */
    static void battle() throws IOException {
        Object[][] skills = {
            {0, "攻击", 1, 1, 0, 1, 0, 100, 0, 0, 0},
            {1, "金创药", 6, 1, 0, 0, 0, -60, 0, 0, 0},
            {2, "回气丹", 6, 1, 0, 0, 0, 0, 3, 0, 0},
            {3, "解毒散", 6, 1, 0, 0, 0, 0, -4, 0, 0},
            {11, "重击", 1, 1, 0, 1, 0, 160, 0, 20, 2},
            {12, "横扫", 1, 3, 0, 1, 0, 80, 0, 30, 3},
            {13, "治愈术", 6, 1, 1, 0, 0, -50, 0, 10, 1},
            {14, "鼓舞", 6, 3, 1, 0, 0, 0, 1, 20, 3},
            {21, "毒牙", 1, 1, 0, 1, 0, 90, 2, 0, 1},
            {22, "怒吼", 1, 3, 1, 0, 0, 70, 4, 0, 3},
            {23, "护盾", 4, 1, 1, 0, 0, 0, 5, 0, 3},
            {24, "战吼", 4, 1, 0, 0, 0, 0, 7, 0, 3},
        };
        Object[][] spells = {
            {1, "鼓舞", 1, 1, 1, 0, false, false, 1, 1, 5, 3, 0},
            {2, "中毒", 6, 0, 6, 3, false, false, 0, 100, -8, 3, 1},
            {3, "回气", 6, 0, 1, 0, false, false, 0, 100, 15, 3, 2},
            {4, "眩晕", 3, 0, 2, -1, false, false, 0, 50, 2, 2, 3},
            {5, "护盾", 13, 0, 1, 0, false, false, 0, 0, 20, 2, 4},
            {7, "战吼", 1, 1, 1, 0, false, false, 1, 1, 5, 5, 0},
        };
        Object[][] units = {
            {1, "山贼头目", 3, 9, new Object[] {"hp", 60, "act", 10, "def", 4, "miss", 5, "mingzhong", 90,
                "baoji", 10, "dikang", 5, "benneng", 100}, new int[] {22, 1, 23, 1},
                new int[][] {{0, 2, 1, 50}, {1, 50, 3}, {2, 40, 2}}},
            {2, "喽啰", 1, 8, new Object[] {"hp", 40, "act", 7, "def", 3, "miss", 5, "mingzhong", 85,
                "baoji", 3, "benneng", 100}, new int[] {24, 1}, new int[][] {{1, 10, 1}, {2, 10, 1}}},
            {5, "云飞", 1, 12, new Object[0], new int[] {11, 1, 12, 3}, new int[0][]},
            {6, "灵儿", 2, 10, new Object[0], new int[] {13, 1, 14, 2}, new int[0][]},
            {10, "野狼", 1, 11, new Object[] {"hp", 20, "act", 5, "def", 2, "miss", 10, "mingzhong", 90,
                "baoji", 5, "benneng", 100}, new int[] {21, 1}, new int[][] {{1, 5, 1}, {2, 8, 1}, {4, 177, 180, 30}}},
            {11, "毒蛇", 1, 6, new Object[] {"hp", 16, "act", 4, "def", 1, "miss", 8, "mingzhong", 90,
                "baoji", 5, "benneng", 100}, new int[] {21, 1}, new int[][] {{1, 5, 1}, {2, 6, 1}, {4, 181, 40}}},
        };
        // A size of 212 covers the highest index, 200 + unit 11. A unit type above 11 overflows,
        // and a skill or spell id of 100 or more lands in another range.
        byte[][] entries = new byte[212][];
        for (Object[] k : skills) {
            Data e = new Data();
            e.writeUTF((String) k[1]);
            for (int i = 2; i <= 6; i++) {
                e.writeByte((Integer) k[i]);
            }
            e.writeShort((Integer) k[7]);
            e.writeShort((Integer) k[8]);
            e.writeByte((Integer) k[9]);
            e.writeByte((Integer) k[10]);
            // k[2] to k[6] are target, range, code, distance and mode. For example, skill 11 hits
            // one enemy at 160% of attack for 20 anger with cooldown 2. Skill 1 has target 6,
            // other allies plus self, and power -60, which heals. Skill 3 has effect -4, which
            // removes effects flagged 4 (poison).
            entries[(Integer) k[0]] = e.bytes();
        }
        for (Object[] k : spells) {
            Data e = new Data();
            e.writeUTF((String) k[1]);
            for (int i = 2; i <= 5; i++) {
                e.writeByte((Integer) k[i]);
            }
            e.writeBoolean((Boolean) k[6]);
            e.writeBoolean((Boolean) k[7]);
            e.writeShort((Integer) k[8]);
            e.writeByte((Integer) k[9]);
            e.writeShort((Integer) k[10]);
            e.writeShort((Integer) k[11]);
            e.writeByte((Integer) k[12]);
            // k[2] to k[5] are kind, aura, flags and max stack. Spell 2 has flags 6 (debuff plus
            // poison), stacks to 3, and for kind 6 has a 100% chance, with value -8 over 3 rounds.
            // Spells 1 and 7 have param 1, which is attribute 1, act, in labels.bin.
            entries[100 + (Integer) k[0]] = e.bytes();
        }
        for (Object[] u : units) {
            Data e = new Data();
            e.writeShort((Integer) u[0]);
            e.writeUTF((String) u[1]);
            e.writeByte((Integer) u[2]);
            e.writeByte((Integer) u[3]);
            Object[] base = (Object[]) u[4];
            // Base keys must be keys that labels() defines.
            e.writeByte(base.length / 2);
            for (int i = 0; i < base.length; i += 2) {
                e.writeUTF((String) base[i]);
                e.writeShort((Integer) base[i + 1]);
            }
            int[] learnt = (int[]) u[5];
            e.writeByte(learnt.length / 2);
            for (int i = 0; i < learnt.length; i += 2) {
                e.writeShort(learnt[i]);
                e.writeByte(learnt[i + 1]);
            }
            int[][] drops = (int[][]) u[6];
            e.writeByte(drops.length);
            for (int[] rule : drops) {
                e.writeByte(rule.length);
                for (int v : rule) {
                    e.writeShort(v);
                }
            }
            entries[200 + (Integer) u[0]] = e.bytes();
            // Types 5 and 6, the party, get blue art; every other type gets red.
            image("ui/mob" + u[0], 32, 40, (Integer) u[0] < 5 || (Integer) u[0] > 6 ? new Color(0xA04040) : new Color(0x4060B0));
        }
        // These are written here rather than by pack() because unused indices are null. They get
        // length 0 and no bytes.
        Data d = new Data();
        d.writeShort(entries.length);
        for (byte[] e : entries) {
            d.writeInt(e == null ? 0 : e.length);
        }
        for (byte[] e : entries) {
            if (e != null) {
                d.write(e);
            }
        }
        d.save("data/battle.bin");
    }

    /**
     * Battle UI placeholders. fightUI (at the screen's bottom centre): frames 0-5 the six command
     * highlights, placed from right to left, since Right steps to the previous command; 6-17 the
     * same for the turning ring, 18 the HUD with box 0 (the HP bar) and box 1 (the fly totem).
     * numberSpeci: the float-up of a number (no image). figSelect: the marker on selectlv.
     */
    static void battleArt() throws IOException {
        short[][] ui = new short[19][];
        for (int i = 0; i < 18; i++) {
            // Command n = i % 6 sits at x = 68 - 34n, from 68 for command 0 down to -102 for
            // command 5. Its source is the n-th 32 px cell, at y 0 for frames 0-5 and y 24 after.
            ui[i] = new short[] {(short) (68 - i % 6 * 34), -70, 32, 24, (short) (i % 6 * 32), (short) (i < 6 ? 0 : 24)};
        }
        // There are two parts: a 120x8 bar at (-70, -24) taken from (0, 24), and a 16x16 totem at
        // (90, -24) taken from (32, 0).
        ui[18] = new short[] {-70, -24, 120, 8, 0, 24, 90, -24, 16, 16, 32, 0};
        sprite("ui/fightUI", ui);
        // the six commands, plain in the top row and highlighted below
        BufferedImage commands = new BufferedImage(192, 48, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = commands.createGraphics();
        String[] names = {"攻击", "技能", "物品", "状态", "逃跑", "灭"};
        for (int i = 0; i < 12; i++) {
            g.setColor(i < 6 ? new Color(0x305080) : new Color(0xC0A030));
            // Cells are 32x24 with a 1 px gap; i < 6 fills the top row.
            g.fillRect(i % 6 * 32, i / 6 * 24, 31, 23);
            g.setColor(Color.WHITE);
            g.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, 12));
            g.drawString(names[i % 6], i % 6 * 32 + 3, i / 6 * 24 + 16);
        }
        g.dispose();
        png("ui/fightUI", commands);
        short[][] rise = new short[10][];
        for (int i = 0; i < rise.length; i++) {
            // Each frame lifts the number 3 px further, from -20 down to -47 at frame 9.
            rise[i] = new short[] {0, (short) (-20 - 3 * i), 8, 12, 0, 0};
        }
        sprite("ui/numberSpeci", rise);
        sprite("ui/figSelect", new short[][] {{-12, -34, 24, 12, 0, 0}, {-12, -32, 24, 12, 0, 0}});
        image("ui/selectlv", 24, 12, Color.YELLOW);
        image("fight1", 240, 320, new Color(0x203020));
        image("ui/playerUI", 120, 48, new Color(0x404060));
        image("ui/head", 96, 32, new Color(0xC0A080));
        image("ui/anger", 8, 30, Color.ORANGE);
        image("ui/fighthp", 56, 5, Color.RED);
        image("ui/fightex", 56, 5, Color.CYAN);
        image("ui/hpstate", 120, 8, Color.RED);
        image("ui/fly", 16, 16, Color.WHITE);
        image("ui/wrod", 40, 32, Color.LIGHT_GRAY);
        image("ui/buffs", 20 * 5, 20, new Color(0x80A040));
        digits("ui/num3", 7, 10, Color.WHITE);
        digits("ui/fignum1", 9, 12, Color.RED);
        digits("ui/fignum2", 9, 12, Color.GREEN);
        digits("ui/fignum3", 11, 14, Color.ORANGE);
        digits("ui/fignum4", 9, 12, Color.MAGENTA);
    }

    /**
     * Item table (Inventory.load): short count; per item short id, UTF name, UTF text, byte type
     * (2 equipment, 4 battle use, 8 inlay material, 16 quest), byte category (equipment slot bit:
     * 1 weapon, 2 armour, 4 helmet, 8 charm), byte level, byte max stack, int price, short icon,
     * short battle skill, byte sockets, byte bonus count, per bonus UTF attribute key and short value.
     * Icons are 20x20 cells of ui/items.png.
     */
    static void items() throws IOException {
        Object[][] items = {
            {1, "铁剑", "普通的铁剑。", 2, 1, 1, 0, 100, 0, 0, 2, "act", 5},
            {2, "青铜剑", "锋利的青铜剑。", 2, 1, 5, 0, 400, 1, 0, 2, "act", 12},
            {11, "布衣", "粗布做的衣服。", 2, 2, 1, 0, 80, 2, 0, 1, "def", 4},
            {12, "皮帽", "挡风的皮帽。", 2, 4, 1, 0, 60, 3, 0, 1, "def", 2, "miss", 1},
            {13, "护身符", "据说能避邪。", 2, 8, 3, 0, 150, 4, 0, 0, "baoji", 2, "dikang", 2},
            {177, "金创药", "恢复少量生命。", 4, 0, 1, 20, 30, 5, 1, 0},
            {180, "回气丹", "恢复少量法力。", 4, 0, 1, 20, 40, 6, 2, 0},
            {181, "解毒散", "解除中毒。", 4, 0, 1, 20, 20, 7, 3, 0},
            {201, "红玉", "镶嵌后攻击+3。", 8, 0, 1, 10, 50, 8, 0, 0, "act", 3},
            {202, "蓝玉", "镶嵌后防御+3。", 8, 0, 1, 10, 50, 9, 0, 0, "def", 3},
            {301, "旧信", "要交给村长的信。", 16, 0, 1, 0, 0, 10, 0, 0},
        };
        Data d = new Data();
        d.writeShort(items.length);
        // Item ids are named elsewhere: quest rewards and goals, the chest, map pickups and goods
        // lists. Removing an item leaves those references dangling.
        for (Object[] it : items) {
            d.writeShort((Integer) it[0]);
            d.writeUTF((String) it[1]);
            d.writeUTF((String) it[2]);
            for (int i = 3; i <= 6; i++) {
                d.writeByte((Integer) it[i]);
            }
            d.writeInt((Integer) it[7]);
            d.writeShort((Integer) it[8]);
            // A usable item links to a skill entry: 177 uses skill 1, 180 skill 2 and 181 skill 3.
            d.writeShort((Integer) it[9]);
            d.writeByte((Integer) it[10]);
            // Bonus pairs start at index 11, and there are (length - 11) / 2 of them.
            d.writeByte((it.length - 11) / 2);
            for (int i = 11; i < it.length; i += 2) {
                d.writeUTF((String) it[i]);
                d.writeShort((Integer) it[i + 1]);
            }
        }
        d.save("data/items.bin");
        // The sheet's 8 x 2 cells of 20 px hold icons 0-15; icons 0-10 are used.
        image("ui/items", 20 * 8, 20 * 2, new Color(0x607080));
    }

    /**
     * Starting party (Team.load): byte count; per member UTF name, byte portrait column (1-3), byte
     * level, byte slot count and per slot short accepted category (0 = disabled; the last slot is
     * not shown), byte base count and per base UTF attribute key and short value, byte equipped
     * count and per item byte slot and short item id.
     */
    static void team() throws IOException {
        Object[][] members = {
            {"云飞", 1, 1, new int[] {1, 2, 4, 8, 0}, new Object[] {"hp", 80, "mp", 20, "act", 10, "def", 4,
                "miss", 5, "mingzhong", 90, "baoji", 5, "dikang", 5, "benneng", 100}, new int[] {0, 1}},
            {"灵儿", 2, 1, new int[] {1, 2, 4, 8, 0}, new Object[] {"hp", 60, "mp", 50, "act", 6, "def", 3,
                "miss", 8, "mingzhong", 95, "baoji", 3, "dikang", 10, "benneng", 100}, new int[] {1, 11}},
        };
        Data d = new Data();
        d.writeByte(members.length);
        for (Object[] m : members) {
            d.writeUTF((String) m[0]);
            d.writeByte((Integer) m[1]);
            d.writeByte((Integer) m[2]);
            // Each slot accepts an item category bit: 1 weapon, 2 armour, 4 helmet, 8 charm. The
            // trailing 0 is the hidden, disabled slot.
            int[] slots = (int[]) m[3];
            d.writeByte(slots.length);
            for (int s : slots) {
                d.writeShort(s);
            }
            Object[] base = (Object[]) m[4];
            d.writeByte(base.length / 2);
            for (int i = 0; i < base.length; i += 2) {
                d.writeUTF((String) base[i]);
                d.writeShort((Integer) base[i + 1]);
            }
            int[] equip = (int[]) m[5];
            // Equipped items are slot, item pairs. The first member puts item 1 (category 1) in
            // slot 0, which accepts 1. The second puts item 11 (category 2) in slot 1.
            d.writeByte(equip.length / 2);
            for (int i = 0; i < equip.length; i += 2) {
                d.writeByte(equip[i]);
                d.writeShort(equip[i + 1]);
            }
        }
        d.save("data/team.bin");
    }

    /**
     * Goods lists (ItemTableLoader.readItems), a pack: short count, int length per entry, the entries.
     * Entry: byte tier (0, or 1-4 for the grade bonuses), short category, short max level, short type
     * bits (every template that matches is listed), then 4 groups of byte count and short item ids
     * (groups 1-3 get the tier's grade).
     */
    static void goods() throws IOException {
        int[][][] lists = {
            {{0, 0, 10, 4}, {201, 202}, {}, {}, {}},
            {{1, 0, 0, 0}, {1, 11}, {2}, {12}, {13}},
        };
        Data d = new Data();
        d.writeShort(lists.length);
        byte[][] entries = new byte[lists.length][];
        // Each entry is built first so its length can go in the header before any body, giving the
        // same layout as pack().
        for (int i = 0; i < lists.length; i++) {
            Data e = new Data();
            int[] head = lists[i][0];
            // List 0 has tier 0, level up to 10 and type bits 4 (battle use). List 1 has tier 1
            // with one item per grade group.
            e.writeByte(head[0]);
            e.writeShort(head[1]);
            e.writeShort(head[2]);
            e.writeShort(head[3]);
            for (int g = 1; g <= 4; g++) {
                e.writeByte(lists[i][g].length);
                for (int id : lists[i][g]) {
                    e.writeShort(id);
                }
            }
            entries[i] = e.bytes();
            d.writeInt(entries[i].length);
        }
        for (byte[] e : entries) {
            d.write(e);
        }
        d.save("data/goods.bin");
    }

    /** StringTable: byte count, then UTF key and UTF value per pair. */
    static void settings() throws IOException {
        // function() writes the layout ScriptFunction.read takes when saveScript is off, so
        // changing this value needs that layout changed as well.
        String[][] pairs = {
            {"stringMiaobian", "true"}, {"saveScript", "false"}, {"openfly", "false"},
            {"openJuqing", "false"}, {"reliveGold", "100"}, {"exptime", "1"},
        };
        Data d = new Data();
        // The count is one byte, and numbers are stored as text.
        d.writeByte(pairs.length);
        for (String[] p : pairs) {
            d.writeUTF(p[0]);
            d.writeUTF(p[1]);
        }
        d.save("data/settings.bin");
    }

    /** The UI sheet behind ModalScreen.frameImage (53 frames), the arrow (7 frames), the digit strips. */
    static void ui() throws IOException {
        frameSheet();
        short[][] arrow = new short[7][];
        for (int i = 0; i < arrow.length; i++) {
            arrow[i] = new short[] {0, 0, 8, 8, 0, 0};
        }
        sprite("ui/arrow", arrow);
        image("ui/arrow", 8, 8, Color.WHITE);
        image("ui/movepage", 6, 10, Color.WHITE);
        digits("ui/shuzi4", 7, 10, Color.WHITE);
    }

    /**
     * LabelTable.load: byte n, n x {byte id, UTF key, UTF label}; byte m, m records: boolean group;
     * a group: byte id, byte k, k x {byte id, short scale} (attributes derived from it); else byte id.
     */
    static void labels() throws IOException {
        String[][] rows = {
            {"1", "act", "攻击"}, {"2", "def", "防御"}, {"3", "miss", "闪避"}, {"4", "mingzhong", "命中"},
            {"5", "baoji", "暴击"}, {"6", "dikang", "抵抗"}, {"7", "level", "等级"}, {"8", "hp", "生命"},
            {"9", "mp", "法力"}, {"10", "benneng", "本能"},
        };
        Data d = new Data();
        d.writeByte(rows.length);
        for (String[] r : rows) {
            d.writeByte(Integer.parseInt(r[0]));
            d.writeUTF(r[1]);
            d.writeUTF(r[2]);
        }
        // level is the base of hp, mp, act and def (value per level); the rest stand alone
        int[][] derived = {{8, 20}, {9, 10}, {1, 3}, {2, 2}};
        int[] alone = {3, 4, 5, 6, 10};
        // There is one group record (level, id 7) plus one record per standalone id. Each id from
        // 1 to 10 appears once, as base, derived or alone.
        d.writeByte(1 + alone.length);
        d.writeBoolean(true);
        d.writeByte(7);
        d.writeByte(derived.length);
        for (int[] r : derived) {
            // The scale is value per level. hp gains 20 per level, which
            // ScriptTest.derivedAttributeFollowsItsBase checks.
            d.writeByte(r[0]);
            d.writeShort(r[1]);
        }
        for (int id : alone) {
            d.writeBoolean(false);
            d.writeByte(id);
        }
        d.save("data/labels.bin");
    }

    /**
     * The boss pack (BaseItem): short count, count x int length, the entries. Entry n is the script
     * of boss level n (BattleScreen.setBossLevel); entry 0 is an empty script. A script (Script.load):
     * byte function count, functions (short id, byte parameter count, short count, statements),
     * short command count, statements. Statements and tokens: see Payload.java.
     */
    static void bossPack() throws IOException {
        // 1000: the boss (type 1) two levels above the party's best, a minion (type 2), rewards
        byte[] setup = function(1000,
            call(101, e(num(2)), e(num(1)), e(call(115), op("+"), num(2)), e(bool(true))),
            call(101, e(num(2)), e(num(2)), e(call(115)), e(bool(true))),
            call(107, e(num(1)), e(num(300))),
            call(107, e(num(2)), e(num(120))),
            call(107, e(num(0)), e(num(177)), e(num(0))));
        // 1001: the next round starts
        byte[] endRound = function(1001, call(100, e(num(0))));
        Data boss = new Data();
        // This must equal the number of functions written next.
        boss.writeByte(2);
        boss.write(setup);
        boss.write(endRound);
        // each round: a taunt in the third round, then the enemies choose their actions
        boss.writeShort(3);
        // When 106() == 2 fails, the jump skips to command 2, so the taunt plays only in that
        // round. Native 109 runs in every round.
        boss.write(stmt(0, 2, null, e(call(106), op("=="), num(2))));
        boss.write(stmt(4, 207, null, e(str("首领：你们撑不过下一回合！"))));
        boss.write(stmt(4, 109, null));
        // Index 1 is boss level 1. ScriptTest.bossScriptLoadsFromThePackAndDispatches pins this
        // script's exact native calls, so any change here needs its expected log changed too.
        byte[][] entries = {{0, 0, 0}, boss.bytes()};
        pack("data/boss.bin", entries);
    }

    /**
     * The four pay products (Config.getPayment): byte count, then SmsMessage.readFrom records: byte
     * kind, UTF text, byte price, two booleans, short length and the grant script (byte 0, short
     * statement count, statements), boolean has-extra (and UTF extra).
     */
    static void payments() throws IOException {
        Object[][] products = {
            {1, "开通全部剧情, 继续冒险", 4, call(500)},
            {2, "全体队员连升5级", 6, call(504, e(num(5)))},
            {3, "获得飞行坐骑, 按#键飞行", 4, call(503)},
            {4, "获得金币15000", 2, call(505, e(num(15000)))},
        };
        Data d = new Data();
        d.writeByte(products.length);
        for (Object[] p : products) {
            d.writeByte((Integer) p[0]);
            d.writeUTF((String) p[1]);
            d.writeByte((Integer) p[2]);
            d.writeBoolean(false);
            d.writeBoolean(false);
            Call grant = (Call) p[3];
            Data script = new Data();
            script.writeByte(0);
            script.writeShort(1);
            // Each grant is a script of no functions and one command, which calls the product's
            // native with its arguments.
            script.write(stmt(4, grant.id, null, grant.args));
            // The short holds the grant script's byte count, and the bytes follow.
            d.writeShort(script.bytes().length);
            d.write(script.bytes());
            d.writeBoolean(false);
        }
        d.save("data/pay.bin");
    }

    /**
     * Map 1 (MapLevel.load): UTF name, short width, short height, short entry x, y, boolean
     * encounters; byte pool size, short enemy types, byte fight style, byte min and max level; byte
     * block count, short x, y, w, h each; byte pickup count, short item id, short x, y each. Also its
     * encounter steps (SoundPlayer), the notices, the player's looks, the map icons and the music.
     */
    static void map() throws IOException {
        Data d = new Data();
        d.writeUTF("青石村");
        d.writeShort(480);
        d.writeShort(480);
        d.writeShort(240);
        d.writeShort(420);
        d.writeBoolean(true);
        // Each encounter type needs a unit entry at 200 + type in battle.bin; types 10 and 11 have
        // one.
        int[] pool = {10, 11};
        d.writeByte(pool.length);
        for (int type : pool) {
            d.writeShort(type);
        }
        d.writeByte(1);
        d.writeByte(1);
        d.writeByte(10);
        // Blocks are x, y, w, h. The first closes off a 40 px strip across the full 480 width at
        // the top.
        int[][] blocks = {{0, 0, 480, 40}, {60, 180, 60, 40}, {260, 250, 60, 40}};
        d.writeByte(blocks.length);
        for (int[] b : blocks) {
            for (int v : b) {
                d.writeShort(v);
            }
        }
        // Pickups are item id, x, y. Item 301 is the item quest 2 asks for.
        int[][] pickups = {{181, 200, 380}, {301, 420, 260}};
        d.writeByte(pickups.length);
        for (int[] p : pickups) {
            for (int v : p) {
                d.writeShort(v);
            }
        }
        d.save("data/map1.bin");
        Data steps = new Data();
        steps.writeShort(60);
        steps.writeShort(120);
        steps.save("data/encounter1.bin");
        String[] notices = {"按*键查看提示。", "开通飞行坐骑后按#键飞行, 飞行中不会遇敌。"};
        Data n = new Data();
        n.writeByte(notices.length);
        for (String text : notices) {
            n.writeUTF(text);
        }
        n.save("data/notices.bin");
        role(0, new Color(0x3060E0));
        role(137, new Color(0xC040C0));
        image("ui/gameMenu", 40, 40, new Color(0x806030));
        image("ui/shop", 40, 20, new Color(0x308060));
        image("ui/tip", 120, 14, new Color(0x404040));
        sprite("ui/cursor", new short[][] {{-13, -13, 26, 26, 0, 0}});
        image("ui/cursor", 26, 26, new Color(0xE0E0E0));
        midi("map", new int[] {60, 64, 67, 72, 67, 64});
        midi("fight", new int[] {57, 60, 64, 57, 62, 65});
    }

    /** A map look (MapEntity): 8 frames of 24x32 in a 96x64 sheet, 0-3 standing, 4-7 walking. */
    static void role(int face, Color color) throws IOException {
        short[][] frames = new short[8][];
        for (int i = 0; i < 8; i++) {
            // The offset (-12, -32) puts the cell's bottom centre on the entity's position. Frame
            // i comes from (i%4*24, i/4*32), so frame 5 is at (24, 32).
            frames[i] = new short[] {-12, -32, 24, 32, (short) (i % 4 * 24), (short) (i / 4 * 32)};
        }
        sprite("role" + face, frames);
        BufferedImage img = new BufferedImage(96, 64, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = img.createGraphics();
        for (int i = 0; i < 8; i++) {
            int x = i % 4 * 24, y = i / 4 * 32;
            g.setColor(color);
            g.fillOval(x + 6, y + 1, 12, 12);
            // Walking frames (4-7) shift the body 2 px right.
            g.fillRect(x + 5 + (i / 4) * 2, y + 13, 14, 17);
        }
        g.dispose();
        png("role" + face, img);
    }

    /** A short looping tune: a format-0 MIDI file, one quarter note per key. */
    static void midi(String name, int[] keys) throws IOException {
        Data track = new Data();
        for (int key : keys) {
            // Each note is: delta 0, note on at velocity 80, delta 0x60 = 96 ticks, note off. At
            // 96 ticks per quarter that is one quarter note. Deltas under 128 fit in one
            // variable-length byte.
            track.write(new byte[] {0, (byte) 0x90, (byte) key, 80, 0x60, (byte) 0x80, (byte) key, 0});
        }
        // The end-of-track meta event closes the chunk.
        track.write(new byte[] {0, (byte) 0xFF, 0x2F, 0});
        Data d = new Data();
        d.writeBytes("MThd");
        // The header is length 6, format 0, one track, 96 ticks per quarter note.
        d.writeInt(6);
        d.writeShort(0);
        d.writeShort(1);
        d.writeShort(96);
        d.writeBytes("MTrk");
        d.writeInt(track.bytes().length);
        d.write(track.bytes());
        d.save(name + ".mid");
    }

    /** A pack (BaseItem): short count, count x int length, the entries. */
    static void pack(String name, byte[][] entries) throws IOException {
        Data d = new Data();
        d.writeShort(entries.length);
        // Entries must not be null; a gap needs an empty array. For the boss pack this writes
        // count 2, lengths 3 and the script's size, then both bodies.
        for (byte[] entry : entries) {
            d.writeInt(entry.length);
        }
        for (byte[] entry : entries) {
            d.write(entry);
        }
        d.save(name);
    }

    /**
     * A symbol's index is the operator code written after tag 0. For an unlisted symbol, op()
     * writes indexOf's -1 as byte 0xFF.
     */
    static final List<String> OPS = Arrays.asList(null, "+", "-", null, null, ">", "<", null, ">=",
        "<=", "!=", "!", "&&", "||", "(", ")", "==");
    /**
     * This counter is never reset, so line numbers run across files in main's order: bossPack,
     * payments, then story. Reordering main changes the numbers written.
     */
    static int line;

    /** A nested call inside an expression (a type-4 token), or a call statement in a body. */
    static class Call {
        final int id;
        final Object[][] args;

        Call(int id, Object[][] args) {
            this.id = id;
            this.args = args;
        }
    }

    static Call call(int id, Object[]... args) {
        return new Call(id, args);
    }

    static Object[] e(Object... tokens) {
        return tokens;
    }

    static byte[] num(int v) throws IOException {
        Data d = new Data();
        d.writeByte(2);
        d.writeInt(v);
        return d.bytes();
    }

    static byte[] str(String s) throws IOException {
        Data d = new Data();
        d.writeByte(3);
        d.writeUTF(s);
        return d.bytes();
    }

    static byte[] bool(boolean b) {
        // These are the same bytes as tag 5 followed by writeBoolean.
        return new byte[] {5, (byte) (b ? 1 : 0)};
    }

    static byte[] op(String symbol) {
        return new byte[] {0, (byte) OPS.indexOf(symbol)};
    }

    /** ScriptFunction.read (saveScript off): short id, byte parameter count, short count, statements. */
    static byte[] function(int id, Call... body) throws IOException {
        Data d = new Data();
        d.writeShort(id);
        // The parameter count is always 0, so functions built here take no arguments.
        d.writeByte(0);
        d.writeShort(body.length);
        for (Call c : body) {
            d.write(stmt(4, c.id, null, c.args));
        }
        return d.bytes();
    }

    /** Payload.read: kind, line, target, lhs (kinds 2, 3), expressions, then the nested calls (same line). */
    static byte[] stmt(int kind, int target, byte[] lhs, Object[]... exprs) throws IOException {
        return payload(++line, kind, target, lhs, exprs);
    }

    /**
     * Each nested call becomes a full kind-4 statement placed after the expressions, and its token
     * holds its index in this list. Recursion gives each call its own list: in bossPack, 101's
     * statement carries token 4, 0 and then 115's statement.
     */
    static byte[] payload(int at, int kind, int target, byte[] lhs, Object[][] exprs) throws IOException {
        Data d = new Data();
        d.writeByte(kind);
        d.writeShort(at);
        d.writeShort(target);
        if (lhs != null) {
            d.write(lhs);
        }
        List<Call> calls = new ArrayList<>();
        d.writeByte(exprs.length);
        for (Object[] expr : exprs) {
            d.writeByte(expr.length);
            for (Object t : expr) {
                if (t instanceof Call) {
                    d.writeByte(4);
                    d.writeByte(calls.size());
                    calls.add((Call) t);
                } else {
                    d.write((byte[]) t);
                }
            }
        }
        d.writeByte(calls.size());
        for (Call c : calls) {
            // Passing at, not stmt, keeps nested calls on their parent's line number.
            d.write(payload(at, 4, c.id, null, c.args));
        }
        return d.bytes();
    }

    /**
     * The UI sheet behind ModalScreen.frameImage (56 frames; unused frames are a small box): 12 the
     * equipment layout (part 0 the portrait box, part 1 the item picker), 13-17 the equipment page
     * of each party member, 18-21 and 31-34 the inventory with tab n selected (part 0 the grid, then
     * the tab strip and the highlight), 52 the highlight. Also the equipment screen's images.
     */
    static void frameSheet() throws IOException {
        short[][] frames = new short[56][];
        for (int i = 0; i < frames.length; i++) {
            // Unused frames show the 16x16 box filled at (110, 214).
            frames[i] = new short[] {0, 0, 16, 16, 110, 214};
        }
        frames[12] = new short[] {-59, -60, 40, 45, 110, 214, -10, -60, 100, 120, 110, 214};
        for (int i = 13; i <= 17; i++) {
            frames[i] = new short[] {-90, -80, 180, 165, 0, 0};
        }
        for (int i = 0; i < 4; i++) {
            short[] tab = {-54, -80, 108, 145, 0, 170, -54, -102, 108, 20, 110, 170,
                (short) (-54 + i * 27), -102, 27, 20, 110, 192};
            // Frames 18+i and 31+i share one array, so editing either changes both. The third
            // part's x of -54 + 27i puts the highlight over tab i.
            frames[18 + i] = tab;
            frames[31 + i] = tab;
        }
        frames[52] = new short[] {-20, -20, 40, 40, 130, 214};
        sprite("ui/frame", frames);
        // The sheet size covers the furthest source rectangles: the grid ends at y 315 and the tab
        // strip at x 218.
        BufferedImage img = new BufferedImage(220, 330, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = img.createGraphics();
        g.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, 12));
        g.setColor(new Color(0x182840));
        g.fillRect(0, 0, 180, 165);
        g.fillRect(0, 170, 108, 145);
        g.setColor(new Color(0x806030));
        g.drawRect(0, 0, 179, 164);
        g.drawRect(0, 170, 107, 144);
        g.fillRect(110, 214, 16, 16);
        g.setColor(Color.WHITE);
        String[][] labels = {{"攻击", "95", "24"}, {"防御", "95", "36"}, {"闪避", "95", "50"}, {"命中", "95", "63"},
            {"暴击", "95", "75"}, {"抵抗", "95", "89"}, {"等级", "20", "98"}, {"HP", "30", "118"},
            {"MP", "98", "118"}, {"本能", "20", "134"}, {"经验", "2", "154"}};
        for (String[] l : labels) {
            g.drawString(l[0], Integer.parseInt(l[1]), Integer.parseInt(l[2]));
        }
        String[] tabs = {"装备", "药品", "材料", "任务"};
        for (int i = 0; i < 4; i++) {
            g.setColor(new Color(0x305080));
            g.fillRect(110 + i * 27, 170, 26, 20);
            g.setColor(Color.WHITE);
            g.drawString(tabs[i], 111 + i * 27, 185);
        }
        g.setColor(Color.YELLOW);
        g.drawRect(110, 192, 26, 19);
        g.drawRect(130, 214, 39, 39);
        g.dispose();
        png("ui/frame", img);
        image("ui/ex", 100, 6, Color.CYAN);
        // the equipment screen's role tabs, 6 frames: alive, hurt, fallen, then the same selected
        BufferedImage tabStrip = new BufferedImage(44, 96, BufferedImage.TYPE_INT_ARGB);
        Graphics2D t = tabStrip.createGraphics();
        t.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, 12));
        // Rows 0-2 are alive, hurt and fallen (grey with text), and rows 3-5 repeat them with a
        // yellow border. Each row is 16 px tall.
        for (int i = 0; i < 6; i++) {
            t.setColor(i % 3 == 2 ? Color.GRAY : new Color(0x305080));
            t.fillRect(0, i * 16, 44, 16);
            t.setColor(i >= 3 ? Color.YELLOW : Color.BLACK);
            t.drawRect(0, i * 16, 43, 15);
            if (i % 3 == 2) {
                t.setColor(Color.WHITE);
                t.drawString("倒下", 10, i * 16 + 13);
            }
        }
        t.dispose();
        png("ui/playername", tabStrip);
        image("ui/uihead", 96, 40, new Color(0xC0A080));
    }

    /** .sprite: byte frame count; per frame byte part count, per part short x, y, w, h, srcX, srcY. */
    static void sprite(String name, short[][] frames) throws IOException {
        Data d = new Data();
        d.writeByte(frames.length);
        for (short[] parts : frames) {
            // Parts are six shorts each, so each frame's length must be a multiple of 6. A
            // remainder is still written but not counted.
            d.writeByte(parts.length / 6);
            for (short v : parts) {
                d.writeShort(v);
            }
        }
        d.save(name + ".sprite");
    }

    /** A blank placeholder: one colour with a darker border. */
    static void image(String name, int w, int h, Color color) throws IOException {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = img.createGraphics();
        g.setColor(color);
        g.fillRect(0, 0, w, h);
        g.setColor(color.darker());
        // Drawing the border at w-1, h-1 keeps it inside the image.
        g.drawRect(0, 0, w - 1, h - 1);
        g.dispose();
        png(name, img);
    }

    /** A digit strip for Renderer.drawNumber: 0-9 and a minus sign, 11 cells. */
    static void digits(String name, int w, int h, Color color) throws IOException {
        BufferedImage img = new BufferedImage(w * 11, h, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = img.createGraphics();
        g.setColor(color);
        g.setFont(new Font(Font.MONOSPACED, Font.BOLD, h));
        for (int i = 0; i < 11; i++) {
            // Cell 10 is the minus sign. The baseline at h-1 keeps each glyph inside its cell.
            g.drawString(i < 10 ? String.valueOf(i) : "-", i * w, h - 1);
        }
        g.dispose();
        png(name, img);
    }

    static void png(String name, BufferedImage img) throws IOException {
        File f = new File(RES + name + ".png");
        // This creates missing folders such as ui/.
        f.getParentFile().mkdirs();
        ImageIO.write(img, "png", f);
    }

    static class Data extends DataOutputStream {
        Data() {
            super(new ByteArrayOutputStream());
        }

        /**
         * Each call copies the whole buffer.
         */
        byte[] bytes() {
            return ((ByteArrayOutputStream) out).toByteArray();
        }

        void save(String name) throws IOException {
            // The path is relative to the working directory, hence running from the repository
            // root.
            File f = new File(RES + name);
            f.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(f)) {
                ((ByteArrayOutputStream) this.out).writeTo(out);
            }
        }
    }
}
