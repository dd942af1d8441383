/*
 * Reads the application's properties into static fields that the rest of the program reads, then
 * uses those fields to choose menu labels and to draw the demo screens. loadSettings must run
 * before getMenuItems, drawLabels or any other reader of the modes. Each setting is taken from
 * getProperty, and a missing or unusable value leaves a safe default. After loading, a nonzero
 * upsell or demo mode implies that its URL property was present.
 */
package unnamed;

import STH2P2_S40P1.STH2P2_S40P1_2;

import javax.microedition.lcdui.Graphics;

/*
 * Application settings read from the MIDlet's application properties
 */
public final class AppSettings {
    public static int upSellMode = 0;
    public static int demoMode = 0;
    public static int skPosition = 0;
    public static boolean demoEnded;
    public static String upSellUrl;
    public static String demoUrl;
    public static boolean gluCheatsEnabled = false;
    public static boolean devCreditDisabled = false;

    public static void loadSettings() {
        String value;
        // load DevCredit property
        if ((value = getProperty("DevCreditDisable")) != null) {
            // Lower-casing makes the match case-insensitive, so "TRUE" also disables the credit.
            // Any other present value sets false, and an absent key leaves the field as it was.
            devCreditDisabled = value.toLowerCase().equals("true");
        }

        // load upsell mode
        if ((value = getProperty("ms-upSell")) != null) {
            // A non-numeric value falls back to 0. Only values above 2 are reset afterwards: "5"
            // becomes 0, but "-1" is kept as -1.
            try {
                upSellMode = Integer.parseInt(value);
            } catch (NumberFormatException e) {
                upSellMode = 0;
            }

            if (upSellMode > 2) {
                upSellMode = 0;
            }
        }

        // load upsell URL
        upSellUrl = getProperty("ms-upSellURL");
        // The URL is checked even when no mode property was read, so a set upsell mode never
        // survives without its URL.
        if (upSellUrl == null) {
            upSellMode = 0;
        }

        // load demo mode
        if ((value = getProperty("ms-demoMode")) != null) {
            try {
                demoMode = Integer.parseInt(value);
            } catch (NumberFormatException e) {
                demoMode = 0;
            }

            if (demoMode > 2) {
                demoMode = 0;
            }
        }

        // load demo url
        demoUrl = getProperty("ms-demoURL");
        // As with upsell, demo mode is forced to 0 whenever the demo URL property is absent.
        if (demoUrl == null) {
            demoMode = 0;
        }

        // load skPos
        if ((value = getProperty("ms-skPos")) != null) {
            try {
                // Unlike the two modes, this value gets no range check, so any integer is stored.
                skPosition = Integer.parseInt(value);
            } catch (NumberFormatException e) {
                skPosition = 0;
            }
        }

        // load GluCheats
        if ((value = getProperty("Glu-Cheats-Enable")) != null) {
            gluCheatsEnabled = value.toLowerCase().equals("true");
        }
    }

    private static String getProperty(String key) {
        // Callers treat a null result as an absent key and keep their defaults.
        return STH2P2_S40P1_2.instance.getAppProperty(key);
    }

    public static boolean openUrl(String url) {
        try {
            // Returns whatever the platform request reports; any exception it throws is reported
            // as true.
            return STH2P2_S40P1_2.instance.platformRequest(url);
        } catch (Exception e) {
            return true;
        }
    }

    public static final String[] getMenuItems() {
        String[] items;
        // Upsell takes precedence over demo mode 2. The array has five or four entries, so callers
        // must not assume a fixed length or fixed positions.
        if (upSellMode > 0) {
            items = new String[] { Game.texts[5], Game.texts[54], Game.texts[6], Game.texts[7], Game.texts[8] };
        } else if (demoMode == 2) {
            items = new String[] { Game.texts[41], Game.texts[42], Game.texts[6], Game.texts[7], Game.texts[8] };
        } else {
            items = new String[] { Game.texts[42], Game.texts[6], Game.texts[7], Game.texts[8] };
        }

        return items;
    }

    public static final void useEndDemoLabel() {
        // Overwrites the shared text entry 24 in place, so every later use of that entry shows
        // entry 53's text; nothing here restores it.
        Game.texts[24] = Game.texts[53];
    }

    public static void drawDemoText(Graphics graphics) {
        // Three lines sit at x 88, centred on y 77 and two line heights apart. Anchor 17 is
        // HCENTER|TOP.
        int y = 77 - (MainCanvas.LINE_HEIGHT << 1);
        Game.drawShadowed(graphics, Game.texts[46], 88, y, 17, -1118482, -15378944);
        y = 77;
        Game.drawShadowed(graphics, Game.texts[50], 88, y, 17, -1118482, -15378944);
        y = 77 + (MainCanvas.LINE_HEIGHT << 1);
        Game.drawShadowed(graphics, Game.texts[51], 88, y, 17, -1118482, -15378944);
    }

    public static void drawLabels(Graphics graphics) {
        // The title is drawn near the top at y 2, and the second label sits two line heights above
        // 77. With a LINE_HEIGHT of 12, that is y 53.
        int y = 77 - (MainCanvas.LINE_HEIGHT << 1);
        Game.drawShadowed(MainCanvas.BOLD_FONT, graphics, Game.texts[46], 88, 2, 17, -1118482, -15378944);
        Game.drawShadowed(MainCanvas.BOLD_FONT, graphics, Game.texts[47], 88, y, 17, -1118482, -15378944);
        // Modes 0 and 1 draw only the two bold labels. Mode 2 adds two plain lines below: with a
        // LINE_HEIGHT of 12, they land at 53+24+5=82 and 82+24=106.
        if (demoMode != 1) {
            if (demoMode == 2) {
                y += (MainCanvas.LINE_HEIGHT << 1) + 5;
                Game.drawShadowed(MainCanvas.PLAIN_FONT, graphics, Game.texts[48], 88, y, 17, -1118482, -15378944);
                y += MainCanvas.LINE_HEIGHT << 1;
                Game.drawShadowed(MainCanvas.PLAIN_FONT, graphics, Game.texts[49], 88, y, 17, -1118482, -15378944);
            }

        }
    }
}
