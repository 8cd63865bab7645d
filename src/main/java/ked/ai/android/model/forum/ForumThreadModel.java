package ked.ai.android.model.forum;

import java.util.ArrayList;

public class ForumThreadModel {

    private String title;
    private String description2;
    private ArrayList<ForumThreadCommentsModel> comments;

    public String getTitle() {
        return title;
    }

    public String getDescription2() {
        return description2;
    }

    public ArrayList<ForumThreadCommentsModel> getComments() {
        return comments;
    }
}
