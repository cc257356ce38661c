/*
 * Checks that a level-one game left through the in-game menu's MAIN MENU item survives the MIDlet
 * ending: a second Phone offers CONTINUE and restores the level, the board and the clock. The
 * first Phone is ended and stopped before the second starts, because both read the same file
 * record store under user.home.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** A game saved by MAIN MENU comes back with CONTINUE after the program ended and started again. */
public class ContinueTest {

    @Test
    public void aSavedGameComesBackAfterARestart() {
        Phone.wipe();
        // Pressing 6 then 5 moves the cross and turns, so the saved board differs from the level's
        // start.
        Phone phone = new Phone().toMainMenu().startLevelOne().press('6', '5');
        // Waits past a full second so elapsedSeconds is above zero before the game is saved.
        Phone.sleep(1100);
        phone.press(Phone.SOFT_LEFT).waitFor("panelY", 0, 2000);
        phone.press(Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.FIRE);
        assertEquals(Phone.MENU, phone.get("screenState"));
        // Reflection hands back the game's own array, so the rows are copied to keep a snapshot
        // the running game cannot change.
        byte[][] board = copy((byte[][]) phone.read("shownTiles"));
        int seconds = phone.get("elapsedSeconds");
        assertTrue(seconds > 0);
        // UP wraps from CONTINUE to EXIT, the first FIRE asks and the second confirms, which ends
        // the MIDlet.
        phone.press(Phone.UP, Phone.FIRE, Phone.FIRE);
        phone.waitUntilEnded();
        phone.stop();

        phone = new Phone().toMainMenu();
        assertEquals("CONTINUE", 0, phone.get("menuIndex"));
        phone.press(Phone.FIRE).closeIntro();
        Phone.sleep(100);
        assertEquals(0, phone.get("levelIndex"));
        assertArrayEquals(board, (byte[][]) phone.read("shownTiles"));
        int clock = phone.get("elapsedSeconds");
        // A second may tick between the restore and this read, so the clock may be the saved value
        // or one more.
        assertTrue("the clock goes on from " + seconds + ": " + clock, clock >= seconds && clock <= seconds + 1);
        phone.stop();
    }

    /**
     * Copies only the ten rows the board has, cloning each row so the copy shares no array with
     * the game.
     */
    static byte[][] copy(byte[][] board) {
        byte[][] copy = new byte[10][];
        for (int row = 0; row < 10; row++) copy[row] = board[row].clone();
        return copy;
    }
}
