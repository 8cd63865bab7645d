/*
 * Robolectric tests that drive the app's screens by clicking views and reading toasts, then check
 * the stored session and the stub server's state. Each test launches activities, idles the main
 * looper or waits on a condition, and follows started activities to reach the signed-in screen.
 * The helpers at the end chain these steps. submitLogin opens drawer row 2 and presses Log in, and
 * logIn also follows the MainActivity that the login starts. settings opens drawer row 4 and then
 * one row of its list.
 */
package ked.ai.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.widget.EditText;
import android.widget.ListView;

import com.facebook.Session;
import com.facebook.SharedPreferencesTokenCachingStrategy;
import com.facebook.TokenCachingStrategy;
import com.facebook.model.GraphObject;
import com.facebook.model.GraphUser;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;

import ked.ai.android.activity.MainActivity;
import ked.ai.android.activity.SplashScreenActivity;
import ked.ai.android.fragment.auth.LoginFragment;
import ked.ai.android.fragment.auth.RegisterFragment;
import ked.ai.android.fragment.settings.ChangePasswordFragment;
import ked.ai.android.model.navdrawer.NavDrawerItem;
import ked.ai.android.utils.SessionManager;
import stub.ApiState.User;

/** Guest session, register, log in (password and Facebook), log out and the settings screens. */
public class AccountTest extends AppTestBase {

    /**
     * It is built on the test application's context, so it reads the same MarketplacePref file the
     * app writes to.
     */
    private final SessionManager session = new SessionManager(RuntimeEnvironment.getApplication());

    @Test
    public void laterLaunchKeepsGuestName() {
        launch(SplashScreenActivity.class, null);
        // This advances the main looper's clock by three seconds, so that timed splash-screen work
        // can run before the guest name is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        String guest = session.getUserDetails().get("temp_user_name");
        assertTrue(guest.startsWith("Guest"));
        // A second launch must keep the stored guest name rather than make a new one.
        launch(SplashScreenActivity.class, null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(guest, session.getUserDetails().get("temp_user_name"));
    }

    @Test
    public void registerReturnsToLogin() throws Exception {
        MainActivity main = launch(MainActivity.class, null);
        Fragment register = openRegister(main);
        fill(register, "erin", "Erin Goh", "erin@shop.example", "erin-pass-5");
        waitFor(() -> shownFragment(main) instanceof LoginFragment);
        // Index 4 is the fifth user, the one this registration adds after the existing four. The
        // test expects the password to be stored exactly as typed.
        User erin = server.state().users.get(4);
        assertEquals("erin", erin.username);
        assertEquals("Erin Goh", erin.name);
        assertEquals("erin-pass-5", erin.password);
        assertEquals("Register Successfully Erin Goh", lastToast());
    }

    @Test
    public void registerRejectsShortPasswordEmptyFieldsAndTakenName() throws Exception {
        MainActivity main = launch(MainActivity.class, null);
        Fragment register = openRegister(main);
        // Three rejected attempts in turn: a 7-character password, an empty name, then a username
        // the server refuses. The first two toasts are checked at once, before any reply could
        // arrive.
        fill(register, "erin", "Erin Goh", "erin@shop.example", "short-7");
        assertEquals("Password must be at least 8 characters", lastToast());
        fill(register, "erin", "", "erin@shop.example", "erin-pass-5");
        assertEquals("Some fields are empty", lastToast());
        fill(register, "Bob", "Bob Two", "bob2@shop.example", "erin-pass-5");
        // The refusal ends in the same text as VolleyErrorHelper's fallback message.
        waitFor(() -> "An Error Has Occurred".equals(lastToast()));
        assertEquals(4, server.state().users.size());
        assertTrue(shownFragment(main) instanceof RegisterFragment);
    }

    @Test
    public void logInOpensSignedInMainScreen() throws Exception {
        MainActivity main = logIn("alice", "alice-pass-1");
        assertTrue(session.isLoggedIn());
        assertEquals("1", session.getUserDetails().get("user_id"));
        assertEquals("alice@shop.example", session.getUserDetails().get("shop_email"));
        // The session holds the phone only in the server's encrypted form, so the test decrypts it
        // through the server before comparing.
        assertEquals("0123456789", server.decrypt(session.getUserDetails().get("shop_phone")));
        assertEquals("1AliceWalletXyz", session.getUserDetails().get("bitcoin_wallet_address"));
        // In the signed-in drawer, row 15 reads Log out and row 4 reads Settings. In the guest
        // drawer, row 2 reads Log in.
        assertEquals("Log out", drawerTitle(main, 15));
        assertEquals("Settings", drawerTitle(main, 4));
    }

    @Test
    public void logInRejectsEmptyAndWrongPassword() throws Exception {
        // A password of one space counts as empty. The toast is checked without waiting, so it
        // must come before any network reply.
        submitLogin("alice", " ");
        assertEquals("Please enter username and password", lastToast());
        MainActivity main = submitLogin("alice", "alice-pass-2");
        waitFor(() -> "Username/Password Incorrect".equals(lastToast()));
        assertFalse(session.isLoggedIn());
        // No started activity means the signed-in main screen was never opened.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void facebookUserLogsInByFbId() throws Exception {
        // This Facebook id belongs to an existing account, so the login signs in as user 3 instead
        // of registering.
        MainActivity main = facebookUser("100200300", "Chen W.", "chen@fb.example");
        waitFor(() -> session.isLoggedIn());
        assertEquals("3", session.getUserDetails().get("user_id"));
        assertEquals("Chen Crafts", session.getUserDetails().get("shop_name"));
        assertEquals("Log out", drawerTitle(follow(main, MainActivity.class), 15));
    }

    @Test
    public void unknownFacebookUserIsRegistered() throws Exception {
        MainActivity main = facebookUser("555666777", "Fay Lim", "fay@fb.example");
        waitFor(() -> session.isLoggedIn());
        // An unknown Facebook id registers a fifth user, who gets id 5 and is signed straight in.
        User fay = server.state().users.get(4);
        assertEquals("555666777", fay.fb_id);
        assertEquals("Fay Lim", fay.name);
        assertEquals("fay@fb.example", fay.email);
        assertEquals("5", session.getUserDetails().get("user_id"));
        assertEquals("Log out", drawerTitle(follow(main, MainActivity.class), 15));
    }

    @Test
    public void logOutReturnsToGuest() throws Exception {
        // A guest name set before login must survive the logout.
        session.createTempSession("Guest12345");
        MainActivity main = logIn("alice", "alice-pass-1");
        // Facebook's Session keeps the first Application it meets; Robolectric makes one per test
        Field fbContext = Session.class.getDeclaredField("staticContext");
        fbContext.setAccessible(true);
        fbContext.set(null, null);
        // A token is cached first, so the test can show that logging out clears it.
        SharedPreferencesTokenCachingStrategy fbCache = new SharedPreferencesTokenCachingStrategy(main);
        Bundle token = new Bundle();
        TokenCachingStrategy.putToken(token, "fb-token");
        // The token expires in 3600000 ms, one hour from now, so it is still valid when the logout
        // removes it.
        TokenCachingStrategy.putExpirationMilliseconds(token, System.currentTimeMillis() + 3600000);
        fbCache.save(token);
        open(main, 15);
        waitFor(() -> !session.isLoggedIn());
        assertFalse(TokenCachingStrategy.hasTokenInformation(fbCache.load()));
        assertEquals("Guest12345", session.getUserDetails().get("temp_user_name"));
        assertEquals("Log in", drawerTitle(follow(main, MainActivity.class), 2));
        // Logging out finishes the signed-in activity, and the next main screen shows the guest
        // drawer.
        assertTrue(main.isFinishing());
    }

    @Test
    public void profileSettingsShowAndSave() throws Exception {
        MainActivity main = logIn("alice", "alice-pass-1");
        Fragment profile = settings(main, 0);
        // Waits until the phone field shows the plain number before reading the other fields.
        waitFor(() -> text(profile.getView(), R.id.etProfilePhone).equals("0123456789"));
        assertEquals("Alice Tan", text(profile.getView(), R.id.etProfileName));
        assertEquals("alice", text(profile.getView(), R.id.etProfileNamespace));
        assertEquals("Maybank 1122-3344", text(profile.getView(), R.id.etProfileBankDetails));
        type(profile, R.id.etProfileName, "Alice T. Tan");
        type(profile, R.id.etProfilePhone, "0112223333");
        profile.getView().findViewById(R.id.btnSave).performClick();
        waitFor(() -> "Settings Saved".equals(lastToast()));
        User alice = server.state().users.get(0);
        assertEquals("Alice T. Tan", alice.name);
        assertEquals("0112223333", alice.phone);
        // A field the test never touched must keep its value after saving.
        assertEquals("Vintage gadgets and curiosities", alice.description);
        assertEquals("Alice T. Tan", session.getUserDetails().get("name"));
        // The session is updated as well, with the phone again stored in encrypted form.
        assertEquals("0112223333", server.decrypt(session.getUserDetails().get("shop_phone")));
    }

    @Test
    public void profileSettingsNeedRequiredFields() throws Exception {
        MainActivity main = logIn("bob", "bob-pass-22");
        Fragment profile = settings(main, 0);
        waitFor(() -> text(profile.getView(), R.id.etProfileName).equals("Bob Lee"));
        // This account has no phone, so the phone field starts empty.
        assertEquals("", text(profile.getView(), R.id.etProfilePhone));
        type(profile, R.id.etProfileShopName, "");
        profile.getView().findViewById(R.id.btnSave).performClick();
        waitFor(() -> "Some fields need to be filled".equals(lastToast()));
        // Because the shop name was cleared, the save is refused and the server keeps the old shop
        // name.
        assertEquals("Bob's Bikes", server.state().users.get(1).shop_name);
    }

    @Test
    public void changePasswordSwapsTheLogin() throws Exception {
        MainActivity main = logIn("dina", "dina-pass-4444");
        changePassword(main, "dina-pass-4444", "dina-new-pass");
        waitFor(() -> "Password changed".equals(lastToast()));
        // This logs out locally only, so the next launch shows the guest login screen.
        session.logoutUser();
        submitLogin("dina", "dina-pass-4444");
        waitFor(() -> "Username/Password Incorrect".equals(lastToast()));
        logIn("dina", "dina-new-pass");
        // Getting user id 4 shows that the new password opens the same account.
        assertEquals("4", session.getUserDetails().get("user_id"));
    }

    @Test
    public void changePasswordNeedsFieldsAndTheCurrentPassword() throws Exception {
        MainActivity main = logIn("dina", "dina-pass-4444");
        Fragment form = changePassword(main, "", "dina-new-pass");
        // The empty current password is refused before any request is made, so the toast is read
        // at once.
        assertEquals("Field needs to be filled in", lastToast());
        type(form, R.id.etCurrentPassword, "dina-pass-0000");
        form.getView().findViewById(R.id.btnSave).performClick();
        waitFor(() -> "Current password is incorrect".equals(lastToast()));
        // A wrong current password must leave the stored password unchanged.
        assertEquals("dina-pass-4444", server.state().users.get(3).password);
    }

    @Test
    public void logInsGoOverHttpsOnly() throws Throwable {
        // The password login and both Facebook logins, for a known and a new user, must all still
        // succeed inside cutOff("http", ...).
        cutOff("http", () -> {
            logIn("alice", "alice-pass-1");
            assertEquals("1", session.getUserDetails().get("user_id"));
            session.logoutUser();
            facebookUser("100200300", "Chen W.", "chen@fb.example");
            waitFor(() -> session.isLoggedIn());
            assertEquals("3", session.getUserDetails().get("user_id"));
            session.logoutUser();
            facebookUser("555666777", "Fay Lim", "fay@fb.example");
            waitFor(() -> session.isLoggedIn());
            assertEquals("5", session.getUserDetails().get("user_id"));
        });
    }

    @Test
    public void profileSettingsSayWhenTheyCannotLoad() throws Throwable {
        MainActivity main = logIn("alice", "alice-pass-1");
        // https is cut off only after login, so the failure lands on loading the settings.
        cutOff("https", () -> {
            settings(main, 0);
            waitFor(() -> "Error on Loading Settings".equals(lastToast()));
        });
    }

    // ---- steps through the app's screens ----

    private static Fragment open(MainActivity main, int position) {
        ((ListView) main.findViewById(R.id.list_slidermenu)).performItemClick(null, position, position);
        // Idling runs the fragment change that the click posted, before the shown fragment is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        return shownFragment(main);
    }

    private static String drawerTitle(MainActivity main, int position) {
        ListView drawer = (ListView) main.findViewById(R.id.list_slidermenu);
        // The title is read from the adapter, so the row does not need to be laid out on screen.
        return ((NavDrawerItem) drawer.getAdapter().getItem(position)).getTitle();
    }

    private static void type(Fragment f, int id, String value) {
        ((EditText) f.getView().findViewById(id)).setText(value);
    }

    /** Types into the guest drawer's login screen of a new main screen and presses Log in. */
    private static MainActivity submitLogin(String username, String password) {
        MainActivity main = launch(MainActivity.class, null);
        Fragment login = open(main, 2);
        type(login, R.id.username_login, username);
        type(login, R.id.password_login, password);
        login.getView().findViewById(R.id.btnLogin).performClick();
        return main;
    }

    /** Logs in through the login screen; returns the signed-in main screen LoginTask opens. */
    private static MainActivity logIn(String username, String password) throws Exception {
        final MainActivity main = submitLogin(username, password);
        // Waits until the reply has made the login screen start an activity.
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        return follow(main, MainActivity.class);
    }

    private static Fragment openRegister(MainActivity main) {
        // The Register button is on the guest login screen at drawer row 2.
        open(main, 2).getView().findViewById(R.id.btnRegister).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shownFragment(main);
    }

    private static void fill(Fragment register, String username, String name, String email, String password) {
        type(register, R.id.username_register, username);
        type(register, R.id.name_register, name);
        type(register, R.id.email_register, email);
        type(register, R.id.password_register, password);
        register.getView().findViewById(R.id.btnRegister).performClick();
    }

    /** Facebook's SDK handing the login screen its user. */
    private static MainActivity facebookUser(String id, String name, String email) {
        MainActivity main = launch(MainActivity.class, null);
        // A GraphUser built in memory is passed to onCompleted, the callback the login screen
        // receives with a Facebook user. No network login takes place.
        GraphUser user = GraphObject.Factory.create(GraphUser.class);
        user.setId(id);
        user.setName(name);
        user.setProperty("email", email);
        ((LoginFragment) open(main, 2)).onCompleted(user, null);
        return main;
    }

    private static Fragment settings(MainActivity main, int row) {
        ((ListFragment) open(main, 4)).getListView().performItemClick(null, row, row);
        // Drawer row 4 is Settings. In its list, row 0 opens the profile form and row 1 opens the
        // change-password form.
        shadowOf(Looper.getMainLooper()).idle();
        return shownFragment(main);
    }

    private static Fragment changePassword(MainActivity main, String current, String next) {
        Fragment form = settings(main, 1);
        // Row 1 must be the change-password screen before its fields are typed into.
        assertTrue(form instanceof ChangePasswordFragment);
        type(form, R.id.etCurrentPassword, current);
        type(form, R.id.etNewPassword, next);
        // Pressing Save does not wait for a reply, so callers wait on the toast themselves.
        form.getView().findViewById(R.id.btnSave).performClick();
        return form;
    }
}
