package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The level engine, a plain stand-in: a full platform engine would outgrow all its callers. An act
 * is a row of 16-pixel ground columns that the player runs and jumps along, collecting rings, to a
 * goal. Act file: column count, then each column's ground height in tiles (0 is a pit), the ring
 * count, then each ring's column and row (tiles up from the bottom), and last the goal's column.
 */
public final class Level {

    private static final int TILE = 16, BOTTOM = 204, HUD_HEIGHT = 20;
    private static final int WIDTH = 12, HEIGHT = 16, RING_SIZE = 8;
    private static final int RUN = 4, JUMP = -13, GRAVITY = 2, MAX_FALL = 12;
    private static final int TITLE_MS = 2000, CLEARED_MS = 2000;
    private static final int NO_GROUND = 10000;
    // Resources: sprite frames and objects files, the first of the split frame images (player,
    // ring, goal), the ground tile, the first world's palette chunk and the first act.
    private static final int FRAMES = 40, OBJECTS = 41, FRAME_IMAGES = 42, GROUND_TILE = 45, PALETTES = 46,
            ACTS = 50;
    private static final int[] FIRST_ACT = { 0, 2, 5 };
    private static final int PLAYER = 0, RING = 1, GOAL = 2;
    private static final int TEXT_RINGS = 25, TEXT_TIME = 26, TEXT_CLEARED = 27;

    static int world, act;
    static int[] heights;
    static int[] ringX, ringY;
    static boolean[] ringTaken;
    static int goalX;
    static int x, y, vy, rings;
    static boolean onGround;
    static long startTime, clearedAt;
    private static ImageFrame[] frames;
    private static ImageFrame ground;

    /** Loads an act and puts the player at its start. */
    public static void load(int worldNum, int actNum) throws Exception {
        world = worldNum;
        act = actNum;
        // A world's acts are consecutive resources after its FIRST_ACT offset: world 1, act 1
        // reads 50 + 2 + 1 = 53.
        byte[] data = Resources.load(ACTS + FIRST_ACT[world] + act);
        int pos = 0;
        // The column count is read unsigned, up to 255; heights and ring values are signed bytes.
        heights = new int[data[pos++] & 0xff];
        for (int c = 0; c < heights.length; c++) {
            heights[c] = data[pos++];
        }
        int count = data[pos++];
        ringX = new int[count];
        ringY = new int[count];
        ringTaken = new boolean[count];
        for (int r = 0; r < count; r++) {
            // The ring is centred in its column: column 3 gives 48 + 4 = 52.
            ringX[r] = data[pos++] * TILE + (TILE - RING_SIZE) / 2;
            // Row 3 gives 204 - 48 - 12 = 144, centred in the tile whose bottom is three tiles
            // above BOTTOM.
            ringY[r] = BOTTOM - data[pos++] * TILE - (TILE + RING_SIZE) / 2;
        }
        // The goal's left edge, in pixels.
        goalX = data[pos] * TILE;
        // Needs heights loaded. Column 0 must have ground: over a pit the player would start far
        // below BOTTOM.
        toStart();
        // The clock starts before the images and music load, so loading time runs off the title
        // card's two seconds.
        startTime = System.currentTimeMillis();
        clearedAt = 0;
        loadImages();
        playMusic();
    }

    private static void loadImages() throws Exception {
        frames = Game.loadFrames(FRAMES, OBJECTS, -1, FRAME_IMAGES, 0);
        // The ground tile takes the world's palette, so each world draws its ground in its own
        // colours.
        ground = new ImageFrame(Game.replacePalette(Resources.load(GROUND_TILE), Resources.load(PALETTES + world)), "ground");
    }

    private static void toStart() {
        x = 0;
        y = top(0) - HEIGHT;
        vy = 0;
        onGround = true;
        // A restart after a fall loses every ring taken, and the rings reappear.
        rings = 0;
        for (int r = 0; r < ringTaken.length; r++) {
            ringTaken[r] = false;
        }
    }

    /** The act's clock, counted from the load; the title card shows for its first two seconds. */
    static long clock() {
        return System.currentTimeMillis() - startTime;
    }

    /** Moves the act's clock on by the time spent paused: that time is not counted. */
    public static void skipPausedTime(long pausedTime) {
        startTime += pausedTime;
    }

    /** Ends the act. */
    public static void end() {
        heights = null;
        clearedAt = 0;
    }

    /** Frees the act's images. */
    public static void freeImages() {
        frames = null;
        ground = null;
    }

    /** Reloads the act's images where they were freed. */
    public static void reloadImages() {
        // frames and ground are freed and loaded together. A failed load leaves them null, and the
        // next call tries again.
        if (frames == null) {
            try {
                loadImages();
            } catch (Exception e) {
            }
        }
    }

    /** Restarts the world's music. */
    public static void playMusic() {
        MainCanvas.handle(3, MidiPlayer.worldTracks[world]);
    }

    private static int top(int column) {
        // A pit's top is far below BOTTOM. Any real ground wins the minimum, and over pits alone
        // the player falls past BOTTOM.
        return heights[column] == 0 ? NO_GROUND : BOTTOM - heights[column] * TILE;
    }

    // The highest ground top under the pixels from left to right - 1.
    private static int groundUnder(int left, int right) {
        int highest = NO_GROUND;
        // right is exclusive: x 10 with width 12 covers pixels 10 to 21, columns 0 and 1.
        for (int c = left / TILE; c <= (right - 1) / TILE; c++) {
            highest = Math.min(highest, top(c));
        }
        return highest;
    }

    /** One frame of the act. */
    public static void tick() {
        long time = clock();
        // No input or motion while the title card shows.
        if (time < TITLE_MS) {
            return;
        }
        // Once cleared, input is ignored until the result has shown for two seconds.
        if (clearedAt != 0) {
            if (time - clearedAt >= CLEARED_MS) {
                Game.instance.transition(false, true);
            }
            return;
        }
        if (Game.consumeKey(64 | 128)) {
            Game.instance.transition(true, false);
            return;
        }
        // A jump starts only from the ground.
        if (onGround && Game.consumeKey(1 | 16)) {
            vy = JUMP;
        }
        // If both directions are held, the one tested first wins.
        int dx = Game.isHeld(4) ? -RUN : Game.isHeld(8) ? RUN : 0;
        // The player is kept inside the act: x runs from 0 to columns * 16 - 12.
        int nx = Math.max(0, Math.min(x + dx, heights.length * TILE - WIDTH));
        // A column whose top is above the feet is a wall.
        if (groundUnder(nx, nx + WIDTH) < y + HEIGHT) {
            // Against a wall, moving right puts the right edge on the wall's left: nx 182 becomes
            // 193 / 16 * 16 - 12 = 180. Otherwise the left edge goes to the next column's left: nx
            // 220 becomes 224. This uses y from before gravity.
            nx = dx > 0 ? (nx + WIDTH - 1) / TILE * TILE - WIDTH : (nx / TILE + 1) * TILE;
        }
        x = nx;
        // Falls are capped at 12 pixels a frame, less than a tile.
        vy = Math.min(vy + GRAVITY, MAX_FALL);
        int floor = groundUnder(x, x + WIDTH);
        // The player lands when the feet are at or above the floor now and reach it this frame:
        // feet at 148 with floor 156 and vy 10 land at 156. A standing player gets vy 2 each frame
        // and stays grounded.
        onGround = vy >= 0 && y + HEIGHT <= floor && y + HEIGHT + vy >= floor;
        if (onGround) {
            y = floor - HEIGHT;
            vy = 0;
        } else {
            y += vy;
        }
        // Below BOTTOM means a fall into a pit. The act restarts, but its clock keeps running.
        if (y > BOTTOM) {
            toStart();
            return;
        }
        for (int r = 0; r < ringX.length; r++) {
            // Box overlap, strict on all sides: boxes that only touch at an edge take no ring.
            if (!ringTaken[r] && ringX[r] < x + WIDTH && x < ringX[r] + RING_SIZE && ringY[r] < y + HEIGHT
                    && y < ringY[r] + RING_SIZE) {
                ringTaken[r] = true;
                rings++;
            }
        }
        if (x + WIDTH > goalX) {
            // time is at least TITLE_MS here, so clearedAt is never 0 once set, and 0 can mean not
            // cleared.
            clearedAt = time;
        }
    }

    private static String seconds(long ms) {
        long s = ms / 1000;
        // m:ss, so 65000 ms gives "1:05".
        return s / 60 + (s % 60 < 10 ? ":0" : ":") + s % 60;
    }

    public static void paint(Graphics g) {
        long time = clock();
        if (time < TITLE_MS) {
            Game.paintLevelCard(g, world, act + 1, false);
            return;
        }
        g.setColor(0);
        g.fillRect(0, 0, 176, HUD_HEIGHT);
        Game.clipRect(g, 0, HUD_HEIGHT, 176, BOTTOM - HUD_HEIGHT);
        g.setColor(0x3070d0);
        g.fillRect(0, HUD_HEIGHT, 176, BOTTOM - HUD_HEIGHT);
        // The view centres the player on the 176-pixel screen, clamped to the act's ends: x 100
        // gives 100 + 6 - 88 = 18. An act narrower than the screen gets 0.
        int view = Math.max(0, Math.min(x + WIDTH / 2 - 88, heights.length * TILE - 176));
        g.translate(-view, 0);
        for (int c = view / TILE; c < heights.length && c * TILE < view + 176; c++) {
            // Tiles stack from the column's top down to BOTTOM. A pit's top is below BOTTOM, so it
            // draws none.
            for (int t = top(c); t < BOTTOM; t += TILE) {
                ground.draw(g, c * TILE, t);
            }
        }
        for (int r = 0; r < ringX.length; r++) {
            if (!ringTaken[r]) {
                frames[RING].draw(g, ringX[r], ringY[r]);
            }
        }
        // The goal stands on its column's ground.
        frames[GOAL].draw(g, goalX, top(goalX / TILE) - frames[GOAL].height);
        frames[PLAYER].draw(g, x, y);
        // The translation is undone before the HUD, and the clip widens to the whole play area
        // again.
        g.translate(view, 0);
        g.setClip(0, 0, 176, BOTTOM);
        String ringsText = Game.texts[TEXT_RINGS] + " " + rings;
        // Time counts from the end of the title card and stops when the act is cleared.
        String timeText = Game.texts[TEXT_TIME] + " " + seconds((clearedAt != 0 ? clearedAt : time) - TITLE_MS);
        Game.drawOutlined(g, ringsText, 4, 2, Graphics.TOP | Graphics.LEFT);
        Game.drawOutlined(g, timeText, 172, 2, Graphics.TOP | Graphics.RIGHT);
        if (clearedAt != 0) {
            Game.drawOutlined(g, Game.texts[TEXT_CLEARED], 88, 60, Graphics.TOP | Graphics.HCENTER);
            Game.drawOutlined(g, ringsText, 88, 80, Graphics.TOP | Graphics.HCENTER);
            Game.drawOutlined(g, timeText, 88, 96, Graphics.TOP | Graphics.HCENTER);
        }
        // The back icon marks the soft key that opens the in-game menu.
        boolean left = Game.softKeysLeft != (AppSettings.skPosition == 2);
        Game.backIcon.draw(g, left ? 2 : 174 - Game.backIcon.width, 202 - Game.backIcon.height);
    }
}
