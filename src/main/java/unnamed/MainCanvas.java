/*
 * Full-screen game canvas whose paint draws nothing; it mainly supplies static helpers. handle
 * routes numeric audio commands to MidiPlayer. keyToMask turns key codes into single-bit masks,
 * some of which depend on Game state. hideNotify and showNotify raise and clear Game flags that
 * MidiPlayer.resume checks before restarting music.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

public class MainCanvas extends GameCanvas implements Config {

    public static final Font BOLD_FONT = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
    public static final Font PLAIN_FONT = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    /**
     * Computed once when the class loads. AppSettings spaces its text lines in multiples of this
     * height.
     */
    public static final int LINE_HEIGHT = PLAIN_FONT.getHeight();
    public static final int LINE_SPACING = LINE_HEIGHT + 4;

    public static int[] toggles = new int[] { 1, 1 };

    public static final Font[] FONTS = new Font[] { Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL),
            Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM) };

    public static final int[] KEY_MAP = new int[] { 9, 3, 2, 0, 12, 3, 2, 0 };
    public static final int[] DEFAULT_VALUES = new int[] { 1, 16777215, 1, -1 };
    public static final int[] EMPTY = new int[0];
    public static final int[] INDEX_PAIR = new int[] { 0, -1 };

    public MainCanvas() {
        // Passing false keeps normal key events flowing to the canvas instead of suppressing the
        // game keys.
        super(false);
        setFullScreenMode(true);
    }

    public static int handle(int command) {
        // Shorthand that passes 0 as the argument, which for command 3 means track 0.
        return handle(command, 0);
    }

    /**
     * Command 1 stops the music, and command 3 plays the track given as the argument. Any other
     * command does nothing, and the result is always 0.
     */
    public static int handle(int command, int argument) {
        switch (command) {
        case 1:
            MidiPlayer.stop();
            break;
        case 3:
            MidiPlayer.play(argument);
        }

        return 0;
    }

    public static void yieldThread() {
        // The yield only happens while Game.audioEnabled is set; otherwise the call returns at
        // once.
        if (Game.audioEnabled) {
            Thread.yield();
        }

    }

    /**
     * Music stops and flags are raised when the canvas is hidden, which makes MidiPlayer.resume()
     * skip restarting until showNotify clears Game.suspended.
     */
    public void hideNotify() {
        MidiPlayer.stop();
        Game.pauseRequested = true;
        Game.suspended = true;
    }

    public void showNotify() {
        // Clearing the flag only allows MidiPlayer.resume to restart the music; this method does
        // not call resume itself.
        Game.suspended = false;
        serviceRepaints();
        Thread.yield();
    }

    public static int keyToMask(int keyCode) {
        // The checks run in order and the first match wins, so each code yields one bit. 5 or ±20
        // give 16, 2 or ±1 give 1, 8 or ±6 give 2, 4 or ±2 give 4, and 6 or ±5 give 8. For
        // example, KEY_NUM8 returns 2.
        if (keyCode != KEY_NUM5 && keyCode != -20 && keyCode != 20) {
            if (keyCode != -21 && keyCode != 21) {
                if (keyCode != -22 && keyCode != 22) {
                    if (keyCode != KEY_NUM2 && keyCode != -1 && keyCode != 1) {
                        if (keyCode != KEY_NUM8 && keyCode != -6 && keyCode != 6) {
                            if (keyCode != KEY_NUM4 && keyCode != -2 && keyCode != 2) {
                                if (keyCode != KEY_NUM6 && keyCode != -5 && keyCode != 5) {
                                    if (keyCode == KEY_NUM1) {
                                        return 256;
                                    } else if (keyCode == KEY_NUM3) {
                                        return 512;
                                    } else if (keyCode == KEY_NUM7) {
                                        return 1024;
                                    } else if (keyCode == KEY_NUM9) {
                                        return 2048;
                                    } else if (Game.state == Game.STATE_GAME && keyCode == KEY_STAR) {
                                        return 1;
                                    } else {
                                        // Star and pound share mask 1 with KEY_NUM2, but only in
                                        // the game state. Elsewhere they, and every other
                                        // unmatched code, fall through to 8192.
                                        return Game.state == Game.STATE_GAME && keyCode == KEY_POUND ? 1 : 8192;
                                    }
                                } else {
                                    return 8;
                                }
                            } else {
                                return 4;
                            }
                        } else {
                            return 2;
                        }
                    } else {
                        return 1;
                    }
                } else {
                    // Codes ±22 and ±21 map to 128 and 64, and Game.softKeysLeft swaps the two.
                    return Game.softKeysLeft ? 64 : 128;
                }
            } else {
                return Game.softKeysLeft ? 128 : 64;
            }
        } else {
            return 16;
        }
    }

    public void paint(Graphics graphics) {
    }
}
