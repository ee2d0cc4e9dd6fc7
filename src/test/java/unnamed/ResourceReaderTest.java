/*
 * Checks ResourceReader's static helpers, one feature per test: tables read from marker-tagged
 * resources, entries of a packed archive, a store that keeps one record, font measures and
 * rectangle overlap. Resources are built in memory with concat and Helpers.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

/** ResourceReader: marker tables, the packed archive, the record slot, text measures, rectangles. */
public class ResourceReaderTest
{
    @BeforeClass
    public static void emulator() throws Exception
    {
        Game.start();
        // Closing the prompt's menu stops the game loop from selecting fonts under these tests.
        Game.set(Game.menu(), "closed", true);
        // Resources named by Helpers.resource are then found through Helpers.
        ResourceReader.setResourceClass(Helpers.class);
    }

    /**
     * Each String part adds one byte per character, so only ASCII text is used here; each int adds
     * its low eight bits, so 0x80 becomes the byte -128.
     */
    private static byte[] concat(Object... parts)
    {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();

        for (Object part : parts)
            if (part instanceof String)
                out.write(((String) part).getBytes(), 0, ((String) part).length());
            else
                for (int b : (int[]) part)
                    out.write(b);

        return out.toByteArray();
    }

    @Test
    public void readTable() throws Exception
    {
        // The B table holds 2 and 2, then 0,1,2,3. Read row by row with one added, column 0 gets 1
        // and 3 and column 1 gets 2 and 4. The second argument picks a T1 table by its order, and
        // asking for index 0 after index 2 shows that the search restarts from the beginning.
        ResourceReader.loadResource(Helpers.resource("rr-tables.bin", concat("xxT1B!", new int[] { 2, 2, 0, 1, 2, 3 },
            "T1M!", new int[] { 2, 1, 127, 0x80 }, "T1E!", new int[] { 3, 1, 0x80, 0x81, 5 })));
        ResourceReader.resetReader();
        byte[][] plusOne = { { 1, 3 }, { 2, 4 } };
        assertArrayEquals("B adds one, indexed [column][row]", plusOne, ResourceReader.readTable("T1", 0));
        assertArrayEquals("M adds one; 127 and -128 end as 18 and 24", new byte[][] { { 18 }, { 24 } }, ResourceReader.readTable("T1", 1));
        assertArrayEquals("E keeps the bytes but -128 and -127", new byte[][] { { 18 }, { 24 }, { 5 } }, ResourceReader.readTable("T1", 2));
        assertArrayEquals("a table before the cursor is found from the start", plusOne, ResourceReader.readTable("T1", 0));
        assertNull("a table missing from the resource", ResourceReader.readTable("T2", 0));
    }

    @Test
    public void extractEntry() throws Exception
    {
        String pak = Helpers.resource("rr-entries.pak", Helpers.pak("a.bin", new byte[] { 1, 2, 3 }, "b.amr", new byte[] { 4, 5 }));
        // Entries match by file name alone, so any directory before b.amr is ignored. A missing
        // pack returns false, and after releaseBytes nothing is found until the pack is loaded
        // again.
        assertNull("before loadBytes", ResourceReader.extractEntry("b.amr"));
        assertFalse(ResourceReader.loadBytes("/missing.pak"));
        assertTrue(ResourceReader.loadBytes(pak));
        assertArrayEquals(new byte[] { 4, 5 }, ResourceReader.extractEntry("/any/dir/b.amr"));
        assertArrayEquals(new byte[] { 1, 2, 3 }, ResourceReader.extractEntry("a.bin"));
        assertNull(ResourceReader.extractEntry("/any/dir/c.amr"));
        ResourceReader.releaseBytes();
        assertNull("after releaseBytes", ResourceReader.extractEntry("a.bin"));
        assertTrue("loaded again", ResourceReader.loadBytes(pak));
        assertArrayEquals(new byte[] { 4, 5 }, ResourceReader.extractEntry("b.amr"));
        ResourceReader.releaseBytes();
    }

    @Test
    public void recordSlotKeepsOneRecord() throws Exception
    {
        // Each save replaces the last record, so the store holds one record after two saves.
        ResourceReader.openStore("RRTEST");
        assertNull(ResourceReader.readLastRecord());
        ResourceReader.saveRecord("one");
        assertEquals("one", ResourceReader.readLastRecord());
        ResourceReader.saveRecord("two");
        assertEquals("two", ResourceReader.readLastRecord());
        assertEquals(1, ResourceReader.recordStore.getNumRecords());
        ResourceReader.closeStore();
    }

    @Test
    public void measureWidthAndLineHeight()
    {
        ResourceReader.selectFont(0);
        // Font 0 gives three letters at 8+1 and a space of 10, which is 37; font 1 gives 6+7+3+6 =
        // 22. Line height is the image height divided by its rows: 96/6 = 16 and 60/5 = 12.
        assertEquals("8+1 per letter, 10 a space", 37, ResourceReader.measureWidth("ab c"));
        assertEquals("fonts.png is 96 high in 6 rows", 16, ResourceReader.getLineHeight());
        ResourceReader.selectFont(1);
        assertEquals("5+1, 6+1, 3 a space, 5+1", 22, ResourceReader.measureWidth("ab c"));
        assertEquals("fonts_small.png is 60 high in 5 rows", 12, ResourceReader.getLineHeight());
        ResourceReader.selectFont(7);
        assertEquals("other indexes keep the font", 12, ResourceReader.getLineHeight());
    }

    @Test
    public void rectsOverlapCountsTouchingEdges()
    {
        // The arguments are x, y, width and height of each rectangle. Spans 0..10 and 10..15 share
        // the edge at 10 and count as overlapping, but a gap starting at 11 does not. Each case is
        // checked in both orders.
        assertTrue(ResourceReader.rectsOverlap(0, 0, 10, 10, 10, 10, 5, 5));
        assertTrue(ResourceReader.rectsOverlap(10, 10, 5, 5, 0, 0, 10, 10));
        assertFalse(ResourceReader.rectsOverlap(0, 0, 10, 10, 11, 0, 5, 5));
        assertFalse(ResourceReader.rectsOverlap(11, 0, 5, 5, 0, 0, 10, 10));
        assertFalse(ResourceReader.rectsOverlap(0, 0, 10, 10, 0, 11, 5, 5));
        assertFalse(ResourceReader.rectsOverlap(0, 11, 5, 5, 0, 0, 10, 10));
    }
}
