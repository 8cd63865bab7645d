/*
 * Wraps a GotoModel result together with an errors string; both are fixed in the constructor,
 * since there are no setters, and toString prints both.
 */
package ked.ai.android.model.gotonamespace;

public class GotoContainer {
    GotoModel results;
    String errors;

    public GotoContainer(GotoModel results, String errors) {
        this.results = results;
        this.errors = errors;
    }

    public String getErrors() {
        return errors;
    }

    @Override
    public String toString() {
        return "GotoContainer{" +
                "results=" + results +
                ", errors='" + errors + '\'' +
                '}';
    }

    public GotoModel getResults() {
        return results;
    }
}
