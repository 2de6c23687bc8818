package unnamed;

import com.MainMIDlet;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.midlet.MIDlet;

/**
 * Stand-in for the SMS payment SDK's send form (billing service, not rebuilt). It shows the
 * product text with "send" and "back"; on either it returns the display to the game and answers
 * unpaid. Only a test's own call to setPaid makes it answer paid.
 */
public final class ShareView extends Form implements CommandListener {
    private static boolean paid;
    public SendListener listener;
    private final MIDlet midlet;
    final Command send = new Command("发送", Command.OK, 1);
    private final Command back = new Command("返回", Command.BACK, 1);

    public ShareView(MIDlet midlet, Displayable returnTo, String a, String b, String provider, String c,
                     int price, String typeName, String text, String phone) {
        super(typeName);
        this.midlet = midlet;
        append(text);
        append("\n" + price + "元");
        addCommand(send);
        addCommand(back);
        setCommandListener(this);
    }

    // for tests only
    public static void setPaid(boolean value) {
        paid = value;
    }

    public void commandAction(Command c, Displayable d) {
        Display.getDisplay(midlet).setCurrent(MainMIDlet.sendCanvas);
        MainMIDlet.isWibu = false;
        listener.onResult(paid && c == send);
    }
}
