/*
 * Provides static helpers for a MIDP application: a single-record save slot in a RecordStore, a
 * rectangle overlap test, a marker-driven byte-table reader, a bitmap font renderer and a reader
 * for a packed resource archive. The font path runs loadFonts, which turns per-row width tables
 * into pixel offsets inside a font sheet, then selectFont, which points the active fields at one
 * of two fonts, and then measureWidth, charWidth and drawString, which read those active fields.
 * The record methods need openStore first, and the archive path needs setResourceClass, then
 * loadResource, then findResource. All state lives in shared static fields.
 */
package unnamed;

import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public abstract class FontUtil {
	/**
	 * Shared by all record methods; while it is null, each of them fails inside its own empty
	 * catch.
	 */
	public static RecordStore store;
	public static Class resourceClass = null;
	/**
	 * Indexed by the modeIndex argument of openTable, so only 0, 1 and 2 are valid.
	 */
	public static final char[] modeSuffixes = {'B', 'M', 'E'};
	
	static public void openStore(String save_app) {
		try {
			store = RecordStore.openRecordStore(save_app, true);
		} catch(Exception ex) { }
	}
	
	static public void closeStore() {
		try {
			store.closeRecordStore();
		} catch(Exception ex) { }
	}
	
	static public void saveRecord(String savestring) {
		byte[] buffer = savestring.getBytes();
		
		try {
			// The last record ID is taken as the next ID minus one. In a fresh store the next ID
			// is 1, giving 0, so the string is added as record 1; afterwards the next ID is 2,
			// giving 1, and record 1 is overwritten, so only one slot is kept.
			int index = store.getNextRecordID() - 1;
			if(index > 0) {
				store.setRecord(index, buffer, 0, buffer.length);
			} else {
				store.addRecord(buffer, 0, buffer.length);
			}
			
			store.getNumRecords();
		} catch (Exception ex) {
		}
	}
	
	static public String loadRecord() {
		byte[] buffer = null;
		
		try {
			// Reads the same last record that saveRecord writes; returns null when nothing was
			// saved or any call fails.
			int index = store.getNextRecordID();
			if (index - 1 > 0) {
				buffer = store.getRecord(index - 1);
			}
		} catch (Exception e) { }
		
		if(buffer != null) {
			return new String(buffer);
		} else {
			return null;
		}
	}
	
	/**
	 * Comparisons are strict, so touching edges count as intersecting: (0,0,10,10) and (10,0,5,5)
	 * give 10 > 10 false on x, pass on y, and return true.
	 */
	static public boolean rectsIntersect(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2) {
		if((x1 > (x2 + w2)) || (x2 > (x1 + w1))) {
			return false;
		} else if((y1 > (y2 + h2)) || (y2 > (y1 + h1))) {
			return false;
		} else {
			return true;
		}
	}
	
	public static void setResourceClass(Class resClass) {
		resourceClass = resClass;
	}
	
	/**
	 * Reads one byte at a time until detectString has matched in full, then reads a width byte, a
	 * height byte and width*height table bytes; returns null if the stream ends before the marker
	 * or throws.
	 */
	private static byte[][] readTable(InputStream map, String detectString, int mode) {
		byte[][] table;
		byte[] singlebyte = new byte[1];
		int detectAt = 0;
		int widthx = 0, heightx = 0;
		
		try {
			while(true) {
				if(map.read(singlebyte, 0, 1) < 0) {
					break;
				}
				// scan the stream for the marker string, then read the table size and data
				if(singlebyte[0] == ((byte)detectString.charAt(detectAt))) {
					detectAt += 1;
					if(detectAt >= detectString.length()) {
						// Each size byte is lifted back into 0..255: 200 read through a byte cast
						// becomes -56, and adding 256 restores 200.
						widthx = (byte)map.read();
						if(widthx < 0) {
							widthx += 256;
						}
						heightx = (byte)map.read();
						if(heightx < 0) {
							heightx += 256;
						}
						
						// The table is indexed [x][y] while x varies fastest in the stream, so
						// each run of widthx bytes fills one y across all x.
						table = new byte[widthx][heightx];
						byte[] onebyte = new byte[1];
						
						for(int y = 0; y < heightx; y++) {
							for(int x = 0; x < widthx; x++) {
								map.read(onebyte, 0, 1);
								byte onebyteb = onebyte[0];
								
								// With mode 1 every byte is incremented, so 127 wraps to -128.
								if(mode == 1) {
									if(onebyteb == 255) {
										onebyteb += 1;
									}
									onebyteb += 1;
								}
								
								table[x][y] = onebyteb;
								// After the shift, -128 and -127 are replaced with 18 and 24; with
								// mode 1 these come from stored bytes 127 and -128.
								if(table[x][y] == -128) {
									table[x][y] = 18;
								} else if(table[x][y] == -127) {
									table[x][y] = 24;
								}
							}
						}
						return table;
					}
				} else if(singlebyte[0] == ((byte)detectString.charAt(0))) {
					detectAt = 1;
				} else {
					detectAt = 0;
				}
			}
		} catch (Exception ex) {
		}
		
		return null;
	}
	
	/**
	 * The marker is tableName, the letter for modeIndex and '!', e.g. "X" with modeIndex 1 gives
	 * "XM!"; modeIndex 2 keeps bytes unshifted.
	 */
	public static byte[][] openTable(InputStream map, String tableName, int modeIndex) {
		int mode = 1;
		if(modeIndex == 2) {
			mode = 0;
		}
		
		return readTable(map, tableName + modeSuffixes[modeIndex] + "!", mode);
	}
	
	private static Image fontImage, altFontImage;
	/**
	 * Character codes in the order their glyphs sit in both sheets, row by row; the highest is
	 * 376, which fits the 384-slot lookup arrays.
	 */
	private static final int[] charCodes = {97, 98, 99, 100, 101, 102, 103, 104, 105, 106, 107, 108, 109, 110, 111, 112,
			113, 114, 115, 116, 117, 118, 119, 120, 121, 122, 65, 66, 67, 68, 69, 70, 71, 72, 73, 74, 75, 76, 77, 78,
			79, 80, 81, 82, 83, 84, 85, 86, 87, 88, 89, 90, 224, 232, 233, 236, 242, 249, 48, 49, 50, 51, 52, 53, 54,
			55, 56, 57, 46, 44, 58, 59, 33, 63, 34, 37, 38, 47, 40, 41, 61, 39, 43, 45, 42, 92, 60, 62, 64, 91, 93, 36,
			192, 193, 194, 195, 225, 226, 227, 199, 231, 201, 202, 234, 205, 237, 210, 211, 212, 213, 243, 244, 245,
			218, 220, 250, 252, 200, 203, 235, 206, 207, 238, 239, 219, 217, 251, 376, 255, 198, 338, 230, 339, 209,
			241, 196, 228, 214, 246, 223, 161, 191};
	/**
	 * One inner array per sheet row, one pixel width per glyph. Across all rows there must be
	 * exactly charCodes.length (142) entries, because loadFonts walks charCodes with one running
	 * index.
	 */
	private static final int[][] glyphWidths = {
			{7, 8, 7, 8, 8, 6, 8, 8, 5, 5, 8, 5, 10, 8, 8, 8, 8, 6, 6, 6, 8, 7, 11, 9},
			{9, 7, 9, 8, 8, 9, 7, 7, 9, 9, 4, 7, 9, 8, 11, 9, 9, 8, 11, 9, 7, 8},
			{9, 9, 13, 9, 10, 9, 7, 8, 8, 5, 8, 8, 8, 6, 7, 8, 8, 7, 8, 8, 8, 8},
			{4, 4, 4, 4, 4, 6, 5, 10, 9, 7, 5, 5, 7, 3, 7, 5, 7, 6, 7, 7, 9, 6, 6, 8, 9, 9, 9, 9},
			{7, 7, 7, 8, 7, 7, 7, 8, 4, 5, 9, 9, 9, 9, 8, 8, 8, 9, 9, 8, 8, 7, 7},
			{8, 5, 6, 5, 6, 9, 9, 8, 10, 9, 11, 13, 11, 13, 9, 8, 9, 7, 9, 8, 10}, {4, 6},
	};
	/**
	 * Same rule for the second sheet, split into four rows; it also holds 142 entries.
	 */
	private static final int[][] altGlyphWidths = {
			{3, 4, 3, 4, 3, 2, 4, 4, 2, 2, 4, 2, 5, 3, 4, 4, 4, 3, 4, 2, 4, 5, 8, 5,
					5, 4, 5, 4, 5, 5, 4, 4, 5, 4, 1, 3, 4, 4},
			{5, 4, 5, 4, 6, 5, 4, 5, 4, 5, 7, 5, 5, 5, 3, 3, 3, 2, 4, 4, 4,
					2, 3, 3, 4, 3, 4, 4, 4, 4, 1, 1, 1, 1, 1, 3, 3, 5, 5},
			{5, 2, 2, 3, 1, 3, 3, 3, 3, 3, 3, 7, 2, 2, 5, 5, 5, 5, 5, 3, 3, 4, 5,
					3, 4, 4, 3, 2, 2, 5, 5, 5, 5, 4, 4, 4, 4, 4, 4},
			{4, 4, 4, 3, 3, 3, 3, 3, 4, 4, 4, 5, 5, 8, 8, 6, 6, 4, 4, 5, 3, 5, 4, 5, 1, 3}
	};
	/**
	 * Indexed by character code: [0][c] is the glyph's x in the sheet and [1][c] its y; codes not
	 * in charCodes keep offset 0 and advance 0.
	 */
	private static int[][] glyphOffsets = null, altGlyphOffsets = null;
	private static int[] charAdvance = null, altCharAdvance = null;
	private static int rowHeight = 0, altRowHeight = 0, activeRowHeight = 0;
	
	/**
	 * The active fields are what measuring and drawing read; loadFonts and selectFont always set
	 * them together.
	 */
	private static Image activeImage = null;
	private static int[] activeAdvance = null;
	private static int[][] activeOffsets = null;
	private static int spaceWidth = 0;
	
	public static void loadFonts(String fontFile, String altFontFile) {
		// Each font is built at most once; a font whose image is already set is skipped.
		if(fontImage == null && fontFile != "" && fontFile != null) {
			glyphOffsets = new int[2][];
			glyphOffsets[0] = new int[384];
			glyphOffsets[1] = new int[384];
			charAdvance = new int[384];
			fontImage = ImageCache.getImage(fontFile, false);
			
			// The sheet height divided by the row count gives the glyph height. First row trace:
			// 'a' gets x 0 and width 7, 'b' x 7 and width 8, 'c' x 15; each new row restarts at x
			// 0, one row height lower.
			rowHeight = fontImage.getHeight() / glyphWidths.length;
			int offsetX = 0, offsetY = 0, stringIndex = 0;
			for(int y = 0; y < glyphWidths.length; y++) {
				offsetX = 0;
				for(int x = 0; x < glyphWidths[y].length; x++) {
					glyphOffsets[0][charCodes[stringIndex]] = offsetX;
					glyphOffsets[1][charCodes[stringIndex]] = offsetY;
					charAdvance[charCodes[stringIndex]] = glyphWidths[y][x];
					offsetX += glyphWidths[y][x];
					stringIndex += 1;
				}
				offsetY += rowHeight;
			}
		}
		
		if(altFontImage == null && altFontFile != "" && altFontFile != null) {
			altGlyphOffsets = new int[2][];
			altGlyphOffsets[0] = new int[384];
			altGlyphOffsets[1] = new int[384];
			altCharAdvance = new int[384];
			altFontImage = ImageCache.getImage(altFontFile, false);
			
			altRowHeight = altFontImage.getHeight() / altGlyphWidths.length;
			int offsetX = 0, offsetY = 0, stringIndex = 0;
			for(int y = 0; y < altGlyphWidths.length; y++) {
				offsetX = 0;
				for(int x = 0; x < altGlyphWidths[y].length; x++) {
					altGlyphOffsets[0][charCodes[stringIndex]] = offsetX;
					altGlyphOffsets[1][charCodes[stringIndex]] = offsetY;
					altCharAdvance[charCodes[stringIndex]] = altGlyphWidths[y][x];
					offsetX += altGlyphWidths[y][x];
					stringIndex += 1;
				}
				offsetY += altRowHeight;
			}
		}
		
		// Whatever was loaded, the main font becomes active with a space width of 10.
		activeImage = fontImage;
		activeOffsets = glyphOffsets;
		activeAdvance = charAdvance;
		spaceWidth = 10;
		activeRowHeight = rowHeight;
	}
	
	/**
	 * Other indices leave the selection unchanged; index 1 needs the second font loaded, or the
	 * active arrays become null.
	 */
	public static void selectFont(int index) {
		if(index == 0) {
			activeImage = fontImage;
			activeOffsets = glyphOffsets;
			activeAdvance = charAdvance;
			spaceWidth = 10;
			activeRowHeight = rowHeight;
		} else if(index == 1) {
			activeImage = altFontImage;
			activeOffsets = altGlyphOffsets;
			activeAdvance = altCharAdvance;
			spaceWidth = 3;
			activeRowHeight = altRowHeight;
		}
	}
	
	public static int getActiveRowHeight() {
		return activeRowHeight;
	}
	
	/**
	 * Adds each glyph's advance plus a one-pixel gap, including after the last glyph, and
	 * spaceWidth for a space: "ab" in the main font gives 7+1+8+1 = 17. Codes of 384 or more
	 * overrun the advance array.
	 */
	public static int measureWidth(String string) {
		char letter;
		int width = 0;
		for(int i = string.length() - 1; i >= 0; i--) {
			letter = string.charAt(i);
			if(letter == ' ') {
				width += spaceWidth;
			} else {
				width += activeAdvance[letter] + 1;
			}
		}
		return width;
	}
	
	/**
	 * Returns the bare advance, without the gap that measureWidth and drawString add.
	 */
	public static int charWidth(char letter) {
		if(letter == ' ') {
			return spaceWidth;
		} else {
			return activeAdvance[letter];
		}
	}
	
	public static void drawString(Graphics g, String string, int drawX, int drawY) {
		char letter;
		int printWidth, printX, printY, currentX = 0;
		// The caller's clip is saved because clipRect only narrows it, and it is restored after
		// every glyph.
		int clipX = g.getClipX(), clipY = g.getClipY(), clipW = g.getClipWidth(), clipH = g.getClipHeight();
		int len = string.length();
		for(int i = 0; i < len; i++) {
			letter = string.charAt(i);
			if(letter == ' ') {
				currentX += spaceWidth;
			} else {
				printWidth = activeAdvance[letter];
				printX = activeOffsets[0][letter];
				printY = activeOffsets[1][letter];
				// clip to the glyph cell and draw the font sheet shifted under it
				g.clipRect(drawX + currentX, drawY, printWidth, activeRowHeight);
				// The sheet is shifted by the glyph's x and y so the glyph falls inside the clip. For
				// 'b' at currentX 0 the sheet lands at drawX - 7, clipped to 8 pixels, and currentX
				// then becomes 9.
				g.drawImage(activeImage, drawX - printX + currentX, drawY - printY, Graphics.TOP | Graphics.LEFT);
				g.setClip(clipX, clipY, clipW, clipH);
				currentX += printWidth + 1;
			}
		}
	}
	
	public static void drawChar(Graphics g, char character, int drawX, int drawY) {
		drawString(g, String.valueOf(character), drawX, drawY);
	}
	
	public static int resourceLength = 0;
	public static byte[] resourceBytes = null;
	
	public static boolean loadResource(String resFile) {
		try {
			// The resource is read once only to count bytes, then reopened to fill a buffer of
			// that size; the loop repeats because read may return fewer bytes than asked. Any
			// exception gives false.
			InputStream bytesCounter = resourceClass.getResourceAsStream(resFile);
			resourceLength = 0;
			while(bytesCounter.read() != -1) {
				resourceLength++;
			}
			bytesCounter.close();
			resourceBytes = new byte[resourceLength];
			
			InputStream resFileCheck = resourceClass.getResourceAsStream(resFile);
			
			int readed = 0;
			do {
				readed += resFileCheck.read(resourceBytes, readed, resourceLength - readed);
			} while(readed < resourceLength);
			resFileCheck.close();
		} catch (Exception e) {
			return false;
		}
		
		return true;
	}
	
	/**
	 * After this, findResource returns null until the next load.
	 */
	public static void clearResource() {
		resourceBytes = null;
		System.gc();
	}
	
	/**
	 * Compares each entry name with resFile after its last '/', so "/gfx/a.png" matches "a.png",
	 * and returns a copy of the first match's data. With no match the walk runs off the array and
	 * the caught exception gives null.
	 */
	public static byte[] findResource(String resFile) {
		if(resourceBytes == null) {
			return null;
		}
		
		byte fileBytes[] = null;
		String fileName = "";
		int fileNameLen = 0, fileLen = 0;
		int location = 0;
		
		try {
			// archive entries: name length, data length, name, data
			while(true) {
				fileNameLen = readInt(resourceBytes, location + 0);
				
				fileLen = readInt(resourceBytes, location + 4);
				// Skips the 8-byte header; the name and, on a mismatch, the data are skipped next.
				location += 8;
				
				fileName = new String(resourceBytes, location, fileNameLen);
				String shortName = resFile.substring(resFile.lastIndexOf('/') + 1);
				location += fileNameLen;
				
				if(fileName.compareTo(shortName) == 0) {
					fileBytes = new byte[fileLen];
					for(int i = 0; i < fileLen; i++) {
						fileBytes[i] = resourceBytes[location + i];
					}
					return fileBytes;
				} else {
					location += fileLen;
				}
			}
		} catch(Exception ex) { }
		
		return null;
	}
	
	/**
	 * Little-endian: {5, 1, 0, 0} gives 5 + 256 = 261. A top byte of 128 or more gives a negative
	 * result.
	 */
	public static int readInt(byte[] src, int location)
	{
		int bytes[] = {0, 0, 0, 0};
		
		bytes[0] = unsignedByte(src[location++]);
		bytes[1] = unsignedByte(src[location++]) << 8;
		bytes[2] = unsignedByte(src[location++]) << 16;
		bytes[3] = unsignedByte(src[location]) << 24;
		
		return bytes[0] + bytes[1] + bytes[2] + bytes[3];
	}
	
	/**
	 * Maps a signed byte into 0..255, so -1 becomes 255.
	 */
	public static int unsignedByte(byte value) {
		int number = value;
		if(value < 0) {
			number += 256;
		}
		return number;
	}
}
