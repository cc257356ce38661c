/*
 * From a wiped store, presses keys through the start-up screens and times each stage. FIRE passes
 * the screens before TITLE within two seconds. The title ignores FIRE for more than three and a
 * half seconds, then gives way to the cover. POUND skips the cover to the main menu, which starts
 * on NEW GAME.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Publisher splash, developer logo, title text, cover, main menu. */
public class StartUpTest {

    @Test
    public void keysSkipSplashLogoAndCoverButNotTheTitle() {
        Phone.wipe();
        Phone phone = new Phone();
        long start = System.currentTimeMillis();
        while (phone.get("screenState") < Phone.TITLE) phone.press(Phone.FIRE);
        assertTrue("splash and logo skipped", System.currentTimeMillis() - start < 2000);

        start = System.currentTimeMillis();
        while (phone.get("screenState") == Phone.TITLE) phone.press(Phone.FIRE);
        assertTrue("the title stays its four seconds", System.currentTimeMillis() - start > 3500);
        assertEquals(Phone.COVER, phone.get("screenState"));

        start = System.currentTimeMillis();
        while (phone.get("screenState") == Phone.COVER) phone.press(Phone.POUND);
        assertTrue("cover skipped", System.currentTimeMillis() - start < 2000);
        assertEquals(Phone.MENU, phone.get("screenState"));
        // With no saved game, the menu starts on NEW GAME, index 1.
        assertEquals("NEW GAME chosen, no saved game", 1, phone.get("menuIndex"));
        phone.stop();
    }
}
