/*
 * Walks the options, code entry, help, about and credits pages from the main menu, checking screen
 * types, text cells, the state each page switches to and what the painted screen shows. Saves and
 * reloads go through GameData.save and the MIDlet's loadPitstop. Tests that change shared static
 * flags or font frames put them back so later tests start from the same values.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;

@Order(7)
class PagesTest
{
	@Test
	void theOptionRowsShowTheUnlockFlagsRestoredFromASave() throws Exception
	{
		GameData game = Emulator.mainMenu();
		// Both flags start cleared so the first picture shows the rows as locked.
		GameData.carUnlocked = false;
		GameData.trackUnlocked = false;
		Emulator.choose(1);
		assertEquals(GameData.STATE_OPTIONS, GameData.state);
		assertEquals(59, ((OptionItem) game.menu.items.elementAt(0)).textIndex);
		assertEquals(7, ((OptionItem) game.menu.items.elementAt(1)).textIndex);
		// Two DOWN presses end on index 1, and UP moves back up before the locked picture is
		// taken.
		Emulator.press(Canvas.DOWN);
		Emulator.press(Canvas.DOWN);
		assertEquals(1, game.menu.selectedIndex);
		Emulator.press(Canvas.UP);
		Image locked = Emulator.paint();

		// The flag is saved as true and then cleared in memory, so only loading the record can
		// make the next assertion pass.
		GameData.carUnlocked = true;
		GameData.save();
		GameData.carUnlocked = false;
		game.midlet.loadPitstop();
		assertTrue(GameData.carUnlocked);
		// The rows sit under the header, one font 0 line each: only the car row changes.
		int row = GameData.images[0].getHeight() + SpriteFont.imageHeights[0] / 2;
		Image unlocked = Emulator.paint();
		assertTrue(Emulator.differ(locked, unlocked, row, SpriteFont.imageHeights[0]));
		assertFalse(Emulator.differ(locked, unlocked, row + SpriteFont.imageHeights[0], SpriteFont.imageHeights[0]));
		// The saved record is reset to locked so tests that load it later do not see an unlocked
		// car.
		GameData.carUnlocked = false;
		GameData.save();

		Emulator.key(GameData.SOFT_RIGHT);
		assertEquals(game.mainMenu, game.menu);
		assertEquals(GameData.STATE_MENU, GameData.state);
	}

	@Test
	void aTypedCodeIsEditedAndRefusedAndAnEmptyOneToo() throws Exception
	{
		GameData game = Emulator.mainMenu();
		Emulator.choose(1);
		Emulator.press(Canvas.DOWN);
		Emulator.press(Canvas.FIRE);
		assertEquals(6, game.menu.screenType);
		// Thirteen digit keys type 0 to 9 and then 0, 1, 2, but only the first eleven are kept, so
		// input stops at eleven characters.
		for (int i = 0; i < 13; i++)
		{
			Emulator.key(Canvas.KEY_NUM0 + i % 10);
		}
		assertEquals("01234567890", GameData.enteredCode);
		// LEFT deletes the last character, leaving ten, and the highlight sits on index 10, just
		// past them.
		Emulator.press(Canvas.LEFT);
		assertEquals("0123456789", GameData.enteredCode);
		assertEquals(10, GameData.highlightIndex);
		Emulator.paint();

		// The left soft key submits a wrong code: a type 10 message screen shows text 35 and the
		// track stays locked, and the right soft key returns to entry.
		Emulator.key(GameData.SOFT_LEFT);
		assertEquals(10, game.menu.screenType);
		assertEquals(35, game.menu.textIndex);
		assertFalse(GameData.trackUnlocked);
		Emulator.paint();
		Emulator.key(GameData.SOFT_RIGHT);
		assertEquals(6, game.menu.screenType);

		// Eleven LEFT presses remove the ten characters, and the extra press on an empty code
		// leaves it empty.
		for (int i = 0; i < 11; i++)
		{
			Emulator.press(Canvas.LEFT);
		}
		assertEquals("", GameData.enteredCode);
		// An empty code gets its own message, text 36; one right soft key closes it and a second
		// leaves entry for the options list.
		Emulator.key(GameData.SOFT_LEFT);
		assertEquals(36, game.menu.textIndex);
		Emulator.key(GameData.SOFT_RIGHT);
		Emulator.key(GameData.SOFT_RIGHT);
		assertEquals(GameData.STATE_OPTIONS, GameData.state);
		assertEquals(0, game.menu.screenType);
	}

	@Test
	void helpAboutAndCreditsOpenAndGoBack() throws Exception
	{
		GameData game = Emulator.mainMenu();
		int[] types = {4, 7, 5};
		for (int page = 0; page < 3; page++)
		{
			// Entries 2, 3 and 4 open screen types 4, 7 and 5; the about page, type 7, closes with
			// the left soft key, the others with the right.
			Emulator.choose(2 + page);
			assertEquals(types[page], game.menu.screenType);
			Emulator.paint();
			Emulator.key(page == 1 ? GameData.SOFT_LEFT : GameData.SOFT_RIGHT);
			assertEquals(game.mainMenu, game.menu);
			assertEquals(GameData.STATE_MENU, GameData.state);
		}
	}

	@Test
	void theAboutPageShowsTheVersionAndScrollsWithinItsText() throws Exception
	{
		GameData game = Emulator.mainMenu();
		Emulator.choose(3);
		assertEquals(GameData.STATE_PITSTOP, GameData.state);
		assertEquals("1.0.0", game.midlet.getAppProperty("MIDlet-Version"));
		Image top = Emulator.paint();
		// UP at the top leaves the offset at 0, and each DOWN moves it by one pitch of 15 pixels.
		Emulator.press(Canvas.UP);
		Emulator.paint();
		assertEquals(0, game.menu.scrollOffset);

		Emulator.press(Canvas.DOWN);
		assertEquals(-15, game.menu.scrollOffset);
		assertTrue(Emulator.differ(top, Emulator.paint()));
		// A hundred DOWN presses reach a lower bound short of a hundred steps, and one more press
		// leaves the offset there.
		for (int i = 0; i < 100; i++)
		{
			Emulator.press(Canvas.DOWN);
			Emulator.paint();
		}
		int bottom = game.menu.scrollOffset;
		assertTrue(bottom < -15 && bottom > -100 * 15);
		Emulator.press(Canvas.DOWN);
		Emulator.paint();
		assertEquals(bottom, game.menu.scrollOffset);

		// A text taller than the view by less than a screen is held within its last row too.
		int[][] text = SpriteFont.frames[26];
		// Rows step by one and a half font 1 lines; with that font 10 pixels tall the pitch is 15,
		// the same step that DOWN makes.
		int pitch = 3 * SpriteFont.imageHeights[1] / 2;
		// The view is the 320-pixel screen less two image 13 heights and three font 1 lines.
		int view = 320 - 2 * GameData.images[13].getHeight() - 3 * SpriteFont.imageHeights[1];
		// Frame 26 is cut to as many rows as fit in the view, and the expected offset below counts
		// three more pitches than those rows.
		SpriteFont.frames[26] = new int[view / pitch][];
		System.arraycopy(text, 0, SpriteFont.frames[26], 0, view / pitch);
		for (int i = 0; i < 100; i++)
		{
			Emulator.press(Canvas.DOWN);
			Emulator.paint();
		}
		// The frame is restored before the assertion so a failure cannot leave the cut text for
		// later tests.
		SpriteFont.frames[26] = text;
		// Scrolling stops once the rows plus three pitches end at the bottom of the view; with a
		// view of 250, 16 rows give 250 - 19 * 15 = -35.
		assertEquals(view - (view / pitch + 3) * pitch, game.menu.scrollOffset);
		Emulator.key(GameData.SOFT_LEFT);
	}
}
