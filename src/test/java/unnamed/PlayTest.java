/*
 * Starts level one and checks that the cross starts at 33 and moves with RIGHT and the diagonal
 * '7', that FIRE turns the four tiles so the top one lands on the right, that the clock advances,
 * and that soft right opens the hint panel.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The cross moves, 5 turns the four tiles around it, the clock counts, soft right shows the hint. */
public class PlayTest {

    @Test
    public void crossMovesTurnsAndTheClockRuns() {
        Phone.wipe();
        Phone phone = new Phone().toMainMenu().startLevelOne();
        assertEquals(33, phone.get("cursorPos"));
        phone.press(Phone.RIGHT);
        Phone.sleep(300);
        assertEquals(34, phone.get("cursorPos"));
        phone.press('7');
        Phone.sleep(300);
        // '7' steps down and left: from 34 (row 3, column 4) to 43.
        assertEquals("diagonal", 43, phone.get("cursorPos"));

        byte[][] tiles = (byte[][]) phone.read("shownTiles");
        // With the cross at 43, its top neighbour is [3][3] and its right one is [4][4].
        byte top = tiles[3][3];
        phone.press(Phone.FIRE);
        Phone.sleep(500);
        assertEquals("the top tile went right", top, tiles[4][4]);

        int seconds = phone.get("elapsedSeconds");
        Phone.sleep(1100);
        assertTrue("the clock runs", phone.get("elapsedSeconds") > seconds);

        phone.press(Phone.SOFT_RIGHT);
        assertTrue("the hint panel", phone.is("hintOpen"));
        phone.stop();
    }
}
