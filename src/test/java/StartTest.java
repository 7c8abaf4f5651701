/*
 * Follows start-up through Emulator: the splash, a type 3 screen, gives way on a key to the sound
 * question, whose YES turns on effects and music and opens the main menu.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;

@Order(1)
class StartTest
{
	@Test
	void startShowsSplashThenSoundQuestionThenMainMenu() throws Exception
	{
		GameData game = Emulator.game();
		assertEquals(GameData.STATE_SPLASH, GameData.state);
		assertEquals(3, game.menu.screenType);
		Emulator.paint();

		// A number key leaves the splash for the sound question, a type 0 screen.
		Emulator.key(Canvas.KEY_NUM7);
		assertEquals(GameData.STATE_INTRO, GameData.state);
		assertEquals(0, game.menu.screenType);
		// The question row is not selectable, so UP stays on YES.
		Emulator.press(Canvas.UP);
		assertEquals(1, game.menu.selectedIndex);
		Emulator.paint();

		Emulator.press(Canvas.FIRE);
		assertTrue(Settings.sfxEnabled);
		assertTrue(Settings.musicEnabled);
		assertEquals(GameData.STATE_MENU, GameData.state);
		assertEquals(game.mainMenu, game.menu);
		// The six main-menu rows show text cells 0 to 5 in order.
		int[] cells = {0, 1, 2, 3, 4, 5};
		for (int i = 0; i < cells.length; i++)
		{
			assertEquals(cells[i], ((OptionItem) game.menu.items.elementAt(i)).textIndex);
		}
		Emulator.paint();
	}
}
