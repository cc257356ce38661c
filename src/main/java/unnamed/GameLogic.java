/*
 * Runs a small tile-rotation puzzle game as one state machine driven from outside. update(delta)
 * advances timers, menus, board animation and name entry, and paint(graphics) draws whatever
 * screenState and menuState select. keyPressed and keyReleased only set flags, timers and queue
 * slots, which the next update consumes. loadLevel writes a level's solution into tiles, copies it
 * into shownTiles unless resuming, scrambles it with random turns, loads sprites and switches to
 * play. During play, queued moves and turns animate over slideDuration and rotateDuration, and
 * each finished turn goes through shiftTiles, which compares the board with the solution. SaveData
 * receives unlocked levels, best times and the board in progress.
 */
package unnamed;

import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * All state lives in the instance fields below, and update, paint and the key handlers read and
 * write them with no locking. initialize must run before any other method, because it allocates
 * the grids, the action queue and the flag arrays that the rest of the class indexes without null
 * checks.
 */
public final class GameLogic {

    /**
     * Slide and turn animations advance only while this is true. When it is false, the next update
     * after an action starts treats the step as finished, the same path as running out of time.
     */
    private boolean running;
    /**
     * Solution layout of the current level as a 10 by 10 grid of element codes, 1 to 5, with 0 for
     * an empty cell. Only loadLevel writes it, so moves never change it, and shiftTiles compares
     * shownTiles against it to detect a solved board.
     */
    private byte[][] tiles;
    /**
     * Board as the player sees it, permuted by shiftTiles and passed to saveData.save. The cover
     * screen replaces the array with saveData.getBoard(), so a resumed level keeps the saved
     * arrangement instead of a copy of tiles.
     */
    private byte[][] shownTiles;
    /**
     * Drawing angle of each cell in degrees, passed to the sprite draw calls. At rest it is a
     * multiple of 90, and during a turn animation it holds values in between.
     */
    private int[][] rotations;
    /**
     * Horizontal pixel displacement of a tile from its cell centre while a turn animates;
     * shiftTiles zeroes it for every arm cell it commits.
     */
    private int[][] offsetsX;
    /**
     * Vertical counterpart of offsetsX, set and cleared in the same places.
     */
    private int[][] offsetsY;
    /**
     * Packed positions (row * 10 + col) of the five cells of the cross being turned. 100 marks an
     * idle entry, a value that no board cell packs to, so paint matches none of them.
     */
    private int[] rotatingCells;
    /**
     * True while the action at the head of the queue is a turn (code 5) rather than a cursor move.
     * It picks which timing branch update uses and whether paint draws the turning cells in a
     * second pass.
     */
    private boolean firing;
    /**
     * Packed positions where the cursor may stand. loadLevel fills it, and both the random
     * scramble and the move check in update read it; its capacity of 100 exceeds the 64 inner
     * cells that can qualify.
     */
    private int[] validCells;
    /**
     * Number of filled entries in validCells; at most 64, so a byte holds it.
     */
    private byte validCellCount;
    /**
     * Cursor centre as row * 10 + col, for example 44 for row 4, column 4; the four neighbours are
     * at -10, -1, +1 and +10.
     */
    private int cursorPos;
    /**
     * Cell the cursor is sliding toward. It equals cursorPos when no move is animating or when a
     * move was rejected, which keeps updateCursor from offsetting the pointer.
     */
    private int targetPos;
    /**
     * Edge length of one board cell in pixels. It scales the tile positions, the slide distance
     * and the turn offsets.
     */
    public static int cellSize = 9;
    /**
     * Frame size in pixels of the cross-shaped cursor sprite built in loadLevel.
     */
    public static int crossSize = 33;
    /**
     * Pixel x of the left edge of column 0. Each level sets it together with boardY.
     */
    private int boardX;
    private int boardY;
    /**
     * Centre of the cursor sprite, recomputed by updateCursor from cursorPos and the slide in
     * progress.
     */
    private int pointerX;
    private int pointerY;
    /**
     * Pixels the cursor has travelled toward targetPos during a slide, from 0 up to cellSize.
     * During a turn it is also scaled from the timer but has no visible effect there.
     */
    private int slideOffset;
    /**
     * Degrees of the turn in progress, from -1 to 89, passed to the cursor sprite so it spins with
     * the tiles. It is 0 at rest.
     */
    private int rotateStep;
    /**
     * Wall-clock time at which the held action was last queued, used to space out the auto-repeat.
     */
    private long lastQueueTime;
    /**
     * Milliseconds between repeated enqueues while a play key stays down.
     */
    public static long queueInterval = 400L;
    /**
     * FIFO of pending action codes 1 to 9, with 0 marking a free slot. The head is at index 0, and
     * entries stay packed toward the front because removal always shifts the rest down.
     */
    private byte[] actionQueue;
    /**
     * Queue length. initialize sizes actionQueue from it, while the loops read it again each time,
     * so it must not change after initialize.
     */
    public static byte queueCapacity = 5;
    /**
     * Raised while update appends to or shifts actionQueue, and lowered when it is done.
     */
    private boolean queueBusy;
    /**
     * Action code of the key still held during play. keyReleased clears it only when that same key
     * goes up.
     */
    private byte heldAction;
    /**
     * Milliseconds into the animation of the head action. Time left over past the end of a step
     * carries into the next queued action.
     */
    private long actionTimer;
    /**
     * Length of one cursor slide in milliseconds.
     */
    public static long slideDuration = 200L;
    /**
     * Length of one quarter-turn animation in milliseconds.
     */
    public static long rotateDuration = 300L;
    /**
     * True while update is animating the head of actionQueue. It drops once the queue empties.
     */
    private boolean queueActive;
    private Random random;
    private RotatedImages elementSprite1;
    private RotatedImages elementSprite2;
    private RotatedImages elementSprite3;
    private RotatedImages elementSprite4;
    private RotatedImages elementSprite5;
    private RotatedImages cursorSprite;
    private Image backgroundImage;
    private Image overlayImage;
    private Image levelTipImage;
    private Image listTopImage;
    private Image listMiddleImage;
    private Image scrollThumbImage;
    private Image arrowsImage;
    private Image outroImage;
    private Image numbersImage1;
    private Image numbersImage2;
    /**
     * Bitmap font for the menu and panel texts, created on the logo screen; drawText receives a
     * line position, a first line, a line count, a text id and a style.
     */
    private BitmapFont texts;
    /**
     * Bitmap font for names and the key pop-up, created on the cover screen; its charsTotal also
     * serves as the padding character code.
     */
    private BitmapFont textFont;
    /**
     * Persistent store, created on the cover screen; unlocked flags, best times, names and the
     * saved board all come from it.
     */
    private SaveData saveData;
    /**
     * Current screen code, tested at the top of update, paint and both key handlers.
     */
    private int screenState;
    /**
     * Submenu code for the main menu and the pause panel: 0 main list, 1 level list, 2 best-times
     * table, 3 help text, 5 and 6 confirmations inside a game, 7 exit confirmation.
     */
    private int menuState;
    private boolean upPressed;
    private boolean downPressed;
    private boolean leftPressed;
    private boolean rightPressed;
    private boolean selectPressed;
    private boolean cancelPressed;
    private boolean clearPressed;
    /**
     * Set by a key press and again every 300 ms (500 ms on the name screen) while a key is held.
     * It lets a held direction step once per period, and update clears it after acting.
     */
    private boolean repeatPending;
    /**
     * Highlighted entry of the current list. -1 is the top entry of the pause panel, and 0 is the
     * continue entry, which is reachable only when hasSavedGame is set.
     */
    private int menuIndex;
    private Image splashImage;
    private Image developerLogoImage;
    private Image coverImage;
    private Image menuImage;
    private Image loadBarImage;
    private Image loadFillImage;
    private Image tableTopImage;
    private Image tableMiddleImage;
    private Image tableBottomImage;
    private Image playerImage;
    private Image tipIcon;
    /**
     * Shared timer for screen durations, the key repeat, the solved delays and the multi-tap hold;
     * each screen resets it on entry or exit.
     */
    private long stateTimer;
    /**
     * Name-entry timer; once it passes 700 ms with no key held, the pending character is inserted.
     */
    private long charTimer;
    /**
     * False on arrival at a screen. Update then runs that screen's one-time setup and sets it;
     * paint also reads it on screens 4 and 5.
     */
    private boolean stateEntered;
    /**
     * Any key on screens 0 to 2 sets it to end them early. Screen 9 clears it without checking it.
     */
    private boolean skipRequested;
    private boolean hasSavedGame;
    /**
     * One unlock flag per level, indexed like levelIndex. The level list skips false entries, and
     * paint dims them.
     */
    private boolean[] levelUnlocked;
    /**
     * Read from the save. When set, each sprite is built with 5 frames instead of 1.
     */
    private boolean smoothRotation;
    /**
     * Accumulates milliseconds and toggles cursorVisible every 500 ms.
     */
    private long blinkTimer;
    /**
     * Blink phase that paint uses to highlight prompts and to show the text cursor on the name
     * screen.
     */
    private boolean cursorVisible;
    /**
     * Level being played or loaded, from 0 to 8. It selects the layout, images, texts and
     * best-time slot.
     */
    private int levelIndex;
    /**
     * Set by update whenever it switches to screen 6 for a new level; loadLevel clears it.
     */
    public boolean levelChanged;
    private GameCanvas canvas;
    /**
     * Percentage shown by the load bar; loadLevel raises it in steps and repaints after each.
     */
    private int loadProgress;
    /**
     * True while the level introduction panel covers the board. Play input then scrolls text
     * instead of queuing actions.
     */
    private boolean introOpen;
    /**
     * True while the hint panel opened by select covers the board, with the same input handling as
     * the introduction.
     */
    private boolean hintOpen;
    /**
     * True while the pause menu covers the board. Screen 4 then uses the menu branch of update and
     * keyPressed.
     */
    private boolean panelOpen;
    // Panel position in thousandths of a pixel
    private int panelY;
    /**
     * Panel velocity in the same units per millisecond. At -500, a panel starting at 160000
     * reaches 0 in 320 ms; at +500 it slides back out.
     */
    private int panelSpeed;
    /**
     * Largest scrollPos for the level text panel, the text's line count minus the 7 visible lines,
     * never below 0. For example, 12 lines give 5.
     */
    private int maxScroll;
    private int scrollPos;
    /**
     * Set once loadLevel has built the sprites, so later levels reuse them until releaseResources
     * clears it.
     */
    private boolean imagesLoaded;
    /**
     * When set, loadLevel keeps shownTiles as loaded from the save and scrambles with zero moves.
     */
    private boolean resumeGame;
    /**
     * True while update runs; it is lowered before each return.
     */
    private boolean updating;
    /**
     * True while paint runs; it is lowered before each return.
     */
    private boolean drawing;
    /**
     * Once set, update and paint return at once.
     */
    public boolean exitRequested;
    /**
     * Set by shiftTiles when shownTiles matches tiles. Update then ignores play input and starts
     * the solved delay.
     */
    private boolean levelSolved;
    /**
     * Set 600 ms after the solve. It triggers the outro image and the wait before the name screen.
     */
    private boolean solvedDelayDone;
    /**
     * Most recent character key on the name screen, with prevKey the one before. Equal values mean
     * the same key was pressed again, which cycles its characters.
     */
    private byte lastKey;
    private byte prevKey;
    /**
     * Key whose character list the pop-up shows; 10 means no pop-up.
     */
    private byte inputMode;
    /**
     * Number of valid entries in charTable for the current key.
     */
    private byte charCount;
    /**
     * Characters offered by the current key, as textFont codes, in cycling order.
     */
    private byte[] charTable;
    /**
     * True from a character-key press until its release, the 700 ms hold, or the key-14 shortcut.
     */
    private boolean keyHeld;
    /**
     * One-based position in charTable of the pending character, or 0 when nothing is pending.
     */
    private byte charIndex;
    /**
     * Name typed on the record screen, at most 6 characters.
     */
    private String nameBuffer;
    /**
     * Character that will be inserted at nameCursor when the pending choice is committed.
     */
    private byte currentChar;
    /**
     * Insertion point in nameBuffer, kept within 0 and its length.
     */
    private int nameCursor;
    /**
     * True when the current key press has not yet been counted toward cycling, so a held key
     * advances only once.
     */
    private boolean charAdvance;
    /**
     * Held state of the delete keys on the name screen; they auto-repeat like left and right.
     */
    private boolean deletePressed;
    /**
     * Play time in milliseconds, including the seconds restored from the save on entry.
     */
    private long playTimeMs;
    /**
     * Unclamped frame time, so the clock counts real time even when animation time is capped.
     */
    private long frameDelta;
    /**
     * Whole seconds of playTimeMs, stopped at 9999, which is also the largest value drawNumber
     * shows.
     */
    private int elapsedSeconds;
    private boolean timeCapped;
    /**
     * Best time per level in seconds; 0 means no record, so no name or number is drawn for that
     * level.
     */
    private int[] bestTimes;
    /**
     * Record holder per level, padded to six characters when stored.
     */
    private String[] bestNames;
    /**
     * Best time of the current level, copied when it loads and shown beside the running clock.
     */
    private int bestTimeOfLevel;
    /**
     * First visible help line; maxHelpScroll is its upper bound.
     */
    private int helpScroll;
    private int maxHelpScroll;

    /**
     * Must run before every other method. It allocates the grids, the queue and the flag arrays,
     * loads the publisher image and clears the input flags, leaving fonts, save data and most
     * images to the screen setups in update.
     */
    public final void initialize(GameCanvas canvas) {
        this.canvas = canvas;
        screenState = 0;
        menuState = 0;
        tiles = new byte[10][10];
        shownTiles = new byte[10][10];
        rotations = new int[10][10];
        offsetsX = new int[10][10];
        offsetsY = new int[10][10];
        rotatingCells = new int[5];
        validCells = new int[100];
        random = new Random();
        // The queue keeps the length queueCapacity has now; every slot starts at 0, the empty
        // marker.
        actionQueue = new byte[queueCapacity];
        heldAction = 0;

        for(int i = 0; i < queueCapacity; ++i) {
            actionQueue[i] = 0;
        }

        queueActive = false;
        queueBusy = false;
        running = true;

        // A failed load leaves splashImage null, and paint skips drawing it.
        try {
            splashImage = Image.createImage("/publisher.png");
        } catch (IOException ex) {
        }

        stateTimer = 0L;
        stateEntered = false;
        skipRequested = false;
        upPressed = false;
        downPressed = false;
        leftPressed = false;
        rightPressed = false;
        selectPressed = false;
        levelUnlocked = new boolean[9];
        levelChanged = false;
        imagesLoaded = false;
        updating = false;
        drawing = false;
        exitRequested = false;
        upPressed = false;
        downPressed = false;
        leftPressed = false;
        rightPressed = false;
        selectPressed = false;
        cancelPressed = false;
        clearPressed = false;
        repeatPending = false;
        charTable = new byte[15];
        bestTimes = new int[9];
        bestNames = new String[9];
    }

    // Draws up to four digits from a digit strip image, leading zeros skipped
    private void drawNumber(Graphics graphics, int value, int digitWidth, int digitHeight, int x, int y, int spacing, int font) {
        // Values above four digits are shown as 9999.
        if (value > 9999) {
            value = 9999;
        }

        int offset = 0;
        boolean started = false;
        // Font 0 draws from the first digit strip and font 1 from the second; with that strip
        // missing, nothing is drawn.
        if (font == 0 && numbersImage1 == null) {
            return;
        }

        if (font == 1 && numbersImage2 == null) {
            return;
        }

        // The divisor walks 1000, 100, 10, 1, so each digit keeps a fixed column and skipped zeros
        // leave blank space. For example, 305 with width 3 and spacing 1 leaves offset 0 empty and
        // draws 3, 0 and 5 at offsets 4, 8 and 12. A value of 0 draws nothing.
        for(int divisor = 1000; divisor > 0; divisor /= 10) {
            int digit;
            if ((digit = value / divisor) != 0) {
                started = true;
            }

            if (started) {
                // The clip shows one digit cell. Shifting the strip left by digit * digitWidth
                // puts glyph number digit under it, so the strip must hold the digits 0 to 9 side
                // by side.
                graphics.setClip(x + offset, y, digitWidth, digitHeight);
                if (font == 0) {
                    graphics.drawImage(numbersImage1, x + offset - digit * digitWidth, y, Graphics.TOP | Graphics.LEFT);
                } else if (font == 1) {
                    graphics.drawImage(numbersImage2, x + offset - digit * digitWidth, y, Graphics.TOP | Graphics.LEFT);
                }
            }

            // The digit's share is removed so the next, smaller divisor sees only the remaining
            // digits.
            value -= digit * divisor;
            offset += spacing + digitWidth;
        }

        // Resets the clip to the full 176 by 220 area, because callers draw more after this.
        graphics.setClip(0, 0, 176, 220);
    }

    /**
     * Builds the level selected by levelIndex. It frees the previous screen's images, writes the
     * solution layout, resets animation state, collects valid cursor cells, scrambles, and loads
     * sprites and level art. It repaints between the slow steps so the load bar advances. It ends
     * on screen 4 with stateEntered false, so update's entry delay and intro panel follow, and it
     * returns true on every path.
     */
    public final boolean loadLevel(int unused) {
        levelChanged = false;
        // Screen 6 makes the repaints below draw the load bar while sprites are built.
        screenState = 6;
        backgroundImage = null;
        overlayImage = null;
        levelTipImage = null;
        tipIcon = null;
        playerImage = null;
        menuImage = null;
        outroImage = null;
        // Frees the dropped images before the large sprite sets are created.
        System.gc();
        bestTimeOfLevel = bestTimes[levelIndex];

        byte row;
        byte col;
        // Layouts assign only occupied cells, so the grid is cleared first.
        for(row = 0; row < 10; ++row) {
            for(col = 0; col < 10; ++col) {
                tiles[row][col] = 0;
            }
        }

        // Each layout uses element codes 1 to 5. Levels 0 to 2 stay within rows and columns 0 to 6
        // and use origin 34, 46; the larger levels reach row or column 9 and start at 21, 43.
        if (levelIndex == 0) {
            tiles[1][2] = 1;
            tiles[1][3] = 4;
            tiles[1][4] = 3;
            tiles[2][1] = 1;
            tiles[2][2] = 1;
            tiles[2][3] = 4;
            tiles[2][4] = 3;
            tiles[2][5] = 3;
            tiles[3][1] = 4;
            tiles[3][2] = 4;
            tiles[3][3] = 4;
            tiles[3][4] = 4;
            tiles[3][5] = 4;
            tiles[4][1] = 2;
            tiles[4][2] = 2;
            tiles[4][3] = 4;
            tiles[4][4] = 5;
            tiles[4][5] = 5;
            tiles[5][2] = 2;
            tiles[5][3] = 4;
            tiles[5][4] = 5;
            boardX = 34;
            boardY = 46;
        } else if (levelIndex == 1) {
            tiles[0][3] = 3;
            tiles[1][2] = 3;
            tiles[1][3] = 3;
            tiles[1][4] = 3;
            tiles[2][1] = 1;
            tiles[2][2] = 5;
            tiles[2][3] = 5;
            tiles[2][4] = 5;
            tiles[2][5] = 4;
            tiles[3][0] = 1;
            tiles[3][1] = 1;
            tiles[3][2] = 5;
            tiles[3][3] = 5;
            tiles[3][4] = 5;
            tiles[3][5] = 4;
            tiles[3][6] = 4;
            tiles[4][1] = 1;
            tiles[4][2] = 5;
            tiles[4][3] = 5;
            tiles[4][4] = 5;
            tiles[4][5] = 4;
            tiles[5][2] = 2;
            tiles[5][3] = 2;
            tiles[5][4] = 2;
            tiles[6][3] = 2;
            boardX = 34;
            boardY = 46;
        } else if (levelIndex == 2) {
            tiles[0][2] = 1;
            tiles[0][3] = 1;
            tiles[0][4] = 1;
            tiles[1][1] = 1;
            tiles[1][2] = 1;
            tiles[1][3] = 1;
            tiles[1][4] = 1;
            tiles[1][5] = 1;
            tiles[2][0] = 1;
            tiles[2][1] = 4;
            tiles[2][2] = 4;
            tiles[2][3] = 4;
            tiles[2][4] = 4;
            tiles[2][5] = 4;
            tiles[2][6] = 1;
            tiles[3][0] = 3;
            tiles[3][1] = 3;
            tiles[3][2] = 3;
            tiles[3][3] = 3;
            tiles[3][4] = 3;
            tiles[3][5] = 3;
            tiles[3][6] = 3;
            tiles[4][0] = 2;
            tiles[4][1] = 5;
            tiles[4][2] = 5;
            tiles[4][3] = 5;
            tiles[4][4] = 5;
            tiles[4][5] = 5;
            tiles[4][6] = 2;
            tiles[5][1] = 2;
            tiles[5][2] = 2;
            tiles[5][3] = 2;
            tiles[5][4] = 2;
            tiles[5][5] = 2;
            tiles[6][2] = 2;
            tiles[6][3] = 2;
            tiles[6][4] = 2;
            boardX = 34;
            boardY = 46;
        } else if (levelIndex == 3) {
            tiles[1][4] = 3;
            tiles[1][5] = 3;
            tiles[2][3] = 1;
            tiles[2][4] = 1;
            tiles[2][5] = 2;
            tiles[2][6] = 2;
            tiles[3][2] = 1;
            tiles[3][3] = 1;
            tiles[3][4] = 1;
            tiles[3][5] = 2;
            tiles[3][6] = 2;
            tiles[3][7] = 2;
            tiles[4][1] = 3;
            tiles[4][2] = 1;
            tiles[4][3] = 1;
            tiles[4][4] = 3;
            tiles[4][5] = 3;
            tiles[4][6] = 2;
            tiles[4][7] = 2;
            tiles[4][8] = 3;
            tiles[5][1] = 3;
            tiles[5][2] = 5;
            tiles[5][3] = 5;
            tiles[5][4] = 3;
            tiles[5][5] = 3;
            tiles[5][6] = 4;
            tiles[5][7] = 4;
            tiles[5][8] = 3;
            tiles[6][2] = 5;
            tiles[6][3] = 5;
            tiles[6][4] = 5;
            tiles[6][5] = 4;
            tiles[6][6] = 4;
            tiles[6][7] = 4;
            tiles[7][3] = 5;
            tiles[7][4] = 5;
            tiles[7][5] = 4;
            tiles[7][6] = 4;
            tiles[8][4] = 3;
            tiles[8][5] = 3;
            boardX = 21;
            boardY = 43;
        } else if (levelIndex == 4) {
            tiles[0][4] = 4;
            tiles[0][5] = 4;
            tiles[1][3] = 4;
            tiles[1][4] = 4;
            tiles[1][5] = 4;
            tiles[1][6] = 4;
            tiles[2][3] = 4;
            tiles[2][4] = 4;
            tiles[2][5] = 4;
            tiles[2][6] = 4;
            tiles[3][2] = 3;
            tiles[3][3] = 3;
            tiles[3][4] = 5;
            tiles[3][5] = 5;
            tiles[3][6] = 1;
            tiles[3][7] = 1;
            tiles[4][1] = 3;
            tiles[4][2] = 3;
            tiles[4][3] = 5;
            tiles[4][4] = 5;
            tiles[4][5] = 5;
            tiles[4][6] = 5;
            tiles[4][7] = 1;
            tiles[4][8] = 1;
            tiles[5][1] = 3;
            tiles[5][2] = 3;
            tiles[5][3] = 5;
            tiles[5][4] = 5;
            tiles[5][5] = 5;
            tiles[5][6] = 5;
            tiles[5][7] = 1;
            tiles[5][8] = 1;
            tiles[6][2] = 3;
            tiles[6][3] = 3;
            tiles[6][4] = 5;
            tiles[6][5] = 5;
            tiles[6][6] = 1;
            tiles[6][7] = 1;
            tiles[7][3] = 2;
            tiles[7][4] = 2;
            tiles[7][5] = 2;
            tiles[7][6] = 2;
            tiles[8][3] = 2;
            tiles[8][4] = 2;
            tiles[8][5] = 2;
            tiles[8][6] = 2;
            tiles[9][4] = 2;
            tiles[9][5] = 2;
            boardX = 21;
            boardY = 43;
        } else if (levelIndex == 5) {
            tiles[0][4] = 4;
            tiles[0][5] = 4;
            tiles[1][3] = 4;
            tiles[1][4] = 4;
            tiles[1][5] = 4;
            tiles[1][6] = 4;
            tiles[2][2] = 5;
            tiles[2][3] = 4;
            tiles[2][4] = 4;
            tiles[2][5] = 4;
            tiles[2][6] = 4;
            tiles[2][7] = 5;
            tiles[3][1] = 3;
            tiles[3][2] = 3;
            tiles[3][3] = 5;
            tiles[3][4] = 4;
            tiles[3][5] = 4;
            tiles[3][6] = 5;
            tiles[3][7] = 1;
            tiles[3][8] = 1;
            tiles[4][0] = 3;
            tiles[4][1] = 3;
            tiles[4][2] = 3;
            tiles[4][3] = 3;
            tiles[4][4] = 5;
            tiles[4][5] = 5;
            tiles[4][6] = 1;
            tiles[4][7] = 1;
            tiles[4][8] = 1;
            tiles[4][9] = 1;
            tiles[5][0] = 3;
            tiles[5][1] = 3;
            tiles[5][2] = 3;
            tiles[5][3] = 3;
            tiles[5][4] = 5;
            tiles[5][5] = 5;
            tiles[5][6] = 1;
            tiles[5][7] = 1;
            tiles[5][8] = 1;
            tiles[5][9] = 1;
            tiles[6][1] = 3;
            tiles[6][2] = 3;
            tiles[6][3] = 5;
            tiles[6][4] = 2;
            tiles[6][5] = 2;
            tiles[6][6] = 5;
            tiles[6][7] = 1;
            tiles[6][8] = 1;
            tiles[7][2] = 5;
            tiles[7][3] = 2;
            tiles[7][4] = 2;
            tiles[7][5] = 2;
            tiles[7][6] = 2;
            tiles[7][7] = 5;
            tiles[8][3] = 2;
            tiles[8][4] = 2;
            tiles[8][5] = 2;
            tiles[8][6] = 2;
            tiles[9][4] = 2;
            tiles[9][5] = 2;
            boardX = 21;
            boardY = 43;
        } else if (levelIndex == 6) {
            tiles[0][3] = 5;
            tiles[0][4] = 5;
            tiles[0][5] = 5;
            tiles[0][6] = 5;
            tiles[1][2] = 3;
            tiles[1][3] = 3;
            tiles[1][4] = 3;
            tiles[1][5] = 1;
            tiles[1][6] = 1;
            tiles[1][7] = 1;
            tiles[2][2] = 3;
            tiles[2][3] = 3;
            tiles[2][4] = 3;
            tiles[2][5] = 1;
            tiles[2][6] = 1;
            tiles[2][7] = 1;
            tiles[2][1] = 3;
            tiles[2][8] = 1;
            tiles[3][2] = 3;
            tiles[3][3] = 3;
            tiles[3][4] = 3;
            tiles[3][5] = 1;
            tiles[3][6] = 1;
            tiles[3][7] = 1;
            tiles[3][1] = 3;
            tiles[3][8] = 1;
            tiles[3][0] = 5;
            tiles[3][9] = 5;
            tiles[4][2] = 3;
            tiles[4][3] = 3;
            tiles[4][4] = 3;
            tiles[4][5] = 1;
            tiles[4][6] = 1;
            tiles[4][7] = 1;
            tiles[4][1] = 3;
            tiles[4][8] = 1;
            tiles[4][0] = 5;
            tiles[4][9] = 5;
            tiles[5][2] = 2;
            tiles[5][3] = 2;
            tiles[5][4] = 2;
            tiles[5][5] = 4;
            tiles[5][6] = 4;
            tiles[5][7] = 4;
            tiles[5][1] = 2;
            tiles[5][8] = 4;
            tiles[5][0] = 5;
            tiles[5][9] = 5;
            tiles[6][2] = 2;
            tiles[6][3] = 2;
            tiles[6][4] = 2;
            tiles[6][5] = 4;
            tiles[6][6] = 4;
            tiles[6][7] = 4;
            tiles[6][1] = 2;
            tiles[6][8] = 4;
            tiles[6][0] = 5;
            tiles[6][9] = 5;
            tiles[7][1] = 2;
            tiles[7][2] = 2;
            tiles[7][3] = 2;
            tiles[7][4] = 2;
            tiles[7][5] = 4;
            tiles[7][6] = 4;
            tiles[7][7] = 4;
            tiles[7][8] = 4;
            tiles[8][3] = 2;
            tiles[8][4] = 2;
            tiles[8][5] = 4;
            tiles[8][6] = 4;
            tiles[8][2] = 2;
            tiles[8][7] = 4;
            tiles[9][4] = 5;
            tiles[9][5] = 5;
            tiles[9][3] = 5;
            tiles[9][6] = 5;
            boardX = 21;
            boardY = 43;
        } else if (levelIndex == 7) {
            tiles[0][2] = 5;
            tiles[0][3] = 5;
            tiles[0][4] = 5;
            tiles[0][5] = 5;
            tiles[0][6] = 5;
            tiles[0][7] = 5;
            tiles[1][1] = 2;
            tiles[1][2] = 2;
            tiles[1][3] = 2;
            tiles[1][4] = 2;
            tiles[1][5] = 2;
            tiles[1][6] = 2;
            tiles[1][7] = 2;
            tiles[1][8] = 2;
            tiles[2][0] = 3;
            tiles[2][1] = 3;
            tiles[2][2] = 3;
            tiles[2][3] = 3;
            tiles[2][4] = 3;
            tiles[2][5] = 3;
            tiles[2][6] = 3;
            tiles[2][7] = 3;
            tiles[2][8] = 3;
            tiles[2][9] = 3;
            tiles[3][0] = 4;
            tiles[3][1] = 4;
            tiles[3][2] = 4;
            tiles[3][3] = 4;
            tiles[3][4] = 4;
            tiles[3][5] = 4;
            tiles[3][6] = 4;
            tiles[3][7] = 4;
            tiles[3][8] = 4;
            tiles[3][9] = 4;
            tiles[4][0] = 1;
            tiles[4][1] = 1;
            tiles[4][2] = 1;
            tiles[4][3] = 1;
            tiles[4][4] = 1;
            tiles[4][5] = 1;
            tiles[4][6] = 1;
            tiles[4][7] = 1;
            tiles[4][8] = 1;
            tiles[4][9] = 1;
            tiles[5][0] = 1;
            tiles[5][1] = 1;
            tiles[5][2] = 1;
            tiles[5][3] = 1;
            tiles[5][4] = 1;
            tiles[5][5] = 1;
            tiles[5][6] = 1;
            tiles[5][7] = 1;
            tiles[5][8] = 1;
            tiles[5][9] = 1;
            tiles[6][0] = 4;
            tiles[6][1] = 4;
            tiles[6][2] = 4;
            tiles[6][3] = 4;
            tiles[6][4] = 4;
            tiles[6][5] = 4;
            tiles[6][6] = 4;
            tiles[6][7] = 4;
            tiles[6][8] = 4;
            tiles[6][9] = 4;
            tiles[7][0] = 3;
            tiles[7][1] = 3;
            tiles[7][2] = 3;
            tiles[7][3] = 3;
            tiles[7][4] = 3;
            tiles[7][5] = 3;
            tiles[7][6] = 3;
            tiles[7][7] = 3;
            tiles[7][8] = 3;
            tiles[7][9] = 3;
            tiles[8][1] = 2;
            tiles[8][2] = 2;
            tiles[8][3] = 2;
            tiles[8][4] = 2;
            tiles[8][5] = 2;
            tiles[8][6] = 2;
            tiles[8][7] = 2;
            tiles[8][8] = 2;
            tiles[9][2] = 5;
            tiles[9][3] = 5;
            tiles[9][4] = 5;
            tiles[9][5] = 5;
            tiles[9][6] = 5;
            tiles[9][7] = 5;
            boardX = 21;
            boardY = 43;
        } else if (levelIndex == 8) {
            tiles[0][2] = 2;
            tiles[0][3] = 2;
            tiles[0][4] = 1;
            tiles[0][5] = 1;
            tiles[0][6] = 2;
            tiles[0][7] = 2;
            tiles[1][1] = 2;
            tiles[1][2] = 2;
            tiles[1][3] = 1;
            tiles[1][4] = 1;
            tiles[1][5] = 1;
            tiles[1][6] = 1;
            tiles[1][7] = 2;
            tiles[1][8] = 2;
            tiles[2][0] = 2;
            tiles[2][1] = 2;
            tiles[2][2] = 1;
            tiles[2][3] = 1;
            tiles[2][4] = 3;
            tiles[2][5] = 3;
            tiles[2][6] = 1;
            tiles[2][7] = 1;
            tiles[2][8] = 2;
            tiles[2][9] = 2;
            tiles[3][0] = 2;
            tiles[3][1] = 1;
            tiles[3][2] = 1;
            tiles[3][3] = 3;
            tiles[3][4] = 3;
            tiles[3][5] = 3;
            tiles[3][6] = 3;
            tiles[3][7] = 1;
            tiles[3][8] = 1;
            tiles[3][9] = 2;
            tiles[4][0] = 1;
            tiles[4][1] = 1;
            tiles[4][2] = 3;
            tiles[4][3] = 3;
            tiles[4][4] = 4;
            tiles[4][5] = 4;
            tiles[4][6] = 3;
            tiles[4][7] = 3;
            tiles[4][8] = 1;
            tiles[4][9] = 1;
            tiles[5][0] = 1;
            tiles[5][1] = 3;
            tiles[5][2] = 3;
            tiles[5][3] = 4;
            tiles[5][4] = 4;
            tiles[5][5] = 4;
            tiles[5][6] = 4;
            tiles[5][7] = 3;
            tiles[5][8] = 3;
            tiles[5][9] = 1;
            tiles[6][0] = 3;
            tiles[6][1] = 3;
            tiles[6][2] = 4;
            tiles[6][3] = 4;
            tiles[6][4] = 5;
            tiles[6][5] = 5;
            tiles[6][6] = 4;
            tiles[6][7] = 4;
            tiles[6][8] = 3;
            tiles[6][9] = 3;
            tiles[7][0] = 3;
            tiles[7][1] = 4;
            tiles[7][2] = 4;
            tiles[7][3] = 5;
            tiles[7][4] = 5;
            tiles[7][5] = 5;
            tiles[7][6] = 5;
            tiles[7][7] = 4;
            tiles[7][8] = 4;
            tiles[7][9] = 3;
            tiles[8][1] = 4;
            tiles[8][2] = 5;
            tiles[8][3] = 5;
            tiles[8][4] = 5;
            tiles[8][5] = 5;
            tiles[8][6] = 5;
            tiles[8][7] = 5;
            tiles[8][8] = 4;
            tiles[9][2] = 5;
            tiles[9][3] = 5;
            tiles[9][4] = 2;
            tiles[9][5] = 2;
            tiles[9][6] = 5;
            tiles[9][7] = 5;
            boardX = 21;
            boardY = 43;
        }

        // Angles and offsets are reset for every cell. When resuming, shownTiles is left as the
        // cover screen loaded it from the save.
        for(row = 0; row < 10; ++row) {
            for(col = 0; col < 10; ++col) {
                if (!resumeGame) {
                    shownTiles[row][col] = tiles[row][col];
                }

                rotations[row][col] = 0;
                offsetsX[row][col] = 0;
                offsetsY[row][col] = 0;
            }
        }

        validCellCount = 0;

        // A cell is a valid cursor position when all four neighbours hold a tile
        for(row = 1; row < 9; ++row) {
            for(col = 1; col < 9; ++col) {
                if (tiles[row][col - 1] != 0 && tiles[row][col + 1] != 0 && tiles[row - 1][col] != 0 && tiles[row + 1][col] != 0) {
                    validCells[validCellCount] = row * 10 + col;
                    ++validCellCount;
                }
            }
        }

        // A new game clears the save and applies 120 random turns. A resume applies none, but
        // scramble still randomises the angles and places the cursor.
        if (!resumeGame) {
            saveData.resetGame();
            scramble(120);
        } else {
            scramble(0);
        }

        // Sprites are built once and then kept across levels. Each step updates loadProgress and
        // repaints so the bar moves.
        if (!imagesLoaded) {
            int frameCount = 1;
            if (smoothRotation) {
                frameCount = 5;
            }

            elementSprite1 = new RotatedImages("/elements.png", 1, cellSize, cellSize, frameCount);
            loadProgress = 10;
            canvas.repaint();
            elementSprite2 = new RotatedImages("/elements.png", 2, cellSize, cellSize, frameCount);
            loadProgress = 21;
            canvas.repaint();
            elementSprite3 = new RotatedImages("/elements.png", 3, cellSize, cellSize, frameCount);
            loadProgress = 31;
            canvas.repaint();
            elementSprite4 = new RotatedImages("/elements.png", 4, cellSize, cellSize, frameCount);
            loadProgress = 41;
            canvas.repaint();
            elementSprite5 = new RotatedImages("/elements.png", 5, cellSize, cellSize, frameCount);
            loadProgress = 51;
            canvas.repaint();
            cursorSprite = new RotatedImages("/cross.png", 1, crossSize, crossSize, frameCount);
            loadProgress = 95;
            canvas.repaint();
        }

        // Marks all five turn slots idle, so the first paint draws every tile in the normal pass.
        firing = false;
        imagesLoaded = true;

        for(int i = 0; i < 5; ++i) {
            rotatingCells[i] = 100;
        }

        loadProgress = 100;
        canvas.repaint();

        // A missing image stays null, and paint checks each image before drawing it.
        try {
            playerImage = Image.createImage("/men.png");
            tipIcon = Image.createImage("/tip.png");
        } catch (IOException ex) {
        }

        // Levels 0 to 2 each have their own background, tip and outro image. Levels 3 to 8 share
        // one background, and levels 4 to 8 add an overlay, with levels 7 and 8 using the same
        // file.
        if (levelIndex == 0) {
            try {
                backgroundImage = Image.createImage("/Backgr0.png");
                levelTipImage = Image.createImage("/Tip01.png");
                outroImage = Image.createImage("/outro0.png");
            } catch (IOException ex) {
            }
        } else if (levelIndex == 1) {
            try {
                backgroundImage = Image.createImage("/Backgr1.png");
                levelTipImage = Image.createImage("/Tip11.png");
                outroImage = Image.createImage("/outro1.png");
            } catch (IOException ex) {
            }
        } else if (levelIndex == 2) {
            try {
                backgroundImage = Image.createImage("/Backgr2.png");
                levelTipImage = Image.createImage("/Tip21.png");
                outroImage = Image.createImage("/outro2.png");
            } catch (IOException ex) {
            }
        } else {
            try {
                backgroundImage = Image.createImage("/Backgr3.png");
            } catch (IOException ex) {
            }

            if (levelIndex == 3) {
                try {
                    levelTipImage = Image.createImage("/Tip31.png");
                } catch (IOException ex) {
                }
            } else if (levelIndex == 4) {
                try {
                    levelTipImage = Image.createImage("/Tip41.png");
                    overlayImage = Image.createImage("/Add31.png");
                } catch (IOException ex) {
                }
            } else if (levelIndex == 5) {
                try {
                    levelTipImage = Image.createImage("/Tip51.png");
                    overlayImage = Image.createImage("/Add32.png");
                } catch (IOException ex) {
                }
            } else if (levelIndex == 6) {
                try {
                    levelTipImage = Image.createImage("/Tip61.png");
                    overlayImage = Image.createImage("/Add33.png");
                } catch (IOException ex) {
                }
            } else if (levelIndex == 7) {
                try {
                    levelTipImage = Image.createImage("/Tip71.png");
                    overlayImage = Image.createImage("/Add34.png");
                } catch (IOException ex) {
                }
            } else if (levelIndex == 8) {
                try {
                    levelTipImage = Image.createImage("/Tip81.png");
                    overlayImage = Image.createImage("/Add34.png");
                } catch (IOException ex) {
                }
            }
        }

        // Setting targetPos to cursorPos keeps updateCursor from offsetting the pointer before any
        // move. stateEntered false starts the 250 ms entry wait in update.
        stateEntered = false;
        panelOpen = false;
        levelSolved = false;
        solvedDelayDone = false;
        slideOffset = 0;
        targetPos = cursorPos;
        screenState = 4;
        return true;
    }

    // Moves the four tiles around the cursor one step clockwise per turn;
    // when checkSolved is set, marks the level solved once the board matches the layout
    private void shiftTiles(byte turns, boolean checkSolved) {
        // The cursor must sit on a valid cell, which keeps row and column within 1 to 8 so all
        // four neighbours exist. For example, cursorPos 44 gives row 4, column 4.
        int col = cursorPos % 10;
        int row = cursorPos / 10;

        for(int turn = 0; turn < turns; ++turn) {
            // One turn: the top cell takes the left tile, the left takes the bottom, the bottom
            // takes the right, and the right takes the saved top tile.
            byte top = shownTiles[row - 1][col];
            shownTiles[row - 1][col] = shownTiles[row][col - 1];
            shownTiles[row][col - 1] = shownTiles[row + 1][col];
            shownTiles[row + 1][col] = shownTiles[row][col + 1];
            shownTiles[row][col + 1] = top;
            // The angle is rounded down to a whole quarter and then advanced by 90, wrapping 360
            // to 0. For example, 89 left by the animation becomes 90, and 270 becomes 0. The
            // centre cell turns in place as well.
            rotations[row - 1][col] = rotations[row - 1][col] / 90 * 90 + 90;
            if (rotations[row - 1][col] == 360) {
                rotations[row - 1][col] = 0;
            }

            rotations[row][col - 1] = rotations[row][col - 1] / 90 * 90 + 90;
            if (rotations[row][col - 1] == 360) {
                rotations[row][col - 1] = 0;
            }

            rotations[row + 1][col] = rotations[row + 1][col] / 90 * 90 + 90;
            if (rotations[row + 1][col] == 360) {
                rotations[row + 1][col] = 0;
            }

            rotations[row][col + 1] = rotations[row][col + 1] / 90 * 90 + 90;
            if (rotations[row][col + 1] == 360) {
                rotations[row][col + 1] = 0;
            }

            rotations[row][col] = rotations[row][col] / 90 * 90 + 90;
            if (rotations[row][col] == 360) {
                rotations[row][col] = 0;
            }

            // Zero offsets put the four moved tiles exactly at their new cell centres.
            offsetsX[row - 1][col] = 0;
            offsetsY[row - 1][col] = 0;
            offsetsX[row][col - 1] = 0;
            offsetsY[row][col - 1] = 0;
            offsetsX[row + 1][col] = 0;
            offsetsY[row + 1][col] = 0;
            offsetsX[row][col + 1] = 0;
            offsetsY[row][col + 1] = 0;
        }

        // Clears the turn markers, so paint draws all tiles in the normal pass again.
        for(int i = 0; i < 5; ++i) {
            rotatingCells[i] = 100;
        }

        if (checkSolved) {
            int checkRow;
            // Each row scan stops at the first mismatch, and checkRow reaches 10 only if every
            // cell of every row matched. Only element codes are compared; angles play no part.
            for(checkRow = 0; checkRow < 10; ++checkRow) {
                int checkCol;
                for(checkCol = 0; checkCol < 10 && shownTiles[checkRow][checkCol] == tiles[checkRow][checkCol]; ++checkCol) {
                }

                if (checkCol != 10) {
                    break;
                }
            }

            // stateTimer restarts for the 600 ms pause before solvedDelayDone.
            if (checkRow == 10) {
                levelSolved = true;
                stateTimer = 0L;
            }
        }
    }

    /**
     * Each move places the cursor on a random valid cell and applies 1 to 3 quarter-turns there
     * without a solve check. A positive move count needs at least one valid cell, because the
     * count is used as a divisor.
     */
    private void scramble(int moves) {
        for(int i = 0; i < moves; ++i) {
            cursorPos = validCells[Math.abs(random.nextInt()) % validCellCount];
            shiftTiles((byte)(1 + Math.abs(random.nextInt()) % 3), false);
        }

        // Only rows and columns 0 to 6 get a random angle, one of 0, 90 or 180.
        for(int row = 0; row < 7; ++row) {
            for(int col = 0; col < 7; ++col) {
                rotations[row][col] = Math.abs(random.nextInt()) % 3 * 90;
            }
        }

        // Starting cursor: cell 33 for levels 0 to 2 and 44 for the larger layouts.
        if (levelIndex < 3) {
            cursorPos = 33;
        } else {
            cursorPos = 44;
        }

        slideOffset = 0;
        rotateStep = 0;
        updateCursor();
    }

    private void updateCursor() {
        // Pointer at the centre of the cursor cell. For example, boardX 34, cellSize 9 and
        // cursorPos 33 give 34 + 4 + 27 = 65.
        pointerX = boardX + cellSize / 2 + cellSize * (cursorPos % 10);
        pointerY = boardY + cellSize / 2 + cellSize * (cursorPos / 10);
        // The difference between target and cursor picks the direction: -11 up-left, -10 up, -9
        // up-right, -1 left, 1 right, 9 down-left, 10 down, 11 down-right. For example, a
        // difference of 1 with slideOffset 4 moves the pointer 4 px right; any other difference
        // leaves it centred.
        if (slideOffset != 0) {
            if (targetPos - cursorPos == -11) {
                pointerX -= slideOffset;
                pointerY -= slideOffset;
            } else if (targetPos - cursorPos == -10) {
                pointerY -= slideOffset;
            } else if (targetPos - cursorPos == -9) {
                pointerX += slideOffset;
                pointerY -= slideOffset;
            } else if (targetPos - cursorPos == -1) {
                pointerX -= slideOffset;
            } else if (targetPos - cursorPos == 1) {
                pointerX += slideOffset;
            } else if (targetPos - cursorPos == 9) {
                pointerX -= slideOffset;
                pointerY += slideOffset;
            } else if (targetPos - cursorPos == 10) {
                pointerY += slideOffset;
            } else if (targetPos - cursorPos == 11) {
                pointerX += slideOffset;
                pointerY += slideOffset;
            }
        }

    }

    // Screen states: 0 publisher, 1 logo, 9 title text, 2 cover, 3 main menu,
    // 4 game, 5 name entry, 6 level loading
    public final void update(long delta) {
        // Every branch that returns early lowers updating first.
        if (!exitRequested) {
            updating = true;
            // Loads the next screen's logo while the publisher image shows, then moves on after 2
            // s or a key.
            if (screenState == 0) {
                if (!stateEntered) {
                    try {
                        developerLogoImage = Image.createImage("/iXart.png");
                    } catch (IOException ex) {
                    }

                    stateEntered = true;
                    skipRequested = false;
                }

                stateTimer += delta;
                if (stateTimer > 2000L || skipRequested) {
                    skipRequested = false;
                    stateTimer = 0L;
                    stateEntered = false;
                    screenState = 1;
                }
            } else if (screenState == 1) {
                // Creates the text font, loads the cover and drops the publisher image, then moves
                // on after 2 s or a key.
                if (!stateEntered) {
                    texts = new BitmapFont();
                    texts.load("/5elements132.imt", true);
                    splashImage = null;

                    try {
                        coverImage = Image.createImage("/cover.png");
                    } catch (IOException ex) {
                    }

                    System.gc();
                    stateEntered = true;
                    skipRequested = false;
                }

                stateTimer += delta;
                if (stateTimer > 2000L || skipRequested) {
                    skipRequested = false;
                    stateTimer = 0L;
                    stateEntered = false;
                    screenState = 9;
                }
            } else if (screenState == 9) {
                stateTimer += delta;
                if (stateTimer > 4000L) {
                    skipRequested = false;
                    stateTimer = 0L;
                    stateEntered = false;
                    screenState = 2;
                }
            } else if (screenState == 2) {
                // One-time setup loads menu art, the name font and all persistent data, then waits
                // 4 s or a key before the main menu.
                if (!stateEntered) {
                    developerLogoImage = null;

                    try {
                        menuImage = Image.createImage("/menu.png");
                        listTopImage = Image.createImage("/ListUp.png");
                        listMiddleImage = Image.createImage("/ListMiddle.png");
                        loadBarImage = Image.createImage("/loadBar.png");
                        loadFillImage = Image.createImage("/load.png");
                        tableTopImage = Image.createImage("/TableUp.png");
                        tableMiddleImage = Image.createImage("/TableMid.png");
                        tableBottomImage = Image.createImage("/TableDown.png");
                        numbersImage1 = Image.createImage("/Nums1.png");
                        numbersImage2 = Image.createImage("/Nums2.png");
                        scrollThumbImage = Image.createImage("/scroll.png");
                        arrowsImage = Image.createImage("/arrows.png");
                    } catch (IOException ex) {
                    }

                    textFont = new BitmapFont();
                    textFont.load("/5elements160Eng.imt", false);
                    System.gc();
                    stateEntered = true;
                    skipRequested = false;
                    // The help text shows 10 lines in the menu and 13 in the pause panel; the
                    // limit is the line count minus those, never below 0.
                    if (!panelOpen) {
                        maxHelpScroll = texts.countLines(4) - 10;
                    } else {
                        maxHelpScroll = texts.countLines(4) - 13;
                    }

                    if (maxHelpScroll < 0) {
                        maxHelpScroll = 0;
                    }

                    saveData = new SaveData();
                    saveData.load();
                    levelUnlocked = saveData.getFlags();
                    hasSavedGame = saveData.hasSavedGame();
                    smoothRotation = saveData.isSmoothRotation();
                    // The saved board replaces the array from initialize, so a later resume draws
                    // from it.
                    shownTiles = saveData.getBoard();
                    bestTimes = saveData.getBestScores();
                    bestNames = saveData.getNames();
                    // Without a save, the highlight starts on entry 1, because entry 0 (continue)
                    // cannot be chosen.
                    if (!hasSavedGame) {
                        menuIndex = 1;
                    } else {
                        menuIndex = 0;
                    }
                }

                stateTimer += delta;
                if (stateTimer > 4000L || skipRequested) {
                    skipRequested = false;
                    stateTimer = 0L;
                    blinkTimer = 0L;
                    cursorVisible = false;
                    stateEntered = false;
                    panelOpen = false;
                    screenState = 3;
                }
            } else if (screenState != 3 && (screenState != 4 || !panelOpen)) {
                // The loading screen only frees the menu image; loadLevel does the rest.
                if (screenState == 6) {
                    if (!stateEntered) {
                        menuImage = null;
                        System.gc();
                        stateEntered = true;
                        skipRequested = false;
                    }
                } else if (screenState == 4) {
                    // Until the entry wait ends, play is frozen. After 250 ms the intro panel
                    // opens fully (panelY 0) with a per-level scroll limit, and the clock restarts
                    // each frame from the saved score in seconds.
                    if (!stateEntered) {
                        stateTimer += delta;
                        if (stateTimer > 250L) {
                            blinkTimer = 0L;
                            cursorVisible = true;
                            stateTimer = 0L;
                            introOpen = true;
                            hintOpen = false;
                            panelOpen = false;
                            panelY = 0;
                            panelSpeed = 0;
                            stateEntered = true;
                            if (levelIndex == 0) {
                                // Intro text ids are 18, 32 and 34 for levels 0 to 2, and 36 for
                                // every later level.
                                maxScroll = texts.countLines(18) - 7;
                            } else if (levelIndex == 1) {
                                maxScroll = texts.countLines(32) - 7;
                            } else if (levelIndex == 2) {
                                maxScroll = texts.countLines(34) - 7;
                            } else {
                                maxScroll = texts.countLines(36) - 7;
                            }

                            if (maxScroll < 0) {
                                maxScroll = 0;
                            }

                            scrollPos = 0;
                        }

                        playTimeMs = saveData.getScore() * 1000;
                        elapsedSeconds = 0;
                        timeCapped = false;
                        updating = false;
                        return;
                    }

                    // The clock uses the real frame time, while animations get at most 120 ms, so
                    // a 500 ms stall adds 500 ms to the clock but only 120 ms to a slide.
                    frameDelta = delta;
                    if (delta > 120L) {
                        delta = 120L;
                    }

                    // After the solve delay, levels 0 to 2 wait 5 s with their outro image (a key
                    // shortens it), and later levels leave at once. The level's images are then
                    // freed and the name screen starts.
                    if (solvedDelayDone) {
                        stateTimer += delta;
                        if (stateTimer > 5000L || levelIndex > 2) {
                            stateTimer = 0L;
                            stateEntered = false;
                            backgroundImage = null;
                            overlayImage = null;
                            levelTipImage = null;
                            outroImage = null;

                            try {
                                menuImage = Image.createImage("/menu.png");
                            } catch (IOException ex) {
                            }

                            System.gc();
                            screenState = 5;
                            nameBuffer = "";
                            inputMode = 10;
                        }

                        updating = false;
                        return;
                    }

                    // For 600 ms after a solve, input is ignored before solvedDelayDone is raised.
                    if (levelSolved) {
                        stateTimer += delta;
                        if (stateTimer > 600L) {
                            stateTimer = 0L;
                            solvedDelayDone = true;
                        }

                        updating = false;
                        return;
                    }

                    // Normal play, with no panel covering the board.
                    if (!introOpen && !hintOpen) {
                        // Cancel or clear opens the pause panel from below, highlighting entry -1.
                        // hasSavedGame is set, so releaseResources will save this board.
                        if (cancelPressed || clearPressed) {
                            clearPressed = false;
                            cancelPressed = false;
                            selectPressed = false;
                            panelOpen = true;
                            hasSavedGame = true;
                            menuIndex = -1;
                            menuState = 0;
                            panelY = 160000;
                            panelSpeed = -500;
                            stateTimer = 0L;
                            blinkTimer = 0L;
                            cursorVisible = true;
                            updating = false;
                            return;
                        }

                        // Select opens the hint panel, whose text ids are 21, 33 and 35 for levels
                        // 0 to 2 and 36 after.
                        if (selectPressed) {
                            clearPressed = false;
                            cancelPressed = false;
                            selectPressed = false;
                            if (levelIndex == 0) {
                                maxScroll = texts.countLines(21) - 7;
                            } else if (levelIndex == 1) {
                                maxScroll = texts.countLines(33) - 7;
                            } else if (levelIndex == 2) {
                                maxScroll = texts.countLines(35) - 7;
                            } else {
                                maxScroll = texts.countLines(36) - 7;
                            }

                            if (maxScroll < 0) {
                                maxScroll = 0;
                            }

                            hintOpen = true;
                            panelY = 160000;
                            panelSpeed = -500;
                            stateTimer = 0L;
                            blinkTimer = 0L;
                            cursorVisible = true;
                            scrollPos = 0;
                            updating = false;
                            return;
                        }

                        // The clock stops at 9999 s, and that value later counts as no record.
                        if (!timeCapped) {
                            playTimeMs += frameDelta;
                            elapsedSeconds = (int)(playTimeMs / 1000L);
                            if (elapsedSeconds >= 9999) {
                                timeCapped = true;
                                elapsedSeconds = 9999;
                            }
                        }

                        // A held key is queued again after each interval
                        if (System.currentTimeMillis() - lastQueueTime > queueInterval && heldAction != 0) {
                            queueBusy = true;

                            // The held action goes into the first free slot; with all slots full,
                            // this repeat is dropped.
                            for(int i = 0; i < queueCapacity; ++i) {
                                if (actionQueue[i] == 0) {
                                    actionQueue[i] = heldAction;
                                    break;
                                }
                            }

                            queueBusy = false;
                            lastQueueTime = System.currentTimeMillis();
                        }

                        if (!queueActive && actionQueue[0] != 0) {
                            actionTimer = 0L;
                            queueActive = true;
                        }

                        if (queueActive) {
                            // Codes follow a 3 by 3 pad around 5: 1 to 3 move up-left, up or
                            // up-right, 4 and 6 move left or right, 7 to 9 move down-left, down or
                            // down-right, and 5 turns. The target is recomputed every frame, but
                            // cursorPos changes only when a step finishes, so it stays stable.
                            if (actionQueue[0] != 0) {
                                if (actionQueue[0] == 1) {
                                    targetPos = cursorPos - 11;
                                } else if (actionQueue[0] == 2) {
                                    targetPos = cursorPos - 10;
                                } else if (actionQueue[0] == 3) {
                                    targetPos = cursorPos - 9;
                                } else if (actionQueue[0] == 4) {
                                    targetPos = cursorPos - 1;
                                } else if (actionQueue[0] == 5) {
                                    firing = true;
                                } else if (actionQueue[0] == 6) {
                                    targetPos = cursorPos + 1;
                                } else if (actionQueue[0] == 7) {
                                    targetPos = cursorPos + 9;
                                } else if (actionQueue[0] == 8) {
                                    targetPos = cursorPos + 10;
                                } else if (actionQueue[0] == 9) {
                                    targetPos = cursorPos + 11;
                                }

                                // If the target is not a valid cell, the cursor stays, and the
                                // timer jumps to slideDuration so the rejected step finishes on
                                // this frame.
                                int cell;
                                for(cell = 0; cell < validCellCount && validCells[cell] != targetPos; ++cell) {
                                }

                                if (cell == validCellCount) {
                                    targetPos = cursorPos;
                                    actionTimer = slideDuration;
                                }
                            }

                            actionTimer += delta;
                            if (!firing) {
                                // Slide progress in pixels. For example, 100 ms into a 200 ms
                                // slide with cellSize 9 gives 4.
                                if (actionTimer <= slideDuration && running) {
                                    slideOffset = (int)(actionTimer * cellSize / slideDuration);
                                } else {
                                    // The move is committed and the queue shifts forward. If more
                                    // actions wait, the leftover time carries over; for example,
                                    // 230 ms becomes 30 ms into the next one.
                                    cursorPos = targetPos;
                                    queueBusy = true;

                                    // Copies each entry one slot forward until an empty slot or
                                    // the last index, then empties the last slot. For example, 4,
                                    // 6, 0, 0, 0 becomes 6, 0, 0, 0, 0.
                                    int index = 0;
                                    while (actionQueue[index] != 0) {
                                        actionQueue[index] = actionQueue[index + 1];
                                        ++index;
                                        if (index == queueCapacity - 1) {
                                            break;
                                        }
                                    }

                                    actionQueue[queueCapacity - 1] = 0;
                                    queueBusy = false;
                                    if (actionQueue[0] == 0) {
                                        queueActive = false;
                                    } else {
                                        actionTimer -= slideDuration;
                                    }

                                    slideOffset = 0;
                                }
                            } else if (actionTimer <= rotateDuration && running) {
                                slideOffset = (int)(actionTimer * cellSize / rotateDuration);
                                if (firing) {
                                    int col = cursorPos % 10;
                                    int row = cursorPos / 10;
                                    rotations[row - 1][col] = rotations[row - 1][col] / 90 * 90 + (int)(actionTimer * 90L / rotateDuration) - 1;
                                    rotations[row][col - 1] = rotations[row][col - 1] / 90 * 90 + (int)(actionTimer * 90L / rotateDuration) - 1;
                                    rotations[row + 1][col] = rotations[row + 1][col] / 90 * 90 + (int)(actionTimer * 90L / rotateDuration) - 1;
                                    rotations[row][col + 1] = rotations[row][col + 1] / 90 * 90 + (int)(actionTimer * 90L / rotateDuration) - 1;
                                    rotations[row][col] = rotations[row][col] / 90 * 90 + (int)(actionTimer * 90L / rotateDuration) - 1;
                                    rotateStep = (int)(actionTimer * 90L / rotateDuration) - 1;
                                    // The arm offsets are built from two values scaled by cellSize
                                    // / 1000. Each arm's pair is the previous arm's pair mapped as
                                    // (x, y) to (y, -x), going top, left, bottom, right, and the
                                    // centre cell gets no offset.
                                    int cosine = TrigTable.cos(elementSprite1.snapAngle(rotateStep)) * cellSize / 1000;
                                    int sine = TrigTable.sin(elementSprite1.snapAngle(rotateStep)) * cellSize / 1000;
                                    offsetsX[row - 1][col] = sine;
                                    offsetsY[row - 1][col] = cellSize - cosine;
                                    offsetsX[row][col - 1] = cellSize - cosine;
                                    offsetsY[row][col - 1] = -sine;
                                    offsetsX[row][col + 1] = cosine - cellSize;
                                    offsetsY[row][col + 1] = sine;
                                    offsetsX[row + 1][col] = -sine;
                                    offsetsY[row + 1][col] = cosine - cellSize;
                                    // Marks the five cells so paint skips them in the normal pass
                                    // and draws them on top.
                                    rotatingCells[0] = (row - 1) * 10 + col;
                                    rotatingCells[1] = row * 10 + col - 1;
                                    rotatingCells[2] = row * 10 + col;
                                    rotatingCells[3] = row * 10 + col + 1;
                                    rotatingCells[4] = (row + 1) * 10 + col;
                                }
                            } else {
                                // The turn finished: shiftTiles commits one quarter with the solve
                                // check, and the queue shifts forward as for a move, carrying any
                                // time past rotateDuration.
                                firing = false;
                                shiftTiles((byte)1, true);
                                rotateStep = 0;
                                queueBusy = true;

                                int index = 0;
                                while (actionQueue[index] != 0) {
                                    actionQueue[index] = actionQueue[index + 1];
                                    ++index;
                                    if (index == queueCapacity - 1) {
                                        break;
                                    }
                                }

                                actionQueue[queueCapacity - 1] = 0;
                                queueBusy = false;
                                if (actionQueue[0] == 0) {
                                    queueActive = false;
                                } else {
                                    actionTimer -= rotateDuration;
                                }

                                slideOffset = 0;
                            }
                        }

                        // Recomputed every play frame so the pointer follows the slide.
                        updateCursor();
                        updating = false;
                        return;
                    }

                    // Intro or hint panel open: a 300 ms repeat steps the text scroll while up or
                    // down is held, and the prompt blinks every 500 ms.
                    stateTimer += delta;
                    if (stateTimer > 300L) {
                        stateTimer -= 300L;
                        repeatPending = true;
                    }

                    blinkTimer += delta;
                    if (blinkTimer > 500L) {
                        blinkTimer -= 500L;
                        cursorVisible = !cursorVisible;
                    }

                    // Scrolling is kept within 0 and maxScroll.
                    if (repeatPending) {
                        if (upPressed) {
                            --scrollPos;
                            if (scrollPos < 0) {
                                scrollPos = 0;
                            }
                        } else if (downPressed) {
                            ++scrollPos;
                            if (scrollPos > maxScroll) {
                                scrollPos = maxScroll;
                            }
                        }

                        repeatPending = false;
                    }

                    // Select or clear sends the panel down. Once panelY passes 160000, it is
                    // clamped, both text panels close, and play resumes on the next frame.
                    if (selectPressed || clearPressed) {
                        panelSpeed = 500;
                    }

                    clearPressed = false;
                    cancelPressed = false;
                    selectPressed = false;
                    panelY = (int)(panelY + panelSpeed * delta);
                    if (panelY > 160000) {
                        panelY = 160000;
                        panelSpeed = 0;
                        if (introOpen) {
                            introOpen = false;
                        }

                        if (hintOpen) {
                            hintOpen = false;
                        }
                    }

                    if (panelY < 0) {
                        panelY = 0;
                        panelSpeed = 0;
                    }

                    updating = false;
                    return;
                } else if (screenState == 5) {
                    if (!stateEntered) {
                        if (levelIndex == 0) {
                            levelUnlocked[1] = true;
                            levelUnlocked[3] = true;
                        } else if (levelIndex == 1) {
                            levelUnlocked[2] = true;
                            levelUnlocked[4] = true;
                            levelUnlocked[5] = true;
                        } else if (levelIndex == 2) {
                            levelUnlocked[6] = true;
                            levelUnlocked[7] = true;
                            levelUnlocked[8] = true;
                        }

                        saveData.saveFlags(levelUnlocked);
                        hasSavedGame = false;
                        saveData.resetGame();
                        menuState = 1;
                        menuIndex = 0;
                        stateEntered = true;
                        skipRequested = false;
                        charTimer = 0L;
                        stateTimer = 0L;
                        charIndex = 0;
                        inputMode = 10;
                        cursorVisible = true;
                        charAdvance = true;
                        deletePressed = false;
                        nameBuffer = "";
                        nameCursor = 0;
                        if (elapsedSeconds >= bestTimeOfLevel && bestTimeOfLevel != 0 || elapsedSeconds >= 9999) {
                            screenState = 3;
                            updating = false;
                            return;
                        }
                    }

                    blinkTimer += delta;
                    if (blinkTimer > 500L) {
                        blinkTimer %= 500L;
                        cursorVisible = !cursorVisible;
                    }

                    // Select finishes entry. With a non-empty name, the time and the padded name
                    // are stored and saved; an empty name leaves the old record.
                    if (selectPressed) {
                        downPressed = false;
                        leftPressed = false;
                        selectPressed = false;
                        rightPressed = false;
                        upPressed = false;
                        cancelPressed = false;
                        clearPressed = false;
                        if (nameBuffer.length() != 0) {
                            bestTimes[levelIndex] = elapsedSeconds;
                            bestNames[levelIndex] = "";

                            // Names are padded to six characters
                            for(int i = 0; i < 6; ++i) {
                                if (i < nameBuffer.length()) {
                                    bestNames[levelIndex] += nameBuffer.charAt(i);
                                } else {
                                    // Padding uses the character code textFont.charsTotal.
                                    bestNames[levelIndex] += (char)textFont.charsTotal;
                                }
                            }

                            saveData.saveBestScores(bestTimes);
                            saveData.saveNames(bestNames);
                        }

                        screenState = 3;
                        updating = false;
                        return;
                    }

                    // Held left, right or delete repeats every 500 ms.
                    if (leftPressed || rightPressed || deletePressed) {
                        stateTimer += delta;
                        if (stateTimer > 500L) {
                            stateTimer %= 500L;
                            repeatPending = true;
                        }
                    }

                    // A repeat also ends any multi-tap hold; charTimer 500 makes a pending
                    // character commit after 200 ms more. Delete removes the character before the
                    // cursor; for example, "ABC" with the cursor at 2 becomes "AC" with the cursor
                    // at 1.
                    if (repeatPending) {
                        keyHeld = false;
                        charTimer = 500L;
                        if (leftPressed) {
                            --nameCursor;
                        } else if (rightPressed) {
                            ++nameCursor;
                        } else if (deletePressed && nameCursor > 0) {
                            String head = nameBuffer.substring(0, nameCursor - 1);
                            String tail = nameBuffer.substring(nameCursor, nameBuffer.length());
                            nameBuffer = head + tail;
                            --nameCursor;
                        }

                        repeatPending = false;
                        if (nameCursor < 0) {
                            nameCursor = 0;
                        }

                        if (nameCursor > nameBuffer.length()) {
                            nameCursor = nameBuffer.length();
                        }
                    }

                    // Directional and select flags are consumed each frame, so a press acts only
                    // once.
                    upPressed = false;
                    leftPressed = false;
                    selectPressed = false;
                    rightPressed = false;
                    downPressed = false;
                    cancelPressed = false;
                    clearPressed = false;
                    // Multi-tap text entry: repeated presses of a key cycle through its characters
                    if (keyHeld && nameBuffer.length() < 6) {
                        stateTimer += delta;
                        // Each press is counted once. The same key again moves to its next
                        // character. A different key first inserts the pending character at the
                        // cursor and then starts at the new key's first entry, stopping if the
                        // name has reached 6.
                        if (charAdvance) {
                            if (prevKey == lastKey) {
                                ++charIndex;
                            } else if (charIndex != 0) {
                                String head = nameBuffer.substring(0, nameCursor);
                                String tail = nameBuffer.substring(nameCursor, nameBuffer.length());
                                nameBuffer = head + (char)currentChar + tail;
                                ++nameCursor;
                                if (nameBuffer.length() == 6) {
                                    inputMode = 10;
                                    charIndex = 0;
                                    updating = false;
                                    return;
                                }

                                charIndex = 1;
                            } else {
                                charIndex = 1;
                            }

                            charAdvance = false;
                        }

                        // Each character key fills charTable with its own list. Holding it over
                        // 700 ms picks the list's last entry and ends the hold, and cycling past
                        // charCount wraps to 1. For example, key 2 with 4 entries gives indexes 1,
                        // 2, 3, 4, 1 on five presses.
                        if (lastKey == 0) {
                            inputMode = lastKey;
                            charCount = 14;
                            charTable[0] = 48;
                            charTable[1] = 49;
                            charTable[2] = 50;
                            charTable[3] = 51;
                            charTable[4] = 44;
                            charTable[5] = 53;
                            charTable[6] = 54;
                            charTable[7] = 55;
                            charTable[8] = 56;
                            charTable[9] = 60;
                            charTable[10] = 61;
                            charTable[11] = 57;
                            charTable[12] = 58;
                            charTable[13] = 35;
                            if (stateTimer > 700L) {
                                charIndex = 14;
                                keyHeld = false;
                                charTimer = 0L;
                            }

                            if (charIndex > 14) {
                                charIndex = 1;
                            }

                            currentChar = charTable[charIndex - 1];
                        } else if (lastKey == 1) {
                            inputMode = lastKey;
                            charCount = 15;
                            charTable[0] = 36;
                            charTable[1] = 39;
                            charTable[2] = 42;
                            charTable[3] = 37;
                            charTable[4] = 38;
                            charTable[5] = 43;
                            charTable[6] = 52;
                            charTable[7] = 40;
                            charTable[8] = 41;
                            charTable[9] = 45;
                            charTable[10] = 46;
                            charTable[11] = 47;
                            charTable[12] = 62;
                            charTable[13] = 63;
                            charTable[14] = 26;
                            if (stateTimer > 700L) {
                                charIndex = 15;
                                keyHeld = false;
                                charTimer = 0L;
                            }

                            if (charIndex > 15) {
                                charIndex = 1;
                            }

                            currentChar = charTable[charIndex - 1];
                        } else if (lastKey == 2) {
                            inputMode = lastKey;
                            charCount = 4;
                            charTable[0] = 0;
                            charTable[1] = 1;
                            charTable[2] = 2;
                            charTable[3] = 27;
                            if (stateTimer > 700L) {
                                charIndex = 4;
                                keyHeld = false;
                                charTimer = 0L;
                            }

                            if (charIndex > 4) {
                                charIndex = 1;
                            }

                            currentChar = charTable[charIndex - 1];
                        } else if (lastKey == 3) {
                            inputMode = lastKey;
                            charCount = 4;
                            charTable[0] = 3;
                            charTable[1] = 4;
                            charTable[2] = 5;
                            charTable[3] = 28;
                            if (stateTimer > 700L) {
                                charIndex = 4;
                                keyHeld = false;
                                charTimer = 0L;
                            }

                            if (charIndex > 4) {
                                charIndex = 1;
                            }

                            currentChar = charTable[charIndex - 1];
                        } else if (lastKey == 4) {
                            inputMode = lastKey;
                            charCount = 4;
                            charTable[0] = 6;
                            charTable[1] = 7;
                            charTable[2] = 8;
                            charTable[3] = 29;
                            if (stateTimer > 700L) {
                                charIndex = 4;
                                keyHeld = false;
                                charTimer = 0L;
                            }

                            if (charIndex > 4) {
                                charIndex = 1;
                            }

                            currentChar = charTable[charIndex - 1];
                        } else if (lastKey == 5) {
                            inputMode = lastKey;
                            charCount = 4;
                            charTable[0] = 9;
                            charTable[1] = 10;
                            charTable[2] = 11;
                            charTable[3] = 30;
                            if (stateTimer > 700L) {
                                charIndex = 4;
                                keyHeld = false;
                                charTimer = 0L;
                            }

                            if (charIndex > 4) {
                                charIndex = 1;
                            }

                            currentChar = charTable[charIndex - 1];
                        } else if (lastKey == 6) {
                            inputMode = lastKey;
                            charCount = 4;
                            charTable[0] = 12;
                            charTable[1] = 13;
                            charTable[2] = 14;
                            charTable[3] = 31;
                            if (stateTimer > 700L) {
                                charIndex = 4;
                                keyHeld = false;
                                charTimer = 0L;
                            }

                            if (charIndex > 4) {
                                charIndex = 1;
                            }

                            currentChar = charTable[charIndex - 1];
                        } else if (lastKey == 7) {
                            inputMode = lastKey;
                            charCount = 5;
                            charTable[0] = 15;
                            charTable[1] = 16;
                            charTable[2] = 17;
                            charTable[3] = 18;
                            charTable[4] = 32;
                            if (stateTimer > 700L) {
                                charIndex = 5;
                                keyHeld = false;
                                charTimer = 0L;
                            }

                            if (charIndex > 5) {
                                charIndex = 1;
                            }

                            currentChar = charTable[charIndex - 1];
                        } else if (lastKey == 8) {
                            inputMode = lastKey;
                            charCount = 4;
                            charTable[0] = 19;
                            charTable[1] = 20;
                            charTable[2] = 21;
                            charTable[3] = 33;
                            if (stateTimer > 700L) {
                                charIndex = 4;
                                keyHeld = false;
                                charTimer = 0L;
                            }

                            if (charIndex > 4) {
                                charIndex = 1;
                            }

                            currentChar = charTable[charIndex - 1];
                        } else if (lastKey == 9) {
                            inputMode = lastKey;
                            charCount = 5;
                            charTable[0] = 22;
                            charTable[1] = 23;
                            charTable[2] = 24;
                            charTable[3] = 25;
                            charTable[4] = 34;
                            if (stateTimer > 700L) {
                                charIndex = 5;
                                keyHeld = false;
                                charTimer = 0L;
                            }

                            if (charIndex > 5) {
                                charIndex = 1;
                            }

                            currentChar = charTable[charIndex - 1];
                        } else if (lastKey == 14) {
                            inputMode = 10;
                            charCount = 1;
                            charTable[0] = (byte)textFont.charsTotal;
                            charIndex = 1;
                            currentChar = charTable[charIndex - 1];
                            keyHeld = false;
                            charTimer = 400L;
                        }
                    } else {
                        // No key held: a pending character is inserted at the cursor after 700 ms
                        // of charTimer.
                        charAdvance = true;
                        if (nameBuffer.length() < 6) {
                            charTimer += delta;
                            if (charTimer > 700L && charIndex != 0) {
                                charIndex = 0;
                                inputMode = 10;
                                String head = nameBuffer.substring(0, nameCursor);
                                String tail = nameBuffer.substring(nameCursor, nameBuffer.length());
                                nameBuffer = head + (char)currentChar + tail;
                                ++nameCursor;
                            }
                        }
                    }
                }
            } else {
                // The main menu's first entry drops the cover image; a game with its pause panel
                // open skips this because its stateEntered is already set.
                if (!stateEntered && screenState == 3) {
                    coverImage = null;
                    System.gc();
                    stateEntered = true;
                    skipRequested = false;
                }

                // Lists step every 300 ms while a direction is held, and prompts blink every 500
                // ms.
                stateTimer += delta;
                if (stateTimer > 300L) {
                    stateTimer -= 300L;
                    repeatPending = true;
                }

                blinkTimer += delta;
                if (blinkTimer > 500L) {
                    blinkTimer -= 500L;
                    cursorVisible = !cursorVisible;
                }

                // The pause panel slides by panelSpeed. Pushed past 160000, it closes, and the
                // next update runs normal play.
                if (screenState == 4) {
                    panelY = (int)(panelY + panelSpeed * delta);
                    if (panelY > 160000) {
                        panelY = 160000;
                        panelSpeed = 0;
                        panelOpen = false;
                    }

                    if (panelY < 0) {
                        panelY = 0;
                        panelSpeed = 0;
                    }
                }

                // The main menu wraps over 1 to 4, or 0 to 4 with a save. The pause panel wraps
                // over 1 to 5, or -1 to 5 with a save. For example, on the main menu without a
                // save, up from 1 wraps to 4.
                if (menuState == 0) {
                    if (repeatPending) {
                        if (leftPressed || upPressed) {
                            --menuIndex;
                        } else if (rightPressed || downPressed) {
                            ++menuIndex;
                        }

                        repeatPending = false;
                    }

                    if (screenState == 3) {
                        if (!hasSavedGame) {
                            if (menuIndex < 1) {
                                menuIndex = 4;
                            }

                            if (menuIndex > 4) {
                                menuIndex = 1;
                            }
                        } else {
                            if (menuIndex < 0) {
                                menuIndex = 4;
                            }

                            if (menuIndex > 4) {
                                menuIndex = 0;
                            }
                        }
                    } else {
                        if (!hasSavedGame) {
                            if (menuIndex < 1) {
                                menuIndex = 5;
                            }

                            if (menuIndex > 5) {
                                menuIndex = 1;
                            }
                        } else {
                            if (menuIndex < -1) {
                                menuIndex = 5;
                            }

                            if (menuIndex > 5) {
                                menuIndex = -1;
                            }
                        }
                    }

                    // Clear in the pause panel slides it away, the same as choosing entry -1.
                    if (clearPressed && panelOpen) {
                        clearPressed = false;
                        cancelPressed = false;
                        selectPressed = false;
                        panelSpeed = 500;
                    }

                    // Entry 0 restarts (via confirmation) in a game and resumes the saved level in
                    // the menu. Entries 1, 2 and 3 open the level list, best times and help. Entry
                    // 4 saves and leaves a game, or asks to exit from the menu. Entry 5 asks to
                    // exit.
                    if (selectPressed) {
                        clearPressed = false;
                        cancelPressed = false;
                        selectPressed = false;
                        if (menuIndex == -1) {
                            panelSpeed = 500;
                        } else if (menuIndex == 0) {
                            if (screenState == 4) {
                                menuState = 5;
                            } else {
                                menuState = 0;
                                menuIndex = 0;
                                loadProgress = 0;
                                stateTimer = 0L;
                                stateEntered = false;
                                screenState = 6;
                                levelIndex = saveData.getLevel();
                                resumeGame = true;
                                levelChanged = true;
                            }
                        } else if (menuIndex == 1) {
                            menuState = 1;
                            menuIndex = 0;
                        } else if (menuIndex == 2) {
                            menuState = 2;
                        } else if (menuIndex == 3) {
                            helpScroll = 0;
                            menuState = 3;
                        } else if (menuIndex == 4) {
                            // Saves the current board and time, frees the level images and goes
                            // straight to the menu. stateEntered stays set, so the menu's
                            // first-entry setup does not run again.
                            if (screenState == 4) {
                                stateEntered = true;
                                screenState = 6;
                                saveData.save(levelIndex, elapsedSeconds, shownTiles);
                                updating = true;
                                backgroundImage = null;
                                overlayImage = null;
                                levelTipImage = null;
                                outroImage = null;

                                try {
                                    menuImage = Image.createImage("/menu.png");
                                } catch (IOException ex) {
                                }

                                System.gc();
                                stateEntered = true;
                                menuIndex = 0;
                                screenState = 3;
                            } else {
                                menuState = 7;
                            }
                        } else if (menuIndex == 5) {
                            menuState = 7;
                        }
                    }

                    clearPressed = false;
                    cancelPressed = false;
                    selectPressed = false;
                } else if (menuState == 1) {
                    if (repeatPending) {
                        if (leftPressed || upPressed) {
                            --menuIndex;
                            if (menuIndex < 0) {
                                menuIndex = 8;
                            }

                            while(!levelUnlocked[menuIndex]) {
                                --menuIndex;
                                if (menuIndex < 0) {
                                    menuIndex = 8;
                                }
                            }
                        } else if (rightPressed || downPressed) {
                            ++menuIndex;
                            if (menuIndex > 8) {
                                menuIndex = 0;
                            }

                            while(!levelUnlocked[menuIndex]) {
                                ++menuIndex;
                                if (menuIndex > 8) {
                                    menuIndex = 0;
                                }
                            }
                        }

                        repeatPending = false;
                    }

                    // Back to the main list with the level entry highlighted.
                    if (cancelPressed || clearPressed) {
                        clearPressed = false;
                        cancelPressed = false;
                        selectPressed = false;
                        menuState = 0;
                        menuIndex = 1;
                    }

                    // In a game, changing level first asks for confirmation (submenu 6); from the
                    // menu, the level loads at once.
                    if (selectPressed) {
                        clearPressed = false;
                        cancelPressed = false;
                        selectPressed = false;
                        if (screenState == 4) {
                            menuState = 6;
                        } else {
                            loadProgress = 0;
                            stateTimer = 0L;
                            stateEntered = false;
                            screenState = 6;
                            levelIndex = menuIndex;
                            menuState = 0;
                            menuIndex = 0;
                            resumeGame = false;
                            levelChanged = true;
                        }
                    }
                } else if (menuState == 2) {
                    if (cancelPressed || clearPressed) {
                        clearPressed = false;
                        cancelPressed = false;
                        selectPressed = false;
                        menuState = 0;
                    }
                } else if (menuState == 3) {
                    // Help scrolling is kept within 0 and maxHelpScroll.
                    if (repeatPending) {
                        if (upPressed) {
                            --helpScroll;
                            if (helpScroll < 0) {
                                helpScroll = 0;
                            }
                        } else if (downPressed) {
                            ++helpScroll;
                            if (helpScroll > maxHelpScroll) {
                                helpScroll = maxHelpScroll;
                            }
                        }

                        repeatPending = false;
                    }

                    if (cancelPressed || clearPressed) {
                        clearPressed = false;
                        cancelPressed = false;
                        selectPressed = false;
                        menuState = 0;
                    }
                } else if (menuState == 5) {
                    if (cancelPressed || clearPressed) {
                        clearPressed = false;
                        cancelPressed = false;
                        selectPressed = false;
                        menuState = 0;
                    }

                    // Confirmed restart: the panel closes, the board returns to the solution and
                    // is scrambled again, the save is cleared and the clock starts from zero.
                    if (selectPressed) {
                        clearPressed = false;
                        cancelPressed = false;
                        selectPressed = false;
                        panelOpen = false;

                        for(byte row = 0; row < 10; ++row) {
                            for(byte col = 0; col < 10; ++col) {
                                shownTiles[row][col] = tiles[row][col];
                                rotations[row][col] = 0;
                                offsetsX[row][col] = 0;
                                offsetsY[row][col] = 0;
                            }
                        }

                        saveData.resetGame();
                        scramble(120);
                        playTimeMs = 0L;
                    }
                } else if (menuState == 6) {
                    // Declining the level change returns to the level list with the same
                    // highlight.
                    if (cancelPressed || clearPressed) {
                        clearPressed = false;
                        cancelPressed = false;
                        selectPressed = false;
                        menuState = 1;
                    }

                    if (selectPressed) {
                        clearPressed = false;
                        cancelPressed = false;
                        selectPressed = false;
                        loadProgress = 0;
                        stateTimer = 0L;
                        stateEntered = false;
                        screenState = 6;
                        levelIndex = menuIndex;
                        menuState = 0;
                        menuIndex = 0;
                        resumeGame = false;
                        levelChanged = true;
                    }
                } else if (menuState == 7) {
                    if (cancelPressed || clearPressed) {
                        clearPressed = false;
                        cancelPressed = false;
                        selectPressed = false;
                        menuState = 0;
                    }

                    // Confirmed exit stops all further update and paint work.
                    if (selectPressed) {
                        exitRequested = true;
                    }
                }
            }

            updating = false;
        }
    }

    /**
     * Draws the current screen. Every image is null-checked, so a failed load leaves a gap instead
     * of an error. In lists, text style 1 marks the highlighted or blinking entry and style 2 an
     * unavailable one, with 2 taking precedence.
     */
    public final void paint(Graphics graphics) {
        if (!exitRequested) {
            drawing = true;
            if (screenState == 0) {
                graphics.setColor(0, 0, 0);
                graphics.fillRect(0, 0, 240, 320);
                if (splashImage != null) {
                    graphics.drawImage(splashImage, 24, 75, Graphics.TOP | Graphics.LEFT);
                }
            } else if (screenState == 1) {
                graphics.setColor(0, 0, 0);
                graphics.fillRect(0, 0, 240, 320);
                if (developerLogoImage != null) {
                    graphics.drawImage(developerLogoImage, 42, 56, Graphics.TOP | Graphics.LEFT);
                }
            }

            // A separate chain from the one above; screens 0 and 1 match nothing here.
            if (screenState == 9) {
                graphics.setColor(0, 0, 0);
                graphics.fillRect(0, 0, 240, 320);
                texts.drawText(graphics, 68, 0, 4, 53, 0, true);
            } else if (screenState == 2) {
                if (coverImage != null) {
                    graphics.drawImage(coverImage, 0, 0, Graphics.TOP | Graphics.LEFT);
                }
            } else if (screenState == 3) {
                if (menuImage != null) {
                    graphics.drawImage(menuImage, 0, 0, Graphics.TOP | Graphics.LEFT);
                }

                // The continue entry is dimmed without a save, and the bottom prompt blinks.
                if (menuState == 0) {
                    int style = 0;
                    if (menuIndex == 0) {
                        style = 1;
                    }

                    if (!hasSavedGame) {
                        style = 2;
                    }

                    texts.drawText(graphics, 50, 0, 1, 0, style, true);
                    style = 0;
                    if (menuIndex == 1) {
                        style = 1;
                    }

                    texts.drawText(graphics, 64, 0, 1, 1, style, true);
                    style = 0;
                    if (menuIndex == 2) {
                        style = 1;
                    }

                    texts.drawText(graphics, 78, 0, 1, 2, style, true);
                    style = 0;
                    if (menuIndex == 3) {
                        style = 1;
                    }

                    texts.drawText(graphics, 92, 0, 1, 3, style, true);
                    style = 0;
                    if (menuIndex == 4) {
                        style = 1;
                    }

                    texts.drawText(graphics, 106, 0, 1, 5, style, true);
                    style = 0;
                    if (cursorVisible) {
                        style = 1;
                    }

                    texts.drawText(graphics, 151, 0, 1, 6, style, true);
                } else if (menuState == 1) {
                    int style = 0;
                    if (menuIndex == 0) {
                        style = 1;
                    }

                    if (!levelUnlocked[0]) {
                        style = 2;
                    }

                    texts.drawText(graphics, 40, 0, 1, 8, style, true);
                    style = 0;
                    if (menuIndex == 1) {
                        style = 1;
                    }

                    if (!levelUnlocked[1]) {
                        style = 2;
                    }

                    texts.drawText(graphics, 50, 0, 1, 9, style, true);
                    style = 0;
                    if (menuIndex == 2) {
                        style = 1;
                    }

                    if (!levelUnlocked[2]) {
                        style = 2;
                    }

                    texts.drawText(graphics, 60, 0, 1, 10, style, true);
                    style = 0;
                    if (menuIndex == 3) {
                        style = 1;
                    }

                    if (!levelUnlocked[3]) {
                        style = 2;
                    }

                    texts.drawText(graphics, 70, 0, 1, 11, style, true);
                    style = 0;
                    if (menuIndex == 4) {
                        style = 1;
                    }

                    if (!levelUnlocked[4]) {
                        style = 2;
                    }

                    texts.drawText(graphics, 80, 0, 1, 12, style, true);
                    style = 0;
                    if (menuIndex == 5) {
                        style = 1;
                    }

                    if (!levelUnlocked[5]) {
                        style = 2;
                    }

                    texts.drawText(graphics, 90, 0, 1, 13, style, true);
                    style = 0;
                    if (menuIndex == 6) {
                        style = 1;
                    }

                    if (!levelUnlocked[6]) {
                        style = 2;
                    }

                    texts.drawText(graphics, 100, 0, 1, 14, style, true);
                    style = 0;
                    if (menuIndex == 7) {
                        style = 1;
                    }

                    if (!levelUnlocked[7]) {
                        style = 2;
                    }

                    texts.drawText(graphics, 110, 0, 1, 15, style, true);
                    style = 0;
                    if (menuIndex == 8) {
                        style = 1;
                    }

                    if (!levelUnlocked[8]) {
                        style = 2;
                    }

                    texts.drawText(graphics, 120, 0, 1, 16, style, true);
                    style = 0;
                    if (cursorVisible) {
                        style = 1;
                    }

                    texts.drawText(graphics, 151, 0, 1, 7, style, true);
                    texts.drawText(graphics, 151, 0, 1, 6, style, true);
                } else if (menuState == 2) {
                    if (tableTopImage != null) {
                        graphics.drawImage(tableTopImage, 6, 39, Graphics.TOP | Graphics.LEFT);
                    }

                    for(int level = 0; level < 9; ++level) {
                        if (level < 8 && tableMiddleImage != null) {
                            graphics.drawImage(tableMiddleImage, 6, 50 + level * 10, Graphics.TOP | Graphics.LEFT);
                        }

                        int style;
                        if (levelUnlocked[level]) {
                            style = 0;
                        } else {
                            style = 2;
                        }

                        texts.drawText(graphics, 51 + level * 10, 0, 1, 44 + level, style, true);
                        if (bestTimes[level] != 0) {
                            textFont.drawString(graphics, 47, 51 + level * 10, bestNames[level]);
                            int shift = 25;
                            if (bestTimes[level] >= 10) {
                                shift = 23;
                            }

                            if (bestTimes[level] >= 100) {
                                shift = 21;
                            }

                            if (bestTimes[level] >= 1000) {
                                shift = 19;
                            }

                            drawNumber(graphics, bestTimes[level], 3, 7, 124 - shift, 52 + level * 10, 1, 0);
                        }
                    }

                    if (tableBottomImage != null) {
                        graphics.drawImage(tableBottomImage, 6, 130, Graphics.TOP | Graphics.LEFT);
                    }

                    int style = 0;
                    if (cursorVisible) {
                        style = 1;
                    }

                    texts.drawText(graphics, 151, 0, 1, 7, style, true);
                    texts.drawText(graphics, 41, 0, 1, 41, 0, true);
                    texts.drawText(graphics, 41, 0, 1, 42, 0, true);
                    texts.drawText(graphics, 41, 0, 1, 43, 0, true);
                } else if (menuState == 3) {
                    texts.drawText(graphics, 32, 0, 1, 3, 0, true);
                    if (maxHelpScroll != 0) {
                        if (arrowsImage != null) {
                            graphics.drawImage(arrowsImage, 58, 153, Graphics.TOP | Graphics.LEFT);
                        }

                        int thumbOffset;
                        if (maxHelpScroll == 0) {
                            thumbOffset = 0;
                        } else {
                            thumbOffset = helpScroll * 73 / maxHelpScroll;
                        }

                        if (scrollThumbImage != null) {
                            graphics.drawImage(scrollThumbImage, 118, 43 + thumbOffset, Graphics.TOP | Graphics.LEFT);
                        }

                        graphics.setColor(148, 14, 0);
                        graphics.drawLine(123, 42 + thumbOffset, 123, 2);
                    }

                    // Text moves up 10 px per scrolled line and starts at line helpScroll, showing
                    // 10 lines.
                    texts.drawText(graphics, 43 - 10 * helpScroll, helpScroll, 10, 4, 0, true);
                    int style = 0;
                    if (cursorVisible) {
                        style = 1;
                    }

                    texts.drawText(graphics, 151, 0, 1, 7, style, true);
                } else if (menuState == 7) {
                    texts.drawText(graphics, 83, 0, 1, 31, 0, true);
                    int style = 0;
                    if (cursorVisible) {
                        style = 1;
                    }

                    texts.drawText(graphics, 151, 0, 1, 28, style, true);
                    texts.drawText(graphics, 151, 0, 1, 29, style, true);
                }
            } else if (screenState == 4) {
                // Before the entry wait ends, the else branch below shows the loading layout
                // instead of the board.
                if (stateEntered) {
                    graphics.setClip(0, 0, 132, 176);
                    if (backgroundImage != null) {
                        graphics.drawImage(backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);
                    }

                    // The overlay sits at 28, 41 for level 4 and at 19, 41 for later levels.
                    if (levelIndex == 4) {
                        if (overlayImage != null) {
                            graphics.drawImage(overlayImage, 28, 41, Graphics.TOP | Graphics.LEFT);
                        }
                    } else if (levelIndex >= 5 && overlayImage != null) {
                        graphics.drawImage(overlayImage, 19, 41, Graphics.TOP | Graphics.LEFT);
                    }

                    // Best time in the small strip, current clock in the large strip, at per-size
                    // positions.
                    if (levelIndex < 3) {
                        drawNumber(graphics, bestTimeOfLevel, 3, 5, 58, 16, 1, 1);
                        drawNumber(graphics, elapsedSeconds, 3, 7, 55, 27, 3, 0);
                    } else {
                        drawNumber(graphics, bestTimeOfLevel, 3, 5, 59, 34, 1, 1);
                        drawNumber(graphics, elapsedSeconds, 3, 7, 56, 137, 3, 0);
                    }

                    graphics.setClip(0, 0, 132, 176);
                    if (tipIcon != null) {
                        graphics.drawImage(tipIcon, 102, 169, Graphics.TOP | Graphics.LEFT);
                    }

                    if (playerImage != null) {
                        graphics.drawImage(playerImage, 6, 169, Graphics.TOP | Graphics.LEFT);
                    }

                    // Tiles being rotated are drawn afterwards, on top of the rest
                    for(int row = 0; row < 10; ++row) {
                        for(int col = 0; col < 10; ++col) {
                            // With no turn in progress, every slot holds 100, so no cell is held
                            // back.
                            int rotating = 0;

                            for(int cell = 0; cell < 5; ++cell) {
                                if (rotatingCells[cell] == row * 10 + col) {
                                    rotating = 1;
                                }
                            }

                            if (shownTiles[row][col] != 0 && rotating == 0) {
                                if (shownTiles[row][col] == 1) {
                                    // The element code picks the sprite, drawn at the cell centre
                                    // plus its offset and angle. For example, boardX 21, cellSize
                                    // 9 and column 3 give x 21 + 27 + 4 = 52.
                                    elementSprite1.draw(graphics, rotations[row][col], boardX + cellSize * col + cellSize / 2 + offsetsX[row][col], boardY + cellSize * row + cellSize / 2 + offsetsY[row][col]);
                                } else if (shownTiles[row][col] == 2) {
                                    elementSprite2.draw(graphics, rotations[row][col], boardX + cellSize * col + cellSize / 2 + offsetsX[row][col], boardY + cellSize * row + cellSize / 2 + offsetsY[row][col]);
                                } else if (shownTiles[row][col] == 3) {
                                    elementSprite3.draw(graphics, rotations[row][col], boardX + cellSize * col + cellSize / 2 + offsetsX[row][col], boardY + cellSize * row + cellSize / 2 + offsetsY[row][col]);
                                } else if (shownTiles[row][col] == 4) {
                                    elementSprite4.draw(graphics, rotations[row][col], boardX + cellSize * col + cellSize / 2 + offsetsX[row][col], boardY + cellSize * row + cellSize / 2 + offsetsY[row][col]);
                                } else if (shownTiles[row][col] == 5) {
                                    elementSprite5.draw(graphics, rotations[row][col], boardX + cellSize * col + cellSize / 2 + offsetsX[row][col], boardY + cellSize * row + cellSize / 2 + offsetsY[row][col]);
                                }
                            }
                        }
                    }

                    // The five turning cells are drawn after all others, so they appear above
                    // neighbouring tiles.
                    if (firing) {
                        for(int cell = 0; cell < 5; ++cell) {
                            int col = rotatingCells[cell] % 10;
                            int row = rotatingCells[cell] / 10;
                            if (shownTiles[row][col] == 1) {
                                elementSprite1.draw(graphics, rotations[row][col], boardX + cellSize * col + cellSize / 2 + offsetsX[row][col], boardY + cellSize * row + cellSize / 2 + offsetsY[row][col]);
                            } else if (shownTiles[row][col] == 2) {
                                elementSprite2.draw(graphics, rotations[row][col], boardX + cellSize * col + cellSize / 2 + offsetsX[row][col], boardY + cellSize * row + cellSize / 2 + offsetsY[row][col]);
                            } else if (shownTiles[row][col] == 3) {
                                elementSprite3.draw(graphics, rotations[row][col], boardX + cellSize * col + cellSize / 2 + offsetsX[row][col], boardY + cellSize * row + cellSize / 2 + offsetsY[row][col]);
                            } else if (shownTiles[row][col] == 4) {
                                elementSprite4.draw(graphics, rotations[row][col], boardX + cellSize * col + cellSize / 2 + offsetsX[row][col], boardY + cellSize * row + cellSize / 2 + offsetsY[row][col]);
                            } else if (shownTiles[row][col] == 5) {
                                elementSprite5.draw(graphics, rotations[row][col], boardX + cellSize * col + cellSize / 2 + offsetsX[row][col], boardY + cellSize * row + cellSize / 2 + offsetsY[row][col]);
                            }
                        }
                    }

                    // The cursor turns by rotateStep along with the tiles.
                    cursorSprite.draw(graphics, rotateStep, pointerX, pointerY);
                    graphics.setClip(0, 0, 132, 176);
                    // Only levels 0 to 2 show an outro image after the solve delay.
                    if (solvedDelayDone && levelIndex < 3 && outroImage != null) {
                        graphics.drawImage(outroImage, 31, 43, Graphics.TOP | Graphics.LEFT);
                    }

                    // Everything in the panel is placed relative to panelY / 1000; for example,
                    // panelY 80000 draws it 80 px lower.
                    if (introOpen || hintOpen) {
                        if (listTopImage != null) {
                            graphics.drawImage(listTopImage, 2, panelY / 1000, Graphics.TOP | Graphics.LEFT);
                        }

                        if (listMiddleImage != null) {
                            // Middle strips repeat every 33 px from 11 px below the panel top down
                            // to 176.
                            for(int y = panelY / 1000 + 11; y < 176; y += 33) {
                                graphics.drawImage(listMiddleImage, 2, y, Graphics.TOP | Graphics.LEFT);
                            }
                        }

                        if (levelTipImage != null) {
                            if (levelIndex < 3) {
                                graphics.drawImage(levelTipImage, 35, panelY / 1000 + 11, Graphics.TOP | Graphics.LEFT);
                            } else if (levelIndex == 3) {
                                graphics.drawImage(levelTipImage, 40, panelY / 1000 + 20, Graphics.TOP | Graphics.LEFT);
                            } else if (levelIndex == 4) {
                                graphics.drawImage(levelTipImage, 40, panelY / 1000 + 14, Graphics.TOP | Graphics.LEFT);
                            } else if (levelIndex >= 5) {
                                graphics.drawImage(levelTipImage, 34, panelY / 1000 + 14, Graphics.TOP | Graphics.LEFT);
                            }
                        }

                        if (maxScroll > 0 && arrowsImage != null) {
                            graphics.drawImage(arrowsImage, 58, panelY / 1000 + 169, Graphics.TOP | Graphics.LEFT);
                        }

                        int thumbOffset;
                        if (maxScroll == 0) {
                            thumbOffset = 0;
                        } else {
                            // The thumb moves over 43 px. For example, scrollPos 2 of 4 puts it 21
                            // px down.
                            thumbOffset = scrollPos * 43 / maxScroll;
                        }

                        if (scrollThumbImage != null) {
                            graphics.drawImage(scrollThumbImage, 118, panelY / 1000 + 87 + thumbOffset, Graphics.TOP | Graphics.LEFT);
                        }

                        graphics.setColor(148, 14, 0);
                        graphics.drawLine(123, panelY / 1000 + 87 + thumbOffset, 123, panelY / 1000);
                        // The text ids match the ones used for maxScroll in update, so the scroll
                        // limit fits the text shown.
                        if (levelIndex == 0) {
                            if (introOpen) {
                                texts.drawText(graphics, panelY / 1000 + 87 - 10 * scrollPos, scrollPos, 7, 18, 0, true);
                            } else {
                                texts.drawText(graphics, panelY / 1000 + 87 - 10 * scrollPos, scrollPos, 7, 21, 0, true);
                            }
                        } else if (levelIndex == 1) {
                            if (introOpen) {
                                texts.drawText(graphics, panelY / 1000 + 87 - 10 * scrollPos, scrollPos, 7, 32, 0, true);
                            } else {
                                texts.drawText(graphics, panelY / 1000 + 87 - 10 * scrollPos, scrollPos, 7, 33, 0, true);
                            }
                        } else if (levelIndex == 2) {
                            if (introOpen) {
                                texts.drawText(graphics, panelY / 1000 + 87 - 10 * scrollPos, scrollPos, 7, 34, 0, true);
                            } else {
                                texts.drawText(graphics, panelY / 1000 + 87 - 10 * scrollPos, scrollPos, 7, 35, 0, true);
                            }
                        } else {
                            texts.drawText(graphics, panelY / 1000 + 87 - 10 * scrollPos, scrollPos, 7, 36, 0, true);
                        }

                        int style = 0;
                        if (cursorVisible) {
                            style = 1;
                        }

                        // The bottom prompt uses text 19 for the intro and 20 for the hint.
                        if (introOpen) {
                            texts.drawText(graphics, panelY / 1000 + 166, 0, 1, 19, style, true);
                        } else {
                            texts.drawText(graphics, panelY / 1000 + 166, 0, 1, 20, style, true);
                        }
                    }

                    if (panelOpen) {
                        if (listTopImage != null) {
                            graphics.drawImage(listTopImage, 2, panelY / 1000, Graphics.TOP | Graphics.LEFT);
                        }

                        if (listMiddleImage != null) {
                            for(int y = panelY / 1000 + 11; y < 220; y += 33) {
                                graphics.drawImage(listMiddleImage, 2, y, Graphics.TOP | Graphics.LEFT);
                            }
                        }

                        // Pause entries -1 to 5 are 14 px apart; entry -1 is dimmed without a
                        // save.
                        if (menuState == 0) {
                            int style = 0;
                            if (menuIndex == -1) {
                                style = 1;
                            }

                            if (!hasSavedGame) {
                                style = 2;
                            }

                            texts.drawText(graphics, panelY / 1000 + 36, 0, 1, 0, style, true);
                            style = 0;
                            if (menuIndex == 0) {
                                style = 1;
                            }

                            texts.drawText(graphics, panelY / 1000 + 50, 0, 1, 26, style, true);
                            style = 0;
                            if (menuIndex == 1) {
                                style = 1;
                            }

                            texts.drawText(graphics, panelY / 1000 + 64, 0, 1, 1, style, true);
                            style = 0;
                            if (menuIndex == 2) {
                                style = 1;
                            }

                            texts.drawText(graphics, panelY / 1000 + 78, 0, 1, 2, style, true);
                            style = 0;
                            if (menuIndex == 3) {
                                style = 1;
                            }

                            texts.drawText(graphics, panelY / 1000 + 92, 0, 1, 3, style, true);
                            style = 0;
                            if (menuIndex == 4) {
                                style = 1;
                            }

                            texts.drawText(graphics, panelY / 1000 + 106, 0, 1, 24, style, true);
                            style = 0;
                            if (menuIndex == 5) {
                                style = 1;
                            }

                            texts.drawText(graphics, panelY / 1000 + 120, 0, 1, 5, style, true);
                            // With entry 4 or 5 highlighted, two extra lines of text 25 appear
                            // below the list.
                            if (menuIndex > 3) {
                                texts.drawText(graphics, panelY / 1000 + 134, 0, 2, 25, 0, true);
                            }

                            style = 0;
                            if (cursorVisible) {
                                style = 1;
                            }

                            texts.drawText(graphics, panelY / 1000 + 166, 0, 1, 6, style, true);
                        } else if (menuState == 1) {
                            int style = 0;
                            if (menuIndex == 0) {
                                style = 1;
                            }

                            if (!levelUnlocked[0]) {
                                style = 2;
                            }

                            texts.drawText(graphics, panelY / 1000 + 38, 0, 1, 8, style, true);
                            style = 0;
                            if (menuIndex == 1) {
                                style = 1;
                            }

                            if (!levelUnlocked[1]) {
                                style = 2;
                            }

                            texts.drawText(graphics, panelY / 1000 + 50, 0, 1, 9, style, true);
                            style = 0;
                            if (menuIndex == 2) {
                                style = 1;
                            }

                            if (!levelUnlocked[2]) {
                                style = 2;
                            }

                            texts.drawText(graphics, panelY / 1000 + 62, 0, 1, 10, style, true);
                            style = 0;
                            if (menuIndex == 3) {
                                style = 1;
                            }

                            if (!levelUnlocked[3]) {
                                style = 2;
                            }

                            texts.drawText(graphics, panelY / 1000 + 74, 0, 1, 11, style, true);
                            style = 0;
                            if (menuIndex == 4) {
                                style = 1;
                            }

                            if (!levelUnlocked[4]) {
                                style = 2;
                            }

                            texts.drawText(graphics, panelY / 1000 + 86, 0, 1, 12, style, true);
                            style = 0;
                            if (menuIndex == 5) {
                                style = 1;
                            }

                            if (!levelUnlocked[5]) {
                                style = 2;
                            }

                            texts.drawText(graphics, panelY / 1000 + 98, 0, 1, 13, style, true);
                            style = 0;
                            if (menuIndex == 6) {
                                style = 1;
                            }

                            if (!levelUnlocked[6]) {
                                style = 2;
                            }

                            texts.drawText(graphics, panelY / 1000 + 110, 0, 1, 14, style, true);
                            style = 0;
                            if (menuIndex == 7) {
                                style = 1;
                            }

                            if (!levelUnlocked[7]) {
                                style = 2;
                            }

                            texts.drawText(graphics, panelY / 1000 + 122, 0, 1, 15, style, true);
                            style = 0;
                            if (menuIndex == 8) {
                                style = 1;
                            }

                            if (!levelUnlocked[8]) {
                                style = 2;
                            }

                            texts.drawText(graphics, panelY / 1000 + 134, 0, 1, 16, style, true);
                            style = 0;
                            if (cursorVisible) {
                                style = 1;
                            }

                            texts.drawText(graphics, panelY / 1000 + 166, 0, 1, 7, style, true);
                            texts.drawText(graphics, panelY / 1000 + 166, 0, 1, 6, style, true);
                        } else if (menuState == 2) {
                            texts.drawText(graphics, 20, 0, 1, 2, 0, true);
                            if (tableTopImage != null) {
                                graphics.drawImage(tableTopImage, 6, 42, Graphics.TOP | Graphics.LEFT);
                            }

                            for(int level = 0; level < 9; ++level) {
                                if (level < 8 && tableMiddleImage != null) {
                                    graphics.drawImage(tableMiddleImage, 6, 53 + level * 10, Graphics.TOP | Graphics.LEFT);
                                }

                                int style;
                                if (levelUnlocked[level]) {
                                    style = 0;
                                } else {
                                    style = 2;
                                }

                                texts.drawText(graphics, 54 + level * 10, 0, 1, 44 + level, style, true);
                                if (bestTimes[level] != 0) {
                                    textFont.drawString(graphics, 47, 54 + level * 10, bestNames[level]);
                                    int shift = 25;
                                    if (bestTimes[level] >= 10) {
                                        shift = 23;
                                    }

                                    if (bestTimes[level] >= 100) {
                                        shift = 21;
                                    }

                                    if (bestTimes[level] >= 1000) {
                                        shift = 19;
                                    }

                                    drawNumber(graphics, bestTimes[level], 3, 7, 124 - shift, 55 + level * 10, 1, 0);
                                }
                            }

                            if (tableBottomImage != null) {
                                graphics.drawImage(tableBottomImage, 6, 133, Graphics.TOP | Graphics.LEFT);
                            }

                            int style = 0;
                            if (cursorVisible) {
                                style = 1;
                            }

                            texts.drawText(graphics, 166, 0, 1, 7, style, true);
                            texts.drawText(graphics, 44, 0, 1, 41, 0, true);
                            texts.drawText(graphics, 44, 0, 1, 42, 0, true);
                            texts.drawText(graphics, 44, 0, 1, 43, 0, true);
                        } else if (menuState == 3) {
                            texts.drawText(graphics, panelY / 1000 + 10, 0, 1, 3, 0, true);
                            if (maxHelpScroll != 0) {
                                if (arrowsImage != null) {
                                    graphics.drawImage(arrowsImage, 58, 169, Graphics.TOP | Graphics.LEFT);
                                }

                                int thumbOffset;
                                if (maxHelpScroll == 0) {
                                    thumbOffset = 0;
                                } else {
                                    thumbOffset = helpScroll * 103 / maxHelpScroll;
                                }

                                if (scrollThumbImage != null) {
                                    graphics.drawImage(scrollThumbImage, 118, 25 + thumbOffset, Graphics.TOP | Graphics.LEFT);
                                }

                                graphics.setColor(148, 14, 0);
                                graphics.drawLine(123, 25 + thumbOffset, 123, panelY / 1000);
                            }

                            texts.drawText(graphics, panelY / 1000 + 25 - 10 * helpScroll, helpScroll, 13, 4, 0, true);
                            int style = 0;
                            if (cursorVisible) {
                                style = 1;
                            }

                            texts.drawText(graphics, panelY / 1000 + 166, 0, 1, 7, style, true);
                        } else if (menuState == 5) {
                            texts.drawText(graphics, panelY / 1000 + 83, 0, 1, 27, 0, true);
                            int style = 0;
                            if (cursorVisible) {
                                style = 1;
                            }

                            texts.drawText(graphics, panelY / 1000 + 166, 0, 1, 28, style, true);
                            texts.drawText(graphics, panelY / 1000 + 166, 0, 1, 29, style, true);
                        } else if (menuState == 6) {
                            texts.drawText(graphics, panelY / 1000 + 73, 0, 3, 30, 0, true);
                            int style = 0;
                            if (cursorVisible) {
                                style = 1;
                            }

                            texts.drawText(graphics, panelY / 1000 + 166, 0, 1, 28, style, true);
                            texts.drawText(graphics, panelY / 1000 + 166, 0, 1, 29, style, true);
                        } else if (menuState == 7) {
                            texts.drawText(graphics, panelY / 1000 + 83, 0, 1, 31, 0, true);
                            int style = 0;
                            if (cursorVisible) {
                                style = 1;
                            }

                            texts.drawText(graphics, panelY / 1000 + 166, 0, 1, 28, style, true);
                            texts.drawText(graphics, panelY / 1000 + 166, 0, 1, 29, style, true);
                        }
                    }
                } else {
                    // Loading layout shown during the entry wait after loadLevel.
                    graphics.setColor(90, 22, 5);
                    graphics.fillRect(0, 0, 176, 220);
                    if (listTopImage != null) {
                        graphics.drawImage(listTopImage, 2, 0, Graphics.TOP | Graphics.LEFT);
                    }

                    if (listMiddleImage != null) {
                        for(int y = 11; y < 176; y += 33) {
                            graphics.drawImage(listMiddleImage, 2, y, Graphics.TOP | Graphics.LEFT);
                        }
                    }

                    texts.drawText(graphics, 53, 0, 1, 17, 0, true);
                    if (loadBarImage != null) {
                        graphics.drawImage(loadBarImage, 17, 68, Graphics.TOP | Graphics.LEFT);
                    }

                    if (loadFillImage != null) {
                        // The fill is drawn in 6 px blocks across up to 84 px. For example,
                        // loadProgress 51 gives 42 px, so 7 blocks at x 0 to 36.
                        for(int x = 0; x < loadProgress * 84 / 100; x += 6) {
                            graphics.drawImage(loadFillImage, 22 + x, 83, Graphics.TOP | Graphics.LEFT);
                        }
                    }
                }
            } else if (screenState == 6) {
                // Loading screen with the same layout while loadLevel runs.
                graphics.setColor(90, 22, 5);
                graphics.fillRect(0, 0, 208, 208);
                if (listTopImage != null) {
                    graphics.drawImage(listTopImage, 2, 0, Graphics.TOP | Graphics.LEFT);
                }

                if (listMiddleImage != null) {
                    for(int y = 11; y < 176; y += 33) {
                        graphics.drawImage(listMiddleImage, 2, y, Graphics.TOP | Graphics.LEFT);
                    }
                }

                texts.drawText(graphics, 53, 0, 1, 17, 0, true);
                if (loadBarImage != null) {
                    graphics.drawImage(loadBarImage, 17, 68, Graphics.TOP | Graphics.LEFT);
                }

                if (loadFillImage != null) {
                    for(int x = 0; x < loadProgress * 84 / 100; x += 6) {
                        graphics.drawImage(loadFillImage, 22 + x, 83, Graphics.TOP | Graphics.LEFT);
                    }
                }
            } else if (screenState == 5) {
                // Nothing is drawn until update's first-entry setup has decided whether name entry
                // happens.
                if (!stateEntered) {
                    drawing = false;
                    return;
                }

                if (listTopImage != null) {
                    graphics.drawImage(listTopImage, 2, 0, Graphics.TOP | Graphics.LEFT);
                }

                if (listMiddleImage != null) {
                    for(int y = 11; y < 220; y += 33) {
                        graphics.drawImage(listMiddleImage, 2, y, Graphics.TOP | Graphics.LEFT);
                    }
                }

                if (tableTopImage != null) {
                    graphics.drawImage(tableTopImage, 6, 52, Graphics.TOP | Graphics.LEFT);
                }

                for(int level = 0; level < 9; ++level) {
                    if (level < 8 && tableMiddleImage != null) {
                        graphics.drawImage(tableMiddleImage, 6, 63 + level * 10, Graphics.TOP | Graphics.LEFT);
                    }

                    int style;
                    if (levelUnlocked[level]) {
                        style = 0;
                    } else {
                        style = 2;
                    }

                    texts.drawText(graphics, 64 + level * 10, 0, 1, 44 + level, style, true);
                    // The current level's row shows the name being typed instead of its stored
                    // record.
                    if (bestTimes[level] != 0 && level != levelIndex) {
                        textFont.drawString(graphics, 47, 64 + level * 10, bestNames[level]);
                        int shift = 25;
                        if (bestTimes[level] >= 10) {
                            shift = 23;
                        }

                        if (bestTimes[level] >= 100) {
                            shift = 21;
                        }

                        if (bestTimes[level] >= 1000) {
                            shift = 19;
                        }

                        drawNumber(graphics, bestTimes[level], 3, 7, 122 - shift, 65 + level * 10, 1, 0);
                    }
                }

                if (tableBottomImage != null) {
                    graphics.drawImage(tableBottomImage, 6, 143, Graphics.TOP | Graphics.LEFT);
                }

                texts.drawText(graphics, 54, 0, 1, 41, 0, true);
                texts.drawText(graphics, 54, 0, 1, 42, 0, true);
                texts.drawText(graphics, 54, 0, 1, 43, 0, true);
                texts.drawText(graphics, 10, 0, 2, 37, 0, true);
                // The pending character is appended to the left part before measuring, and the
                // blinking ';' only after, so the right part does not shift as the cursor blinks.
                String beforeCursor = nameBuffer.substring(0, nameCursor);
                if (charIndex != 0) {
                    beforeCursor += (char)currentChar;
                }

                int beforeWidth = textFont.measureWidth(beforeCursor);
                if (cursorVisible) {
                    beforeCursor += ';';
                }

                textFont.drawString(graphics, 47, 64 + levelIndex * 10, beforeCursor);
                String afterCursor = nameBuffer.substring(nameCursor, nameBuffer.length());
                textFont.drawString(graphics, 47 + beforeWidth + 2, 64 + levelIndex * 10, afterCursor);
                // The new time goes in the current level's row, using the same x shift as the
                // table.
                int shift = 25;
                if (elapsedSeconds >= 10) {
                    shift = 23;
                }

                if (elapsedSeconds >= 100) {
                    shift = 21;
                }

                if (elapsedSeconds >= 1000) {
                    shift = 19;
                }

                drawNumber(graphics, elapsedSeconds, 3, 7, 124 - shift, 65 + levelIndex * 10, 1, 0);
                // Pop-up listing the characters of the pressed key, the current one highlighted
                if (inputMode != 10) {
                    String leading = "";
                    String current = "";
                    String trailing = "";

                    // Entries before charIndex - 1 form the left part, entry charIndex - 1 the
                    // highlighted one and the rest the right part. For example, charIndex 2 of 4
                    // gives 1, 1 and 2 entries. The box is right-aligned at x 126 and is 4 px
                    // wider than the text.
                    for(int i = 0; i < charIndex - 1; ++i) {
                        leading += (char)charTable[i];
                    }

                    current += (char)charTable[charIndex - 1];

                    for(int i = charIndex; i < charCount; ++i) {
                        trailing += (char)charTable[i];
                    }

                    int leadingWidth = textFont.measureWidth(leading);
                    int currentWidth = textFont.measureWidth(current);
                    int trailingWidth = textFont.measureWidth(trailing);
                    int boxWidth = leadingWidth + currentWidth + trailingWidth + 4;
                    graphics.setColor(204, 133, 70);
                    graphics.fillRect(126 - boxWidth, 34, boxWidth, 14);
                    graphics.setColor(245, 116, 0);
                    graphics.fillRect(126 - boxWidth + leadingWidth + 2, 35, currentWidth, 12);
                    textFont.drawString(graphics, 126 - boxWidth + 2, 36, leading);
                    textFont.drawString(graphics, 126 - boxWidth + leadingWidth + 3, 36, current);
                    textFont.drawString(graphics, 126 - boxWidth + leadingWidth + currentWidth + 4, 36, trailing);
                }

                int style = 0;
                if (cursorVisible) {
                    style = 1;
                }

                // The left prompt appears once the cursor has left the start, and the right prompt
                // changes once the name is non-empty.
                if (nameCursor > 0) {
                    texts.drawText(graphics, 166, 0, 1, 38, style, true);
                }

                if (nameBuffer.length() == 0) {
                    texts.drawText(graphics, 166, 0, 1, 39, style, true);
                } else {
                    texts.drawText(graphics, 166, 0, 1, 40, style, true);
                }
            }

            drawing = false;
        }
    }

    /**
     * Translates a key code into flags, timers or queue entries for the current screen; update
     * acts on them later. Screens 0 to 2 only note a skip, and screens 6 and 9 ignore keys.
     */
    public final void keyPressed(byte key) {
        if (screenState < 3) {
            skipRequested = true;
        } else if (screenState != 3 && (screenState != 4 || !panelOpen)) {
            if (screenState == 4 && !panelOpen) {
                // Codes 15 to 19 are folded onto 2, 4, 5, 6 and 8, the codes the rest of the
                // handler tests.
                if (key == 15) {
                    key = 2;
                } else if (key == 16) {
                    key = 4;
                } else if (key == 17) {
                    key = 5;
                } else if (key == 18) {
                    key = 6;
                } else if (key == 19) {
                    key = 8;
                }

                upPressed = false;
                selectPressed = false;
                cancelPressed = false;
                clearPressed = false;
                downPressed = false;
                // After the solve delay, any key ends the 5 s wait at once.
                if (solvedDelayDone) {
                    stateTimer = 5000L;
                }

                if (!levelSolved) {
                    // During play, codes below 10 go into the first free queue slot and become the
                    // held action, and lastQueueTime delays the first repeat by queueInterval.
                    // With the queue full, the press is dropped. Code 0 writes the empty marker
                    // and so changes nothing.
                    if (key < 10) {
                        if (!introOpen && !hintOpen) {
                            lastQueueTime = System.currentTimeMillis();

                            for(int i = 0; i < queueCapacity; ++i) {
                                if (actionQueue[i] == 0) {
                                    actionQueue[i] = key;
                                    heldAction = key;
                                    return;
                                }
                            }
                        } else {
                            // With a text panel open, 5 closes it, and 2 or 8 scroll it at once.
                            if (key == 5) {
                                selectPressed = true;
                            } else if (key == 2) {
                                upPressed = true;
                            } else if (key == 8) {
                                downPressed = true;
                            }

                            stateTimer = 0L;
                            repeatPending = true;
                        }
                    } else if (key == 10) {
                        selectPressed = true;
                    } else if (key == 11) {
                        cancelPressed = true;
                    } else if (key == 13) {
                        clearPressed = true;
                    }
                }
            } else if (screenState == 5) {
                upPressed = false;
                downPressed = false;
                selectPressed = false;
                leftPressed = false;
                rightPressed = false;
                clearPressed = false;
                cancelPressed = false;
                if (key >= 10 && key != 14) {
                    if (key != 12 && key != 11) {
                        if (key != 15 && key != 16) {
                            if (key != 18 && key != 19) {
                                if (key == 10 || key == 13 || key == 17) {
                                    selectPressed = true;
                                }
                            } else {
                                rightPressed = true;
                                stateTimer = 0L;
                                repeatPending = true;
                            }
                        } else {
                            leftPressed = true;
                            stateTimer = 0L;
                            repeatPending = true;
                        }
                    } else {
                        deletePressed = true;
                        stateTimer = 0L;
                        repeatPending = true;
                    }
                } else {
                    stateTimer = 0L;
                    keyHeld = true;
                    prevKey = lastKey;
                    lastKey = key;
                }
            }
        } else {
            // Menus and pause panel: all flags are cleared and one is set, and repeatPending with
            // a zero timer makes the press act on the next update, then repeat after 300 ms.
            if (key == 15) {
                key = 2;
            } else if (key == 16) {
                key = 4;
            } else if (key == 17) {
                key = 5;
            } else if (key == 18) {
                key = 6;
            } else if (key == 19) {
                key = 8;
            }

            upPressed = false;
            downPressed = false;
            selectPressed = false;
            leftPressed = false;
            rightPressed = false;
            clearPressed = false;
            cancelPressed = false;
            if (key == 2) {
                upPressed = true;
            } else if (key == 4) {
                leftPressed = true;
            } else if (key == 5) {
                selectPressed = true;
            } else if (key == 6) {
                rightPressed = true;
            } else if (key == 8) {
                downPressed = true;
            } else if (key == 10) {
                selectPressed = true;
            } else if (key == 11) {
                cancelPressed = true;
            } else if (key == 13) {
                clearPressed = true;
            }

            stateTimer = 0L;
            repeatPending = true;
        }

    }

    public final void keyReleased(byte key) {
        // During play, releasing the held key stops its auto-repeat; with a text panel open, only
        // the scroll flags are cleared.
        if (screenState == 4 && !panelOpen) {
            if (key == 15) {
                key = 2;
            } else if (key == 16) {
                key = 4;
            } else if (key == 17) {
                key = 5;
            } else if (key == 18) {
                key = 6;
            } else if (key == 19) {
                key = 8;
            }

            if (!introOpen && !hintOpen) {
                if (key == heldAction) {
                    heldAction = 0;
                }
            } else if (key == 2) {
                upPressed = false;
            } else if (key == 8) {
                downPressed = false;
            }
        } else if (screenState != 3 && (screenState != 4 || !panelOpen)) {
            if (screenState == 5) {
                // The character key check comes first, so releasing it starts the 700 ms countdown
                // to commit the pending character.
                if (key == lastKey) {
                    charTimer = 0L;
                    keyHeld = false;
                } else if (key == 12 || key == 11) {
                    deletePressed = false;
                } else if (key == 15) {
                    leftPressed = false;
                } else if (key == 16) {
                    leftPressed = false;
                } else if (key == 18) {
                    rightPressed = false;
                } else if (key == 19) {
                    rightPressed = false;
                }
            }
        } else {
            // Only direction flags need clearing here; select, cancel and clear are consumed by
            // update itself.
            if (key == 15) {
                key = 2;
            } else if (key == 16) {
                key = 4;
            } else if (key == 17) {
                key = 5;
            } else if (key == 18) {
                key = 6;
            } else if (key == 19) {
                key = 8;
            }

            if (key == 2) {
                upPressed = false;
            } else if (key == 4) {
                leftPressed = false;
            } else if (key == 6) {
                rightPressed = false;
            } else if (key == 8) {
                downPressed = false;
            }
        }

    }

    /**
     * Saves the board and time if a game is in progress, or clears the save otherwise, then frees
     * sprites, fonts and images. saveData, texts and textFont are created during the logo and
     * cover screens, so those screens must have run before this call.
     */
    public final void releaseResources() {
        if (hasSavedGame) {
            saveData.save(levelIndex, elapsedSeconds, shownTiles);
        } else {
            saveData.resetGame();
        }

        updating = true;
        // Sprites exist only after a level has loaded; clearing the flag makes the next loadLevel
        // build them again.
        if (imagesLoaded) {
            imagesLoaded = false;
            elementSprite1.release();
            elementSprite2.release();
            elementSprite3.release();
            elementSprite4.release();
            elementSprite5.release();
            cursorSprite.release();
        }

        texts.release();
        textFont.release();
        backgroundImage = null;
        overlayImage = null;
        levelTipImage = null;
        listTopImage = null;
        listMiddleImage = null;
        scrollThumbImage = null;
        arrowsImage = null;
        menuImage = null;
        outroImage = null;
        loadBarImage = null;
        loadFillImage = null;
        tableTopImage = null;
        tableMiddleImage = null;
        tableBottomImage = null;
        numbersImage1 = null;
        numbersImage2 = null;
        System.gc();
    }
}
