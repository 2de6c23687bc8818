/*
 * Holds one event script read from a DataInputStream: an id, a parameter count, and a list of
 * Payload entries, each read by Payload.read in order from the same stream.
 */
package unnamed;

import java.io.DataInputStream;
import java.util.Vector;

/**
 * 事件脚本
 */
public final class ScriptFunction {

    /**
     * 事件标识及参数个数
     */
    public int scriptId, paramCount;

    /**
     * 事件响应数据
     */
    public final Vector entries;

    public ScriptFunction() {
        entries = new Vector();
    }

    /**
     * 从数据流加载数据
     * (1)事件标识 2B（启用 saveScript 时其后再跳过 2B）
     * (2)参数个数 1B
     * (3)响应数量 2B
     * (4)各响应数据
     * @param dis 数据流
     */
    public final void read(DataInputStream dis) {
        try {
            this.scriptId = dis.readShort();
            // The stream layout depends on this setting, so a stream must be read with the same
            // setting it was written with.
            if (Screen.isEnabled("saveScript")) {
                dis.readShort();
            }
            this.paramCount = dis.readByte();
            final int len = dis.readShort();

            for (int i = 0; i < len; i++) {
                final Payload payload = new Payload();
                payload.read(dis);
                this.entries.addElement(payload);
            }
        } catch (Exception ex) {
            // Any read error is printed and swallowed, so the fields and entries keep whatever was
            // read before the failure.
            ex.printStackTrace();
        }
    }

}
