package unnamed;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

public class ScriptTest {
    /**
     * A symbol's index is the operator code tok writes after tag 0. The nulls keep codes 0 and 7
     * unused, so the later symbols keep their indices.
     */
    static final List<String> OPS = Arrays.asList(null, "+", "-", "*", "/", ">", "<", null, ">=",
        "<=", "!=", "!", "&&", "||", "(", ")", "==");
    static final StringBuffer log = new StringBuffer();

    @BeforeClass
    public static void startGame() throws Exception {
        Host.start(); // Screen (settings) and IoUtil need the MIDP runtime
    }

    /** Logs each call as id(args) in the order the natives pop them. */
    static class Rec implements NativeFunction {
        final String name;
        final int lo, hi;
        int ret;

        Rec(String name, int lo, int hi, int ret) {
            this.name = name;
            this.lo = lo;
            this.hi = hi;
            this.ret = ret;
        }

        public boolean matches(int id) {
            // Bounds are inclusive, so two ranges that share an id, such as 50-60 and 60-70 below,
            // both match it.
            return id >= lo && id <= hi;
        }

        public Object dispatch(Vector args, int id) {
            log.append(name + id + "(");
            // Arguments are logged in the order popLast yields them, until it returns null. A
            // comma goes before every argument except the first, which follows the '(' just
            // written.
            for (Object a; (a = Script.popLast(args)) != null; ) {
                log.append(log.charAt(log.length() - 1) == '(' ? "" : ",").append(a);
            }
            log.append(')');
            return new Value(ret);
        }
    }

    static Object[] e(Object... tokens) {
        return tokens;
    }

    /** A statement in Payload.read's layout. Tokens: Integer, Boolean, an operator, "'text",
     *  "L0"/"G1"/"G1[2]" variables, byte[] a nested call. */
    static byte[] st(int kind, int target, String lhs, Object[]... exprs) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(b);
        Vector calls = new Vector();
        d.writeByte(kind);
        d.writeShort(1);
        d.writeShort(target);
        if (lhs != null) {
            tok(d, lhs, calls);
        }
        d.writeByte(exprs.length);
        for (Object[] expr : exprs) {
            d.writeByte(expr.length);
            for (Object t : expr) {
                tok(d, t, calls);
            }
        }
        d.writeByte(calls.size());
        for (Object c : calls) {
            d.write((byte[]) c);
        }
        return b.toByteArray();
    }

    /**
     * Tags written: 0 operator, 1 local, 2 int, 3 text, 4 nested call, 5 boolean, 6 global.
     */
    static void tok(DataOutputStream d, Object t, Vector calls) throws IOException {
        String s = String.valueOf(t);
        if (t instanceof byte[]) {
            d.writeByte(4);
            // The token holds the call's position in this statement's call list. The call's bytes
            // follow after all expressions.
            d.writeByte(calls.size());
            calls.add(t);
        } else if (t instanceof Integer) {
            d.writeByte(2);
            d.writeInt((Integer) t);
        } else if (t instanceof Boolean) {
            d.writeByte(5);
            d.writeBoolean((Boolean) t);
        } else if (OPS.contains(s)) {
            d.writeByte(0);
            d.writeByte(OPS.indexOf(s));
        } else if (s.startsWith("'")) {
            d.writeByte(3);
            d.writeUTF(s.substring(1));
        } else {
            // A variable is G or L plus one digit, so indices run 0-9. Any longer name counts as
            // indexed, with its subscript taken from the digit at position 3. "G1[2]" gives 6,
            // short 1, byte 1, then a statement holding the expression 2.
            d.writeByte(s.charAt(0) == 'G' ? 6 : 1);
            d.writeShort(s.charAt(1) - '0');
            d.writeByte(s.length() > 2 ? 1 : 0);
            if (s.length() > 2) {
                d.write(st(1, 0, null, e(s.charAt(3) - '0')));
            }
        }
    }

    /** A script image (Script.load): functions, then commands. */
    static Script script(byte[][] functions, byte[]... commands) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(b);
        d.writeByte(functions.length);
        for (byte[] f : functions) {
            d.write(f);
        }
        d.writeShort(commands.length);
        for (byte[] c : commands) {
            d.write(c);
        }
        Script s = new Script();
        s.load(new DataInputStream(new ByteArrayInputStream(b.toByteArray())));
        return s;
    }

    /** A function (ScriptFunction.read) of one statement. */
    static byte[] fn(int id, int params, byte[] body) {
        // fn(7, 2, body) starts 00 07 02 00 01: the id as a big-endian short, the parameter count,
        // then a statement count of 1.
        byte[] r = Arrays.copyOf(new byte[] {(byte) (id >> 8), (byte) id, (byte) params, 0, 1}, 5 + body.length);
        System.arraycopy(body, 0, r, 5, body.length);
        return r;
    }

    static Object run(Script s) throws Exception {
        return s.execute(new Writer(), s.commands, 0);
    }

    static Value eval(Object... tokens) throws Exception {
        return (Value) run(script(new byte[0][], st(1, 0, null, tokens)));
    }

    @Test
    public void foldsExpressions() throws Exception {
        // 8-3+2 and 10-3-2 show that equal ranks fold left to right. 1+2*3 = 7 and 9-4/2 = 7 show
        // that * and / bind tighter. The leading "-" negates the bracket: -(5)+10 = 5.
        assertEquals(7, eval(8, "-", 3, "+", 2).num);
        assertEquals(5, eval(10, "-", 3, "-", 2).num);
        assertEquals(7, eval(1, "+", 2, "*", 3).num);
        assertEquals(7, eval(9, "-", 4, "/", 2).num);
        assertEquals(5, eval("-", "(", 2, "+", 3, ")", "+", 10).num);
        assertEquals("hp:3", eval("'hp:", "+", 3).toString());
        // && binds tighter than ||, so this is 2>1 || (1>2 && 1+1==3), which is true.
        assertTrue(eval(2, ">", 1, "||", 1, ">", 2, "&&", 1, "+", 1, "==", 3).flag);
        assertFalse(eval("(", 2, ">=", 1, "||", 1, "<", 0, ")", "&&", "!", true).flag);
    }

    @Test
    public void jumpsLoop() throws Exception {
        // Kind 0 jumps to its target only when its condition fails, and kind 5 always jumps. The
        // loop therefore ends with L0 = 5.
        Value v = (Value) run(script(new byte[0][],
            st(2, 0, "L0", e(0)),
            st(0, 4, null, e("L0", "<", 5)),
            st(3, 0, "L0", e("L0", "+", 1)),
            st(5, 1, null),
            st(1, 0, null, e("L0"))));
        assertEquals(5, v.num);
    }

    @Test
    public void declaresAndAssignsLocalsGlobalsAndArrays() throws Exception {
        // Step by step: G0 = 10, L0 = 6, G1[2] = 7, G0 = 16, G1[0] = 16, then G1[0] = 16 + 1 = 17.
        // Item 1 is never assigned.
        ArrayRef a = (ArrayRef) run(script(new byte[0][],
            st(2, 0, "G0", e(10)),
            st(2, 0, "G1[3]"),
            st(2, 0, "L0", e("G0", "-", 4)),
            st(3, 0, "G1[2]", e("L0", "+", 1)),
            st(3, 0, "G0", e("G0", "+", "L0")),
            st(3, 0, "G1[0]", e("G0")),
            st(2, 0, "L1"),
            st(3, 0, "L1", e(1)),
            st(3, 0, "G1[0]", e("G0", "+", "L1")),
            st(1, 0, null, e("G1"))));
        assertEquals(17, ((Value) a.items[0]).num);
        assertNull(a.items[1]);
        assertEquals(7, ((Value) a.items[2]).num);
    }

    @Test
    public void callsScriptFunctionWithParameters() throws Exception {
        byte[] minus = fn(7, 2, st(1, 0, null, e("L0", "-", "L1")));
        // The call's expressions bind to L0 and L1 in order, giving 10 - 3 = 7.
        Value v = (Value) run(script(new byte[][] {minus},
            st(1, 0, null, e(st(4, 7, null, e(10), e(3))))));
        assertEquals(7, v.num);
    }

    @Test
    public void nativesAreTriedInOrderAfterScriptFunctions() throws Exception {
        // No A50 appears in the log, so the script function 50 wins over native A. Id 60 goes to
        // A, which was added first, and id 70 goes to B: 100 + 10 + 1 = 111.
        Script s = script(new byte[][] {fn(50, 0, st(1, 0, null, e(100)))},
            st(1, 0, null, e(st(4, 50, null), "+", st(4, 60, null), "+", st(4, 70, null))));
        s.addNative(new Rec("A", 50, 60, 10));
        s.addNative(new Rec("B", 60, 70, 1));
        log.setLength(0);
        assertEquals(111, ((Value) run(s)).num);
        assertEquals("A60()B70()", log.toString());
        try {
            s.executeStep(new Writer(), (Payload) script(new byte[0][], st(4, 99, null)).commands.get(0), 0);
            fail();
        } catch (Exception ex) {
            assertEquals("找不到函数号:99", ex.getMessage());
        }
    }

    @Test
    public void bossScriptLoadsFromThePackAndDispatches() throws Exception {
        BaseItem pack = new BaseItem();
        pack.open(IoUtil.getPath((byte) 5, "boss", (byte) 2), false);
        Script s = new Script();
        Rec battle = new Rec("", 100, 207, 5);
        s.addNative(battle);
        s.load(pack.openStream(1));
        log.setLength(0);
        // 115 returns 5, so the third argument is 5 + 2 = 7. The nested call is logged before the
        // call that holds it.
        assertTrue(s.call(1000));
        assertEquals("115()101(2,1,7,true)115()101(2,2,5,true)107(1,300)107(2,120)107(0,177,0)",
            log.toString());
        log.setLength(0);
        s.call(1001);
        // Every native from 100 to 207 now returns 2, so 106() == 2 holds and the 207 taunt runs.
        battle.ret = 2; // the third round
        Writer scope = new Writer();
        for (int pc = 0; pc < s.commands.size(); ) {
            pc = s.executeStep(scope, (Payload) s.commands.get(pc), pc);
        }
        assertEquals("100(0)106()207(首领：你们撑不过下一回合！)109()", log.toString());
    }

    @Test
    public void derivedAttributeFollowsItsBase() {
        LabelTable.load(IoUtil.getPath((byte) 5, "labels", (byte) 2));
        assertEquals("hp", LabelTable.keyFor(8));
        Writer w = new Writer();
        LabelTable.copyTo(w);
        Group level = (Group) w.get(0);
        Sprite hp = (Sprite) w.get(1);
        assertEquals(8, hp.id);
        // Level 3 plus 2 gives 5. At a scale of 20 per level from labels.bin, hp reads 50 + 5 x 20
        // = 150.
        level.x = 3;
        level.modify(2);
        hp.x = 50;
        hp.updateOffsets();
        assertEquals(50 + 5 * 20, hp.getValue());
    }
}
