package unnamed;

/**
 * A sprite with a place and a size on the board, in pixels.
 */
public abstract class PositionedSprite extends Sprite
{
    public int x, y, width, height;
    public boolean visible = true;

    public final void placeAt(int x, int y)
    {
        this.x = x;
        this.y = y;
    }

    public final void moveBy(int dx, int dy)
    {
        x += dx;
        y += dy;
    }
}
