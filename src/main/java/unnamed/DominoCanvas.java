/*
 * Runs a dragon-and-domino puzzle game on a MIDP canvas, with most of its game state held in
 * static fields that other classes reach through the public ones. A thread started by the
 * constructor calls repaintNow every FRAME_TIME milliseconds, counts the level clock down and
 * performs pending level changes, while paint does the per-frame work. paint first checks its mode
 * flags: it shows the menu, a loading bar, a travelling map icon or the end picture, and otherwise
 * reads the collected key bits, runs handleInput, updateSelection and updateBricks, positions the
 * view and draws sprites, board overlays, the HUD and tooltips into a back buffer. drawBackground
 * then stretches that buffer onto the screen. Key callbacks only set bit masks that paint
 * consumes, so all game logic runs inside paint on the thread that serves repaints.
 */
package unnamed;

import JAdomino.JAmain;

import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Nearly every field is static, so all instances share one board, cursor, key state and sprite
 * list, and the constructor starts the game loop as soon as it runs.
 */
public final class DominoCanvas extends BaseCanvas implements Runnable
{
    static
    {
        Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE);
    }

    /**
     * Loads fonts, HUD frames, the selection bar and the brick icons, seeds the random generator
     * and starts the game thread. The image directory is joined directly to file names, so it
     * needs its trailing separator.
     */
    public DominoCanvas(JAmain host, String imgpath, String rootpath)
    {
        super(false);
        this.host = host;
        imageDir = imgpath;
        baseDir = rootpath;
        spriteList = new BrickList();

        // Load fonts.
		ResourceReader.loadFonts(imageDir + "fonts.png", imageDir + "fonts_small.png");

		// Load HUD frame images.
        upFrame = ImageCache.getImage(imageDir + "upframe.png", false);
        downFrame = ImageCache.getImage(imageDir + "downframe.png", false);

        // Load the selection marker image.
		whiteBar = ImageCache.getImage(imageDir + "white.png", false);
        // The white bar image holds five equal frames side by side, so one frame is a fifth of its
        // width; drawing code clips to barWidth and shifts the image to pick a frame.
        barWidth = whiteBar.getWidth() / 5;
        barHeight = whiteBar.getHeight();

        // Load brick icons.
		hudIcons = new Image[brickImageNames.length];
        // Icons are loaded in brickImageNames order, so hudIcons[i] lines up with brickNames[i]
        // and iconWidths[i] in the help panel that paint draws.
        for (int i = 0; i < brickImageNames.length; i++)
			hudIcons[i] = ImageCache.getImage(imageDir + brickImageNames[i] + ".png", JAmain.cacheit);

        // Init Random
        rand = new Random();
        // The seed comes from the current time, so the board shake differs from run to run; rand
        // is read only for the shake offsets in paint.
        rand.setSeed((System.currentTimeMillis() * System.currentTimeMillis()) / (System.currentTimeMillis() + System.currentTimeMillis()));

        ResourceReader.resetReader();
        ImageCache.resetPosition();

        pendingAction = ACTION_NONE;
        level = 1;

        introScreen = null;
		mainMap = null;
        overlayMap = null;
        levelData = null;
        failed = false;
        winning = false;
        simulating = false;
        movesLeft = 0;
        running = true;
        paused = false;
        // The first frames go to the menu branch of paint, which creates introScreen there because
        // it is still null at this point.
        showingIntro = true;
        // Start the game loop.
        gameThread = new Thread(this);
        gameThread.start();
		// Each entry is an int[4] of brick index, old column, old row and old direction (-1
		// flipped, 1 otherwise), pushed when a counted move is made and popped by undoMove.
		moveHistory = new Vector(4, 1);

        JAmain.Systemgc();
    }

    /**
     * Prefixes zeros until s is len characters long; longer strings are returned unchanged. For
     * example padLeft("7", 3) gives "007", padLeft("1234", 3) gives "1234".
     */
    private static String padLeft(String s, int len)
	{
        int orig = s.length();

        for (int i = 0; i < len - orig; i++)
			s = "0" + s;

        return s;
    }

    /**
     * Called from run when loadSoundRequest is set, so the player is built on the game thread;
     * sound files are read from snd/ under the root directory.
     */
    private void initSound()
	{
        soundPlayer = new SoundPlayer(baseDir + "snd/", this);
    }

    /**
     * Called when the canvas is hidden; if the loop is still running the game pauses, which opens
     * the pause menu.
     */
    public final void hideNotify()
	{
        if (running)
			setPaused(true);
    }

    // Creates and loads a new map with the given grid data and tileset
	private static void loadMap(int which, byte[][] data, int tileWidth, int tileHeight, Image tileset)
	{
        // Get size of tilemap to be created
        mapCols = data.length;
        // The first index of data is used as the column (x) and the second as the row (y), so the
        // grid must be non-empty and rectangular. mapCols and mapRows later clamp the view in
        // paint.
        mapRows = data[0].length;
        // Create tilemap
		TileMap newMap = new TileMap(mapCols, mapRows, tileset, tileWidth, tileHeight);

        // Init tilemap with values from file
		int col = 0;

        // The loop variable named row walks the first index, i.e. the columns, and the inner loop
        // uses the first column's length for every one, so each must be at least that long.
        for (int row = 0; row < data.length; row++)
		{
            while (col < data[0].length)
			{
                newMap.setTile(row, col, Math.max(0, data[row][col])); // Negative values become empty tiles
                col++;
            }

            col = 0;
        }

        // Store as main or overlay map
        if (which == 1)
		{
            mainMap = newMap;
            return;
        }

        // Any value other than 1 replaces the overlay map; loadLevelData passes 2 with a null
        // tileset for it.
        overlayMap = newMap;
    }

    /**
     * Any negative dir counts as facing left and sets the dragon's play mode to SEQ_REVERSE; zero
     * or positive gives SEQ_FORWARD. facing keeps the raw value, which callers pass as -1 or 1.
     */
    private static void setFacing(int dir)
	{
        if (dir < 0)
			dragon.playMode = SEQ_REVERSE;
		else
			dragon.playMode = SEQ_FORWARD;

        facing = dir;
    }

    // Returns true if there is a brick residing at the given grid position.
	// Used when the player moves the cursor.
	private static boolean isBrickAt(int column, int row, int ignore)
	{
        // Linear scan over all bricks. The ignore index skips the selected brick so a cursor jump
        // always lands on a different one; passing -1 skips nothing.
        int numBricks = bricks.length;

        for (int i = 0; i < numBricks; i++)
		{
            if ((i != ignore) && (bricks[i].column == column) && (bricks[i].row == row))
				return true;
        }

        return false;
    }

	// Moves the cursor up to three cells in the given direction: to the nearest brick,
	// or, while dragging, to the nearest place where the carried brick fits.
	// If there is no such position, the cursor does not move.
	private boolean moveCursor(int dir)
	{
        // The cursor does not jump while the player steers the camera over toppling bricks.
        if (manualCamera && simulating)
			return false;

        // Any exception thrown during the search, for example while indexing bricks, makes the
        // call return false, and handleInput then falls back to a plain one-cell step.
        try
		{
            int nx;

            // While carrying, each candidate cell is tested with findLandingOffset for the carried
            // brick; -1 means it cannot be put down there.
            if (dragging)
			{
				if (dir == LEFT)
				{
					for (nx = cursorX - 1; nx > cursorX - 4; nx--)
					{
						byte fit;

						// Sideways jumps accept a landing offset of 0 or 1 and lower the cursor by
						// it, so the carried brick can step down one row. Example: from column 5
						// the loop tries 4, 3 and 2; if column 4 gives offset 1 the cursor moves
						// to column 4, one row lower.
						if (((fit = bricks[currentBrick].findLandingOffset(nx, cursorY, facing)) != -1) && (fit < 2))
						{
							cursorY += fit;
							cursorX = nx;
							return true;
						}
					}

					return false;
				}

				if (dir == RIGHT)
				{
					for (nx = cursorX + 1; nx < cursorX + 4; nx++)
					{
						byte fit;

						if (((fit = bricks[currentBrick].findLandingOffset(nx, cursorY, facing)) != -1) && (fit < 2))
						{
							cursorY += fit;
							cursorX = nx;
							return true;
						}
					}

					return false;
				}

                if (dir == DOWN)
				{
					for (nx = cursorY + 1; nx < cursorY + 4; nx++)
					{
						byte fit;

						// Vertical jumps accept only offset 0, i.e. a row where the brick would
						// rest exactly at the cursor row; the search covers at most three rows.
						if ((fit = bricks[currentBrick].findLandingOffset(cursorX, nx, facing)) == 0)
						{
							cursorY = nx;
							return true;
						}
					}

					return false;
				}

                if (dir == UP)
				{
					for (nx = cursorY - 1; nx > cursorY - 4; nx--)
					{
						byte fit;

						if ((fit = bricks[currentBrick].findLandingOffset(cursorX, nx, facing)) == 0)
						{
							cursorY = nx;
							return true;
						}
					}

					return false;
				}

				return false;
            }

			// Without a carried brick the cursor jumps to the nearest other brick within three
			// cells in a straight line.
			if (dir == DOWN)
			{
				for (nx = cursorY + 1; nx < cursorY + 4; nx++)
				{
					if (isBrickAt(cursorX, nx, currentBrick))
					{
						cursorY = nx;
						return true;
					}
				}

				return false;
			}

            if (dir == UP)
			{
				for (nx = cursorY - 1; nx > cursorY - 4; nx--)
				{
					if (isBrickAt(cursorX, nx, currentBrick))
					{
						cursorY = nx;
						return true;
					}
				}

				return false;
			}

            if (dir == LEFT)
			{
				for (nx = cursorX - 1; nx > cursorX - 4; nx--)
				{
					if (isBrickAt(nx, cursorY, currentBrick))
					{
						cursorX = nx;
						return true;
					}
				}

				return false;
			}

            if (dir == RIGHT)
			{
				for (nx = cursorX + 1; nx < cursorX + 4; nx++)
				{
					if (isBrickAt(nx, cursorY, currentBrick))
					{
						cursorX = nx;
						return true;
					}
				}

				return false;
			}

            return false;
        }
		catch (Exception e)
		{
            return false;
        }
    }

    // Converts key code to game bit mask
    private int keyToMask(int code)
	{
        // Stays 0 if getGameAction throws; 1 << 0 is not one of the game masks, so such a key
        // falls through to the raw code checks.
        int mappedKey = 0;

		// Checks if supports game action and maps the key code to one of the game keys.
		try
		{
			mappedKey = getGameAction(code);
		}
		catch (Exception e) {}

		int mask;

		// Game action numbers serve as bit positions: 1 << action equals a MASK_ constant only for
		// the arrow and fire actions. Example: Canvas.FIRE is 8 and 1 << 8 is 0x100, MASK_FIRE.
		// GAME_A (9) would give 0x200, which the AND drops so it cannot pass as PUSH.
		if ((mask = (1 << mappedKey) & (MASK_UP | MASK_LEFT | MASK_RIGHT | MASK_DOWN | MASK_FIRE)) != 0) // Arrow or fire key
			return mask;

        // Left soft key
        if ((code == KEY_STAR) || (code == -6) || (code == -202) || (code == -21) || (code == 21))
        	return HELP;

        // Right soft key
		if ((code == KEY_POUND) || (code == -7) || (code == -203) || (code == -22) || (code == 22))
			return OPTION;

		// Number keys 1, 3, 7 and 9 map to push, time bonus, undo and camera view, the keys named
		// in the hint texts.
		if (code == KEY_NUM1)
			return PUSH;

		if (code == KEY_NUM3)
			return BONUS;

		if (code == KEY_NUM7)
			return UNDO;

		if (code == KEY_NUM9)
			return VIEW;

		// It's none of the above
        return 0;
    }

	/**
	 * A press is recorded both as held, cleared only when handleInput applies releases, and as a
	 * one-shot press, cleared by takeKeys each frame. Unmapped keys add 0 and change nothing.
	 */
	public final void keyPressed(int keyCode)
	{
		int mask = keyToMask(keyCode);
		keysHeld |= mask;
        keysPressed |= mask;
    }

    // Returns the set of key presses since the last time this method was called
  	private static int takeKeys()
	{
        // Presses that arrive between two frames are returned together and cleared, so each press
        // acts once.
        int keys = keysPressed;

        keysPressed = 0;
        return keys;
    }

    /**
     * Releases are only queued; handleInput removes them from keysHeld after it has processed
     * movement, so a tap shorter than one frame still moves the cursor once.
     */
    public final void keyReleased(int keyCode)
	{
        keyHoldCount = 0;
        keyReleaseFlags |= keyToMask(keyCode);
    }

	// Handles user input according to the current game state.
	private void handleInput(int keys)
	{
		// Ignore the user input if it is loading
		if (loading || (pendingAction != ACTION_NONE))
			return;

		// Right soft key opens the pause menu
		if ((keys & OPTION) != 0)
		{
			setPaused(true);
			return;
		}

		// Demo mode plays back the tutorial script
		if (demoMode)
		{
			// Any key press ends the demo and returns to the menu
			if (keys != 0)
			{
				// Jumping to the last script step makes paint stop right after handleInput this
				// frame, and resetLevel sends the following frames to the menu.
				tutorialStep = tutorialScript.length - 1;
				demoMode = false;
				resetLevel();
				return;
			}

			// Translate tutorial commands into key presses
			keys = 0;
			// Held and released keys are rebuilt from the script on every step, so real keys never
			// leak into the demo.
			keysHeld = 0;
			keyReleaseFlags = 0;

			// Movement commands go into keysHeld because cursor movement reads held keys, while
			// the other commands set keys as if freshly pressed.
			if (tutorialScript[tutorialStep] == 0) // Push the brick
				keys = PUSH;
			else if (tutorialScript[tutorialStep] != 6) // 6 means wait
			{
				if (tutorialScript[tutorialStep] == 7) // Toggle help
					keys = HELP;
				else if (tutorialScript[tutorialStep] == 8) // Undo
					keys = UNDO;
				else if (tutorialScript[tutorialStep] == 9) // Toggle camera
					keys = VIEW;
				else if (tutorialScript[tutorialStep] == 10) // Time bonus
					keys = BONUS;
				else if (tutorialScript[tutorialStep] == 1) // Pick up or put down
					keys = MASK_FIRE;
				else if (tutorialScript[tutorialStep] == 2) // Move left
					keysHeld |= MASK_LEFT;
				else if (tutorialScript[tutorialStep] == 3) // Move right
					keysHeld |= MASK_RIGHT;
				else if (tutorialScript[tutorialStep] == 4) // Move up
					keysHeld |= MASK_UP;
				else if (tutorialScript[tutorialStep] == 5) // Move down
					keysHeld |= MASK_DOWN;
			}

			// Advance to next step
			tutorialStep++;

			// Exit tutorial when end is reached
			if (tutorialStep >= tutorialScript.length - 1)
			{
				demoMode = false;
				resetLevel();
				return;
			}
		}

		// While the help is shown, a key press closes it unless a brick is selected
		if (helpOpen)
		{
			// With a brick selected the help is that brick's description in a tooltip, which
			// closes itself in drawTooltip, so keys are not used to close it here.
			if ((keys != 0) && (currentBrick == -1))
				helpOpen = false;

			return;
		}

        // Wait while a message is shown, except in demo mode
		if ((message != "") && !demoMode)
			return;

        // Count frames while a key is held after a jump
		if ((keysHeld != 0) && useKeyRepeat)
			keyHoldCount++;

		// Release the lock after 10 frames
		if (keyHoldCount > 10)
			useKeyRepeat = false;

		// Normal play, or camera mode while the bricks topple
		if ((!simulating && !failed && !winning) || (manualCamera && !failed && !winning))
		{
			// Left soft key toggles help
			if ((keys & HELP) != 0)
			{
				// Opening help with a brick selected marks its type as seen in brickUnlocked,
				// which stops its help icon from blinking in drawHud.
				helpOpen = !helpOpen;

				if ((currentBrick != -1) && helpOpen) // Show the description of the selected brick
				{
					brickUnlocked[bricks[currentBrick].type - 1] = true;

					// Types 1 to 6 have one description each; types 7/8, 10/11 and 12/13 share
					// one, so the index shifts down. Example: type 11 reads brickDescriptions[8],
					// the springboard text, and type 13 reads index 9, the cannon text.
					if (bricks[currentBrick].type < 7)
					{
						message = brickDescriptions[bricks[currentBrick].type - 1];
						return;
					}

					if ((bricks[currentBrick].type == 7) || (bricks[currentBrick].type == 8))
					{
						message = brickDescriptions[6];
						return;
					}

					if (bricks[currentBrick].type == 9)
					{
						message = brickDescriptions[7];
						return;
					}

					if ((bricks[currentBrick].type == 10) || (bricks[currentBrick].type == 11))
					{
						message = brickDescriptions[8];
						return;
					}

					if ((bricks[currentBrick].type == 12) || (bricks[currentBrick].type == 13))
					{
						message = brickDescriptions[9];
						return;
					}
				}
				else if (!helpOpen) // The help closed so cancel descriptions
					message = "";

				return;
			}

			// Undo the last move if any
			if ((keys & UNDO) != 0)
			{
				undoMove();
				return;
			}

            // Activate or deactivate camera
			if ((keys & VIEW) != 0)
			{
				// The label is taken before the toggle, so "Camera ON" appears when manualCamera
				// becomes false and "Camera OFF" when it becomes true.
				String state = null;

				if (manualCamera)
					state = "ON";
				else
					state = "OFF";

				showMessage("Camera " + state);
				manualCamera = !manualCamera;
				return;
			}

            // Use a time bonus key if any
			if (((keys & BONUS) != 0) && (bonusKeys > 0))
			{
				// Bonus keys are earned in paint when a puzzle is won with more than 15 seconds
				// left and no retry; each one adds 15 seconds here.
				showMessage("Time Bonus");
				bonusKeys--;
				timeout += 15;
				return;
			}

            // Make the dragon breathe fire
			if ((currentBrick != -1) && (bricks[currentBrick].type < 7) && ((keys & PUSH) != 0) && !dragging && !pendingStart)
			{
				// Only plain bricks (types 1 to 6) are pushed, and not while carrying or while the
				// dragon walks back to the start brick. The fire always plays, but the push
				// happens only before toppling starts; in manual camera mode during toppling the
				// method goes on to cursor movement instead.
				soundPlayer.setPlaying(false);
				soundPlayer.playFire();
				setDragonPose(BREATHE);
				fireSprite.currentIndex = 0; // Reset animation

				if (!simulating)
				{
					// A right-facing dragon calls advance(false) and a left-facing one
					// advance(true), matching the cannonball hit in drawBoard.
					if (facing > 0)
						bricks[currentBrick].advance(false);
					else
						bricks[currentBrick].advance(true);

					// From here the loop is in toppling mode: normal moves stop and drawBoard
					// checks each frame whether any brick is still in motion.
					simulating = true; // The player started to push the brick
					return;
				}
			}

            // Pick up or put down a brick
			else if (((keys & MASK_FIRE) != 0) && !simulating)
			{
				// Pick up the selected brick if it is not the final or start brick and moves are left.
				if ((currentBrick != -1) && (bricks[currentBrick].type != 5) && !dragging && (movesLeft > 0) && (startBrick != currentBrick))
				{
					// Pick-up is refused for type 5 (the final brick), the start brick, or when no
					// moves remain. The brick is marked fixed and moved to index 1 of the sprite
					// list, right after the dragon that loadDragon put at index 0.
					bricks[currentBrick].fixed = true;
					spriteList.remove(bricks[currentBrick]);
					spriteList.insert(bricks[currentBrick], 1);
					setDragonPose(LIFT);
					dragging = true;
					return;
				}

				// dragOffset is -1 when the carried brick does not fit under the cursor, so the
				// brick cannot be put down there.
				if (dragging && (currentBrick != -1) && (dragOffset != -1)) // The player has picked up a brick. Put it down.
				{
					bricks[currentBrick].fixed = false;
					// changed is true when the dragon faces left; for object bricks (type above 6)
					// a change of side counts as a move even on the same cell.
					boolean changed = facing != 1; // The dragon has faced to the left

					if ((bricks[currentBrick].column != cursorX) || (bricks[currentBrick].row != cursorY + dragOffset)
						|| ((changed != bricks[currentBrick].flipped) && (bricks[currentBrick].type > 6))) // Decrement the number of moves if the new position is different to the old one
					{
						// A move is counted only if the column, the landing row or an object
						// brick's side changed; the old position and side are saved first so
						// undoMove can restore them.
						movesLeft--;
                        int[] move = new int[4];
                        move[0] = currentBrick;
                        move[1] = bricks[currentBrick].column;
                        move[2] = bricks[currentBrick].row;
                        move[3] = bricks[currentBrick].flipped ? -1 : 1;
                        moveHistory.addElement(move);

						// Out of moves with a start brick: walk the dragon back to it
						if ((movesLeft == 0) && startFlags.visible)
						{
							// With the last move used and a start brick present, updateDragon
							// walks the dragon back to the start brick one second after
							// shakeStart.
							pendingStart = true;
							shakeStart = System.currentTimeMillis();
						}
					}

					// Put down the brick
					bricks[currentBrick].column = cursorX;
					bricks[currentBrick].row = cursorY + dragOffset;

					// Plain bricks keep their side; object bricks take the dragon's facing before
					// being snapped to their cell.
					if (bricks[currentBrick].type < 7)
						bricks[currentBrick].placeOnCell();
					else
					{
						bricks[currentBrick].setDirection(facing);
						bricks[currentBrick].placeOnCell();
					}

					setDragonPose(DROP);
					dragging = false;

					// Springs and springboards go to the end of the sprite list
					if ((bricks[currentBrick].type > 8) && (bricks[currentBrick].type < 12))
					{
						// Types 9 to 11 are reinserted just before the last list entry, which
						// after loading is the main tile map appended last in loadLevelData.
						spriteList.remove(bricks[currentBrick]);
						spriteList.insert(bricks[currentBrick], spriteList.size() - 1);
					}

					// The brick is deselected after being put down, so updateSelection picks a
					// brick afresh.
					currentBrick = -1;
					return;
				}

				// If the brick is the start, do this
				if (startBrick == currentBrick)
					message = "Start block CANNOT be moved!";

				return;
			}

            // Cursor movement is locked when out of moves with a start brick, or after a jump
			if ((((movesLeft == 0) && !simulating && startFlags.visible) || useKeyRepeat) && !demoMode)
			{
				// While locked, only releases are applied, and the lock lifts once nothing is
				// held; after a jump the player must let go, or hold for more than ten frames,
				// before moving again.
				keysHeld &= ~keyReleaseFlags;
				keyReleaseFlags = 0;

				if (keysHeld == 0)
					useKeyRepeat = false;

				return;
            }

			if ((keysHeld & MASK_LEFT) != 0)
			{
				// Either jump with moveCursor and lock key repeat, or step one cell clamped at 0;
				// at column 0 the decrement gives -1 and Math.max restores 0.
				if (!moveCursor(LEFT))
					cursorX = Math.max(0, --cursorX); // No occupied spaces in the requested direction, just move normally.
				else
					useKeyRepeat = true;

                // Restart the turn animation when changing direction
				if (facing != -1)
				{
					dragon.currentIndex = 2;
					animCounter = 0;
				}

				setFacing(-1);
			}
			else if ((keysHeld & MASK_RIGHT) != 0)
			{
				if (!moveCursor(RIGHT))
					cursorX = Math.min(++cursorX, mainMap.columns - 1);
				else
					useKeyRepeat = true;

                // Restart the turn animation when changing direction
				if (facing != 1)
				{
					dragon.currentIndex = 2;
					animCounter = 0;
				}

				setFacing(1);
			}
			else if ((keysHeld & MASK_UP) != 0)
			{
				if (!moveCursor(UP))
					cursorY = Math.max(0, --cursorY);
				else
					useKeyRepeat = true;
			}
			else if ((keysHeld & MASK_DOWN) != 0)
			{
				if (!moveCursor(DOWN))
					cursorY = Math.min(++cursorY, mainMap.rows - 1);
				else
					useKeyRepeat = true;
			}
			else
				useKeyRepeat = false;

            // Recompute where the carried brick would land
			if (dragging && (currentBrick != -1))
				dragOffset = bricks[currentBrick].findLandingOffset(cursorX, cursorY, facing);

			// Drop released keys
			keysHeld &= ~keyReleaseFlags;
			// Releases are applied after movement, which is what lets a short tap move the cursor
			// once.
			keyReleaseFlags = 0;
			return;
		}

		// After a failure the cursor moves freely one cell per held direction each frame, clamped
		// to the map, with no brick snapping.
		if (failed)
		{
			if ((keysHeld & MASK_LEFT) != 0)
				cursorX = Math.max(0, --cursorX);

			if ((keysHeld & MASK_RIGHT) != 0)
				cursorX = Math.min(++cursorX, mainMap.columns - 1);

			if ((keysHeld & MASK_UP) != 0)
				cursorY = Math.max(0, --cursorY);

			if ((keysHeld & MASK_DOWN) != 0)
				cursorY = Math.min(++cursorY, mainMap.rows - 1);

			keysHeld &= ~keyReleaseFlags;
			keyReleaseFlags = 0;
        }
    }

	// Selects the brick under the cursor and snaps the cursor to nearby bricks
	// when no key is held.
	private static void updateSelection()
	{
        // While carrying, the carried brick stays selected; otherwise the selection is rebuilt
        // from the cursor each frame.
        if (!dragging)
			currentBrick = -1;

        for (int i = 0; i < bricks.length; i++)
		{
            // A brick qualifies if it has not moved and sits on the cursor cell, or one row above
            // or below it at the cursor column or one column either side. Only an exact match
            // becomes current; with no key held the cursor snaps to it, and later bricks are
            // tested against the new position. Example: cursor (4,5), brick (5,6), facing 1: the
            // cursor snaps to (5,6), and the brick is selected on the next frame.
            if (!simulating && !dragging && !bricks[i].moved && ((cursorX == bricks[i].column && cursorY == bricks[i].row)
				|| (((cursorX == bricks[i].column) || (cursorX == bricks[i].column + facing) || (cursorX == bricks[i].column - facing))
				&& (cursorY + 1 == bricks[i].row)) || (((cursorX == bricks[i].column)
				|| (cursorX == bricks[i].column + facing) || (cursorX == bricks[i].column - facing)) && (cursorY - 1 == bricks[i].row))))
			{
                if ((cursorX == bricks[i].column) && (cursorY == bricks[i].row))
					currentBrick = i;

                if (keysHeld == 0)
				{
                    cursorX = bricks[i].column;
                    cursorY = bricks[i].row;
                }
            }
        }
    }

    /**
     * Ends the loop in run, which then releases the level objects and calls notifyDestroyed on the
     * host.
     */
    public static void stopGame()
	{
        running = false;
        paused = false;
        showingIntro = false;
    }

	// Unloads level-specific resources and returns to the introduction screen.
    public final void resetLevel()
	{
        // bricks must be loaded when this runs, since the loop reads its length.
        for (int i = 0; i < bricks.length; i++)
			bricks[i] = null;

        bricks = null;

        if (spriteList != null)
		{
            while (spriteList.size() > 0)
				spriteList.remove(spriteList.get(0));
        }

        mainMap = null;
        overlayMap = null;
        levelData = null;
        levelBackground = null;
        endBackground = null;

        ResourceReader.resetReader();
        ImageCache.resetPosition();
        JAmain.Systemgc();

        // Clearing the pending action keeps run from loading another level straight away.
        pendingAction = ACTION_NONE;
        showingIntro = true;
        introScreen.loadMenu("int.png", null);
    }

	// Undoes the player's last move.
    public static void undoMove()
	{
        // Undo only works before toppling starts and outside a win or failure; with an empty
        // history nothing happens.
        if (!simulating && !winning && !failed && (moveHistory.size() != 0))
		{
            showMessage("Undo last move");
            int[] move = null;

            // Restores the saved column, row and side, snaps the brick to its cell and gives the
            // move back.
            if ((move = (int[]) moveHistory.lastElement()) != null)
			{
                bricks[move[0]].column = move[1];
                bricks[move[0]].row = move[2];
                bricks[move[0]].setDirection(move[3]);
                bricks[move[0]].placeOnCell();

                movesLeft++;
				// removeElement removes the first equal entry; each record is its own array, which
				// equals only itself, so the last one is removed.
				moveHistory.removeElement(moveHistory.lastElement());
				moveHistory.trimToSize();
            }
        }
    }

	// Drops back a level and triggers a new load.
    public static void retryLevel()
	{
        // changeLevel increments again, so the same level reloads; level 7 becomes 6 here and 7
        // again in changeLevel.
        level--;
        pendingAction = ACTION_NEXT;
    }

    public static void setPaused(boolean doPause)
	{
        // Pausing stops the music and shows the menu's pause screen by setting showingIntro;
        // resuming restarts the music and hands frames back to the game.
        if (doPause && !paused && running)
		{
            soundPlayer.pause();
            introScreen.showPauseMenu();
            showingIntro = true;
            return;
        }

		if (!doPause)
		{
            soundPlayer.resume();
            showingIntro = false;

            // A carry left without a selected brick is cancelled on resume.
            if (dragging && (currentBrick == -1))
				dragging = false;
        }
    }

	// Switches to the next or previous level.
	private void changeLevel(int dir)
	{
        // run passes pendingAction here, which is ACTION_NEXT, so dir is positive on that path.
        if (dir > 0)
			// Next level
			level++;
		else
			level--;

        // There are 60 puzzles (puzzleParams has 60 rows), so level 61 leads to the end screen
        // instead of a load.
        if (level == 61)
		{
            pendingAction = ACTION_NONE;

            loading = false;
            endScreenShown = true;
            return;
        }

		// Level 0 can only come from a decrement and wraps to the last puzzle.
		if (level == 0)
			level = 60;

        if (level < 61)
			loadLevel(level);

        loading = false;
        pendingAction = ACTION_NONE;
    }

	// Loads the specified level's data and resources.
	private void loadLevel(int lvl)
	{
        soundPlayer.setPlaying(false);
        levelBackground = null;
        JAmain.Systemgc();

        // Saves the level as "lvl;" in the record store; demo mode skips it, and so does the first
        // load of a session because dragon is still null then.
        if ((dragon != null) && !demoMode)
		{
            ResourceReader.openStore(storeName);
            ResourceReader.saveRecord(lvl + ";");
            ResourceReader.closeStore();
        }

        viewX = 0;
        viewY = 0;

        if (spriteList != null)
		{
            while (spriteList.size() > 0)
				spriteList.remove(spriteList.get(0));
        }

        mainMap = null;
        overlayMap = null;
        levelData = null;
        JAmain.Systemgc();

        // The first puzzle of each location (levels 1, 16, 31, 46, since (lvl-1)%15 is 0) starts
        // the map animation.
        if ((((lvl - 1) % 15) == 0) && !loading && !mapTransition)
			mapTransition = true;

        if (mapTransition)
		{
            long timer;

            // Repaints every FRAME_TIME ms on the game thread until paint's map branch clears
            // mapTransition, four seconds after the icon arrives; loading is still false here so
            // paint reaches that branch.
            do
			{
                timer = System.currentTimeMillis();
				Thread.yield();
                repaintNow();
                serviceRepaints();

                while (System.currentTimeMillis() - timer < FRAME_TIME)
					Thread.yield();
            }
			while (mapTransition);
        }

        // From here paint shows the loading bar driven by loadProgress.
        loading = true;
        loadProgress = 0;
        repaintNow();

        loadLevelData();
        loadDragon();

        tooltip = null;
        failed = false;
        winning = false;
        simulating = false;
        pendingStart = false;
        dragging = false;
        currentBrick = -1;
        hintShown = false;
        message = "";
        // Row lvl-1 of puzzleParams gives the seconds and the allowed moves; level 10, for
        // example, gets 200 seconds and 4 moves.
        timeout = puzzleParams[lvl - 1][PARAM_TIMEOUT];
        movesLeft = puzzleParams[lvl - 1][PARAM_MOVES];
        // The history is cleared so undo cannot reach into the previous level.
        moveHistory.removeAllElements();
        JAmain.Systemgc();
        loadProgress = 100;
        repaintNow();
		// (lvl-1)/15 gives the location index 0 to 3, which also selects the music.
		soundPlayer.setLevel((lvl - 1) / 15); // Music of the current location
        keysHeld = 0;
        keysPressed = 0;

        // Levels 1 to 10 open with the hint at index lvl-1.
        if ((lvl < 11) && !demoMode)
			message = puzzleHints[lvl - 1];
    }

    private void loadDragon()
	{
        // The dragon and fire sprites are built once and reused across levels; the dragon image is
        // picked by location at that time, e.g. level 20 gives dragon2.png. The end screen sets
        // dragon to null so it is rebuilt later.
        if (dragon == null)
		{
            dragon = new AnimatedSprite(imageDir
				+ "dragon" + ((level - 1) / 15 + 1) + ".png", 13, 0, 0);
            dragonPose = LIFT;
			fireSprite = new AnimatedSprite(imageDir + "fire.png", 4, 0, 0);
            // The fire plays frames 0, 1, 2, 1, 0.
            int[] order = { 0, 1, 2, 1, 0 };

            fireSprite.setOrder(order);
            fireSprite.visible = false;
        }

        // The dragon starts at the board origin and updateDragon then eases it toward the cursor;
        // it goes to the front of the sprite list.
        dragon.placeAt(0, 0);
        setDragonPose(IDLE);
		dragon.visible = true;
        spriteList.insert(dragon, 0);

        // Every board cell is 14px wide, so face the dragon towards the cursor
		if ((cursorX * 14) <= dragon.x)
			setFacing(-1);
        else
			setFacing(1);

        loadProgress =
			80;
        repaintNow();
        setDragonPose(IDLE);
    }

	// Shakes the board for the given number of frames
    public static void setShake(int duration)
	{
        // Duration is in frames: paint takes one off each game frame, and the shake amplitude
        // shrinks with what is left.
        shakeLength = duration;
    }

    private void drawTooltip(Graphics g, int keys)
	{
        if (demoMode)
			return;

        // Attitude 1 is passed to the tooltip while the puzzle has failed, 0 otherwise.
        int attitude = 0;

        if (failed)
			attitude = 1;

        // The tooltip is built from message on the first call and then receives keys each frame;
        // when its paint returns true it has finished, and clearing message, help and failReason
        // reopens input in handleInput and lets FIRE act after a failure.
        if (tooltip == null)
		{
            ResourceReader.selectFont(1);
            int space = ResourceReader.getLineHeight();
         	// The box sits 13 px from the left at a quarter of the screen height, 150 px wide and
         	// four small-font lines tall.
         	tooltip = new ScrollText(message, 13, (baseHeight / 4), 150, space * 4, 4, 4, smallFont,
				0x001200, imageDir + "toolTipsIcon.png", attitude);
        }
		else
			tooltip.handleKey(keys);

        if (tooltip.paint(g))
		{
            message = "";
            helpOpen = false;
            tooltip = null;
            failReason = -1;
        }
    }

	// Loads level image and grid data from the resource file.
	private void loadLevelData()
	{
        // Load the image main tileset
		Image tileset = ImageCache.getImage(imageDir + levelImageNames[(level - 1) / 15][0], JAmain.cacheit);

        // Load the map
		String mapName = "Map" + (level - 1);

        loadProgress = 18;
		repaintNow();

        ResourceReader.loadResource(imageDir + "LEV.PAK");

        loadProgress = 19;
		repaintNow();

		// All three tables are read from the entry named after level-1 ("Map0" for level 1): table
		// 0 is the main tiles, 1 the overlay tiles and 2 the brick codes.
		byte[][] mapData = ResourceReader.readTable(mapName, 0);
		loadMap(1, mapData, 14, 14, tileset);
        JAmain.Systemgc();

        loadProgress = 20;
		repaintNow();

		mapData = ResourceReader.readTable(mapName, 1);
        loadMap(2, mapData, 14, 14, null);
        JAmain.Systemgc();

        loadProgress = 40;
        repaintNow();

        levelData = ResourceReader.readTable(mapName, 2);

        // Both flags use the same two-frame image, start showing frame 0 and finish frame 1; each
        // stays hidden unless the level contains its brick.
        startFlags = new AnimatedSprite(imageDir + "flags.png", 2, 0, 0);
        int[] order = new int[1];
		order[0] = 0;
        startFlags.setOrder(order);
        startFlags.visible = false;

        finishFlags = new AnimatedSprite(imageDir + "flags.png", 2, 0, 0);
        order[0] = 1;
        finishFlags.setOrder(order);
        finishFlags.visible = false;

        loadProgress = 44;
        repaintNow();

        int pieces = 0;

        // A first pass counts non-zero cells so bricks is sized exactly; scanning rows in the
        // outer loop numbers bricks top row first, left to right.
        for (int i = 0; i < levelData[0].length; i++)
		{
            for (int j = 0; j < levelData.length; j++)
			{
                if (levelData[j][i] != 0)
					pieces++;
            }
        }

        bricks = new Brick[pieces];
        int count = 0;
        cursorX = 0;
        cursorY = 0;

        startBrick = -1;

        for (int i = 0; i < levelData[0].length; i++)
		{
            for (int j = 0; j < levelData.length; j++)
			{
                if (levelData[j][i] != 0)
				{
                	short[] brickData = new short[3];

					brickData[0] = levelData[j][i];
					brickData[1] = (short) j;
					brickData[2] = (short) i;

					// The final brick only places the finish flag; it is still created as a type 5
					// brick below.
					if (brickData[0] == FINAL_BRICK)
					{
						finishFlags.placeAt(j * 14 - 7 + finishFlags.width / 2 - 2, i * 14 - finishFlags.height + 7);
                        finishFlags.visible = true;
                    }
					else if ((brickData[0] == START_LEFT) || (brickData[0] == START_RIGHT))
					{
						// Codes -1 and -2 mark the start brick facing left or right; it becomes a
						// plain type 1 brick, the cursor starts on it, and cannonRight later sets
						// which way the dragon faces after walking back.
						if (brickData[0] == START_LEFT)
						{
							cannonRight = false;
							startFlags.placeAt(j * 14 - 7, i * 14 - startFlags.height + 7);
						}
						else
						{
							cannonRight = true;
                            startFlags.placeAt(j * 14 + 7, i * 14 - startFlags.height + 7);
						}

						startX = j;
                        startY = i;
                        cursorX = j;
                        cursorY = i;

                        startBrick = count;

                        brickData[0] = 1;
                        startFlags.visible = true;
                    }

                    // Maps type codes 1 to 13 onto the ten image names: types 1 to 7 use 0 to 6, 8
                    // to 10 use 6 to 8, 11 uses 8, 12 and 13 use 9. Example: type 10 gives 10-1-1
                    // = 8, "catapult".
                    int iconId = brickData[0] - 1;

                    if ((brickData[0] == 8) || (brickData[0] == 9) || (brickData[0] == 10))
						iconId--;

					if (brickData[0] == 11)
						iconId = 8;

                    if ((brickData[0] == 12) || (brickData[0] == 13))
						iconId = 9;

                    bricks[count] = new Brick(iconWidths[iconId], imageDir
						+ brickImageNames[iconId] + ".png", (byte)brickData[0], brickData[1], brickData[2], bricks, this);

                    Brick.setSounds(soundPlayer);
                    bricks[count].index = (byte)count;

                    // Object bricks are appended and plain bricks inserted at the front, which
                    // sets their order in the sprite list.
                    if (brickData[0] > 6)
						spriteList.add(bricks[count]);
                    else
						spriteList.insert(bricks[count], 0); // Plain bricks go to the front of the list.

                    Brick.setBoard(mainMap, overlayMap);
					// Progress runs from 44 to 64: ((5120/n)*count) >> 8 grows to about 20.
					// Example: 10 bricks, count 5 gives 512*5 >> 8 = 10, so 54.
					loadProgress = 44 + (5120 / bricks.length * count >> 8);
                    repaintNow();
                    count++;
                }
            }
        }

        levelData = null;

        // With no start brick the cursor is still at (0,0) and is centred on the map; a start
        // brick at (0,0) is centred the same way.
        if ((cursorX == 0) && (cursorY == 0))
		{
            cursorX = mainMap.columns / 2;
            cursorY = mainMap.rows / 2;
        }

        JAmain.Systemgc();
        // Flags and the main map are appended after the bricks; the overlay map is only handed to
        // Brick.setBoard and is not in the sprite list.
        spriteList.add(finishFlags);
        spriteList.add(startFlags);

        JAmain.Systemgc();
        mainMap.setOrigin(0, 0);
        spriteList.add(mainMap);
        viewX = 0;
        viewY = 0;
        spriteList.updateView(0, 0, viewWidth, viewHeight);

        JAmain.Systemgc();
        loadProgress = 65;
        repaintNow();
    }

	// Makes the dragon assume the given pose
	private void setDragonPose(int pose)
	{
        // Asking for the current pose does nothing, so paint can request SAD or HAPPY every frame
        // without restarting the animation.
        if (pose == dragonPose)
			return;

        dragonPose = pose;
        dragon.setOrder(poseFrames[pose]);
        animCounter = 0;
    }

	// Updates the dragon and its associated sprites.
	private void updateDragon()
	{
        if (dragon == null)
			return;

        // While idle, the dragon bobs up and down.
        if (wobbleIndex < wobbleTable.length)
		{
            if (!fireSprite.visible && !dragging)
			{
                dragon.moveBy(0, wobbleTable[wobbleIndex]);
                wobbleIndex++;
            }
        }
		else
			wobbleIndex = 0;

        // Advance the animation; one-shot poses end in an idle pose.
		if (animCounter >= animDelay)
		{
            // At the last frame LIFT turns into CARRY and DROP or BREATHE into IDLE, while IDLE
            // and CARRY step on to loop; HAPPY and SAD match neither branch and get no further
            // frame here.
            dragon.nextFrame();

            if (dragon.currentIndex >= (dragon.getFrameCount() - 1))
			{
                if ((dragonPose != IDLE) && (dragonPose != CARRY))
				{
					if (dragonPose == LIFT)
						setDragonPose(CARRY);
					else if ((dragonPose == DROP) || (dragonPose == BREATHE))
						setDragonPose(IDLE);
				}
				else
					dragon.nextFrame();
            }

            animCounter = 0;
        }
		else
			animCounter++;

        // Keep the dragon still while the view follows the toppling bricks
		if ((simulating && !winning && !failed && !manualCamera) || (manualCamera && (winning || failed)))
			return;

		// Gap between the dragon and the spot beside the cursor cell (14 px cells); the dragon
		// covers a quarter of it each frame, e.g. 40 px becomes a 10 px step. The shift rounds
		// toward minus infinity, so a gap of 1 to 3 px moves 0 on the positive side and 1 px on
		// the negative side.
		int diffX = dragon.x - cursorX * 14;
        int diffY = dragon.y - cursorY * 14 + dragon.height / 2;

        // The target shifts so a carried brick hangs over the cursor cell, and an empty-handed
        // dragon stands beside it on its facing side.
        if (dragging)
		{
			diffX -= 7;

			if (facing > 0)
				diffX += dragon.width - 4;
        }
		else
		{
			if (facing > 0)
				diffX += dragon.width;
			else
				diffX -= 20;
        }

        if ((Math.abs(diffX) > 0) || (Math.abs(diffY) > 0))
			dragon.moveBy(-(diffX >> 2), -(diffY >> 2));

		// One second after the last move the cursor jumps to the start brick and the dragon walks
		// there; once its step shrinks to zero it turns toward the start brick's side and the push
		// becomes possible. Before that second has passed, the method returns early.
		if (pendingStart && (System.currentTimeMillis() - shakeStart) > 1000L)
		{
            cursorX = startX;
            cursorY = startY;

            if ((startX * 14) > dragon.x)
				setFacing(1);
            else
				setFacing(-1);

            if (Math.abs(diffX >> 2) + Math.abs(diffY >> 2) == 0)
			{
                if (!cannonRight)
					setFacing(1);
                else
					setFacing(-1);

                pendingStart = false;
            }
        }
		else if (pendingStart)
			return;

        // Moves brick along with the dragon
		if (dragging && (currentBrick != -1))
		{
            int modify = 0;

            // Springboards (types 10 and 11) are carried half a dragon height lower.
            if ((bricks[currentBrick].type == 10) || (bricks[currentBrick].type == 11))
				modify = dragon.height / 2;

            if (facing < 0)
			{
                if (bricks[currentBrick].type > 6)
				{
					// Object bricks are mirrored to match the dragon when it faces left.
					bricks[currentBrick].playMode = SEQ_REVERSE;
					bricks[currentBrick].placeAt(dragon.x - bricks[currentBrick].width + 8, dragon.y + modify);
					return;
				}

                bricks[currentBrick].placeAt(dragon.x, dragon.y);
                return;
            }

            if (bricks[currentBrick].type > 6)
				bricks[currentBrick].playMode = SEQ_FORWARD;

            bricks[currentBrick].placeAt((dragon.x + dragon.width) - 8, dragon.y + modify);
        }
    }

	// Updates the dragon and all bricks.
	private void updateBricks()
	{
        updateDragon();

        // Each brick is ticked with the visible board rectangle and the last frame's duration.
        for (int i = 0; i < bricks.length; i++)
		{
            if (bricks[i] != null)
				bricks[i].tick(viewX, viewY, baseWidth, viewHeight, frameDuration, FRAME_TIME);
        }
    }

    private static boolean loadSavedLevel()
	{
        String s;

		// The record holds "<level>;", so "12;" sets level 12; no record or no ';' returns false
		// and leaves level unchanged. Text before ';' that is not a number makes parseInt throw
		// NumberFormatException.
		if ((s = ResourceReader.readLastRecord()) != null)
		{
            int index;

            if ((index = s.indexOf(";")) == -1)
				return false;

            level = Integer.parseInt(s.substring(0, index));
            return true;
        }
		else
			return false;
    }

	// Starts the game from the saved level or from the first one; demo mode uses its own level.
	public final void startGame(boolean continueSaved)
	{
        tutorialStep = 0;
        helpOpen = false;

        // Continuing reads the saved level; demo mode then overrides it with startLevel.
        if (continueSaved)
		{
            ResourceReader.openStore(storeName);
            loadSavedLevel();
            ResourceReader.closeStore();
        }
		else
			level = 1;

        if (demoMode)
			level = startLevel;

        loading = false;
        showingIntro = false;
        // mapTransition makes the first load show the map animation whatever the level.
        mapTransition = true;
        loading = false;
        bonusKeys = 0;

        // Starting at level 1 puts the map icon at the first location, so it does not travel.
        if (level == 1)
		{
            mapX = mapPositions[0][0];
            mapY = mapPositions[0][1];
        }

        JAmain.Systemgc();
        // Decrementing before ACTION_NEXT lets changeLevel increment back to the chosen level on
        // the game thread.
        level--;
        pendingAction = ACTION_NEXT;
    }

	// Draws the HUD frames, counters and icons.
	private void drawHud(Graphics g)
	{
        if (hudHidden)
			return;

        ResourceReader.selectFont(0);
        g.setClip(0, 0, baseWidth, baseHeight);
        g.drawImage(upFrame, baseWidth / 2 - upFrame.getWidth() / 2, 0, HUD_POSITION);
        g.drawImage(downFrame, 0, baseHeight - downFrame.getHeight(), HUD_POSITION);

		if (hudIcon == null)
			hudIcon = ImageCache.loadImage(imageDir + "icone.png");

        // Clock, blinking during the last 15 seconds
        int width = ResourceReader.measureWidth("000") + hudWidths[0];

        // Above 15 seconds the clock is always shown; below that it shows for 500 ms after
        // blinkTime, hides, and blinkTime restarts once 1000 ms have passed, so it blinks.
        if ((System.currentTimeMillis() - blinkTime) < 500L || (timeout > 15))
		{
            // The clock is padded to three digits, e.g. 90 becomes "090".
            ResourceReader.drawString(g, padLeft(String.valueOf(timeout), 3), baseWidth / 2 - width / 2 + hudWidths[0] + 1, 2);
        }
		else if ((System.currentTimeMillis() - blinkTime) > 1000L)
			blinkTime = System.currentTimeMillis();

        g.setClip(baseWidth / 2 - width / 2, 2, hudWidths[0], hudIcon.getHeight());
        g.drawImage(hudIcon, baseWidth / 2 - width / 2 - hudOffsets[0], 2, HUD_POSITION);
        g.setClip(0, 0, baseWidth, baseHeight);

        // Moves
        width = ResourceReader.measureWidth(padLeft(String.valueOf(movesLeft), 2)) + hudWidths[1];

        ResourceReader.drawString(g, padLeft(String.valueOf(movesLeft), 2), hudWidths[1] + baseWidth / 2 - width / 2,
			baseHeight - ResourceReader.getLineHeight() - 2);
        g.setClip(baseWidth / 2 - width / 2, baseHeight - ResourceReader.getLineHeight() - 2, hudWidths[1], hudIcon.getHeight());
        g.drawImage(hudIcon, baseWidth / 2 - width / 2 - hudOffsets[1], baseHeight - ResourceReader.getLineHeight() - 2, HUD_POSITION);

        // Help icon slice 4 by default and slice 3 for a selected brick; a type not yet seen
        // blinks with bit 2 of the time in milliseconds, a seen one shows slice 3 steadily.
        int helpIcon = 4;
        if ((currentBrick != -1) && !brickUnlocked[bricks[currentBrick].type - 1] && (System.currentTimeMillis() & 4) == 0L)
			helpIcon = 3;
		else if ((currentBrick != -1) && brickUnlocked[bricks[currentBrick].type - 1])
			helpIcon = 3;

        g.setClip(2, baseHeight - hudIcon.getHeight() - 2, hudWidths[helpIcon], hudIcon.getHeight());
        g.drawImage(hudIcon, 2 - hudOffsets[helpIcon], baseHeight - hudIcon.getHeight() - 2, HUD_POSITION);
        g.setClip(baseWidth - hudWidths[2] - 2, baseHeight - hudIcon.getHeight() - 2, hudWidths[2], hudIcon.getHeight());
        g.drawImage(hudIcon, baseWidth - hudWidths[2] - 2 - hudOffsets[2], baseHeight - hudIcon.getHeight() - 2, HUD_POSITION);
        g.setClip(0, 0, baseWidth, baseHeight);

        // The bonus key count is drawn at the top left beside icon slice 5.
        ResourceReader.drawString(g, padLeft(String.valueOf(bonusKeys), 2), 2 + hudWidths[5], 2);
        g.setClip(2, 2, hudWidths[5], hudIcon.getHeight());
        g.drawImage(hudIcon, 2 - hudOffsets[5], 2, HUD_POSITION);

        // Messages
        if ((movesLeft == 0) && !simulating && !hintShown)
		{
            // Once all moves are used and before the push, one hint is set; hintShown stops it
            // repeating until the next level.
            if (startFlags.visible)
				message = "OK!|Now press '1' to push the Start brick|GOOD LUCK!";
            else
				message = "OK!|Now choose a starting brick and then press '1' to push it|GOOD LUCK!";

            hintShown = true;
        }

        g.setClip(0, 0, baseWidth, baseHeight);
        drawMessage(g);
    }

    private static void showMessage(String str)
	{
        // The text is shown centred for two seconds by drawMessage.
        messageLine = str;
        messageTime = System.currentTimeMillis();
    }

    private static void drawMessage(Graphics g)
	{
        // messageTime -1 means no message, and none is shown during a win or failure; after two
        // seconds the message is cleared.
        if ((messageTime == -1L) || failed || winning)
			return;

        if ((System.currentTimeMillis() - messageTime) < 2000L)
		{
            ResourceReader.selectFont(0);
            ResourceReader.drawString(g, messageLine, baseWidth / 2 - ResourceReader.measureWidth(messageLine) / 2, baseHeight / 2 - ResourceReader.getLineHeight() / 2);
        }
		else
		{
            messageLine = "";
            messageTime = -1L;
        }
    }

	/**
	 * Places the ball 28 px right of x1 or 14 px left of it, 7 px down, heading in dir; drawBoard
	 * moves it 8 px a frame until it leaves the map width, e.g. 420 px for 30 columns.
	 */
	public static void startCannon(int x1, int y1, int dir)
	{
        int diffX = 28;

        if (dir < 0)
			diffX = -14;

        cannonballActive = true;
        cannonX = x1 + diffX;
        cannonY = y1 + 7;
        cannonDir = dir;
        cannonLimit = (mainMap.columns * 14);
        cannonballHit = false;
    }

	// Draws board overlays: dynamite blast waves, selection markers, ranges,
	// launch paths, the cannonball and the dragon's fire.
	private void drawBoard(Graphics g)
	{
		// Nothing is drawn while a level change is pending, as bricks may be reloading.
		if (pendingAction != ACTION_NONE)
			return;

		// Dynamite blast waves
        g.setColor(0xFFFFFF);

		for (int i = 0; i < bricks.length; i++)
		{
			// Blast waves show for dynamite (types 7 and 8) from frame 16 on and grow 2 px per
			// frame: width 14 at frame 20 gives growW 54. Type 7 draws three nested 0 to 90 degree
			// arcs, type 8 the 90 to 180 degree quarter.
			if (((bricks[i].type != 7) && (bricks[i].type != 8)) || (bricks[i].currentIndex < 16) || bricks[i].removed)
				continue;

			// The width and height of the blast wave
            int growW = bricks[i].width + bricks[i].currentIndex * 2;
            int growH = bricks[i].height * 2 + bricks[i].currentIndex * 2;

            if (bricks[i].type == 7)
			{
                g.drawArc(bricks[i].x + bricks[i].width / 2 - growW / 2, bricks[i].y - growH / 2 + 7, growW, growH, 0, 90);
                g.drawArc(bricks[i].x + bricks[i].width / 2 - growW / 4, bricks[i].y - growH / 4 + 7, growW / 2, growH / 2, 0, 90);
                g.drawArc(bricks[i].x + bricks[i].width / 2 - growW / 8, bricks[i].y - growH / 8 + 7, growW / 4, growH / 4, 0, 90);
            }
			else
			{
                g.drawArc(bricks[i].x + bricks[i].width / 2 - growW / 2, bricks[i].y - growH / 2 + 7, growW, growH, 90, 90);
                g.drawArc(bricks[i].x + bricks[i].width / 2 - growW / 4, bricks[i].y - growH / 4 + 7, growW / 2, growH / 2, 90, 90);
                g.drawArc(bricks[i].x + bricks[i].width / 2 - growW / 8, bricks[i].y - growH / 8 + 7, growW / 4, growH / 4, 90, 90);
            }
		}

        if ((currentBrick != -1) && !dragging)
		{
            // blinkPhase picks frame 0 or 1 of the white bar under a plain brick; facing left adds
            // one frame and shifts the clip.
            if (bricks[currentBrick].type < 7)
			{
                int pw = 0;
                int mx = 0;

                if ((facing < 0) && (blinkPhase > 0))
				{
                    pw = 1;
                    mx = -barWidth + 8;
                }

                g.setClip((cursorX * 14 + 14 - 8) + mx, cursorY * 14 + 14 - whiteBar.getHeight(), barWidth, barHeight);
                g.drawImage(whiteBar, cursorX * 14 + 14 - 8 - ((blinkPhase + pw) * barWidth) + mx, cursorY * 14 + 14 - whiteBar.getHeight(), HUD_POSITION);
            }
			else if ((System.currentTimeMillis() - lastBlinkTime) > 300)
			{
                // Update an animating brick.
				bricks[currentBrick].waiting = true;
            }
        }

        if (currentBrick != -1)
		{
            int nx = cursorX * 14;
            int ny = cursorY * 14;
            int landingY = ny + dragOffset * 14;
            // Landing markers cover 1 cell, 2 for types above 9, 3 for dynamite, drawn from the
            // cursor in the facing direction in the current colour, white from the blast waves.
            int markerCells = 1;

            if (bricks[currentBrick].type > 9)
				markerCells = 2;
			else if ((bricks[currentBrick].type == 7) || (bricks[currentBrick].type == 8))
				markerCells = 3;

            // Drop position indicator
			if ((dragOffset != -1) && dragging && ((System.currentTimeMillis() - lastBlinkTime) > 300))
			{
                for (int i = 0; i < markerCells; i++)
					g.fillRect(nx + (14 * i) * facing, landingY + 7, 14, 7);
            }

            g.setColor(0xFF0000);

            int brick = currentBrick;
            int posX = cursorX;
            int posY = cursorY + dragOffset;
            int direction = facing;

            // When not carrying, markers use the brick's own cell and side instead of the cursor
            // and dragon.
            if (!dragging)
			{
                posX = bricks[brick].column;
                posY = bricks[brick].row;

                if (bricks[brick].flipped)
					direction = -1;
				else
					direction = 1;
            }

            // Mark the cells the dynamite will topple
            if ((dragOffset != -1) || !dragging)
			{
                // Dynamite targets are three cells: 3 across on its row, and 1 and 2 across three
                // rows up, on the side it faces.
                if (((bricks[brick].type == 7) || (bricks[brick].type == 8)) && bricks[brick].visible)
				{
                    int blinkX2 = 0;
                    int blinkX3 = 0;
                    int blinkX4 = 0;
                    int blinkX5 = 0;

                    if (blinkPhase == 1)
					{
                        blinkX4 = 0;
                        blinkX5 = -barWidth + 8;
                        blinkX3 = -blinkPhase * barWidth;
                        blinkX2 = -(blinkPhase + 1) * barWidth;
                    }

                    if ((direction < 0) && ((bricks[brick].type == 8) || (bricks[brick].type == 7)))
					{
                        blinkX4 = blinkX5;
                        blinkX5 = 0;

                        int temp = blinkX2;
                        blinkX2 = blinkX3;
                        blinkX3 = temp;
                    }

                    g.setClip(((posX + 3 * direction) * 14 + 14 - 8) + blinkX4, posY * 14 + 14 - whiteBar.getHeight(), barWidth, barHeight);
                    g.drawImage(whiteBar, ((posX + 3 * direction) * 14 + 14 - 8) + blinkX3 + blinkX4, posY * 14 + 14 - whiteBar.getHeight(), HUD_POSITION);

                    g.setClip(((posX + 1 * direction) * 14 + 14 - 8) + blinkX5, ((posY - 3) * 14 + 14 - whiteBar.getHeight()), barWidth, barHeight);
                    g.drawImage(whiteBar, ((posX + 1 * direction) * 14 + 14 - 8) + blinkX2 + blinkX5, (posY - 3) * 14 + 14 - whiteBar.getHeight(), HUD_POSITION);

                    g.setClip(((posX + 2 * direction) * 14 + 14 - 8) + blinkX4, ((posY - 3) * 14 + 14 - whiteBar.getHeight()), barWidth, barHeight);
                    g.drawImage(whiteBar, (posX + 2 * direction) * 14 + 14 - 8 + blinkX3 + blinkX4, (posY - 3) * 14 + 14 - whiteBar.getHeight(), HUD_POSITION);
                }
            }

            g.setColor(0xFFFFFF);
        }

        // Springs and springboards (types 9 to 11) get a blinking red or black dotted launch path.
        if ((currentBrick != -1) && ((dragOffset != -1) || !dragging) && (bricks[currentBrick].type > 8) && (bricks[currentBrick].type < 12))
		{
            if (blinkOn)
				g.setColor(0xFF0000);
            else
				g.setColor(0x000000);

            int brick = currentBrick;
            int posX = cursorX;
            int posY = cursorY + dragOffset;
            int direction = facing;

            if (!dragging)
			{
                posX = bricks[currentBrick].column;
                posY = bricks[currentBrick].row;

                // When not carrying, type 11 paths point left and types 9 and 10 right.
                if (bricks[currentBrick].type == 11)
					direction = -1;
				else
					direction = 1;
            }

            // Dotted launch path of the spring
			if ((bricks[brick].type == 9) && bricks[brick].visible)
			{
                int stepX = 0;
                int stepY = 0;

                // Offsets are added up step by step to trace the path; dots start at step 2 and
                // alternate odd and even steps with the parity of the time in milliseconds, so
                // they shimmer.
                int step = Brick.slideOffsets[0].length;

                for (int i = 0; i < step; i++)
				{
                    stepX += Brick.slideOffsets[0][i];
                    stepY += Brick.slideOffsets[1][i];

                    if (i > 1)
					{
                        if (((System.currentTimeMillis() % 2L == 0L) && ((i & 0x1) > 0)) || ((System.currentTimeMillis() % 2L != 0L) && ((i & 0x1) == 0)))
						{
                            g.fillRect(posX * 14 + stepX * facing + 7 + 2, (posY * 14 - bricks[brick].height + 14) + stepY, 2, 2);
                        }
                    }
                }
            }

            // Dotted launch path of the springboard
			if (((bricks[brick].type == 10) || (bricks[brick].type == 11)) && bricks[brick].visible)
			{
                int stepX = 0;
                int stepY = 0;
                int step = Brick.pushOffsets[0].length;

                for (int i = 0; i < step; i++)
				{
                    stepX += Brick.pushOffsets[0][i];
                    stepY += Brick.pushOffsets[1][i];

                    if (i > 1)
					{
                        if (((System.currentTimeMillis() % 2L == 0L) && ((i & 0x1) > 0)) || ((System.currentTimeMillis() % 2L != 0L) && ((i & 0x1) == 0)))
						{
                            g.fillRect((posX * 14 + (stepX + 14) * direction) + 14, (posY * 14 - bricks[brick].height + 14) + stepY, 2, 2);
                        }
                    }
                }
            }

            g.setColor(0xFFFFFF);
        }

		// If the cannonball is on the board, fly with that
		if (cannonballActive)
		{
            g.setColor(0x000000);
            g.fillArc(cannonX - 1, cannonY - 1, 14, 14, 0, 360);
            g.setColor(0x777777);
            g.fillArc(cannonX, cannonY, 12, 12, 0, 360);
            g.setColor(0xFFFFFF);
            g.fillArc(cannonX + 2, cannonY + 1, 3, 3, 0, 360);
            cannonX += 8 * cannonDir;

            // Keep the cursor on the cannonball while it leaves the screen centre
            if (cannonballActive && !cannonballHit && !ResourceReader.rectsOverlap(cannonX, cannonY, 14, 14, viewX + baseWidth / 2, viewY + baseHeight / 2, 1, 1))
			{
                cursorX = (cannonX / 14);
                cursorY = (cannonY / 14);
            }

            // After a hit the ball rises 4 px a frame until it leaves the map; before that the
            // first unmoved plain brick within 11 px horizontally and 4 px vertically is pushed in
            // the ball's direction.
            if ((cannonX > cannonLimit) || (cannonX < 0))
				cannonballActive = false;

			if (cannonballHit)
				cannonY -= 4;
			else
			{
    			for (int i = 0; i < bricks.length; i++)
				{
        			if (bricks[i].type >= 7 || bricks[i].moved)
						continue;

        			int sx = Math.abs(cannonX - bricks[i].x);
        			int sy = Math.abs(cannonY - bricks[i].y);

        			if ((sx <= 11) && (sy <= 4))
					{
           				cannonballHit = true;

            			if (cannonDir > 0)
						{
                			bricks[i].advance(false);
                			break;
            			}
						else
						{
							bricks[i].advance(true);
                			break;
            			}
        			}
    			}
			}
        }

		// If the dragon is breathing, draw the fire
		if (dragonPose == BREATHE)
			fireSprite.visible = true;
		else
			fireSprite.visible = false;

		// Fire is placed in front of the dragon on its facing side, centred vertically, and steps
		// its frame when the dragon's animation counter restarts.
		if (fireSprite.visible)
		{
          	int fireX = dragon.width;
          	if (facing < 0)
          	{
          		fireX = -fireSprite.width;

          		fireSprite.playMode = SEQ_REVERSE;
          	}
            else
				fireSprite.playMode = SEQ_FORWARD;

          	fireSprite.placeAt(dragon.x + fireX, dragon.y + dragon.height / 2 - fireSprite.height / 2);

          	if (animCounter == 0)
				fireSprite.nextFrame();

          	fireSprite.drawFrame(g);
      	}

      	// A pointer bounces above a selected brick using the last bar frame and pulseTable's 12
      	// offsets.
      	if (!dragging && !simulating && !failed && (currentBrick != -1))
		{
			g.setClip(cursorX * 14, cursorY * 14 - 14 - 7 + pulseTable[pulseIndex], whiteBar.getWidth() / 5, whiteBar.getHeight());
			g.drawImage(whiteBar, cursorX * 14 - 4 * whiteBar.getWidth() / 5, cursorY * 14 - 14 - 7 + pulseTable[pulseIndex], HUD_POSITION);
			pulseIndex++;

			if (pulseIndex >= pulseTable.length)
				pulseIndex = 0;
        }

      	// While toppling, the puzzle fails once no brick is still in motion.
		int active = 0;

		long now = System.currentTimeMillis();

      	// A brick counts as in motion if it moved, is unselected and is a plain brick early in its
      	// animation (frame below 6 or 12) or a tumbling type 3 still on the board, or is stalled,
      	// or is a moved, settled object brick still on the board. One is enough, so the loop stops
      	// there.
      	if (simulating && !cannonballActive)
		{
        	for (int i = 0; i < bricks.length; i++)
			{
				if ((bricks[i].moved && !bricks[i].selected && (((bricks[i].currentIndex < 6) || (bricks[i].currentIndex == 12)) && (bricks[i].type != 3) || (bricks[i].type == 3) && !bricks[i].removed))
					|| bricks[i].stalled || (!bricks[i].removed && bricks[i].settled && bricks[i].moved && (bricks[i].type > 6)))
				{
					active++;
            		break;
            	}
        	}
    	}
      	else
			active = 1;

      	// During toppling with no cannonball and no brick in motion, a puzzle not yet won fails
      	// with FAIL_NOT_ALL.
      	if (active == 0 && !winning)
			failGame(FAIL_NOT_ALL);

       	// blinkPhase flips every 300 ms; it is checked before lastBlinkTime is reset, and swapping
       	// the two would stop it flipping. blinkOn flips every frame.
       	if (System.currentTimeMillis() - lastBlinkTime > 300)
			blinkPhase = blinkPhase ^ 1;

      	if ((System.currentTimeMillis() - lastBlinkTime) > 300)
			lastBlinkTime = System.currentTimeMillis();

      	blinkOn = !blinkOn;
    }

    public static void failGame(int reason)
	{
        // Only the first failure counts; later reasons are ignored.
        if (failed)
			return;

        failed = true;

        // Without a board only failed is set, and the cursor and reason stay as they are.
        if (mainMap == null)
			return;

        cursorX = mainMap.columns / 2;
        cursorY = mainMap.rows / 2;

        failReason = reason;
    }

	// Stretches the back buffer to the screen size and draws it.
	private void drawBackground(Graphics g)
	{
        // Stretches backImage inside its own graphics: each column x shows source column
        // x*scaleX>>8. Columns are processed from right to left so every source column, which is
        // never right of x, is still unchanged when copied. Example: baseWidth 176 on a 352 px
        // screen gives scaleX 128, so column 100 shows source column 50.
        backBuffer.setClip(0, 0, getWidth(), getHeight());

        int scaleX = 256;
        if (baseWidth < getWidth())
			scaleX = (baseWidth << 8) / getWidth();

        for (int x = getWidth(); x >= 0; x--)
		{
            backBuffer.setClip(x, 0, 1, baseHeight);
            backBuffer.drawImage(backImage, x - (x * scaleX >> 8), 0, HUD_POSITION);
        }

        // This is the number of rows the stretched picture spans in the buffer. It reuses scaleX,
        // which stays 256 (one to one) when the screen is no wider than baseWidth.
        int scaleY = (baseHeight << 8) / scaleX;

        // Rows are stretched the same way, bottom to top, over scaleY rows, e.g. 208*256/128 = 416
        // rows at scaleX 128.
        for (int y = scaleY; y >= 0; y--)
		{
            backBuffer.setClip(0, y, getWidth(), 1);
            backBuffer.drawImage(backImage, 0, y - (y * scaleX >> 8), HUD_POSITION);
        }

        g.setClip(0, 0, getWidth(), getHeight());
        // The stretched buffer is centred vertically on the screen.
        g.drawImage(backImage, 0, (getHeight() - (baseHeight << 8) / scaleX) / 2, HUD_POSITION);
    }

	// Renders the game to the screen, drawing all bricks, and support sprites and text messages.
	public final void paint(Graphics g)
	{
        if (paused)
			return;

        // On a size change the back buffer is rebuilt at screen width with height scaled in
        // proportion; at width 176 that is 208*256/256 = 208. lastWidth starts at -1 so the first
        // paint builds it.
        if ((lastWidth != getWidth()) || (lastHeight != getHeight()))
		{
            lastWidth = getWidth();
            lastHeight = getHeight();
            getWidth();
            getHeight();

            // The offsets centre the sprite view only when it is smaller than the screen area.
            if (viewWidth < baseWidth)
				offsetX = (baseWidth - viewWidth) / 2;

            if (viewHeight < baseHeight)
				offsetY = (baseHeight - viewHeight) / 2;

            backImage = null;
            backBuffer = null;
            JAmain.Systemgc();
            backImage = Image.createImage(getWidth(), (baseHeight << 8) / ((baseWidth << 8) / getWidth()));
            backBuffer = backImage.getGraphics();
            JAmain.Systemgc();
        }

        gfx = backBuffer;

        if (!paused)
		{
            // Keys are taken once per frame and passed to whichever mode runs below.
            int keys = takeKeys();

			// Screens larger than the base area are cleared to black first.
			if ((getWidth() > baseWidth) || (getHeight() > baseHeight))
			{
                g.setClip(0, 0, getWidth(), getHeight());
                g.setColor(0);
                g.fillRect(0, 0, getWidth(), getHeight());
            }

			// Sky gradient in 10-bit fixed point: gradientSteps+1 bands of baseWidth/16 px (11 px
			// at 176), from i = 16, the location's skyBottomColors, at the top down to i = 0,
			// skyTopColors. Any space left below is filled with the last colour.
			if (!showingIntro && skyGradient && !endScreenShown)
			{
				int y = 0;

                int rt = (skyTopColors[(level - 1) / 15] & 0xFF0000) >> 16;
				int gt = (skyTopColors[(level - 1) / 15] & 0xFF00) >> 8;
                int bt = skyTopColors[(level - 1) / 15] & 0xFF;
                int rb = (skyBottomColors[(level - 1) / 15] & 0xFF0000) >> 16;
                int gb = (skyBottomColors[(level - 1) / 15] & 0xFF00) >> 8;
                int bb = skyBottomColors[(level - 1) / 15] & 0xFF;
                int rk = ((rb - rt) << 10) / gradientSteps;
                int gk = ((gb - gt) << 10) / gradientSteps;
                int bk = ((bb - bt) << 10) / gradientSteps;

                int ky = (baseWidth << 10) / gradientSteps;
                backBuffer.setClip(0, 0, getWidth(), getHeight());

                for (int i = gradientSteps; i >= 0; i--)
				{
                    backBuffer.setColor((rt + (i * rk >> 10)) << 16 | (gt + (i * gk >> 10)) << 8 | (bt + (i * bk >> 10)));
                    backBuffer.fillRect(0, y, baseWidth, ky >> 10);
					y += ky >> 10;
                }

                if (y < baseHeight)
					backBuffer.fillRect(0, y, baseWidth, baseHeight - y);
            }

            // The menu paints into the back buffer and receives this frame's keys.
            if (showingIntro)
			{
		        backBuffer.setClip(0, 0, baseWidth, baseHeight);
                backBuffer.setColor(0);
                backBuffer.fillRect(0, 0, baseWidth, baseHeight);

                if (introScreen == null)
					introScreen = new MenuScreen(this, imageDir, baseDir, "int.png", null);

                introScreen.paint(backBuffer, baseWidth, baseHeight);
                introScreen.handleKey(keys);
                drawBackground(g);
                return;
            }

            if (loading)
			{
        		backBuffer.setClip(0, 0, baseWidth, baseHeight);
        		backBuffer.setColor(0);
        		backBuffer.fillRect(0, 0, baseWidth, baseHeight);

        		ResourceReader.selectFont(1);
        		// Bar width is loadProgress percent of baseWidth-4, e.g. 50 gives 86 px; the title
        		// shows location and puzzle, level 17 giving "Location 2 - Puzzle 2".
        		int width = loadProgress * (baseWidth - 4) / 100;
        		String str = "Location " + ((level - 1) / 15 + 1)
					+ " - Puzzle " + ((level - 1) % 15 + 1);

        		backBuffer.setColor(0x888888);
        		backBuffer.fillRect(3, (baseHeight >> 1) - 6 + 1, baseWidth - 4, 12);
        		ResourceReader.drawString(backBuffer, str, baseWidth / 2 - ResourceReader.measureWidth(str) / 2, (baseHeight >> 1) - 5 - ResourceReader.getLineHeight() - 2);
        		backBuffer.setColor(0xFF6600);
        		backBuffer.fillRect(2, (baseHeight >> 1) - 6, width, 12);

        		drawBackground(g);
        		return;
            }

            if (mapTransition)
			{
        		mapIndex = (level - 1) / 15;
        		backBuffer.setClip(0, 0, baseWidth, baseHeight);
        		backBuffer.setColor(0x00CCFF);
        		backBuffer.fillRect(0, 0, baseWidth, baseHeight);

        		if (mapImage == null)
				{
					mapImage = ImageCache.getImage(imageDir + "map.png", JAmain.cacheit);
					mapIcon = ImageCache.getImage(imageDir + "mapicon.png", JAmain.cacheit);
            		mapFirstFrame = true;
        		}

        		backBuffer.drawImage(mapImage, baseWidth / 2 - mapImage.getWidth() / 2, baseHeight / 2 - mapImage.getHeight() / 2, HUD_POSITION);

        		// The path is set up once in 10-bit fixed point: the larger axis moves 1 px per
        		// frame and the other a fraction. Example: from (26,145) to (38,108), dy -37 is
        		// larger, so mapDx = (12<<10)/37 = 332 and mapDy = -1024.
        		if (mapFirstFrame)
				{
            		mapDx = mapPositions[mapIndex][0] - mapX;
            		mapDy = mapPositions[mapIndex][1] - mapY;

            		// Zero deltas become 1 so the division by the other axis never divides by
            		// zero.
            		if (mapDx == 0)
						mapDx = 1;

                    if (mapDy == 0)
						mapDy = 1;

		            if (Math.abs(mapDx) > Math.abs(mapDy))
					{
		                mapDy = (mapDy << 10) / Math.abs(mapDx);
		                mapDx = 1 << 10;

		                if (mapPositions[mapIndex][0] < mapX)
							mapDx *= -1;
		            }
					else
					{
						mapDx = (mapDx << 10) / Math.abs(mapDy);
						mapDy = 1 << 10;

		                if (mapPositions[mapIndex][1] < mapY)
							mapDy *= -1;
            		}

             		mapFirstFrame = false;
        		}

        		int x = ((mapX << 10) + (mapDx * mapStep)) >> 10;
        		int y = ((mapY << 10) + (mapDy * mapStep)) >> 10;

        		if (!mapArrived)
					mapStep++;

        		// Within 5 px the icon counts as arrived, and its position becomes the start point
        		// for the next trip.
        		if ((Math.abs(x - mapPositions[mapIndex][0]) < 5) && (Math.abs(y - mapPositions[mapIndex][1]) < 5) && !mapArrived)
				{
            		mapArrived = true;
            		mapArrivedTime = System.currentTimeMillis();
            		mapX = x;
            		mapY = y;
            		mapStep = 0;
            		mapIndex++;
            		mapIndex = (mapIndex & 3);
        		}

                // After arriving the icon blinks with bit 3 of the time in milliseconds.
                if (!mapArrived || (mapArrived && (System.currentTimeMillis() & 8) > 0L))
		            backBuffer.drawImage(mapIcon, x - mapIcon.getWidth() / 2, y - mapIcon.getHeight() / 2, HUD_POSITION);

        		// Four seconds after arrival the map images are released and mapTransition
        		// cleared, which ends loadLevel's wait.
        		if (mapArrived && (System.currentTimeMillis() - mapArrivedTime) > 4000L)
				{
            		mapIcon = null;
            		mapImage = null;
            		mapTransition = false;
            		mapArrived = false;
        		}

        		drawBackground(g);
        		return;
            }

            if (endScreenShown)
			{
				backBuffer.setColor(0x00CCFF);
        		backBuffer.fillRect(0, 0, baseWidth, baseHeight);

        		// On the first end-screen frame the level data, image cache and dragon are
        		// released before end.png loads.
        		if (endBackground == null)
				{
					mainMap = null;
               		overlayMap = null;
                    levelData = null;
               		ImageCache.clearCache();
                    dragon = null;
                    JAmain.Systemgc();

                    endBackground = ImageCache.getImage(imageDir + "end.png", JAmain.cacheit);
               	}

               	backBuffer.drawImage(endBackground, 0, 0, HUD_POSITION);

               	// FIRE on the end screen returns to the menu.
               	if ((keys & MASK_FIRE) != 0)
				{
                	endScreenShown = false;
                	endBackground = null;
                	resetLevel();
           		}

              	drawBackground(g);
				return;
            }

            int shakeX = 0;
            int shakeY = 0;

            if (shakeLength > 0L)
			{
            	// Each axis gets (0..9 - 5) scaled by remaining frames over 30: with 30 frames
            	// left the offset is -5 to 4 px, shrinking to 0. The translate is undone after
            	// drawBoard.
            	shakeX = (Math.abs(rand.nextInt()) % 10 - 5) * (int)shakeLength / 30;
           		shakeY = (Math.abs(rand.nextInt()) % 10 - 5) * (int)shakeLength / 30;
            	backBuffer.translate(shakeX, shakeY);
           	}

            handleInput(keys);

            // When the demo has just ended, the frame stops here.
            if (tutorialStep >= tutorialScript.length - 1)
				return;

            updateSelection();
			updateBricks();

            int marginX = baseWidth / 2 - dragon.width / 2;
            int marginY = viewHeight / 2 - dragon.height / 2;

            // Before toppling the view centres on the dragon; while toppling it covers a quarter
            // of the way toward the cursor each frame.
            if (!simulating)
			{
            	viewX = dragon.x - marginX;
           		viewY = dragon.y - marginY;
            }
			else
			{
				int deltaX = (cursorX * 14 - (baseWidth / 2) - (14 / 2) - viewX) / 4;
                int deltaY = (cursorY * 14 - (viewHeight / 2) - (14 / 2) - viewY) / 4;
                viewX += deltaX;
                viewY += deltaY;
            }

            // The view is clamped to the map in pixels; the lower bound is applied last, so a map
            // smaller than the view keeps it at 0.
            if ((viewX + baseWidth) > (mapCols * 14))
				viewX = (mapCols * 14) - baseWidth;

            if ((viewY + viewHeight) > (mapRows * 14))
				viewY = (mapRows * 14) - viewHeight;

            if (viewX < 0)
				viewX = 0;

            if (viewY < 0)
				viewY = 0;

            if ((levelBackground == null) && !skyGradient)
                levelBackground = ImageCache.getImage(imageDir + levelImageNames[(level - 1) / 15][1], false);

            if ((levelBackground != null) && !skyGradient)
			{
				// The background scrolls at a fraction of the view: a 276 px image with baseWidth
				// 176 and viewX 108 gives 100*108/216 = 50.
				int mediumX = (levelBackground.getWidth() - baseWidth) * viewX / (392 - baseWidth);
                int mediumY = (levelBackground.getHeight() - baseHeight) * viewY / (392 - baseHeight);

                backBuffer.setClip(0, 0, baseWidth, baseHeight);
                backBuffer.drawImage(levelBackground, -mediumX, -mediumY, HUD_POSITION);
            }
			else if (skyGradient)
				levelBackground = null;

            // Sprites are drawn in view space within the offset; drawBoard works in board pixels
            // via translate(-viewX,-viewY), and the translations are undone in reverse order.
            spriteList.updateView(viewX, viewY, viewWidth, viewHeight);
            backBuffer.translate(offsetX, offsetY);
            backBuffer.setClip(0, 0, viewWidth, viewHeight);
            spriteList.draw(backBuffer);
            backBuffer.setClip(0, 0, baseWidth, baseHeight);
            backBuffer.translate(-viewX, -viewY);
            drawBoard(backBuffer);
            backBuffer.translate(viewX, viewY);
            backBuffer.translate(-offsetX, -offsetY);

            if (shakeLength > 0L)
			{
            	backBuffer.translate(-shakeX, -shakeY);
            	shakeLength -= 1L;
            }

            // The HUD is drawn after the shake is undone, so it stays still.
            drawHud(backBuffer);
            backBuffer.setStrokeStyle(Graphics.SOLID);

            if ((failed || winning) && dragonPose != BREATHE)
			{
                String str = "";

               	// The failure text is set while failReason is still set and shown by the tooltip;
               	// closing it resets failReason, after which FIRE is accepted. Sounds play only on
               	// the first frame of SAD or HAPPY.
               	if (failed && failReason != -1)
				{
					message = "Oh No !!!";

               		if (failReason == FAIL_LAST_BRICK)
				   		message += "|The Green brick must be the LAST to FALL";
               		else if (failReason == FAIL_BROKEN)
				   		message += "|You've broken a brick";
               		else if (failReason == FAIL_NOT_ALL)
				   		message += "|You MUST topple ALL of the bricks and use ALL of the objects";
               		else if (failReason == FAIL_TIMEOUT)
				   		message += "|TIME OUT !";
               		else if (failReason == FAIL_LAST_AND_OBJECTS)
				   		message += "|The Green brick must be the LAST to FALL and you must use all the objects";

               		if (dragonPose != SAD)
				   		soundPlayer.playWrong();

               		setDragonPose(SAD);
           		}
				else if (winning)
				{
               		str = "Yippee !!!";

               		if (dragonPose != HAPPY)
				   		soundPlayer.playGood();

             		setDragonPose(HAPPY);
           		}

				int strX = baseWidth / 2 - ResourceReader.measureWidth(str) / 2;
           		int strY = baseHeight / 2 - ResourceReader.getLineHeight() * 2;

           		if (winning)
				{
					g.setClip(0, 0, baseWidth, baseHeight);

					ResourceReader.selectFont(0);
           		 	ResourceReader.drawString(backBuffer, str, strX, strY);
				}

           		// FIRE is only accepted once the failure tooltip has closed. Closing it sets
           		// failReason back to -1 in drawTooltip.
           		if ((keys & MASK_FIRE) != 0 && failReason == -1)
				{
               		// A failure retries the same level (decrement, then changeLevel's increment)
               		// and marks it retried.
               		if (failed)
					{
               	    	level--;
               	    	pendingAction = ACTION_NEXT;
               	    	failed = false;
               	    	retried = true;
               	    	return;
           			}

                	// A win advances; a bonus key is earned with more than 15 seconds left and no
                	// retry of this level.
                	pendingAction = ACTION_NEXT;
               		winning = false;

               		if ((timeout > 15) && !retried)
				   		bonusKeys++;

                	retried = false;
                	return;
               	}
           	}

            backBuffer.setClip(0, 0, baseWidth, baseHeight);

			// Without a message, open help shows a panel listing every brick icon with its name,
			// as tall as all icons together; each icon is clipped to its first frame, image width
			// divided by its frame count.
			if (helpOpen && (message == ""))
			{
				int count = 0;
               	int index = 0;

               	for (int i = 0; i < hudIcons.length; i++)
					count += hudIcons[i].getHeight();

               	int iconY = baseHeight / 2 - count / 2;

				backBuffer.setColor(136, 0, 0);
				backBuffer.fillRoundRect(0, iconY - 2, baseWidth, count + 4, 10, 14);

				ResourceReader.selectFont(1);
				int drawPos = ResourceReader.getLineHeight();

                for (int i = 0; i < hudIcons.length; i++)
				{
               	    backBuffer.setClip(2, iconY, hudIcons[i].getWidth() / iconWidths[i], hudIcons[i].getHeight());
              	    backBuffer.drawImage(hudIcons[i], 2, iconY, HUD_POSITION);
               	    backBuffer.setClip(0, 0, baseWidth, baseHeight);
               	    int change;

               	    if (i < 6)
					    change = -6;
               	    else
					    change = 4;

               	    ResourceReader.drawString(backBuffer, brickNames[i], hudIcons[i].getWidth() / iconWidths[i] + change, hudIcons[i].getHeight() / 2 + iconY - drawPos / 2);

               	    iconY += hudIcons[i].getHeight();
              	}
           	}
			else if (message != "")
         		drawTooltip(backBuffer, keys);

			// "DEMO MODE" blinks on the same 500/1000 ms pattern as the clock.
			if (demoMode && ((System.currentTimeMillis() - lastDemoBlink) < 500L))
			{
				ResourceReader.selectFont(0);

         		int wd = ResourceReader.measureWidth("DEMO MODE");
         		ResourceReader.drawString(backBuffer, "DEMO MODE", baseWidth / 2 - wd / 2, baseHeight / 2);
         	}
			else if ((System.currentTimeMillis() - lastDemoBlink) > 1000L)
				lastDemoBlink = System.currentTimeMillis();

			drawBackground(g);
      	}
    }

    /**
     * serviceRepaints waits until paint has run, so game logic in paint never overlaps with the
     * game thread.
     */
    public final void repaintNow()
	{
        repaint();
        serviceRepaints();
    }

    public final void run()
	{
        while (running)
		{
            if (!paused)
			{
                frameStart = System.currentTimeMillis();
				repaintNow();

                // Waits out the rest of the 50 ms frame, giving at most 20 frames per second.
                while ((System.currentTimeMillis() - frameStart) < FRAME_TIME)
					Thread.yield();

                if (!showingIntro && !loading && !winning)
				{
                	frameDuration = System.currentTimeMillis() - frameStart;

                	// The clock ticks when now - time reaches frameDuration*1000/FRAME_TIME ms, so
                	// longer frames slow it: a 60 ms frame needs 1200 ms. It stops while a message
                	// or help is open, and a negative value fails the puzzle.
                	if ((System.currentTimeMillis() - time) >= ((frameDuration * 1000) / FRAME_TIME))
					{
                        time = System.currentTimeMillis();

                        if ((message == "") && !helpOpen)
							timeout--;

                        if ((timeout < 0) && !winning)
						{
                            timeout = 0;
                            failGame(FAIL_TIMEOUT);
                        }
                    }
                }

                if (pendingAction != ACTION_NONE)
				{
                    // continue skips sound loading for this pass; the level change runs here on
                    // the game thread, outside paint.
                    changeLevel(pendingAction);
                    continue;
                }

                if (loadSoundRequest)
				{
                    initSound();
                    loadSoundRequest = false;
                }
            }
        }

        // Once the loop ends, level objects are released before the host is told to destroy the
        // application.
        bricks = null;
        mainMap = null;
        overlayMap = null;
        spriteList = null;
        gfx = null;
        levelData = null;
        gameThread = null;
        levelBackground = null;
        hudIcons = null;

        JAmain.Systemgc();
        host.notifyDestroyed();
    }

	// Map size in tiles
	private static int mapCols, mapRows;

	// View position on the board
	private static int viewX, viewY;

	// List of all the sprites in the scene
	public static BrickList spriteList;

	// Offset of the sprite view inside the screen
	private static int offsetX = 0;
	private static int offsetY = 0;

	// Size of the screen area and of the sprite view
	private static int baseWidth = 176;
	private static int baseHeight = 208;
	/**
	 * The sprite view is slightly larger than the screen area; offsetX and offsetY change only
	 * when it is smaller.
	 */
	private static int viewWidth = 182;
	private static int viewHeight = 210;

	// List of all move record
	public static Vector moveHistory;

	// Reference to the main board tile map
    private static TileMap mainMap;

	// Overlay tile map
 	private static TileMap overlayMap;

	// Brick array and associated level parameters
    public static Brick[] bricks;
    public static byte[][] levelData;
   	public static int cursorX = 0;
   	public static int cursorY = 0;
   	public static boolean failed = false;
   	public static boolean winning = false;
   	private static boolean retried = false;
   	private static boolean simulating = false;

	// Remaining seconds
    private static int timeout = 0;

    private static boolean running = true;
    private static boolean paused = false;

	// Dragon and movement variables
   	private static AnimatedSprite dragon = null;
    private static int animCounter = 0;
    private static int dragonPose = 0;

    // Minimum number of frames between animation updates
    private static int animDelay = 3;

    // The current frame position in the wobble table.
    private static int wobbleIndex = 0;

    /**
     * Vertical bob offsets in pixels, one per frame.
     */
    private static final int[] wobbleTable =
	{
        -3, -2, -1, 0, 1, 2, 3, 3, 2, 1, 0, -1, -2, -3
	};

    // Animation frames of each dragon pose
    public int[][] poseFrames =
	{
		{ 0, 1, 12 }, { 1, 0, 12 }, { 3, 4, 12 }, { 5, 6, 12 }, { 7, 7, 7, 7, 8 }, { 9, 12 }, { 10, 11 }
	};

	// Start brick variables
    private static boolean cannonRight = true;
    private static int startX = 0;
    private static int startY = 0;
    private static int startBrick = -1;

    public static int level;
    private static int movesLeft = 0;
    private static int bonusKeys = 0;
   	private static boolean pendingStart = false;

	private static int blinkPhase = 0;
    private static long lastBlinkTime = 0L;
    public int pulseIndex = 0;

    private static boolean cannonballActive = false;
    private static boolean cannonballHit = false;
    private static int cannonX, cannonY;
    private static int cannonDir;
   	private static int cannonLimit;
    public static SoundPlayer soundPlayer;
    private static Random rand;

	// File paths and store name
	private static String imageDir;
	private static String baseDir;
	/**
	 * Record store name for the saved level number.
	 */
	private static final String storeName = "JADNMQ";

    /**
     * Column indices into puzzleParams rows.
     */
    private static final int PARAM_TIMEOUT = 0;
    private static final int PARAM_MOVES = 1;

    // Brick type codes in the level data
   	private static final int FINAL_BRICK = 5;
   	private static final int START_LEFT = -1;
   	private static final int START_RIGHT = -2;

    // Fail reasons
    private static final int FAIL_LAST_BRICK = 1;
    private static final int FAIL_BROKEN = 2;
    private static final int FAIL_NOT_ALL = 3;
    private static final int FAIL_TIMEOUT = 4;
    private static final int FAIL_LAST_AND_OBJECTS = 5;

	// Key masks
    static final int MASK_UP = 0x02;
    static final int MASK_LEFT = 0x04;
    static final int MASK_RIGHT = 0x20;
    static final int MASK_DOWN = 0x40;
   	static final int MASK_FIRE = 0x100;
    private static final int PUSH = 0x200;
    private static final int BONUS = 0x400;
    private static final int UNDO = 0x800;
    private static final int VIEW = 0x1000;
    static final int HELP = 0x10000;
    static final int OPTION = 0x20000;

	private static final int HUD_POSITION = Graphics.TOP | Graphics.LEFT;

	private static final int SEQ_FORWARD = 0;
	private static final int SEQ_REVERSE = 2;

	// Pending actions
    private static final int ACTION_NONE = 0;
    private static final int ACTION_NEXT = 1;

   	// Dragon poses
   	private static final int LIFT = 0; // picking up a brick
   	private static final int DROP = 1; // putting down a brick
   	private static final int IDLE = 2;
   	private static final int CARRY = 3; // idle while carrying a brick
   	private static final int BREATHE = 4; // breathing fire
    private static final int HAPPY = 5;
   	private static final int SAD = 6;

    /**
     * Held game masks, presses since the last frame, releases not yet applied, and frames held
     * while the jump lock is on.
     */
    private static int keysHeld = 0;
    private static int keysPressed = 0;
   	private static int keyReleaseFlags = 0;
    private static int keyHoldCount = 0;
    private static boolean useKeyRepeat = false;

    // Index of selected brick.
    public static int currentBrick = -1;
    // Vertical offset where the carried brick would land, or -1.
    private static byte dragOffset = -1;

    private static boolean dragging = false;
    private static int facing = 1;

    public static int failReason = -1;

    private static Image levelBackground = null;
    private static Image endBackground = null;

   	private static AnimatedSprite fireSprite = null;
   	private static AnimatedSprite startFlags = null;
    private static AnimatedSprite finishFlags = null;

    private static boolean showingIntro = false;
    private static MenuScreen introScreen = null;

    /**
     * Frame period in milliseconds.
     */
    private static final int FRAME_TIME = 50;

    private static long frameDuration = 0L;
    private static long time = 0L;
    private static long frameStart;
    private static Thread gameThread;

    private static boolean endScreenShown = false;

    private static boolean blinkOn = false;
    private static long lastDemoBlink = 0L;
   	public static boolean loading = false;
   	public static boolean skyGradient = false;
   	public static boolean manualCamera = false;
    private static byte pendingAction = 0;

    private static long shakeStart = 0L;
    private static long shakeLength = 0L;
   	public static int loadProgress = 0;

   	public static boolean demoMode = false;
    private static int tutorialStep = 0;

   	public Image mapImage = null;
    public Image mapIcon = null;
    public boolean mapTransition = false;
    public boolean mapFirstFrame = true;
    public boolean mapArrived = false;
   	public int mapStep = 1;
    public int mapIndex = 0;
    public long mapArrivedTime = 0L;

	public int mapDx = 0;
    public int mapDy = 0;
   	public int mapX = 26;
    public int mapY = 145;

    /**
     * Pixel position of each of the four locations on map.png, indexed by (level-1)/15.
     */
    public int[][] mapPositions =
	{
       	{
    		26, 145
    	},
		{
			38, 108
		},
		{
			110, 103
		},
		{
			138, 96
		}
    };

    public int gradientSteps = 16;

    /**
     * Sky colours per location, blended by the gradient in paint.
     */
    public int[] skyTopColors =
	{
		0xFFCCCC, 0xCC0066, 0xCC66FF, 0x001C8E
	};

    public int[] skyBottomColors =
	{
      	0x79CAFF, 0xFFFF00, 0x0048B4, 0x00061E
    };

    public byte startLevel = 1;

    // Demo commands: 6 waits, the others stand for key presses
    public byte[] tutorialScript =
	{
        6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 1, 6, 6, 6, 6, 6, 2, 2, 6, 6, 6, 6,
        6, 6, 6, 6, 2, 6, 6, 6, 6, 6, 1, 6, 6, 6, 6, 6, 6, 3, 6, 6, 6, 6, 6, 1, 6, 6, 6, 6, 3, 6, 6, 6, 6, 6, 6, 6,
        6, 6, 1, 6, 6, 6, 6, 6, 2, 6, 6, 6, 6, 6, 2, 6, 6, 6, 6, 6, 6, 6, 2, 6, 6, 6, 6, 3, 6, 6, 6, 6, 6, 6, 6, 6,
        0, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6,
        6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6
    };

    public Image upFrame;
    public Image downFrame;

    /**
     * One flag per brick type 1 to 13, indexed by type-1, set once its help has been opened.
     */
    public boolean[] brickUnlocked =
	{
        false, false, false, false, false, false, false, false, false, false, false, false, false
    };
    /**
     * Tooltip text; "" means none. It is compared by reference, so it must always be reset to the
     * literal "".
     */
    private static String message = "";
    public boolean helpOpen = false;
    public boolean hudHidden = false;

   	/**
   	 * Width of each HUD icon slice in icone.png; hudOffsets holds their running sums, the start of
   	 * each slice.
   	 */
   	private static final int[] hudWidths =
	{
        18, 15, 17, 11, 11, 9
    };

	public static long messageTime = 0L;
	public static String messageLine = "";
   	private static final int[] hudOffsets =
	{
        0, 18, 33, 50, 61, 72
    };

   	/**
   	 * Number of frames side by side in each brick image, the help panel dividing image width by
   	 * it.
   	 */
   	public static final int[] iconWidths =
	{
    	14, 2, 14, 14, 14, 14, 12, 5, 4, 5
    };

   	public static final String[] brickImageNames =
	{
        "orange", "red", "blue", "yellow", "green", "black", "tnt", "spring", "catapult", "cannon"
    };

	public static Image[] hudIcons;

   	private static int barHeight;
    private static Image whiteBar = null;
    private static int barWidth = 0;

    public ScrollText tooltip = null;
    private boolean hintShown = false;
    public Image hudIcon = null;

    /**
     * Bounce offsets for the selection pointer, cycled once per frame.
     */
    private static final int[] pulseTable =
	{
        -1, -2, -4, -5, -5, -5, -4, -2, -1, 0, 0, 0
    };

    private static long blinkTime = 0L;

    // Small plain font for tooltips.
	private static final Font smallFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);

    private static final String[] puzzleHints =
	{
		"Domino toppling mania is sweeping the world and Gus the young dragon has signed up for the World Domino Quake Championship. You must help him find the right solution to each puzzle, which means toppling all of the bricks and ensuring the green brick is the last to fall.",
		"Red bricks are solid and can't fall down. The other bricks change direction when they hit solid bricks!",
		"Blue bricks tumble until they have toppled another brick!",
		"Yellow-Orange bricks divide in half if another brick lands on them!",
		"Use the Cannon to shoot a cannonball and hit the bricks!",
		"When a brick lands on a Spring it will be launched upwards!",
		"Remember, you can press '7' to undo the last move",
		"Dynamite! Blowing it up will topple up to 3 bricks above and adjacent to it",
		"Add 15 seconds onto the clock by pressing '3' to use a Time Bonus Key",
		"Left Soft Key will remind you how to use bricks and objects!",
		"Red bricks are solid and can't fall down, the other bricks change direction when they hit solid bricks!",
		"Blue brick will stop ONLY when it's standing on another brick!",
		"Yellow-Orange brick, if a brick falls over it, this will be divided in 2 bricks!",
		"Use the Gun to shoot a ball and hit the bricks!",
		"When a brick falls over a spring it will be launched upwards",
		"Remember, you can use the '7' key to undo the last move",
		"Ehi! A TNT! Blowing it up will make the 3 bricks around falling down",
		"You can use Magic Keys by hitting the '3' key; 15 more seconds will be added",
		"Left Function Key will help you remember how to use bricks and tools!"
	};

    public String[] brickNames =
	{
           "SIMPLE BRICK", "SOLID BRICK", "TUMBLING BRICK", "DIVIDING BRICK", "FINAL BRICK", "TIME DELAY BRICK",
           "DYNAMITE", "SPRING", "SPRINGBOARD", "CANNON"
    };
    public String[] brickDescriptions =
	{
           "SIMPLE BRICK|when it topples it pushes the brick next to it   ",

           "SOLID BRICK|can't fall down. Other bricks change direction when they hit solid bricks. NB it can be broken!  ",

           "TUMBLING BRICK|will only stop tumbling when it topples another brick  ",

           "DIVIDING BRICK|divides in half if another brick lands on it. Each half then topples in a different direction ",

           "FINAL BRICK|this is the most important brick. It must be the last to fall down and it can't be moved  ",

           "TIME DELAY BRICK|when hit it will change the direction of the hitting brick and it will fall down after a few seconds ",

           "DYNAMITE|blowing this up will topple up to 3 bricks above and adjacent to it  ",

           "SPRING|when a brick lands on a spring, it will be launched upwards. NB If a brick lands on another brick, one or both will break  ",

           "SPRINGBOARD|when a brick lands on the raised end of the springboard any brick on the opposite end will be launched upwards  ",

           "CANNON|fires a cannonball which topples the first brick it hits  "
    };

    // Back buffer for double buffering.
    private static Image backImage = null;
    private static Graphics backBuffer = null;
    private Graphics gfx;

    /**
     * Tileset and background image per location.
     */
    private static final String[][] levelImageNames =
	{
        {
            "l1.png", "moai.png"
        },
		{
			"l2.png", "azteco.png"
		},
		{
			"l3.png", "egizio.png"
		},
		{
			"l4.png", "indiano.png"
		}
    };

    /**
     * {seconds, moves} for each of the 60 puzzles, indexed by level-1.
     */
    private static final int[][] puzzleParams =
	{
        {
            90, 2
        },
		{
			120, 2
		},
		{
			90, 1
		},
		{
			90, 2
		},
		{
			120, 1
		},
		{
			90, 1
		},
		{
			90, 1
		},
		{
			90, 1
		},
		{
			130, 2
		},
		{
			200, 4
		},
		{
			110, 3
		},
		{
			160, 4
		},
		{
			120, 2
		},
		{
			120, 2
		},
		{
			180, 2
		},
		{
			60, 3
		},
		{
			80, 4
		},
		{
			100, 2
		},
		{
			100, 3
		},
		{
			60, 1
		},
		{
			80, 3
		},
		{
			100, 2
		},
		{
			150, 3
		},
		{
			120, 2
		},
		{
			100, 2
		},
		{
			120, 2
		},
		{
			150, 1
		},
		{
			120, 4
		},
		{
			140, 2
		},
		{
			180, 3
		},
		{
			200, 3
		},
		{
			180, 2
		},
		{
			150, 2
		},
		{
			200, 3
		},
		{
			200, 4
		},
		{
			180, 3
		},
		{
			200, 3
		},
		{
			150, 2
		},
		{
			200, 3
		},
		{
			180, 3
		},
		{
			220, 3
		},
		{
			220, 3
		},
		{
			240, 3
		},
		{
			260, 4
		},
		{
			300, 4
		},
		{
			150, 2
		},
		{
			180, 3
		},
		{
			180, 2
		},
		{
			200, 3
		},
		{
			150, 2
		},
		{
			180, 3
		},
		{
			200, 3
		},
		{
			200, 3
		},
		{
			150, 2
		},
		{
			200, 3
		},
		{
			200, 3
		},
		{
			220, 4
		},
		{
			200, 4
		},
		{
			100, 4
		},
		{
			200, 5
		}
    };

   	/**
   	 * Set outside this class to ask run to create the sound player on the game thread.
   	 */
   	public static boolean loadSoundRequest = false;

	private static int lastWidth = -1;
	private static int lastHeight = -1;

	public JAmain host = null;
}
