/*
 * Holds two thumbnail references, image50 and image100, as strings with getters and setters; it is
 * Serializable, and toString prints them inside square brackets.
 */
package ked.ai.android.model.itemdetails;

import java.io.Serializable;

public class ThumbnailModel implements Serializable {
    private String image50, image100;

    public String getImage50() {
        return image50;
    }

    public String getImage100() {
        return image100;
    }

    public void setImage50(String image50) {
        this.image50 = image50;
    }

    public void setImage100(String image100) {
        this.image100 = image100;
    }

    @Override
    public String toString() {
        return "ThumbnailModel [image50=" + image50 + ", image100=" + image100 + "]";
    }
}
