package game;

import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Image;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import static org.junit.Assert.fail;

/** Starts the game_2 MIDlet headless in MicroEmulator and plays it with the player's keys. */
class Phone {
    static final int SOFT1 = FullCanvas.KEY_SOFTKEY1, SOFT2 = FullCanvas.KEY_SOFTKEY2, FIVE = FullCanvas.KEY_NUM5;
    static final int UP = FullCanvas.KEY_UP_ARROW, DOWN = FullCanvas.KEY_DOWN_ARROW;
    static final int LEFT = FullCanvas.KEY_LEFT_ARROW, RIGHT = FullCanvas.KEY_RIGHT_ARROW;
    // first card of each family in GameScreen._cards
    static final int SPADES = 0, HEARTS = 13, DIAMONDS = 26, CLUBS = 39;

    static GameScreen g;

    interface Condition {
        boolean met() throws Exception;
    }

    static int rgb(Image img, int x, int y) {
        int[] px = new int[1];
        img.getRGB(px, 0, 1, x, y, 1, 1);
        return px[0];
    }

    static void waitFor(Condition c) throws Exception {
        // Ten seconds before a wait fails the test.
        long end = System.currentTimeMillis() + 10000;
        while (!c.met()) {
            if (System.currentTimeMillis() > end) fail("timed out");
            Thread.sleep(5);
        }
    }

    static void start() throws Exception {
        // With the system class loader the MIDlet shares the test's classes, so the cast to game_2
        // works.
        Headless.main(new String[]{"--usesystemclassloader", "game.game_2"});
        waitFor(() -> MIDletBridge.getCurrentMIDlet() instanceof game_2
                && ((game_2) MIDletBridge.getCurrentMIDlet())._screen != null);
        g = ((game_2) MIDletBridge.getCurrentMIDlet())._screen;
        waitFor(() -> g._mainState == GameScreen.S_MENU);
        // One drawn frame shows the game loop is running.
        frames(1);
    }

    /** starts the MIDlet and takes the first language on the first run's prompt */
    static void startInMenu() throws Exception {
        start();
        press(FIVE);
        waitFor(() -> g._menuState == 0 && g.mu != null);
    }

    /** waits until the game has drawn n more frames */
    static void frames(int n) throws Exception {
        int at = g._cptMain;
        waitFor(() -> g._cptMain >= at + n);
    }

    /** holds a key down for two frames, as a player's finger does */
    static void press(int... keys) throws Exception {
        for (int key : keys) {
            g.keyPressed(key);
            // Two frames held let the game loop see the key before it is released.
            frames(2);
            g.keyReleased(key);
            frames(1);
        }
    }

    /** a new deal from the main menu, repeatable by its seed */
    static void newGame() throws Exception {
        if (g._mainState == GameScreen.S_GAME) {
            if (!g._paused) press(SOFT2);
            press(SOFT1);
            waitFor(() -> g._mainState == GameScreen.S_MENU);
        }
        // Seed 7 set before the deal makes every deal the same.
        g._rand = new java.util.Random(7);
        press(FIVE);
        waitFor(() -> g._mainState == GameScreen.S_GAME && g._gameState == GameScreen.PLAYING);
    }

    /** pauses the game and puts every card in the deck, face down, the other piles empty */
    static void clearTable() throws Exception {
        if (!g._paused) press(SOFT2);
        for (int p = 0; p < 13; p++) g._size[p] = 0;
        for (int c = 0; c < 52; c++) {
            g._cards[c]._scrPosition = GameScreen.PACKET;
            // Pile positions count from 1, so the top card's equals the pile size.
            g._cards[c]._pilePosition = ++g._size[GameScreen.PACKET];
            g._cards[c]._front = false;
        }
    }

    /** takes the cards out of the deck and lays them face up on the pile, bottom first */
    static void lay(int pile, int... cards) {
        for (int c : cards) {
            Card k = g._cards[c];
            for (Card d : g._cards)
                if (d._scrPosition == GameScreen.PACKET && d._pilePosition > k._pilePosition) d._pilePosition--;
            g._size[GameScreen.PACKET]--;
            k._scrPosition = (byte) pile;
            k._pilePosition = ++g._size[pile];
            k._front = true;
        }
    }

    /** resumes the game with the hand on the deck */
    static void play() throws Exception {
        // clearTable paused the game, so SOFT2 resumes it.
        g._cursorPos = GameScreen.PACKET;
        press(SOFT2);
    }
}
