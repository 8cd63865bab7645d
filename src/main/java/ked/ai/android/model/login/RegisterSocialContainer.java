/*
 * Holds a RegisterSocialModel result and an errors string, both supplied to the constructor and
 * exposed only through getters.
 */
package ked.ai.android.model.login;

public class RegisterSocialContainer {

    /**
     * Private with no setters, so neither reference can be replaced from outside after
     * construction.
     */
    private RegisterSocialModel results;
    private String errors;

    public RegisterSocialContainer(RegisterSocialModel results,String errors) {
        this.results = results;
        this.errors = errors;
    }

    public RegisterSocialModel getResults() {
        return results;
    }

    public String getErrors() {
        return errors;
    }

    @Override
    public String toString() {
        return "RegisterSocialContainer{" +
                "results=" + results +
                ", errors='" + errors + '\'' +
                '}';
    }
}
