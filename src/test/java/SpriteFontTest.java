import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;

@Order(5)
class SpriteFontTest
{
	@Test
	void theBuiltResourceHoldsBothFontsAndTheTextCells() throws Exception
	{
		Emulator.game();
		assertEquals(2, SpriteFont.images.length);
		assertEquals(16, SpriteFont.imageHeights[0]);
		assertEquals(10, SpriteFont.imageHeights[1]);
		// A frame cell measures the same as its text drawn glyph by glyph from its font.
		assertEquals(SpriteFont.stringWidth("CAR", 0, 0), SpriteFont.frameWidth(59, 0));
		assertEquals(SpriteFont.stringWidth("LAP ", 1, 0), SpriteFont.frameWidth(71, 0));
		assertTrue(SpriteFont.stringWidth("VER.: 1.0.0", 1, 0) > 0);
	}

	@Test
	void longTextIsWrappedToTheScreenWidthAtSpaces() throws Exception
	{
		Emulator.game();
		assertTrue(SpriteFont.frames[24].length > 5);
		int space = SpriteFont.frames[71][0][3];
		for (int i = 0; i < SpriteFont.frames[24].length; i++)
		{
			int[] line = SpriteFont.frames[24][i];
			assertTrue(SpriteFont.frameWidth(24, i) <= 240 - 2 * 12, "line " + i);
			assertTrue(line[0] != space && line[line.length - 1] != space, "line " + i);
		}
		// A frame that ends in a space, as "LAP " does, gives one line without it.
		int[][] lap = SpriteFont.frames[71];
		SpriteFont.wrapText(71, 240 - 2 * 12, 1);
		int[][] wrapped = SpriteFont.frames[71];
		SpriteFont.frames[71] = lap;
		assertEquals(1, wrapped.length);
		assertEquals(3, wrapped[0].length);
	}
}
