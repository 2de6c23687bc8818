/*
 * Plain data record; only the two-argument constructor sets fields (label and key), leaving the
 * rest at their defaults.
 */
package unnamed;

public final class Token {
    public String label;

    public String key;

    public byte kind;

    public int[] ranges;

    public byte count;

    public byte jumpTarget;

    public byte level;

    public Token() {
    }

    public Token(String label, String key) {
        this.label = label;
        this.key = key;
    }
}
