/*
 * Holds one menu entry, which is a cell index into SpriteFont's loaded text. It paints frame 0 of
 * that cell at x or centred across a 240-pixel width, with optional side arrows and a marker for
 * unselectable entries, all vertically centred on font 0's height.
 */
import javax.microedition.lcdui.Graphics;

public final class OptionItem {

	public int textIndex;
	public boolean selectable;
	public MenuScreen menu;
	
	public OptionItem(int textIndex)
	{
		this.textIndex = textIndex;
		selectable = true;
	}
	
	/**
	 * With centered set, the left edge is (240 - w) >> 1, because subtraction binds before the
	 * shift. For a text width of 100 that gives 70, and the right arrow starts at (240 + 100) >> 1
	 * = 170 plus 5.
	 */
	public final void paint(Graphics g, int x, int y, boolean centered, boolean arrows, GameData gameData)
	{			
		if(arrows)
		{
			g.drawImage(GameData.menuImages[GameData.imageOffset+11], (centered ? 240 - SpriteFont.frameWidth(textIndex, 0)  >> 1 : x) - GameData.menuImages[GameData.imageOffset + 5].getWidth() - 5, y + (SpriteFont.imageHeights[0] - GameData.menuImages[5+GameData.imageOffset].getHeight()) / 2, 0);
			g.drawImage(GameData.menuImages[GameData.imageOffset+5], (centered ? 240 + SpriteFont.frameWidth(textIndex, 0) >> 1 : x + SpriteFont.frameWidth(textIndex, 0)) + 5, y + (SpriteFont.imageHeights[0] - GameData.menuImages[5+GameData.imageOffset].getHeight()) / 2, 0);
		}
		
		if(!selectable)
		{
			// Image 12 sits exactly its own height above image 11, so the pair together is
			// vertically centred on the text line, 5 pixels left of it.
			g.drawImage(GameData.optionImages[11],
				(centered ? 240 - SpriteFont.frameWidth(textIndex, 0) >> 1 : x) - GameData.optionImages[11].getWidth() - 5,
				y + (SpriteFont.imageHeights[0] + GameData.optionImages[12].getHeight() - GameData.optionImages[11].getHeight()) / 2,
				0);	
				
			g.drawImage(GameData.optionImages[12],
				(centered ? 240 - SpriteFont.frameWidth(textIndex, 0) >> 1 : x) - GameData.optionImages[11].getWidth() - 5,
				y + (SpriteFont.imageHeights[0] - GameData.optionImages[12].getHeight() - GameData.optionImages[11].getHeight()) / 2,
				0);					
		}
		
		SpriteFont.drawFrame(textIndex, 0, (centered ? 240 - SpriteFont.frameWidth(textIndex, 0) >> 1 : x), y, g);		
	}	
}
