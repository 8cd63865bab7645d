/*
 * Carries an array of vanity item strings alongside one VanityItemsModel, with accessors and a
 * debug string.
 */
package ked.ai.android.model.list;

import java.util.Arrays;

import ked.ai.android.model.usershop.VanityItemsModel;

public class CustomListItemModel {

    /**
     * The setter stores the caller's array itself, not a copy, so later changes to that array show
     * up here and through getVanity_items.
     */
    private String [] vanity_items;

    private VanityItemsModel items;

    public String[] getVanity_items() {
        return vanity_items;
    }

    public void setVanity_items(String[] vanity_items) {
        this.vanity_items = vanity_items;
    }

    public VanityItemsModel getItems() {
        return items;
    }

    public void setItems(VanityItemsModel items) {
        this.items = items;
    }

    @Override
    public String toString() {
        // Arrays.toString prints the array's elements, or null for a null array, where plain
        // concatenation would print only the array's type and hash.
        return "CustomListModel{" +
                "vanity_items=" + Arrays.toString(vanity_items) +
                ", items=" + items +
                '}';
    }
}
