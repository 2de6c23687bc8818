package com;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

import unnamed.Config;
import unnamed.Engine;
import unnamed.MapScene;
import unnamed.Screen;
import unnamed.SmsPayScreen;
import unnamed.Sound;

/**
 * 程序入口
 */
public class MainMIDlet extends MIDlet {
    public static boolean isWibu; // 付费界面打开中, 暂停时不停游戏
    public static Displayable sendCanvas; // 游戏画布, 付费界面返回到这里
    private Engine engine;

    /**
     * A non-null engine means this is a resume, so only the pause flag, the screen and the sound
     * are restored. The engine is built once, on the first call.
     */
    protected void startApp() {
        if (engine != null) {
            engine.paused = false;
            // 付费界面打开中时留在屏幕上, 付费的结果只由它给出
            Display.getDisplay(this).setCurrent(isWibu ? SmsPayScreen.sendForm : sendCanvas);
            Sound.resume();
            return;
        }
        Screen.midlet = this;
        engine = new Engine();
        Screen.setSize(engine.getWidth(), engine.getHeight());
        sendCanvas = engine;
        Display.getDisplay(this).setCurrent(engine);
        // 有存档时读档进入地图, 否则新游戏
        Engine.config.setScreen(new MapScene(Config.restore() ? 1 : 0), true);
        engine.start();
    }

    protected void pauseApp() {
        if (!isWibu) {
            engine.paused = true;
            Sound.pause();
        }
    }

    /**
     * engine is still null if the app is destroyed before startApp ran. Sound is stopped either
     * way.
     */
    protected void destroyApp(boolean unconditional) {
        if (engine != null) {
            engine.stop();
        }
        Sound.stop();
        notifyDestroyed();
    }
}
