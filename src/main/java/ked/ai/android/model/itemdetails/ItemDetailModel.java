package ked.ai.android.model.itemdetails;

import java.io.Serializable;
import java.util.ArrayList;

public class ItemDetailModel implements Serializable {

    private String item_id;
    private String item_name;
    private String item_description;
    private String item_price;
    private String item_tags;
    private String item_condition;
    private String category_id;
    private String shop_name;
    private String user_email;
    private String user_phone;
    private ArrayList<ItemDetailModelExploded> item_details;
    private ArrayList<ItemImageModel> images;

    public String getItem_id() {
        return item_id;
    }

    public String getItem_name() {
        return item_name;
    }

    public String getItem_description() {
        return item_description;
    }

    public String getItem_price() {
        return item_price;
    }

    public String getItem_tags() {
        return item_tags;
    }

    public String getItem_condition() {
        return item_condition;
    }

    public String getCategory_id() {
        return category_id;
    }

    public String getShop_name() {
        return shop_name;
    }

    public String getUser_email() {
        return user_email;
    }

    public String getUser_phone() {
        return user_phone;
    }

    public ArrayList<ItemDetailModelExploded> getItem_details() {
        return item_details;
    }

    public ArrayList<ItemImageModel> getImages() {
        return images;
    }
}
