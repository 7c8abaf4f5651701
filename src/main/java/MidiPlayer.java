/*
 * Loads a fixed set of MIDI clips as players once, then plays at most one at a time, gated by the
 * Settings flags. init must run first to fill the two static arrays. playEffect and playMusic call
 * stopAll before starting the chosen player, so a new sound cuts off whatever was playing. Every
 * player call swallows its exceptions, so a missing resource or a bad index just gives silence.
 */
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;

public final class MidiPlayer
{
    // SFX sounds
    private static final int N_SFX = 8;


    // Music sounds
    private static final int N_MUSIC = 3;
    private static final int MUSIC_GAME = 0;

    public static MIDlet midlet;

    public static Player[] sfxPlayers;
    public static Player[] musicPlayers;


    public static void init(PitstopMIDlet m)
    {
        midlet = m;

        // Effect resources are named s0.mid through s7.mid. A clip that fails to load leaves a
        // null slot, and later calls on it throw and are silently caught.
        sfxPlayers = new Player[N_SFX];
        for ( int i= 0; i < N_SFX; ++i)
        {
            try
            {
                sfxPlayers[i] = Manager.createPlayer(midlet.getClass().getResourceAsStream("s" + i + ".mid"), "audio/midi");
                sfxPlayers[i].realize();
            }
            catch (Exception e)
            {
            }
        }

        musicPlayers = new Player[N_MUSIC];
        for ( int i= 0; i < N_MUSIC; ++i)
        {
            try
            {
                musicPlayers[i] = Manager.createPlayer(midlet.getClass().getResourceAsStream("m" + i + ".mid"), "audio/midi");
                musicPlayers[i].realize();
            }
            catch (Exception e)
            {
            }
        }
        try
        {
            // Only the first music track gets a loop count. If it failed to load, the null slot
            // throws here and is ignored.
            musicPlayers[MUSIC_GAME].setLoopCount(255);
        }
        catch (Exception e){}
    }


    public static void playEffect(int snd)
    {
        if (Settings.sfxEnabled)
        {
            // Stopping first keeps two clips from overlapping. When effects are disabled, nothing
            // is stopped and the current sound keeps playing.
            MidiPlayer.stopAll();
            startSfx(snd);
        }
    }

    public static void playMusic(int snd)
    {
        if (Settings.musicEnabled)
        {
            MidiPlayer.stopAll();
            startMusic(snd);
        }
    }


    private static void startSfx(int sfx)
    {
        try
        {
            sfxPlayers[sfx].start();
        }
        catch (Exception e){}
    }

    private static void startMusic(int music)
    {
        try
        {
            musicPlayers[music].start();
        }
        catch (Exception e){}
    }


    /**
     * Each player is handled in its own try, so a null slot or a failing stop does not keep the
     * remaining players from being stopped.
     */
    public static void stopAll()
    {
        for ( int i= 0; i < N_SFX; ++i)
        {
            try
            {
                sfxPlayers[i].stop();
                sfxPlayers[i].setMediaTime(-1);
            }
            catch (Exception e){}
        }

        for ( int i= 0; i < N_MUSIC; ++i)
        {
            try
            {
                musicPlayers[i].stop();
                musicPlayers[i].setMediaTime(-1);
            }
            catch (Exception e){}
        }
    }

}
