/*
 * Mutable pair of strings for one profile row, a title and its content. Neither value is checked.
 */
package ked.ai.android.model.usershop;

public class UserProfileModel {

    private String rowTitle;
    private String rowContent;

    public String getRowTitle() {
        return rowTitle;
    }

    public void setRowTitle(String rowTitle) {
        this.rowTitle = rowTitle;
    }

    public String getRowContent() {
        return rowContent;
    }

    public void setRowContent(String rowContent) {
        this.rowContent = rowContent;
    }
}
