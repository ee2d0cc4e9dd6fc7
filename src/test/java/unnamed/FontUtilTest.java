/*
 * Exercises four static parts of FontUtil against the headless emulator: a record store slot that
 * holds one string, an overlap check for rectangles, a reader that pulls marker-led tables from a
 * stream, and a PAK archive looked up by entry name.
 */
package unnamed;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;

import org.junit.Test;

/** FontUtil, the older library class: its record slot, rectangles, marker tables and archive. */
public class FontUtilTest
{
    @Test
    public void recordSlotKeepsOneRecord() throws Exception
    {
        // Brings up the emulated MIDlet so the record store runs inside it; after the first call
        // in this JVM it returns at once.
        Game.start();
        FontUtil.openStore("FUTEST");
        assertNull(FontUtil.loadRecord());
        FontUtil.saveRecord("one");
        // A second save replaces the first instead of adding a record, so the store still holds
        // exactly one.
        FontUtil.saveRecord("two");
        assertEquals("two", FontUtil.loadRecord());
        assertEquals(1, FontUtil.store.getNumRecords());
        FontUtil.closeStore();
    }

    @Test
    public void rectsIntersectCountsTouchingEdges()
    {
        // The first box spans 0 to 10 and the second starts at 10, so a shared edge counts;
        // starting at 11 leaves a gap, checked on both axes and with the arguments both ways
        // round.
        assertTrue(FontUtil.rectsIntersect(0, 0, 10, 10, 10, 10, 5, 5));
        assertFalse(FontUtil.rectsIntersect(0, 0, 10, 10, 11, 0, 5, 5));
        assertFalse(FontUtil.rectsIntersect(11, 0, 5, 5, 0, 0, 10, 10));
        assertFalse(FontUtil.rectsIntersect(0, 0, 10, 10, 0, 11, 5, 5));
        assertFalse(FontUtil.rectsIntersect(0, 11, 5, 5, 0, 0, 10, 10));
    }

    @Test(timeout = 10000)
    public void openTable()
    {
        byte[] data = { 'x', 'X', '1', 'B', '!', 2, 2, 0, 1, 2, 127, 'X', '1', 'E', '!', 2, 1, -128, -127 };
        ByteArrayInputStream in = new ByteArrayInputStream(data);
        // All three calls read the same stream, each going on from where the last one stopped.
        assertArrayEquals("plus one, [x][y]", new byte[][] { { 1, 3 }, { 2, 18 } }, FontUtil.openTable(in, "X1", 0));
        assertArrayEquals("raw, -128 and -127 as 18 and 24", new byte[][] { { 18 }, { 24 } }, FontUtil.openTable(in, "X1", 2));
        assertNull("the stream ends before the marker", FontUtil.openTable(in, "X1", 1));
    }

    @Test
    public void findResource() throws Exception
    {
        // The archive is read relative to Helpers, whose class folder is where Helpers.resource
        // writes the file.
        FontUtil.setResourceClass(Helpers.class);
        assertFalse(FontUtil.loadResource("/missing.pak"));
        String pak = Helpers.resource("fu-entries.pak", Helpers.pak("a.png", new byte[] { 7 }, "b.png", new byte[] { 8, 9 }));
        assertTrue(FontUtil.loadResource(pak));
        assertArrayEquals(new byte[] { 8, 9 }, FontUtil.findResource("/gfx/b.png"));
        assertNull(FontUtil.findResource("/gfx/c.png"));
        FontUtil.clearResource();
        // After clearResource nothing is found until the archive is loaded again.
        assertNull(FontUtil.findResource("/gfx/b.png"));
        assertTrue("loaded again", FontUtil.loadResource(pak));
        assertArrayEquals(new byte[] { 7 }, FontUtil.findResource("a.png"));
    }
}
