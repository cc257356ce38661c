/*
 * From the main menu, '5' opens the level list, soft left returns and FIRE reopens it on level 1.
 * FIRE then loads the level until loadProgress is 100 and the intro panel opens. The panel scrolls
 * with '8' and '2' within maxScroll and closes with '5'.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The level list, the loading screen, the level's intro panel. */
public class NewGameTest {

    @Test
    public void levelListLoadsLevelOneAndItsIntroScrolls() {
        Phone.wipe();
        Phone phone = new Phone().toMainMenu();
        // With no saved game the menu starts on NEW GAME, so '5' opens the level list.
        phone.press('5');
        assertEquals("level list", 1, phone.get("menuState"));
        phone.press(Phone.SOFT_LEFT);
        assertEquals("back to the menu", 0, phone.get("menuState"));
        phone.press(Phone.FIRE);
        assertEquals("level list again", 1, phone.get("menuState"));
        assertEquals("level 1", 0, phone.get("menuIndex"));

        phone.press(Phone.FIRE);
        // Loading can take seconds, hence the long wait.
        phone.waitFor("screenState", Phone.GAME, 5000);
        assertEquals("loaded", 100, phone.get("loadProgress"));
        assertEquals(0, phone.get("levelIndex"));
        phone.waitFor("introOpen", 1, 2000);

        assertEquals("the intro is longer than the panel", 2, phone.get("maxScroll"));
        phone.press('8');
        assertEquals(1, phone.get("scrollPos"));
        phone.press('2');
        assertEquals(0, phone.get("scrollPos"));
        phone.press('5');
        phone.waitFor("introOpen", 0, 2000);
        phone.stop();
    }
}
