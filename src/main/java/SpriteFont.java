/*
 * Loads bitmap fonts and tokenized text from one bundled resource and draws it glyph by glyph.
 * loadResources must run first, because it fills the shared static tables that every draw and
 * measure method reads: font images, per-font glyph offsets and character maps, and the cells of
 * one named frame set. Text is either a string mapped through a font's character map or a frame,
 * which is an array of glyph indices stored under a cell. Each glyph is cut from its font image by
 * setting a clip and shifting the whole image, and wrapText rewrites a cell's frames into
 * width-limited lines.
 */
import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public final class SpriteFont {

	/**
	 * Token strings of cells whose type was 0 or 1; frames stays null for those cells.
	 */
	public static String[][] stringTable;
	/**
	 * frames[cell][frameIndex] is an array of glyph indices into the cell's font image.
	 */
	public static int[][][] frames;
	
	private static char[][] charData;
	/**
	 * charMap[font].indexOf(c) gives the glyph index of character c in that font.
	 */
	private static String[] charMap;
	/**
	 * For each font, glyph k spans positions charOffsets[k] to charOffsets[k+1] of a strip that
	 * wraps row by row across the font image, so the difference between them is the glyph width.
	 */
	private static int[][] charOffsets;
	
	public static Image[] images;
	public static int[] imageHeights;
	
	/**
	 * Font image used by each frame cell, taken as the cell type minus 2.
	 */
	private static int[] frameImage;
	private static int[] frameSpacing;
	
	public static int[][] wrapBuffer;
	/**
	 * Maximum number of lines wrapText can produce for one cell.
	 */
	public static short bufferSize = 150;
	
	public static void loadResources(MIDlet midlet, String frameSetName, boolean storeImages)
	{		
		DataInputStream in = null;
		try
		{
			in = new DataInputStream(midlet.getClass().getResourceAsStream("r"));
						
			// read in images
			images = new Image[in.readInt()];
			
			// Each image is a length-prefixed PNG and is always decoded, so the stream stays
			// aligned, but it is kept only when storeImages is set.
			for(int i = 0; i < images.length; i++)
			{
				byte[] pngData = new byte[in.readInt()];
				
				for(int j = 0; j < pngData.length; j++)
				{
					pngData[j] = in.readByte();
				}
				
				Image img = Image.createImage(pngData, 0, pngData.length);
				
				if(storeImages)
				images[i] = img;
			}
			
			// read in character arrays + non-frame offsets
			imageHeights = new int[images.length];
			charData = new char[images.length][];
			charOffsets = new int[images.length][];
			charMap = new String[images.length];
									
			for(int i = 0; i < images.length; i++)
			{
				imageHeights[i] = in.readInt();
				charOffsets[i] = new int[in.readInt()];
				
				for(int j = 0; j < charOffsets[i].length; j++)
					charOffsets[i][j] = in.readInt();
			
				charData[i] = new char[in.readInt()];	
				
				for(int j = 0; j < charData[i].length; j++)
				{
					// xor each character with its index in order to decode it
					charData[i][j] = (char) ( (in.readChar()) ^ j );
				}
				
				charMap[i] = new String(charData[i]);
			}
			
			// Without a set name only the fonts are loaded; frames, stringTable, frameImage and
			// frameSpacing keep their earlier values.
			if(frameSetName==null)
			{
				in.close();
				return;
			}
						
			// determine correct set of frames based on the specified name
			int setCount = in.readInt();
			
			// Every set is parsed in full and overwrites the shared tables. The loop therefore
			// stops with the named set loaded, or with the last set in the file if no name
			// matches.
			for(int i = 0; i < setCount; i++)
			{
				String setName = in.readUTF();
				
				stringTable = new String[in.readInt()][];
				frameImage = new int[stringTable.length];
				frameSpacing = new int[stringTable.length];
				frames = new int[stringTable.length][][];
				
				for(int j = 0; j < stringTable.length; j++)
				{
					int cellType = in.readInt();
					
					if(cellType == 0 || cellType == 1)
					{
						// read in tokenized string
						stringTable[j] = new String[in.readInt()];
						
						for(int k = 0; k < stringTable[j].length; k++)
						{
							stringTable[j][k] = new String(SpriteFont.toCharArray(in.readUTF()));
						}				
					}
					else
					{
						frameImage[j] = cellType - 2;
						frameSpacing[j] = in.readInt();
						frames[j] = new int[in.readInt()][];
						
						for(int k = 0; k < frames[j].length; k++)
						{
							frames[j][k] = new int[in.readInt()];
							
							for(int m = 0; m < frames[j][k].length; m++)
								frames[j][k][m] = in.readInt();
						}
					}
					
				}
				
				if(setName.equals(frameSetName))
					break;
			}
			
			in.close();					
		}
		catch(Exception e)
		{
			// Any read or decode error ends loading silently, and tables assigned before the error
			// stay as far as they were filled.
			try
			{
				in.close();
			}
			catch(Exception closeError)
			{
			}
		}
		
		System.gc();
	}

	// takes a string argument and returns a copy of its characters
	private static char[] toCharArray(String str)
	{
		char[] dest = new char[str.length()];
		
		for(char i = 0; i < str.length(); i++)
		dest[i] = str.charAt(i);
		
		return dest;
	}
	
	// draw a frame from the current frame set
	public static void drawFrame(int cell, int frameIndex, int x, int y, Graphics g)
	{
		try
		{
			int[] frame = frames[cell][frameIndex];
			int image = frameImage[cell];			
			int rowWidth = images[image].getWidth();			
			
			for(int c = 0; c < frame.length; c++)	
			{
				int offset = charOffsets[image][frame[c]];
				int width = charOffsets[image][frame[c]+1] - offset;
				// The strip position splits into image row and column. With a 100-pixel-wide
				// image, offset 230 is row 2, column 30, so the image is drawn at x - 30 and y - 2
				// * height to bring that glyph to (x, y).
				int row = offset / rowWidth;
				int column = offset - row * rowWidth;
			
				// Clip and image both move left by c, so each glyph after the first advances by
				// width + spacing - 1, which is the advance that frameWidth and stringWidth count.
				// A glyph must lie within a single image row.
				g.setClip(x-c, y, width, imageHeights[image]);
				g.drawImage(images[image], (x-column)-c, y-row*(imageHeights[image]), Graphics.LEFT | Graphics.TOP);				
				x += width + frameSpacing[cell];
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
		// Runs even after a caught exception, so later drawing is not left with a glyph-sized
		// clip.
		g.setClip(0, 0, 240, 320);			
	}
	
	// draw a frame from the current frame set to specified clipping region
	public static void drawFrameClipped(int cell, int frameIndex, int x, int y, Graphics g, int xtop, int ytop, int width, int height)
	{
		try
		{		
			int[] frame = frames[cell][frameIndex];
			int image = frameImage[cell];
			
			// Skips the whole frame when its line lies fully above or below the region.
			if((y > ytop + height) || (y+imageHeights[image] < ytop))
				return;
			
			int rowWidth = images[image].getWidth();			
			
			for(int c = 0; c < frame.length; c++)	{
			
				int offset = charOffsets[image][frame[c]];
				int w = charOffsets[image][frame[c]+1] - offset;
				int row = offset / rowWidth;
				int column = offset - row * rowWidth;
			
				int clipX = Math.max(x-c, xtop);
				int clipY = Math.max(y, ytop); 
				// Intersects the glyph with the region. For a region from x 50 to 150 and a glyph
				// at 140 of width 20, this gives clipX 140 and clipWidth 10.
				int clipWidth = Math.min((x-c)+w, xtop+width) - clipX;
				int clipHeight = Math.min(y+(imageHeights[image]), ytop+height) - clipY;
				
				if(clipWidth > 0 && clipHeight > 0)
				{
					g.setClip(clipX, clipY, clipWidth, clipHeight);
					g.drawImage(images[image], (x-column)-c, y-row*(imageHeights[image]), Graphics.LEFT | Graphics.TOP);				
				}
				
				x += w + frameSpacing[cell];
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
				
		g.setClip(0, 0, 240, 320);
	}
		
	// draw a string with the given font
	public static void drawString(String str, int x, int y, int fontIndex, int spacing, Graphics g)
	{	
		int image = fontIndex;
		int rowWidth = images[image].getWidth();			
		
		for(int c = 0; c < str.length(); c++)
		{				
			char theChar = str.charAt(c);
			
			// A character absent from the font's map gives -1 and the charOffsets lookup throws.
			// There is no catch here, so the exception reaches the caller and the clip is not
			// reset.
			int frame = charMap[image].indexOf(theChar);
			int offset = charOffsets[image][frame];
			int w = charOffsets[image][frame+1] - offset;
			int row = offset / rowWidth;
			int column = offset - row * rowWidth;
			
			g.setClip(x - c, y, w, imageHeights[image]);
			g.drawImage(images[image], (x-column)-c, y-row*(imageHeights[image]), Graphics.LEFT | Graphics.TOP);
			x += w + spacing;
		}	
		
		g.setClip(0, 0, 240, 320);
	}	
	
	// draw a string to within specified clipping region
	public static void drawStringClipped(String str, int x, int y, int fontIndex, int spacing, Graphics g, int xtop, int ytop, int width, int height)
	{	
		if((y > ytop + height) || (y+imageHeights[fontIndex] < ytop))
			return;
	
		int image = fontIndex;
		int rowWidth = images[image].getWidth();			
		
		for(int c = 0; c < str.length(); c++)
		{				
			char theChar = str.charAt(c);
			
			int frame = charMap[image].indexOf(theChar);
			int offset = charOffsets[image][frame];
			int w = charOffsets[image][frame+1] - offset;
			int row = offset / rowWidth;
			int column = offset - row * rowWidth;
			
			int clipX = Math.max(x-c, xtop);
			int clipY = Math.max(y, ytop); 
			int clipWidth = Math.min((x-c)+w, xtop+width) - clipX;
			int clipHeight = Math.min(y+(imageHeights[image]), ytop+height) - clipY;
			
			if(clipWidth > 0 && clipHeight > 0)
			{
				g.setClip(clipX, clipY, clipWidth, clipHeight);
				g.drawImage(images[image], (x-column)-c, y-row*(imageHeights[image]), Graphics.LEFT | Graphics.TOP);				
			}
			
			x += w + spacing;
		}	
		
		g.setClip(0, 0, 240, 320);
	}
		
	// returns width of string when renderd with drawString(...)
	public static int stringWidth(String str, int font, int spacing)
	{
		// Null counts as zero width.
		if(str == null)
			return 0;
		
		int width = 0;
		int w;
		int i;
		int offset = 0;
		
		// iterate over each character in string
		for(int c = 0; c < str.length(); c++)
		{	
			char theChar = str.charAt(c);
			
			i = charMap[font].indexOf(theChar);
			
			// An unknown character only prints its code here; the lookup with index -1 below then
			// throws.
			if(i == -1)
			{
				System.out.println("" + (int)theChar);
			}
			
			// Each glyph adds its width plus spacing - 1, matching drawString's one-pixel overlap,
			// and the final gap is removed on return. Widths 5 and 6 with spacing 2 give 6 + 7 - 1
			// = 12, and an empty string returns 1 - spacing.
			w = charOffsets[font][i+1] - charOffsets[font][i] + spacing-1;
			width += w;
		}
				
		return width - (spacing-1);
	}
	
	// returns the width of current frame
	public static int frameWidth(int cell, int frameIndex)
	{	
		int width = 0;
		int image = frameImage[cell];
		int[] frame = frames[cell][frameIndex];
		int w = 0;
		
		for(int i = 0; i < frame.length; i++)
		{
			int offset = charOffsets[image][frame[i]];
			
			// Same sum as stringWidth but with the cell's own spacing; OptionItem centres its text
			// on this value.
			w = charOffsets[image][frame[i]+1] - offset + frameSpacing[cell]-1;
			
			width += w;
		}
		
		return width - (frameSpacing[cell]-1);
	}	
	
	// splits the frames of a cell into lines no wider than width, breaking at spaces
	public static void wrapText(int cell, int width, int font)
	{
		wrapBuffer = null;
		// Holds at most bufferSize lines; one more would throw an index error.
		wrapBuffer = new int[bufferSize][];
		
		int line = 0;				
		// Words split at this font's space glyph, and widths come from this font's offsets, so
		// font should be the image the cell's frames index.
		int space = charMap[font].indexOf(' ');
		
		// Each original frame is wrapped on its own, and its lines are appended to wrapBuffer in
		// order.
		for(int i = 0; i < frames[cell].length; i++)
		{
			int lineStart = 0;
			int lineEnd = 0;
			int index = 0;
			
			// An empty frame yields no line at all.
			while(index < frames[cell][i].length)
			{										
				index++;
				
				// Moves index to the next space glyph or the frame's end; the increment before it
				// steps past the space that ended the previous word.
				while(index < frames[cell][i].length && frames[cell][i][index] != space)
					index++; 
				
				index = Math.min(index, frames[cell][i].length);
													
				int blockLength = 0;
							
				// Raw glyph width from lineStart to index, with no spacing between glyphs.
				for(int c = lineStart; c < index; c++)
					blockLength += charOffsets[font][frames[cell][i][c]+1] - charOffsets[font][frames[cell][i][c]];
					
				// A word that pushes the line past width starts a new line, unless the line is
				// still empty, so an over-wide single word keeps a line of its own. With letters
				// 10 wide, a space 4 wide and width 25, "ab" measures 20 and stays, but "ab cd"
				// measures 44, so "ab" is emitted.
				if(blockLength > width && (lineStart!=lineEnd))
				{
					wrapBuffer[line] = new int[lineEnd-lineStart];
					
					for(int c = lineStart; c < lineEnd; c++)
						wrapBuffer[line][c-lineStart] = frames[cell][i][c];
						
					line++;
					// lineEnd pointed at the space, so the next line starts just after it.
					lineStart = lineEnd+1;
					lineEnd = index;
				}
				else
					lineEnd = index;
					
				if(index == frames[cell][i].length || index == frames[cell][i].length-1)
				{
					wrapBuffer[line] = new int[lineEnd-lineStart];
					
					for(int c = lineStart; c < lineEnd; c++)
						wrapBuffer[line][c-lineStart] = frames[cell][i][c];
						
					line++;
					// A trailing space ends the frame here, so the line is not given again.
					break;
				}											
			}			
		}
		
		// Replaces the cell's frames with the wrapped lines, so each line becomes a frame index
		// for drawFrame.
		frames[cell] = null;
		frames[cell] = new int[line][];
		
		for(int i = 0; i < frames[cell].length; i++)
			frames[cell][i] = SpriteFont.wrapBuffer[i];
	}
}
