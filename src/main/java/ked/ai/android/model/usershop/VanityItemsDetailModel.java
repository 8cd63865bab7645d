/*
 * Mutable bean for one item of a vanity listing: id, name, category and price as strings, plus a
 * list of image models. setImages keeps the list it is given rather than a copy, so later changes
 * to that list show through getImages.
 */
package ked.ai.android.model.usershop;

import java.util.ArrayList;

public class VanityItemsDetailModel {

    private String item_id;
    private String name;
    private String category;
    private String price;
    private ArrayList<VanityItemsDetailImagesModel> images;

    public String getItem_id() {
        return item_id;
    }

    public void setItem_id(String item_id) {
        this.item_id = item_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public ArrayList<VanityItemsDetailImagesModel> getImages() {
        return images;
    }

    public void setImages(ArrayList<VanityItemsDetailImagesModel> images) {
        this.images = images;
    }
}
