/*
 * Loads a bitmap font and a table of prepared text lines from one binary resource, then draws
 * glyphs by clipping a one-cell window and shifting a glyph-sheet image so the wanted cell shows
 * through it. load must run first; it fills the images, metrics, per-glyph widths, line table and
 * load_status that the draw, count and measure methods read. A character picks its glyph by its
 * low 8 bits, and codes at or past charsTotal act as space, newline and X-override controls.
 * release drops the images and tables, after which the draw calls return early and measureWidth
 * returns 0.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/* format : 
 * 8-bit           : skipped
 * signed   8-bit  : image path chars, terminated by 0
 * 
 * unsigned 8-bit  : CHAR_WIDTH
 * unsigned 8-bit  : CHAR_HEIGHT
 * unsigned 8-bit  : charsPerLine
 * unsigned 8-bit  : charsTotal
 * 
 * signed   8-bit  : each char width individually (list)
 * 32-bit, low byte first : total lines
 * 
 * each line:
 * unsigned  8-bit : start X
 * signed    8-bit : str chars, terminated by -1
 */

public final class BitmapFont {
    /**
     * Main glyph sheet, used when alternateImageIndex is 0 and by drawString; glyphs sit in a grid
     * of charsPerLine columns of CHAR_WIDTH by CHAR_HEIGHT cells.
     */
    private Image image;
    /**
     * Optional sheets, loaded only when load is asked for additional formatting; drawText uses
     * them for alternateImageIndex 1 and 2.
     */
    private Image imageAlt1;
    private Image imageAlt2;
    
    private int CHAR_WIDTH;
    private int CHAR_HEIGHT;
    private int charsPerLine;
    
    /**
     * Left X of each stored line; newline and X-override codes also measure from it.
     */
    private int[] lineStartX;
    
    /**
     * Glyph count; codes charsTotal, charsTotal+1, charsTotal+3 and charsTotal+4 mean space,
     * newline and X override in drawText.
     */
    public int charsTotal;
    /**
     * Advance width per glyph index, kept as signed bytes; the draw and measure methods add one
     * spacing pixel to it.
     */
    private byte[] chars_width;
    
    private String[] lines;
    /**
     * Set only after the whole file has parsed; drawText draws nothing until then.
     */
    private boolean load_status = false;     // load status
    private int totalLines;
    
    /**
     * Reads the fields in the order given in the format comment above. A read error is printed and
     * leaves load_status false, with fields filled up to the failing point; the stream is closed
     * in every case.
     */
    public final void load(String filelocation, boolean additionalFormattingLoading) {
        char ch = 0;
        int chTemp = 0;
        int i = 0;
        // The image name read from the file is appended to a leading slash, making it an absolute
        // resource path.
        String imgDir = "/";
        
        InputStream is = getClass().getResourceAsStream(filelocation);
        DataInputStream dis = new DataInputStream(is);
        
        try {
            dis.readByte();     // skipped
            
            // Bytes are read up to a zero terminator, and each byte becomes one char of the path.
            while((chTemp = dis.readByte()) != 0){
                imgDir += (char) chTemp;
            }
            
            // If the image cannot be loaded, image stays null; drawing then skips the blits but
            // still advances X.
            try {
                image = Image.createImage(imgDir);
            }
            catch(IOException e) {
                
            }
            
            // Drops the last four characters, taken as the extension, to build the alternate
            // names; e.g. /font.png gives /font1.png and /font2.png.
            String temp = imgDir.substring(0, imgDir.length()-4);
            
            if(additionalFormattingLoading) {
                // Both loads share one try, so if imageAlt1 fails, imageAlt2 is not attempted.
                try {
                    imageAlt1 = Image.createImage(temp + "1" + ".png");
                    imageAlt2 = Image.createImage(temp + "2" + ".png");
                }
                catch(IOException e) {
                    
                }
            }
            
            // readByte is signed, so adding 256 to a negative value recovers the unsigned byte;
            // e.g. a stored 200 reads as -56 and becomes 200.
            CHAR_WIDTH = dis.readByte();
            if(CHAR_WIDTH < 0) CHAR_WIDTH += 256;
            
            CHAR_HEIGHT = dis.readByte();
            if(CHAR_HEIGHT < 0) CHAR_HEIGHT += 256;
            
            charsPerLine = dis.readByte();
            if(charsPerLine < 0) charsPerLine += 256;
            
            charsTotal = dis.readByte();
            if(charsTotal < 0) charsTotal += 256;
            
            chars_width = new byte[charsTotal];
            
            // for each char individual width
            for(i = 0; i < charsTotal; i++) {
                chars_width[i] = dis.readByte();
            }
            
            // The line count is little-endian; e.g. bytes 5, 1, 0, 0 give 1*256 + 5 = 261 lines.
            int a = dis.readByte();
            int b = dis.readByte();
            int c = dis.readByte();
            int d = dis.readByte();
            
            if(a < 0) a += 256;
            if(b < 0) b += 256;
            if(c < 0) c += 256;
            if(d < 0) d += 256;
            
            totalLines = (d << 24) | (c << 16) | (b << 8) | a;
            lines = new String[totalLines];
            lineStartX = new int[totalLines];
            
            for(i = 0; i < totalLines; i++) {
                // Each line begins with its unsigned start X, followed by character bytes up to a
                // -1 terminator.
                lineStartX[i] = dis.readByte();
                
                if(lineStartX[i] < 0) lineStartX[i] += 256;
                lines[i] = "";
                chTemp = dis.readByte();
                
                // A 0xFF byte ends the line, so glyph code 255 cannot be stored inside a line.
                while(chTemp != -1) {                       // -1 : end of a string
                    // A negative byte becomes a high char here, but the (byte) cast in the draw
                    // methods restores the same low 8 bits.
                    ch = (char) (chTemp);
                    lines[i] += ch;
                    chTemp = dis.readByte();
                }
            }
            
            load_status = true;
            
        }
        catch(Exception e) {
            e.printStackTrace();
        }
        finally {
            try {
                dis.close();
            }
            catch(Exception e) {}
        }
    }
        
    /**
     * Draws stored line line_int from the line's own X. Rows are split by newline codes: the first
     * startRelativeLine rows are not drawn but still move Y down by CHAR_HEIGHT each, and drawing
     * stops after linesToDraw rows. alternateImageIndex selects sheet 0, 1 or 2; any other value
     * draws nothing but still advances X. With useDefaultLetterSpacing false, no spacing pixel is
     * added between glyphs.
     */
    public final void drawText(Graphics g, int startY, int startRelativeLine, int linesToDraw, int line_int, int alternateImageIndex, boolean useDefaultLetterSpacing) {        
        int x;          
        char ch = 0;            
        int i;                  
        int offsetY = 0;                 
        int chTemp = 0;         
        
        // Nothing is drawn unless load has finished and line_int is below the line count.
        if(lines == null) return; 
        if(line_int >= lines.length) return;
        if(chars_width == null) return;
        if(chars_width.length < charsTotal) return;
        if(load_status == false) return;
        
        x = lineStartX[line_int];             // starting X
        
        for(i = 0; i < lines[line_int].length(); i++) {
            ch = lines[line_int].charAt(i);   
            
            // Only the low 8 bits select the glyph or control code; e.g. char 0xFFC8 casts to -56,
            // which becomes 200.
            chTemp = (byte) ch;
            if(chTemp < 0) chTemp += 256;
            
            if( chTemp < charsTotal ) {
                // Glyphs on skipped rows are neither drawn nor advanced.
                if(offsetY >= startRelativeLine) {
                    // The clip is one cell at the pen, and the sheet is shifted left and up by the
                    // glyph's column and row so that cell lands there. E.g. with 16 glyphs per row
                    // and 8-pixel cells, glyph 35 is column 3, row 2, so the sheet is drawn at
                    // x-24, startY-16.
                    g.setClip(x, startY, CHAR_WIDTH, CHAR_HEIGHT);
                    
                    if(alternateImageIndex == 0) {
                        if(image != null) {
                            g.drawImage(image, 
                                x - CHAR_WIDTH * (chTemp % charsPerLine), 
                                startY - CHAR_HEIGHT * (chTemp / charsPerLine), 
                                Graphics.TOP | Graphics.LEFT
                            );
                        }
                    }
                    else if(alternateImageIndex == 1) {
                        if(imageAlt1 != null) {
                            g.drawImage(imageAlt1, 
                                x - CHAR_WIDTH * (chTemp % charsPerLine), 
                                startY - CHAR_HEIGHT * (chTemp / charsPerLine), 
                                Graphics.TOP | Graphics.LEFT
                            );
                        }
                    }
                    else if(alternateImageIndex == 2) {
                        if(imageAlt2 != null) {
                            g.drawImage(imageAlt2, 
                                x - CHAR_WIDTH * (chTemp % charsPerLine), 
                                startY - CHAR_HEIGHT * (chTemp / charsPerLine), 
                                Graphics.TOP | Graphics.LEFT
                            );
                        }
                    }
                    // The advance is the glyph width plus one spacing pixel; without default
                    // spacing the extra pixel is taken back.
                    x += chars_width[chTemp] + 1;
                    if(!useDefaultLetterSpacing) x -= 1;
                }
                
            }
            else if(chTemp == charsTotal) {
                // white space
                x += CHAR_WIDTH - 3;
            }
            
            // NEW LINE SYMBOL
            else if(chTemp == charsTotal + 1) {
                // Newline code: the pen returns to the line's start X and drops one cell; offsetY
                // counts rows for the skip and stop checks.
                x = lineStartX[line_int];
                startY += CHAR_HEIGHT;
                offsetY++;
            }
            // X-POSITION OVERRIDE
            else if(chTemp == charsTotal+3) {
                // X-override code: the next char's low 8 bits give an X offset from the line
                // start, and that char is consumed. E.g. offset byte 40 with start X 10 puts the
                // pen at 50. Code charsTotal+2 has no branch and is passed over.
                int tempx = (byte) lines[line_int].charAt(i+1);
                if(tempx < 0) tempx += 256;
                x = tempx + lineStartX[line_int];
                i++;
            }
            else if(chTemp == charsTotal+4) {
                // Treated the same as code charsTotal+3.
                int tempx = (byte) lines[line_int].charAt(i+1);
                if(tempx < 0) tempx += 256;
                x = tempx + lineStartX[line_int];
                i++;
            }
            
            
            // Stops once the row after the last wanted row is reached.
            if(offsetY >= startRelativeLine + linesToDraw)  break;
            
        }
        
        // Resets the clip to a fixed 208 by 208 area for the drawing that follows.
        g.setClip(0, 0, 208, 208);
    }
    
    /**
     * Counts the visual rows of a stored line as one plus the number of newline codes; e.g. a line
     * with two newline codes gives 3. Returns 0 if lines are not loaded or the index is past the
     * end.
     */
    public final int countLines(int line_int) {
        int i;
        char ch = 0;
        int chTemp;
        int offsetY = 0;
        
        if(lines == null) return 0;
        if(line_int >= lines.length) return 0;
        
        offsetY++;
        
        for(i = 0; i < lines[line_int].length(); i++) {
            ch = lines[line_int].charAt(i); 
            
            chTemp = (byte) ch;
            if(chTemp < 0) chTemp += 256;
            
            if(chTemp == charsTotal+1) {
                offsetY++;
            }
        }
        
        return offsetY;
    }
    
    // draws any string with the main image, without line breaks or position codes
    public final void drawString(Graphics g, int startX, int startY, String str) {
        int x;          // offset from startX
        char ch = 0;              
        int i;                  
        int chTemp = 0;                  
        
        // Returns without drawing if widths are not loaded or have been released; newline and
        // override codes are passed over without moving X.
        if(chars_width == null) return;
        if(chars_width.length < charsTotal) return;
        
        x = 0;              // starting X
        
        for(i = 0; i < str.length(); i++) {
            ch = str.charAt(i);      
            
            chTemp = (byte) ch;
            if(chTemp < 0) chTemp += 256;
            
            if( chTemp < charsTotal ) {
                g.setClip(x+startX, startY, CHAR_WIDTH, CHAR_HEIGHT);
                
                if(image != null) {
                    g.drawImage(image, 
                        x+startX - CHAR_WIDTH * (chTemp % charsPerLine), 
                        startY - CHAR_HEIGHT * (chTemp / charsPerLine), 
                        Graphics.TOP | Graphics.LEFT
                    );
                }
                
                // Unlike drawText, the spacing pixel is always kept, which matches measureWidth.
                x += chars_width[chTemp] + 1;
            }
            else if(chTemp == charsTotal) {
                // white space
                x += CHAR_WIDTH - 3;
            }
        }
        
        g.setClip(0, 0, 208, 208);
    }
    
    /**
     * Returns the width in pixels that drawString would cover, using the same advance rules; e.g.
     * glyphs of width 5 and 6 give 6 + 7 = 13, counting the trailing spacing pixel.
     */
    public final int measureWidth(String str) {
        int i; 
        char ch = 0;  
        int chTemp = 0;
        
        int x = 0;
        
        if(chars_width == null) return 0;
        if(chars_width.length < charsTotal) return 0;
        
        for(i = 0; i < str.length(); i++) {
            ch = str.charAt(i);     
            
            chTemp = (byte) ch;
            if(chTemp < 0) chTemp += 256;
            
            if( chTemp < charsTotal ) {
                x += chars_width[chTemp] + 1;
            }
            else if(chTemp == charsTotal) {
                // white space
                x += CHAR_WIDTH - 3;
            }
        }
        
        return x;
    }
    
    /**
     * Only references are dropped before the garbage collector is requested; charsTotal and
     * load_status keep their values.
     */
    public final void release() {
        image = null;
        imageAlt1 = null;
        imageAlt2 = null;
        lineStartX = null;
        chars_width = null;
        lines = null;
        System.gc();
    }
    
}
