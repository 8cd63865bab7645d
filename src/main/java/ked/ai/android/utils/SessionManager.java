/*
 * LOGIN_KEYS links three things to one list of preference keys: the parameters of
 * createLoginSession, the map built by getUserDetails, and the removals in logoutUser. The three
 * stay in step only while the parameter order matches the key order. The guest keys are kept apart
 * from the login keys, so a sign-in and a guest session can be stored at the same time.
 */
package ked.ai.android.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;

/**
 * Keeps the signed-in user's details (or a guest's temporary name) in SharedPreferences.
 */
public class SessionManager {
    private static final String PREF_NAME = "MarketplacePref";
    private static final String IS_LOGIN = "IsLoggedIn";
    private static final String IS_TEMP_LOGIN = "IsTempLoggedIn";
    public static final String KEY_TEMP_USER_NAME = "temp_user_name";
    // In the order createLoginSession takes them
    private static final String[] LOGIN_KEYS = {"username", "user_id", "shop_name", "name",
            "shop_email", "shop_phone", "shop_address", "shop_postcode", "shop_country",
            "bank_details", "paypal", "bitcoin_wallet_address", "shop_state", "shop_desc",
            "shop_namespace", "shop_canvas", "avatar"};

    private SharedPreferences pref;

    public SessionManager(Context context) {
        pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public void createLoginSession(String username, String user_id, String shop_name, String name,
                                   String email, String phone, String address, String postcode,
                                   String country, String bank_details, String paypal,
                                   String bitcoin_wallet_address, String shop_state, String shop_desc,
                                   String shop_namespace, String shop_canvas, String avatar) {
        // values[i] is paired with LOGIN_KEYS[i], so email goes under shop_email, phone under
        // shop_phone, and so on. A new parameter needs a key at the same position, or the loop
        // either skips it or runs past the end of values.
        String[] values = {username, user_id, shop_name, name, email, phone, address, postcode,
                country, bank_details, paypal, bitcoin_wallet_address, shop_state, shop_desc,
                shop_namespace, shop_canvas, avatar};
        SharedPreferences.Editor editor = pref.edit();
        for (int i = 0; i < LOGIN_KEYS.length; i++) {
            editor.putString(LOGIN_KEYS[i], values[i]);
        }
        editor.putBoolean(IS_LOGIN, true);
        // commit writes before it returns, so an isLoggedIn call made straight afterwards already
        // sees true.
        editor.commit();
    }

    public void createTempSession(String temp_user_name) {
        pref.edit()
                .putString(KEY_TEMP_USER_NAME, temp_user_name)
                .putBoolean(IS_TEMP_LOGIN, true)
                .commit();
    }

    public HashMap<String, String> getUserDetails() {
        HashMap<String, String> user = new HashMap<String, String>();
        for (String key : LOGIN_KEYS) {
            // A key that was never written comes back as null in the map.
            user.put(key, pref.getString(key, null));
        }
        // The guest name is added as well, so the map holds every login key plus temp_user_name.
        user.put(KEY_TEMP_USER_NAME, pref.getString(KEY_TEMP_USER_NAME, null));
        return user;
    }

    public boolean isLoggedIn() {
        return pref.getBoolean(IS_LOGIN, false);
    }

    public boolean isTempLoggedIn() {
        return pref.getBoolean(IS_TEMP_LOGIN, false);
    }

    /** Clears the signed-in user; the guest name stays, so the app goes on as that guest. */
    public void logoutUser() {
        SharedPreferences.Editor editor = pref.edit();
        for (String key : LOGIN_KEYS) {
            editor.remove(key);
        }
        // IS_TEMP_LOGIN is not removed, so isTempLoggedIn still returns true after logout if it
        // did before.
        editor.remove(IS_LOGIN);
        editor.commit();
    }
}
