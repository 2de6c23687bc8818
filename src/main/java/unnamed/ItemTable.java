/*
 * Holds a table of KeyedAction entries decoded from an encoded string, and tracks two lists: the
 * entries selected for saving and the entries registered as observers. parse fills the table, and
 * findItem looks entries up by id. When asked, findItem also appends the match to the selection
 * that write serializes and read rebuilds. read depends on the table already being filled, because
 * it resolves every saved id through findItem. Item events go either to every observer as an
 * "id|count" string or to Config.handler, depending on the item template's type.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

public final class ItemTable extends BaseItem
{
    private KeyedAction[] items;
    private final Vector observers;
    private final Vector selected;

    public ItemTable()
    {
        this.observers = new Vector();
        this.selected = new Vector();
    }

    public final KeyedAction[] getItems()
    {
        if(this.items == null)
            return null;
        else
            return this.items;
    }

    public static final ItemTable parse(String s)
    {
        try
        {
            ItemTable itemtable = new ItemTable();
            DataInputStream datainputstream = IoUtil.openStream(IoUtil.decode(s, false));
            // The stream begins with a short entry count, followed by that many records, each
            // consumed in order by KeyedAction.read.
            itemtable.items = new KeyedAction[datainputstream.readShort()];
            for(int i = 0; i < itemtable.items.length; i++)
            {
                itemtable.items[i] = new KeyedAction();
                itemtable.items[i].read(datainputstream);
            }

            datainputstream.close();
            return itemtable;
        }
        catch(IOException ioexception)
        {
            // On IOException the trace is printed and null is returned, so a caller never receives
            // a partly filled table.
            ioexception.printStackTrace();
        }
        return null;
    }

    /**
     * Linear search returning the first entry with a matching id, or null. With flag true the
     * match is appended to selected on every call, so repeated lookups add duplicates. items must
     * already be set by parse.
     */
    public final KeyedAction findItem(int i, boolean flag)
    {
        for(int j = 0; j < this.items.length; j++)
            if(this.items[j].id == i)
            {
                if(flag)
                    this.selected.addElement(this.items[j]);
                return this.items[j];
            }

        return null;
    }

    /**
     * Only the selection and observer lists are cleared; the parsed items stay.
     */
    public final void reset()
    {
        this.selected.removeAllElements();
        this.observers.removeAllElements();
    }

    public final void write(DataOutputStream dataoutputstream)
        throws IOException
    {
        // A first pass counts the entries with nonzero state so the count can precede the records,
        // which is the order read expects.
        int count = 0;
        for(int j = 0; j < this.selected.size(); j++)
        {
            if(((KeyedAction)this.selected.elementAt(j)).state != 0)
                count++;
        }

        dataoutputstream.writeShort(count);
        for(int k = 0; k < this.selected.size(); k++)
        {
            KeyedAction quest;
            if((quest = (KeyedAction)this.selected.elementAt(k)).state != 0)
            {
                dataoutputstream.writeShort(quest.id);
                dataoutputstream.writeByte(quest.state);
                // Only states 2 and 3 carry per-action data; any other nonzero state writes just
                // the short id and the state byte.
                switch(quest.state)
                {
                case 2:
                case 3:
                    for(int l = 0; l < quest.actions.length; l++)
                        quest.actions[l].write(dataoutputstream);

                    break;
                }
            }
        }

    }

    public final void read(DataInputStream datainputstream)
        throws IOException
    {
        short count = datainputstream.readShort();
        // The selection is rebuilt from the stream, because findItem with true re-adds each entry
        // it resolves.
        this.selected.removeAllElements();
        for(int i = 0; i < count; i++)
        {
            KeyedAction keyedaction = this.findItem(datainputstream.readShort(), true);
            byte state;
            switch(state = datainputstream.readByte())
            {
            // The entry's event is marked state 2. If the entry is missing from that event's
            // action list, its state is zeroed, but only for the reset() call, since the state is
            // set to 1 right afterwards.
            case 1:
                Engine.config.findEvent(keyedaction.eventId).state = 2;
                boolean found = false;
                for(int j = 0; j < Engine.config.findEvent(keyedaction.eventId).actions.size(); j++)
                {
                    if(((Element)Engine.config.findEvent(keyedaction.eventId).actions.elementAt(j)).equals(keyedaction))
                    {
                        found = true;
                        break;
                    }
                }

                if(!found)
                    keyedaction.state = 0;
                keyedaction.reset();
                keyedaction.state = state;
                break;

            case 2:
            case 3:
                keyedaction.state = state;
                for(int k = 0; k < keyedaction.actions.length; k++)
                    keyedaction.actions[k].read(datainputstream);

                // Activation runs only after all per-action data has been read.
                keyedaction.activate();
                break;

            // State 4 only records the state; any other value leaves the entry unchanged apart
            // from its being selected.
            case 4:
                keyedaction.state = state;
                break;
            }
        }

    }

    /**
     * null is ignored and duplicates are allowed; removeObserver removes only the first matching
     * occurrence.
     */
    public final void addObserver(KeyedAction keyedaction)
    {
        if(keyedaction != null)
            this.observers.addElement(keyedaction);
    }

    public final void removeObserver(KeyedAction keyedaction)
    {
        if(keyedaction != null)
            this.observers.removeElement(keyedaction);
    }

    /**
     * For template type 16, item 7 with count 3 becomes the string "7|3" and is sent to each
     * observer; every other type goes to Config.handler.
     */
    public final void onEvent(int itemId, int count)
    {
        if(Inventory.findItemTemplate(itemId).type == 16)
        {
            String s = (new StringBuffer()).append(itemId).append("|").append(count).toString();
            for(int k = 0; k < this.observers.size(); k++)
                ((KeyedAction)this.observers.elementAt(k)).onEvent(s);

            return;
        } else
        {
            Config.handler.onEvent(itemId, count);
            return;
        }
    }

    /**
     * The array is passed, unchanged, to each observer in registration order.
     */
    public final void notifyObservers(int ai[])
    {
        for(int i = 0; i < this.observers.size(); i++)
            ((KeyedAction)this.observers.elementAt(i)).onEvent(ai);

    }
}
