/*
 * Pairs one CustomListItemModel result with an errors string, both fixed at construction and read
 * back through getters.
 */
package ked.ai.android.model.list;

public class CustomLisItemContainer {

    CustomListItemModel results;
    /**
     * Either value may be null, because the constructor stores what it receives without any check.
     */
    String errors;

    public CustomLisItemContainer(CustomListItemModel results,String errors) {
        this.results = results;
        this.errors = errors;
    }

    public CustomListItemModel getResults() {
        return results;
    }

    public String getErrors() {
        return errors;
    }

    @Override
    public String toString() {
        return "CustomListItemContainer{" +
                "results=" + results +
                ", errors='" + errors + '\'' +
                '}';
    }
}
