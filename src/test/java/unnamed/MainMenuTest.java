/*
 * With a wiped store, checks the main menu: NEW GAME chosen at first, CONTINUE drawn grey and
 * skipped when wrapping, '8' and '2' moving like DOWN and UP, and soft right opening RECORDS.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The main menu; up/down move and wrap, CONTINUE greyed and skipped without a saved game. */
public class MainMenuTest {

    static final int GREY = 0x7a7a7a;

    @Test
    public void upAndDownWrapAndSkipContinueWithoutASavedGame() {
        Phone.wipe();
        Phone phone = new Phone().toMainMenu();
        assertEquals("NEW GAME", 1, phone.get("menuIndex"));
        // CONTINUE's row starts at y 50 and NEW GAME's at y 64, each checked for grey.
        assertTrue("CONTINUE greyed", Phone.shows(phone.screen(), GREY, 0, 50, 132, 10));
        assertFalse("NEW GAME not greyed", Phone.shows(phone.screen(), GREY, 0, 64, 132, 10));

        phone.press(Phone.UP);
        // UP from 1 skips the greyed 0 and wraps to the last item, 4.
        assertEquals("wraps past CONTINUE to EXIT", 4, phone.get("menuIndex"));
        phone.press(Phone.DOWN);
        assertEquals("and back", 1, phone.get("menuIndex"));
        phone.press('8', '8');
        assertEquals("HELP", 3, phone.get("menuIndex"));
        phone.press('2');
        assertEquals("RECORDS", 2, phone.get("menuIndex"));

        phone.press(Phone.SOFT_RIGHT);
        assertEquals("RECORDS shown", 2, phone.get("menuState"));
        phone.stop();
    }
}
