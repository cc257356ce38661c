package unnamed;

import java.io.File;
import java.lang.reflect.Field;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/** The game in headless MicroEmulator, keys pressed as the phone sends them; the tests' only helper. */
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

    /** Holds a key for a few frames, as a finger does. */
    Phone press(int... keyCodes) {
        for (int keyCode : keyCodes) {
            canvas.keyPressed(keyCode);
            sleep(120);
            canvas.keyReleased(keyCode);
            sleep(120);
        }
        return this;
    }

    /** Waits until an int field of GameLogic holds the value. */
    void waitFor(String field, int value, long ms) {
        long end = System.currentTimeMillis() + ms;
        while (get(field) != value) {
            if (System.currentTimeMillis() > end) throw new AssertionError(field + " is " + get(field) + ", not " + value);
            sleep(20);
        }
    }

    int get(String field) {
        return ((Number) read(field)).intValue();
    }

    boolean is(String field) {
        return (Boolean) read(field);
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

    /** Ends the game's loop, which nothing else ends here. */
    void stop() {
        canvas.running = false;
        sleep(100);
    }

    static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }
}
