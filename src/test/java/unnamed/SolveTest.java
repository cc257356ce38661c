package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Solving level 1 unlocks levels 2 and 4, then a name goes into the records. */
public class SolveTest {

    /** A saved game of level 1 one turn from solved, with level 1's best time (0: none), continued; the last turn made. */
    static Phone solveLevelOne(int seconds, int bestTime) {
        Phone.wipe();
        Phone phone = new Phone();
        Phone.save(0, seconds, Phone.LEVEL_ONE_ONE_TURN_AWAY);
        Phone.store().saveBestScores(new int[] {bestTime, 0, 0, 0, 0, 0, 0, 0, 0});
        phone.toMainMenu();
        assertEquals("CONTINUE offered", 0, phone.get("menuIndex"));
        phone.press(Phone.FIRE).closeIntro().press('6', '5');
        Phone.sleep(400);
        return phone;
    }

    @Test
    public void theLastTurnSolvesTheLevelAndUnlocksLevelsTwoAndFour() {
        Phone phone = solveLevelOne(5, 0);
        assertTrue("solved", phone.is("levelSolved"));
        phone.waitFor("solvedDelayDone", 1, 2000);
        assertEquals("the outro, until a key", Phone.GAME, phone.get("screenState"));
        phone.press(Phone.POUND);
        phone.waitFor("screenState", Phone.NAME_ENTRY, 1000);

        SaveData save = Phone.store();
        assertArrayEquals(new boolean[] {true, true, false, true, false, false, false, false, false}, save.getFlags());
        assertTrue("the solved game is no longer saved", !save.hasSavedGame());
        phone.stop();
    }

    @Test
    public void aNameTypedByMultiTapGoesIntoTheRecordsWithTheTime() {
        Phone phone = solveLevelOne(300, 0);
        int seconds = phone.get("elapsedSeconds");
        phone.waitFor("solvedDelayDone", 1, 2000);
        phone.press(Phone.POUND);
        phone.waitFor("screenState", Phone.NAME_ENTRY, 1000);
        Phone.sleep(200);

        phone.press('2', '2');          // B, taken after a pause
        Phone.sleep(900);
        phone.press('6', '3');          // M, taken when D is pressed
        Phone.sleep(900);
        phone.press(Phone.SOFT_LEFT);   // D deleted
        phone.press(Phone.LEFT, '9', '9', '9');   // Y before M
        Phone.sleep(900);
        assertEquals("BYM", text((String) phone.read("nameBuffer")));

        phone.press(Phone.FIRE);
        assertEquals("the level list", 1, phone.get("menuState"));
        assertEquals(Phone.MENU, phone.get("screenState"));
        SaveData save = Phone.store();
        assertEquals("BYM   ", text(save.getNames()[0]));
        assertEquals(seconds, save.getBestScores()[0]);
        phone.stop();
    }

    /** Glyph codes as letters, the space code (64) as a space. */
    static String text(String glyphs) {
        StringBuilder text = new StringBuilder();
        for (char glyph : glyphs.toCharArray()) text.append(glyph == 64 ? ' ' : (char) ('A' + glyph));
        return text.toString();
    }
}
