/*
 * Holds an immutable title, which the tab bar shows as the text of that tab's button.
 */
package hk.lanberel.ketradepro.marketinfo.tabbar;

/**
 * The button of one tab.
 */
public final class TabBarItem {
    private final String title;

    public TabBarItem(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }
}
