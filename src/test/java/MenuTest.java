/*
 * Drives the main menu by key presses through Emulator, checking where the selection moves, that
 * the cursor arrows change frame on each tick, and that FIRE opens a submenu the right soft key
 * leaves.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;

@Order(2)
class MenuTest
{
	@Test
	void upAndDownMoveWithinTheMenuAndFireChooses() throws Exception
	{
		GameData game = Emulator.mainMenu();
		Emulator.press(Canvas.UP);
		assertEquals(0, game.menu.selectedIndex);
		Emulator.press(Canvas.DOWN);
		Emulator.press(Canvas.DOWN);
		assertEquals(2, game.menu.selectedIndex);
		// Six DOWN presses from index 2 would run past the end, yet the index stops at 5, the last
		// row.
		for (int i = 0; i < 6; i++)
		{
			Emulator.press(Canvas.DOWN);
		}
		assertEquals(5, game.menu.selectedIndex);
		Emulator.press(Canvas.UP);
		assertEquals(4, game.menu.selectedIndex);

		// The arrows animate with the tick.
		int frame = GameData.cursorFrame;
		Emulator.ticks(1);
		assertNotEquals(frame, GameData.cursorFrame);
		Emulator.paint();

		// Index 0 is set directly so FIRE opens its screen, type 2, whose parent link leads back
		// to the main menu.
		game.menu.selectedIndex = 0;
		Emulator.press(Canvas.FIRE);
		assertEquals(2, game.menu.screenType);
		assertTrue(game.menu.parent == game.mainMenu);
		Emulator.key(GameData.SOFT_RIGHT);
		assertEquals(game.mainMenu, game.menu);
		assertEquals(GameData.STATE_MENU, GameData.state);
	}
}
