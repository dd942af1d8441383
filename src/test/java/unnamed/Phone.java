package unnamed;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;

import javax.microedition.lcdui.Image;

import org.microemu.app.Headless;

import STH2P2_S40P1.STH2P2_S40P1_2;

/** Starts the MIDlet in MicroEmulator inside the test's JVM and drives Game with the phone's keys. */
public abstract class Phone {

    static final int SOFT_LEFT = -21, SOFT_RIGHT = -22, UP = -1, DOWN = -6, LEFT = -2, RIGHT = -5, SELECT = -20;
    /**
     * Game.state values that the tests wait on.
     */
    static final int LANGUAGE = 1, PAUSED = 4, SPLASH = 5, MENU = 10, AUDIO = 50, PLAY = 100, TITLE = 150;

    // Set where a test needs the record store kept from one start to the next, in files.
    static boolean fileStore;

    /** Starts the MIDlet with a JAD of the given extra lines, and waits for the language menu. */
    static void start(String... jadLines) throws Exception {
        File jad = File.createTempFile("test", ".jad");
        jad.deleteOnExit();
        FileWriter out = new FileWriter(jad);
        // The About test reads this name and version.
        out.write("MIDlet-Name: Test Game\nMIDlet-Version: 9.8\n");
        for (String line : jadLines) {
            out.write(line + "\n");
        }
        out.close();
        if (STH2P2_S40P1_2.instance != null) {
            // A new start in this JVM: the last run ends, and the statics get a new process's values.
            Game.running = false;
            // Gives the old game loop time to see running false and stop.
            Thread.sleep(300);
            // -1 is no state any test waits on, so waitState(LANGUAGE) can't pass on the old run's
            // state.
            Game.state = -1;
            Game.texts = null;
            Game.pauseRequested = false;
            Game.suspended = false;
            Game.soundLevel = 0;
            Game.audioEnabled = true;
            Game.softKeysLeft = false;
            AppSettings.skPosition = 0;
            AppSettings.devCreditDisabled = false;
        }
        // The system class loader runs the MIDlet on the test's own classes, so the statics the
        // tests read are the game's.
        Headless.main(new String[] { "--usesystemclassloader", "--rms", fileStore ? "file" : "memory",
                "--propertiesjad", jad.getPath(), "STH2P2_S40P1.STH2P2_S40P1_2" });
        waitState(LANGUAGE);
    }

    /** Holds the key until a frame has taken it (at most two seconds), then for about two frames. */
    static void press(int key) throws Exception {
        Game.instance.keyPressed(key);
        // pendingKeys returns to 0 once a frame has taken the key; 100 tries of 20 ms make two
        // seconds.
        for (int n = 0; n < 100 && (Integer) field("pendingKeys") != 0; n++) {
            Thread.sleep(20);
        }
        Thread.sleep(100);
        Game.instance.keyReleased(key);
        Thread.sleep(150);
    }

    static void waitState(int state) throws InterruptedException {
        waitUntil(() -> Game.state == state, "state " + state);
    }

    interface Condition {
        boolean holds() throws Exception;
    }

    static void waitUntil(Condition condition, String what) throws InterruptedException {
        // Gives up after 30 seconds. An exception from the condition, such as no menu yet, counts
        // as not holding.
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            try {
                if (condition.holds()) {
                    return;
                }
            } catch (Exception e) {
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what + "; state is " + Game.state);
            }
            Thread.sleep(20);
        }
    }

    /** Chooses the language menu's entry, then answers the audio prompt; waits for the main menu. */
    static void toMainMenu(int language, int answer) throws Exception {
        for (int n = 0; n < language; n++) {
            press(DOWN);
        }
        press(SELECT);
        waitState(AUDIO);
        press(answer);
        waitState(MENU);
    }

    static void waitEnd() throws InterruptedException {
        waitUntil(() -> !Game.running, "the program to end");
    }

    /** A private static field of Game. */
    static Object field(String name) throws Exception {
        Field f = Game.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(null);
    }

    static Menu menu() throws Exception {
        return (Menu) field("currentMenu");
    }

    /** The entry under the menu's cursor. */
    static String item() throws Exception {
        return menu().items[menu().cursor];
    }

    static Image screen() {
        // An off-screen image the size of the game's screen.
        Image image = Image.createImage(176, 204);
        Game.instance.paint(image.getGraphics());
        return image;
    }

    static int pixel(Image image, int x, int y) {
        int[] rgb = new int[1];
        image.getRGB(rgb, 0, 1, x, y, 1, 1);
        // Alpha is dropped, so colours compare as 0xRRGGBB.
        return rgb[0] & 0xffffff;
    }

    /** How many columns of the rectangle hold a pixel of the colour. */
    static int span(Image image, int x, int y, int w, int h, int rgb) {
        int count = 0;
        for (int c = x; c < x + w; c++) {
            for (int r = y; r < y + h; r++) {
                if (pixel(image, c, r) == rgb) {
                    count++;
                    // Each column is counted once.
                    break;
                }
            }
        }
        return count;
    }
}
