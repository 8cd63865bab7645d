/*
 * Pairs a LoginDetailsModel result with an errors string; values come only from the constructor
 * and are read through getters.
 */
package ked.ai.android.model.login;

public class LoginSocialContainer {

    /**
     * Package-private, so code in this package can bypass the getters.
     */
    LoginDetailsModel results;
    String errors;

    public LoginSocialContainer(LoginDetailsModel results,String errors) {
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
        return "LoginSocialContainer{" +
                "results=" + results +
                ", errors='" + errors + '\'' +
                '}';
    }
}
