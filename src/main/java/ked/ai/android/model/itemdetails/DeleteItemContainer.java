package ked.ai.android.model.itemdetails;

public class DeleteItemContainer {

    private String results;

    public String getResults() {
        return results;
    }
}
