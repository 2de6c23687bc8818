/*
 * Builds a string lookup table from a byte buffer holding a count byte followed by that many key
 * and value UTF string pairs; typed getters read the stored text.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Hashtable;

public final class StringTable extends Hashtable {

    public StringTable(byte[] b) {
        try {
            readTable(b);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void readTable(byte[] buf) throws IOException {
        DataInputStream is = IoUtil.openStream(buf);
        // The count is a signed byte, so at most 127 pairs are read, and a negative count reads
        // none.
        byte count = is.readByte();
        for (int i = 0; i < count; i++)
            this.put(is.readUTF(), is.readUTF());
    }

    public String getString(String key) {
        return ((String) super.get(key));
    }

    public int getInt(String key) {
        return IoUtil.parseInt(getString(key));
    }

    public boolean getBoolean(String key) {
        // The key must be present; only the exact text "true" gives true.
        if (getString(key).equals("true")) {
            return true;
        } else {
            return false;
        }

    }

    public void putString(String key, String value) {
        // Nulls are skipped because a Hashtable cannot store them.
        if (key == null || value == null) {
            return;
        }
        this.put(key, value);
    }
}
