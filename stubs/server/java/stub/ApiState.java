/*
 * Stand-in for the app's web API, written for this project: the in-memory state, seeded from
 * /stub-data.json, and the reversible encryption (AES-GCM, key made per instance) the API uses.
 */
package stub;

import com.google.gson.Gson;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ApiState {

    public static class User {
        public int id, is_verified;
        public String username, password, name, email, phone, address, postcode, state, country,
                bank_details, paypal, bitcoin, shop_name, namespace, description, canvas, avatar, trust_level, fb_id;
    }

    public static class Category {
        public int id;
        public String name;
        public List<Category> children = new ArrayList<>();
    }

    public static class Item {
        public int id, user_id, category_id;
        public String name, description, price, condition, tags, type, created_at;
        public List<Integer> photos = new ArrayList<>();
    }

    public static class Vanity {
        public int id, user_id;
        public String url, name, description;
        public List<Integer> items = new ArrayList<>();
    }

    /** A forum thread, a comment or a chat message; guests have no user_id but a temp_name. */
    public static class Post {
        public int id;
        public Integer user_id;
        public String temp_name, title, description, message, created_at;
        public List<Post> comments = new ArrayList<>();
    }

    public List<User> users;
    public List<Category> categories;
    public List<Item> items;
    public List<Vanity> vanities;
    public List<Post> threads, chat;
    /** photo id -> uploaded bytes; photos without an entry show the placeholder image */
    public transient Map<Integer, byte[]> uploads = new HashMap<>();

    private static final SecureRandom RANDOM = new SecureRandom();
    private final transient SecretKeySpec key;

    public ApiState() {
        byte[] k = new byte[16];
        RANDOM.nextBytes(k);
        key = new SecretKeySpec(k, "AES");
    }

    /** Loads the seed data again; the key stays. */
    public synchronized ApiState reset() {
        try (Reader in = new InputStreamReader(ApiState.class.getResourceAsStream("/stub-data.json"), StandardCharsets.UTF_8)) {
            ApiState s = new Gson().fromJson(in, ApiState.class);
            users = s.users;
            categories = s.categories;
            items = s.items;
            vanities = s.vanities;
            threads = s.threads;
            chat = s.chat;
            uploads = new HashMap<>();
            return this;
        } catch (Exception e) {
            throw new IllegalStateException("cannot read /stub-data.json", e);
        }
    }

    public String encrypt(String plain) {
        try {
            byte[] iv = new byte[12];
            RANDOM.nextBytes(iv);
            Cipher c = Cipher.getInstance("AES/GCM/NoPadding");
            c.init(Cipher.ENCRYPT_MODE, key, new GCMParameterSpec(128, iv));
            byte[] ct = c.doFinal(plain.getBytes(StandardCharsets.UTF_8));
            byte[] out = new byte[iv.length + ct.length];
            System.arraycopy(iv, 0, out, 0, iv.length);
            System.arraycopy(ct, 0, out, iv.length, ct.length);
            return Base64.getUrlEncoder().withoutPadding().encodeToString(out);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The plain text, or null when the text was not made by encrypt with this key. */
    public String decrypt(String text) {
        try {
            byte[] in = Base64.getUrlDecoder().decode(text);
            Cipher c = Cipher.getInstance("AES/GCM/NoPadding");
            c.init(Cipher.DECRYPT_MODE, key, new GCMParameterSpec(128, in, 0, 12));
            return new String(c.doFinal(in, 12, in.length - 12), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }
}
