/*
 * Stand-in for the app's web API, written for this project: the route table. Host names do not
 * matter, only paths. Every answer is computed from ApiState and every write changes it; failures
 * answer an HTTP error status with {"errors": "..."}. Lists the app pages hold PAGE_SIZE rows.
 */
package stub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import stub.ApiServer.Req;
import stub.ApiServer.Resp;
import stub.ApiState.Category;
import stub.ApiState.Item;
import stub.ApiState.Post;
import stub.ApiState.User;
import stub.ApiState.Vanity;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class ApiHandler implements ApiServer.Handler {

    public static final int PAGE_SIZE = 5;
    public static final String IMAGES = "http://shop.example/images/";
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    private interface Route { Object run(Req r, Map<String, String> p, Matcher m) throws Exception; }

    /** Ends a request with an error status and {"errors": message}. */
    static final class Fail extends RuntimeException {
        final int status;
        Fail(int status, String message) { super(message); this.status = status; }
    }

    private final ApiState s;
    private final byte[] placeholder = placeholderPng();
    private final List<Object[]> routes = new ArrayList<>();   // {method, pattern, route}

    ApiHandler(ApiState state) {
        s = state;
        on("GET", "/android/home", (r, p, m) -> home());
        on("GET", "/images/photo/(\\d+)\\.jpg", (r, p, m) -> photo(num(m.group(1))));
        on("GET", "/images/[\\w-]+\\.png", (r, p, m) -> image(placeholder));
        // browsing
        on("GET", "/api/v2/latest", (r, p, m) -> paged(newest(s.items.stream()), p, this::itemRow));
        on("GET", "/api/v2/categories", (r, p, m) -> m("results", map(s.categories, this::categoryRow)));
        on("GET", "/api/v2/category/(\\d+)", (r, p, m) -> m("results", map(itemsIn(category(num(m.group(1)))), this::itemRow)));
        on("GET", "/api/v2/marketplace", (r, p, m) -> paged(s.users, p, this::shopRow));
        on("GET", "/api/v2/search", (r, p, m) -> search(p));
        on("GET", "/api/v2/goto/(.+)", (r, p, m) -> goTo(URLDecoder.decode(m.group(1), StandardCharsets.UTF_8)));
        on("GET", "/api/v2/item/(\\d+)/[^/]*", (r, p, m) -> m("results", itemDetail(item(num(m.group(1))))));
        on("POST", "/api/v2/shop/(\\d+)", (r, p, m) -> m("results", shop(user(num(m.group(1))))));
        on("GET", "/api/v2/user/vanity/(\\d+)", (r, p, m) -> m("results", vanityItems(vanity(num(m.group(1))))));
        on("POST", "/api/v2/test_encryption", (r, p, m) -> m("results", s.encrypt(need(p, "string"))));
        on("POST", "/api/v2/test_decryption", (r, p, m) -> m("results", decrypted(need(p, "string"))));
        // account
        on("POST", "/api/v2/register", (r, p, m) -> m("results", details(register(p, need(p, "username")))));
        on("POST", "/api/v2/register/social", (r, p, m) -> m("results", details(registerSocial(p))));
        on("POST", "/api/v2/login", (r, p, m) -> m("results", m("results", details(login(p)))));
        on("POST", "/api/v2/login/social", (r, p, m) -> m("results", details(
                find(s.users, u -> need(p, "fb_id").equals(u.fb_id), "Facebook account"))));
        on("POST", "/api/v2/logout", (r, p, m) -> m("results", "Logged out " + user(num(need(p, "user_id"))).username));
        on("POST", "/api/v2/setting", (r, p, m) -> m("results", details(user(encId(p, "user_id")))));
        on("POST", "/api/v2/setting/set", (r, p, m) -> saveSettings(user(encId(p, "user_id")), p));
        on("POST", "/api/v2/setting/change_password", (r, p, m) -> changePassword(user(encId(p, "user_id")), p));
        // seller
        on("POST", "/api/v2/item/new", (r, p, m) -> newItem(r.multipart()));
        on("POST", "/api/item/upload_image", (r, p, m) -> addPhoto(r.multipart()));
        on("POST", "/api/v2/item/edit", (r, p, m) -> editItem(item(encId(p, "item_id")), p));
        on("POST", "/api/v2/item/delete", (r, p, m) -> deleteItem(item(encId(p, "item_id"))));
        on("GET", "/api/v2/user/vanities/(\\d+)", (r, p, m) -> m("results", map(vanitiesOf(user(num(m.group(1))).id), v -> m(
                "id", str(v.id), "vanity_url", v.url, "vanity_name", v.name, "vanity_description", v.description))));
        on("POST", "/api/v2/user/vanity/new", (r, p, m) -> newVanity(user(encId(p, "user_id")), p));
        on("POST", "/api/v2/user/vanity/edit", (r, p, m) -> editVanity(vanity(encId(p, "vanity_id")), p));
        // community
        on("GET", "/api/v2/forum", (r, p, m) -> paged(byIdDesc(s.threads), p, this::threadRow));
        on("GET", "/api/v2/forum/details/(\\d+)", (r, p, m) -> m("results", threadDetail(thread(num(m.group(1))))));
        on("POST", "/api/v2/forum/comment", (r, p, m) -> comment(thread(num(need(p, "forum_id"))), p));
        on("GET", "/api/v2/chat", (r, p, m) -> m("results", map(s.chat.stream()
                .filter(c -> c.id >= num(p.getOrDefault("last_id", "0"))).collect(Collectors.toList()), this::postRow)));
        on("POST", "/api/v2/chat/new", (r, p, m) -> chat(p));
    }

    private void on(String method, String regex, Route route) {
        routes.add(new Object[]{method, Pattern.compile(regex), route});
    }

    @Override
    public Resp handle(Req r) throws Exception {
        synchronized (s) {
            try {
                for (Object[] route : routes) {
                    Matcher m = ((Pattern) route[1]).matcher(r.path);
                    if (route[0].equals(r.method) && m.matches()) {
                        Object answer = ((Route) route[2]).run(r, r.form(), m);
                        if (answer instanceof Resp) return (Resp) answer;
                        if (answer instanceof String) return new Resp(200, "text/html; charset=utf-8", ((String) answer).getBytes(StandardCharsets.UTF_8));
                        return json(200, answer);
                    }
                }
                throw new Fail(404, "No such page: " + r.method + " " + r.path);
            } catch (Fail f) {
                return json(f.status, m("errors", f.getMessage()));
            }
        }
    }

    // ---- answers ----

    private String home() {
        StringBuilder b = new StringBuilder("<html><head><title>Home</title></head><body><h1>Shops</h1><ul>");
        for (User u : s.users) {
            b.append("<li><a href=\"inapp://").append(u.id).append("\">").append(esc(u.shop_name)).append("</a> ")
                    .append(esc(u.description)).append(" (").append(itemsOf(u.id).size()).append(" items)</li>");
        }
        return b.append("</ul></body></html>").toString();
    }

    private Resp photo(int id) {
        if (s.items.stream().noneMatch(i -> i.photos.contains(id))) throw new Fail(404, "Photo not found");
        return image(s.uploads.getOrDefault(id, placeholder));
    }

    private Map<String, Object> search(Map<String, String> p) {
        String q = need(p, "q").toLowerCase();
        List<Item> hits = newest(s.items.stream().filter(i -> (i.name + " " + i.description + " " + i.tags + " "
                + categoryName(i.category_id)).toLowerCase().contains(q)));
        if (hits.isEmpty()) throw new Fail(404, "No item found");
        int page = page(p);
        return m("results", map(slice(hits, page), this::itemRow), "current", str(page),
                "last", str(lastPage(hits.size())), "total", str(hits.size()), "per_page", str(PAGE_SIZE));
    }

    private Map<String, Object> goTo(String namespace) {
        User u = find(s.users, x -> namespace.equalsIgnoreCase(x.namespace), "Shop");
        return m("results", m("user_id", str(u.id)));
    }

    private Map<String, Object> itemDetail(Item i) {
        User u = user(i.user_id);
        List<Object> details = List.of(m("hint", "Description", "content", i.description), m("hint", "Price", "content", i.price),
                m("hint", "Condition", "content", i.condition), m("hint", "Category", "content", categoryName(i.category_id)),
                m("hint", "Tags", "content", i.tags), m("hint", "Item ID", "content", str(i.id)));
        List<Object> images = new ArrayList<>();
        for (int k = 0; k < i.photos.size(); k++) {
            String url = photoUrl(i.photos.get(k));
            images.add(m("id", str(i.photos.get(k)), "image50", url, "image100", url, "resized", url, "original", url,
                    "primary", k == 0 ? "1" : "0"));
        }
        return m("item_id", str(i.id), "item_name", i.name, "item_description", i.description, "item_price", i.price,
                "item_tags", i.tags, "item_condition", i.condition, "category_id", str(i.category_id),
                "shop_name", u.shop_name, "user_email", u.email, "user_phone", phone(u),
                "item_details", details, "images", images);
    }

    private Map<String, Object> shop(User u) {
        List<Item> mine = itemsOf(u.id);
        Map<Integer, Integer> perCategory = new TreeMap<>();
        for (Item i : mine) perCategory.merge(i.category_id, 1, Integer::sum);
        List<Object> categories = new ArrayList<>();
        perCategory.forEach((id, n) -> categories.add(m("category_id", str(id), "category_name", categoryName(id), "count", str(n))));
        String[][] rows = {{"Shop", u.shop_name}, {"Description", u.description}, {"Email", u.email}, {"Address", u.address},
                {"State", u.state}, {"Postcode", u.postcode}, {"Country", u.country}, {"Bank details", u.bank_details},
                {"PayPal", u.paypal}, {"Bitcoin", u.bitcoin}};
        return m("user_id", str(u.id), "name", u.name, "shop_name", u.shop_name, "shop_canvas", IMAGES + u.canvas,
                "user_items", map(mine, i -> m("item_id", str(i.id), "item_name", i.name, "item_price", i.price,
                        "category_name", categoryName(i.category_id), "category_id", str(i.category_id),
                        "item_thumbnail", m("image50", thumb(i), "image100", thumb(i)))),
                "user_categories", categories,
                "vanities", map(vanitiesOf(u.id), v -> m("vanity_id", str(v.id), "vanity_url", v.url,
                        "vanity_name", v.name, "count", str(itemsOf(v).size()))),
                "user_profile", map(List.of(rows), row -> m("rowTitle", row[0], "rowContent", row[1])));
    }

    private Map<String, Object> vanityItems(Vanity v) {
        List<Item> listed = itemsOf(v);
        return m("vanity_items", map(listed, i -> str(i.id)), "items", m("results", map(listed, i -> m(
                "item_id", str(i.id), "name", i.name, "category", categoryName(i.category_id), "price", i.price,
                "images", map(i.photos, id -> m("filename", photoUrl(id), "primary_image", id.equals(i.photos.get(0)) ? "1" : "0",
                        "rotate", "0"))))));
    }

    private String decrypted(String text) {
        if ("0".equals(text)) return "";        // "0" is how the API hands out "no phone"
        String plain = s.decrypt(text);
        if (plain == null) throw new Fail(400, "Cannot decrypt");
        return plain;
    }

    private User register(Map<String, String> p, String username) {
        if (s.users.stream().anyMatch(u -> username.equalsIgnoreCase(u.username))) throw new Fail(400, "Username already taken");
        User u = new User();
        u.id = s.users.stream().mapToInt(x -> x.id).max().orElse(0) + 1;
        u.username = username;
        u.password = p.get("fb_id") == null ? need(p, "password") : null;
        u.name = need(p, "name");
        u.email = p.getOrDefault("email", "");
        u.phone = u.address = u.postcode = u.state = u.country = u.bank_details = u.paypal = u.bitcoin = u.description = "";
        u.shop_name = u.name;
        u.namespace = username;
        u.canvas = "canvas-default.png";
        u.avatar = "avatar-default.png";
        u.trust_level = "0";
        s.users.add(u);
        return u;
    }

    private User registerSocial(Map<String, String> p) {
        String fbId = need(p, "fb_id");
        if (s.users.stream().anyMatch(u -> fbId.equals(u.fb_id))) throw new Fail(400, "Facebook account already registered");
        User u = register(p, p.getOrDefault("username", fbId));
        u.fb_id = fbId;
        return u;
    }

    private User login(Map<String, String> p) {
        String username = need(p, "username"), password = s.decrypt(need(p, "password"));
        return find(s.users, u -> username.equalsIgnoreCase(u.username) && u.password != null && u.password.equals(password),
                "Username/Password Incorrect", 401);
    }

    private Map<String, Object> saveSettings(User u, Map<String, String> p) {
        u.name = p.getOrDefault("name", u.name);
        u.email = p.getOrDefault("email", u.email);
        u.phone = p.getOrDefault("phone", u.phone);
        u.address = p.getOrDefault("address", u.address);
        u.state = p.getOrDefault("shop_state", u.state);
        u.postcode = p.getOrDefault("postcode", u.postcode);
        u.country = p.getOrDefault("country", u.country);
        u.namespace = p.getOrDefault("shop_namespace", u.namespace);
        u.shop_name = p.getOrDefault("shop_name", u.shop_name);
        u.description = p.getOrDefault("shop_desc", u.description);
        u.bank_details = p.getOrDefault("bank_details", u.bank_details);
        u.paypal = p.getOrDefault("paypal", u.paypal);
        u.bitcoin = p.getOrDefault("bitcoin_wallet_address", u.bitcoin);
        return m("results", "Settings saved");
    }

    private Map<String, Object> changePassword(User u, Map<String, String> p) {
        if (u.password == null || !u.password.equals(p.get("current_password"))) {
            return m("results", "", "errors", "Current password is incorrect");
        }
        u.password = need(p, "new_password");
        return m("results", "Password changed", "errors", "");
    }

    private Map<String, Object> newItem(Map<String, Req.Part> parts) {
        Item i = new Item();
        i.id = s.items.stream().mapToInt(x -> x.id).max().orElse(0) + 1;
        i.user_id = user(decId(text(parts, "user_id"), "user_id")).id;
        i.category_id = s.categories.get(0).id;
        i.name = "New item";
        i.price = "0";
        i.condition = "New";
        i.description = i.tags = "";
        i.created_at = LocalDateTime.now().format(TIME);
        i.photos.add(newPhoto(parts));
        s.items.add(i);
        return m("results", "Item uploaded", "item_id", str(i.id));
    }

    private Map<String, Object> addPhoto(Map<String, Req.Part> parts) {
        user(decId(text(parts, "user_id"), "user_id"));
        String itemId = text(parts, "item_id");
        Item i = item(itemId.matches("\\d+") ? num(itemId) : decId(itemId, "item_id"));
        i.photos.add(newPhoto(parts));
        return m("results", "Photo added");
    }

    private Map<String, Object> editItem(Item i, Map<String, String> p) {
        if (p.get("category_id") != null) i.category_id = category(num(p.get("category_id"))).id;
        i.type = p.getOrDefault("item_type", i.type);
        i.name = p.getOrDefault("name", i.name);
        i.description = p.getOrDefault("description", i.description);
        i.price = p.getOrDefault("price", i.price);
        i.condition = p.getOrDefault("item_condition", i.condition);
        i.tags = p.getOrDefault("tags", i.tags);
        return m("results", "Item updated", "errors", "");
    }

    private Map<String, Object> deleteItem(Item i) {
        s.items.remove(i);
        i.photos.forEach(s.uploads::remove);
        s.vanities.forEach(v -> v.items.remove(Integer.valueOf(i.id)));
        return m("results", "Item deleted");
    }

    private Map<String, Object> newVanity(User u, Map<String, String> p) {
        Vanity v = new Vanity();
        v.id = s.vanities.stream().mapToInt(x -> x.id).max().orElse(0) + 1;
        v.user_id = u.id;
        v.url = need(p, "vanity_url");
        v.name = need(p, "vanity_name");
        v.description = p.getOrDefault("vanity_description", "");
        s.vanities.add(v);
        return m("results", "List created", "vanity_id", str(v.id));
    }

    private Map<String, Object> editVanity(Vanity v, Map<String, String> p) {
        v.url = p.getOrDefault("vanity_url", v.url);
        v.name = p.getOrDefault("vanity_name", v.name);
        v.description = p.getOrDefault("vanity_description", v.description);
        return m("results", "List saved", "errors", "");
    }

    private Map<String, Object> threadRow(Post t) {
        return m("id", str(t.id), "title", t.title, "description", t.description.replaceAll("<[^>]*>", " ").trim(),
                "ago", ago(t.created_at), "created_at", t.created_at, "owner_id", str(t.user_id), "owner_avatar", avatar(t));
    }

    private Map<String, Object> threadDetail(Post t) {
        return m("title", t.title, "description2", t.description, "comments", map(t.comments, this::postRow));
    }

    private Map<String, Object> comment(Post thread, Map<String, String> p) {
        thread.comments.add(post(p, s.threads.stream().flatMap(t -> t.comments.stream())));
        return m("results", "Comment posted");
    }

    private Map<String, Object> chat(Map<String, String> p) {
        s.chat.add(post(p, s.chat.stream()));
        return m("results", "Message sent");
    }

    /** A new comment or chat message from the params: a member's encrypted user_id, or "0" and a temp_name. */
    private Post post(Map<String, String> p, Stream<Post> siblings) {
        Post c = new Post();
        c.id = siblings.mapToInt(x -> x.id).max().orElse(0) + 1;
        if ("0".equals(need(p, "user_id"))) c.temp_name = need(p, "temp_name");
        else c.user_id = user(encId(p, "user_id")).id;
        c.message = need(p, "message");
        c.created_at = LocalDateTime.now().format(TIME);
        return c;
    }

    private Map<String, Object> postRow(Post c) {
        return m("id", str(c.id), "name", c.user_id == null ? c.temp_name : user(c.user_id).name, "avatar", avatar(c),
                "message", c.message, "ago", ago(c.created_at), "created_at", c.created_at);
    }

    // ---- rows ----

    private Map<String, Object> itemRow(Item i) {
        return m("item_id", str(i.id), "user_id", str(i.user_id), "name", i.name, "category", categoryName(i.category_id),
                "price", i.price, "thumbnail", m("image50", thumb(i), "image100", thumb(i)));
    }

    private Map<String, Object> categoryRow(Category c) {
        Map<String, Object> row = m("category_id", str(c.id), "name", c.name, "count", str(itemsIn(c).size()));
        // no children: a non-array, as the app's child deserializer expects
        row.put("child", c.children.isEmpty() ? "" : map(c.children, k -> m("childId", str(k.id), "title", k.name, "count", str(itemsIn(k).size()))));
        return row;
    }

    private Map<String, Object> shopRow(User u) {
        return m("user_id", str(u.id), "name", u.name, "shop_name", u.shop_name, "shop_desc", u.description,
                "avatar", IMAGES + u.avatar, "total", str(itemsOf(u.id).size()), "trust_level", u.trust_level,
                "is_verified", u.is_verified);
    }

    /** The account fields the login, register, social and setting answers share. */
    private Map<String, Object> details(User u) {
        return m("user_id", str(u.id), "username", u.username, "name", u.name, "email", u.email, "phone", phone(u),
                "address", u.address, "postcode", u.postcode, "country", u.country, "bank_details", u.bank_details,
                "paypal", u.paypal, "bitcoin_wallet_address", u.bitcoin, "shop_name", u.shop_name, "shop_state", u.state,
                "shop_desc", u.description, "shop_namespace", u.namespace, "shop_canvas", IMAGES + u.canvas,
                "avatar", IMAGES + u.avatar);
    }

    private <T> Map<String, Object> paged(List<T> all, Map<String, String> p, Function<T, Object> row) {
        int page = page(p);
        return m("results", map(slice(all, page), row), "current_page", page, "last_page", lastPage(all.size()));
    }

    // ---- lookups ----

    private User user(int id) { return find(s.users, u -> u.id == id, "User"); }

    private Item item(int id) { return find(s.items, i -> i.id == id, "Item"); }

    private Vanity vanity(int id) { return find(s.vanities, v -> v.id == id, "List"); }

    private Post thread(int id) { return find(s.threads, t -> t.id == id, "Thread"); }

    private Category category(int id) {
        return find(s.categories.stream().flatMap(c -> Stream.concat(Stream.of(c), c.children.stream()))
                .collect(Collectors.toList()), c -> c.id == id, "Category");
    }

    private String categoryName(int id) {
        try { return category(id).name; } catch (Fail f) { return ""; }
    }

    private List<Item> itemsIn(Category c) {
        return newest(s.items.stream().filter(i -> i.category_id == c.id || c.children.stream().anyMatch(k -> k.id == i.category_id)));
    }

    private List<Item> itemsOf(int userId) { return newest(s.items.stream().filter(i -> i.user_id == userId)); }

    private List<Item> itemsOf(Vanity v) {
        return v.items.stream().flatMap(id -> s.items.stream().filter(i -> i.id == id)).collect(Collectors.toList());
    }

    private List<Vanity> vanitiesOf(int userId) {
        return s.vanities.stream().filter(v -> v.user_id == userId).collect(Collectors.toList());
    }

    private String phone(User u) { return u.phone == null || u.phone.isEmpty() ? "0" : s.encrypt(u.phone); }

    private String avatar(Post p) { return IMAGES + (p.user_id == null ? "avatar-guest.png" : user(p.user_id).avatar); }

    private String thumb(Item i) { return i.photos.isEmpty() ? IMAGES + "no-photo.png" : photoUrl(i.photos.get(0)); }

    private static String photoUrl(int photoId) { return IMAGES + "photo/" + photoId + ".jpg"; }

    private int newPhoto(Map<String, Req.Part> parts) {
        Req.Part file = parts.values().stream().filter(x -> x.filename != null).findFirst()
                .orElseThrow(() -> new Fail(400, "No photo in the upload"));
        int id = Stream.concat(s.items.stream().flatMap(i -> i.photos.stream()), s.uploads.keySet().stream())
                .mapToInt(Integer::intValue).max().orElse(0) + 1;
        s.uploads.put(id, file.data);
        return id;
    }

    // ---- small helpers ----

    private static <T> T find(List<T> list, Predicate<T> p, String what) { return find(list, p, what + " not found", 404); }

    private static <T> T find(List<T> list, Predicate<T> p, String message, int status) {
        for (T t : list) if (p.test(t)) return t;
        throw new Fail(status, message);
    }

    private static String need(Map<String, String> p, String name) {
        String v = p.get(name);
        if (v == null || v.trim().isEmpty()) throw new Fail(400, name + " is required");
        return v;
    }

    /** An id the app sends encrypted. */
    private int encId(Map<String, String> p, String name) { return decId(need(p, name), name); }

    private int decId(String value, String name) {
        String plain = s.decrypt(value);
        if (plain == null || !plain.matches("\\d+")) throw new Fail(400, "Invalid " + name);
        return Integer.parseInt(plain);
    }

    private static int num(String v) {
        if (v == null || !v.matches("\\d{1,9}")) throw new Fail(400, "Invalid id: " + v);
        return Integer.parseInt(v);
    }

    private static String text(Map<String, Req.Part> parts, String name) {
        Req.Part part = parts.get(name);
        if (part == null) throw new Fail(400, name + " is required");
        return new String(part.data, StandardCharsets.UTF_8);
    }

    private static int page(Map<String, String> p) { return Math.max(1, num(p.getOrDefault("page", "1"))); }

    private static int lastPage(int count) { return Math.max(1, (count + PAGE_SIZE - 1) / PAGE_SIZE); }

    private static <T> List<T> slice(List<T> all, int page) {
        int from = (page - 1) * PAGE_SIZE;
        return from >= all.size() ? List.of() : all.subList(from, Math.min(all.size(), from + PAGE_SIZE));
    }

    private static List<Item> newest(Stream<Item> items) { return items.sorted(Comparator.comparingInt((Item i) -> i.id).reversed()).collect(Collectors.toList()); }

    private static List<Post> byIdDesc(List<Post> posts) {
        return posts.stream().sorted(Comparator.comparingInt((Post t) -> t.id).reversed()).collect(Collectors.toList());
    }

    private static <T> List<Object> map(List<T> list, Function<T, Object> f) { return list.stream().map(f).collect(Collectors.toList()); }

    private static Map<String, Object> m(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    private static String str(Object o) { return String.valueOf(o); }

    private static String esc(String t) { return t == null ? "" : t.replace("&", "&amp;").replace("<", "&lt;"); }

    private static String ago(String createdAt) {
        long min = Duration.between(LocalDateTime.parse(createdAt, TIME), LocalDateTime.now()).toMinutes();
        return min < 1 ? "just now" : min < 60 ? min + " minutes ago" : min < 1440 ? min / 60 + " hours ago"
                : min < 525600 ? min / 1440 + " days ago" : min / 525600 + " years ago";
    }

    private static Resp json(int status, Object o) {
        return new Resp(status, "application/json; charset=utf-8", GSON.toJson(o).getBytes(StandardCharsets.UTF_8));
    }

    private static Resp image(byte[] b) {
        return new Resp(200, b.length > 3 && b[1] == 'P' && b[2] == 'N' && b[3] == 'G' ? "image/png" : "image/jpeg", b);
    }

    private static byte[] placeholderPng() {
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 64; x++) for (int y = 0; y < 64; y++) img.setRGB(x, y, (x / 16 + y / 16) % 2 == 0 ? 0x2E86C1 : 0xECF0F1);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
