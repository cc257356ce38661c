/*
 * Exercises SaveData against the emulator's record store. Each test starts from a wiped store,
 * writes through one SaveData and reads back through a new one from Phone.store, as the game does
 * after a restart. It covers a new store's defaults, a saved game whose seconds need more than one
 * byte, and resetGame clearing the saved game while best times, names and unlock flags remain.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** SaveData: records 1-16 of "5ElRData", read back by a new SaveData as after a restart. */
public class SaveDataTest {

    @BeforeClass
    public static void emulator() {
        new Phone().canvas.running = false;   // the store is the tests' alone
    }

    @Before
    public void newPhone() {
        // Runs before every test so no test reads another's records.
        Phone.wipe();
    }

    @Test
    public void aNewStoreHasLevelOneOpenAndNoSavedGame() {
        SaveData save = Phone.store();
        assertArrayEquals(new boolean[] {true, false, false, false, false, false, false, false, false}, save.getFlags());
        assertFalse(save.hasSavedGame());
        assertTrue("smooth rotation", save.isSmoothRotation());
        // A separate fresh read; level 9's best time starts at 0.
        assertEquals(0, Phone.store().getBestScores()[8]);
    }

    @Test
    public void aSavedGameWithMoreThan255SecondsSurvives() {
        byte[][] board = new byte[10][10];
        // Non-zero cells at opposite corners show whether any cell is lost or shifted.
        board[9][9] = 5;
        board[0][1] = 2;
        // 9999 is above 255, so a score kept in one byte would come back wrong.
        Phone.store().save(7, 9999, board);
        SaveData save = Phone.store();
        assertTrue(save.hasSavedGame());
        assertEquals(7, save.getLevel());
        assertEquals(9999, save.getScore());
        assertArrayEquals(board, save.getBoard());
    }

    @Test
    public void bestTimesNamesAndFlagsSurviveAndResetGameKeepsThem() {
        SaveData save = Phone.store();
        save.save(2, 40, new byte[10][10]);
        // 255 and 256 sit on either side of the one-byte limit, and 65535 is the largest unsigned
        // 16-bit value.
        save.saveBestScores(new int[] {1, 255, 256, 4000, 9999, 0, 0, 0, 65535});
        String[] names = {"\0\1\2@@@", "", "", "", "", "", "", "", "\u0019\u0018\u0017\u0016\u0015\u0014"};
        for (int i = 1; i < 8; i++) names[i] = "@@@@@@";
        save.saveNames(names);
        boolean[] flags = {true, true, false, true, false, false, false, false, true};
        save.saveFlags(flags);
        // Called after all the other writes, so the checks below show what it leaves in place.
        save.resetGame();

        save = Phone.store();
        assertFalse("no saved game", save.hasSavedGame());
        assertEquals(0, save.getLevel());
        assertEquals(0, save.getScore());
        assertArrayEquals(new int[] {1, 255, 256, 4000, 9999, 0, 0, 0, 65535}, save.getBestScores());
        assertArrayEquals(names, save.getNames());
        assertArrayEquals(flags, save.getFlags());
    }
}
