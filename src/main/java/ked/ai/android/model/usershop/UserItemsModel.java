/*
 * Mutable bean for one item in a user's shop: id, name, price, category name and id, and a
 * ThumbnailModel. It also holds a UserShopModel under results. UserShopModel in turn lists
 * UserItemsModel entries, so the two types can nest inside each other.
 */
package ked.ai.android.model.usershop;

import ked.ai.android.model.itemdetails.ThumbnailModel;

public class UserItemsModel {

    private String item_id;
    private String item_name;
    private String item_price;
    private String category_name;
    private String category_id;
    private ThumbnailModel item_thumbnail;
    private UserShopModel results;

    public String getItem_id() {
        return item_id;
    }

    public void setItem_id(String item_id) {
        this.item_id = item_id;
    }

    public String getItem_name() {
        return item_name;
    }

    public void setItem_name(String item_name) {
        this.item_name = item_name;
    }

    public String getItem_price() {
        return item_price;
    }

    public void setItem_price(String item_price) {
        this.item_price = item_price;
    }

    public String getCategory_name() {
        return category_name;
    }

    public void setCategory_name(String category_name) {
        this.category_name = category_name;
    }

    /**
     * category_id has a getter but no setter, so only reflection can fill it.
     */
    public String getCategory_id() {
        return category_id;
    }

    public ThumbnailModel getItem_thumbnail() {
        return item_thumbnail;
    }

    public void setItem_thumbnail(ThumbnailModel item_thumbnail) {
        this.item_thumbnail = item_thumbnail;
    }

    public UserShopModel getResults() {
        return results;
    }

    public void setResults(UserShopModel results) {
        this.results = results;
    }
}
