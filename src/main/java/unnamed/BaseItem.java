package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

/**
 * 打包的资源文件: short 条目数, 每个条目 int 长度, 然后各条目的字节依次相连
 */
public class BaseItem {
    private byte[] data;
    private int[] offsets; // 各条目的起点, 最后一个是末尾

    public final void open(String path, boolean flag) {
        data = IoUtil.decode(path, flag);
        try {
            DataInputStream in = IoUtil.openStream(data);
            int count = in.readShort();
            offsets = new int[count + 1];
            // The first entry starts right after the header, which is 2 bytes of count plus 4 per
            // length, so 3 entries start at 14.
            offsets[0] = 2 + 4 * count;
            for (int i = 0; i < count; i++) {
                offsets[i + 1] = offsets[i] + in.readInt();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    // 第 index 个条目的数据流
    public final DataInputStream openStream(int index) {
        // index runs from 0 to count - 1, and offsets holds count + 1 bounds.
        return new DataInputStream(new ByteArrayInputStream(data, offsets[index],
                offsets[index + 1] - offsets[index]));
    }
}
