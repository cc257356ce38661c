/*
 * Builds RotatedImages from the elements strip and checks three things. Each column gives its own
 * element, told by the colour at its centre. snapAngle rounds an angle down to a frame step. An
 * angle of 330 draws the same pixels as 60.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/** RotatedImages: frames cut from a column of the strip, and angles snapped to the frames. */
public class RotatedImagesTest {

    @BeforeClass
    public static void emulator() {
        // A Phone is started only so the emulator's image support is running; its game loop is
        // stopped at once.
        new Phone().canvas.running = false;
    }

    @Test
    public void eachColumnIsItsOwnElement() {
        // Expected centre colour of columns 1 to 5, in order.
        int[] colours = {0xe03020, 0x2060e0, 0x30b040, 0xf0d020, 0xa040c0};
        for (int column = 1; column <= 5; column++) {
            RotatedImages element = new RotatedImages("/elements.png", column, 9, 9, 5);
            // Pixel (10, 10) of the 20 by 20 image, the point the element is drawn at.
            int centre = drawn(element, 0)[10 * 20 + 10];
            assertEquals("element " + column, colours[column - 1], centre & 0xffffff);
        }
    }

    @Test
    public void anglesSnapDownToTheFrames() {
        RotatedImages five = new RotatedImages("/elements.png", 1, 9, 9, 5);
        // With a last argument of 5, angles snap down in steps of 18. 17 gives 0, 89 gives 72, and
        // 107 gives 90. 130 gives 126 (90 + 36), and 330 gives 324 (270 + 54).
        assertEquals(0, five.snapAngle(0));
        assertEquals(0, five.snapAngle(17));
        assertEquals(18, five.snapAngle(18));
        assertEquals(72, five.snapAngle(89));
        assertEquals(90, five.snapAngle(107));
        assertEquals(126, five.snapAngle(130));
        assertEquals("the last quarter turn", 324, five.snapAngle(330));
        // With 1, the step is 90: 45 gives 0 and 135 gives 90.
        RotatedImages one = new RotatedImages("/elements.png", 1, 9, 9, 1);
        assertEquals(0, one.snapAngle(45));
        assertEquals(90, one.snapAngle(135));
    }

    @Test
    public void theLastQuarterTurnDrawsTheFrameOfItsAngle() {
        RotatedImages five = new RotatedImages("/elements.png", 1, 9, 9, 5);
        // 330 is three quarter turns after 60, and both draw the same frame, the one for 54.
        assertArrayEquals(drawn(five, 60), drawn(five, 330));
    }

    private static int[] drawn(RotatedImages element, int angle) {
        Image image = Image.createImage(20, 20);
        element.draw(image.getGraphics(), angle, 10, 10);
        int[] pixels = new int[20 * 20];
        image.getRGB(pixels, 0, 20, 0, 0, 20, 20);
        return pixels;
    }
}
