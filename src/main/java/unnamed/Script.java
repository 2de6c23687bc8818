/*
 * Interprets compiled script data: load reads a table of functions and a top-level command list,
 * and execute walks a command list with a program counter, branching on each Payload's kind to
 * test, return, assign, call or jump. Expressions go through evalArgument, which first replaces
 * variable references and nested calls with their values. It then classifies the resulting tokens
 * with a bitmask and folds them as numbers, strings or booleans. Globals live in one Writer owned
 * by the Script, while each script-function call gets a fresh Writer scope holding its arguments.
 * Calls that match no script function fall back to the native list.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

public final class Script {

    /**
     * Top-level command list filled by load; the other lists passed to execute come from
     * ScriptFunction entries or index expressions.
     */
    public final Vector commands;

    /**
     * Script functions in load order; findFunction returns the first with a matching scriptId, so
     * with duplicate ids the earlier one wins.
     */
    private final Vector functions;

    /**
     * 全局变量的存储区
     */
    private final Writer globals;

    /**
     * Native handlers tried in insertion order once no script function matches; the constructor
     * puts the shared builtins first.
     */
    private final Vector natives;

    /**
     * A single static instance, so every Script shares the same builtins object.
     */
    private static final BuiltinSet builtins = new BuiltinSet();

    public Script() {
        functions = new Vector();
        globals = new Writer();
        commands = new Vector();
        natives = new Vector();
        this.addNative(builtins);
    }

    public final void addNative(NativeFunction nf) {
        this.natives.addElement(nf);
    }

    /**
     * Stream layout: a signed byte function count, each function's data, a signed short command
     * count, then each Payload. A negative count reads nothing. The stream is closed after the
     * last command; on IOException the trace is printed and whatever was read so far stays loaded.
     */
    public final void load(DataInputStream in) {
        try {
            int functionCount = in.readByte();
            for (int i = 0; i < functionCount; i++) {
                ScriptFunction f = new ScriptFunction();
                f.read(in);
                this.functions.addElement(f);
            }
            int commandCount = in.readShort();
            for (int i = 0; i < commandCount; i++) {
                Payload payload = new Payload();
                payload.read(in);
                this.commands.addElement(payload);
            }
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 从指定命令开始执行
     * @return 遇到返回命令时返回其结果, 否则返回null
     */
    public final Object execute(Writer bindings, Vector commands, int pc)
            throws Exception {
        // Declared outside the loop so the catch block can report the line field of the command
        // that failed.
        Payload payload = null;
        // Running off the end of the list ends execution with null; a jump whose target is the
        // list size or beyond does the same.
        while (pc < commands.size()) {
            try {
                payload = (Payload) commands.elementAt(pc);
                switch (payload.kind) {
                    // 条件为假时跳转
                    case 0:
                        // The condition must evaluate to a Value; a false flag continues at
                        // payload.target without the increment, a true one falls through to pc+1.
                        boolean test = ( (Value) this.evalCall(payload, bindings)).
                                         flag;
                        if (!test) {
                            pc = payload.target;
                            continue;
                        }
                        break;
                    // 返回
                    case 1:
                        // A call, invoke or evalIntArray run of this list stops here and hands
                        // this value to its caller.
                        return this.evalCall(payload, bindings);
                    // 声明变量, 赋值
                    case 2:
                    case 3:
                        // Kind 2 also declares the variable before assigning; assign tells the two
                        // apart by payload.kind.
                        this.assign(payload, bindings);
                        break;
                    // 调用函数
                    case 4:
                        this.invoke(payload, bindings);
                        break;
                    // 跳转
                    case 5:
                        // continue skips the pc++ below, so target is the absolute index of the
                        // next command.
                        pc = payload.target;
                        continue;
                    default:
                        break;
                }
                pc++;
            } catch (Exception e) {
                // Any failure in a command, such as an unknown function or a type error, is
                // printed with the command's line and ends this list with null instead of
                // propagating, so call still returns true after a failed command.
                System.out.println("\u884c\u53f7:" + payload.line + "," +
                                   e.getMessage());
                e.printStackTrace();
                return null;
            }
        }
        return null;
    }

    /**
     * Performs one command and returns the index of the next one, matching execute for kinds 0, 2,
     * 3, 4 and 5. A return command (kind 1) is not evaluated here and, like unknown kinds, just
     * advances to pc+1.
     */
    public final int executeStep(Writer bindings, Payload payload, int pc)
            throws Exception {
        switch (payload.kind) {
            case 0:
                boolean test = ( (Value) this.evalCall(payload, bindings)).flag;
                if (!test) {
                    return payload.target;
                }
                break;
            case 2:
            case 3:
                this.assign(payload, bindings);
                break;
            case 4:
                this.invoke(payload, bindings);
                break;
            case 5:
                return payload.target;
            default:
                break;
        }
        pc++;
        return pc;
    }

    /**
     * Runs function name with an empty local scope; returns false when no loaded function has that
     * scriptId.
     */
    public final boolean call(int name) {
        return this.call(name, new Writer());
    }

    public final boolean call(int name, Writer bindings) {
        ScriptFunction function = this.findFunction(name);
        if (function != null) {
            try {
                this.execute(bindings, function.entries, 0);
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Empties expr and replaces it with one Value holding the toString of every token whose type
     * is not 0, in order, so operator and bracket tokens add nothing to the text.
     */
    private static final void concatStrings(Vector expr) {
        StringBuffer sb = new StringBuffer();
        while (expr.size() > 0) {
            Value token = (Value) Script.popFirst(expr);
            if (token.type != 0) {
                sb.append(token.toString());
            }
        }
        Script.pushFirst(expr, new Value(sb.toString()));
    }

    /**
     * 合并一步数值运算(括号, 取负值, 二元运算)
     */
    private static final void foldNumbers(Vector expr) {
        // End of expression
        if (expr.size() == 1) {
            return;
        }

        // Remove next token
        Value head = (Value) Script.popFirst(expr);
        // Each call performs at most one reduction and keeps the rest of expr in order; tokens
        // popped for inspection are pushed back after the tail is folded, and evalArgument loops
        // until one token is left.
        if (head.type == 0) {
            switch (head.num) {
                // Drops the token and folds the rest
                case 1:
                    // Token 1 is discarded and folding continues from the following token.
                    Script.foldNumbers(expr);
                    break;
                // Negates arguments
                case 2:
                    Value negated = (Value) Script.popFirst(expr);
                    // -(5) becomes -5
                    if (negated.type == 2) {
                        Script.pushFirst(expr,
                                         new Value( -negated.num));
                    } else {
                        // When the operand is not yet a number, the tail is folded one step first
                        // and the negation token is put back, so the operand is reduced before it
                        // is negated.
                        Script.pushFirst(expr, negated);
                        Script.foldNumbers(expr);
                        Script.pushFirst(expr, head);
                        Script.foldNumbers(expr);
                    }
                    break;
                // Solves inner level
                case 14:
                    // Folds one step inside the bracket; when the folded value is directly
                    // followed by token 15, both brackets are dropped. Example: for [14, 2, op, 3,
                    // 15] with op of priority 2 to 5, the inner call folds 2 op 3 because 15
                    // follows, giving [r, 15], and this case leaves just [r].
                    Script.foldNumbers(expr);
                    Value arg = (Value) Script.popFirst(expr);
                    Value after = (Value) Script.popFirst(expr);
                    if (after.num == 15) {
                        Script.pushFirst(expr, arg);
                    } else {
                        // Otherwise the three tokens are restored with the bracket in front and
                        // another step is taken, so nested brackets reduce from the inside out.
                        Script.pushFirst(expr, after);
                        Script.pushFirst(expr, arg);
                        Script.pushFirst(expr, head);
                        Script.foldNumbers(expr);
                    }
                    break;
            }
            return;
        }

        // Solve operations
        if (head.type == 2) {
            // A number is expected to be followed by an operator and a right operand; near the end
            // of expr these pops return null.
            Value op = (Value) Script.popFirst(expr);
            Value arg2 = (Value) Script.popFirst(expr);

            // Solve operator priority
            switch (op.priority) {

                // Highest priority: folds right away
                case 1:
                    // Priority-1 operators apply as soon as the right operand is a number,
                    // whatever follows. Example: x=6 and y=2 become one Value holding op.apply(6,
                    // 2).
                    if (arg2.type == 2) {
                        int x = head.num;
                        int y = arg2.num;
                        Script.pushFirst(expr,
                                         new Value(op.
                                apply(x, y)));
                    } else {
                        // A right operand that is not a number is folded one step on its own
                        // first, then op and head are restored and folded again.
                        Script.pushFirst(expr, arg2);
                        Script.foldNumbers(expr);
                        Script.pushFirst(expr, op);
                        Script.pushFirst(expr, head);
                        Script.foldNumbers(expr);
                    }
                    break;

                case 2:
                case 3:
                case 4:
                case 5:
                    // Folds now if the next operator binds less tightly or closes a bracket
                    boolean canFold = false;
                    // canFold stays false when the right operand is not a number, which sends it
                    // to the recursive branch below.
                    if (arg2.type == 2) {
                        // No token after the operand means this is the last operation, so it
                        // folds.
                        if (expr.size() == 0) {
                            canFold = true;
                        } else {
                            Value nextValue = (Value) Script.popFirst(
                                    expr);
                            if (nextValue != null) {
                                // A larger priority number binds less tightly, and equal
                                // numbers fold from the left. For example 1+2*3 does not fold
                                // the + because * has the smaller number, but 1*2+3 folds 1*2
                                // first and 5-2-1 folds 5-2.
                                canFold = (nextValue.priority >= op.
                                        priority)
                                        ||
                                        (nextValue.num == 15);
                                Script.pushFirst(expr, nextValue);
                            }
                        }
                    }

                    if (canFold) {
                        int x = head.num;
                        int y = arg2.num;
                        Script.pushFirst(expr,
                                         new Value(op.
                                apply(x, y)));
                    } else {
                        // If not, restore removed tokens and solve recursively
                        Script.pushFirst(expr, arg2);
                        // For 1+2*3 the tail 2*3 is folded to 6, then + and 1 are put back and the
                        // recursive call folds 1+6 to 7.
                        Script.foldNumbers(expr);
                        Script.pushFirst(expr, op);
                        Script.pushFirst(expr, head);
                        Script.foldNumbers(expr);
                    }
                    break;
                default:
                    break;
            }

            // Found close brace, restore tokens and exit
            if (op.num == 15) {
                // arg2 is null when nothing followed the bracket.
                if (arg2 != null) {
                    Script.pushFirst(expr, arg2);
                }
                Script.pushFirst(expr, op);
                Script.pushFirst(expr, head);
                return;
            }
        }
    }

    private static final void foldBooleans(Vector expr) {
        // End of expression
        if (expr.size() == 1) {
            return;
        }

        // Remove next token
        Value head = (Value) Script.popFirst(expr);
        // Same one-step scheme as foldNumbers, over booleans and numeric comparisons; evalArgument
        // calls it until one token is left.
        if (head.type == 0) {
            switch (head.num) {
                // Solves inner level
                case 14:
                    // Brackets are handled as in foldNumbers, except that the closing token must
                    // also be of type 0.
                    Script.foldBooleans(expr);
                    Value arg = (Value) Script.popFirst(expr);
                    Value after = (Value) Script.popFirst(expr);
                    if ( (after.type == 0) &&
                        (after.num == 15)) {
                        Script.pushFirst(expr, arg);
                    } else {
                        Script.pushFirst(expr, after);
                        Script.pushFirst(expr, arg);
                        Script.pushFirst(expr, head);
                        Script.foldBooleans(expr);
                    }
                    break;
                // Negates arguments
                case 11:
                    // Token 11 inverts a boolean operand; a non-boolean operand is reduced one
                    // step first and the 11 is put back.
                    Value negated = (Value) Script.popFirst(expr);
                    if (negated.type == 5) {
                        Script.pushFirst(expr,
                                         new Value(!negated.flag));
                    } else {
                        Script.pushFirst(expr, negated);
                        Script.foldBooleans(expr);
                        Script.pushFirst(expr, head);
                        Script.foldBooleans(expr);
                    }
                    break;
            }
            return;
        }

        // Treat number comparisson
        if (head.type == 2) {
            // A number here starts a comparison: method picks the test and value's num is the
            // right side. An unlisted method number yields false. Example: 3, method 5, 2 becomes
            // true because 3 > 2.
            int x = head.num;
            Value method = (Value) Script.popFirst(expr);
            Value value = (Value) Script.popFirst(expr);
            int y = value.num;

            boolean cmp = false;
            switch (method.num) {
                case 5:
                    cmp = (x > y);
                    break;
                case 6:
                    cmp = (x < y);
                    break;
                case 8:
                    cmp = (x >= y);
                    break;
                case 9:
                    cmp = (x <= y);
                    break;
                case 10:
                    cmp = (x != y);
                    break;
                case 16:
                    cmp = (x == y);
                    break;
            }
            Script.pushFirst(expr, new Value(cmp));
            return;
        }

        // Treat boolean
        if (head.type == 5) {
            // A boolean is followed by a connective and its right operand; connective 12 binds
            // tighter than 13, as the look-ahead in case 13 shows.
            Value op = (Value) Script.popFirst(expr);
            Value arg = (Value) Script.popFirst(expr);

            switch (op.num) {
                // 与, 或
                case 12:
                    // With 12 both sides combine at once when the right side is already a boolean;
                    // otherwise the right side is reduced first and the three tokens are restored.
                    if (arg.type == 5) {
                        boolean result = head.flag && arg.flag;
                        Script.pushFirst(expr,
                                         new Value(result));
                        break;
                    } else {
                        Script.pushFirst(expr, arg);
                        Script.foldBooleans(expr);
                        Script.pushFirst(expr, op);
                        Script.pushFirst(expr, head);
                        Script.foldBooleans(expr);
                        return;
                    }
                case 13:
                    // Folds now unless an "and" follows
                    boolean canFold = false;
                    // 13 folds when the right side is a boolean and either nothing follows or the
                    // next token is type 0 and not 12; a next token of any other type also blocks
                    // folding. Example: true 13 false 12 false first reduces false 12 false,
                    // giving true 13 false, then true.
                    if (arg.type == 5) {
                        if (expr.size() == 0) {
                            canFold = true;
                        } else {
                            Value nextVal = (Value) Script.popFirst(expr);
                            if (nextVal.type == 0) {
                                canFold = (nextVal.num != 12);
                            }
                            Script.pushFirst(expr, nextVal);
                        }
                    }

                    if (canFold) {
                        boolean result = head.flag || arg.flag;
                        Script.pushFirst(expr,
                                         new Value(result));
                        return;
                    } else {
                        Script.pushFirst(expr, arg);
                        Script.foldBooleans(expr);
                        Script.pushFirst(expr, op);
                        Script.pushFirst(expr, head);
                        Script.foldBooleans(expr);
                        return;
                    }
                // A closing token after a boolean ends this level: the tokens go back unchanged so
                // the caller's case 14 can drop the brackets.
                case 15:
                    if (arg != null) {
                        Script.pushFirst(expr, arg);
                    }
                    Script.pushFirst(expr, op);
                    Script.pushFirst(expr, head);
                    return;
            }
        }
    }

    /**
     * 返回表达式子的的算计结果
     */
    private final Object evalCall(Payload payload, Writer bindings)
            throws Exception {
        // Conditions, returns and assignments share this, and each uses only the first expression
        // in args.
        Vector args = payload.args;
        // 若参数大于0个时, 对下标为0的表达式求值, 否则返回空值
        if (args.size() > 0) {
            Expr expr = (Expr) args.elementAt(0);
            return this.evalArgument(payload, expr, bindings);
        }
        return null;
    }

    private final Object evalArgument(Payload payload,
                                      Expr argument, Writer bindings)
            throws Exception {
        // References and nested calls are resolved first, so the list can hold Values, ArrayRefs,
        // other call results and nulls.
        Vector expr = this.evalArguments(payload, argument, bindings);

        // Each bit records one kind of token seen. Type 0 tokens count only when isClose() is
        // true, and anything that is neither a Value nor an ArrayRef, including null, counts as an
        // object.
        final int hasNumber = 1;
        final int hasString = 2;
        final int hasBoolean = 4;
        final int array = 8;
        final int hasCloseToken = 16;
        final int hasObject = 32;
        short op = 0;
        Object token;

        for (int i = 0; i < expr.size(); i++) {
            token = expr.elementAt(i);
            if (Script.isToken(token)) {
                switch (((Value) token).type) {
                    case 0:
                        if (((Value) token).isClose()) {
                            op |= hasCloseToken;
                        }
                        break;

                    case 2:
                        op |= hasNumber;
                        break;

                    case 3:
                        op |= hasString;
                        break;

                    case 5:
                        op |= hasBoolean;
                        break;
                }
            } else if (Script.isArray(token)) {
                op |= array;
            } else {
                op |= hasObject;
            }
        }

        int nType;
        // Only numbers gives number folding; any string with no close token or object gives
        // concatenation; only arrays, or only objects, returns the last token as is. Booleans or
        // close tokens mixed only with numbers give boolean evaluation, and every other mix,
        // including an empty expression, throws. Example: a number and a string concatenate, while
        // an array with a number throws.
        if (!((op & hasNumber) != 0 && (op & hasString) == 0 &&
              (op & array) == 0 && (op & hasBoolean) == 0 &&
              (op & hasCloseToken) == 0 && (op & hasObject) == 0)) {
            if ((op & hasString) != 0 && (op & hasCloseToken) == 0 &&
                (op & hasObject) == 0) {
                nType = hasString;
            } else if ((op & hasBoolean) == 0 && (op & hasCloseToken) == 0 ||
                       (op & hasString) != 0 || (op & array) != 0 ||
                       (op & hasObject) != 0) {
                if ((op & array) != 0 && (op & hasString) == 0 &&
                    (op & hasNumber) == 0 && (op & hasBoolean) == 0 &&
                    (op & hasCloseToken) == 0 && (op & hasObject) == 0) {
                    nType = array;
                } else if ((op & hasObject) != 0 && (op & array) == 0 &&
                           (op & hasString) == 0 && (op & hasNumber) == 0 &&
                           (op & hasBoolean) == 0 &&
                           (op & hasCloseToken) == 0) {
                    nType = hasObject;
                } else {
                    throw new Exception("类型错误！");
                }
            } else {
                nType = hasBoolean;
            }
        } else {
            nType = hasNumber;
        }

        Object result = null;
        switch (nType) {
            case hasNumber:
                // foldNumbers reduces one step per call, so this loop runs until one token is
                // left.
                while (expr.size() > 1) {
                    Script.foldNumbers(expr);
                }
                result = Script.popLast(expr);
                break;

            case hasString:
                Script.concatStrings(expr);
                result = Script.popLast(expr);
                break;

            case hasBoolean:
                // solved collects the token list for foldBooleans; at each split token (type 0
                // with isOpen() true), the numeric runs on both sides are folded to single values
                // first.
                Vector solved = new Vector();
                Vector sub = new Vector();
                while (expr.size() > 0) {
                    Value tk = (Value) Script.popFirst(expr);
                    sub.removeAllElements();
                    // 先合并左侧的数值运算
                    if ( (tk.type == 0) && (tk.isOpen())) {
                        // Walks solved backwards to gather the left run, stopping at a close token
                        // or at a 14 with no pending 15; recur counts the 15 tokens passed so a
                        // bracketed group stays whole. The stopping token is put back on solved.
                        int recur = 0;
                        Value solvedToken;
                        while (solved.size() > 0) {
                            solvedToken = (Value) Script.popLast(solved);

                            if (solvedToken.type == 0) {
                                if (solvedToken.num == 15) {
                                    recur++;
                                }
                                if (solvedToken.isClose() ||
                                    ( (solvedToken.num == 14) &&
                                     (recur == 0))) {
                                    Script.pushLast(solved, solvedToken);
                                    break;
                                } else if (solvedToken.num == 14) {
                                    recur--;
                                }
                            }

                            // Prepending keeps sub in left-to-right order.
                            Script.pushFirst(sub, solvedToken);
                        }

                        while (sub.size() > 1) {
                            Script.foldNumbers(sub);
                        }

                        // With nothing on the left, sub stays empty and nothing is pushed.
                        if (sub.size() > 0) {
                            Value solvedExp = (Value) Script.popFirst(sub);
                            Script.pushLast(solved, solvedExp);
                        }
                    }
                    Script.pushLast(solved, tk);
                    sub.removeAllElements();
                    // 再合并右侧的数值运算
                    if ( (tk.type == 0) && (tk.isOpen())) {
                        // Mirror of the left scan: takes tokens from expr up to a close token or a
                        // 15 with no pending 14, counting 14 tokens in t2, and puts the stopping
                        // token back at the front of expr so the outer loop reads it next.
                        int t2 = 0;
                        while (expr.size() > 0) {
                            tk = (Value) Script.popFirst(expr);
                            if (tk.type == 0) {
                                byte mtdConst = (byte) tk.num;
                                if (mtdConst == 14) {
                                    t2++;
                                }
                                if (tk.isClose() ||
                                    ( (mtdConst == 15) &&
                                     t2 == 0)) {
                                    Script.pushFirst(expr, tk);
                                    break;
                                } else if (mtdConst == 15) {
                                    t2--;
                                }
                            }

                            Script.pushLast(sub, tk);
                        }
                        while (sub.size() > 1) {
                            Script.foldNumbers(sub);
                        }
                        if (sub.size() > 0) {
                            Value temp = (Value) Script.popFirst(sub);
                            Script.pushLast(solved, temp);
                        }
                    }
                }

                // foldBooleans reduces one step per call until one Value remains.
                while (solved.size() > 1) {
                    Script.foldBooleans(solved);
                }
                result = Script.popLast(solved);
                break;

            case array:
                result = Script.popLast(expr);
                break;

            case hasObject:
                result = Script.popLast(expr);
                break;
        }
        return result;
    }

    /**
     * 解析表达式中的引用
     * @return 词法单元及引用的值组成的列表
     */
    private final Vector evalArguments(Payload payload, Expr e2,
                                       Writer bindings)
            throws Exception {
        Vector result = new Vector();
        Vector e2Tokens;
        Object token;
        e2Tokens = e2.tokens;
        int i = 0; // 令i为下标的简写
        while (i < e2Tokens.size()) { // while循环(当i小于e2Token的元素个数时持续)
            token = null;
            Value tk = (Value) e2Tokens.elementAt(i);
            // Types 0, 2, 3 and 5 are literal tokens kept as they are; 1 and 6 are variable
            // references read from the local scope or the globals; 4 runs the call stored in the
            // payload's argument slot tk.num; any other type adds null.
            switch (tk.type) {
                case 0:
                case 2:
                case 3:
                case 5:
                    token = tk;
                    break;
                case 1:
                case 6:
                    token = this.lookupVariable(tk, bindings);
                    break;
                case 4:
                    token = this.invoke(payload.argument(tk.num),
                                                bindings);
                    break;
            }

            result.addElement(token);
            i++;
        }
        return result;
    }

    /**
     * 寻找function
     * @return 编号为name的函数, 找不到时返回null
     */
    private final ScriptFunction findFunction(int name) {
        ScriptFunction entry;
        if (this.functions == null) {
            return null;
        }
        for (int i = 0; i < this.functions.size(); i++) {
            entry = (ScriptFunction) this.functions.elementAt(i);
            if (entry.scriptId == name) {
                return entry;
            }
        }
        return null;
    }

    private final Object invoke(Payload payload, Writer bindings)
            throws Exception {
        Vector actuals = payload.args;
        Vector arguments = new Vector();
        // Arguments that evaluate to null are skipped, so later arguments shift into their
        // positions.
        if (actuals.size() > 0) { // If actuals greater than 0
            for (int i = 0; i < actuals.size(); i++) {
                Object result = this.evalArgument(payload,
                                                  (Expr) actuals.elementAt(i),
                                                  bindings);
                if (result != null) {
                    // pushFirst stores the values in reverse: arguments a, b become [b, a].
                    Script.pushFirst(arguments, result);
                }
            }
        }

        // For calls, payload.target holds the function number.
        ScriptFunction function = this.findFunction(payload.target);
        if (function != null) {
            Writer scope = new Writer();
            // popLast takes the values back in call order, so parameter 0 gets a and parameter 1
            // gets b. When fewer values than paramCount were given, popLast yields null for the
            // rest, and extra values are ignored.
            if (arguments.size() > 0) {
                int i = 0;
                for (; i < function.paramCount; i++) {
                    scope.add(Script.popLast(arguments));
                }
            }
            // The body runs in the new scope, so it sees its parameters and the globals but not
            // the caller's locals.
            return this.execute(scope, function.entries, 0);
        } else {
            // Natives receive the reversed list, last argument first, together with the function
            // number.
            for (int i = 0; i < this.natives.size(); i++) {
                NativeFunction nativeFunction = (NativeFunction) this.natives.
                        elementAt(i);
                if (nativeFunction.matches(payload.target)) {
                    return nativeFunction.dispatch(arguments,
                            payload.target);
                }
            }
        }
        // Reached when neither a script function nor any native claims the number.
        throw new Exception("找不到函数号:" + payload.target);
    }

    private final Object lookupVariable(Value r, Writer scope)
            throws Exception {
        return this.lookupVariable(r, scope, false);
    }

    private final Object lookupVariable(Value r, Writer scope,
                                        boolean isAssignment)
            throws Exception {
        // An Integer in the slot, such as the placeholder a kind 2 declaration stores, counts as
        // unset: reading it outside an assignment throws, while an empty slot returns null.
        int i = r.num;
        Object value = null;
        if (r.type == 6) {
            value = this.globals.get(i);
        } else {
            value = scope.get(i);
        }

        if (value != null) {
            if ( !isAssignment && (value instanceof Integer)) {
                throw new Exception("没找到变量！");
            }
            return value;
        }
        return null;
    }

    private final int[] evalIntArray(Writer bindings, Vector expressions)
            throws Exception {
        // Each index comes from running the index command list from position i, so entry i must
        // reach a kind 1 return whose Value supplies the number.
        final int[] result = new int[expressions.size()];
        for (int i = 0; i < result.length; i++) {
            Value r = (Value) this.execute(bindings, expressions, i);
            result[i] = r.num;
        }
        return result;
    }

    private final void assign(Payload payload, Writer bindings)
            throws Exception {
        Value r = payload.lhs;
        int[] indexes = null;
        Vector rhsIndexExpressions;
        // Array reference
        if ( (rhsIndexExpressions = r.indices).size() > 0) {
            // Indexes are evaluated before the declaration, so a declared array is built from
            // these values.
            indexes = this.evalIntArray(bindings, rhsIndexExpressions);
        }

        // Type 6 targets live in globals, every other target in the current bindings.
        Writer scope = (r.type == 6) ? this.globals :
                       bindings;
        // Variable declaration
        if (payload.kind == 2) {
            ArrayRef array = null;
            if (indexes != null) {
                array = new ArrayRef(indexes);
            }

            if (array == null) {
                // A declaration appends to the chosen scope: an Integer 0 placeholder for a plain
                // variable, or an ArrayRef built from the indexes.
                scope.add(new Integer(0));
            } else {
                scope.add(array);
            }
        }


        Vector args = payload.args;
        if (args.size() > 0) {
            int i = r.num;
            // The old value is looked up in bindings even when the target is global (type 6 is
            // resolved inside lookupVariable), and only its presence is used. With indexes, it
            // must be an ArrayRef. A declared placeholder may be assigned by either kind.
            Object old = this.lookupVariable(r, bindings, true);
            Object result = this.evalCall(payload, bindings);
            // A null value leaves the variable unchanged.
            if (result != null) {
                if (old != null) {
                    // An indexed assignment writes one element of the existing ArrayRef instead of
                    // replacing the variable.
                    if (indexes != null) {
                        ( (ArrayRef) old).setElement(indexes, result);
                    } else {
                        scope.setVar(i, result);
                    }
                } else {
                    scope.setVar(i, result);
                }
            }
        }
    }

    private static final boolean isArray(Object o) {
        if (o instanceof ArrayRef) {
            return true;
        }
        return false;
    }

    private static final boolean isToken(Object o) {
        if (o instanceof Value) {
            return true;
        }
        return false;
    }

    private static final Object popFirst(Vector v) {
        // Returns null on an empty vector instead of throwing; the fold routines rely on this when
        // they read past the end.
        if (v.size() <= 0) {
            return null;
        }
        Object head = v.firstElement();
        if (v.size() > 0) {
            v.removeElementAt(0);
        }
        return head;
    }

    /**
     * Pops the last element in a vector
     */
    public static final Object popLast(Vector v) {
        // Same null-on-empty rule as popFirst; invoke uses it to pass null for missing parameters.
        if (v.size() <= 0) {
            return null;
        }
        Object last = v.lastElement();
        if (v.size() > 0) {
            v.removeElementAt(v.size() - 1);
        }
        return last;
    }

    private static final void pushFirst(Vector v, Object obj) {
        // Inserting at index 0 shifts every element, so each push costs time proportional to the
        // vector's size.
        v.insertElementAt(obj, 0);
    }

    private static final void pushLast(Vector v, Object o) {
        v.addElement(o);
    }
}
