package unnamed;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

public class EngineTest {
    @BeforeClass
    public static void startGame() throws Exception {
        Host.start();
    }

    static class Probe extends Screen2 {
        int ticks;

        public void tick() {
            ticks++;
            super.tick();
        }

        public void render(Graphics2 g) {
            g.setColor(0xFF0000);
            g.fillRect(0, 0, 10, 10);
        }
    }

    @Test
    public void midletStartsAndEnginePaintsTheScene() {
        assertEquals(240, Screen.width);
        assertEquals(320, Screen.height);
        Probe scene = new Probe();
        Engine.config.setScreen(scene, true);
        Host.engine.step();
        assertEquals(1, scene.ticks);
        Image img = Image.createImage(240, 320);
        Host.engine.paint(img.getGraphics());
        int[] rgb = new int[1];
        img.getRGB(rgb, 0, 1, 5, 5, 1, 1);
        assertEquals(0xFF0000, rgb[0] & 0xFFFFFF);
    }
}
