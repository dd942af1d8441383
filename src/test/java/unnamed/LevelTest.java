/*
 * Plays the level cards and the first act through key presses, then checks Level's physics with
 * the game loop held still: Game.suspended stops the frames, and the test sets Level's statics and
 * calls Level.tick itself with Game.heldKeys set. Positions use 16-pixel tiles, ground bottoms at
 * y 204 and a player 12 wide and 16 high, so standing on a column n tiles high puts y at 204 - 16n
 * - 16.
 */
package unnamed;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;

import org.junit.Test;

public class LevelTest extends Phone {

    /** From the main menu: Play, the level card, select; waits for the act's title card to end. */
    static void playAct(int card) throws Exception {
        // Select opens the play menu and each Right moves to the next card; the wait past 2100 ms
        // outlasts Level's 2000 ms title card, before which tick does nothing.
        press(SELECT);
        for (int n = 0; n < card; n++) {
            press(RIGHT);
        }
        press(SELECT);
        waitState(PLAY);
        waitUntil(() -> Level.clock() > 2100, "the title card's end");
    }

    static void toAct(int card) throws Exception {
        start();
        toMainMenu(0, SELECT);
        playAct(card);
    }

    /** The soft key that opens the in-game menu, then Quit. */
    static void quit() throws Exception {
        // Two Downs from Continue reach Quit to menu.
        press(SOFT_RIGHT);
        press(DOWN);
        press(DOWN);
        press(SELECT);
    }

    @Test
    public void levelCardsNameTheirZoneAndActAndLoadTheAct() throws Exception {
        start();
        toMainMenu(0, SELECT);
        press(SELECT);
        // Cards 0 to 4 show light pixels on the line two text lines below y 102; card 5 shows none
        // there.
        int actLine = 25 + 77 + 2 * MainCanvas.LINE_HEIGHT;
        for (int card = 0; card < 6; card++) {
            assertEquals(card, menu().cursor);
            boolean numbered = span(screen(), 100, actLine, 76, MainCanvas.LINE_HEIGHT + 2, 0xeeeeee) > 0;
            assertEquals(card < 5, numbered);
            press(RIGHT);
        }
        // Six Rights wrap the cursor back to 0, and Left then wraps to card 5, which loads world
        // 2, act 0.
        assertEquals(0, menu().cursor);
        press(LEFT);
        press(SELECT);
        waitState(PLAY);
        assertEquals(2, Level.world);
        assertEquals(0, Level.act);
    }

    @Test
    public void runningAndJumpingClearsTheAct() throws Exception {
        toAct(0);
        // Right is pressed again and never released, so the player keeps running while each Up tap
        // jumps when grounded; the loop ends when the cleared act moves on to TITLE, here with
        // five rings.
        while (Game.state == PLAY) {
            Game.instance.keyPressed(RIGHT);
            Game.instance.keyPressed(UP);
            Game.instance.keyReleased(UP);
            Thread.sleep(20);
        }
        assertEquals(TITLE, Game.state);
        assertEquals(5, Level.rings);
    }

    @Test
    public void aFallIntoAPitRestartsTheAct() throws Exception {
        toAct(0);
        // Running right takes a ring before the pit; the fall then puts the player back at x 0
        // with rings reset.
        Game.instance.keyPressed(RIGHT);
        waitUntil(() -> Level.rings == 1, "a ring");
        waitUntil(() -> Level.x == 0, "the restart");
        assertEquals(0, Level.rings);
    }

    @Test
    public void inGameMenuContinuesOrQuitsToTheMainMenu() throws Exception {
        toAct(0);
        Game.instance.keyPressed(RIGHT);
        Thread.sleep(400);
        Game.instance.keyReleased(RIGHT);
        // Soft left opens the in-game menu here and soft right does in quit, so either soft key
        // works during play.
        press(SOFT_LEFT);
        assertArrayEquals(new String[] { "Continue", "Options", "Quit to menu" }, menu().items);
        int x = Level.x;
        assertTrue(x > 0);
        // Continue resumes play with the position kept.
        press(SELECT);
        waitState(PLAY);
        assertEquals(x, Level.x);
        quit();
        assertEquals("Quit to the main menu?", menu().title);
        // Select on the question's first answer goes back to the in-game menu; the next select,
        // Down and select confirm the quit, and track 0 is current again.
        press(SELECT);
        assertEquals("Continue", menu().items[0]);
        press(SELECT);
        press(DOWN);
        press(SELECT);
        waitState(MENU);
        assertEquals("Play", item());
        assertEquals(0, MidiPlayer.currentTrack);
    }

    @Test
    public void timePausedIsNotCounted() throws Exception {
        toAct(0);
        long before = Level.clock();
        // After two seconds paused and a resume, the act's clock has moved on less than one
        // second, because the paused time is skipped.
        Game.instance.hideNotify();
        Thread.sleep(2000);
        Game.instance.showNotify();
        press(SELECT);
        waitState(PLAY);
        assertTrue(Level.clock() - before < 1000);
    }

    @Test
    public void worldsDrawTheirGroundInTheirOwnColours() throws Exception {
        toAct(0);
        Image screen = screen();
        // Pixel (4, 200) lies in column 0's ground; card 2 belongs to another world, whose palette
        // chunk gives the same tile a different colour.
        assertEquals(0x4ca040, pixel(screen, 4, 200));
        quit();
        press(DOWN);
        press(SELECT);
        waitState(MENU);
        playAct(2);
        assertEquals(0x9c6b3c, pixel(screen(), 4, 200));
    }

    /** The first act with the game loop held still; the test runs its frames. */
    static void holdAct() throws Exception {
        toAct(0);
        // The loop stays held, so only the test's calls to Level.tick move the act; the sleep
        // gives the loop time to see the flag.
        Game.suspended = true;
        Thread.sleep(200);
    }

    static void frames(int count, int held) {
        // heldKeys is the mask tick reads through isHeld: 8 runs right, 4 runs left, 0 stands.
        Game.heldKeys = held;
        for (int n = 0; n < count; n++) {
            Level.tick();
        }
    }

    static void place(int x, int y) {
        Level.x = x;
        Level.y = y;
        Level.vy = 0;
    }

    // The first act: columns 0-6 and 8-11 are two tiles high, 7 is a pit, 12-13 three tiles high.
    static final int LOW = 204 - 32 - 16, HIGH = 204 - 48 - 16;

    @Test
    public void thePlayerLandsOnTheHighestGroundUnderIt() throws Exception {
        holdAct();
        // From y 40 the player falls at most 12 pixels a frame and lands on LOW; at x 184 it spans
        // columns 11 and 12, and the higher column 12 sets HIGH.
        place(48, 40);
        frames(30, 0);
        assertEquals(LOW, Level.y);
        assertTrue(Level.onGround);
        place(11 * 16 + 8, 40);
        frames(30, 0);
        assertEquals(HIGH, Level.y);
    }

    @Test
    public void wallsStopThePlayerAndAJumpClearsThem() throws Exception {
        holdAct();
        // From x 176, the step to 184 reaches column 12, whose top is above the feet, so nx
        // becomes (184 + 11) / 16 * 16 - 12 = 180 on every tick.
        place(11 * 16, LOW);
        frames(10, 8);
        assertEquals(12 * 16 - 12, Level.x);
        assertEquals(LOW, Level.y);
        // From x 232, the step to 220 reaches high column 13, so nx becomes (220 / 16 + 1) * 16 =
        // 224.
        place(14 * 16 + 8, LOW);
        frames(10, 4);
        assertEquals(14 * 16, Level.x);
        // From x 8, running left is clamped at 0.
        place(8, LOW);
        frames(10, 4);
        assertEquals(0, Level.x);
        place(11 * 16, LOW);
        // The Up press is pending until the first tick takes it with consumeKey and sets vy to
        // -13, enough to rise over column 12's 16-pixel step while the player runs right.
        Game.instance.keyPressed(UP);
        frames(12, 8);
        assertEquals(HIGH, Level.y);
        assertTrue(Level.x > 12 * 16);
    }

    @Test
    public void groundAtAPitsEdgeHoldsAndThePitRestartsTheAct() throws Exception {
        holdAct();
        // At x 106 the player covers 6 pixels of column 6 and 6 of pit column 7; groundUnder takes
        // the highest top, so it stands at LOW.
        place(7 * 16 - 6, LOW);
        frames(5, 0);
        assertEquals(LOW, Level.y);
        // Rings set by hand show that toStart resets them.
        Level.rings = 3;
        // Two frames to the right reach x 114, over the pit alone, and the fall past y 204 calls
        // toStart.
        frames(2, 8);
        frames(20, 0);
        assertEquals(0, Level.x);
        assertEquals(LOW, Level.y);
        assertEquals(0, Level.rings);
    }
}
