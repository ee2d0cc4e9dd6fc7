package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * The scene's sprites in drawing order: index 0 is in front, the last one at the back. They are
 * drawn in board coordinates, shifted by the view set in updateView.
 */
public final class BrickList
{
    private final Vector sprites = new Vector();
    private int viewX, viewY;

    public void add(Sprite sprite)
    {
        sprites.addElement(sprite);
    }

    public void insert(Sprite sprite, int index)
    {
        sprites.insertElementAt(sprite, index);
    }

    public void remove(Sprite sprite)
    {
        sprites.removeElement(sprite);
    }

    public Sprite get(int index)
    {
        return (Sprite) sprites.elementAt(index);
    }

    public int size()
    {
        return sprites.size();
    }

    // Only the view's corner moves the scene; the sprites judge their own visibility.
    public void updateView(int x, int y, int width, int height)
    {
        viewX = x;
        viewY = y;
    }

    public void draw(Graphics g)
    {
        g.translate(-viewX, -viewY);

        for (int i = sprites.size() - 1; i >= 0; i--)
            get(i).drawFrame(g);

        g.translate(viewX, viewY);
    }
}
