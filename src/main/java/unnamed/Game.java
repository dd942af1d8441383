/*
 * Runs the game's canvas, frame loop and front end on MIDP. A thread started by the constructor
 * calls update and then repaintNow about every 60 ms, and both dispatch on the shared static state
 * code. The front end goes from startup through language choice, an audio prompt and timed
 * splashes to Menu objects linked by backMenu and nextMenu; their choices in activateItem load a
 * Level, change options or stop the loop. keyPressed and keyReleased fill the heldKeys and
 * pendingKeys bit masks under the canvas lock, and the update code consumes them. Helpers wrap and
 * format localised text, draw outlined or shadowed strings, swap a PNG palette and build sprite
 * frames from packed resources.
 */
package unnamed;

import STH2P2_S40P1.STH2P2_S40P1_2;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;

public final class Game extends MainCanvas implements Runnable, CommandListener {

    /**
     * State codes read by both update and paint. A state with no case in one switch does nothing
     * there: STATE_LOADING, STATE_GAME_LOADING and STATE_BLANK only paint, and STATE_STARTUP only
     * updates.
     */
    static final int STATE_STARTUP = 0, STATE_LANGUAGE_SELECT = 1, STATE_PLACEHOLDER_SPLASH = 2,
            STATE_LOADING = 3, STATE_PAUSED = 4, STATE_SPLASH = 5, STATE_PROMO = 6, STATE_GAME_LOADING = 7,
            STATE_MENU = 10, STATE_BLANK = 20, STATE_AUDIO_PROMPT = 50, STATE_GAME = 100, STATE_TITLE = 150;
    /**
     * Minimum gap between timed splash steps, compared in loadSplash against the clock cut to int.
     */
    private static final int SPLASH_DURATION_MS = 2000;

    /**
     * pauseRequested is polled at the start of each loop pass and cleared by pauseGame. suspended
     * skips update and repaint while the loop keeps sleeping. Clearing running ends the loop and
     * then the MIDlet.
     */
    public static boolean pauseRequested, running, suspended;
    public static boolean audioEnabled = true;
    /**
     * Cycles 0..3 in the options menu, and texts[10 + soundLevel] is its label, so four
     * consecutive strings from index 10 are needed.
     */
    public static int soundLevel;
    public static Display display;
    public static STH2P2_S40P1_2 midlet;
    public static Game instance;
    public static Random random = new Random();
    public static int frameCounter;
    private int lastSplashTime;
    /**
     * Stays -1 until run sets STATE_STARTUP, so paint falls to its default case and returns before
     * the thread starts.
     */
    public static int state = -1;
    /**
     * State restored when a key leaves STATE_PAUSED; only pauseGame sets it.
     */
    public static int nextState;
    /**
     * Text ids per splash step; paintSplash only draws entry 2, as centred lines.
     */
    private static final int[][] splashTextIds = {{1}, {2}, {3, 4}};
    private static final int SPLASH_COUNT = splashTextIds.length;
    // Three ints per particle: brightness phase, x, y
    private final int[] particles = new int[48];
    public static boolean inGameMenuOpen = false;
    private ImageFrame splashImage;
    /**
     * Shared cursor. It is the language index on the language screen, the step counter during
     * splashes, and a copy of the current menu's cursor after setMenu.
     */
    public int selection;
    private int scrollStep;
    /**
     * Index into the six-entry language arrays, loadingTexts and Config.LANGUAGE_FILES; fixed when
     * a language is confirmed.
     */
    private static int selectedLanguage;
    /**
     * Set from the ms-skPos application property; paintSoftKeys uses it to pick the side for each
     * soft-key label.
     */
    public static boolean softKeysLeft;
    /**
     * Row pitch for list menus, taken from Fonts.heights[1] in createMenus.
     */
    private static int itemHeight;
    private static ImageFrame titleImage;
    private static ImageFrame[][] arrowImages;
    public static ImageFrame backIcon;
    /**
     * Menu whose input and drawing run in STATE_MENU and STATE_PROMO; it is assigned only inside
     * setMenu.
     */
    private static Menu currentMenu;
    private static Menu mainMenu, inGameMenu, soundMenu, optionsMenu, confirmMenu, quitMenu;
    private Menu playMenu, helpMenu;
    private int visibleCount, menuHeight, visibleStart, visibleEnd;
    /**
     * Read from and written to record 1 of the record store; startup adds one to it per launch.
     */
    private static int playCount;
    /**
     * Localised strings filled by loadStrings. Menu items are these same String objects, and
     * activateItem compares them by reference.
     */
    public static String[] texts;
    /**
     * Indexed by selectedLanguage, so the order must match the language list in paintLanguageMenu.
     * It does not depend on texts, so it can be shown before any strings load.
     */
    public final String[] loadingTexts = {"Loading...", "Chargement...", "Caricamento...",
            "Ladevorgang...", "Cargando...", "A carregar..."
    };
    /**
     * Bits of keys currently down, set by keyPressed and cleared by keyReleased; isHeld reads it
     * for scrolling while a key is held.
     */
    public static int heldKeys;
    /**
     * Bits of presses not yet handled: keyPressed ORs bits in, and consumeKey, consumeAny,
     * clearPending and clearInput empty it.
     */
    private static int pendingKeys;
    /**
     * Clock time when a pause or the in-game menu began; on resume, the difference goes to
     * Level.skipPausedTime.
     */
    public static long pauseStartTime;

    /**
     * Sets instance and display before starting the thread, because run and the static helpers
     * read them straight away.
     */
    public Game(STH2P2_S40P1_2 midlet) {
        Game.midlet = midlet;
        Game.instance = this;
        display = Display.getDisplay(midlet);
        display.setCurrent(this);
        Thread t = new Thread(this);
        t.start();
    }

    /**
     * Frame loop on its own thread. Each pass handles a pending pause, then updates and paints
     * synchronously, then sleeps to keep a period of about 60 ms.
     */
    public final void run() {

        Game.running = true;
        state = STATE_STARTUP;

        while (Game.running) {

            long currentTime = System.currentTimeMillis();
            // An exception in a pass, including an interrupted sleep, is dropped and the loop goes
            // on.
            try {
                if (pauseRequested) {
                    pauseGame();
                }
                if (!suspended) {
                    update();
                    Game.repaintNow();
                }
                long updateTime = System.currentTimeMillis() - currentTime;
                // If update and paint take 20 ms, the thread sleeps 40 ms; at 55 ms or more it
                // sleeps only 5 ms, so slow frames still yield.
                if (updateTime < 55L) {
                    Thread.sleep(60L - updateTime);
                } else {
                    Thread.sleep(5L);
                }
            } catch (Exception e) {

            }
        }
        // Shutdown runs here once the loop exits, so stopRunning takes effect only after the
        // current pass ends.
        MainCanvas.handle(1);
        midlet.destroyApp(true);
        midlet.notifyDestroyed();
    }

    private void update() {

        try {
            // MidiPlayer.resume runs every pass, before the state dispatch and in every state.
            MidiPlayer.resume();

            switch (state) {

                case STATE_STARTUP:
                    startup();
                    break;

                case STATE_LANGUAGE_SELECT:
                    handleLanguageInput();
                    break;

                case STATE_PLACEHOLDER_SPLASH:
                    handlePlaceholder();
                    break;

                case STATE_PAUSED:
                    // Any key leaves the pause screen and restores the state that pauseGame saved.
                    if (consumeAny()) {
                        Game.state = nextState;
                        // Only the game state receives the time spent paused, measured from
                        // pauseStartTime as set by pauseGame.
                        if (Game.state == STATE_GAME) {
                            long deltaTime = System.currentTimeMillis() - pauseStartTime;
                            Level.skipPausedTime(deltaTime);
                        }
                        // The call is skipped while the in-game menu is current.
                        if (currentMenu != inGameMenu) {
                            MainCanvas.handle(0);
                        }
                    }
                    break;

                case STATE_SPLASH:
                    loadSplash(false);
                    break;

                case STATE_PROMO:
                    handlePromoKeys();
                    // In demoMode 1 the promo screen carries a text menu; handleMenuInput(false)
                    // lets it scroll but not select or go back.
                    if (AppSettings.demoMode == 1) {
                        handleMenuInput(false);
                    }
                    break;

                case STATE_MENU:
                    menuTick();
                    break;

                case STATE_AUDIO_PROMPT:
                    handleAudioPrompt();
                    break;

                case STATE_GAME:
                    Level.tick();
                    break;

                case STATE_TITLE:
                    // checkStart may switch to STATE_SPLASH; inGameMenuOpen is cleared either way.
                    checkStart();
                    inGameMenuOpen = false;
                    break;

                default:
                    break;
            }
            // Counts update passes, not paints; paintPlaceholderSplash blinks on it.
            Game.frameCounter++;
        } catch (Exception e) {

        }
    }

    /**
     * Paint dispatch that mirrors update. Any exception is dropped, so a bad frame stays partly
     * drawn instead of propagating.
     */
    public final void paint(Graphics g) {

        try {
            switch (state) {

                case STATE_LANGUAGE_SELECT:
                    paintLanguageMenu(g);
                    break;

                case STATE_PLACEHOLDER_SPLASH:
                    paintPlaceholderSplash(g);
                    break;

                case STATE_LOADING:
                case STATE_GAME_LOADING:
                    fillScreen(g, 0);
                    // (204 - height) >> 1 centres one line vertically, and anchor 17 is
                    // TOP|HCENTER, so x 88 is the middle of the 176-pixel width. For example, a
                    // 12-pixel font gives y 96.
                    Fonts.drawString(0, g, loadingTexts[selectedLanguage], 88, 204 - Fonts.heights[0] >> 1, 17);
                    break;

                case STATE_PAUSED:
                    fillScreen(g, 0);
                    Fonts.drawString(0, g, Game.texts[21], 88, 204 - Fonts.heights[0] >> 1, 17);
                    return;

                case STATE_SPLASH:
                    paintSplash(g);
                    break;

                case STATE_PROMO:
                    fillScreen(g, -15204230);
                    paintStripes(g, 0, 0, 176, 25);
                    paintStripes(g, 0, 179, 176, 25);
                    // Soft-key flags for the promo: bit 64 only in demoMode 2, plus bit 4 or bit
                    // 128 depending on demoEnded. paintSoftKeys decides which side each label goes
                    // on.
                    int bflags = (AppSettings.demoMode == 2 ? 64 : 0);
                    bflags |= (AppSettings.demoEnded ? 4 : 128);
                    paintSoftKeys(g, bflags);
                    if (AppSettings.demoMode == 1) {
                        paintCurrentMenu(g, false);
                    } else {
                        AppSettings.drawLabels(g);
                    }
                    break;

                case STATE_MENU:
                    paintMenu(g);
                    break;

                case STATE_BLANK:
                    fillScreen(g, 0);
                    break;

                case STATE_AUDIO_PROMPT:
                    paintAudioPrompt(g);
                    break;

                case STATE_GAME:
                    Level.paint(g);
                    break;

                case STATE_TITLE:
                    fillScreen(g, -15204230);
                    // Centres the title image plus one text line in the top 154 rows. With a
                    // 60-pixel image and a 12-pixel font, startY is (154 - 12 - 60) >> 1 = 41, and
                    // the text goes 24 rows below the image, at 125.
                    int startY = (154 - Fonts.heights[0] - titleImage.height >> 1);
                    titleImage.draw(g, (176 - titleImage.width >> 1), startY);
                    startY += titleImage.height + 24;
                    drawOutlined(g, Game.texts[40], 88, startY, 65);
                    // Each of the 16 particles steps its phase toward 4. At phase 4, or when y is
                    // 0, it respawns with phase 0..3, x 0..175 and y within 15 rows either side of
                    // the text line, since randomBelow can be negative.
                    for (int p = 0; p < 16; p++) {
                        if (particles[(p * 3) + 0] == 4 || particles[(p * 3) + 2] == 0) {
                            particles[(p * 3) + 0] = randomInt(4);
                            particles[(p * 3) + 1] = randomInt(176);
                            particles[(p * 3) + 2] = startY - randomBelow(16);
                        } else {
                            particles[(p * 3) + 0]++;
                        }
                        // Phase maps to brightness as 0→1, 1→2, 2→3, 3→2, 4→1, so each sparkle
                        // grows and then fades.
                        int brite = 3 - Math.abs(particles[(p * 3) + 0] - 2);
                        drawSparkle(g, particles[(p * 3) + 1], particles[(p * 3) + 2], brite);
                    }
                    // Anchor 33 is BOTTOM|HCENTER, so this line's bottom sits on row 202.
                    drawOutlinedText(g, 21, 88, 202, 33);
                    break;

                default:
                    return;
            }
        } catch (Exception e) {

        }
    }

    /**
     * Brightness 3 draws a 5-pixel cross, 2 a 3-pixel cross and 1 a single pixel. Each level also
     * draws every smaller one on top, and 0 or less draws nothing.
     */
    private static void drawSparkle(Graphics g, int x, int y, int brightness) {
        if (brightness >= 3) {
            g.setColor(0x4040a0);
            g.drawLine(x - 2, y, x + 2, y);
            g.drawLine(x, y - 2, x, y + 2);
        }
        if (brightness >= 2) {
            g.setColor(0x8080e0);
            g.drawLine(x - 1, y, x + 1, y);
            g.drawLine(x, y - 1, x, y + 1);
        }
        if (brightness >= 1) {
            g.setColor(0xe0e0e0);
            g.drawLine(x, y, x, y);
        }
    }

    /**
     * The order matters: fonts and the loading screen come first; AppSettings.loadSettings and the settings must be
     * ready before the language menu.
     */
    private void startup() throws Exception {
        Fonts.init(0);
        Fonts.init(1);

        // repaintNow paints the loading screen before the slower image loads that follow on this
        // thread.
        setLoadingState();
        loadMenuImages();
        MainCanvas.handle(0);

        // Only the exact value "1" sets softKeysLeft; any other value clears it, and a missing
        // property leaves it false.
        String side = getAppProp("ms-skPos");
        if (side != null) {
            softKeysLeft = side.equals("1");
        }

        AppSettings.loadSettings();
        // Restores playCount, soundLevel and audioEnabled when record 1 exists; otherwise the
        // field defaults stay.
        loadSettings(0);
        playCount++;
        enterLanguageMenu();
    }

    /**
     * Switches to STATE_GAME_LOADING first, so the loading text is painted before menu images are
     * dropped and the garbage collector runs.
     */
    private void loadLevel(int worldNum, int levelNum) {
        MainCanvas.handle(1);
        setGameLoadingState();
        freeMenuImages();
        splashImage = null;

        System.gc();
        try {
            // Level.end runs before Level.load. A failure anywhere in this block is dropped, and
            // the state still becomes STATE_GAME.
            Level.end();
            Level.load(worldNum, levelNum);
            Level.tick();
        } catch (Exception e) {

        }
        // Keys pressed during loading are discarded, so they do not act on the first game frame.
        clearPending();
        state = STATE_GAME;
    }

    /**
     * backIcon is loaded once and kept, because freeMenuImages does not clear it. Title and arrow
     * images are reloaded on each return to the front end, and a failure keeps whatever loaded
     * before it.
     */
    private static void loadMenuImages() {
        try {
            titleImage = new ImageFrame(0, "title");
            if (backIcon == null) {
                backIcon = new ImageFrame(1, "backicon");
            }
            arrowImages = loadAnimations(5, 6, 7, -1);
        } catch (Exception e) {

        }
    }

    private static void freeMenuImages() {
        titleImage = null;
        arrowImages = null;
    }

    /**
     * toInGameMenu opens the in-game menu; otherwise control goes back to the front end, to
     * the promo, the title or the main menu.
     */
    public final void transition(boolean toInGameMenu, boolean showTitle) {
        // Timestamped so resumeGame can subtract the time spent in the menu.
        pauseStartTime = System.currentTimeMillis();
        clearPending();
        if (toInGameMenu) {
            setMenu(inGameMenu);
            inGameMenuOpen = true;
        } else {
            // Going back to the front end drops level images and restores menu images before any
            // menu is drawn.
            Level.freeImages();
            Game.loadMenuImages();
            if (AppSettings.demoMode > 0) {
                enterPromo();
            } else {
                if (showTitle) {
                    state = STATE_TITLE;
                } else {
                    setMenu(mainMenu);
                }
                inGameMenuOpen = false;
            }
        }
        // Resets the cursor of whichever menu is now current. In the title branch that is the menu
        // that was current before the call, since setMenu is not used there.
        currentMenu.cursor = 0;
        selection = 0;
        playMenu.cursor = 0;
        MainCanvas.handle(1);
        // The extra handle(3, 0) runs only on the way to the title or the main menu, not for the
        // in-game menu or the promo.
        if (!toInGameMenu && !inGameMenuOpen && state != STATE_PROMO) {
            MainCanvas.handle(3, 0);
        }
    }

    /**
     * Reverses transition(true, ...). It frees menu images and clears both key masks so the
     * closing press does not reach the level. It then passes the time since pauseStartTime to
     * Level.skipPausedTime before reloading level images and music.
     */
    private void resumeGame() {
        freeMenuImages();
        clearPending();
        heldKeys = 0;
        long deltaTime = System.currentTimeMillis() - pauseStartTime;
        Level.skipPausedTime(deltaTime);
        Level.reloadImages();
        state = STATE_GAME;
        Level.playMusic();
        inGameMenuOpen = false;
    }

    /**
     * selection 0 starts at the first entry, and showAll makes that image load at once rather than
     * after the timer.
     */
    private void startSplashes() {
        selection = 0;
        clearPending();
        state = STATE_SPLASH;
        loadSplash(true);
    }

    private void clearSplash() {
        MainCanvas.handle(3, 0);
        splashImage = null;
    }

    /**
     * Each call made after SPLASH_DURATION_MS has passed, or made with showAll, loads entry
     * selection and advances selection. paintSplash draws selection - 1, so it shows the entry
     * just loaded. Any exception here also sets transitionNext.
     */
    private void loadSplash(boolean showAll) {
        int curSplashIndex;
        boolean transitionNext = false;
        // Both clock readings are cut to int, and int subtraction wraps, so the difference stays
        // right while the gap is under about 24 days.
        if ((((int) System.currentTimeMillis()) - lastSplashTime) > SPLASH_DURATION_MS || showAll) {
            try {
                splashImage = null;
                curSplashIndex = selection;
                // The third entry has no image file; paintSplash draws that step from
                // splashTextIds instead.
                String[] imgFiles = {"/sega_splash.png", "/rockpool_splash.png", ""};

                byte[] imgData = Resources.load(imgFiles[curSplashIndex]);
                if (imgData != null) {
                    splashImage = new ImageFrame(imgData, "brand");
                }
                selection++;
                if (selection == SPLASH_COUNT + 1) {
                    transitionNext = true;
                }
                // When AppSettings.devCreditDisabled is set, the third entry is skipped.
                if (AppSettings.devCreditDisabled) {
                    // With devCreditDisabled set, loading entry 2 moves selection from 3 to 4,
                    // which ends the sequence in the same call.
                    if (selection == 3) {
                        selection++;
                        if (selection == SPLASH_COUNT + 1) {
                            transitionNext = true;
                        }
                    }
                }
                lastSplashTime = ((int) System.currentTimeMillis());
            } catch (Exception e) {
                transitionNext = true;
            }
        }
        // Ending the sequence clears keys, calls clearSplash and opens the main menu, which sets
        // STATE_MENU.
        if (transitionNext) {
            clearPending();
            clearSplash();
            setMenu(mainMenu);
        }
    }

    private void checkStart() {
        if (consumeAny()) {
            startSplashes();
        }
    }

    private void paintSplash(Graphics g) {
        // selection is already one past the entry loadSplash loaded, hence the - 1; the Config
        // colour arrays are indexed by the same step.
        int imgIndex = selection - 1;
        fillScreen(g, 0);
        g.setColor(Config.DEFAULT_COLORS[imgIndex]);
        g.fillRect(0, 0, 176, 204);

        if (imgIndex == 2) {
            int[] itemTexts = splashTextIds[imgIndex];
            int optionCount = itemTexts.length;
            // Centres the block on row 102. For two lines the block is LINE_HEIGHT + LINE_SPACING
            // tall, and half of that is taken off 102.
            int centerY = 102 - (MainCanvas.LINE_HEIGHT + (optionCount - 1) * MainCanvas.LINE_SPACING >> 1);
            for (int op = 0; op < optionCount; op++) {
                drawOutlined(g, Game.texts[itemTexts[op]], 88, centerY, 17, Config.BUTTON_COLORS[imgIndex], Config.TEXT_COLORS[imgIndex]);
                centerY += MainCanvas.LINE_SPACING;
            }
        } else if (splashImage != null) {
            // (176 - width) >> 1 and (204 - height) >> 1 give the corner that centres the image on
            // screen.
            splashImage.drawAtPivot(g, (176 - splashImage.width >> 1), (204 - splashImage.height >> 1));
        }
    }

    private static void fillScreen(Graphics g, int rgb) {
        g.setColor(rgb);
        g.fillRect(0, 0, 176, 204);
    }

    private void enterPromo() {
        if (AppSettings.demoMode == 1) {
            // In demoMode 1 the promo carries a text page from texts[55] whose nextMenu is the
            // main menu.
            setMenu(createMenu(Game.texts[47], Game.texts[55], null, mainMenu));
        }
        selection = 0;
        // Must come after setMenu, which sets STATE_MENU itself.
        state = STATE_PROMO;
        clearPending();
    }

    private void handlePromoKeys() {
        // consumeKey runs first, so a pending bit 64 clears every pending bit even when demoMode
        // is not 2.
        if (consumeKey(64) && AppSettings.demoMode == 2) {
            AppSettings.openUrl(AppSettings.demoUrl);
            stopRunning();
        }
        // Bit 128 is only tested here, not consumed. setMenu clears it, and when the demo has
        // ended the loop stops instead.
        if ((pendingKeys & 0x80) != 0) {
            if (AppSettings.demoEnded) {
                stopRunning();
            } else {
                setMenu(mainMenu);
                MainCanvas.handle(3, 0);
            }
        }
    }

    private static void enterAudioPrompt() {
        state = STATE_AUDIO_PROMPT;
    }

    private void handlePlaceholder() {
        // Any key moves on to the main menu.
        if (consumeAny()) {
            setMenu(mainMenu);
        }
    }

    private static void paintPlaceholderSplash(Graphics g) {
        g.setColor(0x000000);
        g.fillRect(0, 0, 176, 204);
        Fonts.drawString(0, g, "PUT SPLASH HERE", 88, 0, 17);
        // frameCounter & 4 is set for four passes and clear for the next four, which blinks the
        // prompt.
        if ((Game.frameCounter & 4) != 0) {
            // With anchor TOP|HCENTER, y = 204 - 2 × height leaves one line of space under the
            // prompt.
            Fonts.drawString(0, g, Game.texts[21], 88, 204 - (Fonts.heights[0] << 1), 17);
        }
    }

    /**
     * Shows the loading screen once through repaintNow and starts the highlight on the first
     * language.
     */
    private void enterLanguageMenu() {
        setLoadingState();
        selection = 0;
        state = STATE_LANGUAGE_SELECT;
    }

    private static void paintAudioPrompt(Graphics g) {

        // Labels come from local arrays indexed by selectedLanguage, not from texts.
        String[] enableAudioText = {"Enable Audio?", "Activer l'Audio?", "Attivare Audio?", "Erlauben Sie Ton?",
                "\u00bfPermitir Sonido?", "Activar som?"};
        String[] yesText = {"Yes", "Oui", "S\u00ec", "Ja", "S\u00ed", "Sim"};
        String[] noText = {"No", "Non", "No", "Nein", "No", "N\u00e3o"};

        Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        int fontHeight = font.getHeight();

        // Draw background
        g.setColor(0xffffff);
        g.fillRect(0, 0, 176, 204);

        // Draw note icon plate
        g.setColor(0x505050);
        // Three nested rounded squares, each inset by one or two pixels, build a bordered plate.
        // The note shape is then drawn twice, two pixels apart, in grey and then white.
        g.fillRoundRect(55, 53, 66, 66, 16, 16);
        g.setColor(0xffffff);
        g.fillRoundRect(56, 54, 64, 64, 16, 16);
        g.setColor(0x58b4);
        g.fillRoundRect(58, 56, 60, 60, 16, 16);

        g.setColor(0x505050);
        g.fillArc(68, 92, 16, 16, 0, 360);
        g.fillArc(92, 88, 16, 16, 0, 360);

        g.fillRect(80, 68, 4, 34);
        g.fillRect(80, 68, 24, 4);
        g.fillRect(104, 68, 4, 26);

        g.setColor(0xffffff);

        g.fillArc(66, 90, 16, 16, 0, 360);
        g.fillArc(90, 86, 16, 16, 0, 360);

        g.fillRect(78, 66, 4, 34);
        g.fillRect(78, 66, 24, 4);
        g.fillRect(102, 66, 4, 26);

        int extraSpace = 3;
        g.setFont(font);
        g.setColor(0x000000);
        int stringWidth = g.getFont().stringWidth(enableAudioText[selectedLanguage]);
        // (176 - width) >> 1 centres the question, and anchor 0 means TOP|LEFT in MIDP.
        g.drawString(enableAudioText[selectedLanguage], (176 - stringWidth) >> 1, 126, 0);

        // Top edge of the soft-key labels: fontHeight + 3 rows above the bottom.
        int baseline = 204 - fontHeight - extraSpace;
        g.setColor(0x000000);
        // The Yes and No sides swap when skPosition is 2, the same setting under which keyPressed
        // swaps codes -21 and -22.
        if (AppSettings.skPosition == 2) {
            g.drawString(noText[selectedLanguage], 0 + 4, baseline, 0);
            g.drawString(yesText[selectedLanguage], 176 - g.getFont().stringWidth(yesText[selectedLanguage]) - 4, baseline, 0);
        } else {
            g.drawString(yesText[selectedLanguage], 0 + 4, baseline, 0);
            g.drawString(noText[selectedLanguage], 176 - g.getFont().stringWidth(noText[selectedLanguage]) - 4, baseline, 0);
        }
    }

    /**
     * Draws six fixed rows from y 22, each fontHeight + 4 apart. The selected row sits on a
     * 160-pixel three-layer plate that reaches 3 pixels above and below the text.
     */
    private void paintLanguageMenu(Graphics g) {

        String[] languageText = {"ENGLISH", "FRAN\u00c7AIS", "ITALIANO", "DEUTSCH", "ESPA\u00d1OL", "PORTUGU\u00caS"};
        String[] goLeft = {"Exit", "Quitter", "Esci", "Ende", "Salir", "Sair"};
        String[] goRight = {"Select", "S\u00e9lect.", "Seleziona", "W\u00e4hlen", "Selec.", "Selec."};

        Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        int fontHeight = font.getHeight();

        // Draw background
        g.setColor(0xffffff);
        g.fillRect(0, 0, 176, 204);

        int itemWidth;
        int extraSpace = 3;
        int fontSpacing = 4;
        int yPos = 22;
        g.setFont(font);

        for (int item = 0; item <= 5; item++) {

            String itemText = languageText[item];
            itemWidth = g.getFont().stringWidth(itemText);
            if (selection == item) {

                // Draw highlight box for selected item
                g.setColor(0x000000);

                // Bottom shadow
                int plateOffset = 3;
                // (176 - 160) >> 1 = 8, so the plate spans x 8..167.
                int plateX = (176 - 160) >> 1;
                g.setColor(0x505050);
                g.fillRoundRect(plateX + 0, yPos - plateOffset, 160, fontHeight + (plateOffset << 1), 16, 16);

                // Mid shadow
                g.setColor(0xffffff);
                g.fillRoundRect(plateX + 1, yPos + 1 - plateOffset, 160 - 2, fontHeight + (plateOffset << 1) - 2, 16, 16);

                // Top shadow
                g.setColor(0x58b4);
                g.fillRoundRect(plateX + 2, yPos + 2 - plateOffset, 160 - 4, fontHeight + (plateOffset << 1) - 4, 16, 16);

                // Font color
                g.setColor(0xffff00);
            } else {
                g.setColor(0x000000);
            }
            g.drawString(itemText, (176 - itemWidth) >> 1, yPos, 0);
            yPos += fontHeight + fontSpacing;
        }
        int baseline = 204 - fontHeight - extraSpace;
        g.setColor(0x000000);

        // Soft-key labels are indexed by selection, so they appear in the highlighted language
        // before it is confirmed.
        if (AppSettings.skPosition == 2) {
            g.drawString(goLeft[selection], 0 + 4, baseline, 0);
            g.drawString(goRight[selection], 176 - g.getFont().stringWidth(goRight[selection]) - 4, baseline, 0);
        } else {
            g.drawString(goRight[selection], 0 + 4, baseline, 0);
            g.drawString(goLeft[selection], 176 - g.getFont().stringWidth(goLeft[selection]) - 4, baseline, 0);
        }
    }

    /**
     * Bits 16 or 64 turn sound on, keeping a non-zero saved soundLevel or using 2 when it is 0;
     * bit 128 sets it to 0. createOptionsMenus then rebuilds the option labels, which createMenus
     * built with the old level.
     */
    private void handleAudioPrompt() {
        if (consumeKey(16) || consumeKey(64)) {
            if (soundLevel == 0) {
                soundLevel = 2;
            }
            createOptionsMenus();
            startSplashes();
        } else if (consumeKey(128)) {
            soundLevel = 0;
            createOptionsMenus();
            startSplashes();
        }
    }

    private void handleLanguageInput() {

        // Ease the highlight offset back to zero
        if (scrollStep > 0) {
            scrollStep--;
        } else if (scrollStep < 0) {
            scrollStep++;
        }
        // Bits 1 and 2 move the highlight and wrap between 0 and 5. Bit 128 ends the program, and
        // bit 16 or 64 confirms. Each consumeKey clears all pending bits, so at most one of these
        // acts per pass.
        if (consumeKey(1)) {
            selection--;
            if (selection < 0) {
                selection = 5;
            }
            scrollStep = 2;
        } else if (consumeKey(2)) {
            selection++;
            if (selection > 5) {
                selection = 0;
            }
            scrollStep = -2;
        } else if (consumeKey(128)) {
            stopRunning();
        } else if (consumeKey(16) || consumeKey(64)) {
            // Set before loading, so the loading screen and the audio prompt use the chosen
            // language.
            selectedLanguage = selection;
            loadLanguage(Config.LANGUAGE_FILES[selection]);
            enterAudioPrompt();
        }
    }

    /**
     * The order matters: createMenus reads texts, so strings must be loaded first.
     */
    private void loadLanguage(String fileName) {
        setLoadingState();
        loadStrings("/" + fileName);
        createMenus();
    }

    /**
     * Each flag bit draws one label at the bottom: bits 1, 4, 16 and 128 on one side, and 2, 8, 32
     * and 64 on the other. softKeysLeft picks which side is first, and skPosition 2 mirrors both.
     * Anchors 36 and 40 are BOTTOM|LEFT and BOTTOM|RIGHT, so the labels hug x 2 and x 174.
     */
    private static void paintSoftKeys(Graphics g, int flags) {

        // Draw softkeys
        int firstX, secondX, firstAnchor, secondAnchor;
        firstX = secondX = firstAnchor = secondAnchor = 0;

        if (AppSettings.skPosition == 2) {
            firstX = 174;
            secondX = 2;
            firstAnchor = 40;
            secondAnchor = 36;
        } else {
            firstX = 2;
            secondX = 174;
            firstAnchor = 36;
            secondAnchor = 40;
        }

        if (softKeysLeft) {
            if ((flags & 0x0001) != 0) {
                drawOutlinedText(g, 22, firstX, 204 - (2), firstAnchor);
            }

            if ((flags & 0x0004) != 0) {
                drawOutlinedText(g, 9, firstX, 204 - (2), firstAnchor);
            }

            if ((flags & 0x0002) != 0) {
                drawOutlinedText(g, 19, secondX, 204 - (2), secondAnchor);
            }

            if ((flags & 0x0008) != 0) {
                drawOutlinedText(g, 17, secondX, 204 - (2), secondAnchor);
            }

            if ((flags & 0x0010) != 0) {
                drawOutlinedText(g, 18, firstX, 204 - (2), firstAnchor);
            }
            if ((flags & 0x0020) != 0) {
                drawOutlined(g, Game.texts[43], secondX, 204 - (2), secondAnchor);
            }

            if ((flags & 0x0040) != 0) {
                drawOutlined(g, Game.texts[44], secondX, 204 - (2), secondAnchor);
            }
            if ((flags & 0x0080) != 0) {
                drawOutlined(g, Game.texts[45], firstX, 204 - (2), firstAnchor);
            }
        } else {
            if ((flags & 0x0001) != 0) {
                drawOutlinedText(g, 22, secondX, 204 - (2), secondAnchor);
            }

            if ((flags & 0x0004) != 0) {
                drawOutlinedText(g, 9, secondX, 204 - (2), secondAnchor);
            }
            if ((flags & 0x0002) != 0) {
                drawOutlinedText(g, 19, firstX, 204 - (2), firstAnchor);
            }
            if ((flags & 0x0008) != 0) {
                drawOutlinedText(g, 17, firstX, 204 - (2), firstAnchor);
            }

            if ((flags & 0x0010) != 0) {
                drawOutlinedText(g, 18, secondX, 204 - (2), secondAnchor);
            }
            if ((flags & 0x0020) != 0) {
                drawOutlined(g, Game.texts[43], firstX, 204 - (2), firstAnchor);
            }
            if ((flags & 0x0040) != 0) {
                drawOutlined(g, Game.texts[44], firstX, 204 - (2), firstAnchor);
            }
            if ((flags & 0x0080) != 0) {
                drawOutlined(g, Game.texts[45], secondX, 204 - (2), secondAnchor);
            }
        }
    }

    /**
     * repaintNow paints before it returns, so the loading screen is visible during the work that
     * follows on this thread.
     */
    private static void setLoadingState() {
        state = STATE_LOADING;
        repaintNow();
    }

    private static void setGameLoadingState() {
        state = STATE_GAME_LOADING;
        repaintNow();
    }

    /**
     * The menu layout uses the height from Fonts.heights[1]. Strings must be loaded first, since
     * every label comes from texts.
     */
    private void createMenus() {
        itemHeight = Fonts.heights[1];

        String[] noYes = {Game.texts[18], Game.texts[17]};

        String[] mainMenuItems;
        // The four fixed items are used only when neither demoMode nor upSellMode is positive;
        // otherwise AppSettings supplies the main menu items.
        if (AppSettings.demoMode <= 0 && AppSettings.upSellMode <= 0) {
            mainMenuItems = new String[]{
                Game.texts[5],
                Game.texts[6],
                Game.texts[7],
                Game.texts[8]
            };
        } else {
            mainMenuItems = AppSettings.getMenuItems();
        }

        if (AppSettings.demoMode > 0) {
            AppSettings.useEndDemoLabel();
        }
        String[] inGameItems = {Game.texts[23], Game.texts[7], Game.texts[24]};
        // Menu types as paintCurrentMenu draws them: 0 shows one item with arrows, 1 a selectable
        // list, 2 a scrolling text page and 3 the level picker.
        mainMenu = new Menu(null, mainMenuItems, 0);
        // noYes lists texts[18] first, so cursor 0 on confirmMenu and quitMenu is the texts[18]
        // answer in activateItem.
        confirmMenu = new Menu(Game.texts[38], noYes, 1);
        // playMenu has no items; its cursor, 0..5, alone picks the level through tileColumn,
        // tileRow and activateItem.
        playMenu = new Menu(Game.texts[5], null, 3);
        inGameMenu = new Menu(null, inGameItems, 1);

        quitMenu = new Menu(Game.texts[39], noYes, 1);
        helpMenu = createMenu(Game.texts[6], Game.texts[36], mainMenu, null);

        createOptionsMenus();
    }

    private static void createOptionsMenus() {
        // Labels are texts[10 + soundLevel] and texts[14] or texts[15] depending on audioEnabled,
        // so this is rebuilt whenever soundLevel changes outside the menu.
        String[] soundTexts = {Game.texts[10 + soundLevel], Game.texts[audioEnabled ? 14 : 15]};
        optionsMenu = new Menu(Game.texts[7], soundTexts, 1);
        soundMenu = new Menu(Game.texts[7], soundTexts, 1);
    }

    /**
     * A null menu is ignored. For menus of any type but 0, the previous menu becomes backMenu
     * unless the new menu is the previous one's backMenu, so going back keeps the chain. For
     * example, inGameMenu to quitMenu sets quitMenu.backMenu, and answering No returns to
     * inGameMenu without touching its backMenu.
     */
    private void setMenu(Menu newMenu) {
        if (newMenu == null) {
            return;
        }
        if ((newMenu.type != 0) && (currentMenu != null) && (newMenu != currentMenu.backMenu)) {
            newMenu.backMenu = currentMenu;
        }
        currentMenu = newMenu;
        if (newMenu.type == 2 || newMenu.type == 1) {
            // Lists and pages show at most three rows, and with a title one of them counts as the
            // title row. Three items, a title and Fonts.heights[1] of 10 give (3 - 1) × 12 - 2 =
            // 22.
            visibleCount = Math.min(newMenu.size(), 3);
            int titleRows = newMenu.title == null ? 0 : 1;
            menuHeight = ((visibleCount - titleRows) * (Fonts.heights[1] + 2)) - 2;
        } else {
            // Types 0 and 3 show a single item.
            visibleCount = Math.min(newMenu.size(), 1);
            menuHeight = (visibleCount * (itemHeight + 2)) - 2;
        }
        // The menu keeps its own cursor, so returning to a menu restores its position unless the
        // caller reset the cursor.
        selection = newMenu.cursor;
        updateVisibleRange();
        // Pending keys are dropped on every menu change, so the press that opened a menu does not
        // act inside it.
        clearPending();
        state = STATE_MENU;
    }

    private void paintMenu(Graphics g) {
        paintCurrentMenu(g, true);
    }

    private static int tileColumn() {
        // Maps playMenu cursor 0..5 to a column: 0 and 1 give 0, 2 to 4 give 1, and 5 gives 2, the
        // same world numbers that activateItem passes to loadLevel.
        return new int[]{
            0, 0, 1, 1, 1, 2
        }[currentMenu.cursor];
    }

    private static int tileRow() {
        // Row within the column. paintLevelCard gets row + 1 as the act number; for example cursor
        // 3 gives column 1 and act 2, which loads level (1, 1).
        return new int[]{
            0, 1, 0, 1, 2, 0
        }[currentMenu.cursor];
    }

    /**
     * With clear false (the promo screen) the caller has drawn its own background and soft keys.
     * Content always goes into the 154-row band between the two 25-row stripes through a translate
     * that is undone at the end.
     */
    private void paintCurrentMenu(Graphics g, boolean clear) {

        if (clear) {
            fillScreen(g, -15204230);
            paintStripes(g, 0, 0, 176, 25);
            paintStripes(g, 0, 179, 176, 25);

            int bflags = 0;
            if (AppSettings.demoMode > 0 && currentMenu == playMenu) {
                // In demo mode the level picker uses flags 0x20 | 0x01 instead of the computed
                // set.
                paintSoftKeys(g, 0x20 | 0x01);
            } else {
                if (currentMenu.backMenu != null) {
                    bflags |= 0x1;
                }
                // Bit 2 shows unless the menu is a text page with no nextMenu.
                if ((currentMenu.nextMenu != null)
                    || (currentMenu.type != 2)) {
                    bflags |= 0x2;
                }
                if (currentMenu == mainMenu) {
                    bflags |= 0x4;
                    if (AppSettings.demoMode > 0) {
                        drawOutlined(g, Game.texts[46], 88, 2, 17);
                    }
                }
                paintSoftKeys(g, bflags);
            }
        }

        int contentOriginY, contentHeight;
        contentOriginY = 25;
        contentHeight = 204 - (25 * 2);

        g.translate(0, contentOriginY);
        g.setClip(0, 0, 176, contentHeight);

        if (currentMenu.type == 0) {

            // draw title pattern
            titleImage.draw(g, (176 - titleImage.width >> 1), (contentHeight - Fonts.heights[0] - titleImage.height >> 1));
            int y = contentHeight - Fonts.heights[0];
            // A reference match with texts[54] gives that one item its alternative colours.
            if (currentMenu.items[currentMenu.cursor] == Game.texts[54]) {
                drawOutlined(g, currentMenu.items[currentMenu.cursor], 88, y - (MainCanvas.LINE_HEIGHT >> 2), 17, 16751723, -15597228);
            } else {
                drawOutlined(g, currentMenu.items[currentMenu.cursor], 88, y - (MainCanvas.LINE_HEIGHT >> 2), 17);
            }

            // draw arrows
            arrowImages[0][0].drawAtPivot(g, 3, y - 1);
            // Arrow [0] sits near x 3 and arrow [1] ends near the right edge, both on the item's
            // text row; (166 - width) + 7 is 173 - width.
            arrowImages[1][0].drawAtPivot(g, (166 - arrowImages[1][0].width) + 7, y - 1);

        } else if (currentMenu.type == 3) {

            if (AppSettings.demoMode > 0) {
                AppSettings.drawDemoText(g);

            } else {
                paintLevelCard(g, tileColumn(), tileRow() + 1, true);
            }

        } else if (currentMenu.type == 1 || currentMenu.type == 2) {

            g.setColor(0x000000);
            g.fillRect(0, 0, 176, contentHeight);

            int xPos = 88;
            // (154 - menuHeight) >> 1 centres the rows vertically in the band.
            int yPos = contentHeight - menuHeight >> 1;

            if (currentMenu.title != null) {
                drawShadowed(g, currentMenu.title, xPos, 5, 17, -1118482, -15378944);
            }
            // An arrow above shows when rows are hidden above visibleStart; the one below shows
            // when visibleEnd is before the end.
            if (visibleStart > 0) {
                arrowImages[3][0].drawCentred(g, xPos, yPos - 4 - arrowImages[3][0].height);
            }
            for (int row = visibleStart; row < visibleEnd; row++) {

                // Text pages draw every row white; lists highlight only the cursor row.
                if (currentMenu.type == 2 || row == currentMenu.cursor) {
                    g.setColor(0xffffff);
                } else {
                    g.setColor(0x5a5a5a);
                }
                Fonts.drawString(1, g, currentMenu.items[row], xPos, yPos, 17);

                yPos += itemHeight + 2;
            }
            if (visibleEnd < currentMenu.size()) {
                arrowImages[2][0].drawCentred(g, xPos, yPos + 15);
            }
        }
        g.translate(0, -contentOriginY);
    }

    /**
     * clear true draws the picker inside the 154-row menu band, with arrows either side and the
     * header placed past the left arrow. clear false fills the whole screen and uses a fixed left
     * margin of 20.
     */
    public static void paintLevelCard(Graphics g, int header, int actNum, boolean clear) {
        if (clear) {
            g.setColor(0x000000);
            g.fillRect(0, 0, 176, 154);
        } else {
            g.setColor(0x000000);
            g.fillRect(0, 0, 176, 204);
        }
        int x1;
        if (clear) {
            x1 = 10 + arrowImages[0][0].width + 10 - 4;
        } else {
            x1 = 20;
        }
        int y = 77;
        drawShadowed(g, Game.texts[31 + header], x1, y - (MainCanvas.LINE_HEIGHT << 1), 20, -1118482, -15378944);
        drawShadowed(g, Game.texts[34], 88, y, 17, -1118482, -15378944);
        if (clear) {
            arrowImages[0][0].drawAtPivot(g, 10, y);
            arrowImages[1][0].drawAtPivot(g, 166 - arrowImages[1][0].width, y);
        }
        y += MainCanvas.LINE_HEIGHT << 1;
        // Header 2 is column 2, which holds only cursor 5, so no act line is drawn.
        if (header != 2) {
            // Anchor 24 is TOP|RIGHT, so placing the act line at 176 - x1 mirrors the header's
            // left margin.
            drawShadowed(g, Game.texts[35] + " " + actNum, 176 - x1, y, 24, -1118482, -15378944);
        }
        clearInput();
    }

    // Draws horizontal lines alternating between the two stripe colours
    private static void paintStripes(Graphics g, int x, int y, int w, int height) {
        int line = height;
        int colorIndex = 0;
        // Draws from the last row upwards, starting with BAR_COLORS[0]; with 25 rows, both the
        // first and the last row get colour 0.
        while (--line >= 0) {
            g.setColor(Config.BAR_COLORS[colorIndex]);
            g.fillRect(x, y + line, w, 1);
            colorIndex = 1 - colorIndex;
        }
    }

    private void menuTick() {
        handleMenuInput(true);
    }

    /**
     * Type 0 and type 3 without AppSettings.demoMode step with keys 4/8, type 1 with 1/2, and type 2
     * scrolls while 1/2 are held; checkKeys false disables select and back.
     */
    private void handleMenuInput(boolean checkKeys) {

        int menuType = currentMenu.type;
        boolean scrolled = false;
        boolean moveUp, moveDown;
        moveUp = moveDown = false;

        if (menuType == 0 || (menuType == 3 && AppSettings.demoMode == 0)) {
            // consumeKey clears every pending bit on a match, so once one key is taken, no other
            // pending key is seen in this pass.
            if (Game.consumeKey(4)) {
                moveUp = true;
            }
        } else if (menuType == 1) {
            if (Game.consumeKey(1)) {
                moveUp = true;
            }
        } else if (menuType == 2) {
            // Type 2 reads held keys without consuming them, so holding a key scrolls one row per
            // pass.
            if (isHeld(1)) {
                moveUp = true;
            }
        }

        if (menuType == 0 || (menuType == 3 && AppSettings.demoMode == 0)) {
            if (Game.consumeKey(8)) {
                moveDown = true;
            }
        } else if (menuType == 1) {
            if (Game.consumeKey(2)) {
                moveDown = true;
            }
        } else if (menuType == 2) {
            if (isHeld(2)) {
                moveDown = true;
            }
        }
        if (moveUp) {
            currentMenu.cursor--;
            if (currentMenu.cursor < 0) {
                // Lists wrap to the last item; text pages stop at 0.
                if (menuType != 2) {
                    Game.releaseKey(1);
                    currentMenu.cursor = currentMenu.size() - 1;
                    scrolled = true;
                } else {
                    currentMenu.cursor = 0;
                }
            } else {
                scrolled = true;
            }
        }

        // Select and back are checked only when there was no downward move this pass. Their
        // consumeKey calls run before checkKeys is tested, so with checkKeys false those presses
        // are still used up.
        if (moveDown) {
            int menuLength = currentMenu.size();
            if (menuType != 2) {
                Game.releaseKey(2);
                currentMenu.cursor++;
                if (currentMenu.cursor >= menuLength) {
                    currentMenu.cursor = 0;
                }
                scrolled = true;
            } else {
                menuLength -= 2;
                currentMenu.cursor++;
                if (currentMenu.cursor >= menuLength) {
                    currentMenu.cursor = menuLength - 1;
                } else {
                    scrolled = true;
                }
            }

        } else if ((Game.consumeKey(16) || Game.consumeKey(64)) && checkKeys) {
            // A nextMenu is opened at its first entry; otherwise the item under the cursor is
            // acted on.
            if (currentMenu.nextMenu != null) {
                currentMenu.nextMenu.cursor = 0;
                setMenu(currentMenu.nextMenu);
            } else {
                activateItem(currentMenu, currentMenu.cursor);
            }
        } else if (Game.consumeKey(128) && checkKeys) {
            // Back from the main menu asks for confirmation, and back from the in-game menu
            // resumes play. Other menus return to backMenu, reset to cursor 0.
            if (currentMenu == mainMenu) {
                setMenu(confirmMenu);
                return;
            }
            if (currentMenu == inGameMenu) {
                resumeGame();
                return;
            }
            if (currentMenu.backMenu != null) {
                currentMenu.cursor = 0;
                setMenu(currentMenu.backMenu);
            }
        }
        // Only moves that changed the cursor recompute the visible rows.
        if (scrolled) {
            updateVisibleRange();
        }
    }

    /**
     * Text pages show three lines starting at the cursor. Other menus centre the cursor in
     * visibleCount rows and clamp at the end: with five items, visibleCount 3 and cursor 4, start
     * 3 gives end 6, which exceeds 5, so end becomes 5 and start 2.
     */
    private void updateVisibleRange() {
        if (currentMenu.type == 2) {
            visibleStart = currentMenu.cursor;
            visibleEnd = Math.min(visibleStart + 3, currentMenu.size());
        } else {
            visibleStart = Math.max(0, (currentMenu.cursor - (visibleCount >> 1)));
            visibleEnd = visibleStart + visibleCount;
            if (visibleEnd >= currentMenu.size()) {
                visibleEnd = currentMenu.size();

                visibleStart = Math.max(0, (visibleEnd - visibleCount));
            }
        }
    }

    /**
     * Items are matched by reference to the texts entries they were built from, so labels must be
     * taken from texts and not rebuilt as new strings. Type 3 has no items and uses only the
     * cursor.
     */
    private void activateItem(Menu menu, int index) {
        String item = null;
        if (menu.type != 3) {
            item = menu.items[index];
        }
        if (menu == mainMenu) {
            if (item == Game.texts[5]) {
                setMenu(playMenu);
            } else if (item == Game.texts[42]) {
                setMenu(playMenu);
            } else if (item == Game.texts[41]) {
                AppSettings.openUrl(AppSettings.demoUrl);
                stopRunning();
            } else if (item == Game.texts[54]) {
                if (AppSettings.upSellMode == 2) {

                    AppSettings.openUrl(AppSettings.upSellUrl);
                    stopRunning();
                } else {
                    setMenu(createMenu(
                        Game.texts[54], Game.texts[56], currentMenu, null));
                }
            } else if (item == Game.texts[6]) {
                setMenu(helpMenu);
            } else if (item == Game.texts[7]) {
                setMenu(optionsMenu);
            } else if (item == Game.texts[8]) {
                // A missing MIDlet-Name or MIDlet-Version is shown as "?"; the two values fill the
                // %U tokens of texts[37] in order.
                String ver = getAppProp("MIDlet-Version");
                if (ver == null) {
                    ver = "?";
                }
                String name = getAppProp("MIDlet-Name");
                if (name == null) {
                    name = "?";
                }
                setMenu(createMenu(
                    Game.texts[8],
                    formatString(37, new String[]{name, ver}), menu, null));
            }
        } else if (menu == playMenu) {
            int curSel = currentMenu.cursor;

            // When AppSettings.demoMode is positive, the first level is always loaded.
            if (AppSettings.demoMode > 0) {
                curSel = 0;
                AppSettings.demoEnded = false;
            }
            // Cursor to level: 0 and 1 give world 0, 2 to 4 give world 1 at level cursor - 2, and
            // 5 gives world 2; any other value does nothing.
            switch (curSel) {
                case 0:
                case 1:
                    loadLevel(0, curSel);
                    return;

                case 2:
                case 3:
                case 4:
                    loadLevel(1, curSel - 2);
                    return;

                case 5:
                    loadLevel(2, 0);
                    break;

                default:
                    break;
            }
        } else if (menu == optionsMenu || menu == inGameMenu || menu == soundMenu) {
            // soundLevel wraps from 3 to 0. The volume is applied at once, and the label under the
            // cursor is replaced by the one for the new level.
            if (item == Game.texts[10 + soundLevel]) {
                soundLevel++;
                if (soundLevel > 3) {
                    soundLevel = 0;
                    MainCanvas.handle(1);
                } else {
                    MainCanvas.handle(3, 0);
                }
                MidiPlayer.applyVolume();
                menu.setCurrentItem(Game.texts[10 + soundLevel]);
            } else if (item == Game.texts[15]) {
                audioEnabled = true;
                menu.setCurrentItem(Game.texts[14]);
                MainCanvas.yieldThread();
            } else if (item == Game.texts[14]) {
                audioEnabled = false;
                menu.setCurrentItem(Game.texts[15]);
            } else if (item == Game.texts[24]) {
                // quitMenu opens at its first entry, the texts[18] answer.
                setMenu(quitMenu);
                selection = 0;
                currentMenu.cursor = 0;
            } else if (item == Game.texts[7]) {
                setMenu(soundMenu);
            } else if (item == Game.texts[23]) {
                resumeGame();
            }
        } else if (menu == quitMenu) {
            // Yes ends the level and returns to the front end. In demo mode the demo is marked
            // ended, texts[9] is replaced by texts[52] for later screens, and the promo is shown.
            if (item == Game.texts[17]) {
                Level.end();
                Level.freeImages();
                Game.loadMenuImages();
                if (AppSettings.demoMode > 0) {
                    AppSettings.demoEnded = true;
                    Game.texts[9] = Game.texts[52];
                    enterPromo();
                } else {
                    setMenu(mainMenu);
                    MainCanvas.handle(3, 0);
                }
                inGameMenuOpen = false;
            } else {
                // Any other answer returns to the in-game menu.
                setMenu(inGameMenu);
            }
        } else if (menu == confirmMenu) {
            if (item == Game.texts[17]) {
                stopRunning();
            } else if (item == Game.texts[18]) {
                setMenu(mainMenu);
            }
        }
    }

    /**
     * Wraps text to 172 pixels in font 1 and builds a type 2 page. The links are set after
     * construction, and setMenu may later replace backMenu.
     */
    private static Menu createMenu(
        String title, String text, Menu backMenu, Menu nextMenu) {
        Menu result = new Menu(
            title, wrapText(text, 172, 1), 2);
        result.backMenu = backMenu;
        result.nextMenu = nextMenu;
        return result;
    }

    /**
     * Does nothing; input is handled through keyPressed and keyReleased.
     */
    public final void commandAction(Command c, Displayable d) {
    }

    /**
     * RMS record ids start at 1, so slot index lives in record index + 1 and is read only when the
     * store already has more than index records. The store is created if it is missing. Any
     * failure keeps the current values.
     */
    private static void loadSettings(int index) {
        String key = "SONIC";

        try {
            RecordStore rs = RecordStore.openRecordStore(key, true);

            if (rs.getNumRecords() > index) {
                byte[] raw = rs.getRecord(index + 1);
                ByteArrayInputStream bais = new ByteArrayInputStream(raw);
                DataInputStream is = new DataInputStream(bais);
                if (index == 0) {
                    playCount = is.readInt();
                    soundLevel = is.readInt();
                    audioEnabled = is.readBoolean();
                }
                is.close();
                bais.close();
            }
            rs.closeRecordStore();
        } catch (Exception e) {
        }
    }

    /**
     * Writes the layout loadSettings reads: two ints and a boolean for slot 0. With index records
     * or fewer it appends, which gives id index + 1 only when exactly index records exist;
     * otherwise record index + 1 is overwritten. On failure the store is closed and false is
     * returned.
     */
    public static boolean saveSettings(int index) {
        String key = "SONIC";
        RecordStore rs = null;
        try {
            rs = RecordStore.openRecordStore(key, true);

            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream os = new DataOutputStream(baos);
            if (index == 0) {
                os.writeInt(playCount);
                os.writeInt(soundLevel);
                os.writeBoolean(audioEnabled);
            }
            byte[] raw = baos.toByteArray();
            os.close();
            baos.close();
            if (rs.getNumRecords() <= index) {
                rs.addRecord(raw, 0, raw.length);
            } else {
                rs.setRecord(index + 1, raw, 0, raw.length);
            }
            rs.closeRecordStore();
            return true;
        } catch (Exception err) {
            try {
                if (rs != null) {
                    rs.closeRecordStore();
                }
            } catch (Exception e) {
            }
            return false;
        }
    }

    /**
     * Format: a big-endian int count, then that many readUTF strings. On failure texts keeps
     * whatever was assigned, which may be a partly filled array.
     */
    private static void loadStrings(String stringFile) {
        try {
            InputStream is = instance.getClass().getResourceAsStream(stringFile);
            DataInputStream dis = new DataInputStream(is);
            texts = new String[dis.readInt()];
            for (int n = 0; n < texts.length; n++) {
                texts[n] = dis.readUTF();
            }
            dis.close();
        } catch (Exception e) {
        }
    }

    /**
     * An index past the end returns a placeholder naming it instead of throwing; a negative index
     * still throws.
     */
    private static String getString(int str) {
        if (str < texts.length) {
            return texts[str];
        }
        return "No text: " + str;
    }

    /**
     * Each value replaces the next %U from the left, so a template "A %U B %U" with {n, v} becomes
     * "A n B v". Values left over once no %U remains are ignored.
     */
    private static String formatString(int format, String[] values) {
        String msg = getString(format);
        String symbol = "%U";

        if (values.length == 1) {
            msg = replaceToken(msg, symbol, values[0]);
        } else {
            for (int n = 0; n < values.length; n++) {
                msg = replaceToken(msg, symbol, values[n]);
            }
        }
        return msg;
    }

    /**
     * Replaces only the first occurrence; when the token is absent, s is returned unchanged.
     */
    private static String replaceToken(String s, String token, String replace) {

        String result = null;

        int pos = s.indexOf(token);
        if (pos != -1) {
            result = new StringBuffer().append(s.substring(0, pos)).append(replace).append(s.substring(pos + token.length()))
            .toString();
        } else {
            result = s;
        }
        return result;
    }

    // Splits text into lines no wider than maxWidth; '|' forces a line break
    private static String[] wrapText(String input, int maxWidth, int fontType) {
        Vector wrapped = new Vector();
        int wrapStart = 0;
        int inputSize = input.length();
        String line = null;
        int wrapEnd;
        // Trace for "AA BB|CC" with room for everything: the first line grows to "AA", then to "AA
        // BB", and stops at the '|', which is skipped; the second line is "CC".
        do {
            wrapEnd = wrapStart;
            int wrapMarker = input.indexOf('|', wrapEnd);
            do {
                int prevEnd = wrapEnd;
                String prevLine = line;
                wrapEnd = nextBreak(input, wrapEnd);
                if (wrapMarker > -1 && wrapMarker < wrapEnd) {
                    wrapEnd = wrapMarker;
                }
                // trim drops the trailing space that nextBreak includes in each word.
                line = input.substring(wrapStart, wrapEnd).trim();
                // A line that grows too wide falls back to the previous word boundary, unless it
                // is still on its first word.
                if (Fonts.stringWidth(fontType, line) > maxWidth) {
                    if (prevEnd == wrapStart) {
                        // A single word is too wide: cut it where it still fits
                        for (int cut = line.length() - 1; cut > 0; cut--) {
                            String part = line.substring(0, cut);
                            if (Fonts.stringWidth(fontType, part) <= maxWidth) {
                                wrapEnd = prevEnd + cut;
                                line = part;
                                break;
                            }
                        }
                        break;
                    }
                    wrapEnd = prevEnd;
                    line = prevLine;
                    break;
                }
                // A '|' ends the line and is stepped over, so it is not copied into the next line.
                if (wrapEnd == wrapMarker) {
                    wrapEnd++;
                    break;
                }
            } while (wrapEnd < inputSize);
            wrapped.addElement(line);
            wrapStart = wrapEnd;
        } while (wrapEnd < inputSize);

        String[] result = new String[wrapped.size()];
        wrapped.copyInto(result);
        return result;
    }

    /**
     * Returns the end of the next word from start, including its trailing space, or the string
     * length. A CJK character is a break of its own: at start it gives start + 1, and later it
     * ends the word just before it. "ab cd" from 0 gives 3. start must lie inside the string,
     * which wrapText ensures.
     */
    private static int nextBreak(String toFind, int start) {

        int end;
        char firstChar = toFind.charAt(start);
        if (isCjk(firstChar)) {
            return start + 1;
        }
        // indexOf returns 0 only when start is 0 and the string opens with a space, so this skips
        // at most that one space.
        while (((end = toFind.indexOf(' ', start)) == 0)) {
            start++;
        }
        if (end == -1) {
            end = toFind.length();
        } else {
            end += 1;
        }
        for (int iter = start + 1; iter < end; iter++) {
            if (isCjk(toFind.charAt(iter))) {
                return iter;
            }
        }
        return end;
    }

    /**
     * Covers the Unicode blocks from CJK Radicals Supplement up to just before Hangul Syllables,
     * CJK Compatibility Ideographs, and Halfwidth and Fullwidth Forms below 0xFFE0.
     */
    private static boolean isCjk(int ch) {

        return ((ch >= 0x2E80)
            && (ch < 0xAC00))
            || ((ch >= 0xF900)
            && (ch < 0xFB00))
            || ((ch >= 0xFF00)
            && (ch < 0xFFE0));
    }

    /**
     * Returns the trimmed application property, or null when it is not defined.
     */
    private static String getAppProp(String p) {
        String s = midlet.getAppProperty(p);
        if (s != null) {
            return s.trim();
        }
        return null;
    }

    /**
     * The result lies in -(mod - 1)..mod - 1, because Java's % keeps the sign of the dividend.
     */
    private static int randomBelow(int mod) {
        return Game.random.nextInt() % mod;
    }

    /**
     * The result lies in 0..mod - 1.
     */
    public static int randomInt(int mod) {
        return Math.abs(Game.random.nextInt() % mod);
    }

    /**
     * setFont false keeps the caller's font, which the shadow helpers rely on to draw in a chosen
     * font.
     */
    private static void drawString(Graphics g, String s, int x, int y, int anchor, int color, boolean setFont) {
        if (setFont) {
            g.setFont(MainCanvas.BOLD_FONT);
        }
        g.setColor(color);
        g.drawString(s, x, y, anchor);
    }

    private static void drawString(Graphics g, String s, int x, int y, int anchor, int color) {
        drawString(g, s, x, y, anchor, color, true);
    }

    private static void drawOutlinedText(Graphics g, int textId, int x, int y, int anchor) {
        drawOutlined(g, Game.texts[textId], x, y, anchor, -1118482, -15597228);
    }

    public static void drawOutlined(Graphics g, String s, int x, int y, int anchor) {
        drawOutlined(g, s, x, y, anchor, -1118482, -15597228);
    }

    /**
     * Four copies offset one pixel left, right, up and down in the outline colour, then the text
     * on top, give a one-pixel border.
     */
    private static void drawOutlined(Graphics g, String s, int x, int y, int anchor, int color, int outline) {
        drawString(g, s, x - 1, y, anchor, outline);
        drawString(g, s, x + 1, y, anchor, outline);
        drawString(g, s, x, y - 1, anchor, outline);
        drawString(g, s, x, y + 1, anchor, outline);
        drawString(g, s, x, y, anchor, color);
    }

    /**
     * Draws the shadow at +2, a second copy at +1 and then the face, all in font, and leaves
     * BOLD_FONT set afterwards.
     */
    public static void drawShadowed(Font font, Graphics g, String s, int x, int y, int anchor, int color, int shadow) {
        g.setFont(font);
        drawString(g, s, x + 2, y + 2, anchor, shadow, false);
        drawString(g, s, x + 1, y + 1, anchor, -16777216, false);
        drawString(g, s, x, y, anchor, color, false);
        g.setFont(MainCanvas.BOLD_FONT);
    }

    public static void drawShadowed(Graphics g, String s, int x, int y, int anchor, int color, int shadow) {
        // Spanish text in the quit menu uses the alternative font
        if (selectedLanguage == 4 && currentMenu == quitMenu) {
            g.setFont(MainCanvas.PLAIN_FONT);
            drawString(g, s, x + 2, y + 2, anchor, shadow, false);
            drawString(g, s, x + 1, y + 1, anchor, -16777216, false);
            drawString(g, s, x, y, anchor, color, false);
            g.setFont(MainCanvas.BOLD_FONT);
            return;
        }
        // The six-argument drawString sets BOLD_FONT on every call.
        drawString(g, s, x + 2, y + 2, anchor, shadow);
        drawString(g, s, x + 1, y + 1, anchor, -16777216);
        drawString(g, s, x, y, anchor, color);
    }

    // Narrows the current clip to the intersection with the given rectangle
    public static void clipRect(Graphics g, int x, int y, int w, int height) {
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipWidth = g.getClipWidth();
        int clipHeight = g.getClipHeight();
        // A clip of (0, 0, 176, 154) and a rectangle of (10, 140, 50, 30) give a new clip of (10,
        // 140, 50, 14).
        int left = Math.max(x, clipX);
        int top = Math.max(y, clipY);
        g.setClip(left, top, Math.min(x + w, clipX + clipWidth) - left,
                Math.min(y + height, clipY + clipHeight) - top);
    }

    private static void clearInput() {
        pendingKeys = 0;
        heldKeys = 0;
    }

    /**
     * True if any bit of keyBits is currently down.
     */
    public static boolean isHeld(int keyBits) {
        return (heldKeys & keyBits) != 0;
    }

    public static boolean consumeKey(int keyBits) {
        // Locks the canvas, as keyPressed does, so a press made between the test and the clear
        // is not lost.
        synchronized (instance) {
            if ((pendingKeys & keyBits) != 0) {
                // The whole pending mask is cleared, not only keyBits, so one press is consumed
                // per check and other pending presses are dropped.
                pendingKeys = 0;
                return true;
            }
            return false;
        }
    }

    public static void releaseKey(int keyBits) {
        synchronized (instance) {
            // Clears only keyBits from the pending mask, unlike consumeKey.
            pendingKeys &= ~keyBits;
        }
    }

    /**
     * True if any key is pending; all pending bits are then cleared.
     */
    private static boolean consumeAny() {
        synchronized (instance) {
            if (pendingKeys != 0) {
                pendingKeys = 0;
                return true;
            }
            return false;
        }
    }

    private static void clearPending() {
        pendingKeys = 0;
    }

    /**
     * Synchronized on this, the same lock that consumeKey, releaseKey and consumeAny take through
     * instance.
     */
    public final synchronized void keyPressed(int key) {

        // Swap the soft keys on devices that report them the other way round
        if (AppSettings.skPosition == 2) {

            if (key == -21) {
                key = -22;
            } else if (key == -22) {
                key = -21;
            }
        }
        try {
            // Bits come from MainCanvas.keyToMask; an exception there drops the key event.
            int keyBits = MainCanvas.keyToMask(key);
            // A press sets both masks: heldKeys until the key is released, pendingKeys until the
            // press is consumed.
            heldKeys |= keyBits;
            pendingKeys |= keyBits;
        } catch (Exception e) {
        }
    }

    public final synchronized void keyReleased(int key) {

        if (AppSettings.skPosition == 2) {
            if (key == -21) {
                key = -22;
            } else if (key == -22) {
                key = -21;
            }
        }
        try {
            int keyBits = MainCanvas.keyToMask(key);
            // Release clears only heldKeys; a press not yet consumed stays pending.
            heldKeys &= ~keyBits;
        } catch (Exception e) {
        }
    }

    public static void repaintNow() {
        // serviceRepaints blocks until the queued paint has run, so the caller continues only
        // after the frame is drawn.
        instance.repaint();
        instance.serviceRepaints();
    }

    /**
     * Runs on the game thread at the start of a loop pass and drops all keys. If strings are not
     * loaded yet the state is left alone, so the pause screen, which reads texts[21], never shows
     * before texts exist. A second request while paused keeps the saved nextState.
     */
    private static void pauseGame() {
        pauseRequested = false;
        clearPending();
        heldKeys = 0;
        // pauseStartTime is left alone while the in-game menu is open, so the time measured on
        // resume still counts from when it opened.
        if (!inGameMenuOpen) {
            pauseStartTime = System.currentTimeMillis();
        }
        if (state != STATE_PAUSED) {
            MainCanvas.handle(1);
            if (texts != null) {
                nextState = state;
                state = STATE_PAUSED;
            }
        }
    }

    // Replaces the PLTE chunk of a PNG image with the given chunk data
    public static byte[] replacePalette(byte[] png, byte[] palette) {
        // 37 is where a PNG's first chunk after IHDR has its type field: 8 signature bytes plus
        // the 25-byte IHDR chunk give 33, plus 4 length bytes. This default is used when no PLTE
        // is found.
        int typeOffset = 37;
        for (int n = 0; n < png.length - 4; n++) {
            if (png[n] == 'P' && png[n + 1] == 'L' && png[n + 2] == 'T' && png[n + 3] == 'E') {
                typeOffset = n;
                break;
            }
        }
        int chunkStart = typeOffset - 4;
        // Big-endian chunk length from the four bytes before the type.
        int chunkLength = (png[chunkStart] & 0xff) << 24 | (png[chunkStart + 1] & 0xff) << 16
                | (png[chunkStart + 2] & 0xff) << 8 | png[chunkStart + 3] & 0xff;
        // length, type and CRC fields
        chunkLength += 12;
        // palette must be a whole chunk, with length, type, data and CRC, because it replaces all
        // 12 + length bytes. A 3-colour PLTE has length 9 and spans 21 bytes.
        byte[] result = new byte[png.length - chunkLength + palette.length];
        System.arraycopy(png, 0, result, 0, chunkStart);
        System.arraycopy(palette, 0, result, chunkStart, palette.length);
        System.arraycopy(png, chunkStart + chunkLength, result, chunkStart + palette.length,
                png.length - (chunkStart + chunkLength));
        return result;
    }

    /**
     * category is passed to every ImageFrame, and each object must have exactly one frame.
     */
    public static ImageFrame[] loadFrames(int framesFileID, int objectsFileID, int imageID, int imagesOffset, int category) throws Exception {
        return (ImageFrame[]) loadSpriteData(framesFileID, objectsFileID, imageID, imagesOffset, category, false);
    }

    /**
     * Each object becomes an array of frames, loaded with category -1.
     */
    public static ImageFrame[][] loadAnimations(int framesFileID, int objectsFileID, int imageID, int imagesOffset) throws Exception {
        return (ImageFrame[][]) loadSprite(framesFileID, objectsFileID, imageID, imagesOffset, true);
    }

    private static Object loadSprite(int framesFileID, int objectsFileID, int imageID, int imagesOffset, boolean multi) throws Exception {
        return loadSpriteData(framesFileID, objectsFileID, imageID, imagesOffset, -1, multi);
    }

    /**
     * The frames file holds a count, shared flags and pivot type, then six bytes per frame: x, y,
     * width and height unsigned, pivot x and y signed. The objects file holds a count, then per
     * object an id, a frame count and pairs of frame index and transform. Any failure, including
     * the one-frame check, returns null.
     */
    private static Object loadSpriteData(int framesFileID, int objectsFileID, int imageID, int imagesOffset, int category, boolean multi) throws Exception {
        Object result = null;
        try {

            byte[] framesData = Resources.load(framesFileID);
            byte[] objectsData = Resources.load(objectsFileID);

            int pos = 0;
            int frameCount = framesData[pos++] & 0xff;
            byte spriteFlags = framesData[pos++];
            byte pivotType = framesData[pos++];
            ImageFrame[] images = new ImageFrame[frameCount];

            if (imageID != -1) {
                // All frames are cut from one image
                ImageFrame parent = new ImageFrame(imageID, category, "unsplit image for SpriteID " + framesFileID);

                for (int f1 = 0; f1 < frameCount; f1++) {
                    int x = framesData[pos++] & 0xff;
                    int y = framesData[pos++] & 0xff;
                    int w = framesData[pos++] & 0xff;
                    int height = framesData[pos++] & 0xff;
                    byte px = framesData[pos++];
                    byte py = framesData[pos++];
                    ImageFrame frame = new ImageFrame(parent, x, y, w, height);
                    frame.pivotX = px;
                    frame.pivotY = py;
                    frame.flags = spriteFlags;
                    frame.pivotType = pivotType;
                    images[f1] = frame;
                }
            } else {
                // Every frame has its own image
                for (int f1 = 0; f1 < frameCount; f1++) {
                    // The rectangle bytes are skipped here, but they keep each frame record six
                    // bytes long.
                    pos += 4;
                    byte px = framesData[pos++];
                    byte py = framesData[pos++];
                    ImageFrame frame = new ImageFrame(imagesOffset + f1, category, "split image " + f1 + " for SpriteID " + framesFileID);
                    frame.pivotX = px;
                    frame.pivotY = py;
                    frame.flags = spriteFlags;
                    frame.pivotType = pivotType;
                    images[f1] = frame;
                }
            }
            pos = 0;
            byte objectCount = objectsData[pos++];
            byte[][] objectFrames = new byte[objectCount][];
            for (int obj = 0; obj < objectCount; obj++) {
                byte obid = objectsData[pos++];
                byte objFrames = objectsData[pos++];
                if (objFrames != 1 && !multi) {
                    throw new Exception("\"frameCount != 1 && !multipleFrames\" in Engine.loadSprite objects file ("
                            + objectsFileID + ")");
                }
                // Objects are stored by id, so ids must lie in 0..count - 1; each pair is kept
                // flat as index then transform.
                objectFrames[obid] = new byte[objFrames << 1];
                for (int f1 = 0; f1 < objFrames; f1++) {
                    byte img = objectsData[pos++];
                    byte transform = objectsData[pos++];
                    objectFrames[obid][f1 << 1] = img;
                    objectFrames[obid][(f1 << 1) + 1] = transform;
                }
            }
            if (multi) {
                ImageFrame[][] animations = new ImageFrame[objectCount][];
                for (int q = 0; q < objectCount; q++) {
                    // Half the length of the pair array is the frame count.
                    int count = objectFrames[q].length >> 1;
                    animations[q] = new ImageFrame[count];
                    for (int f1 = 0, i2 = 0; f1 < count; f1++) {
                        byte img = objectFrames[q][i2++];
                        byte transform = objectFrames[q][i2++];
                        // A zero transform reuses the shared frame; any other value wraps it in a
                        // transformed ImageFrame.
                        if (transform == 0) {
                            animations[q][f1] = images[img];
                        } else {
                            animations[q][f1] = new ImageFrame(images[img], transform);
                        }
                    }
                }
                result = animations;
            } else {
                ImageFrame[] sprites = new ImageFrame[objectCount];
                for (int obj = 0; obj < objectCount; obj++) {
                    byte sprite = objectFrames[obj][0];
                    byte transform = objectFrames[obj][1];
                    if (transform == 0) {
                        sprites[obj] = images[sprite];
                    } else {
                        sprites[obj] = new ImageFrame(images[sprite], transform);
                    }
                }
                result = sprites;
            }
        } catch (Exception e) {
        }
        return result;
    }

    private static void stopRunning() {
        // The loop in run ends after the current pass, and then the MIDlet is destroyed.
        Game.running = false;
    }
}
