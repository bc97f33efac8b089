/*
 * Drives the main menu with key presses on the running MIDlet; each test must end on the main menu
 * at item 0, where the next test starts.
 */
package game;

import javax.microedition.lcdui.Image;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

import static game.Phone.*;
import static org.junit.Assert.*;

public class MenuTest {
    @BeforeClass
    public static void startTheMidlet() throws Exception {
        startInMenu();
    }

    @After
    public void backInTheMainMenu() throws Exception {
        // open() counts DOWN presses from item 0, so a test ending elsewhere would send the next
        // one to the wrong item.
        waitFor(() -> g._mainState == GameScreen.S_MENU && g._menuState == 0 && g._curs == 0);
    }

    /** moves the menu cursor down to an item and opens it with 5 */
    static void open(int item) throws Exception {
        // Relies on each menu constant equalling its item's position below item 0.
        for (int i = 0; i < item; i++) press(DOWN);
        press(FIVE);
    }

    @Test
    public void mainMenuCursorWrapsAndOpensTheItems() throws Exception {
        press(UP);
        // UP from item 0 wraps to item 5, so the menu has six items.
        assertEquals(5, g._curs);
        press(DOWN);
        assertEquals(0, g._curs);
        // SOFT1 is held until the game starts; SOFT2 then pauses and SOFT1 leaves.
        g.keyPressed(SOFT1);
        waitFor(() -> g._mainState == GameScreen.S_GAME);
        g.keyReleased(SOFT1);
        press(SOFT2, SOFT1);
        waitFor(() -> g._mainState == GameScreen.S_MENU);
    }

    @Test
    public void scoresShowFiveScoresWithTheirNames() throws Exception {
        open(GameScreen.SCORES);
        assertEquals(GameScreen.SCORES, g._menuState);
        Image screen = Image.createImage(128, 128);
        g.paint(screen.getGraphics());
        int font = rgb(Image.createImage("/gfx/RegularFont1.png"), 0, 0);
        for (int i = 0; i < 5; i++) {
            // Five rows 15 pixels apart, from y 100 up to 40, must each show text in two columns.
            assertEquals(font, rgb(screen, 25, 100 - 15 * i));
            assertEquals(font, rgb(screen, 60, 100 - 15 * i));
        }
        press(FIVE);
    }

    @Test
    public void aHighScoreEntersTheTableInItsRank() throws Exception {
        g._highScores = new byte[]{5, 10, 15, 20, 25};
        g._names = "abcdefghijklmno".getBytes();
        // Worked case: 120 is kept as 12, the lowest score 5 and its letters abc drop out, 12
        // slots between 10 and 15, and three presses of 5 accept a for each letter, giving aaa
        // after def.
        g._score = 120;
        g._nbLetter = 0;
        g._menuState = GameScreen.ENTER_SCORE;
        press(FIVE, FIVE, FIVE);
        assertArrayEquals(new byte[]{10, 12, 15, 20, 25}, g._highScores);
        assertArrayEquals("defaaaghijklmno".getBytes(), g._names);
        press(FIVE);
    }

    @Test
    public void helpTurnsItsTwoPagesWith5AndLeavesWithSoft2() throws Exception {
        open(GameScreen.HELP);
        assertEquals(0, g._help);
        // 5 turns to the second page; on that page it returns to the main menu.
        press(FIVE);
        assertEquals(GameScreen.HELP, g._menuState);
        assertEquals(1, g._help);
        press(FIVE);
        assertEquals(0, g._menuState);
        open(GameScreen.HELP);
        press(SOFT2);
    }

    @Test
    public void optionsChooseTheCardBackTheDealAndTheLanguage() throws Exception {
        open(GameScreen.OPTIONS);
        // 5 opens the card back choice, RIGHT moves it and 5 confirms, leaving back 3.
        press(FIVE, RIGHT, FIVE);
        assertEquals(3, g._cardBack);
        open(GameScreen.OPTIONS);
        press(DOWN, FIVE);
        assertEquals(GameScreen.DEAL_BY_1, g._deal);
        open(GameScreen.OPTIONS);
        // These keys pick the language whose first line is New game and stay in the options.
        press(UP, FIVE, DOWN, DOWN, FIVE);
        assertEquals(GameScreen.OPTIONS, g._menuState);
        assertEquals("New game", g.mu.sTrad[0]);
        press(SOFT2);

        // the next game's deck wears the chosen back
        press(FIVE);
        waitFor(() -> g._mainState == GameScreen.S_GAME);
        int[] drawn = new int[1], chosen = new int[1];
        g._img[GameScreen.CARDBACK].im.getRGB(drawn, 0, 1, 0, 0, 1, 1);
        Image.createImage("/gfx/sprite_card_back_05.png").getRGB(chosen, 0, 1, 0, 0, 1, 1);
        assertEquals(chosen[0], drawn[0]);
        press(SOFT2, SOFT1);
    }

    @Test
    public void creditsGoBackWith5() throws Exception {
        open(GameScreen.CREDITS);
        assertEquals(GameScreen.CREDITS, g._menuState);
        press(FIVE);
    }

    @Test
    public void eachLanguageReadsItsOwn33Lines() {
        String[] first = new String[6];
        for (int lang = 0; lang < 6; lang++) {
            // First lines must differ pairwise, so no two languages read the same text.
            MultiOutPut mu = new MultiOutPut(128, 128, 1, 1, lang);
            assertEquals(MultiOutPut.MAXNOFTRADS, mu.iNofTrads);
            for (String line : mu.sTrad) assertTrue(line.length() > 0);
            first[lang] = mu.sTrad[0];
            for (int other = 0; other < lang; other++) assertNotEquals(first[other], first[lang]);
        }
    }
}
