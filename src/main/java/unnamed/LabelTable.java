/*
 * Loads two static structures from one encoded string: a lookup table of id, key and label
 * triples, and a list of Group and Sprite entries. labelFor, idFor and keyFor search the table,
 * and copyTo hands fresh copies of the entries to a Writer. load must run before any of them,
 * because they all read the static fields. entries is appended to on every load and is never
 * cleared here, so loading twice duplicates it.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

public final class LabelTable
{
    private byte id;
    private String key;
    private String label;
    private static LabelTable table[];
    private static final Vector entries = new Vector(6, 1);

    private LabelTable()
    {
    }

    public static final void load(String s)
    {
        try
        {
            DataInputStream datainputstream = IoUtil.openStream(IoUtil.decode(s, false));
            // The triple count is a signed byte, so at most 127 triples fit.
            table = new LabelTable[datainputstream.readByte()];
            int i;
            for(int j = 0; j < table.length; j++)
            {
                LabelTable labeltable;
                (labeltable = new LabelTable()).id = datainputstream.readByte();
                labeltable.key = datainputstream.readUTF();
                labeltable.label = datainputstream.readUTF();
                table[j] = labeltable;
            }

            // Second section: a byte count, then per entry a boolean, where true means a group id
            // followed by child sprites (id and scale) and false means a standalone sprite id.
            byte count = datainputstream.readByte();
            for(i = 0; i < count; i++)
                if(datainputstream.readBoolean())
                {
                    Group group;
                    (group = new Group()).id = datainputstream.readByte();
                    byte spriteCount;
                    if((spriteCount = datainputstream.readByte()) > 0)
                    {
                        for(byte j = 0; j < spriteCount; j++)
                        {
                            Sprite sprite;
                            (sprite = new Sprite(group)).id = datainputstream.readByte();
                            sprite.scale = datainputstream.readShort();
                        }

                    }
                    entries.addElement(group);
                } else
                {
                    Sprite sprite;
                    (sprite = new Sprite()).id = datainputstream.readByte();
                    entries.addElement(sprite);
                }

            datainputstream.close();
        }
        catch(IOException ioexception)
        {
            ioexception.printStackTrace();
        }
    }

    /**
     * Returns the label of the first entry whose id matches, or null if none does.
     */
    public static final String labelFor(int i)
    {
        for(int j = 0; j < table.length; j++)
            if(table[j].id == i)
                return table[j].label;

        return null;
    }

    /**
     * Matches on label, not key, and returns 0 when nothing matches, which looks the same as
     * finding an entry whose id is 0.
     */
    public static final int idFor(String s)
    {
        for(int i = 0; i < table.length; i++)
            if(table[i].label.equals(s))
                return table[i].id;

        return 0;
    }

    public static final String keyFor(int i)
    {
        for(int j = 0; j < table.length; j++)
            if(table[j].id == i)
                return table[j].key;

        return null;
    }

    /**
     * New objects are passed to the writer, not the stored ones. Each group copy is added before
     * its sprites, and those sprites are built against the copy.
     */
    public static final void copyTo(Writer writer)
    {
        for(int i = 0; i < entries.size(); i++)
        {
            Entity entity;
            if((entity = (Entity)entries.elementAt(i)) instanceof Group)
            {
                Group group = (Group)entity;
                Group copy;
                (copy = new Group()).id = group.id;
                writer.add(copy);
                Vector vector = group.sprites;
                for(int j = 0; j < vector.size(); j++)
                {
                    Sprite source = (Sprite)vector.elementAt(j);
                    Sprite sprite;
                    (sprite = new Sprite(copy)).id = source.id;
                    sprite.scale = source.scale;
                    writer.add(sprite);
                }

            } else
            {
                Sprite source = (Sprite)entity;
                Sprite copy;
                (copy = new Sprite()).id = source.id;
                writer.add(copy);
            }
        }

    }
}
