package JAdomino;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.DominoCanvas;
import unnamed.ImageCache;
import unnamed.ResourceReader;

/**
 * The MIDlet the host starts: it hands the resource class to the loaders and shows the game canvas.
 */
public class JAmain extends MIDlet
{
    // Whether the loaders keep the images they read in ImageCache.
    public static boolean cacheit = true;

    private DominoCanvas canvas;

    public static void Systemgc()
    {
        System.gc();
    }

    protected void startApp()
    {
        if (canvas == null)
        {
            ResourceReader.setResourceClass(getClass());
            ImageCache.setResourceClass(getClass());
            canvas = new DominoCanvas(this, "/JAdomino/gfx/176/", "/JAdomino/");
        }

        Display.getDisplay(this).setCurrent(canvas);
    }

    protected void pauseApp()
    {
    }

    protected void destroyApp(boolean unconditional)
    {
    }
}
