package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

/**
 * 资源, 数据流, 图片, 路径, 随机数与字体度量
 */
public final class IoUtil {
    public static final Font defaultFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
    public static final int fontHeight = defaultFont.getHeight();
    public static final int rowHeight = fontHeight + 4; // 列表的行高
    private static final Random random = new Random();
    /**
     * Directory indices 2 to 4 add no prefix.
     */
    private static final String[] DIRS = {"/res/", "/res/ui/", "", "", "", "/res/data/"};
    private static final String[] EXTS = {".png", ".sprite", ".bin", ".mid"};

    public static int charWidth(char c) {
        return defaultFont.charWidth(c);
    }

    public static int stringWidth(String s) {
        return defaultFont.stringWidth(s);
    }

    /**
     * 文本按行宽折行后的行数, 折行规则与 Graphics2.layoutWrappedText 相同
     */
    public static int lineCount(Message message, int lineWidth) {
        final int len = message.length();
        int i = 0, line = 0, lineX = 0;
        while (i < len) {
            final char ch = message.charAt(i);
            if (ch == '\n') {
                lineX = 0;
                line++;
                i++;
                continue;
            }
            lineX += charWidth(ch);
            if (++i >= len) {
                continue;
            }
            final char nextChar = message.charAt(i);
            // Breaks before nextChar when the line already exceeds the width or would with it. A
            // newline makes its own break instead. Width 20 with chars 8 wide breaks after two
            // chars, since 16 + 8 > 20.
            if ((lineX > lineWidth || lineX + charWidth(nextChar) > lineWidth) && nextChar != '\n') {
                lineX = 0;
                line++;
            }
        }
        // Empty text has 0 lines; otherwise the breaks plus one.
        return len == 0 ? 0 : line + 1;
    }

    public static boolean intersects(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2) {
        // Touching edges do not count. Boxes at x 0 width 10 and at x 10 do not intersect.
        return x1 < x2 + w2 && x2 < x1 + w1 && y1 < y2 + h2 && y2 < y1 + h1;
    }

    /**
     * 资源路径: 目录 0 res, 1 res/ui, 5 res/data; 后缀 0 png, 1 sprite, 2 bin, 3 mid
     */
    public static String getPath(byte dir, String name, byte ext) {
        return DIRS[dir] + name + EXTS[ext];
    }

    public static Image loadImage(String path) {
        try {
            return Image.createImage(path);
        } catch (IOException e) {
            System.out.println("no image " + path);
            return null;
        }
    }

    // 资源不存在时返回 null
    public static InputStream openResource(String path) {
        return IoUtil.class.getResourceAsStream(path);
    }

    /**
     * 读出资源的全部字节, 按存储的原样返回
     */
    public static byte[] decode(String path, boolean flag) {
        InputStream in = openResource(path);
        if (in == null) {
            return null;
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            in.close();
            return out.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 读 .sprite 数据: byte 帧数; 每帧 byte 部件数, 每个部件 6 个 short
     */
    public static short[][] loadSpriteData(String path) {
        try {
            DataInputStream in = openStream(decode(path, false));
            short[][] frames = new short[in.readByte()][];
            for (int i = 0; i < frames.length; i++) {
                // Each part is 6 shorts, so 3 parts give 18 values.
                frames[i] = new short[in.readByte() * 6];
                for (int j = 0; j < frames[i].length; j++) {
                    frames[i][j] = in.readShort();
                }
            }
            return frames;
        } catch (IOException e) {
            e.printStackTrace();
            return new short[0][];
        }
    }

    // 数组末尾加 n 个空行
    public static int[][] expand(int[][] rows, int n) {
        int[][] grown = new int[rows.length + n][];
        // The new slots are null, not empty arrays.
        System.arraycopy(rows, 0, grown, 0, rows.length);
        return grown;
    }

    public static DataInputStream openStream(byte[] data) {
        return new DataInputStream(new ByteArrayInputStream(data));
    }

    public static int parseInt(String s) {
        return Integer.parseInt(s);
    }

    // 0 ~ max
    public static int random(int max) {
        return randomRange(0, max);
    }

    // a ~ b, 包含两端
    public static int randomRange(int a, int b) {
        // An empty or reversed range returns a.
        if (b <= a) {
            return a;
        }
        // nextInt(b - a + 1) yields 0..b-a, so both ends are included. a 3, b 5 gives 3, 4 or 5.
        return a + random.nextInt(b - a + 1);
    }

    // 百分之 pct 的机会
    public static boolean roll(int pct) {
        // pct 0 never succeeds and 100 or more always does.
        return random.nextInt(100) < pct;
    }

    public static int randomElement(int[] values) {
        // Random.nextInt throws on an empty array.
        return values[random.nextInt(values.length)];
    }

    // base 的 n 次方, 如物品类别的标志位
    public static int pack(int base, int n) {
        int v = 1;
        // pack(2, 3) is 8; n 0 gives 1.
        for (int i = 0; i < n; i++) {
            v *= base;
        }
        return v;
    }

    // dir 0 上一个, 1 下一个, 首尾相接
    public static int wrapIndex(int i, int n, int dir) {
        if (n <= 0) {
            return 0;
        }
        // With n 5, back from 0 gives 4 and forward from 4 gives 0. Adding n keeps the left
        // operand non-negative for i >= 0.
        return dir == 0 ? (i + n - 1) % n : (i + 1) % n;
    }
}
