/*
 * Loads a small PAK archive into ImageCache and checks where getImage takes each picture from:
 * archived entries come first, the jar is the fallback, and the keep flag decides whether an image
 * stays in gfxCollection. Widths tell the sources apart: 140 for the archived picture, 56 for the
 * jar's.
 */
package unnamed;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;

import org.junit.Test;

/** ImageCache: images from the packed archive by full path, the optional cache, the jar fallback. */
public class ImageCacheTest
{
    private static final String DIR = "/JAdomino/gfx/176/";

    @Test
    public void archiveFirstThenJar() throws Exception
    {
        Game.start();
        // l4.png in the archive holds cannon.png's 140x14 picture; the jar's l4.png and l3.png are 56x14.
        String pak = Helpers.resource("ic-images.pak", Helpers.pak("note.txt", "text".getBytes(), "l4.png", Helpers.bytes(DIR + "cannon.png")));
        // The archive is read through Helpers' class folder, where it was written; the game's
        // class is put back so the jar fallback finds the real images.
        Class host = ImageCache.resourceClass;
        ImageCache.setResourceClass(Helpers.class);
        ImageCache.loadData(pak);
        ImageCache.setResourceClass(host);

        Image packed = ImageCache.getImage(DIR + "l4.png", false);
        assertEquals(140, packed.getWidth());
        assertEquals(14, packed.getHeight());
        assertFalse("kept only when asked", ImageCache.gfxCollection.containsKey(DIR + "l4.png"));
        assertEquals(140, ImageCache.getCachedImage(DIR + "l4.png").getWidth());
        assertFalse("a cache miss is not kept either", ImageCache.gfxCollection.containsKey(DIR + "l4.png"));
        assertNull("entries match by full path", ImageCache.getImage("l4.png", false));

        // Only the keep flag stores the image; every later lookup then returns that same instance.
        Image kept = ImageCache.getImage(DIR + "l4.png", true);
        assertSame(kept, ImageCache.gfxCollection.get(DIR + "l4.png"));
        assertSame(kept, ImageCache.getImage(DIR + "l4.png", false));
        assertSame(kept, ImageCache.getCachedImage(DIR + "l4.png"));

        assertEquals("not in the archive: from the jar", 56, ImageCache.getImage(DIR + "l3.png", false).getWidth());
        assertNull(ImageCache.getImage(DIR + "none.png", false));
    }
}
