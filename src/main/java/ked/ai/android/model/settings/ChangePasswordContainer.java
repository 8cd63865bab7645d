/*
 * Read-only reply holder with a results string and an errors string, set only through reflection.
 */
package ked.ai.android.model.settings;

public class ChangePasswordContainer {

    private String results;
    private String errors;

    public String getResults() {
        return results;
    }

    public String getErrors() {
        return errors;
    }
}
