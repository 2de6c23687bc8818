/*
 * Keeps a list of Element actions for a script and decodes single actions from a stream into
 * Element subclasses that act on Engine.current when executed. A leading type byte selects the
 * kind of action. Each action carries a scope byte: removeTemporary keeps only scope 0, and
 * writeTo stores only the count of scope 2 actions. readFrom reads that count back after the base
 * class data and discards it. getActions exposes the live list only while Screen.scriptsEnabled is
 * set.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

public final class EventScript extends Persistable {
    public Message parent;
    /**
     * Initial capacity 2, growing one slot at a time; every read casts its entries to Element.
     */
    public final Vector actions = new Vector(2, 1);

    /**
     * A null element is ignored, and an equal action already present blocks the add. The exception
     * is an existing Slot that equals the new one but has a different index: it is removed and the
     * new one is appended at the end. For example, a Slot with index 1 present and an equal Slot
     * with index 2 added leaves only the index 2 one.
     */
    public final void addAction(final Element element) {
        if (element == null) {
            return;
        }
        for (int i           = 0; i < this.actions.size(); i++) {
            final Element existing = (Element)this.actions.elementAt(i);
            if (existing.equals(element)) {
                if (!(existing instanceof Slot)) {
                    return;
                }
                if (((Slot)existing).index == ((Slot)element).index) {
                    return;
                }
                this.actions.removeElement(existing);
            }
        }
        this.actions.addElement(element);
    }

    /**
     * Uses scope 0, so actions read this way are the ones removeTemporary keeps.
     */
    public static final Element readAction(final DataInputStream dataInputStream, final EventScript eventScript) throws IOException {
        return readAction(dataInputStream, (byte)0, eventScript);
    }
    /**
     * Type 1 reads a label, a short command id and a name, and triggers that command. Type 2 reads
     * a label and a short window id, and opens that window. Type 7 reads an int count, that many
     * short item ids and an int limit for a chest. Type 8 reads nothing more and shows a message
     * with the owning script's name.
     */
    public static final Element readAction(final DataInputStream dataInputStream, final byte scope, final EventScript eventScript) throws IOException {
        Element element = null;
        switch (dataInputStream.readByte()) {
            case 1: {
                final String label = dataInputStream.readUTF();
                final short commandId = dataInputStream.readShort();
                final String commandName = dataInputStream.readUTF();
                element = new Element(3, label) {
                    private final int id;
                    private final String name;
                    {
                        this.id = commandId;
                        this.name = commandName;
                    }
                    public final void execute(final Object o) {
                        Engine.current.trigger(this.id, this.name);
                    }
                };
                break;
            }
            case 2: {
                final String label = dataInputStream.readUTF();
                final short windowId = dataInputStream.readShort();
                element = new Element(label) {
                    private final int id;
                    {
                        this.id = windowId;
                    }
                    public final void execute(final Object o) {
                        new Window(this.id, false).show(Engine.current.getScreen());
                    }
                };
                break;
            }
            case 7: {
                final Item[] chestItems = new Item[dataInputStream.readInt()];
                for (int i = 0; i < chestItems.length; ++i) {
                    // Each found template is copied so every chest slot holds its own instance; an
                    // id with no template leaves that slot null.
                    final Item template = Inventory.findItemTemplate(dataInputStream.readShort());
                    if (template != null) {
                        chestItems[i] = template.copy();
                    }
                    else {
                        chestItems[i] = template;
                    }
                }
                final int chestLimit = dataInputStream.readInt();
                element = new Element(3, "\u5b9d\u7bb1") {
                    private final EventScript owner;
                    private final Item[] items;
                    private final int limit;
                    {
                        this.owner = eventScript;
                        this.items = chestItems;
                        this.limit = chestLimit;
                    }
                    public final void execute(final Object o) {
                        // The used flag lets the chest open only once, and both the host and this
                        // script are set to state 3 before the grid is shown.
                        if (this.owner.used) {
                            return;
                        }
                        this.owner.host.setState((byte)3);
                        this.owner.setState((byte)3);
                        this.owner.used = true;
                        // Only the first slot is checked; if it is null (or there is none) the grid
                        // gets no items at all, even when later slots hold some.
                        new ItemGrid((this.items.length == 0 || this.items[0] == null) ? null : this.items, this.limit, 0, false).show(Engine.current.getScreen());
                    }
                };
                break;
            }
            case 8: {
                element = new Element(3, "\u8f6c\u804c") {
                    private final EventScript owner;
                    {
                        this.owner = eventScript;
                    }
                    public final void execute(final Object o) {
                        new TextMessage(Engine.current.getScreen(), this.owner.getName()).show(Engine.current.getScreen());
                    }
                };
                break;
            }
            default: {
                break;
            }
        }
        element.scope = scope;
        return element;
    }

    public final void removeAction(final Element element) {
        if (element == null) {
            return;
        }
        this.actions.removeElement(element);
    }

    /**
     * While scripts are enabled, callers get the live vector, so changing it changes this script.
     * Otherwise they get a new empty vector, and changes to it are lost.
     */
    public final Vector getActions() {
        if (Screen.scriptsEnabled) {
            return this.actions;
        }
        return new Vector();
    }

    public final void readFrom(final DataInputStream dataInputStream) throws IOException {
        // The base data is read first to match the order writeTo uses.
        super.readFrom(dataInputStream);
        // The stored action count is read and skipped.
        dataInputStream.readByte();
    }

    public final void writeTo(final DataOutputStream dataOutputStream) throws IOException {
        super.writeTo(dataOutputStream);
        // Only scope 2 actions are counted, so scopes 0, 2, 2 write 2. writeByte keeps the low 8
        // bits, so a count of 256 would be written as 0.
        int count = 0;
        for (int i = 0; i < this.actions.size(); ++i) {
            if (((Element)this.actions.elementAt(i)).scope == 2) {
                ++count;
            }
        }
        dataOutputStream.writeByte(count);
        // Only the count is written; the actions themselves are not serialized.
        for (int j = 0; j < this.actions.size(); ++j) {
            this.actions.elementAt(j);
        }
    }

    public final void removeTemporary() {
        super.removeTemporary();
        // The kept actions are collected first and then put back into the same vector, so anyone
        // holding the list from getActions sees the result. Scopes 0, 1, 2, 0 leave the two scope
        // 0 actions in their order.
        final Vector kept = new Vector();
        for (int i = 0; i < this.actions.size(); ++i) {
            final Element element = (Element)this.actions.elementAt(i);
            if (element.scope == 0) {
                kept.addElement(element);
            }
        }
        this.actions.removeAllElements();
        for (int j = 0; j < kept.size(); ++j) {
            this.actions.addElement(kept.elementAt(j));
        }
    }


}
