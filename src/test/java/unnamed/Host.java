package unnamed;

import org.microemu.app.Headless;

/**
 * Starts the real MIDlet once in headless MicroEmulator; tests then drive the engine frame by frame.
 */
final class Host {
    static Engine engine;

    static synchronized Engine start() throws Exception {
        // Every test class calls this, and the synchronized check starts the emulator only once
        // per JVM.
        if (engine == null) {
            Headless.main(new String[] {"--usesystemclassloader", "--device",
                "org/microemu/device/resizable/device.xml", "--resizableDevice", "240", "320",
                "com.MainMIDlet"});
            // Polls up to 100 times at 50 ms each (5 s) for the MIDlet to create its engine.
            for (int i = 0; i < 100 && Engine.current == null; i++) {
                Thread.sleep(50);
            }
            engine = Engine.current;
            // Paused so that only the tests step frames.
            engine.paused = true;
            Thread.sleep(100);
        }
        return engine;
    }

    /** Presses a key (MIDP key code), runs one frame, releases it. */
    static void press(int keyCode) {
        engine.keyPressed(keyCode);
        engine.step();
        engine.keyReleased(keyCode);
    }
}
