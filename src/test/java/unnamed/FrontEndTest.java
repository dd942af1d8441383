/*
 * Drives the front end with Phone's key presses and screen captures: the language menu, the audio
 * prompt and the splashes after it, the main menu's carousel, Help, About and Options, and the
 * pause when the canvas is hidden. Each test calls start first, which resets Game's statics and
 * launches the MIDlet again, so the tests don't depend on their order. The checks read Game's
 * public statics and, through reflection, the current Menu; colour checks paint the canvas into a
 * 176 by 204 image.
 */
package unnamed;

import static org.junit.Assert.*;

import java.util.Vector;

import javax.microedition.media.Player;

import org.junit.Test;

public class FrontEndTest extends Phone {

    @Test
    public void startShowsTheLanguageMenu() throws Exception {
        start();
        // The texts stay null until a language is chosen.
        assertNull(Game.texts);
        // The highlight plate behind the first entry.
        assertEquals(0x0058b4, pixel(screen(), 14, 24));
    }

    @Test
    public void languageMenuWrapsAndLoadsTheChosenLanguage() throws Exception {
        start();
        // Up from the first entry wraps to the last, index 5, and Down from there wraps back to 0.
        press(UP);
        assertEquals(5, Game.instance.selection);
        press(DOWN);
        assertEquals(0, Game.instance.selection);
        // One Down and then select choose the second language; the main menu's first entry and
        // texts[9] then read in French.
        toMainMenu(1, SELECT);
        assertEquals("Jouer", item());
        assertEquals("Quitter", Game.texts[9]);
    }

    @Test
    public void backInTheLanguageMenuEndsTheProgram() throws Exception {
        start();
        // Soft right is Back here; waitEnd polls until Game.running is false, for up to 30
        // seconds.
        press(SOFT_RIGHT);
        waitEnd();
    }

    /** The splash counter values seen until the main menu. */
    static Vector splashes() throws Exception {
        // Records each distinct value of Game.selection seen in the SPLASH state, in the order
        // first seen, polling every 10 ms until the main menu.
        Vector seen = new Vector();
        while (Game.state != MENU) {
            Integer shown = Integer.valueOf(Game.instance.selection);
            if (Game.state == SPLASH && !seen.contains(shown)) {
                seen.addElement(shown);
            }
            Thread.sleep(10);
        }
        return seen;
    }

    @Test
    public void audioPromptSetsTheSoundThenTheSplashesLeadToTheMainMenu() throws Exception {
        start();
        press(SELECT);
        waitState(AUDIO);
        // Soft left answers the prompt with sound level 2, and the splash counter then runs 1, 2,
        // 3.
        press(SOFT_LEFT);
        assertEquals(2, Game.soundLevel);
        assertEquals("[1, 2, 3]", splashes().toString());
        // soundLevel is preset to 3, so the 0 checked below shows that soft right sets it rather
        // than leaving the reset value.
        start();
        Game.soundLevel = 3;
        toMainMenu(0, SOFT_RIGHT);
        assertEquals(0, Game.soundLevel);
    }

    @Test
    public void mainMenuWrapsAndAsksBeforeExit() throws Exception {
        start();
        toMainMenu(0, SELECT);
        Menu main = menu();
        // Left from Play wraps to About, the last entry; two Rights from there pass Play and reach
        // Help.
        press(LEFT);
        assertEquals("About", item());
        press(RIGHT);
        press(RIGHT);
        assertEquals("Help", item());
        press(SOFT_RIGHT);
        assertEquals("Exit the game?", menu().title);
        // Select on the question's first answer returns to the very same Menu object; Down and
        // select on the other answer end the program.
        press(SELECT);
        assertSame(main, menu());
        press(SOFT_RIGHT);
        press(DOWN);
        press(SELECT);
        waitEnd();
    }

    @Test
    public void helpScrollsItsWrappedTextAndAboutNamesTheMidlet() throws Exception {
        start();
        toMainMenu(0, SELECT);
        press(RIGHT);
        press(SELECT);
        Menu help = menu();
        assertEquals("Help", help.title);
        // The Help text is wrapped into entries no wider than 172 pixels in font 1, and there are
        // more than three of them, so it scrolls.
        assertTrue(help.size() > 3);
        for (int n = 0; n < help.size(); n++) {
            assertTrue(help.items[n], Fonts.stringWidth(1, help.items[n]) <= 172);
        }
        press(DOWN);
        assertTrue(help.cursor > 0);
        press(UP);
        press(UP);
        assertEquals(0, help.cursor);
        press(SOFT_RIGHT);
        // Back lands on the main menu with Help still current; two Rights reach About, whose first
        // two entries are the MIDlet-Name and MIDlet-Version that Phone.start writes into the JAD.
        assertEquals("Help", item());
        press(RIGHT);
        press(RIGHT);
        press(SELECT);
        assertEquals("About", menu().title);
        assertEquals("Test Game", menu().items[0]);
        assertEquals("Version 9.8", menu().items[1]);
    }

    @Test
    public void optionsStepTheSoundAndToggleVibration() throws Exception {
        start();
        toMainMenu(0, SOFT_RIGHT);
        // Soft right left the sound at level 0; two Lefts from Play wrap through About to Options.
        press(LEFT);
        press(LEFT);
        press(SELECT);
        assertEquals("Sound: Off", item());
        // Each select steps the level 1, 2, 3 and then back to 0, and the entry reads texts[10 +
        // level]: at the fourth step, 4 % 4 = 0 gives texts[10], "Sound: Off".
        for (int level = 1; level <= 4; level++) {
            press(SELECT);
            assertEquals(level % 4, Game.soundLevel);
            assertEquals(Game.texts[10 + level % 4], item());
            // MicroEmulator's volume control keeps no level: the menu music plays at levels 1-3.
            if (level < 4) {
                assertEquals(Player.STARTED, MidiPlayer.player.getState());
            } else {
                assertNull(MidiPlayer.player);
            }
        }
        // The entry below is labelled Vibration, but each select flips Game.audioEnabled.
        press(DOWN);
        assertEquals("Vibration: On", item());
        press(SELECT);
        assertFalse(Game.audioEnabled);
        assertEquals("Vibration: Off", item());
        press(SELECT);
        assertTrue(Game.audioEnabled);
    }

    @Test
    public void hidingTheCanvasPausesUntilAKey() throws Exception {
        start();
        toMainMenu(0, SELECT);
        press(RIGHT);
        Game.instance.hideNotify();
        waitState(PAUSED);
        // More than ten columns holding white pixels in the band from y 82 to 121 show that the
        // pause screen is drawn; after showNotify, a select goes back to the menu with its cursor
        // still on Help.
        assertTrue(span(screen(), 0, 82, 176, 40, 0xffffff) > 10);
        Game.instance.showNotify();
        press(SELECT);
        waitState(MENU);
        assertEquals("Help", item());
    }
}
