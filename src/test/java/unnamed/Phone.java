package unnamed;

import java.io.File;
import java.lang.reflect.Field;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/** The game in headless MicroEmulator, keys pressed as the phone sends them. */
final class Phone {
    static final int UP = -59, DOWN = -60, LEFT = -61, RIGHT = -62, FIRE = -26;
    static final int SOFT_LEFT = -1, SOFT_RIGHT = -4, CLEAR = -12, POUND = 35;

    // screen states, as GameLogic numbers them
    static final int TITLE = 9, COVER = 2, MENU = 3, GAME = 4, NAME_ENTRY = 5;

    final MIDlet midlet;
    final GameCanvas canvas;
    final GameLogic game;

    /** Starts solviVel.Main; the record store is a file under user.home, which the build points at target/. */
    Phone() {
        Headless.main(new String[] {"--usesystemclassloader", "--rms", "file", "--device", "device/siemens132x176.xml", "solviVel.Main"});
        long end = System.currentTimeMillis() + 10000;
        while (!(MIDletBridge.getCurrentMIDlet() instanceof solviVel.Main
                && Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent() instanceof GameCanvas)) {
            if (System.currentTimeMillis() > end) throw new AssertionError("the MIDlet did not start");
            sleep(20);
        }
        midlet = MIDletBridge.getCurrentMIDlet();
        canvas = (GameCanvas) Display.getDisplay(midlet).getCurrent();
        game = canvas.game;
    }

    /** A game saved in the store before the game reads it (it does so on the cover, seconds after the start). */
    static void save(int level, int seconds, String... rows) {
        byte[][] board = new byte[10][10];
        for (int row = 0; row < rows.length; row++) {
            for (int col = 0; col < 10; col++) board[row][col] = (byte) (rows[row].charAt(col) - '0');
        }
        store().save(level, seconds, board);
    }

    /** The record store read by a new SaveData, as the game reads it when it starts again. */
    static SaveData store() {
        SaveData save = new SaveData();
        save.load();
        return save;
    }

    /** Level 1's layout but for one turn at cell 34, one step right of where the cross starts. */
    static final String[] LEVEL_ONE_ONE_TURN_AWAY = {
        "0000000000", "0014300000", "0114430000", "0443450000", "0224450000", "0024500000"};

    /** A new phone: no saved data. */
    static void wipe() {
        delete(new File(System.getProperty("user.home"), ".microemulator"));
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) delete(child);
        }
        file.delete();
    }

    /** Presses a harmless key through the start-up screens until the main menu shows. */
    Phone toMainMenu() {
        long end = System.currentTimeMillis() + 20000;
        while (get("screenState") != MENU) {
            if (System.currentTimeMillis() > end) throw new AssertionError("no main menu; screen " + get("screenState"));
            if (get("screenState") == TITLE) sleep(100);
            else press(POUND);
        }
        return this;
    }

    /** NEW GAME, level 1, then the intro panel closed: the board in play. */
    Phone startLevelOne() {
        press(FIRE, FIRE);
        return closeIntro();
    }

    /** Waits for the level's intro panel, then closes it. */
    Phone closeIntro() {
        waitFor("screenState", GAME, 5000);
        waitFor("introOpen", 1, 2000);
        press(FIRE);
        waitFor("introOpen", 0, 2000);
        return this;
    }

    /** Holds a key for a few frames, as a finger does. */
    Phone press(int... keyCodes) {
        for (int keyCode : keyCodes) {
            canvas.keyPressed(keyCode);
            sleep(120);
            canvas.keyReleased(keyCode);
            sleep(120);
            screen();
        }
        return this;
    }

    /** What the game draws now, on a 132x176 screen. */
    int[] screen() {
        Image image = Image.createImage(132, 176);
        game.paint(image.getGraphics());
        int[] pixels = new int[132 * 176];
        image.getRGB(pixels, 0, 132, 0, 0, 132, 176);
        return pixels;
    }

    /** Whether a colour (0xRRGGBB) is drawn in a part of the screen. */
    static boolean shows(int[] screen, int colour, int x, int y, int width, int height) {
        for (int j = y; j < y + height; j++) {
            for (int i = x; i < x + width; i++) {
                if ((screen[j * 132 + i] & 0xFFFFFF) == colour) return true;
            }
        }
        return false;
    }

    /** Waits until an int field of GameLogic holds the value. */
    void waitFor(String field, int value, long ms) {
        long end = System.currentTimeMillis() + ms;
        while (get(field) != value) {
            if (System.currentTimeMillis() > end) throw new AssertionError(field + " is " + get(field) + ", not " + value);
            sleep(20);
        }
    }

    /** An int field of GameLogic; a boolean one as 1 or 0. */
    int get(String field) {
        Object value = read(field);
        return value instanceof Boolean ? ((Boolean) value ? 1 : 0) : ((Number) value).intValue();
    }

    boolean is(String field) {
        return get(field) == 1;
    }

    Object read(String field) {
        try {
            Field f = GameLogic.class.getDeclaredField(field);
            f.setAccessible(true);
            return f.get(game);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Waits until the MIDlet has ended (MicroEmulator then runs its launcher). */
    void waitUntilEnded() {
        long end = System.currentTimeMillis() + 3000;
        while (MIDletBridge.getCurrentMIDlet() == midlet) {
            if (System.currentTimeMillis() > end) throw new AssertionError("the MIDlet did not end");
            sleep(20);
        }
    }

    /** Ends the game's loop, which only EXIT ends, and the MIDlet if it still runs. */
    void stop() {
        canvas.running = false;
        sleep(100);
        if (MIDletBridge.getCurrentMIDlet() == midlet) {
            try {
                MIDletBridge.getMIDletAccess(midlet).destroyApp(true);
            } catch (javax.microedition.midlet.MIDletStateChangeException e) {
                throw new AssertionError(e);
            }
        }
    }

    static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }
}
