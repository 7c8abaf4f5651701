/*
 * Draws one menu or information screen onto a 240x320 Graphics and tracks which of its OptionItem
 * rows is selected. paint picks a layout from screenType: type 0 lists items under a header image,
 * using a special row layout in the options state, and the other types clear to black and draw a
 * top bar, soft keys, tiled backgrounds, difficulty images, a code-entry row or a scrolling page
 * of text frames. The scrolling pages clamp scrollOffset while painting, so code that changes
 * scrollOffset relies on the next paint to pull it back into range. addItem builds the rows in
 * display order, selectNext and selectPrevious move the selection, and getSelectedItem reads it.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class MenuScreen
{
	public MenuScreen parent;
	/**
	 * Elements are cast to OptionItem in paint and getSelectedItem, so anything else added here
	 * makes those calls throw ClassCastException.
	 */
	public Vector items = new Vector();
	/**
	 * Starts at 0 whether or not item 0 is selectable; the step methods never wrap around.
	 */
	public int selectedIndex = 0;
	/**
	 * Picks the paint branch; types 0 to 6 are tested first, so in the pitstop state any other
	 * type draws the pitstop page instead of its own layout.
	 */
	public int screenType;
	public int titleIndex; // Title index passed to the top bar
	public int textIndex; // Text index drawn on the screen
	public int scrollOffset; // Vertical scroll offset for the scrolling text pages
	public GameData owner;
	public MenuScreen(int type, GameData gameData)
	{
		screenType = type;
		owner = gameData;
		scrollOffset = 0;
	}
	public final void paint(Graphics g)
	{
		// If difficulty[0] is outside 0..2 both stay 0, and images[0] is drawn in both slots.
		int bottomImage = 0;
		int topImage = 0;
		int x;
		int y = 0;
		if(screenType == 0)
		{
			if(GameData.state == GameData.STATE_SPLASH || GameData.state == GameData.STATE_INTRO)
			{
				// The +1 covers a partial tile at the edge; for example a 64-pixel tile gives
				// 240/64 = 3, plus 1 = 4 tiles covering 256 pixels.
				int tilesX = (240 / GameData.tiles[17].getWidth()) + 1;
				int tilesY = (320 / GameData.tiles[17].getHeight()) + 1;
				for(int tx = 0; tx < tilesX; tx++)
				{
					for(int ty = 0; ty < tilesY; ty++)
					{
						g.drawImage(GameData.tiles[17], tx * GameData.tiles[17].getWidth(), ty * GameData.tiles[17].getHeight(), 0);
					}
				}
			}
			else
			{
				RaceRenderer.drawScene(g);
				g.drawImage(GameData.images[0], (240 - GameData.images[0].getWidth()) / 2, 0, 0);
			}
			if(GameData.state == GameData.STATE_OPTIONS)
			{
				for(int i = 0; i < items.size(); i++)
				{
					OptionItem item = (OptionItem)items.elementAt(i);
					int optionText;
					int optionY;
					int lockText;
					optionText = item.textIndex;
					// Rows start half a line below the header; with a 40-pixel header and 20-pixel
					// lines, row 0 is at 50 and row 1 at 70.
					optionY = GameData.images[0].getHeight() + SpriteFont.imageHeights[0] / 2 + i * SpriteFont.imageHeights[0];
					// The row is centred on an estimate that always uses frame 61's width and
					// twice images[16]'s width, whichever lock text and end image are actually
					// drawn.
					int rowWidth = SpriteFont.frameWidth(optionText, 0) + 5 + SpriteFont.frameWidth(61, 0) + 4 + 2 * GameData.images[16].getWidth();
					int pos = (240 - rowWidth) / 2;
					if(selectedIndex == i)
					{
						// The left cursor sits 5 pixels left of the row and is vertically centred
						// in the line, with its size taken from cursors[5 + cursorFrame].
						g.drawImage(GameData.cursors[11 + GameData.cursorFrame], pos - GameData.cursors[5 + GameData.cursorFrame].getWidth() - 5, optionY + (SpriteFont.imageHeights[0] - GameData.cursors[5 + GameData.cursorFrame].getHeight()) / 2, 0);
					}
					SpriteFont.drawFrame(optionText, 0, pos, optionY, g);
					x = pos + SpriteFont.frameWidth(optionText, 0) + 5;
					g.drawImage(GameData.images[16], x, optionY + (SpriteFont.imageHeights[0] - GameData.images[16].getHeight()) / 2, 0);
					x += GameData.images[16].getWidth() + 2;
					// Text 60 appears only for option 59 with carUnlocked or option 7 with
					// trackUnlocked; every other row shows 61.
					if((optionText == 59 && GameData.carUnlocked) || (optionText == 7 && GameData.trackUnlocked))
					{
						lockText = 60;
					}
					else
					{
						lockText = 61;
					}
					SpriteFont.drawFrame(lockText, 0, x, optionY, g);
					x += SpriteFont.frameWidth(lockText, 0) + 2;
					g.drawImage(GameData.images[14], x, optionY + (SpriteFont.imageHeights[0] - GameData.images[14].getHeight()) / 2, 0);
					x += GameData.images[14].getWidth();
					if(selectedIndex == i)
					{
						g.drawImage(GameData.cursors[5 + GameData.cursorFrame], x, optionY + (SpriteFont.imageHeights[0] - GameData.cursors[5 + GameData.cursorFrame].getHeight()) / 2, 0);
					}
				}
			}
			else
			{
				// Other states let each item paint itself at x 0, one font-0 line per item.
				y = GameData.images[0].getHeight() + SpriteFont.imageHeights[0] / 2;
				for(int i = 0; i < items.size(); i++)
				{
					OptionItem item = (OptionItem)items.elementAt(i);
					item.paint(g, 0, y, true, i == selectedIndex, owner);
					y += SpriteFont.imageHeights[0];
				}
			}
		}
		else if(screenType == 1)
		{
			RaceRenderer.drawScene(g);
			g.drawImage(GameData.images[0], (240 - GameData.images[0].getWidth()) / 2, 0, 0);
			// 6 * h / 2 places the text three font-0 lines below the header.
			SpriteFont.drawFrame(textIndex, 0, (240 - SpriteFont.frameWidth(textIndex, 0)) >> 1, GameData.images[0].getHeight() + 6 * SpriteFont.imageHeights[0] / 2, g);
		}
		else if(screenType == 2)
		{
			int tilesX = (240 / GameData.images[10].getWidth()) + 1;
			// Tiling starts below the images[13] bar, so only the remaining height is counted.
			int tilesY = ((320 - GameData.images[13].getHeight()) / GameData.images[10].getHeight()) + 1;
			for(int tx = 0; tx < tilesX; tx++)
			{
				for(int ty = 0; ty < tilesY; ty++)
				{
					g.drawImage(GameData.images[10], tx * GameData.images[10].getWidth(), GameData.images[13].getHeight() + ty * GameData.images[10].getHeight(), 0);
				}
			}
			// Difficulties 0, 1 and 2 choose the image pairs (top 4, bottom 1), (5, 2) and (6, 3).
			if(GameData.difficulty[0] == 0)
			{
				bottomImage = 1;
				topImage = 4;
			}
			else if(GameData.difficulty[0] == 1)
			{
				bottomImage = 2;
				topImage = 5;
			}
			else if(GameData.difficulty[0] == 2)
			{
				bottomImage = 3;
				topImage = 6;
			}
			y = 43;
			g.drawImage(GameData.images[topImage], (240 - GameData.images[topImage].getWidth()) / 2, y, 0);
			y = 146;
			g.drawImage(GameData.images[bottomImage], (240 - GameData.images[bottomImage].getWidth()) / 2, y, 0);
			RaceRenderer.drawTopBar(g, 13);
			RaceRenderer.drawSoftKeys(g, 12, 14);
		}
		else if(screenType == 3)
		{
			g.setColor(0);
			g.fillRect(0, 0, 240, 320);
			GameData.drawSplash(g);
			RaceRenderer.drawTopBar(g, 17);
		}
		else if(screenType == 4)
		{
			g.setColor(0);
			g.fillRect(0, 0, 240, 320);
			GameData.drawHelp(g);
		}
		else if(screenType == 5)
		{
			g.setColor(0);
			g.fillRect(0, 0, 240, 320);
			GameData.drawCredits(g);
		}
		else if(screenType == 6)
		{
			g.setColor(0);
			g.fillRect(0, 0, 240, 320);
			SpriteFont.drawFrame(56, 0, (240 - SpriteFont.frameWidth(56, 0)) / 2, GameData.images[13].getHeight() + SpriteFont.imageHeights[0], g);
			y = GameData.images[13].getHeight() + 4 * SpriteFont.imageHeights[1];
			g.setColor(255, 255, 255);
			// Eleven 8-pixel underlines spaced 10 pixels apart span x 66 to 174; the one at
			// highlightIndex is left out unless highlightAll is set.
			for(int i = 0; i < 11; i++)
			{
				if(i != GameData.highlightIndex || GameData.highlightAll)
				{
					g.drawLine(66 + i * 10, y, 66 + i * 10 + 8, y);
				}
			}
			// Each character is centred in its 8-pixel slot; characters past the eleventh fall
			// beyond the last underline.
			for(int i = 0; i < GameData.enteredCode.length(); i++)
			{
				String s = "" + GameData.enteredCode.charAt(i);
				SpriteFont.drawString(s, (66 + i * 10) + (8 - SpriteFont.stringWidth(s, 1, 0)) / 2, y - SpriteFont.imageHeights[1], 1, 0, g);
			}
			RaceRenderer.drawTopBar(g, 53);
			RaceRenderer.drawSoftKeys(g, 12, 16);
		}
		else if(GameData.state == GameData.STATE_PITSTOP)
		{
			g.setColor(0);
			g.fillRect(0, 0, 240, 320);
			RaceRenderer.drawTopBar(g, titleIndex);
			RaceRenderer.drawSoftKeys(g, 12, -1);
			int totalCount = SpriteFont.frames[textIndex].length + 3;
			// Each line takes 1.5 font-1 heights; with 10-pixel glyphs and 20 frames, 23 lines
			// give 345 pixels.
			int totalHeight = totalCount * 3 * SpriteFont.imageHeights[1] / 2;
			// The viewport is 320 minus two bar heights and three font-1 lines; with a 30-pixel
			// bar it is 230, so 345 pixels of content give -115.
			int minScrollOffset = 320 - (GameData.images[13].getHeight() + 3 * SpriteFont.imageHeights[1] + GameData.images[13].getHeight()) - totalHeight;
			// When the content fits, no arrows are drawn and scrollOffset is left as it is.
			if(minScrollOffset >= 0)
			{
			}
			else if(scrollOffset <= minScrollOffset)
			{
				scrollOffset = minScrollOffset;
				g.drawImage(GameData.images[17], (240 - GameData.images[17].getWidth()) / 2, 320 - GameData.images[13].getHeight() - GameData.images[17].getHeight() * 2, 0);
			}
			else if(scrollOffset >= 0)
			{
				scrollOffset = 0;
				g.drawImage(GameData.images[18], (240 - GameData.images[18].getWidth()) / 2, 320 - GameData.images[13].getHeight() - GameData.images[18].getHeight() * 2, 0);
			}
			else
			{
				g.drawImage(GameData.images[18], 240 / 2 - GameData.images[18].getWidth(), 320 - GameData.images[13].getHeight() - GameData.images[18].getHeight() * 2, 0);
				g.drawImage(GameData.images[17], 240 / 2, 320 - GameData.images[13].getHeight() - GameData.images[17].getHeight() * 2, 0);
			}
			int padding = 12;
			// Each line's y is line * 1.5 font heights + scrollOffset + bar height + one font
			// height; the clip rectangle starts at that same top and spans the viewport, so
			// scrolled-out lines are cut.
			SpriteFont.drawStringClipped("PITSTOP", padding, 0 * (3 * SpriteFont.imageHeights[1] / 2) + scrollOffset + GameData.images[13].getHeight() + SpriteFont.imageHeights[1], 1, 0, g, padding, GameData.images[13].getHeight() + SpriteFont.imageHeights[1], 240 - padding * 2, 320 - (GameData.images[13].getHeight() + 3 * SpriteFont.imageHeights[1] + GameData.images[13].getHeight()));
			// MIDP's getAppProperty returns null for a missing property, which would print "VER.:
			// null".
			SpriteFont.drawStringClipped("VER.: " + owner.midlet.getAppProperty("MIDlet-Version"), padding, 1 * (3 * SpriteFont.imageHeights[1] / 2) + scrollOffset + GameData.images[13].getHeight() + SpriteFont.imageHeights[1], 1, 0, g, padding, GameData.images[13].getHeight() + SpriteFont.imageHeights[1], 240 - padding * 2, 320 - (GameData.images[13].getHeight() + 3 * SpriteFont.imageHeights[1] + GameData.images[13].getHeight()));
			for(int i = 0; i < SpriteFont.frames[textIndex].length; i++)
			{
				SpriteFont.drawFrameClipped(textIndex, i, padding, (i + 3) * (3 * SpriteFont.imageHeights[1] / 2) + scrollOffset + GameData.images[13].getHeight() + SpriteFont.imageHeights[1], g, padding, GameData.images[13].getHeight() + SpriteFont.imageHeights[1], 240 - padding * 2, 320 - (GameData.images[13].getHeight() + 3 * SpriteFont.imageHeights[1] + GameData.images[13].getHeight()));
			}
		}
		else if(screenType == 7)
		{
			g.setColor(0);
			g.fillRect(0, 0, 240, 320);
			RaceRenderer.drawTopBar(g, titleIndex);
			RaceRenderer.drawSoftKeys(g, 12, -1);
			// Same clamping as the pitstop page but without the three header lines.
			int totalCount = SpriteFont.frames[textIndex].length;
			int totalHeight = totalCount * 3 * SpriteFont.imageHeights[1] / 2;
			int minScrollOffset = 320 - (GameData.images[13].getHeight() + 3 * SpriteFont.imageHeights[1] + GameData.images[13].getHeight()) - totalHeight;
			if(minScrollOffset >= 0)
			{
			}
			else if(scrollOffset <= minScrollOffset)
			{
				scrollOffset = minScrollOffset;
				g.drawImage(GameData.images[17], (240 - GameData.images[17].getWidth()) / 2, 320 - GameData.images[13].getHeight() - GameData.images[17].getHeight() * 2, 0);
			}
			else if(scrollOffset >= 0)
			{
				scrollOffset = 0;
				g.drawImage(GameData.images[18], (240 - GameData.images[18].getWidth()) / 2, 320 - GameData.images[13].getHeight() - GameData.images[18].getHeight() * 2, 0);
			}
			else
			{
				g.drawImage(GameData.images[18], 240 / 2 - GameData.images[18].getWidth(), 320 - GameData.images[13].getHeight() - GameData.images[18].getHeight() * 2, 0);
				g.drawImage(GameData.images[17], 240 / 2, 320 - GameData.images[13].getHeight() - GameData.images[17].getHeight() * 2, 0);
			}
			int padding = 12;
			for(int i = 0; i < SpriteFont.frames[textIndex].length; i++)
			{
				SpriteFont.drawFrameClipped(textIndex, i, padding, i * (3 * SpriteFont.imageHeights[1] / 2) + scrollOffset + GameData.images[13].getHeight() + SpriteFont.imageHeights[1], g, padding, GameData.images[13].getHeight() + SpriteFont.imageHeights[1], 240 - padding * 2, 320 - (GameData.images[13].getHeight() + 3 * SpriteFont.imageHeights[1] + GameData.images[13].getHeight()));
			}
		}
		else if(screenType == 8)
		{
			g.setColor(0);
			g.fillRect(0, 0, 240, 320);
			RaceRenderer.drawTopBar(g, titleIndex);
			RaceRenderer.drawSoftKeys(g, 12, 16);
			// Frames start 1.5 lines below the bar, centred and clipped only to the full screen; a
			// blank line then separates them from the items.
			y = 3 * SpriteFont.imageHeights[1] / 2 + GameData.images[13].getHeight();
			for(int i = 0; i < SpriteFont.frames[textIndex].length; i++)
			{
				SpriteFont.drawFrameClipped(textIndex, i, (240 - SpriteFont.frameWidth(textIndex, i)) / 2, y, g, 0, 0, 240, 320);
				y += 3 * SpriteFont.imageHeights[1] / 2;
			}
			y = y + 3 * SpriteFont.imageHeights[1] / 2;
			for(int i = 0; i < items.size(); i++)
			{
				OptionItem item = (OptionItem)items.elementAt(i);
				item.paint(g, 0, y + i * SpriteFont.imageHeights[0], true, i == selectedIndex, owner);
			}
		}
		else if(screenType == 9)
		{
			g.setColor(0);
			g.fillRect(0, 0, 240, 320);
			GameData.drawCredits(g);
		}
		else if(screenType == 10)
		{
			g.setColor(0);
			g.fillRect(0, 0, 240, 320);
			// The bar heights cancel, so y is (320 - font-0 height) / 2, which centres the line on
			// the whole screen.
			SpriteFont.drawFrame(textIndex, 0, (240 - SpriteFont.frameWidth(textIndex, 0)) >> 1, (320 - GameData.images[13].getHeight() + GameData.images[13].getHeight() - SpriteFont.imageHeights[0]) / 2, g);
			RaceRenderer.drawTopBar(g, titleIndex);
			RaceRenderer.drawSoftKeys(g, -1, 16);
		}
	}
	/**
	 * The order of addition sets both the row order and the index used by selectedIndex.
	 */
	public final void addItem(OptionItem item)
	{
		items.addElement(item);
	}
	/**
	 * Moves only onto a selectable item; otherwise the selection stays put. Items must not be
	 * empty, because with no items elementAt(1) is reached.
	 */
	public final void selectNext()
	{
		// At the last item the index is kept, so the selection never wraps.
		if(selectedIndex == items.size() - 1)
		{
			selectedIndex = items.size() - 1;
		}
		else if(((OptionItem)items.elementAt(selectedIndex + 1)).selectable)
		{
			selectedIndex++;
		}
	}
	/**
	 * Like selectNext, this stops at index 0 and steps back only onto a selectable item.
	 */
	public final void selectPrevious()
	{
		if(selectedIndex == 0)
		{
			selectedIndex = 0;
		}
		else if(((OptionItem)items.elementAt(selectedIndex - 1)).selectable)
		{
			selectedIndex--;
		}
	}
	/**
	 * Throws ArrayIndexOutOfBoundsException if no items were added.
	 */
	public final OptionItem getSelectedItem()
	{
		return (OptionItem)items.elementAt(selectedIndex);
	}
}
