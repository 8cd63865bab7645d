/*
 * Holds two strings, errors and results, set only through the constructor and read through
 * getters; there are no setters, and toString prints both in quotes.
 */
package ked.ai.android.model.itemdetails;

public class EditItemDetailsContainer {
    private String errors;
    private String results;

    public EditItemDetailsContainer(String errors, String results) {
        this.errors = errors;
        this.results = results;
    }

    public String getResults() {
        return results;
    }

    public String getErrors() {
        return errors;
    }

    @Override
    public String toString() {
        return "EditItemDetailsContainer{" +
                "results='" + results + '\'' +
                ", errors='" + errors + '\'' +
                '}';
    }
}
