package ked.ai.android.model.category;

import java.io.Serializable;
import java.util.List;

public class CategoryChildHolder implements Serializable {

    private List<ChildModel> childList;

    public List<ChildModel> getChildList() {
        return childList;
    }

    public void setChildList(List<ChildModel> childList) {
        this.childList = childList;
    }
}
