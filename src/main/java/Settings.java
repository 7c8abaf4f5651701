/**
 * Sound switches, set by the sound question at start and read by MidiPlayer.
 */
public final class Settings {

	public static boolean sfxEnabled;
	public static boolean musicEnabled;
}
