/*
 * Mutable record for one vanity entry: its id, URL, name and a count, each a String with a getter
 * and a setter, plus a debug string.
 */
package ked.ai.android.model.usershop;

public class UserVanitiesModel {

    private String vanity_id;
    private String vanity_url;
    private String vanity_name;
    /**
     * count is a String, not an int, so totals or sorting by it need parsing;
     * Integer.parseInt("12") gives 12, while a null or non-numeric value throws
     * NumberFormatException.
     */
    private String count;

    public String getVanity_id() {
        return vanity_id;
    }

    public void setVanity_id(String vanity_id) {
        this.vanity_id = vanity_id;
    }

    public String getVanity_url() {
        return vanity_url;
    }

    public void setVanity_url(String vanity_url) {
        this.vanity_url = vanity_url;
    }

    public String getVanity_name() {
        return vanity_name;
    }

    public void setVanity_name(String vanity_name) {
        this.vanity_name = vanity_name;
    }

    public String getCount() {
        return count;
    }

    public void setCount(String count) {
        this.count = count;
    }

    @Override
    public String toString() {
        return "UserVanitiesModel{" +
                "vanity_id='" + vanity_id + '\'' +
                ", vanity_url='" + vanity_url + '\'' +
                ", vanity_name='" + vanity_name + '\'' +
                ", count='" + count + '\'' +
                '}';
    }
}
