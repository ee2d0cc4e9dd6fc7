/*
 * Simulates one piece on a grid of 14-pixel cells. Each call to tick advances the piece's
 * animation, gravity and collisions, and it may set neighbouring pieces moving through advance.
 * All pieces share the static pieces array, board, sound player and canvas, and refer to one
 * another by slot in that array, with -1 meaning no link. A piece becomes active when advance sets
 * moved, and tick then branches on type; the pairs 7/8, 10/11 and 12/13 are the two facing
 * directions of one kind. tick stores the view rectangle that syncPosition reads, and the board
 * and sounds must be set before pieces tick.
 */
package unnamed;

public final class Brick
	extends AnimatedSprite
{
	/**
	 * Set by advance and cleared when a motion finishes; while it or removed is set, tick runs the
	 * type's active branch instead of the idle one.
	 */
	public boolean moved;
	public boolean selected = false;
	public boolean settled = false;
	public boolean blocked;
	public boolean merged = false;
	public boolean removed = false;
	public boolean fixed = false;
	public boolean waiting = false;
	public boolean stalled = false;
	public boolean flipped;
	private boolean bumped = false;
	/**
	 * Compared against positions in pieces, so it must equal this piece's slot for the self-skip
	 * tests in tick, advance and findLandingOffset to work.
	 */
	public byte index;
	public byte type = -1;
	/**
	 * Slot of the piece a type 10 or 11 piece pushes; it stays -1 until tick finds the neighbour
	 * and is then kept.
	 */
	private byte partnerIndex = -1;
	/**
	 * Slot of the piece this one is coupled to, or -1 for none; it is set from both sides when
	 * pieces touch, and the type 9, 10/11 and 7/8 branches of tick read it.
	 */
	private byte linkedIndex = -1;
	/**
	 * Pixels fallen per tick while the ground below is empty; it grows by one each tick up to 11
	 * and is reset to 1 on landing.
	 */
	private byte stepSize = 0;
	public int column;
	public int row;
	public long timerStart = -1L;
	/**
	 * Position in slideOffsets or pushOffsets; reaching the table length of 12 ends the throw.
	 */
	private byte stepIndex = 0;
	/**
	 * View rectangle copied in by tick and read later by syncPosition.
	 */
	private short targetX;
	private short targetY;
	private short rangeX;
	private short rangeY;
	/**
	 * Per-step x and y offsets applied to a piece launched by a spring.
	 */
	public static final int[][] slideOffsets =
	{
		{0, 1, 2, 3, 3, 3, 4, 3, 3, 3, 2, 1},
		{4, 2, -13, -11, -9, -6, -4, -3, -2, -1, -1, 0}
	};
	/**
	 * Per-step x and y offsets applied to a piece thrown by a catapult.
	 */
	public static final int[][] pushOffsets =
	{
		{3, 3, 3, 3, 3, 3, 2, 2, 2, 2, 1, 1},
		{-18, -16, -14, -12, -9, -8, -6, -5, -3, -2, -1, 0}
	};

	/**
	 * Frame orders passed to setOrder; the constructor and tick pick one by type, and setFlipped
	 * swaps between the forward and backward 13-entry pairs.
	 */
	private static final int[] zeroSteps =
		new int[]
			{0};
	private static final int[] forwardSteps =
		new int[]
			{0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12};
	private static final int[] backwardSteps =
		new int[]
			{12, 11, 10, 9, 8, 7, 6, 5, 4, 3, 2, 1, 0};
	private static final int[] forwardSteps2 =
		new int[]
			{0, 1, 2, 3, 4, 5, 6, 8, 9, 10, 11, 12, 13};
	private static final int[] backwardSteps2 =
		new int[]
			{13, 12, 11, 10, 9, 8, 7, 5, 4, 3, 2, 1, 0};
	/**
	 * Order used by types 7 and 8; tick acts when the position reaches 16 and removes the piece at
	 * the last position, 36.
	 */
	private static final int[] fallSteps =
		new int[]
			{0, 1, 1, 1, 2, 2, 2, 3, 3, 3, 4, 4, 4, 5, 5, 5, 6, 7, 6, 7, 6,
					7, 8, 8, 9, 9, 10, 10, 9, 9, 10, 10, 9, 9, 10, 10, 8};
	private static final int[] fourStepSeq =
		new int[]
			{0, 1, 2, 3};
	private static final int[] threeStepSeq =
		new int[]
			{0, 1, 2};
	private static final int[] sevenStepSeq =
		new int[]
			{0, 1, 1, 1, 2, 3, 0};
	/**
	 * Shared by every brick; each constructor call replaces pieces, so all bricks must be built
	 * with the same array.
	 */
	public static SoundPlayer sounds;
	public static Brick[] pieces;
	public static DominoCanvas game;
	public static TileMap board;

	/**
	 * Chooses the frame order and initial facing from type, then derives the pixel position from
	 * col and row. Types 8, 11 and 13 start flipped with playMode 2, the same state that
	 * setDirection gives for a negative direction.
	 */
	public Brick(int columns, String spriteFile, byte type, int col, int row, Brick[] allBricks, DominoCanvas game)
	{
		super(spriteFile, columns, 0, 0);
		this.game = game;
		if (type == 2) {
			this.setOrder(zeroSteps);
		} else if (type == 4) {
			this.setOrder(forwardSteps2);
		} else if (type == 7 || type == 8) {
			this.setOrder(fallSteps);
		} else if (type == 9) {
			this.setOrder(fourStepSeq);
		} else if (type == 10 || type == 11) {
			this.setOrder(threeStepSeq);
		} else if (type == 12 || type == 13) {
			this.setOrder(sevenStepSeq);
		} else {
			this.setOrder(forwardSteps);
		}
		this.column = col;
		this.row = row;
		this.type = type;
		this.visible = true;
		this.linkedIndex = -1;
		this.fixed = false;
		this.flipped = false;
		this.bumped = false;
		this.stepSize = 1;
		this.blocked = false;
		this.moved = false;
		this.selected = false;
		this.settled = false;
		this.playMode = 0;
		if (type < 7) {
			if (type == 6) {
				this.timerStart = -1L;
			}
		} else if (type == 8) {
			this.flipped = true;
			this.removed = false;
			this.playMode = 2;
		} else if (type == 11) {
			this.flipped = true;
			this.playMode = 2;
		} else if (type == 13) {
			this.flipped = true;
			this.playMode = 2;
		}
		// Must come after column, row and type are set, because placeOnCell reads them
		// together with the sprite size.
		placeOnCell();
		pieces = allBricks;
	}

	/**
	 * Switches between the two facing variants of a kind: a negative dir turns 7, 10 and 12 into
	 * 8, 11 and 13, and any other value turns them back. Other types only change flipped and
	 * playMode. Position is left unchanged; placeOnCell recomputes it from the new type.
	 */
	public final void setDirection(int dir)
	{
		if (dir < 0) {
			this.flipped = true;
			this.playMode = 2;
			if (this.type == 7) {
				this.type = 8;
			}
			if (this.type == 10) {
				this.type = 11;
			}
			if (this.type == 12) {
				this.type = 13;
			}
		} else {
			this.flipped = false;
			this.playMode = 0;
			if (this.type == 8) {
				this.type = 7;
			}
			if (this.type == 11) {
				this.type = 10;
			}
			if (this.type == 13) {
				this.type = 12;
			}
		}
	}

	/**
	 * Places the sprite from its cell: x is column*14 plus a per-type offset, and y puts the
	 * sprite's bottom on the cell's lower edge, 7 lower for types 7 and 8. Example: type 1 at
	 * column 3, row 5 with height 30 goes to x = 42+14-8 = 48 and y = 70-30+14 = 54, bottom at 84.
	 * The flipped variants subtract the width so the sprite extends to the left.
	 */
	public final void placeOnCell()
	{
		int col = this.column;
		int row = this.row;
		if (this.type < 7) {
			placeAt(col * 14 + 14 - 8, row * 14 - this.height + 14);
		} else if (this.type == 7) {
			placeAt(col * 14 + 4, row * 14 - this.height + 7 + 14);
		} else if (this.type == 8) {
			placeAt(col * 14 - this.width + 14 + 4, row * 14 - this.height + 7 + 14);
		} else if (this.type == 9) {
			placeAt(col * 14, row * 14 - this.height + 14);
		} else if (this.type == 10) {
			placeAt(col * 14 + 4, row * 14 - this.height + 14);
		} else if (this.type == 11) {
			placeAt(col * 14 - this.width + 14 + 4, row * 14 - this.height + 14);
		} else if (this.type == 12) {
			placeAt(col * 14 + 4, row * 14 - this.height + 14);
		} else if (this.type == 13) {
			placeAt(col * 14 - this.width + 14, row * 14 - this.height + 14);
		}
	}

	/**
	 * Picks the forward or backward order, with type 4 using its own pair, and restarts at
	 * position 0, so calling it mid-animation restarts the motion.
	 */
	private void setFlipped(boolean flip)
	{
		this.flipped = flip;
		if (this.flipped) {
			if (this.type == 4) {
				this.setOrder(backwardSteps2);
			} else {
				this.setOrder(backwardSteps);
			}
		} else if (this.type == 4) {
			this.setOrder(forwardSteps2);
		} else {
			this.setOrder(forwardSteps);
		}
		this.currentIndex = 0;
	}

	public static void setBoard(TileMap oldBoard, TileMap aBoard)
	{
		board = aBoard;
	}

	/**
	 * Converts pixel coordinates to a tile value through the board's cell size. Any exception
	 * hides the piece, marks it removed and returns -1; since -1 is not 0, the falling logic in
	 * tick treats it like ground.
	 */
	private int cellAt(int x, int y)
	{
		try {
			int cellX = x / this.board.cellWidth;
			int cellY = y / this.board.cellHeight;
			return this.board.tileAt(cellX, cellY);
		} catch (Exception e) {
			this.visible = false;
			this.removed = true;
		}
		return -1;
	}

	/**
	 * Changes spriteList order only when movedBrick sits after otherBrick; the backward scan
	 * returns early if it meets otherBrick first. Otherwise otherBrick is removed and inserted at
	 * movedBrick's former index. Example: [A, other, B, moved] gives movedAt 3 and otherAt 1;
	 * after removal the list is [A, B, moved], and other is inserted at 3.
	 */
	private static void reorderBehind(Sprite movedBrick, Sprite otherBrick)
	{
		BrickList list = DominoCanvas.spriteList;
		int movedAt = -1;
		int otherAt = -1;
		for (int i = list.size() - 1; i >= 0; i--) {
			if (!list.get(i).equals(movedBrick)) {
				if (list.get(i).equals(otherBrick)) {
					otherAt = i;
				}
			} else {
				if (otherAt != -1) {
					return;
				}
				movedAt = i;
			}
			if ((movedAt != -1) && (otherAt != -1)) {
				break;
			}
		}
		if ((movedAt != -1) && (otherAt != -1)) {
			list.remove(otherBrick);
			list.insert(otherBrick, movedAt);
		}
	}

	/**
	 * Moves the canvas cursor to this piece's cell when jump is true, or when the piece leaves an
	 * inner box of the last view. The box starts 28 pixels in from the left and top, with the
	 * width shrunk by 64 and the height by 56 plus the piece height. Example: view 0,0,176,208 and
	 * height 30 give a box at 28,28 of 112 by 122. Nothing happens while
	 * DominoCanvas.manualCamera is set.
	 */
	private void syncPosition(boolean jump)
	{
		if (DominoCanvas.manualCamera) {
			return;
		}
		if ((jump) || (!ResourceReader.rectsOverlap(this.x, this.y, this.width, this.height, this.targetX + 28, this.targetY + 28, this.rangeX - 56 - 8, this.rangeY - 56 - this.height))) {
			DominoCanvas.cursorX = (this.x / 14);
			DominoCanvas.cursorY = (this.y / 14);
		}
	}

	/**
	 * Starts this piece moving in direction flip. Type 2 only freezes on frame 1 and becomes
	 * blocked, which its next tick turns into failure code 2.
	 */
	public final void advance(boolean flip)
	{
		if (this.type == 2) {
			this.setOrder(new int[]
			{
				1
			});
			this.blocked = true;
			return;
		}
		// timerStart is set only if it is still -1; tick resets it to -1 once the delay has
		// passed.
		if ((this.type == 6) && (this.timerStart == -1L)) {
			this.timerStart = System.currentTimeMillis();
		}
		this.moved = true;
		// A flipped sprite is drawn width-8 pixels left of its pivot; shifting back before
		// setFlipped and out again after it keeps the pivot fixed. Example: width 30, flipped at x
		// 100, moves to 122 and, if flip is true again, returns to 100.
		if (this.flipped) {
			moveBy(this.width - 8, 0);
		}
		setFlipped(flip);
		if (flip) {
			moveBy(-(this.width - 8), 0);
		}
		this.waiting = false;
		if (this.type < 7) {
			syncPosition(false);
		}
		// Type 5 ends the level. Any other pending piece triggers failure code 1: an unmoved piece
		// below type 7, type 6 still on its timer, or type 3 not selected. An unsettled higher
		// type triggers code 5. Otherwise winning is set, unless failed is already set. The scan
		// skips this piece, its linked piece, and removed, stalled and type 2 pieces.
		if (this.type == 5) {
			for (int i = 0; i < pieces.length; i++) {
				if ((i != this.index) && (this.linkedIndex != pieces[i].index) && (!pieces[i].removed) && (!pieces[i].stalled) && (pieces[i].type != 2) && (((!pieces[i].moved) && (pieces[i].type < 7)) || ((!pieces[i].settled) && (pieces[i].type > 6)) || ((pieces[i].type == 6) && (pieces[i].moved) && (pieces[i].timerStart != -1L)) || ((pieces[i].type == 3) && (!pieces[i].selected)))) {
					if ((pieces[i].settled) || (pieces[i].type < 7)) {
						DominoCanvas.failGame(1);
					} else {
						DominoCanvas.failGame(5);
					}
					break;
				}
			}
			if (DominoCanvas.failed) {
				return;
			}
			DominoCanvas.winning = true;
		}
	}

	/**
	 * Counts the empty tiles (value 0) below the cell startX, startY. It probes one column for
	 * most types, two for types above 9 and three for types 7 and 8, pillarWidth apart. All probed
	 * columns must drop the same distance, else -1; a board exception also gives -1. Coordinates
	 * here are cells, not pixels.
	 */
	public final byte findLandingOffset(int startX, int startY, int pillarWidth)
	{
		int sample = 0;
		int[] cursors = {
			0,
			0,
			0
		};
		byte pillarType = 1;
		if (this.type > 9) {
			pillarType = 2;
		} else if ((this.type == 7) || (this.type == 8)) {
			pillarType = 3;
		}
		try {
			for (int idx = 0; idx < pillarType; idx++) {
				while (this.board.tileAt(startX + idx * pillarWidth, startY + 1 + cursors[idx]) == 0) {
					cursors[idx] += 1;
				}
			}
		} catch (Exception e) {
			return -1;
		}
		if (pillarType == 1) {
			sample = cursors[0];
		} else if (pillarType == 2) {
			if (cursors[0] == cursors[1]) {
				sample = cursors[0];
			} else {
				return -1;
			}
		} else if (pillarType == 3) {
			if ((cursors[0] == cursors[1]) && (cursors[1] == cursors[2])) {
				sample = cursors[0];
			} else {
				return -1;
			}
		}
		// Example: a single-column piece with two empty tiles below has cursors[0] = 2, so the
		// landing row is startY+2, and 2 is returned unless another piece covers that cell.
		if (sample != 0) {
			startY += sample;
		}
		// Each other piece on the landing row covers 1 to 3 columns from its own column, stepping
		// left when flipped; any overlap with a probed column rejects the spot. The long test lets
		// the second column of a type 10 or 11 piece overlap a piece below type 7 other than 2, in
		// either direction.
		for (int i = 0; i < pieces.length; i++) {
			if ((i != this.index) && (pieces[i].row == startY)) {
				int pillarDir = pieces[i].flipped ? -1 : 1;
				int sample2 = 1;
				if (pieces[i].type > 9) {
					sample2 = 2;
				} else if ((pieces[i].type == 7) || (pieces[i].type == 8)) {
					sample2 = 3;
				}
				for (int idx = 0; idx < pillarType; idx++) {
					for (int j = 0; j < sample2; j++) {
						if (((startX + idx * pillarWidth != pieces[i].column + j * pillarDir) || (pieces[i].type >= 7) || (pieces[i].type == 2) || ((this.type != 10) && (this.type != 11)) || (idx != 1)) && ((this.type >= 7) || (this.type == 2) || ((pieces[i].type != 10) && (pieces[i].type != 11)) || (j != 1)) && (startX + idx * pillarWidth == pieces[i].column + j * pillarDir)) {
							return -1;
						}
					}
				}
			}
		}
		return (byte) sample;
	}

	/**
	 * Advances this piece's behaviour by one frame. It returns true only while the piece is fixed,
	 * or selected at order position 5; every other path returns false. elapsed and total scale the
	 * type 6 delay.
	 */
	public final boolean tick(int viewX, int viewY, int viewWidth, int viewHeight, long elapsed, long total)
	{
		this.targetX = ((short) viewX);
		this.targetY = ((short) viewY);
		this.rangeX = ((short) viewWidth);
		this.rangeY = ((short) viewHeight);
		this.stalled = false;
		if (!ResourceReader.rectsOverlap(this.x, this.y, this.width, this.height, this.targetX, this.targetY, viewWidth, viewHeight)) {
			this.visible = false;
		} else {
			this.visible = true;
		}
		// A fixed or resting piece whose order was cut to one frame gets its type's full sequence
		// back, the same restore the idle branch does.
		if (((this.selected) && (this.currentIndex == 5)) || (this.fixed)) {
			if (getFrameCount() == 1) {
				if ((this.type == 7) || (this.type == 8)) {
					this.setOrder(fallSteps);
				} else if (this.type == 9) {
					this.setOrder(fourStepSeq);
				} else if ((this.type == 10) || (this.type == 11)) {
					this.setOrder(threeStepSeq);
				} else if ((this.type == 12) || (this.type == 13)) {
					this.setOrder(sevenStepSeq);
				}
			}
			return true;
		}
		// blocked comes from advance on type 2, or from two pieces below type 7 jammed together.
		if (this.blocked) {
			DominoCanvas.failGame(2);
			this.currentIndex = 0;
			return false;
		}
		if ((this.removed) || (this.moved)) {
			// Types 10 and 11 push the piece on their facing side. The first tick finds a partner
			// one column over on the same row, later ticks move it one pushOffsets step each, and
			// after 12 steps this piece is removed and both its linked piece and the partner are
			// set moving. Over the throw the partner moves 28 pixels sideways and 94 up.
			// linkedIndex must be set by the piece that landed here before the last step.
			if (this.type != 12 && this.type != 13) {
				if (this.type == 10 || this.type == 11) {
					if (this.removed) {
						return false;
					}
					if (this.currentIndex < getFrameCount() - 1) {
						nextFrame();
					}
					int pushDir = 1;
					if (this.type == 11) {
						pushDir = -1;
					}
					// If several pieces match, the last one in pieces wins.
					if (this.partnerIndex == -1) {
						for (int idx = 0; idx < pieces.length; idx++) {
							if ((idx != this.index) && (idx != this.linkedIndex) && (pieces[idx].column == this.column + pushDir) && (pieces[idx].row == this.row)) {
								this.partnerIndex = ((byte) idx);
							}
						}
					} else if (this.stepIndex < pushOffsets[0].length) {
						pieces[this.partnerIndex].moveBy(pushOffsets[0][this.stepIndex] * pushDir, pushOffsets[1][this.stepIndex]);
						pieces[this.partnerIndex].syncPosition(true);
						this.stepIndex = ((byte) (this.stepIndex + 1));
					} else {
						this.moved = false;
						this.removed = true;
						pieces[this.linkedIndex].advance(!this.flipped);
						pieces[this.partnerIndex].advance(this.flipped);
					}
					return false;
				}
				// Type 9 carries its linked piece along slideOffsets: 28 pixels sideways and a net
				// 44 up over 12 ticks. It also steps the carried piece's animation while that
				// piece's position is between 1 and 11. Afterwards this piece resets, and the
				// carried piece is marked moved so its own tick resumes.
				if (this.type == 9) {
					if (this.currentIndex < getFrameCount() - 1) {
						nextFrame();
					}
					if (this.stepIndex < slideOffsets[0].length) {
						int xDir = 1;
						if (pieces[this.linkedIndex].flipped) {
							xDir = -1;
						}
						if ((pieces[this.linkedIndex].currentIndex != 0) && (pieces[this.linkedIndex].currentIndex < 12)) {
							pieces[this.linkedIndex].nextFrame();
						}
						pieces[this.linkedIndex].moveBy(slideOffsets[0][this.stepIndex] * xDir, slideOffsets[1][this.stepIndex]);
						pieces[this.linkedIndex].syncPosition(true);
						this.stepIndex = ((byte) (this.stepIndex + 1));
					} else {
						this.moved = false;
						pieces[this.linkedIndex].moved = true;
						this.stepIndex = 0;
						this.currentIndex = 0;
					}
					return false;
				}
				// Types 7 and 8 run fallSteps once. At position 16 they shake the screen, clear
				// the linked piece's selected flag, and tip each unmoved piece below type 7 that
				// sits three columns ahead on the same row, or one or two columns ahead three rows
				// up. The piece one column ahead tips opposite to this piece's facing; the others
				// tip with it.
				if (this.type == 7 || this.type == 8) {
					if (this.removed) {
						return false;
					}
					nextFrame();
					if (this.currentIndex >= getFrameCount() - 1) {
						this.moved = false;
						this.removed = true;
					} else if (this.currentIndex == 16) {
						this.sounds.playCannon();
						DominoCanvas.setShake(25);
						int xDir = 1;
						if (this.flipped) {
							xDir = -1;
						}
						this.pieces[this.linkedIndex].selected = false;
						for (int idx = 0; idx < pieces.length; idx++) {
							if ((idx != this.index) && (!pieces[idx].moved) && (((pieces[idx].column == this.column + 3 * xDir) && (pieces[idx].row == this.row)) || ((pieces[idx].column == this.column + xDir) && (pieces[idx].row == this.row - 3)) || ((pieces[idx].column == this.column + 2 * xDir) && (pieces[idx].row == this.row - 3))) && (pieces[idx].type < 7)) {
								if ((pieces[idx].column == this.column + xDir) && (pieces[idx].row == this.row - 3)) {
									pieces[idx].advance(!this.flipped);
								} else {
									pieces[idx].advance(this.flipped);
								}
							}
						}
					}
				} else {
					// Types below 7: probe the tile under the base on the pivot side, and from
					// position 6 on under the far end of the sprite.
					int groundX = this.x;
					int groundY = this.y + this.height;
					if (this.flipped) {
						groundX += 8;
					}
					if (this.currentIndex >= 6) {
						if (!this.flipped) {
							groundX += this.width - 4;
						} else {
							groundX -= 8;
						}
						// Past position 6 the link is dropped, and the linked piece loses
						// selected.
						if ((this.currentIndex > 6) && (this.linkedIndex != -1)) {
							this.pieces[this.linkedIndex].selected = false;
							this.linkedIndex = -1;
						}
					}
					int tile = cellAt(groundX, groundY);
					// Each empty tick moves down by stepSize and then speeds up, so three empty
					// ticks in a row fall 1+2+3 = 6 pixels; the ground is probed again at the new
					// depth.
					if (tile == 0) {
						moveBy(0, this.stepSize);
						groundY += this.stepSize;
						tile = cellAt(groundX, groundY);
						syncPosition(true);

						this.stepSize = ((byte) (this.stepSize + 1));
						if (this.stepSize > 11) {
							this.stepSize = 11;
						}
					}
					// Landing only counts before position 6: the piece snaps up to the cell edge,
					// and its cell is recomputed. Example: groundY 89 moves up 89 % 14 = 5 pixels,
					// putting the base at 84 and row at 5.
					if ((tile != 0) && (this.currentIndex < 6)) {
						this.stepSize = 1;
						moveBy(0, -(groundY % 14));
						this.column = (this.x / 14);
						this.row = ((this.y + this.height - 14) / 14);
					}
					if (tile == 0) {
						this.stalled = true;
					}
					// Type 6 holds still until elapsed*3000/total milliseconds have passed since
					// advance; with elapsed 1 and total 2 that is 1500 ms. After that its linked
					// piece loses merged, and the timer is cleared.
					if ((this.type == 6) && (this.timerStart != -1L) && (System.currentTimeMillis() - this.timerStart < elapsed * 3000L / total)) {
						return false;
					}
					if (this.type == 6) {
						if (this.linkedIndex != -1) {
							this.pieces[this.linkedIndex].merged = false;
						}
						this.timerStart = -1L;
					}
					// While falling upright or after toppling, look for a piece within 8 pixels of
					// this piece's leading edge and within one height vertically.
					if ((tile == 0) && (this.type < 7) && ((this.currentIndex == 0) || (this.currentIndex > 6))) {
						int checkedX = this.x;
						if ((!this.flipped) && (this.currentIndex > 6)) {
							checkedX += this.width - 8;
						} else if ((this.flipped) && (this.currentIndex == 0)) {
							checkedX += this.width - 8;
						}
						for (int idx = 0; idx < pieces.length; idx++) {
							if ((idx != this.index) && (!pieces[idx].removed) && (Math.abs(this.y - pieces[idx].y) <= this.height)) {
								int pieceX = pieces[idx].x;
								if ((pieces[idx].flipped) && (pieces[idx].type < 7)) {
									pieceX += pieces[idx].width - 8;
								}
								if (Math.abs(checkedX - pieceX) < 8) {
									// Landing on type 4 turns this piece into type 4. It links
									// both ways, loads the art for that type, moves to the
									// target's position (shifted by width-8 when flipped), and
									// sets the target moving the other way.
									if (pieces[idx].type == 4) {
										this.type = pieces[idx].type;
										this.linkedIndex = pieces[idx].index;
										pieces[idx].linkedIndex = this.index;

										loadSheet("/JAdomino/gfx/176/" + DominoCanvas.brickImageNames[this.type - 1] + ".png", DominoCanvas.iconWidths[this.type - 1], 0, 0);
										setFlipped(this.flipped);
										if (this.flipped) {
											placeAt(pieces[idx].x - (this.width - 8), pieces[idx].y);
										} else {
											placeAt(pieces[idx].x, pieces[idx].y);
										}
										pieces[idx].advance(!this.flipped);
										break;
									}
									// Landing on another piece below type 7 tips it, and both are
									// blocked on position 13 (or 1 for type 2), with this piece
									// placed against it; their next ticks report failure code 2.
									// An already moving target ends the search unless this piece
									// is type 3.
									if (pieces[idx].type < 7) {
										if ((pieces[idx].moved) && (this.type != 3)) {
											break;
										}
										int[] linkedFrames =
										{
											13
										};
										if (pieces[idx].type == 2) {
											linkedFrames[0] = 1;
										}
										pieces[idx].advance(false);
										pieces[idx].blocked = true;
										pieces[idx].setOrder(linkedFrames);
										placeAt(this.x + this.width - 14, pieces[idx].row * 14 + 14 - this.height);
										advance(true);
										this.blocked = true;
										linkedFrames[0] = 13;
										if (this.type == 2) {
											linkedFrames[0] = 1;
										}
										setOrder(linkedFrames);
										return false;
									}
									// Landing on type 9 or 10 puts this piece on top and marks the
									// target moved and settled, so its own tick starts the launch.
									// This piece stops moving, and the target links to it.
									if (pieces[idx].type == 9) {
										this.sounds.playSpring();

										pieces[idx].moved = true;
										pieces[idx].settled = true;
										placeAt(this.x, pieces[idx].y - this.height + pieces[idx].height / 4);
										this.moved = false;
									} else if (pieces[idx].type == 10) {
										this.sounds.playCatapult();

										pieces[idx].moved = true;
										pieces[idx].settled = true;
										placeAt(this.x, pieces[idx].row * 14 + 14 - this.height);
										this.moved = false;
									}
									pieces[idx].linkedIndex = this.index;
									this.stepSize = 1;

									break;
								}
								// Type 11 is matched by cell column when the 8-pixel edge test
								// misses.
								if ((checkedX / 14 == pieces[idx].column) && (pieces[idx].type == 11)) {
									this.sounds.playCatapult();
									pieces[idx].moved = true;
									pieces[idx].settled = true;
									pieces[idx].linkedIndex = this.index;
									placeAt(this.x, pieces[idx].row * 14 + 14 - this.height);
									this.moved = false;
									this.stepSize = 1;
									break;
								}
							}
						}
					}
					// At position 2, or 5 for type 3, test the cell just ahead of the base for a
					// piece that is idle, still on a timer, or at position 5 moving but not
					// stalled; removed pieces are skipped.
					if ((this.currentIndex == 2) || ((this.currentIndex == 5) && (this.type == 3))) {
						int cellX = (this.x + 8 + 4) / 14;
						if (this.flipped) {
							cellX = this.x / 14;
						}
						int cellY = (this.y + this.height - 14) / 14;
						for (int j = 0; j < pieces.length; j++) {
							if ((j == this.index) || (!((!pieces[j].moved) || ((pieces[j].moved) && (((pieces[j].timerStart != -1L) || ((pieces[j].timerStart == -1L) && (!pieces[j].stalled) && (this.currentIndex == 5)))))))) {
								continue;
							}
							if (pieces[j].removed) {
								continue;
							}
							if ((cellX != pieces[j].column) || (cellY != pieces[j].row)) {
								continue;
							}
							reorderBehind(this, pieces[j]);
							// At position 5 only selection is recorded; nothing is triggered.
							if (this.currentIndex == 5) {
								this.selected = true;
								break;
							}
							// Types 9 to 11 are excluded here, and types 7 and 8 count only before
							// their own position 16.
							if (((pieces[j].type <= 8) || (pieces[j].type >= 12)) && (((pieces[j].type != 7) && (pieces[j].type != 8)) || (pieces[j].currentIndex < 16))) {
								// Pieces below type 7 are tipped in this piece's direction. Types
								// 7, 8, 12 and 13 are instead marked moved and settled with a
								// sound, and this piece is marked merged.
								if ((pieces[j].type == 1) || (pieces[j].type == 3) || (pieces[j].type == 5) || (pieces[j].type > 6)) {
									this.selected = true;
									pieces[j].linkedIndex = this.index;
									if (pieces[j].type < 7) {
										this.merged = false;
										pieces[j].advance(this.flipped);
										break;
									}
									if ((pieces[j].type == 7) || (pieces[j].type == 8)) {
										this.sounds.playTntA();
									} else if ((pieces[j].type == 12) || (pieces[j].type == 13)) {
										this.sounds.playTntB();
									}
									pieces[j].moved = true;
									pieces[j].settled = true;
									this.merged = true;
								} else if ((pieces[j].type == 2) || (pieces[j].type == 4) || (pieces[j].type == 6)) {
									if (pieces[j].type != 2) {
										if ((this.type != 3) && (this.linkedIndex != -1)) {
											pieces[j].linkedIndex = this.index;
										}
										pieces[j].advance(this.flipped);
									}
									if (this.linkedIndex != -1) {
										this.selected = true;
										this.merged = true;
										break;
									}
									this.bumped = true;
								}
							}
							break;
						}
					}
					// Pause the animation while resting on a hit, standing on empty ground at
					// position 0, or at position 6 on solid ground; type 3 also stops once
					// removed.
					if (((this.selected) && (this.currentIndex == 5)) || ((this.selected) && (this.merged) && (this.currentIndex == 2)) || ((this.currentIndex == 6) && (tile != 0) && (this.type != 3)) || ((this.type == 3) && (this.removed)) || ((tile == 0) && (this.currentIndex == 0))) {
						return false;
					}
					// At the last position the sprite shifts width-8+3 pixels forward before
					// nextFrame, 25 for a 30-pixel sprite.
					if (!this.bumped) {
						if (this.currentIndex >= getFrameCount() - 1) {
							if (!this.flipped) {
								moveBy(this.width - 8 + 3, 0);
							} else {
								moveBy(-(this.width - 8 + 3), 0);
							}
							if (this.type == 3) {
								syncPosition(true);
							}
						}
						nextFrame();
					} else if (this.currentIndex == 0) {
						if (!this.flipped) {
							moveBy(-(this.width - 8), 0);
						} else {
							moveBy(this.width - 8, 0);
						}
						setFlipped(!this.flipped);
						this.bumped = false;
					} else {
						previousFrame();
					}
					// At position 6 the ground under the far end is checked again; no ground sets
					// stalled.
					if (this.currentIndex == 6) {
						int footX = this.x;
						int footY = this.y + this.height;
						if (!this.flipped) {
							footX += this.width - 4;
						}
						tile = cellAt(footX, footY);
						if (tile == 0) {
							this.stalled = true;
						}
					}
					return false;
				}
			} else {
				// Types 12 and 13 play their order once and are then removed; while at position 2
				// they call startCannon with their position and facing.
				if (this.removed) {
					return false;
				}
				if (this.currentIndex < getFrameCount() - 1) {
					nextFrame();
				} else {
					this.moved = false;
					this.removed = true;
				}
				if (this.currentIndex == 2) {
					int xDir = 1;
					if (this.flipped) {
						xDir = -1;
					}
					DominoCanvas.startCannon(this.x, this.y, xDir);
				}
			}
		} else {
			// Idle pieces below type 7 do nothing. Higher types hold a single frame while waiting
			// and get their full sequence back once waiting is clear.
			if (this.type < 7) {
				return false;
			}
			if (this.waiting) {
				if ((this.type == 7) || (this.type == 8)) {
					this.setOrder(new int[]
					{
						11
					});
					this.waiting = false;
				} else if ((this.type == 9) || (this.type == 12) || (this.type == 13)) {
					this.setOrder(new int[]
					{
						4
					});
					this.waiting = false;
				} else if ((this.type == 10) || (this.type == 11)) {
					this.setOrder(new int[]
					{
						3
					});
					this.waiting = false;
				}
			} else if (getFrameCount() == 1) {
				if ((this.type == 7) || (this.type == 8)) {
					this.setOrder(fallSteps);
				} else if (this.type == 9) {
					this.setOrder(fourStepSeq);
				} else if ((this.type == 10) || (this.type == 11)) {
					this.setOrder(threeStepSeq);
				} else if ((this.type == 12) || (this.type == 13)) {
					this.setOrder(sevenStepSeq);
				}
			}
		}
		return false;
	}
	/**
	 * Set for all bricks at once; tick plays its landing, launch and hit sounds through this
	 * player.
	 */
	public static void setSounds(SoundPlayer value)
	{
		sounds = value;
	}
}
