/*
 * Plain mutable record of one list entry: an id plus vanity URL, name and description, all kept as
 * strings with getters, setters and a debug string.
 */
package ked.ai.android.model.list;

public class CustomListModel {

    /**
     * The id is a String, not a number, so any numeric comparison or ordering needs parsing by the
     * caller and fails on non-numeric text.
     */
    private String id;
    private String vanity_url;
    private String vanity_name;
    private String vanity_description;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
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

    public String getVanity_description() {
        return vanity_description;
    }

    public void setVanity_description(String vanity_description) {
        this.vanity_description = vanity_description;
    }

    @Override
    public String toString() {
        // Each string field is wrapped in single quotes, which makes leading or trailing spaces in
        // a value visible in the output.
        return "CustomListModel{" +
                "id='" + id + '\'' +
                ", vanity_url='" + vanity_url + '\'' +
                ", vanity_name='" + vanity_name + '\'' +
                ", vanity_description='" + vanity_description + '\'' +
                '}';
    }
}
