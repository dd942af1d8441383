/*
 * Checks front-end rules by calling Game and MainCanvas directly once the phone harness has
 * started and the loop is suspended. Private static Game methods are reached by reflection through
 * call. Tests change shared statics such as softKeysLeft, state and texts, and some set them back
 * afterwards.
 */
package unnamed;

import static org.junit.Assert.*;

import java.lang.reflect.Method;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/** The rules the front end rests on, with the game loop held still. */
public class RulesTest extends Phone {

    @BeforeClass
    public static void startHeld() throws Exception {
        start();
        Game.suspended = true;
    }

    /**
     * Finds the method by its exact parameter types and invokes it with a null target, so it works
     * only for static methods. setAccessible lets private ones run.
     */
    static Object call(String name, Class[] types, Object... args) throws Exception {
        Method m = Game.class.getDeclaredMethod(name, types);
        m.setAccessible(true);
        return m.invoke(null, args);
    }

    @Test
    public void keysMapToActionsAndTheSoftKeysSwap() {
        // Each pair is a key code followed by the mask it must give. Several codes share one mask.
        int[][] map = { { 53, 16 }, { -20, 16 }, { -1, 1 }, { 50, 1 }, { -6, 2 }, { 56, 2 }, { -2, 4 }, { 52, 4 },
                { -5, 8 }, { 54, 8 }, { 49, 256 }, { 51, 512 }, { 55, 1024 }, { 57, 2048 }, { -21, 64 },
                { -22, 128 }, { 42, 8192 }, { 48, 8192 } };
        for (int[] key : map) {
            assertEquals("key " + key[0], key[1], MainCanvas.keyToMask(key[0]));
        }
        // With softKeysLeft set, the two soft-key codes trade masks, so -21 gives 128 instead of
        // 64.
        Game.softKeysLeft = true;
        assertEquals(128, MainCanvas.keyToMask(-21));
        assertEquals(64, MainCanvas.keyToMask(-22));
        // Restored so the other tests see the default mapping whatever order they run in.
        Game.softKeysLeft = false;
        // Star and hash jump only in a level.
        Game.state = PLAY;
        assertEquals(1, MainCanvas.keyToMask(42));
        assertEquals(1, MainCanvas.keyToMask(35));
        // Returns state to LANGUAGE after the PLAY-only check.
        Game.state = LANGUAGE;
    }

    static String[] wrap(String text) throws Exception {
        // The trailing 1 matches the first argument of Fonts.stringWidth below, and 172 is the
        // width each line must fit.
        return (String[]) call("wrapText", new Class[] { String.class, int.class, int.class }, text, 172, 1);
    }

    @Test
    public void wrapTextBreaksAtBarsAndCutsAnOverlongWord() throws Exception {
        // The bar forces a break even though the whole text would fit on one line.
        assertArrayEquals(new String[] { "one two", "three" }, wrap("one two|three"));
        String word = "abcdefghijklmnopqrstuvwxyzabcdefghijklmnopqrstuvwxyz";
        // The 52-letter word cannot share a line with "go" and is wider than 172, so it is cut
        // across several lines.
        String[] lines = wrap("go " + word);
        assertEquals("go", lines[0]);
        assertTrue(lines.length > 2);
        StringBuffer joined = new StringBuffer();
        for (int n = 1; n < lines.length; n++) {
            assertTrue(Fonts.stringWidth(1, lines[n]) <= 172);
            joined.append(lines[n]);
        }
        // Joining the pieces gives back the word exactly, so the cut neither drops nor adds
        // characters.
        assertEquals(word, joined.toString());
    }

    @Test
    public void formatStringFillsTheTokensInOrder() throws Exception {
        Game.texts = new String[] { "%U of %U", "%U!" };
        Class[] types = { int.class, String[].class };
        // Each %U takes the next argument in order, and the unused "3" is ignored.
        assertEquals("1 of 2", call("formatString", types, 0, new String[] { "1", "2", "3" }));
        assertEquals("a!", call("formatString", types, 1, new String[] { "a" }));
        // Index 5 is past both entries, so the fallback text carries the index.
        assertEquals("No text: 5", call("getString", new Class[] { int.class }, 5));
    }

    @Test
    public void turnedFramesAreCopiesAndSingleFramesAreChecked() throws Exception {
        ImageFrame[][] arrows = Game.loadAnimations(5, 6, 7, -1);
        ImageFrame left = arrows[0][0], right = arrows[1][0], down = arrows[2][0];
        assertNotSame(left, right);
        assertEquals(left.width, right.width);
        assertEquals(left.height, down.width);
        assertEquals(left.width, down.height);
        Image image = Image.createImage(20, 20);
        down.draw(image.getGraphics(), 0, 0);
        // The frame's bottom-right pixel is painted, while the pixels just past its width and
        // height stay white.
        assertEquals(0xffd000, pixel(image, down.width - 1, down.height - 1));
        assertEquals(0xffffff, pixel(image, down.width, 0));
        assertEquals(0xffffff, pixel(image, 0, down.height));
        // Resource 200 holds one object of two frames.
        assertEquals(2, Game.loadAnimations(5, 200, 7, -1)[0].length);
        // Resource 200 gives null here even though loadAnimations loads its two frames.
        assertNull(Game.loadFrames(5, 200, 7, -1, 0));
        assertEquals(4, Game.loadFrames(5, 6, 7, -1, 0).length);
    }
}
