/*
 * Saves the flags, difficulty and level with GameData.save, clears them in memory and reloads
 * through the MIDlet's loadPitstop to check that each value came back. It then checks that the
 * record store holds one record after a second save.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;

@Order(4)
class SaveTest
{
	@Test
	void aSavedGameIsRestoredFromTheRecordStore() throws Exception
	{
		GameData game = Emulator.game();
		GameData.carUnlocked = true;
		GameData.trackUnlocked = false;
		GameData.difficulty[0] = 2;
		GameData.level = 4;
		GameData.save();
		GameData.carUnlocked = false;
		GameData.difficulty[0] = 0;
		GameData.level = 1;

		game.midlet.loadPitstop();
		assertTrue(GameData.carUnlocked);
		assertEquals(false, GameData.trackUnlocked);
		assertEquals(2, GameData.difficulty[0]);
		assertEquals(4, GameData.level);

		// A second save overwrites the one 258-byte record rather than adding another.
		GameData.level = 5;
		GameData.save();
		// connect opens the store so that its record count can be read.
		PitstopMIDlet.connect();
		assertEquals(1, PitstopMIDlet.recordStore.getNumRecords());
		PitstopMIDlet.disconnect();
		// In-memory values are reset so later tests start locked, at the lowest difficulty and at
		// level 1.
		GameData.carUnlocked = false;
		GameData.difficulty[0] = 0;
		GameData.level = 1;
	}
}
