/*
 * Full-screen canvas that owns the game loop. The constructor creates and initializes GameLogic,
 * then starts a thread that runs run. Each pass advances the game by the elapsed milliseconds,
 * requests a repaint, loads a new level when the game flags one, exits the MIDlet when asked, and
 * sleeps 50 ms. Key events arrive on the platform's event thread and are turned into small byte
 * codes before they reach GameLogic, so input and updates reach the same game object from
 * different threads.
 */
package unnamed;

import solviVel.Main;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

public final class GameCanvas extends Canvas implements Runnable {
    /**
     * Loop thread started by the constructor; the loop ends when running is cleared.
     */
    private volatile Thread thread;
    
    private Display display;
    private Main midlet;
    
    /**
     * Time at which the previous pass finished its work; the next update is given the time that
     * has passed since then.
     */
    public long lastTickTime;
    public boolean running;
    public GameLogic game;
    
    /**
     * Raw key codes for the direction, fire, soft and clear keys. They are non-final statics, so
     * other code may reassign them.
     */
    public static int keyUp = -59;
    public static int keyDown = -60;
    public static int keyLeft = -61;
    public static int keyRight = -62;
    public static int keyFire = -26;
    public static int keySoftRight = -4;
    public static int keySoftLeft = -1;
    public static int keyClear = -12;
    public static int keyPound = Canvas.KEY_POUND;
    
    /**
     * GameLogic is initialized with this canvas before the thread starts, so the first update sees
     * an initialized game.
     */
    public GameCanvas(Main mainApp) {   
        midlet =  mainApp;

        display = Display.getDisplay(midlet);
        game = new GameLogic();
        game.initialize(this);
        setFullScreenMode(true);
        
        thread = new Thread(this);
        thread.start();
    }
    
    /**
     * Called from Main.exit; this frees the game's resources, while the loop itself stops through
     * running.
     */
    public final void release() {
        game.releaseResources();
    }

    public final void run() {
        running = true;
        lastTickTime = System.currentTimeMillis();
        
        while(running) {
            // lastTickTime is reset just before the sleep, so the elapsed time covers mainly the
            // sleep and leaves out the previous update and repaint; e.g. a 50 ms sleep gives about
            // 50.
            game.update(System.currentTimeMillis() - lastTickTime);
            repaint();
            
            // check for level change
            if(game.levelChanged) {
                // Passes the number of alpha levels the display supports to the level loader.
                game.loadLevel(display.numAlphaLevels());
            }
            
            // check for program exit
            if(game.exitRequested) {
                // exit runs on the loop thread and calls notifyDestroyed; clearing running then
                // ends the loop after this pass's sleep.
                midlet.exit();
                running = false;
            }
            
            lastTickTime = System.currentTimeMillis();
            try {
                Thread.sleep(50);
            }
            catch(InterruptedException e) {}
        }
    }

    /**
     * Called by the platform after repaint, not on the loop thread; all drawing is left to
     * GameLogic.
     */
    public final void paint(Graphics g) {
        game.paint(g);
    }
    
    /**
     * Maps keys to codes: digits to 0 to 9, right soft to 10, left soft to 11, clear to 13, pound
     * to 14, and up, left, fire, right, down to 15 to 19. Digit codes are checked first, so a
     * device whose direction codes equal digit codes reports digits. Unmatched keys are ignored.
     */
    public final void keyPressed(int keyCode) {
                
        if(keyCode == Canvas.KEY_NUM1) {
            game.keyPressed((byte)(1));
        }
        else if(keyCode == Canvas.KEY_NUM2) {
            game.keyPressed((byte)(2));
        }
        else if(keyCode == Canvas.KEY_NUM3) {
            game.keyPressed((byte)(3));
        }
        else if(keyCode == Canvas.KEY_NUM4) {
            game.keyPressed((byte)(4));
        }
        else if(keyCode == Canvas.KEY_NUM5) {
            game.keyPressed((byte)(5));
        }
        else if(keyCode == Canvas.KEY_NUM6) {
            game.keyPressed((byte)(6));
        }
        else if(keyCode == Canvas.KEY_NUM7) {
            game.keyPressed((byte)(7));
        }
        else if(keyCode == Canvas.KEY_NUM8) {
            game.keyPressed((byte)(8));
        }
        else if(keyCode == Canvas.KEY_NUM9) {
            game.keyPressed((byte)(9));
        }
        else if(keyCode == Canvas.KEY_NUM0) {
            game.keyPressed((byte)(0));
        }
        else if(keyCode == keySoftRight) {
            game.keyPressed((byte)(10));
        }
        else if(keyCode == keySoftLeft) {
            game.keyPressed((byte)(11));
        }
        else if(keyCode == keyClear) {
            game.keyPressed((byte)(13));
        }
        else if(keyCode == keyPound) {
            game.keyPressed((byte)(14));
        }
        else if(keyCode == keyUp) {
            game.keyPressed((byte)(15));
        }
        else if(keyCode == keyLeft) {
            game.keyPressed((byte)(16));
        }
        else if(keyCode == keyFire) {
            game.keyPressed((byte)(17));
        }
        else if(keyCode == keyRight) {
            game.keyPressed((byte)(18));
        }
        else if(keyCode == keyDown) {
            game.keyPressed((byte)(19));
        }
    }
    
    /**
     * Sends the same codes on release, except that right soft (10) and clear (13) send no release.
     */
    public final void keyReleased(int keyCode) {
        if(keyCode == Canvas.KEY_NUM0) {
            game.keyReleased((byte)(0));
        }
        if(keyCode == Canvas.KEY_NUM1) {
            game.keyReleased((byte)(1));
        }
        else if(keyCode == Canvas.KEY_NUM2) {
            game.keyReleased((byte)(2));
        }
        else if(keyCode == Canvas.KEY_NUM3) {
            game.keyReleased((byte)(3));
        }
        else if(keyCode == Canvas.KEY_NUM4) {
            game.keyReleased((byte)(4));
        }
        else if(keyCode == Canvas.KEY_NUM5) {
            game.keyReleased((byte)(5));
        }
        else if(keyCode == Canvas.KEY_NUM6) {
            game.keyReleased((byte)(6));
        }
        else if(keyCode == Canvas.KEY_NUM7) {
            game.keyReleased((byte)(7));
        }
        else if(keyCode == Canvas.KEY_NUM8) {
            game.keyReleased((byte)(8));
        }
        else if(keyCode == Canvas.KEY_NUM9) {
            game.keyReleased((byte)(9));
        }
        else if(keyCode == keySoftLeft) {
            game.keyReleased((byte)(11));
        }
        else if(keyCode == keyPound) {
            game.keyReleased((byte)(14));
        }
        else if(keyCode == keyUp) {
            game.keyReleased((byte)(15));
        }
        else if(keyCode == keyLeft) {
            game.keyReleased((byte)(16));
        }
        else if(keyCode == keyFire) {
            game.keyReleased((byte)(17));
        }
        else if(keyCode == keyRight) {
            game.keyReleased((byte)(18));
        }
        else if(keyCode == keyDown) {
            game.keyReleased((byte)(19));
        }
    }
}
