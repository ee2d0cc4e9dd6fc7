package unnamed;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Canvas;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Runs the MIDlet in MicroEmulator's headless mode on the 240x320 device, once per test JVM
 * (Surefire forks one for each test class), and hands keys to the canvas the way the host does.
 */
final class Game
{
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;
    static final int PUSH = Canvas.KEY_NUM1, BONUS = Canvas.KEY_NUM3, UNDO = Canvas.KEY_NUM7, VIEW = Canvas.KEY_NUM9;

    static DominoCanvas canvas;

    interface Condition
    {
        boolean holds() throws Exception;
    }

    // Starts the MIDlet and waits for the "Enable Sound?" prompt.
    static DominoCanvas start() throws Exception
    {
        return start("--appclassloader", "system", "--device", "org/microemu/device/large/device.xml", "JAdomino.JAmain");
    }

    // The same with the given Headless arguments.
    static DominoCanvas start(String... arguments) throws Exception
    {
        if (canvas == null)
        {
            System.setProperty("java.awt.headless", "true");
            Headless.main(arguments);
            await(10000, () -> display().getCurrent() instanceof DominoCanvas && menu() != null);
            canvas = (DominoCanvas) display().getCurrent();
        }

        return canvas;
    }

    // Answers the sound prompt and waits out the logos, leaving the main menu on screen.
    static MenuScreen toMainMenu() throws Exception
    {
        start();
        tap(SOFT_RIGHT);
        await(15000, () -> (Long) get(menu(), "logoStartTime") == -1 && (Boolean) get(null, "showingIntro"));
        frames(2);
        return menu();
    }

    // Waits until a level has loaded and is on screen.
    static void awaitLevel() throws Exception
    {
        await(30000, () -> !(Boolean) get(null, "loading") && (Byte) get(null, "pendingAction") == 0 && !(Boolean) get(null, "showingIntro")
            && !canvas.mapTransition && get(null, "bricks") != null);
        frames(2);
    }

    // FIRE turns the pages of the open tooltip until it closes.
    static void closeMessage() throws Exception
    {
        for (int i = 0; i < 20 && !"".equals(get(null, "message")); i++)
            tap(FIRE);

        if (!"".equals(get(null, "message")))
            throw new AssertionError("the tooltip did not close");
    }

    // Slides the open menu to an item and lets the slide finish.
    static void menuSelect(int index) throws Exception
    {
        for (int i = 0; i < 10 && (Integer) get(menu(), "selected") != index; i++)
        {
            tap((Integer) get(menu(), "selected") < index ? RIGHT : LEFT);
            await(3000, () -> (Integer) get(menu(), "slideDirection") == 0);
        }

        if ((Integer) get(menu(), "selected") != index)
            throw new AssertionError("menu did not reach item " + index);
    }

    // Steps the cursor towards a cell with the arrow keys.
    static void cursorTo(int column, int row) throws Exception
    {
        for (int i = 0; i < 40 && (DominoCanvas.cursorX != column || DominoCanvas.cursorY != row); i++)
            tap(DominoCanvas.cursorX < column ? RIGHT : DominoCanvas.cursorX > column ? LEFT : DominoCanvas.cursorY < row ? DOWN : UP);

        if (DominoCanvas.cursorX != column || DominoCanvas.cursorY != row)
            throw new AssertionError("cursor did not reach " + column + "," + row);
    }

    static DisplayAccess display()
    {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    static MenuScreen menu() throws Exception
    {
        return (MenuScreen) get(null, "introScreen");
    }

    // A short tap: the game sees the press and the release in the same frame.
    static void tap(int keyCode) throws Exception
    {
        display().keyPressed(keyCode);
        display().keyReleased(keyCode);
        frames(2);
    }

    // Waits until the game loop has started the given number of new frames.
    static void frames(int count) throws Exception
    {
        for (int i = 0; i < count; i++)
        {
            final long before = ((Long) get(null, "frameStart")).longValue();
            await(5000, () -> (Long) get(null, "frameStart") != before);
        }
    }

    static void await(long timeoutMs, Condition condition) throws Exception
    {
        long end = System.currentTimeMillis() + timeoutMs;

        while (!condition.holds())
        {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out waiting");

            Thread.sleep(20);
        }
    }

    // Reads a field of the object, or a static field of DominoCanvas when the object is null.
    static Object get(Object owner, String name) throws Exception
    {
        return field(owner, name).get(owner == null ? canvas : owner);
    }

    static void set(Object owner, String name, Object value) throws Exception
    {
        field(owner, name).set(owner == null ? canvas : owner, value);
    }

    private static Field field(Object owner, String name) throws Exception
    {
        for (Class type = owner == null ? DominoCanvas.class : owner.getClass(); type != null; type = type.getSuperclass())
        {
            try
            {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return field;
            }
            catch (NoSuchFieldException e)
            {
            }
        }

        throw new NoSuchFieldException(name);
    }
}
