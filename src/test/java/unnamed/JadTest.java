/*
 * Starts the MIDlet with extra JAD lines and checks what they change: a demo menu with Buy first,
 * a More games entry, swapped soft keys, and a splash left out. platformRequest calls are caught
 * by a MicroEmulator message listener and stored in a shared vector, so a test waits until the
 * last recorded URL ends with the one it expects.
 */
package unnamed;

import static org.junit.Assert.*;

import java.util.Vector;

import javax.microedition.lcdui.Image;

import org.junit.Test;
import org.microemu.app.ui.Message;

/** The distributor's JAD properties: demo, upsell, soft-key position and the developer credit. */
public class JadTest extends Phone {

    /**
     * Filled for the whole JVM run and never cleared, which is why waitRequest checks only the
     * last entry.
     */
    static final Vector requests = new Vector();

    static {
        // MicroEmulator's headless platformRequest reports the URL as a message.
        Message.addListener((level, title, text, error) -> requests.addElement(text));
    }

    static void waitRequest(String url) throws InterruptedException {
        waitUntil(() -> requests.size() > 0 && ((String) requests.lastElement()).endsWith(url), url);
    }

    static String[] items() throws Exception {
        return menu().items;
    }

    @Test
    public void demoMenuHasItsHeaderAndBuyOpensTheDemoUrl() throws Exception {
        // Demo mode 2 together with its URL puts Buy and Play demo in place of Play, and draws
        // light pixels in the header band from x 60 to 115; select on Buy sends the URL and the
        // program ends.
        start("ms-demoMode: 2", "ms-demoURL: http://localhost/demo");
        toMainMenu(0, SELECT);
        assertArrayEquals(new String[] { "Buy", "Play demo", "Help", "Options", "About" }, items());
        assertTrue(span(screen(), 60, 0, 56, 25, 0xeeeeee) > 10);
        press(SELECT);
        waitRequest("http://localhost/demo");
        waitEnd();
    }

    @Test
    public void moreGamesShowsItsTextOrOpensTheUpsellUrl() throws Exception {
        // Upsell 1 adds a More games entry that opens a text screen, texts[56] split over two
        // entries; upsell 2 makes the same entry send the upsell URL and end the program.
        start("ms-upSell: 1", "ms-upSellURL: http://localhost/more");
        toMainMenu(0, SELECT);
        assertEquals("More games", items()[1]);
        press(RIGHT);
        press(SELECT);
        assertEquals("More games", menu().title);
        assertEquals(Game.texts[56], menu().items[0] + " " + menu().items[1]);
        start("ms-upSell: 2", "ms-upSellURL: http://localhost/more");
        toMainMenu(0, SELECT);
        press(RIGHT);
        press(SELECT);
        waitRequest("http://localhost/more");
        waitEnd();
    }

    @Test
    public void aModeWithoutItsUrlStaysOff() throws Exception {
        // Neither mode is given its URL, so the usual four entries remain.
        start("ms-upSell: 1", "ms-demoMode: 2");
        toMainMenu(0, SELECT);
        assertArrayEquals(new String[] { "Play", "Help", "Options", "About" }, items());
    }

    /** The widths of the soft-key labels on the main menu, left and right. */
    static String labels() throws Exception {
        // In each half of the band from y 180 to 203, counts the columns holding a light pixel, so
        // the two numbers tell the labels apart by width.
        toMainMenu(0, SELECT);
        Image screen = screen();
        return span(screen, 0, 180, 88, 24, 0xeeeeee) + " " + span(screen, 88, 180, 88, 24, 0xeeeeee);
    }

    @Test
    public void softKeyPositionsSwapTheLabelsAndTheKeys() throws Exception {
        // Positions 1 and 2 both show the usual labels swapped, and soft left then opens the exit
        // question that soft right opens by default.
        start();
        String[] usual = labels().split(" ");
        for (int position = 1; position <= 2; position++) {
            start("ms-skPos: " + position);
            assertEquals(usual[1] + " " + usual[0], labels());
            press(SOFT_LEFT);
            assertEquals("Exit the game?", menu().title);
        }
    }

    @Test
    public void devCreditDisableLeavesASplashOut() throws Exception {
        start("DevCreditDisable: true");
        // The first select picks the first language; the second answers the audio prompt.
        press(SELECT);
        waitState(AUDIO);
        press(SELECT);
        // The second image is shown; the third entry, the text, is not.
        Vector seen = FrontEndTest.splashes();
        // contains(2) autoboxes to an Integer, which matches the Integers that splashes records.
        assertTrue(seen.toString(), seen.contains(2) && !seen.contains(3));
    }
}
