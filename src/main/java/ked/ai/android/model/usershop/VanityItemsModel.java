/*
 * Wrapper whose results list holds VanityItemsDetailModel entries, set only by reflection.
 */
package ked.ai.android.model.usershop;

import java.util.ArrayList;

public class VanityItemsModel {

    private ArrayList<VanityItemsDetailModel> results;

    public ArrayList<VanityItemsDetailModel> getResults() {
        return results;
    }
}
