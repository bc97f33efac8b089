/*
 * Starts the game as a MIDlet: each start shows one GameScreen, built on the first start only, and
 * destroying the MIDlet reports the exit.
 */
package game;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class game_2 extends MIDlet {
    GameScreen _screen;

    public void startApp() {
        if (_screen == null) _screen = new GameScreen(this);
        Display.getDisplay(this).setCurrent(_screen);
    }

    public void pauseApp() {
    }

    public void destroyApp(boolean unconditional) {
        notifyDestroyed();
    }
}
