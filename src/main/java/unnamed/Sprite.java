/*
 * Entity whose reported position is shifted by its owner group's position times scale. The offsets
 * are cached and change only when updateOffsets runs. save and load write and read them after the
 * Entity data, in the same order.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class Sprite
        extends Entity {
    /**
     * X-offset distance
     */
    private int offsetX;

    /**
     * Y-offset distance
     */
    private int offsetY;

    /**
     * Scale factor
     */
    public int scale;

    private Group owner;

    public Sprite(Group owner) {
        this.owner = owner;
        owner.add(this);
    }

    public Sprite() {
    }

    public final void updateOffsets() {
        // Call after the owner moves or scale changes; e.g. owner at (10, 4) with scale 2 gives
        // offsets (20, 8). Sprites built with the no-argument constructor have no owner.
        this.offsetX = this.owner.getX() * this.scale;
        this.offsetY = this.owner.getY() * this.scale;
    }

    public final int getX() {
        return super.getX() + this.offsetX;
    }

    public final int getY() {
        return this.offsetY + super.getY();
    }

    /**
     * Store this object into data stream
     *
     * @exception IOException
     */
    public final void save(DataOutputStream o) throws IOException {
        super.save(o);
        o.writeInt(this.offsetX);
        o.writeInt(this.offsetY);
    }

    /**
     * load this object from data stream
     *
     * @exception IOException
     */
    public final void load(DataInputStream i) throws IOException {
        super.load(i);
        this.offsetX = i.readInt();
        this.offsetY = i.readInt();
    }
}
