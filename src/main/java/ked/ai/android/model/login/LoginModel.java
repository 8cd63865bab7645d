/*
 * Wrapper whose results field holds one LoginDetailsModel, set only by reflection.
 */
package ked.ai.android.model.login;

public class LoginModel {

    private LoginDetailsModel results;

    public LoginDetailsModel getResults() {
        return results;
    }
}
