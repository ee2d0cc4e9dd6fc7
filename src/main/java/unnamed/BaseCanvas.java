package unnamed;

import javax.microedition.lcdui.game.GameCanvas;

/**
 * The game's full-screen canvas: full-screen mode hands the soft keys to keyPressed and
 * keyReleased together with every other key.
 */
public abstract class BaseCanvas extends GameCanvas
{
    protected BaseCanvas(boolean suppressKeyEvents)
    {
        super(suppressKeyEvents);
        setFullScreenMode(true);
    }
}
