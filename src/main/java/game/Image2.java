/*
 * Image2 wraps an image resource loaded on demand and cut into a grid of px columns by py rows of
 * frames, each dx by dy pixels. Each draw method loads the image first if needed, and drawFrame
 * shows one frame by clipping to a cell and offsetting the whole sheet. Style bits shift the
 * drawing toward the right, bottom or centre of a SCREENWIDTH by SCREENHEIGHT area. After
 * NokiaFlip, a horizontally mirrored copy im2 is built with the Nokia DirectUtils API and py is
 * doubled, so frame numbers past the first half draw from the mirror; deLoad drops both images and
 * halves py again.
 */
package game;

import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Image2 {
    public boolean loaded;
    public Image im, im2 = null;

    public static int SCREENWIDTH = 128;

    public static int SCREENHEIGHT = 128;

    public int wi,he, dx, dy;

    /**
     * px and py are the frame columns and rows; while the mirror exists py is twice the real row
     * count, so px*py counts mirrored frames too.
     */
    private int py = 1, px = 1;

    private String name;

    private boolean bNokiaFlip = false;
    boolean bNokiaFlipped = false;

    public Image2(String sname, int x, int y, boolean benLoad) {
        name = sname;

        px = x;
        py = y;
        wi = 0;
        he = 0;
        dx = 1;
        dy = 1;
        im = null;
        loaded = false;
        if (benLoad) {
            load();
        }

    }

    /**
     * If nothing is loaded yet, the mirror is built later by the first draw call.
     */
    public void NokiaFlip() {
        bNokiaFlipped = false;
        bNokiaFlip = true;
        if (loaded)
            NokiaFlipLoad();

    }

    private void NokiaFlipLoad() {
        if (loaded == false) {
            load();
        }
        // The mirror is px*dx wide, the frame grid width, which can leave out pixels on the right
        // when wi is not a multiple of px.
        im2 = DirectUtils.createImage(px * dx, he ,0);
        DirectGraphics directgraphics = DirectUtils.getDirectGraphics(im2.getGraphics());
        directgraphics.drawImage(im,0, 0,0 ,DirectGraphics.FLIP_HORIZONTAL);

        // dy is not recomputed here, so frame size is unchanged; only the frame count doubles.
        py<<=1;
        bNokiaFlipped=true;

    }

    public void deLoad() {
        im = null;
        if (im2 != null) {
            im2 = null;
            bNokiaFlipped = false;
            bNokiaFlip = true;
            // Halving py restores the real row count, so the next load gets dy = he/py right.
            py>>=1;
        }
        loaded = false;
    }

    public void draw(Graphics g, int x, int y, int style) {

        if (!loaded) {
            load();
        }
        if (bNokiaFlip) {
            if (!bNokiaFlipped) {
                NokiaFlipLoad();
            }
        }
        if (loaded) {
            int cutx = 0;
            int cuty = 0;
            // Bit 32 aligns bottom, 8 right, 2 centres horizontally, 1 vertically; the centre bits
            // are checked last and win. With dx 20 and style 2, cutx = (128-20)/2 = 54.
            if ((style & 32) != 0) {
                cuty = SCREENHEIGHT - dy;
            }
            if ((style & 8) != 0) {
                cutx = SCREENWIDTH - dx;
            }
            if ((style & 2) != 0) {
                cutx = (SCREENWIDTH - dx) / 2;
            }
            if ((style & 1) != 0) {
                cuty = (SCREENHEIGHT - dy) / 2;
            }
            draw(g, x + cutx, y + cuty);
        }
    }

    public void draw(Graphics g, int x, int y) {
        if (!loaded) {
            load();
        }
        if (loaded) {
            if (bNokiaFlip) {
                if (!bNokiaFlipped) {
                    NokiaFlipLoad();
                }
            }
            // The clip covers the whole image, wi by he.
            g.setClip(x, y, wi, he);
            g.drawImage(im, x, y, 0);
        }
    }
    public void drawFrame(Graphics g, int x, int y, int frame) {
        boolean bFlip = false;
        if (loaded == false) {
            load();
        }
        if (loaded) {
            if (bNokiaFlip) {
                if (!bNokiaFlipped) {
                    NokiaFlipLoad();
                }
            }
            // the mirrored frames count once the flipped image is made (it doubles py)
            if (bNokiaFlip) {
                // With px 4 and real py 1 (doubled to 2), maxFrame is 4; frame 6 becomes frame 2
                // drawn from the mirror.
                int maxFrame=(px*py)>>1;
                if (frame >=maxFrame) {
                    frame-=maxFrame;
                    bFlip = true;
                }

            }
            g.setClip(x, y, dx, dy);
            // A negative frame gives a negative remainder, so its absolute value is used as the
            // column.
            int column = frame % px;
            if (column < 0) {
                column = -column;
            }
            // The sheet is moved up by the frame's row so that row lands at y, and the dx by dy
            // clip shows only that cell.
            int frameY = y - (frame / px) * dy;
            if (bFlip) {
                // The horizontal flip reverses the column order, so column c of im is at px-1-c in
                // im2.
                g.drawImage(im2, x - (px - 1 - column) * dx, frameY, 0);
            } else {
                g.drawImage(im, x - column * dx, frameY, 0);
            }
        }
    }

    public void drawFrame(Graphics g, int x, int y, int frame, int style) {
        if (!loaded) {
            load();
        }
        if (loaded) {
            if (bNokiaFlip) {
                if (!bNokiaFlipped) {
                    NokiaFlipLoad();
                }
            }
            int cutx = 0;
            int cuty = 0;
            if ((style & 32) != 0) {
                cuty = SCREENHEIGHT - dy;
            }
            if ((style & 8) != 0) {
                cutx = SCREENWIDTH - dx;
            }
            if ((style & 2) != 0) {
                cutx = (SCREENWIDTH - dx) / 2;
            }
            if ((style & 1) != 0) {
                cuty = (SCREENHEIGHT - dy) / 2;
            }
            drawFrame(g, x + cutx, y + cuty, frame);
        }
    }

    /**
     * Any exception, such as a missing resource, leaves loaded false and returns false, and the
     * draw methods then draw nothing. dx and dy come from whatever px and py hold at load time.
     */
    public boolean load() {

        try {
            im = Image.createImage(name);
            wi = im.getWidth();
            he = im.getHeight();
            dx = wi / px;
            dy = he / py;
            loaded = true;
            return true;
        } catch (Exception e) {
        }
        loaded = false;
        return false;
    }

}
