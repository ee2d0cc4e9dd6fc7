/*
 * Serves images out of one packed resource held in memory, with an optional table of decoded
 * images keyed by path. setResourceClass and then loadData must run first to fill PAKData.
 * scanImage walks the entries from the start using the shared cursor curPosInPAKData and the
 * isAtTheEnd flag, which resetPosition and skipBytes manage. getImage, loadImage and
 * getCachedImage check the table before scanning, and clearCache drops the table so the next
 * lookup rebuilds it.
 */
package unnamed;

import JAdomino.JAmain;

import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;

public abstract class ImageCache {

    /**
     * Class whose getResourceAsStream opens the packed file; while it is null, loadData catches
     * the resulting exception and leaves numBytesInPAKData at zero.
     */
    public static Class resourceClass = null;
    public static Hashtable gfxCollection;
    public static StringBuffer name = new StringBuffer();
    public static boolean isAtTheEnd = false;
    /**
     * Whole packed file, sized by loadData to the byte count it found; numBytesInPAKData is that
     * length and curPosInPAKData is the scan cursor into it.
     */
    public static byte[] PAKData = null;
    public static int numBytesInPAKData = 0;
    public static int curPosInPAKData = 0;

    /**
     * Creates the table on first use. A hit returns the stored image; a miss scans the packed data
     * and stores the result only when cache is true. An OutOfMemoryError during decoding is
     * swallowed and yields null.
     */
    public static final Image getImage(final String s, final boolean cache) {
        Image image = null;
        if (ImageCache.gfxCollection == null) {
            ImageCache.gfxCollection = new Hashtable();
        }
        try {
            if (ImageCache.gfxCollection.containsKey(s)) {
                image = (Image)ImageCache.gfxCollection.get(s);
            }
            else {
                image = scanImage(s, cache, false);
            }
        }
        catch (OutOfMemoryError outOfMemoryError) {}
        return image;
    }

    public static void clearCache() {
        if (ImageCache.gfxCollection != null) {
            ImageCache.gfxCollection.clear();
            ImageCache.gfxCollection = null;
        }
        System.gc();
    }

    /**
     * The caching choice comes from the global JAmain.cacheit flag.
     */
    public static final Image loadImage(final String s) {
        return getImage(s, JAmain.cacheit);
    }

    /**
     * Unlike getImage, this scans with cache false, so a miss is decoded again on every call.
     */
    public static final Image getCachedImage(final String s) {
        if (ImageCache.gfxCollection != null && ImageCache.gfxCollection.containsKey(s)) {
            return (Image)ImageCache.gfxCollection.get(s);
        }
        return scanImage(s, false, false);
    }

    public static void setResourceClass(final Class resourceClass) {
        ImageCache.resourceClass = resourceClass;
    }

    public static void loadData(final String s) {
        ImageCache.numBytesInPAKData = 0;
        int i = 0;
        try {
            // first pass counts the bytes, second pass reads them
            final InputStream resourceAsStream = ImageCache.resourceClass.getResourceAsStream(s);
            while (resourceAsStream.read() != -1) {
                ++ImageCache.numBytesInPAKData;
            }
            resourceAsStream.close();
            System.gc();
            int offset = 0;
            // The array is allocated after the counting pass so it matches the resource length.
            ImageCache.PAKData = new byte[ImageCache.numBytesInPAKData];
            final InputStream resourceAsStream2 = ImageCache.resourceClass.getResourceAsStream(s);
            do {
                // read may return fewer bytes than asked, so the loop keeps filling from offset
                // until the array is full.
                i = resourceAsStream2.read(ImageCache.PAKData, offset, ImageCache.numBytesInPAKData - offset);
                offset += i;
            } while (i != -1 && offset < ImageCache.numBytesInPAKData);
            resourceAsStream2.close();
            System.gc();
        }
        catch (Exception ex) {}
    }

    public static void resetPosition() {
        ImageCache.curPosInPAKData = 0;
        ImageCache.isAtTheEnd = false;
    }

    public static void skipBytes(final int n) {
        // Reaching or passing the end sets the flag without moving the cursor; e.g. with 100 bytes
        // at position 90, skipBytes(10) gives 100 >= 100 and ends the scan instead of advancing.
        if (ImageCache.curPosInPAKData + n >= ImageCache.numBytesInPAKData) {
            ImageCache.isAtTheEnd = true;
        }
        else {
            ImageCache.curPosInPAKData += n;
        }
    }

    public static Image scanImage(final String s, final boolean cache, final boolean cacheAll) {
        Image image = null;
        if (ImageCache.gfxCollection == null) {
            ImageCache.gfxCollection = new Hashtable();
        }
        try {
            // Every search starts at the first entry, because the cursor is shared with earlier
            // scans.
            resetPosition();
            // each entry: name length, data length, name bytes, image data
            while (!ImageCache.isAtTheEnd) {
                // The lengths are read as 4-byte ints from PAKData through ResourceReader.readIntLE.
                final int nameLength = ResourceReader.readIntLE(ImageCache.PAKData, ImageCache.curPosInPAKData + 0);
                final int dataLength = ResourceReader.readIntLE(ImageCache.PAKData, ImageCache.curPosInPAKData + 4);
                skipBytes(8);
                ImageCache.name.setLength(0);
                for (int i = 0; i < nameLength; ++i) {
                    // Each name byte becomes one char, so names are read as single-byte text.
                    ImageCache.name.append((char)ImageCache.PAKData[ImageCache.curPosInPAKData + i]);
                }
                skipBytes(nameLength);
                // Entry names are compared with s only after this fixed prefix is added, so
                // callers must pass the full path.
                final String path = "/JAdomino/gfx/176/" + ImageCache.name.toString();
                // With cacheAll, every entry is decoded and stored and the scan keeps going, so
                // the call ends by returning null.
                if (path.compareTo(s) == 0 || cacheAll) {
                    // The image bytes start at the cursor, which now sits just past the name.
                    image = Image.createImage(ImageCache.PAKData, ImageCache.curPosInPAKData, dataLength);
                    if (cache || cacheAll) {
                        ImageCache.gfxCollection.put(path, image);
                    }
                    if (!cacheAll) {
                        return image;
                    }
                }
                skipBytes(dataLength);
            }
        }
        catch (Exception ex) {}
        // If nothing matched in the packed data, or an exception stopped the scan, s is loaded as
        // an ordinary resource image instead; the result is null if that fails too.
        if (!cacheAll) {
            try {
                return Image.createImage(s);
            }
            catch (Exception ex2) {
                return null;
            }
        }
        return null;
    }
}
