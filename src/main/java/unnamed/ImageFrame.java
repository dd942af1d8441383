package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * An image frame: a region of an image, with a pivot point, flags and a pivot type read from the
 * sprite data.
 */
public final class ImageFrame {

    private static final int TOP_LEFT = Graphics.TOP | Graphics.LEFT;

    private Image image;
    private int regionX, regionY;
    public int width, height;
    public int pivotX, pivotY;
    public int flags, pivotType;

    // The name only tells what the image is for.
    public ImageFrame(int id, String name) {
        this(Resources.load(id), name);
    }

    public ImageFrame(int id, int category, String name) {
        this(Resources.load(id), name);
    }

    public ImageFrame(byte[] png, String name) {
        this(Image.createImage(png, 0, png.length));
    }

    private ImageFrame(Image image) {
        this.image = image;
        width = image.getWidth();
        height = image.getHeight();
    }

    /**
     * The sub-frame shares the parent's image, and x and y count from the parent's region: (10, 0)
     * in a parent at (32, 16) reads from (42, 16). Pivot and flags start at 0.
     */
    public ImageFrame(ImageFrame parent, int x, int y, int w, int h) {
        image = parent.image;
        regionX = parent.regionX + x;
        regionY = parent.regionY + y;
        width = w;
        height = h;
    }

    // A copy turned by a Sprite transform; it keeps its source's pivot and flags.
    public ImageFrame(ImageFrame source, int transform) {
        // The turned region becomes an image of its own, so the copy's region starts at (0, 0) and
        // its size is the turned one.
        this(Image.createImage(source.image, source.regionX, source.regionY, source.width,
                source.height, transform));
        pivotX = source.pivotX;
        pivotY = source.pivotY;
        flags = source.flags;
        pivotType = source.pivotType;
    }

    // The pivot goes to (x, y).
    public void drawAtPivot(Graphics g, int x, int y) {
        draw(g, x - pivotX, y - pivotY);
    }

    public void draw(Graphics g, int x, int y) {
        g.drawRegion(image, regionX, regionY, width, height, 0, x, y, TOP_LEFT);
    }

    // Centred on x, top at y.
    public void drawCentred(Graphics g, int x, int y) {
        // width >> 1 rounds down, so an odd width puts the extra pixel right of centre: width 13
        // at x 88 starts at 82.
        draw(g, x - (width >> 1), y);
    }
}
