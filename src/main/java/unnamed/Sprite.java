package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Anything BrickList holds and draws: the board and the animated sprites.
 */
public abstract class Sprite
{
    public abstract void drawFrame(Graphics g);
}
