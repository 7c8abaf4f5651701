import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.microemu.app.Headless;

/**
 * Starts PitstopMIDlet once in MicroEmulator's headless host on the large 240x320 device, stops
 * the canvas's own loop and lets the tests drive its ticks and keys.
 */
final class Emulator
{
	private static GameData game;

	static synchronized GameData game() throws Exception
	{
		if (game == null)
		{
			// The JAD gives the MIDlet the properties that the jar's manifest gives it when started from the jar.
			String jad = new java.io.File(Emulator.class.getResource("/pitstop.jad").toURI()).getPath();
			Headless.main(new String[] {"--device", "org/microemu/device/large/device.xml", "--propertiesjad", jad, "--appclassloader", "system", "PitstopMIDlet"});
			for (int i = 0; i < 100 && RaceRenderer.gameState == null; i++)
			{
				Thread.sleep(50);
			}
			game = RaceRenderer.gameState;
			game.running = false;
			Thread.sleep(200);
		}
		return game;
	}

	/** The main menu, walked to from the splash and the sound question when the game has just started. */
	static GameData mainMenu() throws Exception
	{
		GameData game = game();
		if (GameData.state == GameData.STATE_SPLASH)
		{
			press(Canvas.FIRE);
		}
		if (GameData.state == GameData.STATE_INTRO)
		{
			press(Canvas.FIRE);
		}
		game.showMainMenu();
		game.mainMenu.selectedIndex = 0;
		return game;
	}

	static void press(int action)
	{
		key(game.getKeyCode(action));
	}

	static void key(int keyCode)
	{
		game.keyPressed(keyCode);
		game.keyReleased(keyCode);
	}

	static void ticks(int count)
	{
		for (int i = 0; i < count; i++)
		{
			game.tick();
		}
	}

	/** Paints the current screen into a 240x320 image, as the display would. */
	static Image paint()
	{
		Image screen = Image.createImage(240, 320);
		game.paint(screen.getGraphics());
		return screen;
	}

	static boolean differ(Image a, Image b)
	{
		return differ(a, b, 0, 320);
	}

	/** Whether two screens differ in the rows from y to y + height. */
	static boolean differ(Image a, Image b, int y, int height)
	{
		int[] pixelsA = new int[240 * height];
		int[] pixelsB = new int[240 * height];
		a.getRGB(pixelsA, 0, 240, 0, y, 240, height);
		b.getRGB(pixelsB, 0, 240, 0, y, 240, height);
		return !java.util.Arrays.equals(pixelsA, pixelsB);
	}

	/** Chooses the main menu item at the given index. */
	static void choose(int index)
	{
		while (game.menu.selectedIndex < index)
		{
			press(Canvas.DOWN);
		}
		press(Canvas.FIRE);
	}
}
