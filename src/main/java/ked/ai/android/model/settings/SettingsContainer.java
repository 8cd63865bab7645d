/*
 * Pairs a LoginDetailsModel result with an errors string, both given to the constructor and read
 * back through getters.
 */
package ked.ai.android.model.settings;

import ked.ai.android.model.login.LoginDetailsModel;

public class SettingsContainer {

    /**
     * Package-private fields, so classes in this package can reach them without the getters.
     */
    LoginDetailsModel results;
    String errors;

    public SettingsContainer(LoginDetailsModel results,String errors) {
        this.results = results;
        this.errors = errors;
    }

    public LoginDetailsModel getResults() {
        return results;
    }

    public String getErrors() {
        return errors;
    }

    @Override
    public String toString() {
        return "LoginContainer{" +
                "results=" + results +
                ", errors='" + errors + '\'' +
                '}';
    }
}
