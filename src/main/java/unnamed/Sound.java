package unnamed;

/**
 * 背景音乐; 实例 (Config.music) 记录播放状态, stopRequested 时由主循环停止
 */
public final class Sound {
    private static MidiPlayer player;
    public static final Painter cursorFrames = new Painter("/res/ui/cursor.sprite", "/res/ui/cursor.png"); // 装备格的光标
    public boolean playing;
    public boolean stopRequested;

    public static void play(String path) {
        // Closing any current player first keeps only one MIDI player alive at a time.
        stop();
        player = new MidiPlayer(path);
        player.play();
        Engine.config.music.playing = true;
    }

    // 程序挂起时暂停, 回来时接着放
    public static void pause() {
        if (player != null) {
            player.stop();
        }
    }

    public static void resume() {
        if (player != null) {
            player.resume();
        }
    }

    public static void stop() {
        if (player != null) {
            player.close();
            player = null;
        }
        // Both flags are cleared here, so the main loop does not stop the next track again.
        Engine.config.music.playing = false;
        Engine.config.music.stopRequested = false;
    }
}
