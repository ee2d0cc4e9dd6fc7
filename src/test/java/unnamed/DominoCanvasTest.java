/*
 * Calls DominoCanvas's methods on the running canvas through Helpers.call and reads its static
 * fields directly or through Game.get. Before each test it installs a fresh floor board and an
 * empty sprite list. It also clears the camera, simulation and drag flags, sets facing to 1 and
 * selects no brick. Each test builds its bricks straight into DominoCanvas.bricks.
 */
package unnamed;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * DominoCanvas rules, called on the live canvas while the game waits on its sound prompt (where
 * its loop only paints the prompt): keys, cursor jumps, undo, failure, time bonus, level change.
 */
public class DominoCanvasTest
{
    private static DominoCanvas canvas;
    private TileMap map;

    @BeforeClass
    public static void emulator() throws Exception
    {
        canvas = Game.start();
    }

    @Before
    public void board() throws Exception
    {
        map = Helpers.floorBoard();
        DominoCanvas.failed = DominoCanvas.winning = DominoCanvas.manualCamera = false;
        DominoCanvas.spriteList = new BrickList();
        Game.set(null, "simulating", false);
        Game.set(null, "dragging", false);
        Game.set(null, "facing", 1);
        // -1 is no brick index, so nothing starts selected.
        DominoCanvas.currentBrick = -1;
    }

    // Simple bricks, or the types given, at (column, row) pairs.
    private static Brick[] bricks(int type, int... cells)
    {
        Brick[] all = new Brick[cells.length / 2];

        for (int i = 0; i < all.length; i++)
        {
            // Type 7 takes the tnt sheet with 12-pixel frames, and every other type takes the
            // orange sheet with 14.
            String sheet = type == 7 ? "tnt" : "orange";
            all[i] = new Brick(type == 7 ? 12 : 14, "/JAdomino/gfx/176/" + sheet + ".png", (byte) type, cells[2 * i], cells[2 * i + 1], all, null);
            all[i].index = (byte) i;
        }

        return DominoCanvas.bricks = all;
    }

    private static int mask(int key) throws Throwable
    {
        return (Integer) Helpers.call(canvas, "keyToMask", key);
    }

    @Test
    public void keyToMask() throws Throwable
    {
        // Each pair is a key code and its expected bit. The arrows and FIRE come first, then the
        // four corner number keys. The star and pound keys each share their bit with several other
        // codes, and KEY_NUM0 maps to no bit.
        int[][] map = { { Game.UP, 0x02 }, { Game.LEFT, 0x04 }, { Game.RIGHT, 0x20 }, { Game.DOWN, 0x40 }, { Game.FIRE, 0x100 },
            { Canvas.KEY_NUM1, 0x200 }, { Canvas.KEY_NUM3, 0x400 }, { Canvas.KEY_NUM7, 0x800 }, { Canvas.KEY_NUM9, 0x1000 },
            { Canvas.KEY_STAR, 0x10000 }, { -6, 0x10000 }, { -202, 0x10000 }, { -21, 0x10000 }, { 21, 0x10000 },
            { Canvas.KEY_POUND, 0x20000 }, { -7, 0x20000 }, { -203, 0x20000 }, { -22, 0x20000 }, { 22, 0x20000 }, { Canvas.KEY_NUM0, 0 } };

        for (int[] pair : map)
            assertEquals("key " + pair[0], pair[1], mask(pair[0]));
    }

    @Test
    public void numberKeysActLikeTheArrows() throws Throwable
    {
        // Keys 2, 4, 6, 8 and 5 must give the same bits as UP, LEFT, RIGHT, DOWN and FIRE.
        assertArrayEquals(new int[] { 0x02, 0x04, 0x20, 0x40, 0x100 }, new int[] { mask(Canvas.KEY_NUM2), mask(Canvas.KEY_NUM4),
            mask(Canvas.KEY_NUM6), mask(Canvas.KEY_NUM8), mask(Canvas.KEY_NUM5) });
    }

    private static boolean move(int dir, int x, int y) throws Throwable
    {
        DominoCanvas.cursorX = x;
        DominoCanvas.cursorY = y;
        // moveCursor returns true when the cursor jumped to a brick.
        return (Boolean) Helpers.call(canvas, "moveCursor", dir);
    }

    private static void at(int x, int y)
    {
        assertEquals(x + "," + y, DominoCanvas.cursorX + "," + DominoCanvas.cursorY);
    }

    @Test
    public void cursorJumpsToTheNearestBrickWithinThree() throws Throwable
    {
        // The bricks stand at 4,11, 5,11, 9,11 and 2,8. From 2,11, RIGHT reaches 4,11. From 5,11
        // the next brick is 4 cells away, so the cursor stays. UP from 2,11 reaches 2,8, 3 rows
        // up.
        bricks(1, 4, 11, 5, 11, 9, 11, 2, 8);
        assertTrue(move(Canvas.RIGHT, 2, 11));
        at(4, 11);
        assertFalse("4 cells away is too far", move(Canvas.RIGHT, 5, 11));
        at(5, 11);
        assertTrue(move(Canvas.UP, 2, 11));
        at(2, 8);
        assertFalse(move(Canvas.DOWN, 2, 8));
        assertFalse(move(Canvas.LEFT, 4, 11));
        // With brick 0 selected, RIGHT from 2,11 skips 4,11 and lands on 5,11.
        DominoCanvas.currentBrick = 0;
        assertTrue("the selected brick is passed over", move(Canvas.RIGHT, 2, 11));
        at(5, 11);
        DominoCanvas.manualCamera = true;
        Game.set(null, "simulating", true);
        assertFalse("no jumps while the camera follows", move(Canvas.RIGHT, 2, 11));
    }

    @Test
    public void draggingJumpsOnlyWhereTheBrickFits() throws Throwable
    {
        bricks(1, 2, 11, 4, 11);
        DominoCanvas.currentBrick = 0;
        Game.set(null, "dragging", true);
        // Lowering the floor at column 3 by one row makes 3,12 a fit. Lowered by two rows it no
        // longer fits, and 4,11 holds a brick, so the jump goes on to 5,11. With the floor under 5
        // also removed, nothing fits within 3 cells.
        map.setTile(3, 12, 0);
        map.setTile(3, 13, 1);
        assertTrue("one row down is a fit sideways", move(Canvas.RIGHT, 2, 11));
        at(3, 12);
        map.setTile(3, 13, 0);
        map.setTile(3, 14, 1);
        assertTrue("two rows down is not, nor an occupied cell", move(Canvas.RIGHT, 2, 11));
        at(5, 11);
        map.setTile(5, 12, 0);
        assertFalse("nothing within 3 cells", move(Canvas.RIGHT, 2, 11));
        at(2, 11);

        // A tile at 2,9 makes 2,8 a ledge three rows above 2,11. DOWN from there goes back to 2,11
        // rather than stopping in the empty rows between.
        map.setTile(2, 9, 1);
        assertTrue("up onto a ledge 3 rows higher", move(Canvas.UP, 2, 11));
        at(2, 8);
        assertTrue("down skips the rows it would fall from", move(Canvas.DOWN, 2, 8));
        at(2, 11);
    }

    // Drops the carried brick at the cursor through the FIRE key.
    private static void drop(int x, int y, int facing) throws Throwable
    {
        DominoCanvas.currentBrick = 0;
        DominoCanvas.cursorX = x;
        DominoCanvas.cursorY = y;
        Game.set(null, "dragging", true);
        Game.set(null, "dragOffset", (byte) 0);
        Game.set(null, "facing", facing);
        // 0x100 is the FIRE bit, as keyToMask shows.
        Helpers.call(canvas, "handleInput", 0x100);
    }

    private static int moves() throws Exception
    {
        return (Integer) Game.get(null, "movesLeft");
    }

    @Test
    public void undoRecordsAndRestoresTheMove() throws Throwable
    {
        Game.set(null, "dragon", new AnimatedSprite("/JAdomino/gfx/176/dragon1.png", 13, 0, 0));
        Game.set(null, "movesLeft", 5);
        DominoCanvas.moveHistory.removeAllElements();
        Brick b = bricks(1, 3, 11)[0];
        // Dropping a brick where it already stands costs no move and records nothing. Moving it to
        // 6,11 costs one move and records its index, old column, old row and old facing.
        drop(3, 11, 1);
        assertEquals("putting it back is free", 5, moves());
        assertTrue(DominoCanvas.moveHistory.isEmpty());
        drop(6, 11, 1);
        assertEquals(4, moves());
        assertArrayEquals(new int[] { 0, 3, 11, 1 }, (int[]) DominoCanvas.moveHistory.lastElement());
        assertEquals(6, b.column);
        // undoMove puts the brick back, refunds the move and pops the record. With nothing
        // recorded it changes nothing.
        DominoCanvas.undoMove();
        assertEquals(3, b.column);
        assertEquals(5, moves());
        assertTrue(DominoCanvas.moveHistory.isEmpty());
        DominoCanvas.undoMove();
        assertEquals("nothing left to undo", 5, moves());

        Brick tnt = bricks(7, 3, 11)[0];
        // Dropping the tnt in place facing -1 costs a move and turns type 7 into its flipped type
        // 8. The next drop facing 1 turns it back and records the facing it had, -1, so undo
        // restores type 8 flipped at column 3.
        drop(3, 11, -1);
        assertEquals("turning an object counts", 4, moves());
        assertTrue(tnt.type == 8 && tnt.flipped);
        drop(5, 11, 1);
        assertArrayEquals(new int[] { 0, 3, 11, -1 }, (int[]) DominoCanvas.moveHistory.lastElement());
        assertTrue(tnt.type == 7 && !tnt.flipped);
        DominoCanvas.undoMove();
        assertTrue("undo turns it back", tnt.type == 8 && tnt.flipped && tnt.column == 3);
        DominoCanvas.undoMove();
        assertTrue(tnt.type == 7 && !tnt.flipped);
        assertEquals(5, moves());
    }

    @Test
    public void failGameKeepsTheFirstReason()
    {
        DominoCanvas.failGame(2);
        // The second call leaves reason 2 in place, and the cursor is expected at 7,7 afterwards.
        DominoCanvas.failGame(4);
        assertTrue(DominoCanvas.failed);
        assertEquals(2, DominoCanvas.failReason);
        at(7, 7);
    }

    @Test
    public void timeBonusNeedsAKey() throws Throwable
    {
        bricks(1, 0, 11);
        Game.set(null, "movesLeft", 5);
        Game.set(null, "timeout", 50);
        Game.set(null, "bonusKeys", 0);
        // 0x400 is the KEY_NUM3 bit. With no bonus keys it leaves the timeout at 50; with one it
        // adds 15 and spends the key.
        Helpers.call(canvas, "handleInput", 0x400);
        assertEquals(50, Game.get(null, "timeout"));
        Game.set(null, "bonusKeys", 1);
        Helpers.call(canvas, "handleInput", 0x400);
        assertEquals(65, Game.get(null, "timeout"));
        assertEquals(0, Game.get(null, "bonusKeys"));
    }

    @Test
    public void changeLevelWrapsAndEnds() throws Throwable
    {
        DominoCanvas.level = 60;
        // Past level 60 the end screen is shown at level 61. Below level 1 the level wraps to 60
        // and takes its moves from puzzleParams row 59, column 1.
        Helpers.call(canvas, "changeLevel", 1);
        assertEquals(61, DominoCanvas.level);
        assertTrue((Boolean) Game.get(null, "endScreenShown"));
        Game.set(null, "endScreenShown", false);

        DominoCanvas.soundPlayer = new SoundPlayer("/JAdomino/snd/", null);
        DominoCanvas.level = 1;
        Helpers.call(canvas, "changeLevel", -1);
        assertEquals(60, DominoCanvas.level);
        assertEquals(((int[][]) Game.get(null, "puzzleParams"))[59][1], moves());
        assertFalse(DominoCanvas.loading);
    }

    @Test
    public void loadSavedLevelParsesTheRecord() throws Throwable
    {
        ResourceReader.openStore("DCTEST");
        // A record of 17 followed by ';' sets the level to 17. A record without ';' returns false
        // and leaves the level unchanged.
        ResourceReader.saveRecord("17;");
        DominoCanvas.level = 3;
        assertTrue((Boolean) Helpers.call(DominoCanvas.class, "loadSavedLevel"));
        assertEquals(17, DominoCanvas.level);
        ResourceReader.saveRecord("23");
        assertFalse((Boolean) Helpers.call(DominoCanvas.class, "loadSavedLevel"));
        assertEquals(17, DominoCanvas.level);
        ResourceReader.closeStore();
    }
}
