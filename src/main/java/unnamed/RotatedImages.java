/*
 * Builds pre-rotated copies of one sprite column, so a rotated sprite is drawn by picking a frame
 * rather than by rotating at draw time. The constructor cuts the source column out of a strip
 * image, works out a bounding box for each step within a 90 degree quarter, and fills each frame
 * by mapping pixels back through fixed-point sine and cosine from TrigTable. Each frame then
 * becomes an RGB image with alpha. draw and snapAngle use only an angle's position within its
 * quarter, so the frames repeat every 90 degrees.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class RotatedImages {
    
    private int[] widths;
    private int[] heights;
    private int frameCount;
    private Image[] frames;
    
    /**
     * frameColumn selects which imageWidth-wide column of the strip to use and is clamped to 1 to
     * 5; totalFrames, the number of rotation steps across 90 degrees, is clamped to 1 to 90.
     */
    public RotatedImages(String path, int frameColumn, int imageWidth, int imageHeight, int totalFrames) {
        if(totalFrames > 90)    totalFrames = 90;
        if(totalFrames < 1)     totalFrames = 1;
        if(frameColumn < 1)     frameColumn = 1;
        if(frameColumn > 5)     frameColumn = 5;
        
        Image sourceImage = null;
        try {
            sourceImage = Image.createImage(path);
        }
        catch(IOException e) {}
        
        frameCount = totalFrames;
        
        widths = new int[frameCount];
        heights = new int[frameCount];
        int[] offsets = new int[frameCount];
        frames = new Image[frameCount];
        
        widths[0] = imageWidth;
        heights[0] = imageHeight;
        offsets[0] = 0;
        
        int totalPixels = 0;
        int maxPixels = 0;
        
        // The radius is the sprite's diagonal, which bounds the sprite at any rotation.
        int radius = TrigTable.sqrt(imageHeight * imageHeight + imageWidth * imageWidth);
        
        int arcAngle;
        // arcAngle is the diagonal's angle above the horizontal in degrees; TrigTable ratios are
        // scaled by 1000.
        if(imageWidth > imageHeight) {
            arcAngle = TrigTable.asin(imageHeight * 1000 / radius);
        }
        else {
            arcAngle = TrigTable.acos(imageWidth * 1000 / radius);
        }
        
        // Each box is the diagonal projected at the frame's angle, plus 2 pixels. E.g. a 30 by 40
        // sprite has radius 50 and arcAngle near 53; with 3 frames, frame 1 at 30 degrees gets a
        // width of roughly cos(23)*50 + 2 = 48 and a height of roughly sin(83)*50 + 2 = 51.
        for(int i = 1; i < frameCount; i++) {
            widths[i]  = (TrigTable.cos(arcAngle - (i * 90 / frameCount)) * radius / 1000) + 2;
            heights[i] =  (TrigTable.sin(arcAngle + (i * 90 / frameCount)) * radius / 1000) + 2;
        }
        
        // Sizes one buffer for all frames placed back to back, and a scratch buffer large enough
        // for the biggest frame.
        for(int i = 0; i < frameCount; i++) {
            totalPixels += widths[i]*heights[i];
            if((widths[i]*heights[i]) > maxPixels)  maxPixels = widths[i]*heights[i];
        }
        
        int[] rgbData;
        int[] rgbTempArray;
        
        rgbData = new int[totalPixels];
        rgbTempArray = new int[maxPixels];
        for(int i = 0; i < maxPixels; i++)  rgbTempArray[i] = 0x00000000;
        
        int[] source = new int[sourceImage.getWidth() * sourceImage.getHeight()];
        sourceImage.getRGB(source, 0, sourceImage.getWidth(), 0, 0, sourceImage.getWidth(), sourceImage.getHeight());
        
        // Frame 0 is a plain copy of the chosen column at its original size, reading source rows
        // with the full source width as the stride.
        for(int h = 0; h < heights[0]; h++) {
            for(int w = 0; w < widths[0]; w++) {
                rgbData[w + (h*widths[0])] = source[(w+(h*sourceImage.getWidth()))+((frameColumn-1)*widths[0])];
            }
        }

        if(frameCount == 1) return;
        
        int centerX = widths[0] / 2;
        int centerY = heights[0] / 2;
        
        // offset steps through rgbData, where each frame after frame 0 follows the one before it.
        int offset = (widths[0] * heights[0]);
        
        for(int f = 1; f < frameCount; f++) {
            // Frame f is turned by f*90/frameCount degrees; e.g. with 3 frames, frames 1 and 2 are
            // at 30 and 60.
            int sin = TrigTable.sin(f * 90 / frameCount);
            int cos = TrigTable.cos(f * 90 / frameCount);
            
            int offsetCenterX = widths[f] / 2;
            int offsetCenterY = heights[f] / 2;
            
            offsets[f] = offset;
            
            for(int h = 0; h < heights[f]; h++) {
                for(int w = 0; w < widths[f]; w++) {
                    int newX, newY;
                    
                    rgbData[(h*widths[f]) + w + offset] = 0x00000000;
                    
                    // Inverse mapping: each destination pixel, taken relative to the new box's
                    // center, is rotated back into frame 0's coordinates. This way every
                    // destination pixel is sampled, and points that fall outside frame 0 stay
                    // fully transparent.
                    newX = ((cos * (w - offsetCenterX)) + (sin * (h - offsetCenterY))) / 1000 + centerX;
                    newY = (-(sin * (w - offsetCenterX)) + (cos * (h - offsetCenterY))) / 1000 + centerY;
                        
                    if(newX > -1 && newX < widths[0] && newY > -1 && newY < heights[0]) {
                        rgbData[(h*widths[f]) + w + offset] = rgbData[(newY*widths[0]) + newX];
                    }
                    
                }
            }
            
            offset += (widths[f] * heights[f]);
        }
        
        // Each frame is copied to the start of the scratch buffer, because createRGBImage reads
        // from index 0 with the frame width as the stride. The alpha flag makes the zero pixels
        // transparent.
        for(int f = 0; f < frameCount; f++) {
            for(int i = offsets[f]; i < (widths[f]*heights[f])+offsets[f]; i++) {
                if((i-offsets[f]) < rgbTempArray.length) {
                    if(i < rgbData.length) {
                        rgbTempArray[i-offsets[f]] = rgbData[i];
                    }
                    else {
                        rgbTempArray[i-offsets[f]] = 0x00000000;
                    }
                }
            }
            
            frames[f] = Image.createRGBImage(rgbTempArray, widths[f], heights[f], true);
        }
        
        System.gc();
    }
    
    /**
     * Rounds an angle down to the nearest frame step within its quarter and keeps the quarter.
     * E.g. with 3 frames (a 30 degree step), 100 becomes 90 and 145 becomes 120.
     */
    public final int snapAngle(int angle) {
        if(angle >= 360) angle %= 360;
        
        int detectedAngle = 90 - (90 / frameCount);
        
        while(detectedAngle > -1) {
            if((angle % 90) >= detectedAngle) {
                angle -= (angle % 90);
                angle += detectedAngle;
                break;
            }
            
            detectedAngle -= (90 / frameCount);
        }
        
        return angle;
    }
    
    /**
     * Finds the step for the angle's position within its quarter, just as snapAngle does, divides
     * it by the step size to get the frame index, and centers the frame on x, y. E.g. with 3
     * frames, angle 250 has 70 within its quarter, which gives step 60 and frame 2.
     */
    public final void draw(Graphics g, int angle, int x, int y) {
        if(widths == null) return;
        if(heights == null) return;
        if(frameCount == 0) return;
        
        if(angle >= 360) angle %= 360;
        
        int frame = 90 - (90 / frameCount);
        
        while(frame > -1) {
            if((angle%90) >= frame) {
                break;
            }
            
            frame -= (90 / frameCount);
        }
        
        if((frame = (frame) / (90 / frameCount)) >= frameCount) return;
        if(frames[frame] == null) return;
        
        g.drawImage(frames[frame], x - (widths[frame] / 2), y - (heights[frame] / 2), Graphics.TOP | Graphics.LEFT);
    }
    
    /**
     * Clears only the frame images; widths and heights stay, so a later draw finds a null frame
     * and returns.
     */
    public final void release() {
        for(int i = 0; i < frameCount; i++) {
            frames[i] = null;
        }
        System.gc();
    }
}
