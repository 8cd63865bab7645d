/*
 * Mutable bean for one category in a user's shop: an id, a name and a count. All three are
 * strings, so the count must be parsed before any arithmetic.
 */
package ked.ai.android.model.usershop;

public class UserCategoriesModel {

    private String category_id;
    private String category_name;
    private String count;

    public String getCategory_id() {
        return category_id;
    }

    public void setCategory_id(String category_id) {
        this.category_id = category_id;
    }

    public String getCategory_name() {
        return category_name;
    }

    public void setCategory_name(String category_name) {
        this.category_name = category_name;
    }

    public String getCount() {
        return count;
    }

    public void setCount(String count) {
        this.count = count;
    }
}
