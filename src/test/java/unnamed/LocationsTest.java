/*
 * Drives the running game to the second location and to the final level by writing a saved record
 * to the JADNMQ store and choosing Continue, then samples pixels of the tileset, the back buffer
 * and the end screen. The two tests share one emulator and run in name order, so the second starts
 * from the level the first left on screen.
 */
package unnamed;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The second location reached through Continue, then the last level and the end screen. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LocationsTest
{
    @BeforeClass
    public static void mainMenu() throws Exception
    {
        Game.toMainMenu();
    }

    static void save(String record)
    {
        ResourceReader.openStore("JADNMQ");
        ResourceReader.saveRecord(record);
        ResourceReader.closeStore();
    }

    static int pixel(Image image, int x, int y)
    {
        int[] rgb = new int[1];
        image.getRGB(rgb, 0, 1, x, y, 1, 1);
        return rgb[0] & 0xFFFFFF;
    }

    static int screenPixel() throws Exception
    {
        // Two new frames make sure backImage holds a repaint made after the last change.
        Game.frames(2);
        return pixel((Image) Game.get(null, "backImage"), 0, 0);
    }

    static void continueFrom(String record) throws Exception
    {
        save(record);
        Game.menuSelect(1);
        // FIRE goes in without tap's wait for two frames, so the caller starts watching at once;
        // the first test needs mapTransition seen within one second.
        Game.display().keyPressed(Game.FIRE);
        Game.display().keyReleased(Game.FIRE);
    }

    @Test
    public void a_level16OpensTheSecondLocation() throws Exception
    {
        continueFrom("16;");
        Game.await(1000, () -> Game.canvas.mapTransition);
        Game.awaitLevel();
        assertEquals(16, DominoCanvas.level);
        assertEquals("l2.png's colour", 0xCD853F, pixel((Image) Game.get(Game.get(null, "mainMap"), "tileset"), 0, 0));
        assertTrue(((AnimatedSprite) Game.get(null, "dragon")).imagePath.endsWith("dragon2.png"));
        assertEquals("azteco.png behind the board", 0xF4A460, screenPixel());

        DominoCanvas.skyGradient = true;
        int sky = screenPixel();
        assertTrue("the top band takes the location's bottom sky colour", Math.abs((sky >> 16) - 0xFF) <= 2 && Math.abs((sky >> 8 & 0xFF) - 0xFF) <= 2 && (sky & 0xFF) <= 2);
        // The gradient is turned back off so the second test samples the plain background.
        DominoCanvas.skyGradient = false;
    }

    @Test
    public void b_winningLevel60ShowsTheEndScreenAndFireReturnsToTheMenu() throws Exception
    {
        Game.tap(Game.SOFT_RIGHT);
        Game.menuSelect(4);
        Game.tap(Game.FIRE);
        continueFrom("60;");
        Game.awaitLevel();
        assertEquals(60, DominoCanvas.level);

        // ...S1 on a ledge over #####a1...5.1. : the spare brick goes next to the green one
        Game.cursorTo(12, 9);
        Game.tap(Game.DOWN);
        Game.tap(Game.FIRE);
        Game.tap(Game.LEFT);
        Game.tap(Game.LEFT);
        Game.tap(Game.FIRE);
        assertEquals(9, DominoCanvas.bricks[DominoCanvas.bricks.length - 1].column);
        Game.cursorTo(2, 9);
        Game.tap(Game.RIGHT);
        Game.tap(Game.PUSH);
        Game.await(15000, () -> DominoCanvas.winning);
        assertFalse(DominoCanvas.failed);

        // FIRE after the win brings up the end screen, whose top-left pixel is checked; another
        // FIRE returns to the intro with the main menu, type 0.
        Game.tap(Game.FIRE);
        Game.await(3000, () -> (Boolean) Game.get(null, "endScreenShown"));
        assertEquals("end.png", 0xDAA520, screenPixel());
        Game.tap(Game.FIRE);
        assertTrue((Boolean) Game.get(null, "showingIntro"));
        assertEquals(0, Game.get(Game.menu(), "menuType"));
    }
}
