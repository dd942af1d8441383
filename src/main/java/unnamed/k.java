package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * An image frame: a region of an image, with a pivot point, flags and a pivot type read from the
 * sprite data.
 */
public final class k {

    private static final int TOP_LEFT = Graphics.TOP | Graphics.LEFT;

    private Image image;
    private int regionX, regionY;
    public int Code_3, Exceptions_2;
    public int Code_4, Exceptions_3;
    public int InnerClasses_2, StackMap;

    // The name only tells what the image is for.
    public k(int id, String name) {
        this(Resources.load(id), name);
    }

    public k(int id, int category, String name) {
        this(Resources.load(id), name);
    }

    public k(byte[] png, String name) {
        this(Image.createImage(png, 0, png.length));
    }

    private k(Image image) {
        this.image = image;
        Code_3 = image.getWidth();
        Exceptions_2 = image.getHeight();
    }

    public k(k parent, int x, int y, int w, int h) {
        image = parent.image;
        regionX = parent.regionX + x;
        regionY = parent.regionY + y;
        Code_3 = w;
        Exceptions_2 = h;
    }

    // A copy turned by a Sprite transform; it keeps its source's pivot and flags.
    public k(k source, int transform) {
        this(Image.createImage(source.image, source.regionX, source.regionY, source.Code_3,
                source.Exceptions_2, transform));
        Code_4 = source.Code_4;
        Exceptions_3 = source.Exceptions_3;
        InnerClasses_2 = source.InnerClasses_2;
        StackMap = source.StackMap;
    }

    // The pivot goes to (x, y).
    public void Code(Graphics g, int x, int y) {
        InnerClasses(g, x - Code_4, y - Exceptions_3);
    }

    public void InnerClasses(Graphics g, int x, int y) {
        g.drawRegion(image, regionX, regionY, Code_3, Exceptions_2, 0, x, y, TOP_LEFT);
    }

    // Centred on x, top at y.
    public void Exceptions(Graphics g, int x, int y) {
        InnerClasses(g, x - (Code_3 >> 1), y);
    }
}
