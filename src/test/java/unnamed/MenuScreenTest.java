/*
 * Drives a MenuScreen built apart from the running game, feeding handleKey directly and painting
 * onto an off-screen 176x208 image so slides finish without the game loop. It checks that the
 * selection stops at both ends, that Options toggles the shared static settings and relabels its
 * items, and that Back returns to whichever menu opened Options.
 */
package unnamed;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Graphics;

import org.junit.Before;
import org.junit.Test;

/** MenuScreen: moving the selection, the options' toggles and labels, and Back. */
public class MenuScreenTest
{
    /**
     * Bit values handed to handleKey, not the key codes Game.tap sends.
     */
    private static final int LEFT = 0x04, RIGHT = 0x20, FIRE = 0x100;
    private MenuScreen menu;
    private Graphics g;

    // A main menu past its sound prompt and logos.
    @Before
    public void menu() throws Exception
    {
        menu = new MenuScreen(Game.start(), "/JAdomino/gfx/176/", "/JAdomino/", "int.png", null);
        // Clearing the prompt and setting logoStartTime to -1 puts the menu straight on its item
        // list.
        Game.set(menu, "soundPromptShown", false);
        Game.set(menu, "soundPlayer", new SoundPlayer("/JAdomino/snd/", null));
        menu.logoStartTime = -1;
        g = Helpers.image(176, 208, 0).getGraphics();
    }

    // Presses the keys and paints until the slide ends; returns the selection.
    private int press(int... keys) throws Exception
    {
        for (int key : keys)
        {
            menu.handleKey(key);

            // The slide only advances when the menu paints; 50 paints bound the wait, and the
            // assertion fails if it is still moving.
            for (int f = 0; f < 50 && menu.slideDirection != 0; f++)
                menu.paint(g, 176, 208);

            assertEquals(0, menu.slideDirection);
        }

        return (Integer) Game.get(menu, "selected");
    }

    private String item(int i) throws Exception
    {
        return ((String[]) Game.get(menu, "menuItems"))[i];
    }

    @Test
    public void selectionMovesOnlyToNeighbours() throws Exception
    {
        assertEquals(0, press(LEFT));
        assertEquals(1, press(RIGHT));
        // From 1, four RIGHTs reach 5 and the fifth leaves it there.
        assertEquals(5, press(RIGHT, RIGHT, RIGHT, RIGHT, RIGHT));
        assertEquals(4, press(LEFT));
    }

    @Test
    public void optionsToggleAndGoBack() throws Exception
    {
        // From Start, two RIGHTs reach Options at 2; the options list opens with its selection on
        // Back at 0.
        press(RIGHT, RIGHT, FIRE);
        assertEquals("Back", item(0));
        assertEquals("Sound OFF", item(1));

        press(RIGHT, FIRE);
        assertTrue(SoundPlayer.musicEnabled && SoundPlayer.soundEnabled);
        assertEquals("Sound ON", item(1));
        press(FIRE);
        assertFalse(SoundPlayer.musicEnabled || SoundPlayer.soundEnabled);
        assertEquals("Sound OFF", item(1));

        // skyGradient and manualCamera are static and shared with other code in this JVM, so each
        // is checked against its value before the toggle.
        boolean sky = DominoCanvas.skyGradient;
        press(RIGHT, FIRE);
        assertEquals(!sky, DominoCanvas.skyGradient);
        assertEquals(sky ? "Backgr. ON" : "Backgr. OFF", item(2));
        press(FIRE);
        assertEquals(sky, DominoCanvas.skyGradient);

        boolean camera = DominoCanvas.manualCamera;
        press(RIGHT, FIRE);
        assertEquals(!camera, DominoCanvas.manualCamera);
        assertEquals(camera ? "Camera ON" : "Camera OFF", item(3));
        press(FIRE);
        assertEquals(camera, DominoCanvas.manualCamera);
        assertEquals(camera ? "Camera OFF" : "Camera ON", item(3));

        assertEquals(0, press(LEFT, LEFT, LEFT, FIRE));
        assertEquals("back to the main menu", "Start", item(0));

        // Opened from the pause menu, Options' Back leads back to the pause menu instead.
        menu.showPauseMenu();
        press(RIGHT, RIGHT, RIGHT, FIRE);
        assertEquals("Back", item(0));
        press(FIRE);
        assertEquals("back to the pause menu", "Resume", item(0));
    }
}
