import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * The painter every view draws through: image id N is the resource /N.png, drawn on the Graphics
 * of the frame being painted, within the 176 by 208 play area.
 */
public final class Canvas {
    public Image[] images;
    private Graphics g;
    private boolean active;
    private boolean clearPending;

    /**
     * Loads the resources /0.png up to /(count - 1).png; a resource that fails to load leaves its
     * slot null.
     */
    public Canvas(short count) {
        images = new Image[count];
        for (int i = 0; i < count; i++)
            images[i] = loadImage(i);
    }

    /**
     * Any failure while loading gives null instead of an exception.
     */
    private static final Image loadImage(int id) {
        try {
            return Image.createImage("/" + id + ".png");
        } catch (Exception e) {
            return null;
        }
    }

    public final void setActive(boolean active) {
        this.active = active;
    }

    /**
     * After a change of screen the next frame starts from a cleared display, so nothing of the
     * screen left behind stays in the margins the new one does not cover.
     */
    public final void redraw() {
        // A request made while inactive is dropped, not kept for later.
        if (active)
            clearPending = true;
    }

    public final void setGraphics(Graphics g) {
        this.g = g;
        // The clear fills the whole clip in black, on one frame only, before any view paints.
        if (clearPending) {
            g.setColor(0);
            g.fillRect(g.getClipX(), g.getClipY(), g.getClipWidth(), g.getClipHeight());
            clearPending = false;
        }
    }

    public final void translate(int x, int y) {
        g.translate(x, y);
    }

    public final void clipRect(int x, int y, int w, int h) {
        g.setClip(x, y, w, h);
    }

    public final void resetClip() {
        // setClip takes translated coordinates, so this covers the play area wherever translate
        // has put the origin.
        g.setClip(0, 0, 176, 208);
    }

    public final void setColor(int rgb) {
        g.setColor(rgb);
    }

    public final void setColorRgb(int r, int gr, int b) {
        g.setColor(r, gr, b);
    }

    public final void fillRect(int x, int y, int w, int h) {
        g.fillRect(x, y, w, h);
    }

    public final void fillRoundRect(int x, int y, int w, int h, int arcW, int arcH) {
        g.fillRoundRect(x, y, w, h, arcW, arcH);
    }

    public final void drawLine(int x1, int y1, int x2, int y2) {
        g.drawLine(x1, y1, x2, y2);
    }

    public final void drawImage(int id, int x, int y) {
        g.drawImage(images[id], x, y, Graphics.TOP | Graphics.LEFT);
    }

    public final void drawFrame(int id, int x, int y) {
        drawImage(id, x, y);
    }

    /** Flip 1 mirrors the image left to right, 2 top to bottom. */
    public final void drawImageFlipped(int id, int x, int y, int flip) {
        Image image = images[id];
        g.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(),
                flip == 1 ? Sprite.TRANS_MIRROR : Sprite.TRANS_MIRROR_ROT180, x, y, Graphics.TOP | Graphics.LEFT);
    }

    /** Draws image id at (x + dx, y + dy), seen through a w by h clip at (x, y). */
    public final void drawGlyph(int id, int x, int y, int w, int h, int dx, int dy) {
        // The clip stays set after the call; resetClip restores the play area.
        g.setClip(x, y, w, h);
        drawImage(id, x + dx, y + dy);
    }

    public final int getImageWidth(int id) {
        return images[id].getWidth();
    }

    public final int getImageHeight(int id) {
        return images[id].getHeight();
    }

    /**
     * Puts into images[dst] image src as loaded, blended toward the colour by percent: 100 gives
     * the colour alone and 0 the image itself.
     */
    public final void fadeImage(int src, int dst, int percent, int r, int gr, int b) {
        // Starts from the resource rather than images[src], so repeated fades do not build on each
        // other.
        Image image = loadImage(src);
        int w = image.getWidth();
        int h = image.getHeight();
        int[] argb = new int[w * h];
        image.getRGB(argb, 0, w, 0, 0, w, h);
        for (int i = 0; i < argb.length; i++) {
            int p = argb[i];
            // Alpha is kept; only red, green and blue move toward the colour.
            argb[i] = (p & 0xff000000)
                    | blend(p >> 16 & 255, r, percent) << 16
                    | blend(p >> 8 & 255, gr, percent) << 8
                    | blend(p & 255, b, percent);
        }
        images[dst] = Image.createRGBImage(argb, w, h, true);
    }

    private static final int blend(int from, int to, int percent) {
        // Truncates: from 200 toward 255 at 20 percent gives (16000 + 5100) / 100 = 211.
        return (from * (100 - percent) + to * percent) / 100;
    }
}
