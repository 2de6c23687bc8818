package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * 有对话和存档状态的 NPC
 */
public class Persistable extends MapEntity {
    public int id;
    public int mapId; // 所在的地图
    public Message message; // 对话内容
    public boolean used; // 宝箱已开
    public MapEntity host = this; // 随本 NPC 改变状态的地图实体
    private String name;
    private String title;

    public final String getName() {
        return name;
    }

    public final String getTitle() {
        return title;
    }

    // 记录: short 地图, short id, UTF 名字, UTF 称号, UTF 对话, short 外形, short x, short y, byte 状态, 是否用过, 是否出现
    public void readFrom(DataInputStream in) throws IOException {
        mapId = in.readShort();
        id = in.readShort();
        name = in.readUTF();
        title = in.readUTF();
        message = new Message(in.readUTF());
        baseFace = in.readShort();
        // Only baseFace is stored. Any face set later is lost on reload.
        setFace(baseFace);
        setPosition(in.readShort(), in.readShort());
        state = in.readByte();
        used = in.readBoolean();
        active = in.readBoolean();
    }

    /**
     * Position is written as shorts and state as a byte, so values outside those ranges are
     * truncated.
     */
    public void writeTo(DataOutputStream out) throws IOException {
        out.writeShort(mapId);
        out.writeShort(id);
        out.writeUTF(name);
        out.writeUTF(title);
        out.writeUTF(message.text);
        out.writeShort(baseFace);
        out.writeShort(x);
        out.writeShort(y);
        out.writeByte(state);
        out.writeBoolean(used);
        out.writeBoolean(active);
    }

    // 清除临时的状态
    public void removeTemporary() {
        // Only pending is cleared. All fields that writeTo saves are kept.
        pending = false;
    }
}
