/*
 * Describes one item image as six strings: an id plus image50, image100, resized, original and
 * primary, each with a getter and setter. It implements Serializable so it can go through Java
 * serialization, and toString lists every field.
 */
package ked.ai.android.model.itemdetails;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ItemImageModel implements Serializable {
    /**
     * Gson fills image_id from the JSON key id because of this annotation; the other fields keep
     * their own names as keys.
     */
    @SerializedName("id")
    private String image_id;
    /**
     * primary is kept as a string like the others, not as a boolean.
     */
    private String image50, image100, resized, original, primary;

    @Override
    public String toString() {
        return "ItemImageModel{" +
                "image_id='" + image_id + '\'' +
                ", image50='" + image50 + '\'' +
                ", image100='" + image100 + '\'' +
                ", resized='" + resized + '\'' +
                ", original='" + original + '\'' +
                ", primary='" + primary + '\'' +
                '}';
    }

    public String getPrimary() {
        return primary;
    }

    public void setPrimary(String primary) {
        this.primary = primary;
    }

    public String getImage_id() {
        return image_id;
    }

    public void setImage_id(String image_id) {
        this.image_id = image_id;
    }

    public String getImage50() {
        return image50;
    }

    public void setImage50(String image50) {
        this.image50 = image50;
    }

    public String getImage100() {
        return image100;
    }

    public void setImage100(String image100) {
        this.image100 = image100;
    }

    public String getResized() {
        return resized;
    }

    public void setResized(String resized) {
        this.resized = resized;
    }

    public String getOriginal() {
        return original;
    }

    public void setOriginal(String original) {
        this.original = original;
    }
}
