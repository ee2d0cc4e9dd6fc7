/*
 * Checks TileMap bounds and drawing: a cell outside the 3 by 2 grid throws, and drawFrame paints
 * tile n-1 for value n while leaving cells of 0 untouched.
 */
package unnamed;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

/** TileMap: cells outside throw; value n draws tile n-1 of the tileset, 0 draws nothing. */
public class TileMapTest
{
    @Test
    public void outsideThrows()
    {
        // No tileset is needed to check bounds.
        TileMap map = new TileMap(3, 2, null, 14, 14);

        for (int[] cell : new int[][] { { -1, 0 }, { 3, 0 }, { 0, -1 }, { 0, 2 } })
            try
            {
                map.tileAt(cell[0], cell[1]);
                fail(cell[0] + "," + cell[1]);
            }
            catch (ArrayIndexOutOfBoundsException expected)
            {
            }
    }

    @Test
    public void drawsTileValueMinusOne() throws Exception
    {
        // Starts the emulator so that images can be created.
        Game.start();
        // Four 2x2 tiles, two per row: red, green / blue, black.
        Image tiles = Helpers.image(4, 4, 0x0000FF);
        Graphics g = tiles.getGraphics();
        g.setColor(0xFF0000);
        g.fillRect(0, 0, 2, 2);
        g.setColor(0x00FF00);
        g.fillRect(2, 0, 2, 2);
        g.setColor(0);
        g.fillRect(2, 2, 2, 2);

        // Tiles are numbered from 1, row by row, so value 4 is the black tile at the lower right.
        TileMap map = new TileMap(3, 2, tiles, 2, 2);
        map.setTile(0, 0, 1);
        map.setTile(1, 0, 4);
        map.setTile(0, 1, 3);
        map.setTile(1, 1, 2);
        Image screen = Helpers.image(6, 4, 0xFFFFFF);
        map.drawFrame(screen.getGraphics());

        // Colours read at the middle pixel of each cell, row by row: 1 gives red, 4 gives black,
        // the unset cell stays white, then 3 gives blue, 2 gives green, and the last cell stays
        // white.
        int[] expected = { 0xFF0000, 0, 0xFFFFFF, 0x0000FF, 0x00FF00, 0xFFFFFF };

        for (int i = 0; i < 6; i++)
            assertEquals("cell " + i % 3 + "," + i / 3, expected[i], Helpers.rgb(screen, 2 * (i % 3) + 1, 2 * (i / 3) + 1));
    }
}
