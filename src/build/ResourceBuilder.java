/*
 * Turns text.txt and images.txt into the packed files the game loads at run time. main calls
 * buildText, which reads the numbered text cells and renders each font into a one-row glyph strip
 * using glyphWidths and drawFont. It then packs the strips, glyph offsets, character sets and each
 * cell's glyph indices into one byte array. buildImages writes solid-colour PNGs, fixed bytes fill
 * every MIDI file, and every file is written through writeFile.
 */
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.TreeMap;

import javax.imageio.ImageIO;

/**
 * Build step: writes the game's resources from the plain text beside it. r holds two fonts drawn
 * from the JDK's own sans-serif font and one frame set of the text cells in text.txt, in the layout
 * SpriteFont.loadResources reads; images.txt lists the flat-colour placeholder PNGs; s0..s7.mid and
 * m0..m2.mid are silent MIDI files.
 * Run: java ResourceBuilder.java SOURCE_DIR OUTPUT_DIR
 */
public final class ResourceBuilder {

	/**
	 * Index f of each FONT_ array describes font f. A character's position in its string is its
	 * glyph index, both in the strip and in the encoded cells.
	 */
	static final String[] FONT_CHARS = {
		" ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789!?.:-'/",
		" ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789/:+-.,!?'()#",
	};
	/**
	 * Strip height in pixels, also written as the font's height.
	 */
	static final int[] FONT_HEIGHT = {16, 10};
	static final int[] FONT_SIZE = {14, 10};
	static final Color[] FONT_COLOUR = {new Color(0xffef60), Color.WHITE};

	public static void main(String[] args) throws IOException {
		File src = new File(args[0]);
		File out = new File(args[1]);
		out.mkdirs();
		writeFile(new File(out, "r"), buildText(new File(src, "text.txt")));
		buildImages(new File(src, "images.txt"), out);
		for (int i = 0; i < 8; i++)
			writeFile(new File(out, "s" + i + ".mid"), silentMidi());
		for (int i = 0; i < 3; i++)
			writeFile(new File(out, "m" + i + ".mid"), silentMidi());
	}

	/**
	 * Each line is "index font frames". The limit of 3 keeps spaces inside the text. A line with
	 * fewer than three fields throws, and a repeated index keeps its last line.
	 */
	static byte[] buildText(File textFile) throws IOException {
		TreeMap<Integer, String[]> cells = new TreeMap<>();
		BufferedReader in = new BufferedReader(new FileReader(textFile));
		for (String line; (line = in.readLine()) != null; ) {
			if (line.isEmpty() || line.startsWith("#"))
				continue;
			String[] parts = line.split(" ", 3);
			cells.put(Integer.valueOf(parts[0]), new String[] {parts[1], parts[2]});
		}
		in.close();

		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream data = new DataOutputStream(bytes);
		int[][] widths = new int[FONT_CHARS.length][];
		// Order: font count, then each font's PNG length and bytes, then each font's metrics and
		// characters, then the language and the cells.
		data.writeInt(FONT_CHARS.length);
		for (int f = 0; f < FONT_CHARS.length; f++) {
			widths[f] = glyphWidths(f);
			byte[] png = png(drawFont(f, widths[f]));
			data.writeInt(png.length);
			data.write(png);
		}
		for (int f = 0; f < FONT_CHARS.length; f++) {
			data.writeInt(FONT_HEIGHT[f]);
			// The offset table has one entry more than there are glyphs, so glyph i spans offsets
			// i to i+1. For example, widths 5 and 7 write 3, 0, 5, 12.
			data.writeInt(widths[f].length + 1);
			int offset = 0;
			data.writeInt(0);
			for (int w : widths[f]) {
				offset += w;
				data.writeInt(offset);
			}
			data.writeInt(FONT_CHARS[f].length());
			// SpriteFont reads each character XORed with its index.
			for (int j = 0; j < FONT_CHARS[f].length(); j++)
				data.writeChar(FONT_CHARS[f].charAt(j) ^ j);
		}

		data.writeInt(1);
		data.writeUTF("en");
		// Cells are written densely from 0 to the largest index. Indices 0 and 2 give count 3, and
		// cell 1 becomes an empty one-frame cell in font 0. An empty text.txt makes lastKey throw.
		int count = cells.lastKey() + 1;
		data.writeInt(count);
		for (int c = 0; c < count; c++) {
			String[] cell = cells.get(c);
			int font = cell == null ? 0 : Integer.parseInt(cell[0]);
			String[] frames = cell == null ? new String[] {""} : cell[1].split("\\|");
			// The cell's font is written as 2 plus its index, followed by a 0 for every cell.
			data.writeInt(2 + font);
			data.writeInt(0);
			data.writeInt(frames.length);
			for (String frame : frames) {
				data.writeInt(frame.length());
				for (int k = 0; k < frame.length(); k++) {
					// A character missing from the font stops the build instead of writing -1.
					int glyph = FONT_CHARS[font].indexOf(frame.charAt(k));
					if (glyph < 0)
						throw new IOException("cell " + c + ": font " + font + " has no '" + frame.charAt(k) + "'");
					data.writeInt(glyph);
				}
			}
		}
		data.close();
		return bytes.toByteArray();
	}

	static Font font(int f) {
		return new Font(Font.SANS_SERIF, f == 0 ? Font.BOLD : Font.PLAIN, FONT_SIZE[f]);
	}

	/** Each glyph is one pixel wider than its advance: SpriteFont overlaps glyphs by one pixel. */
	static int[] glyphWidths(int f) {
		// The 1x1 image only supplies a Graphics2D to measure with.
		FontMetrics metrics = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB).createGraphics().getFontMetrics(font(f));
		int[] widths = new int[FONT_CHARS[f].length()];
		for (int i = 0; i < widths.length; i++)
			widths[i] = metrics.charWidth(FONT_CHARS[f].charAt(i)) + 1;
		return widths;
	}

	/** One row of glyphs, capitals centred in the font height, with a dark shadow. */
	static BufferedImage drawFont(int f, int[] widths) {
		int total = 0;
		for (int w : widths)
			total += w;
		BufferedImage image = new BufferedImage(total, FONT_HEIGHT[f], BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = image.createGraphics();
		g.setFont(font(f));
		g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
		Rectangle capital = g.getFont().createGlyphVector(g.getFontRenderContext(), "H").getPixelBounds(null, 0, 0);
		// Centres a capital in the strip. With height 16 and an "H" 10 pixels tall, the baseline
		// is 13, leaving 3 rows above and 3 below.
		int baseline = (FONT_HEIGHT[f] + capital.height) / 2;
		int x = 0;
		for (int i = 0; i < widths.length; i++) {
			String s = String.valueOf(FONT_CHARS[f].charAt(i));
			// The clip keeps each glyph and its shadow inside its own cell, so neighbours do not
			// bleed into it.
			g.setClip(x, 0, widths[i], FONT_HEIGHT[f]);
			g.setColor(Color.BLACK);
			// The shadow sits one pixel right, and the coloured glyph one pixel up.
			g.drawString(s, x + 1, baseline);
			g.setColor(FONT_COLOUR[f]);
			g.drawString(s, x, baseline - 1);
			x += widths[i];
		}
		g.dispose();
		return image;
	}

	static void buildImages(File specFile, File out) throws IOException {
		BufferedReader in = new BufferedReader(new FileReader(specFile));
		for (String line; (line = in.readLine()) != null; ) {
			if (line.isEmpty() || line.startsWith("#"))
				continue;
			String[] p = line.split(" ");
			int first = Integer.parseInt(p[1]);
			int count = Integer.parseInt(p[2]);
			for (int k = 0; k < count; k++) {
				// Frame k shrinks by k eighths but never below 2 pixels. Width 40 gives 40, 35 and
				// 30 for k 0 to 2, and from k = 8 on the result is always 2.
				int w = Math.max(2, Integer.parseInt(p[3]) * (8 - k) / 8);
				int h = Math.max(2, Integer.parseInt(p[4]) * (8 - k) / 8);
				BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
				Graphics2D g = image.createGraphics();
				// The sixth field is a hex RGB colour, and the first field is the file-name
				// prefix.
				g.setColor(new Color(Integer.parseInt(p[5], 16)));
				g.fillRect(0, 0, w, h);
				g.dispose();
				writeFile(new File(out, p[0] + (first + k) + ".png"), png(image));
			}
		}
		in.close();
	}

	static byte[] png(BufferedImage image) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ImageIO.write(image, "png", bytes);
		return bytes.toByteArray();
	}

	/** A format 0 MIDI file whose one track holds only its end, half a second in. */
	static byte[] silentMidi() {
		return new byte[] {
			'M', 'T', 'h', 'd', 0, 0, 0, 6, 0, 0, 0, 1, 0, 96,
			'M', 'T', 'r', 'k', 0, 0, 0, 4, 0x60, (byte) 0xff, 0x2f, 0,
		};
	}

	static void writeFile(File file, byte[] content) throws IOException {
		FileOutputStream out = new FileOutputStream(file);
		out.write(content);
		out.close();
	}
}
