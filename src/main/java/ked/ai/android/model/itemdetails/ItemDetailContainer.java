/*
 * Wraps one ItemDetailModel under results; it is Serializable, so it can be written with Java
 * serialization as long as ItemDetailModel is too.
 */
package ked.ai.android.model.itemdetails;

import java.io.Serializable;

public class ItemDetailContainer implements Serializable {
    private ItemDetailModel results;

    public ItemDetailModel getResults() {
        return results;
    }

    public void setResults(ItemDetailModel results) {
        this.results = results;
    }

    @Override
    public String toString() {
        return "ItemDetailContainer{" +
                "results=" + results +
                '}';
    }
}
