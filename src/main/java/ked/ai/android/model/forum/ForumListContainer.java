package ked.ai.android.model.forum;

import java.util.ArrayList;

public class ForumListContainer {

    private ArrayList<ForumListModel> results;

    public ArrayList<ForumListModel> getResults() {
        return results;
    }
}
