/*
 * Runs the game's front-end menu: a sound prompt, two timed logos with a loading bar, and then a
 * one-item-at-a-time carousel for the main, pause and options menus, with scrolling credits and
 * help panels. setup loads images and picks the item list, paint draws whichever phase is active
 * and advances its animations, and handleKey moves between phases and starts actions. handleKey
 * only sets slideDirection; the next paint calls animate the slide and finally change selected.
 * Static fields (screen size, text panel, smoke frame, shared option labels) are shared by every
 * instance.
 */
package unnamed;

import JAdomino.JAmain;

import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MenuScreen {
	/**
	 * Menu type that the options screen's Back item returns to; -1 when no return is pending.
	 */
	private int returnMode;

    /**
     * Updated from paint's arguments on every frame; fillGradient and the ScrollText panels built
     * in handleKey read these values.
     */
    public static int screenWidth;
    public static int screenHeight;

    /**
     * Set by close and by Resume; while true paint draws nothing. setup clears it.
     */
    public boolean closed = false;
    /**
     * While non-null, paint and handleKey hand everything to this panel; paint drops it once its
     * own paint returns true.
     */
    private static ScrollText textPanel = null;
    private static final Font menuFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    private String[] menuItems;
    private static final String[] mainItems = {"Start", "Continue", "Options", "Quit", "Credits", "Help"};
    private static final String[] pauseItems = {"Resume", "Undo Move", "Restart", "Options", "Quit"};
    /**
     * Entries 1 to 3 are rewritten in place by setup and handleKey; the array is static, so the
     * labels persist across menus and instances.
     */
    private static final String[] optionItems = {"Back", "Sound ON", "Backgr. ON", "Camera ON"};

    private final static String[] helpText = {
        "--THE STORY--|Domino toppling mania is sweeping the world and "
        + "Gus the young dragon has signed up for the World Domino Quake Championship. " +
        "You must help him find the right solution to each puzzle, which means toppling "
        + "all of the bricks and ensuring the green brick is the last to fall.|Along the way "
        + "you will discover many useful objects - springs, cannons, dynamite and springboards. "
        + "Use them wisely! The puzzles are set in exotic locations around the world, "
        + "from Rapa Nui Island to India, visiting the ancient Aztecs ruins and the golden " +
        "sands of the Sphinx on the way.||--INSTRUCTIONS--|DPad or 4,6,8,2:|    Move Left, " +
        "Right, Up or Down|1:|    Push start Brick|3:|    Use a Time Bonus Key|5 or FIRE:|    Pick up or release " +
        "a brick or object|7:|    Undo last move|9:|    Dynamic Camera ON-OFF|Left Soft Key or Star:|    In-game Help" +
        "|Right Soft Key or Hash:|    Enter option menu||Have Fun !!!|", };

    private static final String[] creditsText = {
    	"DominoQUAKE - CREDITS||"
        + "Executive Producer|" + "    Dario Fenwick||"
        + "Game Design|" + "    Tomas Berg|"
        + "    Dario Fenwick||" + "Programming|"
        + "    Tomas Berg||" + "Graphics|"
        + "    Ivo Sandler|" + "    Clara Holm||" + "Sound Design|"
        + "    Tomas Berg|" + "    Dario Fenwick|"    + "||Copyright 2006 Brightfold||", };
    /**
     * Index of the centred label; paint also draws menuItems[selected + 1] just to its right for
     * the slide.
     */
    private int selected = 0;
    private Image backgroundImage = null;
    private Image titleImage = null;
    private Image smokeImage = null;
    private Image arrowImage = null;
    private int menuType;
    /**
     * Stored by setup so that loadMenu, showPauseMenu and the options transitions can reload
     * without being given the paths again.
     */
    private static String basePath = "";
    private static String assetDir = "";
    private static Random random;
    private SoundPlayer soundPlayer;
    /**
     * -1 means the logo phase is over. The sound prompt keeps resetting it, so the first logo's
     * four seconds begin only after the prompt is answered.
     */
    public long logoStartTime = -1;
    /**
     * Idle clock: fifteen seconds without input on the main menu switches to demo mode.
     */
    public long lastInputTime = 0;
    /**
     * The smoke sheet holds frames side by side, each a third of the image width.
     */
    private static int smokeFrameWidth;
    /**
     * Animation counter from 0 to 12; both plumes rise one pixel per step of it.
     */
    private static int smokeFrame = 0;
    /**
     * Row 0 positions the first smoke plume, row 1 the second.
     */
    private static final int[][] smokeOffsets = new int[][]{
        {92, 73},
        {103, 71}
    };
    public Image logoImage = null;
    public int slideOffset = 0;
    /**
     * Limits the arrow highlight flash to once every 250 ms.
     */
    public long arrowTime = 0;
    /**
     * Starts true, so the first thing shown is the sound question.
     */
    public boolean soundPromptShown = true;
    /**
     * Set when the prompt is answered NO; applied on a later key press, once a sound player is
     * available.
     */
    private static boolean disableSound = false;
    
	/**
	 * setup runs first, then the logo timer starts, so the logo phase follows the sound prompt.
	 */
	private MenuScreen(String basePath, String assetDir,String backgroundFile, String titleFile, int menuType, int returnMode) {
		setup(basePath,assetDir, backgroundFile,  titleFile,  menuType, returnMode);
        logoStartTime = System.currentTimeMillis();
	}
    
	/**
	 * Builds the main menu with no return mode. game is assigned after setup, which does not use
	 * it.
	 */
	public MenuScreen(DominoCanvas dominoCanvas,String basePath, String assetDir, String backgroundFile, String titleFile) {
		this(basePath, assetDir, backgroundFile, titleFile, 0, -1);
		game=dominoCanvas;
    }
	/**
	 * Reloads the main menu with new images, reusing the stored paths.
	 */
	public final void loadMenu(String backgroundFile, String titleFile)
	{
		setup(basePath,assetDir, backgroundFile, titleFile, 0, -1);
	}
	/**
	 * Passes null file names, so the background and title already loaded stay on screen behind the
	 * pause items.
	 */
	public final void showPauseMenu()
	{
		setup(basePath,assetDir,null, null, 1, -1);
	}
	/**
	 * Reloads the images and item list for a menu type: 0 for main, 1 for pause, 2 for options.
	 * returnMode records which menu the options screen goes back to.
	 */
	private void setup(String basePath, String assetDir,String backgroundFile, String titleFile, int menuType, int returnMode) {
        this.menuType = menuType;
        MenuScreen.basePath = basePath;
        MenuScreen.assetDir = assetDir ;
        this.returnMode = returnMode;

        // A null name leaves the current image in place; the pause and options menus rely on this
        // to keep the main menu's artwork.
        if (backgroundFile != "" && backgroundFile != null) {
            backgroundImage = ImageCache.getImage(basePath + backgroundFile ,JAmain.cacheit); 
        }
        if (titleFile != "" && titleFile != null) {
            titleImage = ImageCache.getImage(basePath + titleFile,JAmain.cacheit);
        }
        // Arrows and smoke load only when missing, that is on the first setup or after close has
        // released them.
        if (arrowImage == null) {
            arrowImage = ImageCache.getImage(basePath + "arrows.png",JAmain.cacheit);
        }
        if (smokeImage == null) {
            smokeImage = ImageCache.getImage(basePath + "smoke.png", JAmain.cacheit);
            smokeFrameWidth = smokeImage.getWidth() / 3;
            smokeFrame = 0;
        }

        // Any other menuType keeps the previous item list.
        switch (menuType) {
            case 0: // MAIN MENU
                menuItems = mainItems;
                break;
            case 1: // PAUSE MENU
                menuItems = pauseItems;
                break;
            case 2: // OPTION MENU
                menuItems = optionItems;
                // The label reads ON only when a player has already been taken from DominoCanvas
                // and both music and effects are enabled.
                if ((soundPlayer != null) && SoundPlayer.musicEnabled && SoundPlayer.soundEnabled) {
                    optionItems[1] = "Sound ON";
                } else {
                    optionItems[1] = "Sound OFF";
                }
                break;
        }

        // a stored record preselects "Continue" in the main menu
        ResourceReader.openStore("JADNMQ");
        // The store is opened only for this check and closed right after; every menu other than
        // the main one starts at the first item.
        if ((ResourceReader.readLastRecord() != null) && (menuType == 0)) {
            selected = 1;
        } 
        else {
            selected = 0;
        }
        ResourceReader.closeStore();

        if (random == null) {
            random = new Random();
            random.setSeed(System.currentTimeMillis());
        }

        // Reopening the menu restarts the idle clock, so the demo timeout counts from the menu
        // change.
        closed = false;
        JAmain.Systemgc();
        lastInputTime = System.currentTimeMillis();
        ResourceReader.selectFont(0);
        
    }
    
    /**
     * Number of fraction bits in fillGradient's fixed-point colour and height steps.
     */
    public int fixedShift = 8;

    /**
     * Paints steps + 1 horizontal bands, from endColor at the top to startColor at the bottom.
     * With 0x4ddc to 0xdddd and 32 steps, green moves by 1152 per step (144 in 8.8 fixed point /
     * 32), so the top band has green 221 and the bottom band green 77.
     */
    private void fillGradient(Graphics graphics, int startColor, int endColor, int steps) {


        // Splits each colour into its red, green and blue channels.
        int r1 = (startColor & 0xff0000) >> 16;
        int g1 = (startColor & 0x00ff00) >> 8;
        int b1 = (startColor & 0x0000ff);

        int r2 = (endColor & 0xff0000) >> 16;
        int g2 = (endColor & 0x00ff00) >> 8;
        int b2 = (endColor & 0x0000ff);

        // Scaling by 2^fixedShift before dividing keeps the fractional part of each channel's
        // per-step change; steps must not be zero.
        int rStep = ((r2 - r1) << fixedShift) / steps;
        int gStep = ((g2 - g1) << fixedShift) / steps;
        int bStep = ((b2 - b1) << fixedShift) / steps;

        // Band height is derived from screenHeight, in the same fixed point. For example, a height
        // of 208 with 32 steps gives 1664, which is 6 pixels per band, so 33 bands cover 198 rows.
        int h = (screenHeight << fixedShift) / steps;


        graphics.setClip(0, 0, screenWidth, screenHeight);
        int y = 0;
        // s counts down, so the first band drawn, at y 0, has the full step added and shows
        // endColor.
        for (int s = steps; s >= 0; s--) {
            int r = r1 + ((s * rStep) >> fixedShift);
            int g = g1 + ((s * gStep) >> fixedShift);
            int b = b1 + ((s * bStep) >> fixedShift);
            graphics.setColor((r << 16) | (g << 8) | b);
            // Band height is cut to whole pixels, which can leave rows unfilled at the bottom.
            graphics.fillRect(0, y, screenWidth, h >> fixedShift);
            y += (h >> fixedShift);
        }
        // The leftover rows take the last colour set, startColor; with the 208-pixel example, 10
        // rows.
        if (y < screenHeight) {
            graphics.fillRect(0, y, screenWidth, screenHeight - y);
        }
    }

    /**
     * Runs one phase per call, in this order: closed, idle timeout, sound prompt, logos, text
     * panel, then the carousel.
     */
    public final void paint(Graphics graphics, int width, int height)
    {
        if (closed) {
            return;
        }

       
        // Demo starts only on the main menu, with no prompt, loading, logo or text panel active
        // and no input for 15 seconds.
        if (!DominoCanvas.loadSoundRequest && !soundPromptShown && textPanel == null && logoStartTime == -1 && System.currentTimeMillis() - lastInputTime > 15000 && this.menuType == 0) {
            DominoCanvas.demoMode = true;
            this.close(false);
            return;
        }
        

        screenWidth = width;
        screenHeight = height;
        graphics.setClip(0, 0, width, height);
        graphics.setColor(0x00ccff);
        graphics.fillRect(0, 0, width, height);

        ResourceReader.selectFont(0);
        if (soundPromptShown) {
            this.fillGradient(graphics, 0x4ddc, 0xdddd, 32);

            String msg = "Enable Sound?";
            int w = ResourceReader.measureWidth(msg);
            ResourceReader.drawString(graphics, msg, (width - w) / 2, height / 2);

            // NO sits under the left soft key and YES under the right, matching the HELP and
            // OPTION bits checked in handleKey.
            msg = "NO";
            ResourceReader.drawString(graphics, msg, 0, height - ResourceReader.getLineHeight());

            msg = "YES";
            w = ResourceReader.measureWidth(msg);
            ResourceReader.drawString(graphics, msg, width - w, height - ResourceReader.getLineHeight());

            // Keeps the logo timer fresh while the question is on screen.
            logoStartTime = System.currentTimeMillis();
            return;
        } 
        else if (logoStartTime != -1 || DominoCanvas.loadSoundRequest) {
            if (logoImage == null) {
                try {
                    if (logoIndex == 0) {
                        logoImage = Image.createImage(basePath + "finesse.png");
                    } 
                    else if (logoIndex == 1) {
                        logoImage = Image.createImage(basePath + "javart.png");
                    }
                } catch (Exception e) {
                }
            }

            // After four seconds, and only once loading has finished, the first logo gives way to
            // the second, and the second ends the phase. While loading continues the current logo
            // stays up.
            if ((System.currentTimeMillis() - logoStartTime >= 4000) && !DominoCanvas.loadSoundRequest) {
                if (logoIndex == 0) {
                    logoIndex++;
                    logoImage = null;
                    logoStartTime = System.currentTimeMillis();
                } 
                else {
                    logoStartTime = -1;
                }
            } 
            else {
                graphics.drawImage(logoImage, (width - logoImage.getWidth()) >> 1, (height - logoImage.getHeight()) >> 1, Graphics.TOP | Graphics.LEFT);
            }

            // BAR
            graphics.setColor(0xff0000);
            // Progress is a percentage; 50 on a 176-pixel screen gives an 88-pixel bar.
            graphics.fillRect(0, (height - 12), (width * DominoCanvas.loadProgress) / 100, 10);

            // Time spent on logos counts as input, so the demo timeout starts when the menu
            // appears.
            lastInputTime = System.currentTimeMillis();
            return;
        }

        // Frees the logo once the phase is over.
        logoImage = null;

        if (textPanel != null) {
            this.fillGradient(graphics, 0x4ddc, 0xdddd, 32);

            // A true return means the panel has finished; the next paint shows the menu again.
            if (textPanel.paint(graphics)) {
                textPanel = null;
            }
            lastInputTime = System.currentTimeMillis();
            return;
        }

        // Alternates pauses with bursts of smoke: a reset paint plus 29 countdown paints without
        // smoke, then 13 paints of smoke (smokeFrame 0 to 12). The countdown only runs while
        // smokeFrame is 0.
        if (smokeTimer <= 0 && smokeFrame == 0) {
            smokeTimer = 30;
        } 
        else if (smokeFrame == 0) {
            smokeTimer--;
        }

        if (backgroundImage != null) {
            int backgroundX = (width - backgroundImage.getWidth()) / 2;
            int backgroundY = (height - backgroundImage.getHeight()) / 2;
            graphics.drawImage(backgroundImage, backgroundX, backgroundY, Graphics.TOP | Graphics.LEFT);

            if (smokeTimer <= 0) {
                // Each plume is clipped to one frame width and moved up by smokeFrame pixels;
                // shifting the image left by whole frame widths selects the sheet column.
                int smokeX = (width - smokeFrameWidth - backgroundImage.getWidth()) / 2;
                int smokeY = (height - smokeImage.getHeight() - backgroundImage.getHeight()) / 2;
                graphics.setClip(
                        smokeX + smokeOffsets[0][0], smokeY + smokeOffsets[0][1] - smokeFrame,
                        smokeFrameWidth, smokeImage.getHeight());
                // The first plume steps its column every four counts and the second every three,
                // so at smokeFrame 6 they show columns 1 and 2.
                graphics.drawImage(smokeImage,
                        smokeX + smokeOffsets[0][0] - smokeFrameWidth * (smokeFrame / 4), smokeY + smokeOffsets[0][1] - smokeFrame,
                        Graphics.TOP | Graphics.LEFT);

                graphics.setClip(
                        backgroundX + smokeOffsets[1][0] - (smokeFrameWidth / 4), smokeY + smokeOffsets[1][1] - smokeFrame,
                        smokeFrameWidth, smokeImage.getHeight());
                graphics.drawImage(smokeImage,
                        backgroundX + smokeOffsets[1][0] - smokeFrameWidth * (smokeFrame / 3) - (smokeFrameWidth / 4), smokeY + smokeOffsets[1][1] - smokeFrame,
                        Graphics.TOP | Graphics.LEFT);


                // Wrapping to 0 ends the burst and lets the countdown above restart.
                smokeFrame++;
                if (smokeFrame > 12) {
                    smokeFrame = 0;
                }

                // Restores the full clip before the menu band is drawn.
                graphics.setClip(0, 0, width, height);
            }
        }
        int fontHeight = ResourceReader.getLineHeight();
        // The arrow sheet has four columns of equal width.
        int arrowWidth = arrowImage.getWidth() / 4;
        int arrowHeight = arrowImage.getHeight();
        // Width of the text window between the two arrows, which is also the spacing between the
        // current label and the next one.
        int fontScissorOffset = width - arrowWidth * 2;

        int textX = width / 2 - ResourceReader.measureWidth(menuItems[selected]) / 2;
        int textY = height - (fontHeight * 2);

        // With no artwork the band moves to the middle of the screen.
        if ((backgroundImage == null) && (titleImage == null)) {
            textY = height / 2 - fontHeight;
        }

        int offset;
        try {
            graphics.setColor(0xFF9900);
            graphics.fillRect(0, textY - fontHeight / 4, width, fontHeight + (fontHeight / 2));
            graphics.setColor(0x000000);
            graphics.drawRect(-1, textY - fontHeight / 4, width + 2, fontHeight + (fontHeight / 2));

            // Clipping to the text window hides labels that slide beneath the arrows.
            graphics.setClip(arrowWidth, textY, fontScissorOffset, fontHeight * 2);
            // Moving to the next item: each paint covers half the distance left before the next
            // label is centred. A 40-pixel gap moves 20, 10, 5, 2, 1 and 1; then the step is 0,
            // selected advances and the offsets reset.
            if (slideDirection < 0) {
            	int i = (textX + fontScissorOffset + slideOffset
                        - (width / 2 - ResourceReader.measureWidth(menuItems[selected + 1]) / 2)) / 2;
                slideOffset -= i;
                if (i == 0) {
                    selected += -slideDirection;
                    textX = width / 2 - ResourceReader.measureWidth(menuItems[selected]) / 2;
                    slideDirection = 0;
                    slideOffset = 0;
                }
            } 
            else if (slideDirection > 0) {
                if (slideOffset >= 0) {
                    selected--;
                    textX = fontScissorOffset - ResourceReader.measureWidth(menuItems[selected]) / 2;
                    slideOffset = fontScissorOffset - ResourceReader.measureWidth(menuItems[selected + 1]) / 2 - (textX + fontScissorOffset);
                } 
                else {
                    slideOffset = slideOffset / 2;
                    if (slideOffset == 0) {
                        slideDirection = 0;
                    }
                }
            }

            ResourceReader.drawString(graphics, menuItems[selected], textX + slideOffset, textY);
            // On the last item, menuItems[selected + 1] is out of range, and the catch below ends
            // the text step after the current label has been drawn.
            ResourceReader.drawString(graphics, menuItems[selected + 1], textX + fontScissorOffset + slideOffset, textY);

        } catch (Exception e) {
        }

        // Centres the arrows vertically on the label band.
        offset = (textY + fontHeight) - (fontHeight / 2) - (arrowHeight / 2);

        int left = 0;
        int right = 0;

        // For one paint in every 250 ms both arrows switch to their highlighted columns.
        if (System.currentTimeMillis() - arrowTime > 250) {
            left = 2;
            right = 2;
            arrowTime = System.currentTimeMillis();
        }

        // No highlight on a side that has no neighbouring item.
        if (selected <= 0) {
            left = 0;
        } 
        else if (selected >= menuItems.length - 1) {
            right = 0;
        }

        graphics.setClip(0, offset, arrowWidth, arrowHeight);
        // The left arrow uses column 0, or column 2 when highlighted; the right arrow below uses
        // column 1 or 3.
        graphics.drawImage(arrowImage, -left * arrowWidth, offset, Graphics.TOP | Graphics.LEFT);
        graphics.setClip(width - arrowWidth * 1, offset, arrowWidth, arrowHeight);
        graphics.drawImage(arrowImage, width - (arrowWidth * 1) - (right * arrowWidth) - arrowWidth, offset, Graphics.TOP | Graphics.LEFT);

        graphics.setClip(0, 0, width, height);
    }

    /**
     * Releases the artwork so setup reloads arrows and smoke next time, then starts the game; init
     * is true only for Continue.
     */
    private void close(boolean init) {
        closed = true;
        backgroundImage = null;
        titleImage = null;
        smokeImage = null;
        arrowImage = null;
        game.startGame(init);		
    }
	
	/**
	 * -1 slides to the next item, 1 to the previous, 0 when idle. Set by handleKey and cleared by
	 * paint; keys are ignored while it is non-zero.
	 */
	public int slideDirection = 0;
	public DominoCanvas game = null;
	/**
	 * 0 for the first logo, 1 for the second.
	 */
	public int logoIndex = 0;

    /**
     * Keys pass through the same gates as paint: prompt, sound loading, logos, text panel and an
     * active slide, before reaching the menu items.
     */
    public final void handleKey(int key) {
        if (soundPromptShown) {
            // The left soft key answers NO and the right answers YES, matching the labels painted;
            // any other key is ignored while the question is shown.
            if (((key & DominoCanvas.HELP) != 0) || ((key & DominoCanvas.OPTION) != 0)) {
            	soundPromptShown = false;
            	DominoCanvas.loadSoundRequest = true;


                if ((key & DominoCanvas.HELP) != 0) {
                    disableSound = true;
                } 
                else {
                    disableSound = false;
                }
            }
            return;
        } 
        else if (DominoCanvas.loadSoundRequest && (soundPlayer == null)) {
            return;
        } 
        else if (soundPlayer == null) {
            soundPlayer = DominoCanvas.soundPlayer;
        }

        // The stored NO answer turns off music and effects once.
        if (disableSound) {
            SoundPlayer.setEnabled(false, false);
            disableSound = false;
        }

        if (logoStartTime != -1) {
            return;
        }

        if (textPanel != null) {
            textPanel.handleKey(key);
            return;
        }

        if (slideDirection != 0) {
            return;
        }

        // FIRE selects, LEFT moves to the previous item and RIGHT to the next.
        // Previous and next only act when a neighbouring item exists.
        if ((key & DominoCanvas.MASK_FIRE) != 0) {
            this.lastInputTime = System.currentTimeMillis();
            switch (menuType) {
                case 0: // PRINCIPALE
                    // Start and Continue both leave demo mode; close marks the menu closed, so
                    // nothing else runs on a later paint.
                    if (selected == 0) {
                        DominoCanvas.demoMode = false;
                        close(false);
                    }
                    if (selected == 1) {
                        DominoCanvas.demoMode = false;
                        close(true);
                    }
                    if (selected == 2) {
                        // Opens options with 0 as the return mode, so Back leads to the main menu.
                        this.setup( basePath,  assetDir, null, null, 2, menuType);
                    }
                    if (selected == 3) { // Quit
                        DominoCanvas.stopGame();
                    }
                    if (selected == 4) {
                        if (textPanel == null) {
                            // Panels are sized from the last painted screen dimensions.
                            textPanel = new ScrollText(creditsText[0], 0, 0, screenWidth, screenHeight, 8, 6, menuFont, 0x000800);
                        }
                    }
                    if (selected == 5) {
                        if (textPanel == null) {
                            textPanel = new ScrollText(helpText[0], 0, 0, screenWidth, screenHeight, 8, 6, menuFont, 0x000800);
                        }
                        return;
                    }
                    break;
                case 1: // PAUSA
                    // Resume closes the menu directly and keeps the loaded images, unlike close.
                    if (selected == 0) { // Resume
                    	closed = true;
                    	DominoCanvas.setPaused(false);
                    }
                    if (selected == 1) { // Undo
                        DominoCanvas.undoMove();
                        DominoCanvas.setPaused(false);
                    }
                    if (selected == 2) { // Retry
                        DominoCanvas.retryLevel();
                        DominoCanvas.setPaused(false);
                    }
                    if (selected == 3) { // Options
                        // Passing 1 as the return mode makes Back lead to the pause menu.
                        this.setup(basePath,assetDir, null, null, 2, menuType);
                    }
                    if (selected == 4) { // Quit
                    	game.resetLevel();
                    }
                    break;
                case 2: // OPTIONS
                    if (selected == 0) {
                        // Null file names keep the background that was shown before.
                        this.setup( basePath,  assetDir,null, null, returnMode, -1);
                        break;
                    }
                    if (selected == 1) // SOUND
                    {
                    	// Flips music and effects separately; the label shows ON only when both
                    	// end up enabled.
                    	SoundPlayer.setEnabled(!SoundPlayer.musicEnabled, !SoundPlayer.soundEnabled);
                        if ((SoundPlayer.musicEnabled) && (SoundPlayer.soundEnabled)) {
                            optionItems[1] = "Sound ON";
                        } 
                        else {
                            optionItems[1] = "Sound OFF";
                        }
                        break;
                    }
                    if (selected == 2) // BACKGROUND
                    {
                        // The label shows OFF while skyGradient is true and ON while it is false.
                        DominoCanvas.skyGradient = !DominoCanvas.skyGradient;
                        if (DominoCanvas.skyGradient) {
                            optionItems[2] = "Backgr. OFF";
                        } 
                        else {
                            optionItems[2] = "Backgr. ON";
                        }
                        break;
                    }
                    if (selected == 3) // CAMERA
                    {
                        DominoCanvas.manualCamera = !DominoCanvas.manualCamera;
                        if (DominoCanvas.manualCamera) {
                            optionItems[3] = "Camera OFF";
                        } 
                        else {
                            optionItems[3] = "Camera ON";
                        }
                    }
                    break;
            }

        } 
        else if (((key & DominoCanvas.MASK_LEFT) != 0) && ((selected - 1) >= 0)) { // Previous item
            this.soundPlayer.playMenu();
            this.lastInputTime = System.currentTimeMillis();
            slideDirection = 1;
            return;
        } 
        else if (((key & DominoCanvas.MASK_RIGHT) != 0) && ((selected + 1) < menuItems.length)) { // Next item
            this.soundPlayer.playMenu();
            this.lastInputTime = System.currentTimeMillis();
            slideDirection = -1;
        }
    }
    /**
     * Number of paints left in the pause before the next smoke burst; paint counts it down only
     * between bursts.
     */
    public long smokeTimer = 0;


  


}
