/*
 * Pairs a LoginModel result with an errors string; both are set once in the constructor and only
 * read afterwards, since no setters exist.
 */
package ked.ai.android.model.login;

public class LoginContainer {

    /**
     * Package-private, so other classes in this package can still read or replace these fields
     * directly.
     */
    LoginModel results;
    String errors;

    public LoginContainer(LoginModel results,String errors) {
        this.results = results;
        this.errors = errors;
    }

    public LoginModel getResults() {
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
