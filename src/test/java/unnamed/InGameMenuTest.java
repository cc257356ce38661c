/*
 * Walks the in-game menu opened with soft left during level one: closing it with CLEAR, RESTART's
 * question with NO then YES, NEW GAME's level list and its question before leaving, RECORDS, HELP,
 * and MAIN MENU, which saves the game. The steps run in sequence, each starting from the screen
 * the previous one left.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The in-game menu: continue, restart, new game, records, help, main menu. */
public class InGameMenuTest {

    @Test
    public void everyItemOfTheInGameMenu() {
        Phone.wipe();
        Phone phone = new Phone().toMainMenu().startLevelOne();
        // Lets the clock pass a second so RESTART's reset to 0 can be seen.
        Phone.sleep(1100);
        phone.press(Phone.SOFT_LEFT);
        assertTrue("the menu opens", phone.is("panelOpen"));
        // The panel closes over several frames, hence the wait.
        phone.press(Phone.CLEAR);
        phone.waitFor("panelOpen", 0, 2000);

        phone.press(Phone.CLEAR, Phone.DOWN, Phone.FIRE);
        assertEquals("RESTART asks", 5, phone.get("menuState"));
        phone.press(Phone.SOFT_LEFT);
        assertEquals("NO: back to the menu", 0, phone.get("menuState"));
        assertTrue("the clock ran", phone.get("elapsedSeconds") > 0);
        // FIRE on RESTART asks again, and the second FIRE answers YES.
        phone.press(Phone.FIRE, Phone.FIRE);
        assertFalse("YES: back to the board", phone.is("panelOpen"));
        assertEquals("the clock starts from 0", 0, phone.get("elapsedSeconds"));

        // Waits until the panel is fully in place before choosing items.
        phone.press(Phone.SOFT_LEFT).waitFor("panelY", 0, 2000);
        phone.press(Phone.DOWN, Phone.DOWN, Phone.FIRE);
        assertEquals("NEW GAME: the level list", 1, phone.get("menuState"));
        phone.press(Phone.FIRE);
        assertEquals("asks before leaving the level", 6, phone.get("menuState"));
        // The first SOFT_LEFT answers NO, the second leaves the level list.
        phone.press(Phone.SOFT_LEFT, Phone.SOFT_LEFT);
        assertEquals(0, phone.get("menuState"));

        phone.press(Phone.DOWN, Phone.FIRE);
        assertEquals("RECORDS", 2, phone.get("menuState"));
        phone.press(Phone.SOFT_LEFT, Phone.DOWN, Phone.FIRE);
        assertEquals("HELP", 3, phone.get("menuState"));
        phone.press(Phone.SOFT_LEFT, Phone.DOWN, Phone.FIRE);
        // MAIN MENU leaves the level, and with a game now saved the main menu starts on CONTINUE.
        assertEquals("MAIN MENU", Phone.MENU, phone.get("screenState"));
        assertEquals("CONTINUE chosen", 0, phone.get("menuIndex"));

        SaveData save = Phone.store();
        assertTrue("the game is saved", save.hasSavedGame());
        phone.stop();
    }
}
