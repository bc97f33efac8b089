/*
 * Runs the tests in name order, because the second relies on the first having chosen language 1.
 */
package game;

import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import static game.Phone.*;
import static org.junit.Assert.*;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StartTest {
    @BeforeClass
    public static void startTheMidlet() throws Exception {
        start();
    }

    @Test
    public void a_firstStartAsksTheLanguageThenShowsTheMenuInIt() throws Exception {
        assertEquals(GameScreen.CHOOSE_LANG, g._menuState);
        // All images are loaded before the language prompt, the flags among them.
        for (Image2 img : g._img) if (img != null) assertTrue(img.loaded);
        assertTrue(g._img[GameScreen.FLAGS].loaded);
        press(DOWN, FIVE);
        assertEquals(0, g._menuState);
        assertEquals(1, g._lang);
        assertEquals("Neues Spiel", g.mu.sTrad[0]);
    }

    @Test
    public void b_exitSavesScoresNamesAndLanguageForTheNextStart() throws Exception {
        g._highScores[4] = 40;
        g._names[12] = 'k';
        // UP from item 0 reaches the last item, which exits and saves.
        press(UP);
        g.keyPressed(FIVE);
        waitFor(() -> g._mainState == GameScreen.S_EXIT);
        // Worked layout: five score bytes, then 15 name bytes from byte 5, so name byte 12 is
        // record byte 17, and the language follows at 5 + 15 = 20.
        byte[] record = RecordStore.openRecordStore("KawaiRecord", false).getRecord(1);
        assertEquals(40, record[4]);
        assertEquals('k', record[17]);
        assertEquals(1, record[20]);

        g._highScores[4] = 0;
        g._names[12] = 0;
        g.Load_Records();
        assertEquals(40, g._highScores[4]);
        assertEquals('k', g._names[12]);
        assertEquals(1, g._lang);
    }
}
