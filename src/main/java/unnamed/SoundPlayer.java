package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * 遇敌计数: 主角在地图上每走一步计一次, 走满随机的步数时遇敌
 * (/res/data/encounter<地图>.bin: short 最少步数, short 最多步数)
 */
public final class SoundPlayer {
    public static int pendingMapId = -1; // 无遇敌的地图
    private static boolean on; // 该遇敌了
    private final int minSteps, maxSteps;
    private int steps, limit;
    private int lastX, lastY;

    public SoundPlayer(int mapId) throws IOException {
        DataInputStream in = IoUtil.openStream(IoUtil.decode(path(mapId), false));
        minSteps = in.readShort();
        maxSteps = in.readShort();
        limit = IoUtil.randomRange(minSteps, maxSteps);
        // A new map starts with no encounter pending.
        on = false;
    }

    private static String path(int mapId) {
        return IoUtil.getPath((byte) 5, "encounter" + mapId, (byte) 2);
    }

    public static boolean isAvailable(int mapId) {
        return IoUtil.openResource(path(mapId)) != null;
    }

    public static boolean isOn() {
        return on;
    }

    public static void setOn(boolean value) {
        on = value;
    }

    public final void refresh() {
        MapEntity player = MapScene.player;
        // Only a change of position counts as a step. lastX and lastY start at 0, so the first
        // call counts a step unless the player stands at 0,0.
        if (player.getX() == lastX && player.getY() == lastY) {
            return;
        }
        lastX = player.getX();
        lastY = player.getY();
        if (++steps >= limit) {
            steps = 0;
            limit = IoUtil.randomRange(minSteps, maxSteps);
            on = true;
        }
    }

    // 左上角的危险度: 越接近遇敌越红
    public final void render(Graphics2 g) {
        // steps stays below limit, so level runs from 0 to 254. For example, 5 steps of a limit of
        // 10 gives 127, which is color 0x7F8000.
        int level = steps * 255 / limit;
        g.setColor(level << 16 | (255 - level) << 8);
        g.fillRect(4, 4, 8, 8);
    }
}
