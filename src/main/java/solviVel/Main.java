/*
 * MIDlet entry point: the first start builds the game canvas, which starts its own loop thread,
 * and shows it. Destroy or exit frees the game's resources before telling the platform the MIDlet
 * is done.
 */
package solviVel;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

import unnamed.GameCanvas;

public class Main extends MIDlet {

    private Display display;
    private GameCanvas gameCanvas;

    public final void destroyApp(boolean unconditional) throws MIDletStateChangeException {
        exit();
    }

    public final void exit() {
        gameCanvas.release();
        notifyDestroyed();
    }

    public final void pauseApp() {}

    public final void startApp() throws MIDletStateChangeException {
        // Display is null only on the first start, so a resume after pauseApp does not build a
        // second canvas and thread.
        if(display == null) {
            display = Display.getDisplay(this);
            gameCanvas = new GameCanvas(this);
            display.setCurrent(gameCanvas);
        }
    }
}
