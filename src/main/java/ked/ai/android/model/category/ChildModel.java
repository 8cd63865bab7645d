package ked.ai.android.model.category;

import java.io.Serializable;

public class ChildModel implements Serializable {

    private String childId;
    private String title;
    private String count;

    public String getChildId() {
        return childId;
    }

    public void setChildId(String childId) {
        this.childId = childId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCount() {
        return count;
    }

    public void setCount(String count) {
        this.count = count;
    }
}
