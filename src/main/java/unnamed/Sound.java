package unnamed;

/**
 * 背景音乐
 */
public final class Sound {
    private static MidiPlayer player;

    public static void play(String path) {
        stop();
        player = new MidiPlayer(path);
        player.play();
    }

    public static void stop() {
        if (player != null) {
            player.close();
            player = null;
        }
    }
}
