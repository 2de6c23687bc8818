/*
 * Describes one purchasable item sold over SMS. readFrom fills its kind, text, price, optional
 * payload segments and optional extra string. buildMessage picks by Config.smsMode: mode 1 asks
 * the shared SmsClient for content and a recipient, stores them in the static sendContent and
 * recipient, and returns a confirmation prompt; other modes return the plain text. write saves
 * kind, sentCount and status, but read consumes only the last two, so a caller must read the kind
 * byte first. The static fields are shared by every instance.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

public final class SmsMessage
{

    /**
     * Stored as a byte, so prices range from -128 to 127.
     */
    private byte price;
    public byte kind;
    public String extra;
    public int status;
    public Vector segments;
    private String text;
    public static String sendContent;
    public static String recipient;
    public static SmsClient gateway;
    private static String channelCode;
    private static String providerCode;
    public int untilPrice;
    private int sentCount;

    /**
     * In mode 1 every construction replaces the shared static gateway with a new client.
     */
    public SmsMessage()
    {
        if(Config.smsMode == 1)
            gateway = new SmsClient(Screen.smsAddress);
    }

    public final int calculateCount()
    {
        System.out.println("price = " + price);
        System.out.println("untilPrice = " + untilPrice);
        // Messages needed: 1 when price is below untilPrice, else integer division, e.g. 6/2 gives
        // 3 and 5/2 gives 2. With untilPrice 0 and a non-negative price the division throws
        // ArithmeticException.
        return price < untilPrice ? 1 : price / untilPrice;
    }

    public final int total()
    {
        // Message count times unit price, e.g. 3 messages at 2 gives 6.
        int i = calculateCount() * untilPrice;
        return i;
    }

    /**
     * Kinds 1 to 4 set the static channelCode. Any other kind returns whatever the last call left,
     * or null if none has run.
     */
    public static final String channelCodeFor(int i)
    {
        switch(i)
        {
        case 1: // '\001'
            channelCode = "02";
            break;

        case 2: // '\002'
            channelCode = "03";
            break;

        case 3: // '\003'
            channelCode = "04";
            break;

        case 4: // '\004'
            channelCode = "01";
            break;
        }
        return channelCode;
    }

    /**
     * Mode 0 uses table A; any other mode uses table B.
     */
    public static final String providerCodeFor(int i)
    {
        if(Config.smsMode == 0)
            return codeForChannelA(i);
        else
            return codeForChannelB(i);
    }

    public static final String codeForChannelB(int i)
    {
        switch(i)
        {
        case 1: // '\001'
            providerCode = "06";
            break;

        case 2: // '\002'
            providerCode = "10";
            break;

        case 3: // '\003'
            providerCode = "13";
            break;

        case 4: // '\004'
            providerCode = "01";
            break;
        }
        return providerCode;
    }

    /**
     * Kinds 3 and 4 both map to "01" in this table.
     */
    public static final String codeForChannelA(int i)
    {
        switch(i)
        {
        case 1: // '\001'
            providerCode = "05";
            break;

        case 2: // '\002'
            providerCode = "99";
            break;

        case 3: // '\003'
            providerCode = "01";
            break;

        case 4: // '\004'
            providerCode = "01";
            break;
        }
        return providerCode;
    }

    /**
     * Returns a display name for kinds 1 to 4, or the default string for any other value.
     */
    public final String typeName(int i)
    {
        String s = "短信功能";
        switch (i)
        {
            case 1:
                s = "剧情开通";
                break;

            case 2:
                s = "连胜5级";
                break;

            case 3:
                s = "飞行坐骑";
                break;

            case 4:
                s = "金币15000";
                break;
        }
        return s;
    }

    public final Message buildMessage()
    {
        if(Config.smsMode == 1)
            return createChargedMessage();
        else
            return createPlainMessage();
    }

    public final Message createPlainMessage()
    {
        StringBuffer stringbuffer;
        (stringbuffer = new StringBuffer()).append(text);
        return new Message(stringbuffer.toString());
    }

    public final Message createChargedMessage()
    {
        int i = gateway.getState();
        StringBuffer stringbuffer = new StringBuffer();
        // State 0 joins fields from the price quote, the gateway and the kind codes into
        // sendContent. The prompt shows how many messages were sent and how many remain, i.e.
        // calculateCount() minus sentCount.
        if (i == 0)
        {
            sendContent =  gateway.quote(price)[0]
                    + " " + 184
                    + " " + "001"
                    + " " + "Z600"
                    + " " + gateway.getCarrier()
                    + " " + gateway.getSpeed()
                    + " " + gateway.getLine()
                    + " " + gateway.getRegion()
                    + " " + gateway.getDevice()
                    + " " + providerCodeFor(kind)
                    + " " + channelCodeFor(kind)
                    + " " + "Z600";
            recipient = gateway.quote(price)[1];
            stringbuffer.append(text);
            stringbuffer.append("\n");
            stringbuffer.append("      已发送" + sentCount + "条短信");
            stringbuffer.append("\n");
            stringbuffer.append("      还需发送" + (calculateCount() - sentCount) + "条短信");
            stringbuffer.append("\n");
            stringbuffer.append("      2元/条(不含通信费)");
            stringbuffer.append("\n");
            stringbuffer.append("        是否发送？");
        } else
        if(i == 1)
        {
            recipient = gateway.quote(kind, 184)[1];
            sendContent = gateway.quote(kind, 184)[0];
            stringbuffer.append(text);
            stringbuffer.append("\n");
            stringbuffer.append("      需发送1条短信");
            stringbuffer.append("\n");
            stringbuffer.append("     " + price + "元/条(不含通信费)");
            stringbuffer.append("\n");
            stringbuffer.append("        是否发送？");
        }
        // Any other gateway state yields an empty prompt and leaves sendContent and recipient
        // unchanged.
        return new Message(stringbuffer.toString());
    }

    public final void write(DataOutputStream dataoutputstream)
        throws IOException
    {
        // kind is written first but is not consumed by read below.
        dataoutputstream.writeByte(kind);
        dataoutputstream.writeByte(sentCount);
        dataoutputstream.writeByte(status);
    }

    public final void read(DataInputStream datainputstream)
        throws IOException
    {
        sentCount = datainputstream.readByte();
        status = datainputstream.readByte();
    }

    public static final SmsMessage readFrom(DataInputStream datainputstream)
        throws IOException
    {
        SmsMessage smsmessage;
        (smsmessage = new SmsMessage()).kind = datainputstream.readByte();
        smsmessage.text = datainputstream.readUTF();
        smsmessage.price = datainputstream.readByte();
        // Two boolean flags in the record are read and discarded.
        datainputstream.readBoolean();
        datainputstream.readBoolean();
        short word0;
        // A positive length means a blob follows. It is read into a buffer and parsed on its own
        // stream: one leading byte is skipped, then a short count, then that many Payload records.
        if((word0 = datainputstream.readShort()) > 0)
        {
            smsmessage.segments = new Vector();
            byte abyte0[] = new byte[word0];
            datainputstream.read(abyte0);
            DataInputStream datainputstream1;
            short word1;
            (datainputstream1 = IoUtil.openStream(abyte0)).readByte();
            word1 = datainputstream1.readShort();
            for(int i = 0; i < word1; i++)
            {
                Payload payload;
                (payload = new Payload()).read(datainputstream1);
                smsmessage.segments.addElement(payload);
            }

        }
        // The extra string is present only when the preceding boolean is true; otherwise extra
        // stays null.
        if(datainputstream.readBoolean())
            smsmessage.extra = datainputstream.readUTF();
        return smsmessage;
    }
}
