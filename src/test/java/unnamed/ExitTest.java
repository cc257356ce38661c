/*
 * Checks that choosing EXIT during a level asks first, then ends both the MIDlet and the canvas
 * loop, and that the store afterwards holds the game's level, clock and board. The saved values
 * are compared with the last GameLogic's fields, read after stop, through a fresh SaveData as
 * after a restart.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** EXIT asks, then the MIDlet ends; a game in progress is saved. */
public class ExitTest {

    @Test
    public void exitDuringAGameEndsTheMidletAndSavesTheGame() {
        Phone.wipe();
        Phone phone = new Phone().toMainMenu();
        phone.startLevelOne();
        // RIGHT and FIRE move and turn so the saved board is not the level's start layout;
        // SOFT_LEFT opens the menu.
        phone.press(Phone.RIGHT, Phone.FIRE, Phone.SOFT_LEFT);
        phone.waitFor("panelY", 0, 2000);
        assertEquals("CONTINUE", -1, phone.get("menuIndex"));
        phone.press(Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.FIRE);
        assertEquals("asks", 7, phone.get("menuState"));
        phone.press(Phone.FIRE);
        phone.waitUntilEnded();
        // Gives the canvas loop time to see the end before running is checked.
        Phone.sleep(200);
        assertFalse("the game's loop ends with it", phone.canvas.running);
        phone.stop();

        SaveData save = Phone.store();
        assertTrue("a game is saved", save.hasSavedGame());
        assertEquals(0, save.getLevel());
        // The saved score is the clock's seconds.
        assertEquals(phone.get("elapsedSeconds"), save.getScore());
        assertArrayEquals((byte[][]) phone.read("shownTiles"), save.getBoard());
    }
}
