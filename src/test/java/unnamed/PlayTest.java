/*
 * Plays one game of the domino puzzle from the main menu through level 1 into level 2. The tests
 * run in name order, so each one starts from the state the previous one left in DominoCanvas,
 * Game.canvas and the static spare field. Input goes through Game's key helpers, and private
 * fields are read by name through get. A test that fails or is renamed can leave the later tests
 * on the wrong screen.
 */
package unnamed;

import static org.junit.Assert.*;


import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * One game played through in order, one feature per test: level 1 (`..1S.5........` over a floor;
 * the spare brick at column 2 fills the gap at column 4), then level 2.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PlayTest
{
    /**
     * The first brick in the bricks array, which starts at column 2; it is taken again after a
     * restart because a restart builds a new array.
     */
    static Brick spare;

    @BeforeClass
    public static void mainMenu() throws Exception
    {
        Game.toMainMenu();
    }

    /**
     * Reads a static field by name, so values come back boxed: assertEquals(90, get("timeout"))
     * compares Integer objects, which is why a byte field is checked against (byte) 0.
     */
    static Object get(String name) throws Exception
    {
        return Game.get(null, name);
    }

    /**
     * Repeats the move from test c: while dragging, one RIGHT from column 2 lands on column 4
     * because column 3 holds the start brick.
     */
    static void moveSpareIntoGap() throws Exception
    {
        Game.cursorTo(2, 11);
        Game.tap(Game.FIRE);
        Game.tap(Game.RIGHT);
        Game.tap(Game.FIRE);
    }

    @Test
    public void a_newGameShowsTheMapThenLevel1WithItsHint() throws Exception
    {
        Game.display().keyPressed(Game.FIRE);
        Game.display().keyReleased(Game.FIRE);
        Game.await(1000, () -> Game.canvas.mapTransition);
        Game.awaitLevel();

        assertEquals(1, DominoCanvas.level);
        // Three bricks, one per non-dot mark in the level row, on a map 14 columns wide.
        assertEquals(3, DominoCanvas.bricks.length);
        assertEquals(14, ((TileMap) get("mainMap")).columns);
        assertTrue(((AnimatedSprite) get("startFlags")).visible && ((AnimatedSprite) get("finishFlags")).visible);
        assertTrue(((AnimatedSprite) get("dragon")).visible);
        assertEquals(90, get("timeout"));
        assertEquals(2, get("movesLeft"));
        assertTrue(((String) get("message")).startsWith("Domino toppling mania"));
        assertNotNull(Game.canvas.tooltip);
        Game.closeMessage();
        spare = DominoCanvas.bricks[0];
    }

    @Test
    public void b_cursorJumpsToNearbyBricksAndTheDragonFollows() throws Exception
    {
        // The cursor starts on the start brick at column 3. RIGHT skips the empty column 4 and
        // selects brick index 2 at column 5, and six frames let the dragon move toward it.
        assertEquals(3, DominoCanvas.cursorX);
        int dragonX = ((AnimatedSprite) get("dragon")).x;
        Game.tap(Game.RIGHT);
        assertEquals("jumps over the gap", 5, DominoCanvas.cursorX);
        assertEquals(2, DominoCanvas.currentBrick);
        Game.frames(6);
        assertTrue(((AnimatedSprite) get("dragon")).x > dragonX);
    }

    @Test
    public void c_pickUpAndPutDownCountsAMove() throws Exception
    {
        // Picking up the spare marks it fixed and moves it to index 1 of the sprite list; the drag
        // RIGHT lands on column 4 with no drag offset.
        Game.cursorTo(2, 11);
        Game.tap(Game.FIRE);
        assertTrue((Boolean) get("dragging"));
        assertTrue(spare.fixed);
        assertSame(spare, DominoCanvas.spriteList.get(1));
        Game.tap(Game.RIGHT);

        assertEquals(4, DominoCanvas.cursorX);
        assertEquals((byte) 0, get("dragOffset"));
        // Putting the spare down uses one of the two moves and pushes a history entry that starts
        // with brick index 0 and its old cell, column 2 and row 11.
        Game.tap(Game.FIRE);
        assertFalse((Boolean) get("dragging"));
        assertEquals(4, spare.column);
        assertEquals(1, get("movesLeft"));
        assertArrayEquals(new int[] { 0, 2, 11, 1 }, (int[]) DominoCanvas.moveHistory.lastElement());

        Game.cursorTo(3, 11);
        Game.tap(Game.FIRE);
        assertEquals("Start block CANNOT be moved!", get("message"));
        Game.closeMessage();
    }

    @Test
    public void d_undoPutsTheBrickBack() throws Exception
    {
        // Undo puts the spare back, returns the move and empties the history; the move is made
        // again so the gap is filled for the push in test i.
        Game.tap(Game.UNDO);
        assertEquals(2, spare.column);
        assertEquals(2, get("movesLeft"));
        assertEquals(0, DominoCanvas.moveHistory.size());
        assertEquals("Undo last move", DominoCanvas.messageLine);
        moveSpareIntoGap();
        assertEquals(4, spare.column);
    }

    @Test
    public void e_helpShowsTheLegendOrTheSelectedBricksDescription() throws Exception
    {
        // Help on a brick shows that brick's description and unlocks it; on the empty cell at
        // column 1 the message is empty, and FIRE closes the help.
        Game.cursorTo(3, 11);
        Game.tap(Game.SOFT_LEFT);
        assertTrue(Game.canvas.helpOpen);
        assertEquals(Game.canvas.brickDescriptions[0], get("message"));
        assertTrue(Game.canvas.brickUnlocked[0]);
        Game.closeMessage();
        assertFalse(Game.canvas.helpOpen);

        Game.cursorTo(1, 11);
        Game.tap(Game.SOFT_LEFT);
        assertTrue(Game.canvas.helpOpen);
        assertEquals("", get("message"));
        Game.tap(Game.FIRE);
        assertFalse(Game.canvas.helpOpen);
    }

    @Test
    public void f_cameraToggleShowsItsMessage() throws Exception
    {
        Game.tap(Game.VIEW);
        assertTrue(DominoCanvas.manualCamera);
        assertEquals("Camera OFF", DominoCanvas.messageLine);
        Game.tap(Game.VIEW);
        assertFalse(DominoCanvas.manualCamera);
        assertEquals("Camera ON", DominoCanvas.messageLine);
    }

    @Test
    public void g_pauseMenuOptionsUndoRestartAndResume() throws Exception
    {
        // The pause menu opens with Resume as item 0. Item 3 opens a second menu of type 2, and
        // FIRE there goes back to type 1.
        Game.tap(Game.SOFT_RIGHT);
        assertTrue((Boolean) get("showingIntro"));
        assertEquals("Resume", ((String[]) Game.get(Game.menu(), "menuItems"))[0]);
        Game.menuSelect(3);
        Game.tap(Game.FIRE);
        assertEquals(2, Game.get(Game.menu(), "menuType"));
        Game.tap(Game.FIRE);
        assertEquals("Back returns to the pause menu", 1, Game.get(Game.menu(), "menuType"));

        // Item 1 undoes the last move and closes the menu, which puts the spare back at column 2.
        Game.menuSelect(1);
        Game.tap(Game.FIRE);
        assertFalse((Boolean) get("showingIntro"));
        assertEquals("Undo Move", 2, spare.column);

        // Item 2 restarts level 1 with a new bricks array and its hint, so spare is taken again
        // and the gap is refilled.
        Brick[] before = DominoCanvas.bricks;
        Game.tap(Game.SOFT_RIGHT);
        Game.menuSelect(2);
        Game.tap(Game.FIRE);
        Game.awaitLevel();
        assertNotSame("Restart reloads the level", before, DominoCanvas.bricks);
        assertEquals(1, DominoCanvas.level);
        Game.closeMessage();
        spare = DominoCanvas.bricks[0];
        moveSpareIntoGap();

        Game.tap(Game.SOFT_RIGHT);
        Game.tap(Game.FIRE);
        assertFalse((Boolean) get("showingIntro"));
        assertEquals(4, spare.column);
    }

    @Test
    public void h_hideNotifyPausesTheGame() throws Exception
    {
        Game.canvas.hideNotify();
        assertTrue((Boolean) get("showingIntro"));
        assertEquals(1, Game.get(Game.menu(), "menuType"));
        Game.tap(Game.FIRE);
        assertFalse((Boolean) get("showingIntro"));
    }

    @Test
    public void i_pushingTheStartBrickTopplesTheChainAndWinsLevel1() throws Exception
    {
        // From the now empty column 2, RIGHT selects the start brick and sets facing to 1 before
        // the push.
        Game.cursorTo(2, 11);
        Game.tap(Game.RIGHT);
        assertEquals(1, get("facing"));
        Game.tap(Game.PUSH);
        assertTrue((Boolean) get("simulating"));
        assertTrue(((AnimatedSprite) get("fireSprite")).visible);
        // Waits for the chain to win the level without failing; once the dragon's pose is 5, FIRE
        // moves on to level 2.
        Game.await(10000, () -> DominoCanvas.winning);
        assertFalse(DominoCanvas.failed);
        Game.await(5000, () -> (Integer) get("dragonPose") == 5);

        Game.tap(Game.FIRE);
        Game.awaitLevel();
        assertEquals(2, DominoCanvas.level);
        // A first-try win gives one bonus key, and the store's last record becomes "2;", the level
        // that Continue loads in test l.
        assertEquals("a time bonus key for a first try", 1, get("bonusKeys"));
        ResourceReader.openStore("JADNMQ");
        assertEquals("2;", ResourceReader.readLastRecord());
        ResourceReader.closeStore();
    }

    @Test
    public void j_timeBonusKeyAddsFifteenSeconds() throws Exception
    {
        // Closes level 2's hint first. The bound of before + 14 still holds if the timer ticks
        // once between the two reads.
        Game.closeMessage();
        int before = (Integer) get("timeout");
        Game.tap(Game.BONUS);
        assertTrue((Integer) get("timeout") >= before + 14);
        assertEquals(0, get("bonusKeys"));
        assertEquals("Time Bonus", DominoCanvas.messageLine);
    }

    @Test
    public void k_pushingTheGreenBrickFirstFailsAndFireRetries() throws Exception
    {
        Brick green = null;

        for (int i = 0; i < DominoCanvas.bricks.length; i++)
            if (DominoCanvas.bricks[i].type == 5)
                green = DominoCanvas.bricks[i];

        Game.cursorTo(green.column, green.row);
        // Pushing the green brick first fails with reason 1, and closing its message resets the
        // reason to -1.
        Game.tap(Game.PUSH);
        Game.await(5000, () -> DominoCanvas.failed && ((String) get("message")).startsWith("Oh No !!!"));
        assertEquals(1, DominoCanvas.failReason);
        assertEquals("Oh No !!!|The Green brick must be the LAST to FALL", get("message"));
        Game.closeMessage();
        assertEquals(-1, DominoCanvas.failReason);

        // FIRE after the failure reloads level 2 with no brick moved.
        Game.tap(Game.FIRE);
        Game.awaitLevel();
        assertEquals(2, DominoCanvas.level);
        assertFalse(DominoCanvas.failed);
        assertFalse(DominoCanvas.bricks[0].moved);
    }

    @Test
    public void l_quitThenContinueStartsAtTheSavedLevel() throws Exception
    {
        // Item 4 quits to the main menu, type 0, with item 1, Continue, selected, so FIRE loads
        // level 2 from the saved record.
        Game.tap(Game.SOFT_RIGHT);
        Game.menuSelect(4);
        Game.tap(Game.FIRE);
        assertEquals(0, Game.get(Game.menu(), "menuType"));
        assertEquals("Continue is preselected", 1, Game.get(Game.menu(), "selected"));
        Game.tap(Game.FIRE);
        Game.awaitLevel();
        assertEquals(2, DominoCanvas.level);
    }
}
