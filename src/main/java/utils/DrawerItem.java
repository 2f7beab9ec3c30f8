package utils;

/**
 * One row of the navigation drawer: an icon resource and a title.
 */
public class DrawerItem {

    private int icon;
    private String title;

    public DrawerItem(int icon, String title) {
        this.icon = icon;
        this.title = title;
    }

    public int getIcon() {
        return icon;
    }

    public String getTitle() {
        return title;
    }
}
