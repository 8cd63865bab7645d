/*
 * Wraps a list of MarketplaceModel entries; getResults hands out the live list, so callers can add
 * to or clear it.
 */
package ked.ai.android.model.marketplace;

import java.util.ArrayList;

public class MarketplaceContainer {

    /**
     * Begins empty, not null.
     */
    ArrayList<MarketplaceModel> results = new ArrayList<>();

    public ArrayList<MarketplaceModel> getResults() {
        return results;
    }

    @Override
    public String toString() {
        return "MarketplaceContainer{" +
                "results=" + results +
                '}';
    }
}
