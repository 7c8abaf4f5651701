/*
 * Runs the game as a MIDlet and stores save data. The constructor builds a GameData canvas, makes
 * it the current screen, then calls its init; startApp and pauseApp do nothing, and destroyApp
 * only clears the canvas's running flag. Saving and loading share one static record store:
 * savePitstop and loadPitstop open it through connect, act only on records exactly 258 bytes long,
 * and close it through disconnect in a finally block. A save overwrites the first 258-byte record
 * found, or appends one if there is none.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class PitstopMIDlet extends MIDlet {

    public Display         display;
    public GameData        canvas;

	public static RecordStore recordStore;

    public PitstopMIDlet() {
        display = Display.getDisplay(this);
        canvas = new GameData(this);
        display.setCurrent(canvas);
        canvas.init();
    }

    public final void startApp() throws MIDletStateChangeException {}

    public final void pauseApp() {}

    public final void destroyApp(boolean unconditional) throws MIDletStateChangeException {
        // This is the only shutdown step; the record store needs none because savePitstop and
        // loadPitstop close it themselves.
        canvas.running = false;
    }

	public static void connect() {
		try {
			// Passing true creates the store if it does not exist. On failure the field is set to
			// null, which the callers test before using it.
			recordStore = RecordStore.openRecordStore("BPPITSTOP", true);
		} catch (  RecordStoreException e) {
		    e.printStackTrace();
		    recordStore = null;
		}
	}
	
	public static void disconnect() {
		try {
			recordStore.closeRecordStore();
		} catch (  RecordStoreException e) {
            e.printStackTrace();
		}
	}	
	
	public static void savePitstop(byte[] buff) {
		connect();
		// A store that could not be opened is neither read nor closed.
		if (recordStore == null)
			return;
		try {
			RecordEnumeration re  = recordStore.enumerateRecords(null, null, false);
			while (re.hasNextElement()) {
				int idx = re.nextRecordId();
				// Records are matched by size alone. A 258-byte buffer therefore replaces the
				// earlier save instead of piling up copies. A buffer of any other length is still
				// written, but later saves and loads will not match it.
				if (recordStore.getRecordSize(idx) == 258) {
					recordStore.setRecord(idx, buff, 0, buff.length);
					return;
				}
			}
			// Reached only when no 258-byte record exists.
			recordStore.addRecord(buff, 0, buff.length);
		} catch (  RecordStoreException e) {
            e.printStackTrace();
		} finally {
			// Also runs after the early return inside the loop, so the store is closed on every
			// path past the null check.
			disconnect();
		}
	}
	
	public final void loadPitstop() {
		connect();
		if (recordStore == null)
			return;
		// The buffer has the one record size that is accepted, so getRecord always fits.
		byte[] buff = new byte[258];
		try {
			RecordEnumeration re  = recordStore.enumerateRecords(null, null, false);
			while (re.hasNextElement()) {
				int idx = re.nextRecordId();
				if (recordStore.getRecordSize(idx) == 258) {
					recordStore.getRecord(idx, buff, 0);
					// Every matching record is restored in enumeration order, so if there are
					// several, the last one enumerated wins.
					GameData.restore(buff);
				}
			}
		} catch (  RecordStoreException e) {
            e.printStackTrace();
		} finally {
			disconnect();
		}
	}
}
