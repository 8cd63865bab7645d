/*
 * Robolectric tests of the community screens: forum threads and their comments, replies, global
 * chat and about. openDrawer first sets up a session, either a login for the first user held in
 * the server's ApiState or a temporary guest. It then launches MainActivity and clicks a drawer
 * entry, so entry positions differ by session: the forum is at 9 for a guest and at 11 for a
 * member. Tests read rows from list adapters, post through the app's buttons, and check both the
 * views and the server's ApiState. Holding the lock on server.state() keeps answers back, so a
 * test can act before they arrive.
 */
package ked.ai.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import ked.ai.android.activity.ForumDetailActivity;
import ked.ai.android.activity.MainActivity;
import ked.ai.android.fragment.drawer.AboutFragment;
import ked.ai.android.fragment.drawer.ForumFragment;
import ked.ai.android.fragment.drawer.GlobalChatFragment;
import ked.ai.android.model.forum.ForumListModel;
import ked.ai.android.model.forum.ForumThreadCommentsModel;
import ked.ai.android.model.globalchat.GlobalChatModel;
import ked.ai.android.utils.CreateTempUser;
import ked.ai.android.utils.SessionManager;
import stub.ApiState;

public class CommunityTest extends AppTestBase {

    @Test
    public void forumPagesThreadsAndOpensOneWithItsImageAndComments() throws Exception {
        ForumFragment forum = (ForumFragment) openDrawer(false, 9);
        final ListView list = forum.getListView();
        // Five threads on the first page; titles skips the footer row because it holds no
        // ForumListModel.
        waitFor(() -> titles(list).size() == 5);
        assertEquals("Photo tips", titles(list).get(0));
        scrollToEnd(list);
        // Page 2 adds two threads; the next page is empty and removes the footer.
        waitFor(() -> titles(list).size() == 7);
        scrollToEnd(list);
        waitFor(() -> list.getFooterViewsCount() == 0);
        scrollToEnd(list);
        // A scroll after the footer is gone asks for nothing, so the count stays at 7.
        assertEquals(7, titles(list).size());
        assertEquals("Welcome to the forum", titles(list).get(6));

        list.performItemClick(null, 6, 6);
        // Row 6 is the last thread, the welcome thread.
        ForumDetailActivity detail = follow(main, ForumDetailActivity.class);
        final ListView comments = commentList(detail);
        // Two comments arrive: one from a member and one under a guest name.
        waitFor(() -> comments(comments).size() == 2);
        assertEquals("Welcome to the forum", text(detail.getWindow().getDecorView(), R.id.txtThreadTitle));
        assertEquals("Bob Lee: Hello everyone!", comments(comments).get(0));
        assertEquals("Guest4821: Hi from a guest", comments(comments).get(1));
        final TextView description = (TextView) detail.findViewById(R.id.txtThreadDetail);
        assertTrue(description.getText().toString().startsWith("Say hello here."));
        // the <img> shows once URLImageParser has the picture: its drawable then has the image's size
        waitFor(() -> ((Spanned) description.getText()).getSpans(0, description.length(), ImageSpan.class)[0]
                .getDrawable().getBounds().width() == 64);
    }

    @Test
    public void replyPostsAsGuestAndAsMember() throws Exception {
        // A guest opens a thread that has no comments yet.
        ForumDetailActivity guest = openThread(false, "Shipping tips");
        assertEquals("No Comments", text(guest.getWindow().getDecorView(), R.id.txtEmptyComment));
        // The temporary name stored in the guest's session; the guest's comment must show under
        // it.
        String tempName = new SessionManager(guest).getUserDetails().get("temp_user_name");
        reply(guest, "Wrap it");
        waitFor(() -> comments(commentList(guest)).size() == 1);
        assertEquals(tempName + ": Wrap it", comments(commentList(guest)).get(0));
        assertEquals(View.GONE, guest.findViewById(R.id.txtEmptyComment).getVisibility());

        ForumDetailActivity member = openThread(true, "Shipping tips");
        // A member can reply only after the thread fragment holds the encrypted user id from the
        // server, so the test polls that private field.
        waitFor(() -> ReflectionHelpers.getField(shownThread(member), "encrypt_user_id") != null);
        reply(member, "Bubble");
        waitFor(() -> comments(commentList(member)).size() == 2);
        assertEquals("Alice Tan: Bubble", comments(commentList(member)).get(1));
        // threads.get(2) is the thread both replies went to; the guest's post keeps temp_name, and
        // the member's post keeps user_id 1.
        List<ApiState.Post> held = server.state().threads.get(2).comments;
        assertEquals(tempName, held.get(0).temp_name);
        assertEquals(Integer.valueOf(1), held.get(1).user_id);
    }

    @Test
    public void replyOfFiveCharactersIsRefused() throws Exception {
        ForumDetailActivity detail = openThread(false, "Shipping tips");
        // Exactly five characters is refused, because a reply needs more than five.
        reply(detail, "Hello");
        assertEquals("Your reply should be more than 5 characters", lastToast());
        // The switcher still shows child 1 after the refusal.
        assertEquals(1, ((ViewSwitcher) detail.findViewById(R.id.viewSwitcher)).getDisplayedChild());
        // Nothing reached the server.
        assertTrue(server.state().threads.get(2).comments.isEmpty());
    }

    @Test
    public void threadThatFailsToLoadShowsErrorAndRetries() throws Exception {
        final ListView list = ((ForumFragment) openDrawer(false, 9)).getListView();
        waitFor(() -> titles(list).size() == 5);
        // Index 6 in the server's list is the thread at list row 0, so removing it makes that
        // thread fail to load; it is added back before the retry.
        ApiState.Post gone = server.state().threads.remove(6);
        list.performItemClick(null, 0, 0);
        final ForumDetailActivity detail = follow(main, ForumDetailActivity.class);
        final View refresh = detail.findViewById(R.id.refreshView);
        waitFor(() -> refresh.getVisibility() == View.VISIBLE);
        assertEquals("Thread not found", lastToast());
        // This screen's empty view is the app's R.id.empty, not android.R.id.empty as on the list
        // screens.
        assertEquals("An Error Has Occurred", text(detail.getWindow().getDecorView(), R.id.empty));

        server.state().threads.add(gone);
        refresh.performClick();
        waitFor(() -> "Photo tips".equals(text(detail.getWindow().getDecorView(), R.id.txtThreadTitle)));
        assertEquals(View.GONE, detail.findViewById(R.id.empty).getVisibility());
    }

    @Test
    public void globalChatShowsMessagesAndPostsAsMemberOnce() throws Exception {
        // For a member, chat is at drawer position 12.
        GlobalChatFragment chat = (GlobalChatFragment) openDrawer(true, 12);
        final ListView list = chat.getListView();
        waitFor(() -> messages(list).size() == 4);
        assertEquals("Alice Tan: Good morning, market!", messages(list).get(0));
        assertEquals("Guest4821: Is the road bike still for sale?", messages(list).get(2));
        // Sending before the encrypted id arrives is refused, so the test waits for it.
        waitFor(() -> ReflectionHelpers.getField(chat, "encrypt_user_id") != null);
        send(main, "Selling a lamp");
        waitFor(() -> messages(list).size() == 5);
        assertEquals("Alice Tan: Selling a lamp", messages(list).get(4));
        // The fifth message is stored under the member's user_id 1.
        assertEquals(Integer.valueOf(1), server.state().chat.get(4).user_id);
    }

    @Test
    public void guestChatPostsUnderTempNameSkipsEmptyAndCopiesOnLongPress() throws Exception {
        final ListView list = ((GlobalChatFragment) openDrawer(false, 10)).getListView();
        waitFor(() -> messages(list).size() == 4);
        String tempName = new SessionManager(main).getUserDetails().get("temp_user_name");
        // The empty message is dropped: the server ends with 5 messages and no toast is shown.
        send(main, "");
        send(main, "Hi there");
        waitFor(() -> messages(list).size() == 5);
        assertEquals(tempName + ": Hi there", messages(list).get(4));
        assertEquals(tempName, server.state().chat.get(4).temp_name);
        assertEquals(5, server.state().chat.size());
        assertEquals(0, ShadowToast.shownToastCount());

        // A long press on row 1 opens a dialog whose item 0 copies the row's name and message.
        list.getChildAt(1).performLongClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("Bob Lee: Morning Alice", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Text copied", lastToast());
    }

    @Test
    public void aboutShowsTheLogo() throws Exception {
        // For a guest, about is at drawer position 12.
        final ImageView logo = (ImageView) ((AboutFragment) openDrawer(false, 12)).getView().findViewById(R.id.imgLogo);
        waitFor(() -> logo.getDrawable() instanceof BitmapDrawable);
        // Width 64 is the size of the image as served, so the drawable is the loaded picture.
        assertEquals(64, logo.getDrawable().getIntrinsicWidth());
    }

    @Test
    public void forumFooterTapIsNoItem() throws Exception {
        final ListView list = ((ForumFragment) openDrawer(false, 9)).getListView();
        waitFor(() -> titles(list).size() == 5);
        // A tap on the footer row must start no activity.
        tapLastRow(list);
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void retryAfterAFailedLoadShowsEachRowOnce() throws Exception {
        ForumFragment forum = (ForumFragment) openDrawer(false, 9);
        final ListView list = forum.getListView();
        waitFor(() -> titles(list).size() == 5);
        // The server is closed after page 1, so the end scroll's page 2 fails; retry restarts the
        // server and taps refresh.
        server.close();
        scrollToEnd(list);
        retry(forum);
        // Waits for at least 7 rows, then requires exactly 7, so any row that arrived twice fails
        // the test.
        waitFor(() -> titles(list).size() >= 7);
        assertEquals(7, titles(list).size());
        assertEquals("Welcome to the forum", titles(list).get(6));

        GlobalChatFragment chat = (GlobalChatFragment) openDrawer(false, 10);
        final View loading = chat.getView().findViewById(R.id.loading);
        waitFor(() -> messages(chat.getListView()).size() == 4);
        server.close();
        // The send fails while the server is down.
        send(main, "Hi there");
        retry(chat);
        waitFor(() -> loading.getVisibility() == View.GONE);
        // After the retry, the list holds the 4 messages, without the unsent one and without
        // duplicates.
        assertEquals(4, messages(chat.getListView()).size());
    }

    @Test
    public void leavingWhileLoadsFailDoesNotCrash() throws Exception {
        final ListView list = ((ForumFragment) openDrawer(false, 9)).getListView();
        waitFor(() -> titles(list).size() == 5);
        list.performItemClick(null, 0, 0);
        // Built but not created yet; setup happens inside the lock below.
        ActivityController<ForumDetailActivity> detail = Robolectric.buildActivity(ForumDetailActivity.class,
                shadowOf(main).getNextStartedActivity());
        // the next forum page, the thread and the chat are asked for, and each screen is left before
        // the stand-in (held back meanwhile) answers; then the connection is lost
        synchronized (server.state()) {
            scrollToEnd(list);
            // Runs the whole lifecycle, so the thread request is sent and the activity destroyed
            // before any answer.
            detail.setup().pause().stop().destroy();
            ((ListView) main.findViewById(R.id.list_slidermenu)).performItemClick(null, 10, 10);
            shadowOf(Looper.getMainLooper()).idle();
            ((ListView) main.findViewById(R.id.list_slidermenu)).performItemClick(null, 12, 12);
            shadowOf(Looper.getMainLooper()).idle();
            // Closing the server inside the lock turns the held requests into failures.
            server.close();
        }
        // The real sleep lets the network threads post those failures to the main looper.
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();   // the failures come in: no screen may crash
    }

    @Test
    public void memberSendingBeforeTheIdIsEncryptedIsAskedToRetry() throws Exception {
        final ListView list = ((ForumFragment) openDrawer(true, 11)).getListView();
        waitFor(() -> titles(list).size() == 5);
        list.performItemClick(null, 2, 2);
        ForumDetailActivity detail;
        synchronized (server.state()) {   // the encrypted id has not come back yet
            detail = follow(main, ForumDetailActivity.class);
            reply(detail, "Bubble wrap");
            // A reply made before the id arrives is refused with a toast.
            assertEquals("An error has occurred. Please try again.", lastToast());
            // For a member, chat is at position 12; under the same lock, the send fails the same
            // way.
            openDrawer(true, 12);
            send(main, "Selling a lamp");
            assertEquals("An error has occurred. Please try again.", lastToast());
        }
        waitFor(() -> ReflectionHelpers.getField(shownThread(detail), "encrypt_user_id") != null);
        // The reply text is still in the box, so a second click posts it.
        detail.findViewById(R.id.btnThreadReply).performClick();
        waitFor(() -> comments(commentList(detail)).size() == 1);
        assertEquals("Alice Tan: Bubble wrap", comments(commentList(detail)).get(0));
    }

    // ---- the path from the app's start ----

    private MainActivity main;

    /** Signs in as alice or starts a guest, then opens the drawer entry at position. */
    private Fragment openDrawer(boolean member, int position) throws Exception {
        // The session is set on the application context, so the MainActivity launched next reads
        // it; each call replaces main.
        Context ctx = RuntimeEnvironment.getApplication();
        if (member) {
            // The first user, Alice Tan, has the id 1 that the posting tests check.
            ApiState.User a = server.state().users.get(0);
            // The phone is passed through server.encrypt; the other fields are taken as held.
            new SessionManager(ctx).createLoginSession(a.username, "" + a.id, a.shop_name, a.name, a.email,
                    server.encrypt(a.phone), a.address, a.postcode, a.country, a.bank_details, a.paypal,
                    a.bitcoin, a.state, a.description, a.namespace, a.canvas, a.avatar);
        } else {
            // Only the constructor's effect is needed; the instance is not kept.
            new CreateTempUser(ctx);
        }
        main = launch(MainActivity.class, null);
        ListView drawer = (ListView) main.findViewById(R.id.list_slidermenu);
        drawer.performItemClick(null, position, position);
        // Idling runs the fragment transaction so shownFragment returns the new entry's fragment;
        // the test does not wait for its data.
        shadowOf(Looper.getMainLooper()).idle();
        return shownFragment(main);
    }

    /** Scrolls the list to its last row and lets it come to rest, as a finger would. */
    private static void scrollToEnd(ListView list) {
        // The footer is left out of the target: with 5 threads and a footer, position 4 is
        // selected.
        list.setSelection(list.getCount() - 1 - list.getFooterViewsCount());
        shadowOf(Looper.getMainLooper()).idle();
        // Reads the list's own scroll listener from the private field mOnScrollListener, so this
        // works for any screen without naming its fragment.
        AbsListView.OnScrollListener l = ReflectionHelpers.getField(list, "mOnScrollListener");
        l.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    private static List<String> comments(ListView list) {
        List<String> out = new ArrayList<String>();
        for (int i = 0; i < list.getCount(); i++) {
            Object row = list.getItemAtPosition(i);
            // Rows of other types are skipped.
            if (row instanceof ForumThreadCommentsModel) {
                ForumThreadCommentsModel c = (ForumThreadCommentsModel) row;
                out.add(c.getName() + ": " + c.getMessage());
            }
        }
        return out;
    }

    /** From the drawer's forum, taps the thread with that title (on the first page). */
    private ForumDetailActivity openThread(boolean member, String title) throws Exception {
        // Picks the forum's drawer position for that kind of session.
        final ListView list = ((ForumFragment) openDrawer(member, member ? 11 : 9)).getListView();
        waitFor(() -> titles(list).size() == 5);
        // indexOf returns -1 when the title is not on the first page.
        int position = titles(list).indexOf(title);
        list.performItemClick(null, position, position);
        final ForumDetailActivity detail = follow(main, ForumDetailActivity.class);
        waitFor(() -> title.equals(text(detail.getWindow().getDecorView(), R.id.txtThreadTitle)));
        return detail;
    }

    private static void reply(ForumDetailActivity detail, String message) {
        // The reply menu item opens the input box; the text is then set and sent with
        // btnThreadReply.
        shadowOf(detail).clickMenuItem(R.id.reply_thread);
        ((EditText) detail.findViewById(R.id.editThreadReply)).setText(message);
        detail.findViewById(R.id.btnThreadReply).performClick();
    }

    private static ListFragment shownThread(ForumDetailActivity detail) {
        return (ListFragment) detail.getSupportFragmentManager().findFragmentById(R.id.forum_detail_container);
    }

    private static ListView commentList(ForumDetailActivity detail) {
        return shownThread(detail).getListView();
    }

    private static void send(MainActivity main, String message) {
        ((EditText) main.findViewById(R.id.txtChat)).setText(message);
        main.findViewById(R.id.btnChatSend).performClick();
    }

    private static List<String> messages(ListView list) {
        List<String> out = new ArrayList<String>();
        for (int i = 0; i < list.getCount(); i++) {
            // Assumes every row is a GlobalChatModel; inside waitFor, a failed cast just counts as
            // not yet.
            GlobalChatModel row = (GlobalChatModel) list.getItemAtPosition(i);
            out.add(row.getName() + ": " + row.getMessage());
        }
        return out;
    }

    private static List<String> titles(ListView list) {
        List<String> out = new ArrayList<String>();
        for (int i = 0; i < list.getCount(); i++) {
            Object row = list.getItemAtPosition(i);
            if (row instanceof ForumListModel) out.add(((ForumListModel) row).getTitle());
        }
        return out;
    }

    /** Brings the stand-in back on its port and taps the screen's retry button once it shows. */
    private void retry(Fragment screen) throws Exception {
        // Waits for the failure to show the refresh view before the server comes back.
        final View refresh = screen.getView().findViewById(R.id.refreshView);
        waitFor(() -> refresh.getVisibility() == View.VISIBLE);
        startServer();
        refresh.performClick();
    }

    /** Brings the list's end into view and taps its last row (the loading footer), as a finger would. */
    private static void tapLastRow(ListView list) {
        // Count minus 2 keeps the footer as the last visible row, which the assert confirms.
        list.setSelection(list.getCount() - 2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(list.getCount() - 1, list.getLastVisiblePosition());
        View row = list.getChildAt(list.getChildCount() - 1);
        // The tap lands 5 pixels inside the row's top-left corner.
        float x = row.getLeft() + 5, y = row.getTop() + 5;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, y, 0));
        // Advancing the clock lets the click that the list posts after ACTION_UP run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }
}
