package ked.ai.android.model.forum;

public class ForumThreadContainer {

    private ForumThreadModel results;

    public ForumThreadModel getResults() {
        return results;
    }
}
