/*
 * Wrapper for one result string, which Authenticate passes on as the encrypted or decrypted text.
 */
package ked.ai.android.model.ninja;

public class NinjaContainer {

    private String results;

    public String getResults() {
        return results;
    }
}
