/*
 * Wraps a list of ItemListModel entries under results and exposes it through a getter and a debug
 * string.
 */
package ked.ai.android.model.latest;

import java.util.ArrayList;

import ked.ai.android.model.itemdetails.ItemListModel;

public class LatestContainer {

    /**
     * Starts as an empty list, so a caller gets an empty list rather than null when nothing fills
     * it.
     */
    ArrayList<ItemListModel> results = new ArrayList<>();

    public ArrayList<ItemListModel> getResults() {
        return results;
    }

    @Override
    public String toString() {
        return "LatestContainer [results=" + results + "]";
    }

}
