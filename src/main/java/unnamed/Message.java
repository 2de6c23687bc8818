package unnamed;

/**
 * 带颜色的文本, 每个字符一种颜色
 */
public class Message {
    public final String text;
    private final int[] colors; // 每个字符的颜色

    public Message(String text) {
        this.text = text;
        // Every character starts white. colors always has the same length as text.
        colors = new int[text.length()];
        for (int i = 0; i < colors.length; i++) {
            colors[i] = 0xFFFFFF;
        }
    }

    public final int length() {
        return text.length();
    }

    public final char charAt(int i) {
        return text.charAt(i);
    }

    // 第 i 个字符的颜色
    public final int colorAt(int i) {
        // i must be below length().
        return colors[i];
    }
}
