/*
 * Describes one image with a filename and two further string fields, primary_image and rotate,
 * each with a getter and a setter and shown in toString.
 */
package ked.ai.android.model.usershop;

public class VanityItemsDetailImagesModel {

    private String filename;
    /**
     * Stored as text with no parsing or validation, so whatever form the source supplies is passed
     * through unchanged to callers.
     */
    private String primary_image;
    private String rotate;

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public String getPrimary_image() {
        return primary_image;
    }

    public void setPrimary_image(String primary_image) {
        this.primary_image = primary_image;
    }

    public String getRotate() {
        return rotate;
    }

    public void setRotate(String rotate) {
        this.rotate = rotate;
    }

    @Override
    public String toString() {
        return "VanityItemsDetailImagesModel{" +
                "filename='" + filename + '\'' +
                ", primary_image='" + primary_image + '\'' +
                ", rotate='" + rotate + '\'' +
                '}';
    }
}
