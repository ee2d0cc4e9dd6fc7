/*
 * Checks how ScrollText splits text on '|', wraps it to the inner width, and scrolls, pages and
 * closes on keys. paint returns true once the box has closed, and the private lines and topLine
 * fields are read through Game.get.
 */
package unnamed;

import static org.junit.Assert.*;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import org.junit.BeforeClass;
import org.junit.Test;

/** ScrollText: '|' breaks, wrapping to the width, scrolling, paging and closing. */
public class ScrollTextTest
{
    /**
     * Key values passed to handleKey.
     */
    private static final int UP = 0x02, DOWN = 0x40, FIRE = 0x100;
    private static Font font;
    private static Graphics g;

    @BeforeClass
    public static void emulator() throws Exception
    {
        Game.start();
        font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        g = Helpers.image(200, 200, 0xFFFFFF).getGraphics();
    }

    // A box 80 wide with margins of 4 that shows the given number of lines.
    private static ScrollText box(String text, int lines)
    {
        // The height fits the given number of lines plus the two margins of 4.
        return new ScrollText(text, 0, 0, 80, lines * font.getHeight() + 8, 4, 4, font, 0);
    }

    private static Vector lines(ScrollText box) throws Exception
    {
        return (Vector) Game.get(box, "lines");
    }

    @Test
    public void breaksAndWraps() throws Exception
    {
        // An empty segment between two bars becomes an empty line. Joining the wrapped lines with
        // a space gives back the sentence, so wrapping drops only the spaces it breaks at; a word
        // wider than 72 pixels is cut with no letters lost.
        assertEquals("[one, two, , three]", lines(box("one|two||three", 3)).toString());

        assertEquals("the quick brown fox jumps over the lazy dog again and again", wrapped("the quick brown fox jumps over the lazy dog again and again", " "));
        assertEquals("a long word is cut", "abcdefghijklmnopqrstuvwxyzabcdefghij", wrapped("abcdefghijklmnopqrstuvwxyzabcdefghij", ""));
    }

    // Wraps the text in the box, checks every line fits in 80 - 2 * 4 pixels, and joins them again.
    private static String wrapped(String text, String joint) throws Exception
    {
        Vector lines = lines(box(text, 3));
        assertTrue(lines.size() > 1);
        StringBuilder joined = new StringBuilder();

        for (Object line : lines)
        {
            assertTrue(line + " fits", font.stringWidth((String) line) <= 72);
            joined.append(joined.length() > 0 ? joint : "").append(line);
        }

        return joined.toString();
    }

    private static int top(ScrollText box) throws Exception
    {
        return (Integer) Game.get(box, "topLine");
    }

    @Test
    public void scrollsPagesAndCloses() throws Exception
    {
        ScrollText shortBox = box("fits", 3);
        assertFalse(shortBox.paint(g));
        shortBox.handleKey(FIRE);
        assertTrue("a text that fits closes on the first FIRE", shortBox.paint(g));

        ScrollText box = box("1|2|3|4|5|6|7|8|9|10", 3);
        box.handleKey(UP);
        assertEquals(0, top(box));
        box.handleKey(DOWN);
        assertEquals(1, top(box));
        box.handleKey(UP);
        assertEquals(0, top(box));

        int[] pages = { 3, 6, 7 };

        for (int page : pages)
        {
            box.handleKey(FIRE);
            assertFalse(box.paint(g));
            assertEquals(page, top(box));
        }

        for (int i = 0; i < 5; i++)
            box.handleKey(DOWN);

        assertEquals("the last line stays at the bottom", 7, top(box));
        box.handleKey(FIRE);
        assertTrue("closes once the last line shows", box.paint(g));
    }
}
