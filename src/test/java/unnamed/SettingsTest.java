/*
 * Runs the app twice over a file-backed record store, changing settings through menu keys and
 * exiting in between. The second start then shows the saved sound level, audio flag and play
 * count.
 */
package unnamed;

import static org.junit.Assert.*;

import java.nio.file.Files;

import org.junit.Test;

public class SettingsTest extends Phone {

    @Test
    public void settingsAreSavedOnExitAndReadOnTheNextStart() throws Exception {
        // The record store goes to files under a home of this test's own.
        System.setProperty("user.home", Files.createTempDirectory("home").toString());
        // Makes the record store persist to files, so the second start reads what the first one
        // wrote.
        fileStore = true;
        start();
        assertEquals(1, field("playCount"));
        toMainMenu(0, SELECT);
        press(LEFT);
        press(LEFT);
        press(SELECT);
        press(SELECT);
        press(DOWN);
        press(SELECT);
        press(SOFT_RIGHT);
        press(SOFT_RIGHT);
        press(DOWN);
        press(SELECT);
        waitEnd();
        start();
        assertEquals(3, Game.soundLevel);
        assertFalse(Game.audioEnabled);
        // The count rises from 1 to 2 only because the first run's value was kept.
        assertEquals(2, field("playCount"));
    }
}
