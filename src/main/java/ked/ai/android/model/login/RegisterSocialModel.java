package ked.ai.android.model.login;

public class RegisterSocialModel {

    private String user_id;
    private String name;
    private String email;
    private String phone;
    private String address;
    private String postcode;
    private String country;
    private String bank_details;
    private String shop_name;
    private String shop_state;
    private String shop_desc;
    private String shop_namespace;
    private String shop_canvas;
    private String avatar;

    public String getUser_id() {
        return user_id;
    }

    public String getName() {
        return name;
    }

    public String getEmail() {
        return email;
    }

    public String getPhone() {
        return phone;
    }

    public String getAddress() {
        return address;
    }

    public String getPostcode() {
        return postcode;
    }

    public String getCountry() {
        return country;
    }

    public String getBank_details() {
        return bank_details;
    }

    public String getShop_name() {
        return shop_name;
    }

    public String getShop_state() {
        return shop_state;
    }

    public String getShop_desc() {
        return shop_desc;
    }

    public String getShop_namespace() {
        return shop_namespace;
    }

    public String getShop_canvas() {
        return shop_canvas;
    }

    public String getAvatar() {
        return avatar;
    }
}
