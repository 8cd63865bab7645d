/*
 * Mutable bean for one seller in a marketplace listing: user id, name, shop name and description,
 * avatar, a total, a trust level and a verification flag. Every setter stores its argument
 * unchanged, and nothing here relates one field to another.
 */
package ked.ai.android.model.marketplace;

public class MarketplaceModel {

    private String user_id;
    private String name;
    private String shop_name;
    private String shop_desc;
    private String avatar;
    /**
     * The total is kept as a String, so any count or sum it holds must be parsed by whoever reads
     * it.
     */
    private String total;
    private String trust_level;
    /**
     * This is an int, not a boolean, and the class gives no meaning to particular values; readers
     * decide how to interpret it.
     */
    private int is_verified;

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getShop_name() {
        return shop_name;
    }

    public void setShop_name(String shop_name) {
        this.shop_name = shop_name;
    }

    public String getShop_desc() {
        return shop_desc;
    }

    public void setShop_desc(String shop_desc) {
        this.shop_desc = shop_desc;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getTotal() {
        return total;
    }

    public void setTotal(String total) {
        this.total = total;
    }

    public String getTrust_level() {
        return trust_level;
    }

    public void setTrust_level(String trust_level) {
        this.trust_level = trust_level;
    }

    public int getIs_verified() {
        return is_verified;
    }

    public void setIs_verified(int is_verified) {
        this.is_verified = is_verified;
    }
}
