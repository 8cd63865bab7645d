/*
 * Drawer header with only a title: its description is null, its icon and colour are zero, and
 * isSection returns true.
 */
package ked.ai.android.model.navdrawer;

public class NavDrawerItemSection extends NavDrawerItem {

    public NavDrawerItemSection(String title) {
        super(title, null, 0, 0);
    }

    @Override
    public boolean isSection() {
        return true;
    }
}
