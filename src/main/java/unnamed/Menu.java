package unnamed;

/**
 * A menu: a title, its entries and a cursor, of type 0 (carousel), 1 (list), 2 (scrolling text)
 * or 3 (level cards), with links to the menu that Back returns to and the menu that select opens.
 */
public final class Menu {

    // The play menu has no entry texts: its entries are the six level cards.
    private static final int LEVEL_CARDS = 6;

    public String title;
    public String[] items;
    public int cursor;
    public int type;
    public Menu backMenu;
    public Menu nextMenu;

    public Menu(String title, String[] items, int type) {
        this.title = title;
        this.items = items;
        this.type = type;
    }

    public int size() {
        // null entries mark the level-card menu.
        return items == null ? LEVEL_CARDS : items.length;
    }

    // Menus built on the same array see the new entry too.
    public void setCurrentItem(String item) {
        // items must be non-null and cursor in range, so the level-card menu can't take this.
        items[cursor] = item;
    }
}
