package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A grid of tile values; 0 is an empty cell and value n draws tile n - 1 of the tileset, counted
 * row by row. Cells outside the grid throw, which the callers take as the board's edge.
 */
public final class TileMap extends Sprite
{
    public final int columns, rows, cellWidth, cellHeight;
    private final int[][] tiles;
    private final Image tileset;
    private int originX, originY;

    public TileMap(int columns, int rows, Image tileset, int cellWidth, int cellHeight)
    {
        this.columns = columns;
        this.rows = rows;
        this.tileset = tileset;
        this.cellWidth = cellWidth;
        this.cellHeight = cellHeight;
        tiles = new int[columns][rows];
    }

    public void setTile(int column, int row, int value)
    {
        tiles[column][row] = value;
    }

    public int tileAt(int column, int row)
    {
        return tiles[column][row];
    }

    public void setOrigin(int x, int y)
    {
        originX = x;
        originY = y;
    }

    // Draws the cells that lie inside the current clip.
    public void drawFrame(Graphics g)
    {
        if (tileset == null)
            return;

        int clipX = g.getClipX(), clipY = g.getClipY(), clipWidth = g.getClipWidth(), clipHeight = g.getClipHeight();
        int perRow = tileset.getWidth() / cellWidth;
        int firstColumn = Math.max(0, (clipX - originX) / cellWidth);
        int lastColumn = Math.min(columns - 1, (clipX + clipWidth - originX) / cellWidth);
        int firstRow = Math.max(0, (clipY - originY) / cellHeight);
        int lastRow = Math.min(rows - 1, (clipY + clipHeight - originY) / cellHeight);

        for (int column = firstColumn; column <= lastColumn; column++)
        {
            for (int row = firstRow; row <= lastRow; row++)
            {
                int tile = tiles[column][row] - 1;

                if (tile < 0)
                    continue;

                int cellX = originX + column * cellWidth;
                int cellY = originY + row * cellHeight;
                g.clipRect(cellX, cellY, cellWidth, cellHeight);
                g.drawImage(tileset, cellX - (tile % perRow) * cellWidth, cellY - (tile / perRow) * cellHeight, Graphics.TOP | Graphics.LEFT);
                g.setClip(clipX, clipY, clipWidth, clipHeight);
            }
        }
    }
}
