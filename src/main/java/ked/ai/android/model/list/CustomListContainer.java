/*
 * Mutable holder that pairs a list of CustomListModel entries with an errors string, set and read
 * through plain accessors.
 */
package ked.ai.android.model.list;

import java.util.ArrayList;

public class CustomListContainer {

    /**
     * Not initialised, so getResults returns null until setResults is called, and callers must
     * check before iterating.
     */
    private ArrayList<CustomListModel> results;
    private String errors;

    public String getErrors() {
        return errors;
    }

    public void setErrors(String errors) {
        this.errors = errors;
    }

    public ArrayList<CustomListModel> getResults() {
        return results;
    }

    public void setResults(ArrayList<CustomListModel> results) {
        this.results = results;
    }

    @Override
    public String toString() {
        return "CustomListContainer{" +
                "results=" + results +
                ", errors='" + errors + '\'' +
                '}';
    }
}
