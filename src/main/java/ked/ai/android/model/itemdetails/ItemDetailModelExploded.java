/*
 * Serializable holder for a hint string and its content string. Both have plain getters and
 * setters, and neither value is checked.
 */
package ked.ai.android.model.itemdetails;

import java.io.Serializable;

public class ItemDetailModelExploded implements Serializable {

    private String hint;
    private String content;

    public String getHint() {
        return hint;
    }

    public void setHint(String hint) {
        this.hint = hint;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
