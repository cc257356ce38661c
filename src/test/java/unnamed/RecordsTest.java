/*
 * Writes level one's best time and a name into the store, with other levels left locked as in a
 * new store, opens RECORDS from the main menu, and checks colours in screen regions. The name and
 * time are checked on level one's row, grey on the rows of locked levels.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The records table, best time and name for each level, locked levels greyed. */
public class RecordsTest {

    static final int NAME = 0xffffff, GREY = 0x7a7a7a, DIGITS = 0xffffff;

    @Test
    public void theTableShowsTheRecordedNameAndTimeAndGreysLockedLevels() {
        Phone.wipe();
        Phone phone = new Phone();
        SaveData save = Phone.store();
        int[] times = new int[9];
        times[0] = 321;
        save.saveBestScores(times);
        // Names are glyph codes, six per name: \0, \1, \2 are A, B, C and '@' (64) is the space.
        String[] names = {"\0\1\2@@@", "", "", "", "", "", "", "", ""};
        for (int i = 1; i < 9; i++) names[i] = "@@@@@@";
        save.saveNames(names);

        phone.toMainMenu().press(Phone.DOWN, Phone.FIRE);
        assertEquals("records", 2, phone.get("menuState"));
        int[] screen = phone.screen();
        // Rows lie ten pixels apart from y 51, so level n starts at 51 + 10(n - 1) and level 9 at
        // 131.
        assertTrue("level 1's name", Phone.shows(screen, NAME, 47, 51, 40, 10));
        assertTrue("level 1's time", Phone.shows(screen, DIGITS, 95, 52, 29, 7));
        assertFalse("level 1 unlocked", Phone.shows(screen, GREY, 6, 51, 40, 10));
        assertTrue("level 2 locked", Phone.shows(screen, GREY, 6, 61, 40, 10));
        // Level 2's time is 0, so no digits are drawn on its row.
        assertFalse("no time for level 2", Phone.shows(screen, DIGITS, 47, 61, 77, 10));
        assertTrue("level 9, under the table's bottom edge", Phone.shows(screen, GREY, 6, 131, 40, 10));

        phone.press(Phone.SOFT_LEFT);
        assertEquals("back", 0, phone.get("menuState"));
        phone.stop();
    }
}
