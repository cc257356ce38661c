/*
 * Drives level one through Phone and checks GameLogic's rules by its fields: which cells the cross
 * may enter, how many presses the action queue keeps, that a held key repeats, how a turn moves
 * the four tiles, that an equal time skips name entry, the clock's cap, and which levels the list
 * lets you pick. Each test wipes the store first, itself or through SolveTest, so saved data never
 * carries from one test into another.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** GameLogic's own rules, on level 1 whose cross may stand on the 3x3 cells 22-44. */
public class GameLogicRulesTest {

    @Test
    public void theCrossMovesOnlyOntoCellsWithFourNeighbours() {
        Phone.wipe();
        Phone phone = new Phone().toMainMenu().startLevelOne();
        // Keys and expected cells pair by index, a cell being row times ten plus column. From 33,
        // '6' goes to 34 and a second '6' stays, since 35 lies outside 22-44. '9' (45) and '3'
        // (25) also stay. '2' reaches 24, a second '2' stays (14), and '1' stays (13). '4' gives
        // 23 then 22, '7' stays (31), and DOWN gives 32 then 42.
        int[] keys = {'6', '6', '9', '3', '2', '2', '1', '4', '4', '7', Phone.DOWN, Phone.DOWN};
        int[] cells = {34, 34, 34, 34, 24, 24, 24, 23, 22, 22, 32, 42};
        for (int i = 0; i < keys.length; i++) {
            phone.press(keys[i]);
            // Lets each move finish before the cursor is read.
            Phone.sleep(250);
            assertEquals("key " + i, cells[i], phone.get("cursorPos"));
        }
        phone.stop();
    }

    @Test
    public void theQueueHoldsFivePressesAndAHeldKeyRepeats() {
        Phone.wipe();
        Phone phone = new Phone().toMainMenu().startLevelOne().press('1');
        Phone.sleep(300);
        // Seven presses with no release; the queue's fifth slot is checked right after.
        for (int i = 0; i < 7; i++) phone.canvas.keyPressed(Phone.DOWN);
        byte[] queue = (byte[]) phone.read("actionQueue");
        assertEquals("five queued", 8, queue[4]);
        phone.canvas.keyReleased(Phone.DOWN);
        Phone.sleep(1500);
        assertEquals(42, phone.get("cursorPos"));
        // The same array read above, now drained to 0 in its first slot. After '1' the cross stood
        // at 22, and DOWN cannot take it below row 4, so it ends on 42.
        assertEquals("the queue is empty", 0, queue[0]);

        // Holding '6' for a second from 42 must reach 44, two steps, where a single press gives
        // only 43.
        phone.canvas.keyPressed('6');
        Phone.sleep(1000);
        phone.canvas.keyReleased('6');
        Phone.sleep(500);
        assertEquals("held: repeated", 44, phone.get("cursorPos"));
        phone.stop();
    }

    @Test
    public void aTurnMovesTheFourTilesOneStepClockwise() {
        Phone.wipe();
        Phone phone = new Phone();
        // The board around cell 33 has top 1 at [2][3], right 2 at [3][4], bottom 3 at [4][3],
        // left 5 at [3][2] and centre 4. After one turn they read top 5, right 1, bottom 2, left
        // 3, centre 4.
        Phone.save(0, 0, "0000000000", "0014300000", "0111330000", "0454240000", "0223550000", "0024500000");
        // FIRE picks CONTINUE for the saved game, and '5' turns at the cross's starting cell 33.
        phone.toMainMenu().press(Phone.FIRE).closeIntro().press('5');
        Phone.sleep(400);
        byte[][] tiles = (byte[][]) phone.read("shownTiles");
        assertEquals("left to top", 5, tiles[2][3]);
        assertEquals("top to right", 1, tiles[3][4]);
        assertEquals("right to bottom", 2, tiles[4][3]);
        assertEquals("bottom to left", 3, tiles[3][2]);
        assertEquals("the centre stays", 4, tiles[3][3]);
        phone.stop();
    }

    @Test
    public void noNameEntryWithoutABetterTime() {
        // The solve takes 50 seconds against a record of 50, so the time is not better.
        Phone phone = SolveTest.solveLevelOne(50, 50);
        phone.waitFor("solvedDelayDone", 1, 2000);
        // POUND leaves the outro screen.
        phone.press(Phone.POUND);
        phone.waitFor("screenState", Phone.MENU, 1000);
        assertEquals("the level list", 1, phone.get("menuState"));
        SaveData save = Phone.store();
        assertEquals("the record stays", 50, save.getBestScores()[0]);
        assertTrue("but level 2 unlocks", save.getFlags()[1]);
        phone.stop();
    }

    @Test
    public void theClockStopsAt9999() {
        Phone.wipe();
        Phone phone = new Phone();
        // Saved at 9998 seconds, one turn from solved.
        Phone.save(0, 9998, Phone.LEVEL_ONE_ONE_TURN_AWAY);
        phone.toMainMenu().press(Phone.FIRE).closeIntro();
        // Over two seconds pass, so the clock would pass 9999 if it were not capped.
        Phone.sleep(2200);
        assertEquals(9999, phone.get("elapsedSeconds"));
        assertTrue(phone.is("timeCapped"));
        phone.stop();
    }

    @Test
    public void lockedLevelsCannotBeChosen() {
        Phone.wipe();
        Phone phone = new Phone();
        SaveData save = Phone.store();
        // Levels 1, 2 and 4 unlocked (indices 0, 1, 3).
        save.saveFlags(new boolean[] {true, true, false, true, false, false, false, false, false});
        phone.toMainMenu().press(Phone.FIRE);
        // DOWN goes 0 to 1, then to 3 skipping locked 2, then wraps to 0 past the locked rest. UP
        // wraps back to 3, and '2' steps up to 1, then 0.
        int[] keys = {Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.UP, '2', '2'};
        int[] levels = {1, 3, 0, 3, 1, 0};
        for (int i = 0; i < keys.length; i++) {
            phone.press(keys[i]);
            assertEquals("key " + i, levels[i], phone.get("menuIndex"));
        }
        phone.stop();
    }
}
