/*
 * Opens HELP from the main menu, scrolls it to its end and back one line, and finds the scroll
 * bar's thumb by its colour on painted frames at the top and at the bottom of its track.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The help text, scrolled with up and down, with its scroll bar. */
public class HelpTest {

    static final int THUMB = 0xffc830;

    @Test
    public void helpScrollsDownAndUpAndItsThumbFollows() {
        Phone.wipe();
        // From NEW GAME (index 1), two DOWNs reach HELP (3), and '5' opens it.
        Phone phone = new Phone().toMainMenu().press(Phone.DOWN, Phone.DOWN, '5');
        assertEquals("help", 3, phone.get("menuState"));
        int lines = phone.get("maxHelpScroll");
        assertTrue("longer than the page", lines > 0);
        assertTrue("thumb at the top", Phone.shows(phone.screen(), THUMB, 118, 43, 11, 9));

        // One press more than maxHelpScroll shows that scrolling stops at the end.
        for (int i = 0; i <= lines; i++) phone.press(Phone.DOWN);
        assertEquals("stops at the end", lines, phone.get("helpScroll"));
        // The thumb travels 73 pixels, from y 43 down to 116.
        assertTrue("thumb at the bottom", Phone.shows(phone.screen(), THUMB, 118, 43 + 73, 11, 9));
        phone.press('2');
        assertEquals(lines - 1, phone.get("helpScroll"));

        phone.press(Phone.SOFT_LEFT);
        assertEquals("back", 0, phone.get("menuState"));
        phone.stop();
    }
}
