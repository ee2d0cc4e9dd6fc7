/*
 * Checks AnimatedSprite against a hand-built sheet of three cells that the class setup puts into
 * ImageCache, so the sprite loads it by path with no image file. One test steps through the
 * default and custom frame orders and reloads the sheet with fewer frames. The other draws each
 * cell, plain and mirrored, into a small white image and reads back its pixel columns.
 */
package unnamed;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/** AnimatedSprite: frame orders and stepping, and which cell a plain or mirrored draw shows. */
public class AnimatedSpriteTest
{
    /**
     * WHITE is also the background of every target image, so a white reading means nothing was
     * drawn there.
     */
    private static final int RED = 0xFF0000, WHITE = 0xFFFFFF, GREEN = 0x00FF00, BLUE = 0x0000FF;

    // A 12x2 sheet of three 4x2 cells: red with a white right half, green, blue; served from the cache.
    @BeforeClass
    public static void sheet() throws Exception
    {
        Game.start();
        Image sheet = Helpers.image(12, 2, WHITE);
        Graphics g = sheet.getGraphics();
        // Each entry is x, width and colour. The first cell is red only on its left 2 pixels, so a
        // mirrored draw can be told from a plain one.
        int[][] cells = { { 0, 2, RED }, { 4, 4, GREEN }, { 8, 4, BLUE } };

        for (int[] c : cells)
        {
            g.setColor(c[2]);
            g.fillRect(c[0], 0, c[1], 2);
        }

        // After an ordinary load through getImage, the sheet is put straight into gfxCollection
        // under /test/sheet.png, where the sprites below look it up.
        ImageCache.getImage("/JAdomino/none.png", false);
        ImageCache.gfxCollection.put("/test/sheet.png", sheet);
    }

    @Test
    public void frameOrders()
    {
        // Three frames across a 12-pixel sheet give cells of 12 / 3 = 4 by 2 pixels.
        AnimatedSprite s = new AnimatedSprite("/test/sheet.png", 3, 0, 0);
        assertEquals(4, s.width);
        assertEquals(2, s.height);
        assertArrayEquals(new int[] { 0, 1, 2 }, s.defaultOrder);
        assertEquals(3, s.getFrameCount());

        int[] order = { 2, 0 };
        // nextFrame runs first so the check below shows setOrder restarting at index 0. Changing
        // order afterwards must not reach the sprite's copy.
        s.nextFrame();
        s.setOrder(order);
        order[0] = 1;
        assertArrayEquals("copied, from the start", new int[] { 2, 0 }, s.customOrder);
        assertEquals(0, s.currentIndex);
        s.nextFrame();
        s.nextFrame();
        assertEquals("wraps to 0", 0, s.currentIndex);
        // From index 0 of the two-entry order, previousFrame wraps to index 1.
        s.previousFrame();
        assertEquals("wraps to the last", 1, s.currentIndex);
        s.setOrder(null);
        assertEquals(3, s.getFrameCount());
        assertEquals(0, s.currentIndex);

        s.setOrder(order);
        s.nextFrame();
        // Reloaded as 1 frame, the custom order, which names frame 2, no longer fits and is
        // dropped.
        s.loadSheet("/test/sheet.png", 1, 0, 0);
        assertNull("a sheet with fewer frames drops the custom order", s.customOrder);
        assertArrayEquals(new int[] { 0 }, s.defaultOrder);
        assertEquals(0, s.currentIndex);
    }

    // Draws the sprite at 2,1 on white and returns the colours of its four columns.
    private static int[] draw(AnimatedSprite s)
    {
        Image target = Helpers.image(8, 4, WHITE);
        Graphics g = target.getGraphics();
        s.placeAt(2, 1);
        s.drawFrame(g);
        assertEquals("clip restored", 8, g.getClipWidth());
        assertEquals("nothing outside the cell", WHITE, Helpers.rgb(target, 6, 1));
        return new int[] { Helpers.rgb(target, 2, 1), Helpers.rgb(target, 3, 1), Helpers.rgb(target, 4, 1), Helpers.rgb(target, 5, 2) };
    }

    @Test
    public void mirroredDrawingShowsTheSameCellFlipped()
    {
        AnimatedSprite s = new AnimatedSprite("/test/sheet.png", 3, 0, 0);
        assertArrayEquals(new int[] { RED, RED, WHITE, WHITE }, draw(s));
        s.currentIndex = 1;
        assertArrayEquals(new int[] { GREEN, GREEN, GREEN, GREEN }, draw(s));
        // playMode 2 mirrors the cell: the solid cells look the same, while the first shows white
        // then red.
        s.playMode = 2;
        assertArrayEquals(new int[] { GREEN, GREEN, GREEN, GREEN }, draw(s));
        s.currentIndex = 0;
        assertArrayEquals(new int[] { WHITE, WHITE, RED, RED }, draw(s));
        s.currentIndex = 2;
        assertArrayEquals(new int[] { BLUE, BLUE, BLUE, BLUE }, draw(s));
        s.visible = false;
        assertArrayEquals("hidden draws nothing", new int[] { WHITE, WHITE, WHITE, WHITE }, draw(s));
    }
}
