package unnamed;

import static org.junit.Assert.*;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

public class EngineTest {
    @BeforeClass
    public static void startGame() throws Exception {
        Host.start();
    }

    static class Probe extends ModalScreen {
        int ticks;
        boolean fireSeen;

        public void tick() {
            ticks++;
            // Records whether the key was newly pressed during this tick.
            fireSeen = Engine.isKeyPressed(16384);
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
        // One step ticks the current screen once.
        assertEquals(1, scene.ticks);
        Image img = Image.createImage(240, 320);
        Host.engine.paint(img.getGraphics());
        int[] rgb = new int[1];
        img.getRGB(rgb, 0, 1, 5, 5, 1, 1);
        // Only the low 24 bits are compared, so the alpha byte is ignored.
        assertEquals(0xFF0000, rgb[0] & 0xFFFFFF);
    }

    @Test
    public void keyIsPressedForOneFrameAndHeldUntilReleased() {
        Engine e = Host.engine;
        e.keyPressed(Canvas.KEY_NUM5);
        e.step();
        assertTrue(Engine.isKeyPressed(16384));
        assertTrue(Engine.isPressed(16384));
        e.step();
        // A press is reported for one step only, while isPressed holds until release.
        assertFalse(Engine.isKeyPressed(16384));
        assertTrue(Engine.isPressed(16384));
        e.keyReleased(Canvas.KEY_NUM5);
        e.step();
        // isReleased is reported on the step after the release.
        assertTrue(Engine.isReleased(16384));
        assertFalse(Engine.isPressed(16384));
        e.keyPressed(-7);
        e.step();
        assertTrue(Engine.isKeyPressed(8192));
        Engine.consumeKey();
        assertFalse(Engine.isKeyPressed(8192));
        // Releasing and clearing input keeps later tests from starting with a held key.
        e.keyReleased(-7);
        Engine.clearInput();
    }

    @Test
    public void modalScreenTakesTheKeysAndGivesThemBack() {
        Probe scene = new Probe();
        Engine.config.setScreen(scene, false);
        Probe modal = new Probe();
        modal.show(scene);
        assertFalse(scene.enabled);
        assertSame(modal, Host.engine.getScreen());
        Host.press(Canvas.KEY_NUM5);
        // While the modal is shown, the parent is disabled and gets no ticks.
        assertEquals(0, scene.ticks);
        assertTrue(modal.fireSeen);
        Host.press(-7); // the default tick closes on the right soft key
        assertTrue(scene.enabled);
        assertFalse(modal.shown);
        assertSame(scene, Host.engine.getScreen());
        Host.engine.step();
        assertEquals(1, scene.ticks);
    }

    @Test
    public void settingsAreReadAndWritten() {
        assertEquals(100, Config.getInt("reliveGold"));
        assertFalse(Screen.isEnabled("openfly"));
        Screen.saveSetting("openfly", "true");
        assertTrue(Screen.isEnabled("openfly"));
        // Restores the setting so other tests see the default.
        Screen.saveSetting("openfly", "false");
    }

    @Test
    public void wrappingAgreesBetweenDrawingCountingAndTypewriter() {
        Message text = new Message("一二三四五六七八九十一二三四五六七八九十\n短");
        int width = IoUtil.charWidth('一') * 6;
        int lines = IoUtil.lineCount(text, width);
        // 20 characters at 6 per line need 4 lines (6, 6, 6 and 2), plus one line for the text
        // after the newline.
        assertEquals(5, lines);
        Graphics2 g = new Graphics2(Image.createImage(240, 320));
        assertEquals(lines * IoUtil.fontHeight, g.drawWrappedText(text, 0, 0, width));
        // Two lines per page split the 5 lines into pages of 2, 2 and 1.
        TextTypewriter writer = new TextTypewriter(text, width, 1, 2, 0, false, true);
        assertFalse(writer.isPageFull());
        assertFalse(writer.nextPage()); // shows the whole first page
        assertTrue(writer.isPageFull());
        assertTrue(writer.nextPage());
        assertFalse(writer.isPageFull());
        writer.nextPage();
        assertTrue(writer.nextPage()); // the last page
        writer.nextPage();
        assertTrue(writer.nextPage()); // past it: stays there
        assertTrue(writer.isPageFull());
    }

    static boolean painted(Image img, int x, int y) {
        int[] rgb = new int[1];
        img.getRGB(rgb, 0, 1, x, y, 1, 1);
        return (rgb[0] & 0xFFFFFF) != 0xFFFFFF;
    }

    @Test
    public void translatedLinesAndAnchoredOutlinesLandWhereAsked() {
        Image img = Image.createImage(60, 30);
        Graphics2 g = new Graphics2(img);
        g.translate(10, 0);
        g.setColor(0);
        g.drawLine(10, 2, 20, 2);
        assertTrue(painted(img, 5, 2));
        // With translate(10, 0), the line drawn from x 10 to 20 lands at 0 to 10, so this
        // Graphics2 subtracts the offset.
        assertFalse(painted(img, 15, 2));
        g.translate(-10, 0);
        g.drawTextWithOutline("田", 50, 10, Graphics.TOP | Graphics.RIGHT, 0, true, 0xFF0000);
        int left = 0;
        for (int x = 30; x < 60; x++) {
            for (int y = 10; y < 30; y++) {
                // Anchored right at 50, the outline may reach column 51 but go no further.
                assertFalse(x + "," + y, x > 51 && painted(img, x, y));
                left += painted(img, x, y) ? 1 : 0;
            }
        }
        assertTrue(left > 0);
    }

    @Test
    public void aShorterListMovesTheSelectionOntoIt() {
        Vector items = new Vector();
        for (int i = 0; i < 5; i++) {
            items.addElement(new Element(0, "项" + i));
        }
        ScrollList list = new ScrollList(items, 100, 5 * IoUtil.rowHeight);
        list.selected = 4;
        items.setSize(2);
        list.setItems(items);
        list.tick();
        list.render(new Graphics2(Image.createImage(240, 320)));
        // The selection is clamped to the last remaining item.
        assertEquals(1, list.selected);
    }
}
