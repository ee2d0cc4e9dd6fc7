package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

/**
 * Levels 2 to 12 played in a row from Continue, each with its one move: every brick and object
 * type topples as Brick.tick makes it, and each win leads to the next level.
 */
public class LevelsTest
{
    // Per level: the brick to move, the arrow and how many taps carry it, and the cell the player
    // pushes the start brick from with a last arrow (none where the last move sends the dragon).
    static final int[][] SOLUTIONS = {
        { 9, 11, Game.LEFT, 3, 4, 11, Game.RIGHT },    // 2 solid: the start brick bounces off it
        { 9, 11, Game.LEFT, 2 },                       // 3 tumbling
        { 10, 11, Game.LEFT, 3, 1, 9, Game.RIGHT },    // 4 dividing: a brick falls off a ledge onto it
        { 11, 11, Game.LEFT, 3 },                      // 5 cannon
        { 7, 11, Game.LEFT, 1 },                       // 6 spring
        { 0, 11, Game.RIGHT, 4 },                      // 7 cannon firing left
        { 10, 11, Game.LEFT, 2 },                      // 8 dynamite
        { 0, 11, Game.RIGHT, 1, 9, 11, Game.LEFT },    // 9 dynamite facing left
        { 0, 11, Game.RIGHT, 2, 11, 9, Game.LEFT },    // 10 springboard facing left
        { 9, 11, Game.LEFT, 3, 1, 11, Game.RIGHT },    // 11 time delay
        { 12, 11, Game.LEFT, 2, 2, 9, Game.RIGHT },    // 12 springboard
    };

    @Test
    public void levels2To12AreWonInARow() throws Exception
    {
        Game.toMainMenu();
        ResourceReader.openStore("JADNMQ");
        ResourceReader.saveRecord("2;");
        ResourceReader.closeStore();
        Game.menuSelect(1);
        Game.tap(Game.FIRE);

        for (int level = 2; level <= 12; level++)
        {
            int[] move = SOLUTIONS[level - 2];
            Game.awaitLevel();
            assertEquals(level, DominoCanvas.level);
            Game.closeMessage();
            Game.cursorTo(move[0], move[1]);
            Game.tap(Game.FIRE);

            for (int i = 0; i < move[3]; i++)
                Game.tap(move[2]);

            Game.tap(Game.FIRE);

            if (move.length > 4)
            {
                Game.cursorTo(move[4], move[5]);
                Game.tap(move[6]);
            }
            else
            {
                Game.await(5000, () -> !(Boolean) Game.get(null, "pendingStart"));
                Game.closeMessage();
            }

            Game.tap(Game.PUSH);
            boolean shook = false, fired = false;

            for (long end = System.currentTimeMillis() + 15000; !DominoCanvas.winning && !DominoCanvas.failed && System.currentTimeMillis() < end; Thread.sleep(10))
            {
                shook |= (Long) Game.get(null, "shakeLength") > 0;
                fired |= (Boolean) Game.get(null, "cannonballActive");
            }

            assertTrue("level " + level + " won", DominoCanvas.winning && !DominoCanvas.failed);
            assertEquals("dynamite shakes the screen", level == 8 || level == 9, shook);
            assertEquals("a cannon fires its ball", level == 5 || level == 7, fired);
            Game.await(5000, () -> (Integer) Game.get(null, "dragonPose") == 5);
            Game.tap(Game.FIRE);
        }

        Game.awaitLevel();
        assertEquals(13, DominoCanvas.level);
    }
}
