/*
 * Entry for the navigation drawer list, holding a title, a description, an icon and an icon colour
 * fixed at construction. isSection returns false here, while NavDrawerItemSection overrides it to
 * return true, so a list holding both types can tell headers apart from ordinary entries.
 */
package ked.ai.android.model.navdrawer;

public class NavDrawerItem implements Item {

    private String title;
    private String titleDescription;
    private int icon;
    private int iconColor;
    private boolean counterVisibility;
    private String count;

    public NavDrawerItem(String title, String titleDescription, int icon, int iconColor) {
        this.title = title;
        this.titleDescription = titleDescription;
        this.icon = icon;
        this.iconColor = iconColor;
    }

    @Override
    public boolean isSection() {
        return false;
    }

    public String getTitle() {
        return title;
    }

    public String getTitleDescription() {
        return titleDescription;
    }

    public int getIcon() {
        return icon;
    }

    public int getIconColor() {
        return iconColor;
    }

    public boolean getCounterVisibility() {
        return counterVisibility;
    }

    public String getCount() {
        return count;
    }
}
