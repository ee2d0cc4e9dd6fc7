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

    // The number keys 2, 4, 6, 8 and 5 move and fire as on the phones, where a host maps only the
    // arrows to the game actions.
    public int getGameAction(int keyCode)
    {
        int action = super.getGameAction(keyCode);

        if (action != 0)
            return action;
        else if (keyCode == KEY_NUM2)
            return UP;
        else if (keyCode == KEY_NUM4)
            return LEFT;
        else if (keyCode == KEY_NUM6)
            return RIGHT;
        else if (keyCode == KEY_NUM8)
            return DOWN;
        else if (keyCode == KEY_NUM5)
            return FIRE;

        return 0;
    }
}
