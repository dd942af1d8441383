package STH2P2_S40P1;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.midlet.MIDlet;

import unnamed.Game;

/**
 * The MIDlet that starts the game: the Game canvas runs on its own thread from the first start.
 */
public class STH2P2_S40P1_2 extends MIDlet {

    /**
     * Set by the constructor, so the tests can tell whether an earlier start ran in the same JVM.
     */
    public static STH2P2_S40P1_2 instance;
    private Game game;

    public STH2P2_S40P1_2() {
        instance = this;
    }

    protected void startApp() {
        // startApp runs again on each resume after pauseApp, so the game is built only on the
        // first start.
        if (game == null) {
            // MicroEmulator tells a screen it is shown before it makes it current, and
            // MainCanvas.showNotify repaints the current screen: a blank one is current first.
            Display.getDisplay(this).setCurrent(new Form(""));
            game = new Game(this);
        }
    }

    protected void pauseApp() {
        Game.pauseRequested = true;
    }

    public void destroyApp(boolean unconditional) {
        Game.saveSettings(0);
    }
}
