/*
 * Holds a response's category list; results starts as an empty list, so getResults returns an
 * empty list rather than null when nothing was filled in.
 */
package ked.ai.android.model.category;

import java.util.ArrayList;

public class CategoryContainer {
    ArrayList<CategoryModel> results = new ArrayList<>();

    public ArrayList<CategoryModel> getResults() {
        return results;
    }

    @Override
    public String toString() {
        return "CategoryContainer{" +
                "results=" + results +
                '}';
    }
}
