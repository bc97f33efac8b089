/*
 * Checks the sprite sheet and text helpers by drawing onto offscreen 128 by 128 images and reading
 * single pixels back.
 */
package game;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

import static game.Phone.rgb;
import static org.junit.Assert.*;

public class LibraryTest {
    @BeforeClass
    public static void startTheMidlet() throws Exception {
        Phone.start();
    }

    /** the colour of grid.png's pixel (x, y) */
    static int grid(int x, int y) {
        // Red grows with x and green with y, so every pixel differs; grid(2, 2) is 0xFFBFBF00,
        // since 3 * 64 - 1 is 191.
        return 0xFF000000 | ((x + 1) * 64 - 1) << 16 | ((y + 1) * 64 - 1) << 8;
    }

    @Test
    public void image2DrawsFramesByAnchorMirrorsTheSecondHalfAndReloads() {
        Image screen = Image.createImage(128, 128);
        Graphics g = screen.getGraphics();
        Image2 frames = new Image2("/grid.png", 2, 2, true);
        // Frames are 2 by 2 pixels counted row by row, so frame 3 is the lower right quarter; the
        // white pixel at x 12 shows where the frame ends.
        frames.drawFrame(g, 10, 10, 3);
        assertEquals(grid(2, 2), rgb(screen, 10, 10));
        assertEquals(grid(3, 3), rgb(screen, 11, 11));
        assertEquals(0xFFFFFFFF, rgb(screen, 12, 10));
        // Anchored right and bottom, the 4 pixel image is expected at 128 - 4 = 124 on both axes.
        new Image2("/grid.png", 1, 1, true).draw(g, 0, 0, 8 | 32);
        assertEquals(grid(0, 0), rgb(screen, 124, 124));

        Image2 rows = new Image2("/grid.png", 1, 2, true);
        // NokiaFlip adds mirrored copies after the frames, so frame 2 is frame 0 flipped and
        // starts with grid(3, 0).
        rows.NokiaFlip();
        rows.drawFrame(g, 20, 20, 2);
        assertEquals(grid(3, 0), rgb(screen, 20, 20));
        rows.deLoad();
        assertFalse(rows.loaded);
        rows.drawFrame(g, 30, 30, 3);
        assertTrue(rows.loaded);
        assertEquals(grid(3, 2), rgb(screen, 30, 30));
        Image2 sheet = new Image2("/grid.png", 2, 2, true);
        sheet.NokiaFlip();
        sheet.drawFrame(g, 40, 40, 4);
        assertEquals(grid(1, 0), rgb(screen, 40, 40));
        assertEquals(grid(0, 1), rgb(screen, 41, 41));
    }

    @Test
    public void multiOutPutPrintsByAnchorAndVibrates() throws Exception {
        MultiOutPut mu = new MultiOutPut(128, 128, 1, 1, 2);
        Image screen = Image.createImage(128, 128);
        Graphics g = screen.getGraphics();
        g.setColor(0);
        g.fillRect(0, 0, 128, 128);
        int font = rgb(Image.createImage("/gfx/RegularFont1.png"), 0, 0), black = 0xFF000000;

        // Centred text of width w spans from column (128 - w) >> 1 to w - 1 columns further, with
        // dark columns on both sides.
        mu.print(g, 0, 10, 0, GameScreen.FONT);
        int left = (128 - mu.iTradSize[0]) >> 1, right = left + mu.iTradSize[0] - 1;
        assertEquals("New game", mu.sTrad[0]);
        assertEquals(black, rgb(screen, left - 1, 10));
        assertEquals(font, rgb(screen, left, 10));
        assertEquals(font, rgb(screen, right, 10));
        assertEquals(black, rgb(screen, right + 1, 10));

        mu.printValue(g, 0, 30, 123, 8);
        assertEquals(font, rgb(screen, 127, 30));
        assertEquals(black, rgb(screen, 127 - 3 * mu.iCharSpacingX + 1, 30));
        mu.print(g, 0, 50, "a b");
        // A space advances iSpaceSize rather than iCharSpacingX, so b starts at their sum.
        assertEquals(black, rgb(screen, mu.iCharSizeX, 50));
        assertEquals(font, rgb(screen, mu.iCharSpacingX + mu.iSpaceSize, 50));

        PrintStream out = System.out;
        ByteArrayOutputStream seen = new ByteArrayOutputStream();
        // Captures the console, where the vibration request is written; only one of the three
        // calls should print.
        System.setOut(new PrintStream(seen, true));
        try {
            mu.startMusic(1);
            mu.startMusic(2);
            mu.useMusic = false;
            mu.startMusic(2);
        } finally {
            System.setOut(out);
        }
        assertEquals("vibra 1000 500 ms", seen.toString().trim());
    }
}
