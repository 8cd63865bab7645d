package ked.ai.android.model.login;

/** The account a registration answers with: the same fields as a logged-in user's details. */
public class RegisterSocialModel extends LoginDetailsModel {
}
