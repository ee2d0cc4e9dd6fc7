/*
 * Checks BrickList's ordering under add, insert and remove. It also checks that draw walks from
 * the last index down to 0 under the view's translation and then restores it. Each sprite logs its
 * name and the translation in force when it was drawn.
 */
package unnamed;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.lcdui.Graphics;

import org.junit.Test;

/** BrickList: insert/remove order, and drawing from the back to index 0, shifted by the view. */
public class BrickListTest
{
    private final List<String> drawn = new ArrayList<>();

    private Sprite sprite(final String name)
    {
        return new Sprite()
        {
            public void drawFrame(Graphics g)
            {
                drawn.add(name + "@" + g.getTranslateX() + "," + g.getTranslateY());
            }
        };
    }

    @Test
    public void orderAndDrawing() throws Exception
    {
        Game.start();
        BrickList list = new BrickList();
        Sprite a = sprite("a"), b = sprite("b"), c = sprite("c");
        list.add(a);
        list.add(b);
        // The list is now a, c, b; a is then removed and put back at the front, giving the same
        // order.
        list.insert(c, 1);
        list.remove(a);
        list.insert(a, 0);
        assertEquals(3, list.size());
        assertSame(a, list.get(0));
        assertSame(c, list.get(1));
        assertSame(b, list.get(2));

        list.updateView(10, 20, 100, 100);
        Graphics g = Helpers.image(4, 4, 0).getGraphics();
        list.draw(g);
        assertEquals("[b@-10,-20, c@-10,-20, a@-10,-20]", drawn.toString());
        assertEquals(0, g.getTranslateX());
        assertEquals(0, g.getTranslateY());
    }
}
