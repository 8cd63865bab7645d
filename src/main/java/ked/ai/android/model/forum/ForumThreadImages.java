/*
 * Pairs two image references for a forum thread, stored as strings under image128 and image640,
 * each with a getter and setter, and a toString that quotes both.
 */
package ked.ai.android.model.forum;

public class ForumThreadImages {
    private String image128;
    private String image640;

    public String getImage128() {
        return image128;
    }

    public void setImage128(String image128) {
        this.image128 = image128;
    }

    public String getImage640() {
        return image640;
    }

    public void setImage640(String image640) {
        this.image640 = image640;
    }

    @Override
    public String toString() {
        return "ForumThreadImages{" +
                "image128='" + image128 + '\'' +
                ", image640='" + image640 + '\'' +
                '}';
    }
}
