/*
 * Draws text from a bitmap font, keeps key-state flags and wraps one vibration call. The
 * constructor maps a language index to a code, loads the font sheet /gfx/RegularFont<style>.png as
 * a 13 by 5 grid of cells, and reads that language's lines from /level/trad.txt into sTrad. It
 * then stores each line's pixel width in iTradSize so print can align lines by index. The print
 * methods map each character to a font cell and draw it clipped, one cell at a time. printValue
 * measures a number's digits for alignment, and startMusic only vibrates, for index 2.
 */
package game;

import com.nokia.mid.ui.DeviceControl;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class MultiOutPut {

    boolean down;
    boolean left;
    boolean right;
    boolean menu_right;
    boolean menu_left;
    boolean key_num[];
    public int iCharSpacingX;
    public int iCharSpacingY;

    public int iCharSizeX;
    int iCharSizeY;
    int iSpaceSize;

    int iDrawCharDeltaSizeX = 0;
    int iDrawCharDeltaSizeY = 0;

    Image imFont;

    int iNofTrads;

    public String sTrad[];
    int iTradSize[];

    public static String sLanguage = null;

    public int SCREENWIDTH;

    public int SCREENHEIGHT;

    public boolean useMusic;

    public String sName;

    static int iMusicRunning = 0;

    static final String sGfx = "/gfx/";

    int[] codes;


    boolean up = false;
    /**
     * sTrad and iTradSize each hold this many lines.
     */
    static int MAXNOFTRADS = 33;
    static final int MAXNOFMIDIWAVES = 3;

    public MultiOutPut(int x, int y, int style, int deltaSize, int iLg) {
        down = false;
        left = false;
        right = false;
        menu_left = false;
        menu_right = false;
        key_num = new boolean[10];
        iSpaceSize = 0;
        iNofTrads = 0;
        imFont = null;
        codes = new int[]{
            -1, 1, -2, 6, -3,
            2, -4, 5, -5, -6, -7, -8
        };
        useMusic = true;
        SCREENWIDTH = x;
        SCREENHEIGHT = y;
        iDrawCharDeltaSizeX = deltaSize;
        sTrad = new String[MAXNOFTRADS];
        iTradSize = new int[MAXNOFTRADS];
        // Indexes 0 to 5 pick a language code; any other value falls back to "en".
        if (iLg == 0) sLanguage = "fr";
        else if (iLg == 1) sLanguage = "de";
        else if (iLg == 2) sLanguage = "en";
        else if (iLg == 3) sLanguage = "es";
        else if (iLg == 4) sLanguage = "it";
        else if (iLg == 5) sLanguage = "pt";
        else sLanguage = "en";//standard

        try {
            // Font style 1 loads "/gfx/RegularFont1.png".
            imFont = Image.createImage(new StringBuffer().append(sGfx).append("RegularFont").append(style).append(".png").toString());
        } catch (IOException _ex) {
            System.out.println("Didnt find the font file (.png)");
        }
        // The sheet is 13 cells across and 5 down, so each cell is a fifth of the height and a
        // thirteenth of the width.
        iCharSizeX = imFont.getWidth() / 13;
        iCharSizeY = imFont.getHeight() / 5;
        iCharSpacingX = iCharSizeX + iDrawCharDeltaSizeX;
        iCharSpacingY = iCharSizeY + iDrawCharDeltaSizeY;
        // A space advances half the character pitch plus one; a pitch of 8 gives 5.
        iSpaceSize = (iCharSpacingX / 2) + 1;
        loadTrad();

        int iLastIsChar = 0;
        // A space adds iSpaceSize and any other character adds iCharSpacingX; if the last
        // character is not a space, its trailing gap iDrawCharDeltaSizeX is removed. With cell 6
        // and delta 1, "ab" is 7+7-1 = 13 wide.
        for(int i = 0;i < iNofTrads;i++)
        {
            iTradSize[i] = 0;
            for(int j = 0;j < sTrad[i].length();j++)
            {
                iLastIsChar = 0;
                if(sTrad[i].charAt(j) == ' ') iTradSize[i] += iSpaceSize;
                else
                {
                    iLastIsChar = 1;
                    iTradSize[i] += iCharSpacingX;
                }
            }

            if(iLastIsChar != 0) iTradSize[i] -= iDrawCharDeltaSizeX;
        }

        resetKeys();
        System.gc();
    }

    boolean bFileExists(String filename) {
        InputStream in = getClass().getResourceAsStream(filename);
        if (in == null) {
            return false;
        }

        return true;
    }

    public void cheatPrint(Graphics g, int x, int y, String s) {
    	print(g,x,y,s);
    }

    public void freeImages() {
    }

    public void freeMusicnSFX() {
    }

    /**
     * Reads the file one byte at a time, looking for a '[' followed by the bytes of sLanguage,
     * then collects lines until the next '['.
     */
    boolean loadTrad() {
        iNofTrads = 0;
        int iLg = sLanguage.length();
        byte data[] = new byte[1];
        byte[] sLang = sLanguage.getBytes();
        InputStream inputstream = getClass().getResourceAsStream("/level/trad.txt");
        boolean endlanguage = false;
        try {
            while (!endlanguage) {
                inputstream.read(data);
                if (data[0] == '[') {
                    endlanguage = true;
                    for (int i = 0; i < iLg; i++) {
                        inputstream.read(data);
                        if (data[0] != sLang[i]) {
                            // A mismatch stops the compare and resumes the search for the next
                            // '['.
                            i = iLg;
                            endlanguage = false;
                        }
                    }

                    // Skips the rest of the header up to ']'.
                    while (data[0] != ']') {
                        inputstream.read(data);
                    }
                }
            }
            String s = "";
            // These two reads skip the two bytes after the closing ']'.
            inputstream.read(data);
            inputstream.read(data);
            while (data[0] != '[') {
                inputstream.read(data);
                if (data[0] == '\r') {
                    // After a CR the reads take the LF and then the next line's first byte, which
                    // is appended below as the start of the new line.
                    inputstream.read(data);
                    inputstream.read(data);
                    sTrad[iNofTrads] = s;
                    s = "";
                    iNofTrads++;
                }
                // The next '[' marks the next language's header and ends this block; text after
                // the last CR before it is not stored.
                if (data[0] != '[') {
                    s = new StringBuffer().append(s).append((char) data[0]).toString();
                }
            }
        } catch (IOException _ex) {
            System.out.println("ERROR: chargement trad.txt");
            return false;
        }
        return true;
    }

    public void print(Graphics g, int x, int y, int i, int style) {
        int dx = 0;
        int dy = 0;
        // Same style bits as in Image2, measured with the width stored for line i.
        if ((style & 8) != 0) {
            dx = SCREENWIDTH - iTradSize[i];
        }
        if ((style & 32) != 0) {
            dy = SCREENHEIGHT - iCharSizeY;
        }
        if ((style & 2) != 0) {
            dx = ((SCREENWIDTH - iTradSize[i]) >> 1);
        }
        if ((style & 1) != 0) {
            dy = ((SCREENHEIGHT - iCharSizeY) >> 1);
        }
        print(g, x + dx, y + dy, i);
    }

    public void print(Graphics g, int x, int y, int i) {
        print(g, x, y, sTrad[i]);
    }

    void print(Graphics g, int x, int y, String s) {
        int l = s.length();

        for (int i = 0; i < l; i++) {
            int whiteSpace = 0;
            // Lowercase maps to cells 0 to 25, uppercase to 26 to 51, and digits to 52 to 61: '7'
            // (55) becomes 59, row 4, column 7. Any other character uses its own code as the cell.
            int j = s.charAt(i);
            if (j == ' ') {
                whiteSpace = 1;
            }
            if ((j >= 'a') && (j <= 'z')) {
                j -= 'a';
            } else if ((j >= 'A') && (j <= 'Z')) {
                j -= 'A';
                j += 26;
            } else if ((j >= '0') && (j <= '9')) {
                j += 4;
            }
            int xstart = (j % 13) * iCharSizeX;
            int ystart = (j / 13) * iCharSizeY;
            if (whiteSpace == 0) {
                g.setClip(x, y, iCharSizeX, iCharSizeY);
                // The whole sheet is offset so the chosen cell lands at x, y, and the clip shows
                // only that cell.
                g.drawImage(imFont, x - xstart, y - ystart, 0);
                x += iCharSpacingX;
            } else {
                x += iSpaceSize;
            }
        }

    }

    public void printKeyboardChar(Graphics g, int x, int y, char c) {
        print(g, x, y, String.valueOf(c));
    }

    public void printKeyboardName(Graphics g, int x, int y) {
        print(g, x, y, sName);
    }

    public void printValue(Graphics g, int x, int y, int i, int style) {
        int dx = 0;
        int dy = 0;
        // The first digit counts as one cell and each further digit adds a pitch; 305 divides
        // twice before dropping below 10, giving iCharSizeX + 2*iCharSpacingX.
        int width = iCharSizeX;
        int rest = i;
        while (rest > 9) {
            rest /= 10;
            width += iCharSpacingX;
        }
        if ((style & 8) != 0) {
            dx = (SCREENWIDTH - width);
        }
        if ((style & 32) != 0) {
            dy = (SCREENHEIGHT - iCharSizeY);
        }
        if ((style & 2) != 0) {
            dx = ((SCREENWIDTH - width) >> 1);
        }
        if ((style & 1) != 0) {
            dy = ((SCREENHEIGHT - iCharSizeY) >> 1);
        }
        cheatPrint(g, x + dx, y + dy, String.valueOf(i));
    }

    public void printValue(Graphics g, int x, int y, int i) {
        print(g, x, y, String.valueOf(i));
    }

    public void resetKeys() {
        for (int i = 0; i < 10; i++) {
            key_num[i] = false;
        }

        up = false;
        down = false;
        left = false;
        right = false;
        menu_left = false;
        menu_right = false;
    }

    /**
     * Only index 2 does anything, and only when useMusic is set: it asks for a 500 ms vibration,
     * and any exception from that call is ignored.
     */
    void startMusic(int i) {

        if (useMusic) {
            if (i == 2) {
                try {
                    DeviceControl.startVibra(1000, 500L);
                } catch (Exception e) {
                }
            }
        }
    }

    void stopMusic(int i) {
    }
}
