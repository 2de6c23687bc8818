package unnamed;

import static org.junit.Assert.*;

import com.MainMIDlet;

import javax.microedition.lcdui.Display;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

public class PayTest {
    /**
     * Receives the pay screen's answer in onAction: 0 when paid, 1 when unpaid, and -1 while no
     * answer has come.
     */
    static class Owner extends ModalScreen {
        int result = -1;

        public void onAction(int i) {
            result = i;
        }

        public void render(Graphics2 g) {
        }
    }

    @BeforeClass
    public static void startGame() throws Exception {
        Host.start();
    }

    @After
    public void unpaid() {
        // Resets to unpaid, so a paid test cannot grant products in later tests.
        ShareView.setPaid(false);
    }

    /** Opens the product's pay screen over a fresh scene and presses "send" on the SMS form. */
    private Owner buy(int type) throws InterruptedException {
        Owner owner = new Owner();
        Engine.config.setScreen(owner, false);
        SmsPayScreen pay = new SmsPayScreen(type, owner);
        pay.show(owner);
        assertTrue(MainMIDlet.isWibu);
        ShareView form = SmsPayScreen.sendForm;
        form.commandAction(form.send, form);
        assertFalse(MainMIDlet.isWibu);
        Display display = Display.getDisplay(Screen.midlet);
        // Waits up to 40 times at 25 ms each (1 s) for the display to switch to sendCanvas.
        for (int i = 0; i < 40 && display.getCurrent() != MainMIDlet.sendCanvas; i++) {
            Thread.sleep(25); // setCurrent takes effect on the event thread
        }
        assertSame(MainMIDlet.sendCanvas, display.getCurrent());
        assertSame(owner, Host.engine.getScreen());
        return owner;
    }

    @Test
    public void aPauseKeepsTheFormOnTopAndTheCanvasGrantsNothing() throws Exception {
        Owner owner = new Owner();
        Engine.config.setScreen(owner, false);
        new SmsPayScreen(3, owner).show(owner);
        MIDletAccess midlet = MIDletBridge.getMIDletAccess(Screen.midlet);
        // Pausing and resuming the MIDlet must not take the form off the display.
        midlet.pauseApp();
        midlet.startApp();
        // Paused again after startApp, as in Host.start, so the tests keep stepping frames.
        Host.engine.paused = true;
        Thread.sleep(200);
        assertSame(SmsPayScreen.sendForm, Display.getDisplay(Screen.midlet).getCurrent());
        midlet.getDisplayAccess().keyPressed(-6); // the left soft key
        Host.engine.step();
        midlet.getDisplayAccess().keyReleased(-6);
        assertFalse(Screen.isEnabled("openfly"));
        ShareView form = SmsPayScreen.sendForm;
        form.commandAction(form.send, form);
        assertEquals(1, owner.result);
    }

    private int firstLevel() {
        return Config.team.getMembers()[0].level;
    }

    @Test
    public void everyProductAnswersUnpaidAndGrantsNothing() throws Exception {
        int gold = Config.gold;
        int level = firstLevel();
        // Products 1 to 4 are asked for in turn. None of them may change the settings, gold or
        // level.
        for (int type = 1; type <= 4; type++) {
            assertEquals(1, buy(type).result);
        }
        assertFalse(Screen.isEnabled("openJuqing"));
        assertFalse(Screen.isEnabled("openfly"));
        assertEquals(gold, Config.gold);
        assertEquals(level, firstLevel());
    }

    @Test
    public void paidProductsRunTheirGrantScripts() throws Exception {
        ShareView.setPaid(true);
        int gold = Config.gold;
        int level = firstLevel();
        assertEquals(0, buy(1).result);
        assertTrue(Screen.isEnabled("openJuqing"));
        assertEquals(0, buy(2).result);
        // Product 2 gives five levels and product 4 gives 15000 gold.
        assertEquals(level + 5, firstLevel());
        assertEquals(0, buy(3).result);
        assertTrue(Screen.isEnabled("openfly"));
        assertEquals(0, buy(4).result);
        assertEquals(gold + 15000, Config.gold);
        // The settings are restored, so later tests start with both products locked.
        Screen.saveSetting("openJuqing", "false");
        Screen.saveSetting("openfly", "false");
    }

    @Test
    public void pricesAndChannelCodes() {
        SmsMessage story = Config.getPayment(1, 2);
        assertEquals(2, story.calculateCount());
        assertEquals(4, story.total());
        SmsMessage gold = Config.getPayment(4, 3);
        assertEquals(1, gold.calculateCount()); // a price below the unit price still needs one
        assertEquals(3, gold.total());
        // Codes are compared as strings, which keeps the leading zeros.
        String[] provider = {"05", "99", "01", "01"};
        String[] channel = {"02", "03", "04", "01"};
        for (int i = 0; i < 4; i++) {
            assertEquals(provider[i], SmsMessage.providerCodeFor(i + 1));
            assertEquals(channel[i], SmsMessage.channelCodeFor(i + 1));
        }
    }
}
