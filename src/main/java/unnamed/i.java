package unnamed;

/**
 * A menu: a title, its entries and a cursor, of type 0 (carousel), 1 (list), 2 (scrolling text)
 * or 3 (level cards), with links to the menu that Back returns to and the menu that select opens.
 */
public final class i {

    // The play menu has no entry texts: its entries are the six level cards.
    private static final int LEVEL_CARDS = 6;

    public String Code_2;
    public String[] Code_3;
    public int Code_4;
    public int Exceptions_2;
    public i Exceptions;
    public i Code;

    public i(String title, String[] items, int type) {
        Code_2 = title;
        Code_3 = items;
        Exceptions_2 = type;
    }

    public int Code() {
        return Code_3 == null ? LEVEL_CARDS : Code_3.length;
    }

    // Menus built on the same array see the new entry too.
    public void Code(String item) {
        Code_3[Code_4] = item;
    }
}
