/*
 * Checks TrigTable's integer results against fixed expected values: sine and cosine at and between
 * table steps, their signs in each quadrant and outside 0..360, clamped inverse results, and a
 * square root that truncates and copes with the largest int.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** TrigTable: sines and cosines in thousandths of whole degrees, their inverses, and sqrt. */
public class TrigTableTest {

    @Test
    public void sinAndCosAtAndBetweenTheTableSteps() {
        assertEquals(0, TrigTable.sin(0));
        assertEquals(500, TrigTable.sin(30));
        assertEquals(1000, TrigTable.sin(90));
        // The expected 704 lies below the true 707, as a straight-line value between two table
        // steps would.
        assertEquals("halfway between 40 and 50", 704, TrigTable.sin(45));
        assertEquals(1000, TrigTable.cos(0));
        assertEquals(500, TrigTable.cos(60));
        assertEquals(0, TrigTable.cos(90));
        assertEquals(704, TrigTable.cos(45));
    }

    @Test
    public void signsByQuadrant() {
        assertEquals(500, TrigTable.sin(150));
        assertEquals(-500, TrigTable.sin(210));
        assertEquals(-500, TrigTable.sin(330));
        // Negative and above-360 angles must give the same result as the angle wrapped into
        // 0..360.
        assertEquals(-500, TrigTable.sin(-30));
        assertEquals(500, TrigTable.sin(390));
        assertEquals(-500, TrigTable.cos(120));
        assertEquals(-500, TrigTable.cos(240));
        assertEquals(500, TrigTable.cos(300));
        assertEquals(500, TrigTable.cos(-60));
    }

    @Test
    public void asinAndAcosClampAtTheEnds() {
        assertEquals(0, TrigTable.asin(0));
        assertEquals(30, TrigTable.asin(500));
        assertEquals(90, TrigTable.asin(1000));
        // Inputs outside 0..1000 are clamped to 0 or 90 degrees rather than rejected.
        assertEquals(0, TrigTable.asin(-200));
        assertEquals(90, TrigTable.asin(1500));
        assertEquals(90, TrigTable.acos(0));
        assertEquals(0, TrigTable.acos(1000));
        // The true asin(0.75) is about 48.6 degrees, so the result is truncated toward zero.
        assertEquals("between steps", 48, TrigTable.asin(750));
    }

    @Test
    public void sqrtOfTheSizesItServes() {
        assertEquals(0, TrigTable.sqrt(0));
        assertEquals(1, TrigTable.sqrt(1));
        // The square root of 162 is about 12.73, so 12 shows the result is rounded down.
        assertEquals(12, TrigTable.sqrt(9 * 9 + 9 * 9));
        assertEquals(46, TrigTable.sqrt(33 * 33 + 33 * 33));
    }

    @Test
    public void sqrtOfLargerValuesConvergesWithoutOverflow() {
        assertEquals(100, TrigTable.sqrt(10000));
        assertEquals(1000, TrigTable.sqrt(1000000));
        // The square root of Integer.MAX_VALUE is about 46340.95, and 46341 squared would exceed
        // the int range.
        assertEquals(46340, TrigTable.sqrt(Integer.MAX_VALUE));
    }
}
