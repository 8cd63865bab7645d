package ked.ai.android.model.gotonamespace;

public class GotoModel {

    private String user_id;

    public String getUser_id() {
        return user_id;
    }
}
