/*
 * Checks Brick on the floor board from Helpers.floorBoard, whose floor is row 12 with rows 14
 * pixels high. Every test first builds its bricks into a fresh DominoCanvas.spriteList, with the
 * static fail and win flags cleared. The test then drives frames by calling tick directly. Results
 * are read from each brick's flags and frame index, and from DominoCanvas's static failure state.
 * The sound player is set once, before any test builds a brick.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** Brick: landing spots, each type's reaction to a hit, the final brick's check and falling. */
public class BrickTest
{
    private TileMap map;
    private Brick[] all;

    @BeforeClass
    public static void emulator() throws Exception
    {
        Game.start();
        Brick.setSounds(new SoundPlayer("/JAdomino/snd/", null));
    }

    @Before
    public void board() throws Exception
    {
        map = Helpers.floorBoard();
        DominoCanvas.failed = DominoCanvas.winning = false;
        DominoCanvas.failReason = 0;
    }

    // Builds the bricks from (type, column, row) triples, with the sheet the game uses for each type.
    private Brick[] bricks(int... spec)
    {
        all = new Brick[spec.length / 3];
        DominoCanvas.spriteList = new BrickList();

        for (int i = 0; i < all.length; i++)
        {
            // Picks the picture for a type: 11 uses picture 8, 12 and up use 9, 8 to 10 use type -
            // 2, and the rest type - 1. For example, type 7 and its flipped type 8 both use
            // picture 6, and types 10 and 11 both use 8.
            int type = spec[3 * i], icon = type == 11 ? 8 : type >= 12 ? 9 : type >= 8 ? type - 2 : type - 1;
            // Every brick receives the same array all, and index is then set to its place in that
            // array, which the linkedIndex values below refer to.
            all[i] = new Brick(DominoCanvas.iconWidths[icon], "/JAdomino/gfx/176/" + DominoCanvas.brickImageNames[icon] + ".png",
                (byte) type, spec[3 * i + 1], spec[3 * i + 2], all, null);
            all[i].index = (byte) i;
            DominoCanvas.spriteList.add(all[i]);
        }

        return all;
    }

    // Runs frames over every brick; elapsed 1 of 10 makes the type 6 delay 300 ms.
    private void frames(int count)
    {
        for (int f = 0; f < count; f++)
            for (Brick b : all)
                b.tick(0, 0, 176, 208, 1, 10);
    }

    private static void tick(Brick b, int count)
    {
        for (int f = 0; f < count; f++)
            b.tick(0, 0, 176, 208, 1, 10);
    }

    @Test
    public void findLandingOffset()
    {
        Brick b = bricks(1, 3, 11)[0];
        // findLandingOffset(column, row, dir) is expected to give the rows dropped from that cell,
        // or -1 where the brick cannot stand. For example, from row 9 over the floor at row 12 it
        // drops 2, to row 11.
        assertEquals("on the floor, its own cell does not count", 0, b.findLandingOffset(3, 11, 1));
        assertEquals("two empty cells below", 2, b.findLandingOffset(3, 9, 1));
        assertEquals("past the right edge", -1, b.findLandingOffset(14, 11, 1));
        // With the floor cell under column 5 cleared, nothing stops the drop.
        map.setTile(5, 12, 0);
        assertEquals("an empty column runs off the bottom", -1, b.findLandingOffset(5, 11, 1));

        // The floor is restored at column 5 and lowered one row at column 4, so column 4 drops
        // further than its neighbours. Type 10 covers two columns and type 7 three, toward dir,
        // and every covered column must drop the same.
        map.setTile(5, 12, 1);
        map.setTile(4, 12, 0);
        map.setTile(4, 13, 1);
        Brick catapult = bricks(10, 0, 0)[0];
        assertEquals("2 columns, the second drops further", -1, catapult.findLandingOffset(3, 11, 1));
        assertEquals("2 columns to the left, same drop", 0, catapult.findLandingOffset(3, 11, -1));
        assertEquals("the second column off the board", -1, catapult.findLandingOffset(13, 11, 1));
        Brick tnt = bricks(7, 0, 0)[0];
        assertEquals("3 columns, one drops further", -1, tnt.findLandingOffset(2, 11, 1));
        assertEquals("3 columns, same drop", 0, tnt.findLandingOffset(5, 11, 1));

        // With the floor whole again, each case adds a second brick and asks about the first. For
        // example, dynamite at column 1 covers 1 to 3, so column 3 is taken, while flipped type 8
        // at column 5 covers 5, 4 and 3.
        map.setTile(4, 12, 1);
        assertEquals("another brick on the landing row", -1, bricks(1, 0, 0, 1, 3, 11)[0].findLandingOffset(3, 9, 1));
        assertEquals("dynamite covers 3 columns", -1, bricks(1, 0, 0, 7, 1, 11)[0].findLandingOffset(3, 11, 1));
        assertEquals("flipped dynamite covers 3 columns leftwards", -1, bricks(1, 0, 0, 8, 5, 11)[0].findLandingOffset(3, 11, 1));
        // A springboard at column 3 covers 3 and 4. A simple brick may share column 4 but not 3,
        // and a type 2 may share neither.
        assertEquals("a brick may stand on a springboard's second column", 0, bricks(1, 0, 0, 10, 3, 11)[0].findLandingOffset(4, 11, 1));
        assertEquals("but not on its first", -1, bricks(1, 0, 0, 10, 3, 11)[0].findLandingOffset(3, 11, 1));
        assertEquals("and a solid brick not even on the second", -1, bricks(2, 0, 0, 10, 3, 11)[0].findLandingOffset(4, 11, 1));
        assertEquals("a springboard may put its second column under a brick", 0, bricks(10, 0, 0, 1, 4, 11)[0].findLandingOffset(3, 11, 1));
        assertEquals("but not under a solid brick", -1, bricks(10, 0, 0, 2, 4, 11)[0].findLandingOffset(3, 11, 1));
    }

    @Test
    public void hitReactions() throws Exception
    {
        // advance(false) pushes the first brick rightwards. Three frames later its neighbour must
        // be moving, and flipped only when the push came from advance(true).
        bricks(1, 3, 11, 1, 4, 11)[0].advance(false);
        frames(3);
        assertTrue("a simple brick tips the next one", all[1].moved && !all[1].flipped);
        bricks(1, 5, 11, 1, 4, 11)[0].advance(true);
        frames(3);
        assertTrue("leftwards too", all[1].moved && all[1].flipped);

        // Types 2 and 6 both send the hitter back flipped. After 8 frames only type 6, the delay
        // brick, is moving, yet it keeps frame 0 while its timer runs.
        for (int type : new int[] { 2, 6 })
        {
            bricks(1, 3, 11, type, 4, 11)[0].advance(false);
            frames(8);
            assertTrue(type + " turns the hitter back", all[0].flipped);
            assertEquals(type == 6, all[1].moved);
        }

        assertEquals("the delay brick holds its frame", 0, all[1].currentIndex);
        assertFalse(DominoCanvas.failed);
        // 350 ms is past the 300 ms delay, so the next tick starts the fall and sets timerStart
        // back to -1.
        Thread.sleep(350);
        tick(all[1], 1);
        assertEquals("and topples after the delay", 1, all[1].currentIndex);
        assertEquals(-1L, all[1].timerStart);

        // A lone type 2 pushed directly is blocked rather than moving, and breaks on its next tick
        // with fail reason 2.
        Brick red = bricks(2, 4, 11)[0];
        red.advance(false);
        assertTrue(red.blocked && !red.moved);
        tick(red, 1);
        assertTrue("a pushed solid brick breaks", DominoCanvas.failed);
        assertEquals(2, DominoCanvas.failReason);

        // Types 7 and 12 are set off by the hit: they move and settle. After three more ticks the
        // hitter rests merged against them on frame 2.
        for (int type : new int[] { 7, 12 })
        {
            bricks(1, 4, 11, type, 5, 11)[0].advance(false);
            frames(3);
            tick(all[0], 3);
            assertTrue(type + " is set off", all[1].moved && all[1].settled);
            assertTrue("the hitter rests against it", all[0].merged && all[0].currentIndex == 2);
        }
    }

    @Test
    public void dynamiteTopplesItsTargetsAtPosition16() throws Exception
    {
        for (int dir : new int[] { 1, -1 })
        {
            int at = dir > 0 ? 5 : 8;
            // The bricks are laid out relative to the dynamite's column at and its direction dir.
            // all[1] is the lighting brick at column 1. The targets are 3 ahead on row 11 and 1
            // and 2 ahead on row 8, and the bystanders are 1 behind and 4 ahead. For dir 1 and at
            // 5, that puts the targets at 8, 6 and 7 and the bystanders at 4 and 9.
            bricks(dir > 0 ? 7 : 8, at, 11, 1, 1, 11, 1, at + 3 * dir, 11, 1, at + dir, 8, 1, at + 2 * dir, 8, 1, at - dir, 11, 1, at + 4 * dir, 11);
            // linkedIndex 1 ties the dynamite to all[1], which is marked selected and must be
            // released when the dynamite goes off.
            Game.set(all[0], "linkedIndex", (byte) 1);
            all[1].selected = all[0].moved = true;
            // Fifteen ticks leave every target standing, and the 16th topples them all at once.
            tick(all[0], 15);
            assertFalse(all[2].moved || all[3].moved || all[4].moved);
            tick(all[0], 1);
            assertFalse("the lighting brick is released", all[1].selected);
            assertTrue("3 ahead on its row tips with it", all[2].moved && all[2].flipped == (dir < 0));
            assertTrue("1 ahead 3 up tips against it", all[3].moved && all[3].flipped == (dir > 0));
            assertTrue("2 ahead 3 up tips with it", all[4].moved && all[4].flipped == (dir < 0));
            assertFalse("others stay", all[5].moved || all[6].moved);
            // Twenty more ticks take the dynamite to removed and no longer moving.
            tick(all[0], 20);
            assertTrue(all[0].removed && !all[0].moved);
        }
    }

    @Test
    public void springLaunchesTheBrickThatFallsOnIt()
    {
        Brick spring = bricks(9, 5, 11, 1, 5, 9)[0], brick = all[1];
        brick.moved = true;

        // The brick starts two rows above the spring and falls until its landing sets the spring
        // off, with at most 30 frames allowed.
        for (int f = 0; f < 30 && !spring.moved; f++)
            frames(1);

        assertTrue("landing sets the spring off", spring.moved && spring.settled && !brick.moved);
        // It rests a quarter of the spring's height lower than it would on top of the spring.
        assertEquals("the brick sits on the spring", spring.y - brick.height + spring.height / 4, brick.y);
        int x = brick.x, y = brick.y;
        // Over 12 frames the spring carries the brick 28 pixels right and 44 up. One frame later
        // the spring is idle on frame 0, and the brick moves by itself.
        frames(12);
        assertEquals(x + 28, brick.x);
        assertEquals(y - 44, brick.y);
        frames(1);
        assertTrue("then the brick moves on its own", !spring.moved && brick.moved && spring.currentIndex == 0);
    }

    @Test
    public void springboardThrowsItsPartner() throws Exception
    {
        for (int type : new int[] { 10, 11 })
        {
            int dir = type == 10 ? 1 : -1;
            // Type 10 throws rightwards and type 11 leftwards. The partner stands next to the
            // board in that direction, and the lander at column 9 is linked through linkedIndex 2.
            Brick board = bricks(type, 4, 11, 1, 4 + dir, 11, 1, 9, 11)[0], partner = all[1], lander = all[2];
            Game.set(board, "linkedIndex", (byte) 2);
            board.moved = true;
            tick(board, 1);
            int x = partner.x, y = partner.y;
            // After the first tick, 12 more carry the partner 28 pixels along dir and 94 up while
            // it is still not moving. The 14th tick removes the board, tips the partner onward and
            // tips the lander back against dir.
            tick(board, 12);
            assertEquals(x + 28 * dir, partner.x);
            assertEquals(y - 94, partner.y);
            assertFalse(partner.moved);
            tick(board, 1);
            assertTrue(board.removed);
            assertTrue("the partner topples onwards", partner.moved && partner.flipped == (dir < 0));
            assertTrue("the lander topples back", lander.moved && lander.flipped == (dir > 0));
        }
    }

    @Test
    public void cannonFiresAtPosition2() throws Exception
    {
        for (int type : new int[] { 12, 13 })
        {
            Brick cannon = bricks(type, 6, 11)[0];
            // cannonballActive is static and shared between tests, so it is cleared before each
            // cannon fires.
            Game.set(null, "cannonballActive", false);
            cannon.moved = true;
            tick(cannon, 1);
            assertFalse((Boolean) Game.get(null, "cannonballActive"));
            // The shot comes on the second tick, 7 pixels below the cannon's y. Type 12 fires from
            // 28 pixels right of its x with direction 1, and type 13 from 14 pixels left with -1.
            // Five more ticks remove the cannon.
            tick(cannon, 1);
            assertTrue((Boolean) Game.get(null, "cannonballActive"));
            assertEquals(cannon.x + (type == 12 ? 28 : -14), Game.get(null, "cannonX"));
            assertEquals(cannon.y + 7, Game.get(null, "cannonY"));
            assertEquals(type == 12 ? 1 : -1, Game.get(null, "cannonDir"));
            tick(cannon, 5);
            assertTrue(cannon.removed && !cannon.moved);
        }
    }

    // Pushes the final brick (the last one) and returns the fail reason, 0 for a win, -1 for neither.
    private int verdict()
    {
        // Clearing both flags makes each call judge only the bricks just built.
        DominoCanvas.failed = DominoCanvas.winning = false;
        all[all.length - 1].advance(false);
        return DominoCanvas.winning ? 0 : DominoCanvas.failed ? DominoCanvas.failReason : -1;
    }

    @Test
    public void finalBrickChecksTheOthers() throws Exception
    {
        // The last brick, type 5, is the final brick, and the first brick's state decides. An
        // unmoved type 1 fails with reason 1, while an unmoved type 2 passes. An unused type 7
        // fails with reason 5 until it is marked settled.
        bricks(1, 3, 11, 5, 4, 11);
        assertEquals("an unmoved brick", 1, verdict());
        bricks(2, 3, 11, 5, 4, 11);
        assertEquals("an unmoved solid brick is fine", 0, verdict());
        bricks(7, 3, 11, 5, 4, 11);
        assertEquals("an unused object", 5, verdict());
        bricks(7, 3, 11, 5, 4, 11)[0].settled = true;
        assertEquals("a used object", 0, verdict());

        for (String flag : new String[] { "moved", "removed", "stalled" })
        {
            // Any one of the moved, removed or stalled flags on the first brick makes the final
            // push a win.
            Game.set(bricks(1, 3, 11, 5, 4, 11)[0], flag, true);
            assertEquals(flag, 0, verdict());
        }

        // A pushed type 6 still waiting out its delay counts as not done, and so does a type 3
        // marked moving that toppled nothing.
        bricks(6, 3, 11, 5, 4, 11)[0].advance(false);
        assertEquals("a delay brick still on its timer", 1, verdict());
        bricks(3, 3, 11, 5, 4, 11)[0].moved = true;
        assertEquals("a tumbling brick that toppled nothing", 1, verdict());
        // linkedIndex 0 on the final brick names all[0] as its hitter, which the check leaves out.
        Game.set(bricks(1, 3, 11, 5, 4, 11)[1], "linkedIndex", (byte) 0);
        assertEquals("the brick that hit it is skipped", 0, verdict());

        // A failure is already recorded with reason 4, so pushing the final brick must neither win
        // nor replace the reason.
        bricks(1, 3, 11, 5, 4, 11)[0].moved = true;
        DominoCanvas.failed = true;
        DominoCanvas.winning = false;
        DominoCanvas.failReason = 4;
        all[1].advance(false);
        assertFalse("no win after a failure", DominoCanvas.winning);
        assertEquals(4, DominoCanvas.failReason);
    }

    @Test
    public void fallingSpeedsUpToElevenAndSnapsToTheCell() throws Exception
    {
        Brick b = bricks(1, 3, 1)[0];
        b.moved = true;
        int top = b.y;
        java.util.List<Integer> steps = new java.util.ArrayList<>();

        // The brick falls from row 1 to row 11, a total of 140 pixels. Its step grows by 1 each
        // frame up to 11: 1 + ... + 10 = 55, then seven steps of 11, then a last step of 8, so its
        // bottom meets the floor top at 12 * 14 = 168.
        for (int f = 0; f < 40 && b.row != 11; f++)
        {
            int y = b.y;
            frames(1);
            steps.add(b.y - y);
        }

        assertEquals(java.util.Arrays.asList(1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 11, 11), steps.subList(0, 13));
        assertEquals("lands on the floor edge", 12 * 14, b.y + b.height);
        assertEquals(top + 140, b.y);
        assertEquals(3, b.column);
        // Once the brick has landed, stepSize is back to 1.
        assertEquals((byte) 1, Game.get(b, "stepSize"));
    }
}
