/*
 * Plays freshly dealt games through key presses; most tests rebuild the table by hand, moving
 * chosen cards out of the deck onto piles, then resume with the hand on the deck. Piles 0 to 6 are
 * the columns, followed by the deck, the waste and foundations 9 to 12.
 */
package game;

import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import static game.Phone.*;
import static org.junit.Assert.*;

public class PlayTest {
    static final int DECK = GameScreen.PACKET, WASTE = GameScreen.PICK;

    @BeforeClass
    public static void startTheMidlet() throws Exception {
        startInMenu();
    }

    @Before
    public void dealANewGame() throws Exception {
        newGame();
    }

    /** every family on its foundation but the King of spades, alone in the deck */
    static void nearlyWon() throws Exception {
        clearTable();
        // v runs from ace 0 to King 12, laid bottom first, so each foundation climbs in order;
        // spades skips v 12.
        for (int v = 0; v < 13; v++) {
            if (v < 12) lay(9, SPADES + v);
            lay(10, CLUBS + v);
            lay(11, HEARTS + v);
            lay(12, DIAMONDS + v);
        }
    }

    @Test
    public void newGameDealsKlondike() {
        int[] count = new int[13];
        for (Card c : g._cards) {
            count[c._scrPosition]++;
            // Each column card is face up exactly when it is the top of its pile.
            if (c._scrPosition <= 6) assertEquals(c._pilePosition == g._size[c._scrPosition], c._front);
        }
        for (int p = 0; p < 7; p++) assertEquals(p + 1, count[p]);
        // Column p holds p + 1 cards, 28 in all, so 24 stay in the deck.
        assertArrayEquals(new byte[]{1, 2, 3, 4, 5, 6, 7, 24, 0, 0, 0, 0, 0}, g._size);
        assertEquals(24, count[DECK]);
        assertEquals(0, g._score);
    }

    @Test
    public void fiveOnTheDeckTurnsThreeAndPutsTheWasteBackUnderFirst() throws Exception {
        Card top = null;
        for (Card c : g._cards) if (c._scrPosition == DECK && c._pilePosition == 24) top = c;
        press(FIVE);
        assertEquals(21, g._size[DECK]);
        assertEquals(3, g._size[WASTE]);
        assertEquals(WASTE, top._scrPosition);
        // Turned by three, the old top card lands third on the waste, on top.
        assertEquals(3, top._pilePosition);
        // The waste goes back under the deck first, 21 + 3 = 24, then three more turn, so the old
        // top sits at deck position 3.
        press(FIVE);
        assertEquals(21, g._size[DECK]);
        assertEquals(3, g._size[WASTE]);
        assertEquals(DECK, top._scrPosition);
        assertEquals(3, top._pilePosition);
    }

    @Test
    public void dealingByOneAndAnEmptyDeck() throws Exception {
        g._deal = GameScreen.DEAL_BY_1;
        try {
            press(FIVE);
            assertEquals(23, g._size[DECK]);
            assertEquals(1, g._size[WASTE]);
            nearlyWon();
            play();
            press(FIVE);
            assertEquals(0, g._size[DECK]);
            assertEquals(WASTE, g._cards[SPADES + 12]._scrPosition);
            press(FIVE);
            assertEquals(1, g._size[WASTE]);
            assertEquals(WASTE, g._cards[SPADES + 12]._scrPosition);
        } finally {
            // The game is shared by all tests of the class, so the deal mode is put back even when
            // an assertion fails.
            g._deal = GameScreen.DEAL_BY_3;
        }
    }

    @Test
    public void cardsMoveByTheRules() throws Exception {
        clearTable();
        lay(WASTE, HEARTS + 8);
        lay(0, SPADES + 9);
        lay(1, CLUBS + 2, DIAMONDS);
        g._cards[CLUBS + 2]._front = false;
        lay(3, CLUBS + 12);
        // Setup: 9 of hearts on the waste, 10 of spades on column 0, ace of diamonds over a
        // face-down 3 of clubs on column 1, King of clubs on column 3.
        play();
        // the waste's 9 of hearts on the 10 of spades
        press(RIGHT, FIVE, UP, LEFT, FIVE);
        assertEquals(2, g._size[0]);
        assertEquals(0, g._cards[HEARTS + 8]._scrPosition);
        // This move scores 10; the ace's foundation move then adds 20.
        assertEquals(10, g._score);
        // the ace of diamonds down to its foundation, then the card under it turned
        press(RIGHT, FIVE, DOWN, FIVE);
        assertEquals(12, g._cards[DIAMONDS]._scrPosition);
        assertEquals(30, g._score);
        press(UP, FIVE);
        assertTrue(g._cards[CLUBS + 2]._front);
        // a King on the empty column, then taken and dropped back in place
        press(RIGHT, RIGHT, FIVE, LEFT, FIVE);
        assertEquals(1, g._size[2]);
        assertEquals(0, g._size[3]);
        // Picking the King and dropping it where it lay clears the hand and leaves the score at
        // 30.
        press(FIVE, FIVE);
        assertFalse(g._picking);
        assertEquals(2, g._cards[CLUBS + 12]._scrPosition);
        assertEquals(30, g._score);
    }

    @Test
    public void dropsAgainstTheRulesAreRefused() throws Exception {
        clearTable();
        lay(0, SPADES + 6);
        lay(1, CLUBS + 7);
        lay(2, HEARTS + 8);
        lay(3, HEARTS + 7);
        g._cards[HEARTS + 7]._front = false;
        play();
        press(UP, LEFT, FIVE);
        // same colour, one too high, face down, and no King on the empty column
        for (int col = 1; col <= 4; col++) {
            // Both are reset before each drop so every refusal is seen on its own.
            g._noRelease = false;
            g._cptPanda = 0;
            press(RIGHT, FIVE);
            assertTrue(g._noRelease);
            assertEquals(col < 4 ? 1 : 0, g._size[col]);
        }
        assertTrue(g._picking);
        assertEquals(0, g._cards[SPADES + 6]._scrPosition);
    }

    @Test
    public void upTakesTheFaceUpCardsAsOneStack() throws Exception {
        clearTable();
        lay(0, DIAMONDS + 1, HEARTS + 7, SPADES + 6);
        g._cards[DIAMONDS + 1]._front = false;
        lay(1, CLUBS + 8);
        play();
        press(UP, LEFT, UP, UP);
        // The last two UPs gather both face-up cards of column 0, not the face-down 2 of diamonds.
        assertEquals(2, g._nbPicked);
        press(FIVE, RIGHT, FIVE);
        assertEquals(1, g._size[0]);
        assertEquals(3, g._size[1]);
        assertEquals(2, g._cards[HEARTS + 7]._pilePosition);
        assertEquals(3, g._cards[SPADES + 6]._pilePosition);
    }

    @Test
    public void aFoundationCounts20OncePerCardAndGivesItBack() throws Exception {
        clearTable();
        lay(0, SPADES);
        lay(1, HEARTS + 1);
        play();
        press(UP, LEFT, FIVE, DOWN, FIVE);
        assertEquals(1, g._size[9]);
        assertEquals(20, g._score);
        // no key brings an empty hand down to a foundation: the hand is put there
        g._cursorPos = 9;
        // The ace is taken back and laid on the 2 of hearts in column 1.
        press(FIVE, UP, FIVE);
        assertEquals(0, g._size[9]);
        assertEquals(2, g._size[1]);
        press(FIVE, DOWN, FIVE);
        assertEquals(1, g._size[9]);
        // Laying the ace on its foundation again leaves the score at 20, the points counted once.
        assertEquals(20, g._score);
    }

    @Test
    public void theScoreLosesTwoNowAndThenButNotBelowZero() throws Exception {
        g._score = 3;
        // At a _cptScore of 300 the next frames take 2 points: 3 becomes 1, then 1 stops at 0
        // rather than -1.
        g._cptScore = 300;
        frames(2);
        assertEquals(1, g._score);
        g._cptScore = 300;
        frames(2);
        assertEquals(0, g._score);
    }

    @Test
    public void soft2PausesAndSoft1ThenLeavesForTheMenu() throws Exception {
        press(SOFT1);
        assertEquals(GameScreen.S_GAME, g._mainState);
        // While paused, RIGHT leaves the hand on the deck; after resuming it moves it to the
        // waste.
        press(SOFT2, RIGHT);
        assertTrue(g._paused);
        assertEquals(DECK, g._cursorPos);
        press(SOFT2, RIGHT);
        assertFalse(g._paused);
        assertEquals(WASTE, g._cursorPos);
        press(SOFT2, SOFT1);
        waitFor(() -> g._mainState == GameScreen.S_MENU && g._menuState == 0);
    }

    @Test
    public void aWinAsksTheNameOfAHighScoreAndSavesIt() throws Exception {
        g._highScores = new byte[]{5, 10, 15, 20, 25};
        nearlyWon();
        lay(0, SPADES + 12);
        // Worked case: laying the King scores 20, so 320 is kept as 32, the top score; 5 drops out
        // and the entry takes slot 4 with letters 12 to 14.
        g._score = 300;
        play();
        press(UP, LEFT, FIVE, DOWN, FIVE);
        assertEquals(GameScreen.WIN, g._gameState);
        waitFor(() -> g._mainState == GameScreen.S_MENU && g._menuState == GameScreen.ENTER_SCORE);
        // DOWN turns the first letter from a to b before three presses of 5 accept the name.
        press(DOWN, FIVE, FIVE, FIVE);
        assertEquals(GameScreen.SCORES, g._menuState);
        assertArrayEquals(new byte[]{10, 15, 20, 25, 32}, g._highScores);
        assertEquals('b', g._names[12]);
        assertEquals('a', g._names[13]);
        // The saved record's byte 4 holds the top score too.
        assertEquals(32, RecordStore.openRecordStore("KawaiRecord", false).getRecord(1)[4]);
        press(FIVE);
    }
}
