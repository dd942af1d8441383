/*
 * Shared constants for language files, colours and row positions, inherited as plain names by each
 * class that implements this interface, such as MainCanvas and MidiPlayer.
 */
package unnamed;

public interface Config {
    // language
    String[] LANGUAGE_FILES = { "lang_en.dat", "lang_fr.dat", "lang_it.dat", "lang_de.dat", "lang_es.dat",
            "lang_pt.dat" };

    int[] DEFAULT_COLORS = { 0xFFEEEEEE, 0xFF000000, 0xFF000000 };
    int[] BUTTON_COLORS = { -1118482, -16777216, -1118482 };
    int[] TEXT_COLORS = { -16752971, -1118482, -12763708 };
    int[] BAR_COLORS = { -16750848, -13793256 };
    int[] HIGHLIGHT_COLORS = { -1, -1, -1 };
    int[] FOCUS_COLORS = { -1, -1, -1 };
    int[] ROW_X = { 77, 81, 87 };
    int[] ROW_Y = { 79, 84, 88 };
    int[] SECONDARY_COLORS = { -1, -1, -1 };
}
