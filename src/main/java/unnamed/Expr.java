/*
 * Holds one expression as a token list read from a stream: a signed byte count, then that many
 * Values, each reading itself.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

public final class Expr {
    public final Vector tokens;

    public Expr() {
        this.tokens = new Vector();
    }

    private final void addToken(Value value) {
        this.tokens.addElement(value);
    }

    public final void load(DataInputStream in) {
        // On IOException the trace is printed and the tokens read so far stay in the list.
        try {
            int nargs = in.readByte();
            for (int i = 0; i < nargs; i++) {
                Value r = new Value();
                r.read(in);
                this.addToken(r);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
