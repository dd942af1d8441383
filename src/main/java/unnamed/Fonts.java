package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Text in the game's two fonts, MainCanvas.FONTS[0] and [1].
 */
public final class Fonts {

    /**
     * Filled only by init, one font at a time; an entry stays 0 until init has run for that font.
     */
    public static int[] heights = new int[MainCanvas.FONTS.length];

    public static void init(int font) {
        heights[font] = MainCanvas.FONTS[font].getHeight();
    }

    // Font 0 is drawn in white, since its callers draw it on black; font 1 in the current colour.
    public static void drawString(int font, Graphics g, String s, int x, int y, int anchor) {
        if (font == 0) {
            g.setColor(0xffffff);
        }
        g.setFont(MainCanvas.FONTS[font]);
        g.drawString(s, x, y, anchor);
    }

    public static int stringWidth(int font, String s) {
        return MainCanvas.FONTS[font].stringWidth(s);
    }
}
