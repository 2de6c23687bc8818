/*
 * Wraps one MMAPI Player created from a bundled resource, realized and prefetched in the
 * constructor so that play can start without further loading. If the resource is missing or
 * creation throws, player stays null and every method's null or state check turns it into a no-op.
 * close stops and releases the player and drops it, so the object cannot be started again.
 */
package unnamed;

import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

public final class MidiPlayer
{
    private Player player;

    public MidiPlayer(String path)
    {
        // Defaults to MIDI content with loop count -1, which in MMAPI means loop indefinitely.
        this(path, "audio/midi", -1);
    }

    public MidiPlayer(String path, String contentType, int loopCount)
    {
        try
        {
            InputStream inputstream;
            // A missing resource leaves player null without any exception.
            if((inputstream = IoUtil.openResource(path)) != null)
            {
                this.player = Manager.createPlayer(inputstream, contentType);
                this.player.realize();
                this.player.prefetch();
                // The loop count is set while the player is prefetched, before any start.
                this.player.setLoopCount(loopCount);
            }
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
        }
    }

    public final void play()
    {
        try
        {
            // Starts only from REALIZED or PREFETCHED; a closed or unrealized player is skipped.
            if(this.hasState(Player.REALIZED))
                this.player.start();
            else
            if(this.hasState(Player.PREFETCHED))
                this.player.start();
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
        }
    }

    public final void stop()
    {
        try
        {
            // Stops only when the player is currently STARTED.
            if(this.isPlaying())
                this.player.stop();
        }
        catch(MediaException mediaexception)
        {
            mediaexception.printStackTrace();
        }
    }

    public final void resume()
    {
        try
        {
            // Unlike play, this starts from whatever state the player is in; failures are printed.
            if(this.player != null)
                this.player.start();
        }
        catch(MediaException mediaexception)
        {
            mediaexception.printStackTrace();
        }
    }

    public final void close()
    {
        try
        {
            if(this.player != null)
            {
                this.player.stop();
                this.player.close();
                this.player = null;
            }
            // Garbage collection is requested even when there was no player to close.
            System.gc();
        }
        catch(MediaException mediaexception)
        {
            mediaexception.printStackTrace();
        }
    }

    public final boolean isPlaying()
    {
        return this.hasState(Player.STARTED);
    }

    /**
     * Exact match on the current state; false whenever player is null.
     */
    private final boolean hasState(int state)
    {
        if(this.player != null && this.player.getState() == state)
            return true;
        else
            return false;
    }
}
