package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/** BitmapFont on the shipped .imt files: lines, line breaks, spaces, widths. */
public class BitmapFontTest {

    static BitmapFont text = new BitmapFont(), names = new BitmapFont();

    @BeforeClass
    public static void load() {
        new Phone().canvas.running = false;
        text.load("/5elements132.imt", true);
        names.load("/5elements160Eng.imt", false);
    }

    @Test
    public void linesCountTheirBreaks() {
        assertEquals("LOADING", 1, text.countLines(17));
        assertEquals("the title", 4, text.countLines(53));
        assertTrue("the help scrolls past ten lines", text.countLines(4) > 10);
        assertEquals("past the end", 0, text.countLines(54));
    }

    @Test
    public void widthsOfGlyphsAndSpaces() {
        assertEquals(64, names.charsTotal);
        int a = names.measureWidth("\0");
        int space = names.measureWidth("@");
        assertTrue(a > 1 && space > 1);
        assertEquals("glyph, space, glyph", a + space + a, names.measureWidth("\0@\0"));
        assertTrue("W is wider than I", names.measureWidth("\u0016") > names.measureWidth("\u0008"));
        assertEquals("a line break has no width", a, names.measureWidth("\0\u0041"));
    }

    @Test
    public void aLineBreakDrawsOnTheNextRowAndTheStylesUseTheirOwnAtlas() {
        int[] two = draw(37, 0);
        assertTrue("first line", drawn(two, 0xe8dcc0, 10));
        assertTrue("second line", drawn(two, 0xe8dcc0, 20));
        assertFalse("no third", drawn(two, 0xe8dcc0, 30));
        assertTrue("highlighted", drawn(draw(17, 1), 0xffc830, 10));
        assertTrue("greyed", drawn(draw(17, 2), 0x7a7a7a, 10));
        assertFalse("a line past the end draws nothing", drawn(draw(60, 0), 0xe8dcc0, 10));
    }

    static int[] draw(int line, int style) {
        Image image = Image.createImage(132, 40);
        text.drawText(image.getGraphics(), 10, 0, 3, line, style, true);
        int[] pixels = new int[132 * 40];
        image.getRGB(pixels, 0, 132, 0, 0, 132, 40);
        return pixels;
    }

    static boolean drawn(int[] pixels, int colour, int y) {
        for (int i = y * 132; i < (y + 10) * 132; i++) {
            if ((pixels[i] & 0xffffff) == colour) return true;
        }
        return false;
    }
}
