/*
 * Checks that picking main-menu entry 5 clears the running flag, which the test first sets true so
 * the change shows.
 */
import static org.junit.jupiter.api.Assertions.assertFalse;

import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;

@Order(99)
class ExitTest
{
	@Test
	void exitLeavesTheMidlet() throws Exception
	{
		GameData game = Emulator.mainMenu();
		game.running = true;
		Emulator.choose(5);
		assertFalse(game.running);
	}
}
