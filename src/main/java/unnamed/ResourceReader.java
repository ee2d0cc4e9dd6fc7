/*
 * Static helpers that keep a single string in a record store, load a bundled resource into memory
 * and scan it for tagged byte tables, draw text from two bitmap font sheets, and pull named
 * entries out of a packed archive. The table scan keeps its place in readPos and eof between
 * calls, so the expected order is loadResource, resetReader, then readTable calls in the order the
 * tables appear in the file. loadFonts must run before any measuring or drawing, because it builds
 * the per-character lookup arrays and selects the primary font. loadBytes fills the archive buffer
 * that extractEntry searches, until releaseBytes clears it.
 */
package unnamed;

import JAdomino.JAmain;

import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public abstract class ResourceReader {
    /**
     * Set by openStore and used by the save and read methods; if opening failed, those methods
     * throw internally and their catch blocks hide it.
     */
    public static RecordStore recordStore;
    /**
     * Buffer filled by loadResource; readPos is the scan cursor and eof becomes true once advance
     * would reach resourceLength.
     */
    public static int resourceLength = 0;
    public static byte[] resourceData = null;
    public static int readPos = 0;
    public static boolean eof = false;
    public static Class resourceClass = null;
    /**
     * Indexed by the modeIndex argument of readTable; the chosen letter becomes part of the marker
     * searched for.
     */
    public static final char[] modeSuffixes = new char[] { 'B', 'M', 'E' };
    /**
     * Character code for each glyph, in the order the glyphs appear in the font sheets, reading
     * each row left to right and then row by row; the codes index the 384-entry lookup arrays.
     */
    private static final int[] glyphCodes = new int[] { 97, 98, 99, 100, 101, 102, 103, 104, 105, 106, 107, 108, 109, 110, 111, 112, 113, 114, 115, 116, 117, 118, 119, 120, 121, 122, 65, 66, 67, 68, 69, 70, 71, 72, 73, 74, 75, 76, 77, 78, 79, 80, 81, 82, 83, 84, 85, 86, 87, 88, 89, 90, 224, 232, 233, 236, 242
            , 249, 48, 49, 50, 51, 52, 53, 54, 55, 56, 57, 46, 44, 58, 59, 33, 63, 34, 37, 38, 47, 40, 41, 61, 39, 43, 45, 42, 92, 60, 62, 64, 91, 93, 36, 192, 193, 194, 195, 225, 226, 227, 199, 231, 201, 202, 234, 205, 237, 210, 211, 212, 213, 243, 244, 245, 218, 220, 250, 252, 200, 203, 235
            , 206, 207, 238, 239, 219, 217, 251, 376, 255, 198, 338, 230, 339, 209, 241, 196, 228, 214, 246, 223 };
    /**
     * One inner array per row of the primary sheet, holding the pixel width of each glyph in that
     * row; the number of rows also sets the row height.
     */
    private static final int[][] primaryGlyphWidths = new int[][]{{8, 8, 8, 8, 8, 6, 9, 8, 5, 5, 9, 5, 12, 9, 8, 8, 8, 8, 8, 6, 8, 9, 13, 8, 9, 9, 10, 9}, {9, 10, 8, 8, 10, 9, 4, 8, 11, 9, 13, 10, 10, 9, 12, 10, 10, 10, 10, 10, 16, 10, 10}, {11, 8, 8, 8, 5, 8, 8, 9, 7, 9, 9, 10, 9, 9, 9, 9, 9, 4, 4, 4, 4, 4, 8, 7, 12, 9, 9, 6, 6},
            {9, 4, 10, 9, 8, 11, 6, 6, 15, 6, 6, 10, 10, 10, 10, 10, 8, 8, 8, 9, 8, 8, 8, 8, 6, 6, 10}, {10, 10, 10, 8, 8, 8, 10, 10, 8, 8, 8, 8, 8, 6, 6, 6, 6, 10, 10, 8, 10, 9, 13, 14, 13}, {12, 10, 9, 10, 8, 10, 8, 12} };
    private static final int[][] secondaryGlyphWidths = new int[][]{{5, 6, 5, 6, 6, 4, 6, 6, 3, 3, 6, 3, 8, 6, 6, 6, 6, 4, 4, 4, 6, 5, 9, 7, 7, 5, 7, 6, 6, 7}, {5, 5, 7, 7, 2, 5, 7, 6, 9, 7, 7, 6, 9, 7, 5, 6, 7, 7, 11, 7, 8, 7, 5, 6, 6, 3}, {6, 6, 6, 4, 5, 6, 6, 5, 6, 6, 6, 6, 2, 2, 2, 2, 2, 4, 3, 8, 7, 5, 3, 3, 5, 1, 5, 3, 5, 4, 5, 5, 7, 4, 4, 6},
            {7, 7, 7, 7, 5, 5, 5, 6, 5, 5, 5, 6, 2, 3, 7, 7, 7, 7, 6, 6, 6, 7, 7, 6, 6, 5, 5, 6, 3}, {4, 3, 4, 7, 7, 6, 8, 7, 9, 10, 9, 10, 7, 6, 7, 5, 7, 6, 8} };
    private static Image primaryFontImage;
    private static Image secondaryFontImage;
    /**
     * Lookup arrays indexed by character code: [0] holds the sheet x, [1] the sheet y, and the
     * advance array holds the glyph width.
     */
    private static int[][] primaryGlyphPos = null;
    private static int[] primaryGlyphAdvance = null;
    private static int primaryRowHeight = 0;
    private static int[][] secondaryGlyphPos = null;
    private static int[] secondaryGlyphAdvance = null;
    private static int secondaryRowHeight = 0;
    /**
     * Font chosen by selectFont and read by measureWidth, charWidth and drawString.
     */
    private static Image currentFontImage = null;
    private static int[] currentGlyphAdvance = null;
    private static int[][] currentGlyphPos = null;
    private static int currentSpaceWidth = 0;
    private static int currentLineHeight = 0;
    /**
     * Archive buffer for extractEntry; loadBytes adds to loadedLength as it counts bytes.
     */
    public static int loadedLength = 0;
    public static byte[] loadedData = null;

    /**
     * The second argument creates the store if it is missing; on failure recordStore keeps its
     * previous value.
     */
    public static void openStore(String recordStoreName) {
        try {
            recordStore = RecordStore.openRecordStore(recordStoreName, true);
        } catch (Exception err) {
            return;
        }
    }

    public static void closeStore() {
        try {
            recordStore.closeRecordStore();
        } catch (Exception err) {
            return;
        }
    }

    /**
     * Only one record is kept: the last record id is overwritten when it exists, otherwise a first
     * record is added. Example: on an empty store getNextRecordID gives 1, so id 0 leads to
     * addRecord; on later saves it gives 2, so record 1 is replaced. Exceptions are swallowed.
     */
    public static void saveRecord(String text) {
        byte[] recordData = text.getBytes();
        try {
            int recordId = recordStore.getNextRecordID() - 1;
            if (recordId > 0) {
                recordStore.setRecord(recordId, recordData, 0, recordData.length);
            } else {
                recordStore.addRecord(recordData, 0, recordData.length);
            }

            recordStore.getNumRecords();
            return;
        } catch (Exception err) {
            return;
        }
    }

    /**
     * Reads the record with the highest id, the same one saveRecord writes, and decodes it with
     * the platform default charset, matching getBytes in saveRecord; returns null when no record
     * exists or reading fails.
     */
    public static String readLastRecord() {
        byte[] recordData = null;

        try {
            int nextRecordId = recordStore.getNextRecordID();
            if (nextRecordId - 1 > 0) {
                recordData = recordStore.getRecord(nextRecordId - 1);
            }
        } catch (Exception e) {
        }

        if (recordData != null) {
            return new String(recordData);
        } else {
            return null;
        }
    }

    /**
     * Edges count as overlapping because every comparison is strict. Example: x1=0, width1=10 and
     * x2=10 give 10 > 10 false, so touching rectangles return true unless another axis separates
     * them.
     */
    public static boolean rectsOverlap(int x1, int y1, int width1, int height1, int x2, int y2, int width2, int height2) {
        if (x1 > x2 + width2) {
            return false;
        } else if (x2 > x1 + width1) {
            return false;
        } else if (y1 > y2 + height2) {
            return false;
        } else {
            return y2 <= y1 + height1;
        }
    }

    public static void setResourceClass(Class resourceClass) {
        ResourceReader.resourceClass = resourceClass;
    }

    /**
     * loadResource leaves readPos and eof as they are, so call this after loading a new resource
     * before scanning it.
     */
    public static void resetReader() {
        readPos = 0;
        eof = false;
    }

    /**
     * The stream length is unknown, so the first pass counts bytes and the second pass reads them
     * into an array of exactly that size; any exception leaves resourceLength at whatever the
     * count had reached.
     */
    public static void loadResource(String resourceName) {
        resourceLength = 0;

        try {
            InputStream inputStream = resourceClass.getResourceAsStream(resourceName);

            while (inputStream.read() != -1) {
                ++resourceLength;
            }

            inputStream.close();
            JAmain.Systemgc();
            int totalRead = 0;
            resourceData = new byte[resourceLength];
            inputStream = resourceClass.getResourceAsStream(resourceName);

            int chunkRead;
            do {
                chunkRead = inputStream.read(resourceData, totalRead, resourceLength - totalRead);
                totalRead += chunkRead;
            } while (chunkRead != -1 && totalRead < resourceLength);

            inputStream.close();
            JAmain.Systemgc();
        } catch (Exception err) {
            return;
        }
    }

    /**
     * At the end of the data the cursor stays put and only eof is set. Example: resourceLength 10
     * and readPos 8 moves to 9, but a further advance(1) sets eof and leaves readPos at 9.
     */
    public static void advance(int length) {
        if (readPos + length >= resourceLength) {
            eof = true;
        } else {
            readPos += length;
        }
    }

    // Searches the loaded resource for the marker string, then reads a width x height byte table after it.
    private static byte[][] scanForTable(String searchString, int mode, boolean restart) {
        // Without restart the search carries on from the last table read, so tables are found in
        // file order.
        if (restart) {
            resetReader();
        }

        try {
            int matched = 0;

            while (!eof) {
                // Match the marker one byte at a time; a mismatch restarts the count, at 1 when the
                // mismatching byte is the marker's first character.
                if (resourceData[readPos] == (byte) searchString.charAt(matched)) {
                    ++matched;
                    if (matched >= searchString.length()) {
                        // After the marker come one unsigned width byte, one unsigned height byte,
                        // and then width times height cells stored row by row.
                        advance(1);
                        int tableWidth = resourceData[readPos];
                        if (tableWidth < 0) {
                            tableWidth += 256;
                        }

                        advance(1);
                        int tableHeight = resourceData[readPos];
                        if (tableHeight < 0) {
                            tableHeight += 256;
                        }

                        advance(1);

                        // Indexed [column][row], the reverse of the storage order.
                        byte[][] outputArray = new byte[tableWidth][tableHeight];
                        int outputByte = 0;

                        for (int row = 0; row < tableHeight; ++row) {
                            for (int col = 0; col < tableWidth; ++col) {
                                byte inputByte = resourceData[readPos];
                                advance(1);
                                // In mode 1 every cell is stored as one more than the byte read,
                                // for example 4 becomes 5; in mode 0 the byte is kept unchanged.
                                if (mode == 1) {
                                    if (inputByte == 255) {
                                        ++inputByte;
                                    }

                                    outputArray[col][row] = (byte) (inputByte + 1);
                                } else {
                                    outputArray[col][row] = inputByte;
                                }

                                // After that adjustment, -128 becomes 18 and -127 becomes 24; in
                                // mode 1 these come from input bytes 127 and -128.
                                if (outputArray[col][row] == -128) {
                                    outputArray[col][row] = 18;
                                } else if (outputArray[col][row] == -127) {
                                    outputArray[col][row] = 24;
                                }
                            }
                        }

                        return outputArray;
                    }
                } else {
                    matched = resourceData[readPos] == (byte) searchString.charAt(0) ? 1 : 0;
                }

                advance(1);
            }

            // When the end is reached with no match, the search runs again from the start of the
            // resource, so a marker that lies before the current position can still be found; a
            // marker missing from the whole resource gives null.
            return restart ? null : scanForTable(searchString, mode, true);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * modeIndex 2 selects raw bytes, and any other index selects the plus-one mode. Example:
     * readTable("lv", 1) searches for "lvM!".
     */
    public static byte[][] readTable(String tableName, int modeIndex) {
        int mode = 1;
        if (modeIndex == 2) {
            mode = 0;
        }

        return scanForTable(tableName + modeSuffixes[modeIndex] + "!", mode, false);
    }

    /**
     * Each sheet is built only once, while its image is still null. The row height is the image
     * height divided by the number of width rows, for example 96 / 6 = 16. Within a row the x
     * position is the running sum of the widths, and glyphIndex keeps counting across rows so that
     * glyphCodes is used in order. Characters not listed keep an advance and position of 0.
     */
    public static void loadFonts(String primaryFontPath, String secondaryFontPath) {
        if (primaryFontImage == null && primaryFontPath != "" && primaryFontPath != null) {
            primaryGlyphPos = new int[2][];
            primaryGlyphPos[0] = new int[384];
            primaryGlyphPos[1] = new int[384];
            primaryGlyphAdvance = new int[384];
            primaryFontImage = ImageCache.getImage(primaryFontPath, false);
            primaryRowHeight = primaryFontImage.getHeight() / primaryGlyphWidths.length;
            int rowY = 0;
            int glyphIndex = 0;

            for (int row = 0; row < primaryGlyphWidths.length; ++row) {
                int glyphX = 0;
                for (int col = 0; col < primaryGlyphWidths[row].length; ++glyphIndex) {
                    primaryGlyphPos[0][glyphCodes[glyphIndex]] = glyphX;
                    primaryGlyphPos[1][glyphCodes[glyphIndex]] = rowY;
                    primaryGlyphAdvance[glyphCodes[glyphIndex]] = primaryGlyphWidths[row][col];
                    glyphX += primaryGlyphWidths[row][col];
                    ++col;
                }

                rowY += primaryRowHeight;
            }
        }

        if (secondaryFontImage == null && secondaryFontPath != "" && secondaryFontPath != null) {
            secondaryGlyphPos = new int[2][];
            secondaryGlyphPos[0] = new int[384];
            secondaryGlyphPos[1] = new int[384];
            secondaryGlyphAdvance = new int[384];
            secondaryFontImage = ImageCache.getImage(secondaryFontPath, false);
            secondaryRowHeight = secondaryFontImage.getHeight() / secondaryGlyphWidths.length;
            int glyphIndex = 0;
            int rowY = 0;
            for (int row = 0; row < secondaryGlyphWidths.length; ++row) {
                int glyphX = 0;
                for (int col = 0; col < secondaryGlyphWidths[row].length; ++glyphIndex) {
                    secondaryGlyphPos[0][glyphCodes[glyphIndex]] = glyphX;
                    secondaryGlyphPos[1][glyphCodes[glyphIndex]] = rowY;
                    secondaryGlyphAdvance[glyphCodes[glyphIndex]] = secondaryGlyphWidths[row][col];
                    glyphX += secondaryGlyphWidths[row][col];
                    ++col;
                }

                rowY += secondaryRowHeight;
            }
        }

        // Always ends with the primary font selected, whichever sheets were loaded.
        currentFontImage = primaryFontImage;
        currentGlyphPos = primaryGlyphPos;
        currentGlyphAdvance = primaryGlyphAdvance;
        currentSpaceWidth = 10;
        currentLineHeight = primaryRowHeight;
    }

    /**
     * Any index other than 0 or 1 leaves the current font unchanged; the secondary font uses a
     * narrower space.
     */
    public static void selectFont(int fontIndex) {
        if (fontIndex == 0) {
            currentFontImage = primaryFontImage;
            currentGlyphPos = primaryGlyphPos;
            currentGlyphAdvance = primaryGlyphAdvance;
            currentSpaceWidth = 10;
            currentLineHeight = primaryRowHeight;
        } else if (fontIndex == 1) {
            currentFontImage = secondaryFontImage;
            currentGlyphPos = secondaryGlyphPos;
            currentGlyphAdvance = secondaryGlyphAdvance;
            currentSpaceWidth = 3;
            currentLineHeight = secondaryRowHeight;
        }
    }

    public static int getLineHeight() {
        return currentLineHeight;
    }

    /**
     * Each glyph adds its advance plus a one-pixel gap, while a space adds only the space width,
     * just as drawString steps. Example: two glyphs 8 wide give 18. Characters must be below 384.
     */
    public static int measureWidth(String text) {
        int width = 0;
        for (int i = text.length() - 1; i >= 0; --i) {
            char c = text.charAt(i);
            if (c == ' ') {
                width += currentSpaceWidth;
            } else {
                width += currentGlyphAdvance[c] + 1;
            }
        }
        return width;
    }

    /**
     * Returns the width without the gap that measureWidth and drawString add after each glyph.
     */
    public static int charWidth(char c) {
        if (c == ' ') {
            return currentSpaceWidth;
        } else {
            return currentGlyphAdvance[c];
        }
    }

    /**
     * Characters missing from the font get a zero-width clip, so nothing is drawn, but the pen
     * still moves one pixel.
     */
    public static void drawString(Graphics g, String text, int x, int y) {
        int glyphWidth = 0;
        int srcX = 0;
        int srcY = 0;
        int offsetX = 0;
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipWidth = g.getClipWidth();
        int clipHeight = g.getClipHeight();
        int len = text.length();

        for (int i = 0; i < len; ++i) {
            char c = text.charAt(i);
            if (c == ' ') {
                offsetX += currentSpaceWidth;
            } else {
                glyphWidth = currentGlyphAdvance[c];
                srcX = currentGlyphPos[0][c];
                srcY = currentGlyphPos[1][c];
                // Clip to the glyph cell, draw the font sheet offset so the glyph lands there, then restore the clip.
                g.clipRect(x + offsetX, y, glyphWidth, currentLineHeight);
                // Shifting the whole sheet left by srcX and up by srcY puts the wanted glyph at
                // the pen position.
                g.drawImage(currentFontImage, x - srcX + offsetX, y - srcY, Graphics.TOP | Graphics.LEFT);
                g.setClip(clipX, clipY, clipWidth, clipHeight);
                offsetX += glyphWidth + 1;
            }
        }
    }

    public static void drawChar(Graphics g, char c, int x, int y) {
        ResourceReader.drawString(g, String.valueOf(c), x, y);
    }

    /**
     * Uses the same count-then-read approach as loadResource; returns false on any exception,
     * including a missing resource, since getResourceAsStream then returns null.
     */
    public static boolean loadBytes(String name) {
        try {
            int totalRead = 0;
            loadedLength = 0;

            InputStream inputStream = resourceClass.getResourceAsStream(name);
            while (inputStream.read() != -1) {
                ++loadedLength;
            }

            inputStream.close();
            loadedData = new byte[loadedLength];
            inputStream = resourceClass.getResourceAsStream(name);

            do {
                totalRead += inputStream.read(loadedData, totalRead, loadedLength - totalRead);
            } while (totalRead < loadedLength);

            inputStream.close();
            return true;
        } catch (Exception err) {
            return false;
        }
    }

    /**
     * Afterwards extractEntry returns null until loadBytes runs again.
     */
    public static void releaseBytes() {
        loadedData = null;
        System.gc();
    }

    // Entries are stored as: name length and data length (little-endian ints), name bytes, data bytes.
    public static byte[] extractEntry(String path) {
        if (loadedData == null) {
            return null;
        } else {
            byte[] entryData = null;
            String entryName = null;
            int nameLength = 0;
            int dataOffset = 0;

            try {
                while (true) {
                    nameLength = readIntLE(loadedData, dataOffset + 0);
                    int dataLength = readIntLE(loadedData, dataOffset + 4);
                    dataOffset += 8;
                    entryName = new String(loadedData, dataOffset, nameLength);

                    String filename = path.substring(path.lastIndexOf('/') + 1);
                    dataOffset += nameLength;
                    if (entryName.compareTo(filename) == 0) {
                        entryData = new byte[dataLength];
                        for (int i = 0; i < dataLength; ++i) {
                            entryData[i] = loadedData[dataOffset + i];
                        }

                        return entryData;
                    }

                    dataOffset += dataLength;
                }
            } catch (Exception e) {
                return null;
            }
        }
    }

    /**
     * Assembles four unsigned bytes, least significant first. Example: 0x10, 0x01, 0, 0 give 16 +
     * 256 = 272.
     */
    public static int readIntLE(byte[] data, int offset) {
        int result = 0;
        result += toUnsigned(data[offset++]);
        result += toUnsigned(data[offset++]) << 8;
        result += toUnsigned(data[offset++]) << 16;
        result += toUnsigned(data[offset]) << 24;
        return result;
    }

    /**
     * Maps the signed byte range onto 0 to 255, for example -1 becomes 255.
     */
    public static int toUnsigned(byte b) {
        int value = b;
        if (b < 0) {
            value += 256;
        }

        return value;
    }
}
