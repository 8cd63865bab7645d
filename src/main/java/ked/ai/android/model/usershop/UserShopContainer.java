/*
 * Holds a single UserShopModel result passed in at construction, and carries no errors string.
 */
package ked.ai.android.model.usershop;

public class UserShopContainer {

    /**
     * Null if the constructor received null, since nothing checks it.
     */
    UserShopModel results;

    public UserShopContainer(UserShopModel results) {
        this.results = results;
    }

    public UserShopModel getResults() {
        return results;
    }

    @Override
    public String toString() {
        return "UserShopContainer{" +
                "results=" + results +
                '}';
    }
}
