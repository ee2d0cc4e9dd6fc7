/*
 * Walks the main menu on one shared emulator in name order, each test starting where the last left
 * off: the sound prompt and logos, sliding between items, the text panels, the Options toggles,
 * the idle demo, the sound pack and finally Quit. In the main menu 2 opens Options, 3 quits, and 4
 * and 5 open the Credits and Help panels.
 */
package unnamed;

import static org.junit.Assert.*;

import java.lang.reflect.Method;
import java.util.Vector;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;

/** The main menu's entries, in the order a player meets them, ending with Quit. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MainMenuTest
{
    @Test
    public void a_startAsksForSoundThenShowsTheLogosAndTheMenu() throws Exception
    {
        Game.start();
        MenuScreen menu = Game.menu();
        assertTrue(menu.soundPromptShown);
        // SOFT_RIGHT answers the prompt and starts the logo timer; the first logo gives way to the
        // second, and the timer is cleared to -1 when the menu appears.
        Game.tap(Game.SOFT_RIGHT);
        assertFalse(menu.soundPromptShown);
        assertNotEquals(-1L, menu.logoStartTime);
        Game.await(6000, () -> menu.logoIndex == 1);
        Game.await(6000, () -> menu.logoStartTime == -1);
        assertEquals("Start", ((String[]) Game.get(menu, "menuItems"))[0]);

        Game.tap(Game.RIGHT);
        // Right after the tap the slide is still running, with direction -1 for a move to the
        // right; the selection reads 1 once it stops.
        assertEquals(-1, menu.slideDirection);
        Game.await(2000, () -> menu.slideDirection == 0);
        assertEquals(1, Game.get(menu, "selected"));
        Game.tap(Game.LEFT);
        Game.await(2000, () -> menu.slideDirection == 0);
        assertEquals(0, Game.get(menu, "selected"));

        int smoke = (Integer) Game.get(menu, "smokeFrame");
        // The smoke animation keeps stepping while the menu sits idle.
        Game.await(4000, () -> (Integer) Game.get(menu, "smokeFrame") != smoke);
    }

    @Test
    public void b_creditsAndHelpScrollToTheEndAndClose() throws Exception
    {
        for (int item = 4; item <= 5; item++)
        {
            Game.menuSelect(item);
            Game.tap(Game.FIRE);
            assertNotNull(Game.get(Game.menu(), "textPanel"));
            Game.tap(Game.FIRE);
            assertNotNull("a first page does not close the panel", Game.get(Game.menu(), "textPanel"));

            // Up to 20 more taps must page through to the end, where the panel is set to null.
            for (int i = 0; i < 20 && Game.get(Game.menu(), "textPanel") != null; i++)
                Game.tap(Game.FIRE);

            assertNull(Game.get(Game.menu(), "textPanel"));
        }
    }

    @Test
    public void c_optionsToggleAndBackReturnsToTheMainMenu() throws Exception
    {
        Game.menuSelect(2);
        Game.tap(Game.FIRE);
        String[] items = (String[]) Game.get(Game.menu(), "menuItems");
        // Sound starts off; the Options list holds Back at 0, Sound at 1, Background at 2 and
        // Camera at 3.
        assertEquals("Sound OFF", items[1]);
        Game.menuSelect(1);
        Game.tap(Game.FIRE);
        assertTrue(SoundPlayer.musicEnabled && SoundPlayer.soundEnabled);
        assertEquals("Sound ON", items[1]);
        Game.tap(Game.FIRE);
        assertFalse(SoundPlayer.musicEnabled || SoundPlayer.soundEnabled);
        Game.menuSelect(2);
        Game.tap(Game.FIRE);
        // The gradient and manual camera stay on after this, and the later tests in this class run
        // with them.
        assertTrue(DominoCanvas.skyGradient);
        assertEquals("Backgr. OFF", items[2]);
        Game.menuSelect(3);
        Game.tap(Game.FIRE);
        assertTrue(DominoCanvas.manualCamera);
        assertEquals("Camera OFF", items[3]);
        Game.menuSelect(0);
        Game.tap(Game.FIRE);
        assertEquals(0, Game.get(Game.menu(), "menuType"));
        assertEquals("Start", ((String[]) Game.get(Game.menu(), "menuItems"))[0]);
    }

    @Test
    public void d_idleMenuPlaysTheDemoWhichWinsLevel1OrEndsOnAKey() throws Exception
    {
        // Left idle on the main menu, the game starts the demo within 20 seconds, on level 1.
        Game.await(20000, () -> DominoCanvas.demoMode);
        Game.awaitLevel();
        assertEquals(1, DominoCanvas.level);
        assertEquals("no hint in the demo", "", Game.get(null, "message"));
        Game.await(30000, () -> DominoCanvas.winning || !DominoCanvas.demoMode);
        // If the wait ended because the demo stopped, demoMode is false here and the check fails,
        // so passing proves the script reached a win.
        assertTrue("the script wins level 1", DominoCanvas.demoMode && !DominoCanvas.failed);
        Game.await(30000, () -> (Boolean) Game.get(null, "showingIntro"));
        assertFalse(DominoCanvas.demoMode);
        assertEquals(0, Game.get(Game.menu(), "menuType"));

        Game.await(20000, () -> DominoCanvas.demoMode);
        Game.awaitLevel();
        int step = (Integer) Game.get(null, "tutorialStep");
        Game.frames(10);
        // In the second demo the tutorial steps advance with frames; any FIRE ends it and brings
        // back the main menu.
        assertTrue((Integer) Game.get(null, "tutorialStep") > step);
        Game.tap(Game.FIRE);
        assertFalse(DominoCanvas.demoMode);
        assertTrue((Boolean) Game.get(null, "showingIntro"));
        assertEquals(0, Game.get(Game.menu(), "menuType"));
    }

    @Test
    public void e_soundStaysOffWithoutAFormatButThePackLoads() throws Exception
    {
        SoundPlayer player = DominoCanvas.soundPlayer;
        // With the amr extension chosen, calling the private loadSounds by hand still reads 13
        // entries, each checked to be non-empty.
        assertEquals("amr", player.fileExtension);
        Method loadSounds = SoundPlayer.class.getDeclaredMethod("loadSounds");
        loadSounds.setAccessible(true);
        loadSounds.invoke(player);
        Vector data = (Vector) Game.get(player, "soundData");
        assertEquals(13, data.size());

        for (int i = 0; i < data.size(); i++)
            assertTrue(((byte[]) data.elementAt(i)).length > 0);
    }

    @Test
    public void f_quitEndsTheMidlet() throws Exception
    {
        MIDlet midlet = MIDletBridge.getCurrentMIDlet();
        assertNotNull(MIDletBridge.getMIDletContext(midlet));
        Game.menuSelect(3);
        // tap is not used here: it waits for two new frames, which never come once the game thread
        // has stopped.
        Game.display().keyPressed(Game.FIRE);
        Game.display().keyReleased(Game.FIRE);
        Game.await(3000, () -> Game.get(null, "gameThread") == null);
        Game.await(3000, () -> MIDletBridge.getMIDletContext(midlet) == null);
    }
}
