/*
 * Robolectric tests of the seller's side: uploading an item from the gallery or the camera,
 * managing an item's details, photos and deletion, and adding and editing the seller's lists, each
 * checked against the shared server state. Before each test, the first server user is signed in
 * through SessionManager. A content provider under MediaStore's authority answers image lookups
 * with a temporary file holding a small PNG, so a gallery pick resolves to real bytes. Helpers
 * play the outside apps: pickFromGallery and takePicture answer the pending
 * startActivityForResult, pull performs the refresh gesture, and field reads the encrypted id that
 * a screen fetches before it can save.
 */
package ked.ai.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Base64;
import java.util.List;

import ked.ai.android.activity.EditItemDetailsActivity;
import ked.ai.android.activity.MainActivity;
import ked.ai.android.activity.ManageItemActivity;
import ked.ai.android.activity.ManageListActivity;
import ked.ai.android.fragment.drawer.ManageItemFragment;
import ked.ai.android.fragment.managelist.ManageListFragment;
import ked.ai.android.utils.SessionManager;
import stub.ApiState;
import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshLayout;

/** A seller uploads an item, manages its items and its lists. */
public class SellerTest extends AppTestBase {

    /** A 1x1 PNG: the picture the seller picks. */
    private static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==");

    /** The gallery: answers the MediaStore query for a picked image with the picture's path. */
    public static class Gallery extends ContentProvider {
        /**
         * The path returned for every image lookup: signIn sets it to the temporary picture, and
         * tests set it to null to model a picture that has no file.
         */
        static String path;
        @Override public boolean onCreate() { return true; }
        /**
         * Whatever the URI, the answer is a single row whose value is the path, under the columns
         * the caller asked for.
         */
        @Override public Cursor query(Uri uri, String[] projection, String s, String[] a, String o) {
            MatrixCursor c = new MatrixCursor(projection);
            c.addRow(new Object[]{path});
            return c;
        }
        @Override public String getType(Uri uri) { return "image/png"; }
        /**
         * Writes have no effect: insert returns null, and delete and update report zero rows.
         */
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Before
    public void signIn() throws Exception {
        // The picture goes to a real file because the bytes the app uploads are later compared
        // with PNG.
        File picture = File.createTempFile("seller", ".png");
        picture.deleteOnExit();
        Files.write(picture.toPath(), PNG);
        Gallery.path = picture.getPath();
        // Registering under MediaStore.AUTHORITY sends the app's queries on picked image URIs to
        // Gallery.
        Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
        ApiState.User u = server.state().users.get(0);
        // The session copies the first server user's fields, with the id passed as a string, so
        // uploads below belong to that user, whose id the tests check as 1.
        new SessionManager(RuntimeEnvironment.getApplication()).createLoginSession(u.username, "" + u.id, u.shop_name,
                u.name, u.email, "0", u.address, u.postcode, u.country, u.bank_details, u.paypal, u.bitcoin, u.state,
                u.description, u.namespace, u.canvas, u.avatar);
    }

    @Test
    public void uploadFromGalleryShowsTheNewItem() throws Exception {
        final MainActivity main = launch(MainActivity.class, null);
        // Drawer position 2 shows the upload screen with its gallery and camera buttons.
        openDrawer(main, 2);
        shownFragment(main).getView().findViewById(R.id.btnGallery).performClick();
        // The gallery's answer is fed back at once; after the upload, the screen is replaced by
        // the seller's items, now five rows.
        pickFromGallery(main);
        waitFor(() -> shownFragment(main) instanceof ManageItemFragment && rows(list(shownFragment(main))) == 5);
        // The newest server item is the upload; its first photo key maps to the stored bytes,
        // which must equal the picked PNG.
        ApiState.Item item = last(server.state().items);
        assertEquals(1, item.user_id);
        assertArrayEquals(PNG, server.state().uploads.get(item.photos.get(0)));
        // Row 0 shows the new item, so the list puts the newest item first.
        assertEquals(item.name, rowText(list(shownFragment(main)), 0, R.id.txtItemName));
    }

    @Test
    public void cameraPicturesUploadWhereThereIsACamera() throws Exception {
        final MainActivity main = launch(MainActivity.class, null);
        openDrawer(main, 2);
        View camera = shownFragment(main).getView().findViewById(R.id.btnCamera);
        camera.performClick();
        // Without the camera feature, the button only shows a toast and starts nothing for a
        // result.
        assertEquals("This device does not have a camera.", lastToast());
        assertNull(shadowOf(main).peekNextStartedActivityForResult());
        // Once the package manager reports a camera, the same button starts the capture intent
        // that takePicture answers.
        shadowOf(main.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
        camera.performClick();
        takePicture(main);
        waitFor(() -> shownFragment(main) instanceof ManageItemFragment);
        ApiState.Item item = last(server.state().items);
        assertEquals(1, item.user_id);
        assertArrayEquals(PNG, server.state().uploads.get(item.photos.get(0)));

        // Row 0 of a fresh items list is the item just uploaded; adding a camera photo through its
        // dialog closes the manage screen and stores a second photo.
        ManageItemActivity manage = openItem(launch(MainActivity.class, null), 0);
        addPhotoDialog(manage).getDialog().findViewById(R.id.btnCamera).performClick();
        takePicture(manage);
        waitFor(manage::isFinishing);
        assertArrayEquals(PNG, server.state().uploads.get(item.photos.get(1)));
    }

    @Test
    public void manageItemAddsPhotoSharesAndDeletes() throws Exception {
        MainActivity main = launch(MainActivity.class, null);
        ManageItemActivity manage = openItem(main, 0);
        // Row 0 of the unchanged list is item 111, and its description fills the first details
        // row.
        ApiState.Item item = server.state().items.stream().filter(i -> i.id == 111).findFirst().get();
        assertEquals(item.description, rowText(list(tab(manage, 0)), 0, R.id.txtContent));
        final ListView photos = list(tab(manage, 1));
        // The photos tab holds one photo before the gallery pick adds a second.
        waitFor(() -> rows(photos) == 1);
        addPhotoDialog(manage).getDialog().findViewById(R.id.btnGallery).performClick();
        pickFromGallery(manage);
        // A finished upload closes the manage screen and returns to a main screen that shows the
        // seller's items.
        waitFor(manage::isFinishing);
        assertEquals(2, item.photos.size());
        assertArrayEquals(PNG, server.state().uploads.get(item.photos.get(1)));
        main = follow(manage, MainActivity.class);
        assertTrue(shownFragment(main) instanceof ManageItemFragment);

        manage = openItem(main, 0);
        // Navigation in the action bar selects the actions tab; its fragment is then looked up by
        // its pager tag.
        manage.getActionBar().setSelectedNavigationItem(2);
        View actions = tab(manage, 2).getView();
        actions.findViewById(R.id.btnShareItem).performClick();
        // The intent is read at once, with no wait, because the share chooser starts during the
        // click.
        Intent share = shadowOf(manage).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("http://shop.example/111", share.getStringExtra(Intent.EXTRA_TEXT));
        actions.findViewById(R.id.btnDeleteItem).performClick();
        // Confirming the dialog deletes the item on the server and closes the screen; the main
        // list then has three rows.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(manage::isFinishing);
        assertFalse(server.state().items.contains(item));
        main = follow(manage, MainActivity.class);
        final ListView mine = list(shownFragment(main));
        waitFor(() -> rows(mine) == 3);
        assertEquals("Phone tripod", rowText(mine, 0, R.id.txtItemName));
    }

    @Test
    public void manageItemListErrorRetryAndEmpty() throws Exception {
        // With the first user removed, the items request gets an error; the screen shows a retry
        // view, and its empty view shows an error.
        ApiState.User alice = server.state().users.remove(0);
        MainActivity main = launch(MainActivity.class, null);
        openDrawer(main, 3);
        final View screen = shownFragment(main).getView();
        waitFor(() -> screen.findViewById(R.id.refreshView).getVisibility() == View.VISIBLE);
        assertEquals("User not found", lastToast());
        assertEquals("An Error Has Occurred", text(screen, android.R.id.empty));
        // Restoring the user but removing all their items makes the retry end in the empty state
        // instead of an error.
        server.state().users.add(alice);
        server.state().items.removeIf(i -> i.user_id == 1);
        screen.findViewById(R.id.refreshView).performClick();
        waitFor(() -> "No Item Found".equals(text(screen, android.R.id.empty)));
    }

    @Test
    public void detailsAskSellerForNoPriceAndDeleteNeedsConfirmation() throws Exception {
        // Row 1's details hold five rows: Ask Seller in the price row and 103 in the last row.
        ManageItemActivity manage = openItem(launch(MainActivity.class, null), 1);
        ListView details = list(tab(manage, 0));
        assertEquals(5, rows(details));
        assertEquals("Ask Seller", rowText(details, 1, R.id.txtContent));
        assertEquals("103", rowText(details, 4, R.id.txtContent));
        manage.getActionBar().setSelectedNavigationItem(2);
        tab(manage, 2).getView().findViewById(R.id.btnDeleteItem).performClick();
        // The negative button must change nothing: the looper is idled so any queued delete would
        // have run, yet the screen stays open and the server keeps all twelve items.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(manage.isFinishing());
        assertEquals(12, server.state().items.size());
    }

    @Test
    public void editItemDetailsSaves() throws Exception {
        // Row 3 is the item the server lists first, as the later read of items.get(0) shows.
        ManageItemActivity manage = openItem(launch(MainActivity.class, null), 3);
        shadowOf(manage).clickMenuItem(R.id.manage_edit_details);
        final EditItemDetailsActivity edit = follow(manage, EditItemDetailsActivity.class);
        // Fields are filled only after the screen holds its encrypted id, which the save needs.
        waitFor(() -> field(edit, "encrypted_id") != null);
        ((TextView) edit.findViewById(R.id.txtItemName)).setText("Flip phone, boxed");
        ((TextView) edit.findViewById(R.id.txtItemDescription)).setText("Boxed, with charger");
        ((TextView) edit.findViewById(R.id.txtItemPrice)).setText("99");
        ((TextView) edit.findViewById(R.id.txtItemTags)).setText("phone,boxed");
        ((Spinner) edit.findViewById(R.id.spItemType)).setSelection(1);
        ((Spinner) edit.findViewById(R.id.spItemCondition)).setSelection(0);
        // Idling lets the spinners' selections settle before the save reads them; position 1 of
        // the type spinner saves as Digital and position 0 of the condition spinner as New.
        shadowOf(Looper.getMainLooper()).idle();
        edit.findViewById(R.id.btnSave).performClick();
        waitFor(edit::isFinishing);
        ApiState.Item item = server.state().items.get(0);
        assertEquals("Flip phone, boxed|Boxed, with charger|99|Digital|New|phone,boxed", item.name + "|" + item.description
                + "|" + item.price + "|" + item.type + "|" + item.condition + "|" + item.tags);
        // Reopening from a new main screen reads the saved values back through the app.
        ManageItemActivity again = openItem(launch(MainActivity.class, null), 3);
        assertEquals("Flip phone, boxed", again.getItem_name());
        assertEquals("Boxed, with charger", rowText(list(tab(again, 0)), 0, R.id.txtContent));
    }

    @Test
    public void editItemKeepsTagsWhenEmptied() throws Exception {
        ManageItemActivity manage = openItem(launch(MainActivity.class, null), 3);
        shadowOf(manage).clickMenuItem(R.id.manage_edit_details);
        final EditItemDetailsActivity edit = follow(manage, EditItemDetailsActivity.class);
        // The condition spinner opens on the item's stored condition, position 1, which the save
        // keeps as Used.
        assertEquals(1, ((Spinner) edit.findViewById(R.id.spItemCondition)).getSelectedItemPosition());
        waitFor(() -> field(edit, "encrypted_id") != null);
        ((TextView) edit.findViewById(R.id.txtItemTags)).setText("");
        edit.findViewById(R.id.btnSave).performClick();
        waitFor(edit::isFinishing);
        assertEquals("phone,retro|Used", server.state().items.get(0).tags + "|" + server.state().items.get(0).condition);
    }

    @Test
    public void myListsAddAndEdit() throws Exception {
        MainActivity main = launch(MainActivity.class, null);
        openDrawer(main, 3);
        // The lists screen is reached from the menu of the items page.
        shadowOf(main).clickMenuItem(R.id.manage_list);
        final ManageListActivity lists = follow(main, ManageListActivity.class);
        final ManageListFragment fragment = (ManageListFragment) lists.getSupportFragmentManager().findFragmentById(R.id.manage_list_container);
        // Both conditions must hold before adding: two list rows, footers excluded, and the
        // encrypted id.
        waitFor(() -> listRows(fragment) == 2 && field(fragment, "encrypted_id") != null);
        assertEquals("Gadget picks", rowText(fragment.getListView(), 0, R.id.txtVanityName));
        // The add action flips the fragment's switcher to its form, and that form is the view
        // filled below.
        shadowOf(lists).clickMenuItem(R.id.action_add_list);
        View form = ((ViewSwitcher) fragment.getView().findViewById(R.id.viewSwitcher)).getCurrentView();
        ((TextView) form.findViewById(R.id.txtVanityName)).setText("Desk setup");
        ((TextView) form.findViewById(R.id.txtVanityUrl)).setText("desk-setup");
        ((TextView) form.findViewById(R.id.txtVanityDesc)).setText("Things on my desk");
        form.findViewById(R.id.btnSave).performClick();
        waitFor(() -> listRows(fragment) == 3);
        // The newest server list is the one just added, owned by user 1 and holding the form's
        // url, name and description.
        ApiState.Vanity added = last(server.state().vanities);
        assertEquals("1|desk-setup|Desk setup|Things on my desk", added.user_id + "|" + added.url + "|" + added.name + "|" + added.description);
        assertEquals("Desk setup", rowText(fragment.getListView(), 2, R.id.txtVanityName));

        // Tapping the new row replaces the container's fragment with an editor; idling commits
        // that transaction so findFragmentById returns the editor.
        fragment.getListView().performItemClick(null, 2, 2);
        shadowOf(Looper.getMainLooper()).idle();
        final Fragment editor = lists.getSupportFragmentManager().findFragmentById(R.id.manage_list_container);
        waitFor(() -> field(editor, "encrypted_id") != null);
        ((TextView) editor.getView().findViewById(R.id.tvListName)).setText("Desk and chair");
        ((TextView) editor.getView().findViewById(R.id.tvListUrl)).setText("desk-and-chair");
        ((TextView) editor.getView().findViewById(R.id.tvListDescription)).setText("All of the office");
        editor.getView().findViewById(R.id.btnListSave).performClick();
        waitFor(() -> "Successfully Saved".equals(lastToast()));
        // The server list object is edited in place, so the earlier reference shows the new
        // values.
        assertEquals("desk-and-chair|Desk and chair|All of the office", added.url + "|" + added.name + "|" + added.description);
    }

    @Test
    public void listNeedsNameAndUrlAndEditKeepsEmptiedFields() throws Exception {
        ManageListActivity lists = launch(ManageListActivity.class, null);
        final ManageListFragment fragment = (ManageListFragment) lists.getSupportFragmentManager().findFragmentById(R.id.manage_list_container);
        waitFor(() -> listRows(fragment) == 2 && field(fragment, "encrypted_id") != null);
        shadowOf(lists).clickMenuItem(R.id.action_add_list);
        View form = ((ViewSwitcher) fragment.getView().findViewById(R.id.viewSwitcher)).getCurrentView();
        ((TextView) form.findViewById(R.id.txtVanityUrl)).setText("no-name");
        // A missing name blocks the save with a toast.
        form.findViewById(R.id.btnSave).performClick();
        assertEquals("One or more field cannot be empty", lastToast());
        shadowOf(lists).clickMenuItem(R.id.action_add_list);
        ((TextView) form.findViewById(R.id.txtVanityUrl)).setText("");
        ((TextView) form.findViewById(R.id.txtVanityName)).setText("No URL");
        // Resetting the toasts makes the next check see a toast from the second save, not the one
        // left over from the first.
        ShadowToast.reset();
        form.findViewById(R.id.btnSave).performClick();
        assertEquals("One or more field cannot be empty", lastToast());
        shadowOf(Looper.getMainLooper()).idle();
        // The server still holds three lists, so neither save reached it.
        assertEquals(3, server.state().vanities.size());

        fragment.getListView().performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        final Fragment editor = lists.getSupportFragmentManager().findFragmentById(R.id.manage_list_container);
        waitFor(() -> field(editor, "encrypted_id") != null);
        ((TextView) editor.getView().findViewById(R.id.tvListName)).setText("");
        ((TextView) editor.getView().findViewById(R.id.tvListDescription)).setText("");
        ((TextView) editor.getView().findViewById(R.id.tvListUrl)).setText("gadgets");
        editor.getView().findViewById(R.id.btnListSave).performClick();
        waitFor(() -> "Successfully Saved".equals(lastToast()));
        ApiState.Vanity v = server.state().vanities.get(0);
        assertEquals("gadgets|Gadget picks|My favourite gadgets", v.url + "|" + v.name + "|" + v.description);
    }

    @Test
    public void uploadAndListsGoOverEncryptedLinks() throws Throwable {
        // The upload and the list load run inside AppTestBase's cutOff for "http"; the new item's
        // bytes and both list rows must still arrive.
        cutOff("http", () -> {
            final int before = server.state().items.size();
            MainActivity main = launch(MainActivity.class, null);
            openDrawer(main, 2);
            shownFragment(main).getView().findViewById(R.id.btnGallery).performClick();
            pickFromGallery(main);
            waitFor(() -> server.state().items.size() == before + 1);
            assertArrayEquals(PNG, server.state().uploads.get(last(server.state().items).photos.get(0)));
            ManageListActivity lists = launch(ManageListActivity.class, null);
            final ManageListFragment fragment = (ManageListFragment) lists.getSupportFragmentManager().findFragmentById(R.id.manage_list_container);
            waitFor(() -> listRows(fragment) == 2);
        });
    }

    @Test
    public void uploadOfAPictureWithoutFileEndsWithAnError() throws Exception {
        // With no path, the picked picture has no file to upload.
        Gallery.path = null;
        MainActivity main = launch(MainActivity.class, null);
        openDrawer(main, 2);
        shownFragment(main).getView().findViewById(R.id.btnGallery).performClick();
        pickFromGallery(main);
        // The latest dialog right after the pick is taken as the upload's progress dialog, which
        // must be closed once the failure toast shows.
        final Dialog progress = ShadowDialog.getLatestDialog();
        waitFor(() -> "Upload failed".equals(lastToast()));
        assertFalse(progress.isShowing());
    }

    @Test
    public void addPhotoTakesFirstOfSeveralAndRefusesPictureWithoutFile() throws Exception {
        ManageItemActivity manage = openItem(launch(MainActivity.class, null), 0);
        ApiState.Item item = server.state().items.stream().filter(i -> i.id == 111).findFirst().get();
        String path = Gallery.path;
        // The path is saved and cleared so the first pick fails, then restored for the second.
        Gallery.path = null;
        addPhotoDialog(manage).getDialog().findViewById(R.id.btnGallery).performClick();
        Uri picked = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 7);
        // The result is fed to the pending pick directly, not through pickFromGallery, so its data
        // can be shaped for each case.
        shadowOf(manage).receiveResult(shadowOf(manage).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(picked));
        assertEquals("Upload failed", lastToast());
        // A failed upload keeps the manage screen open.
        assertFalse(manage.isFinishing());

        Gallery.path = path;
        addPhotoDialog(manage).getDialog().findViewById(R.id.btnGallery).performClick();
        // Two picked images arrive as ClipData with no data URI; the item ends with two photos,
        // one more than before, so only one of them is uploaded.
        ClipData several = ClipData.newRawUri("", picked);
        several.addItem(new ClipData.Item(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 8)));
        Intent result = new Intent();
        result.setClipData(several);
        shadowOf(manage).receiveResult(shadowOf(manage).getNextStartedActivityForResult().intent, Activity.RESULT_OK, result);
        waitFor(manage::isFinishing);
        assertEquals(2, item.photos.size());
        assertArrayEquals(PNG, server.state().uploads.get(item.photos.get(1)));
    }

    @Test
    public void pullToRefreshReloadsItemsAndLists() throws Exception {
        MainActivity main = launch(MainActivity.class, null);
        openDrawer(main, 3);
        final ListView mine = list(shownFragment(main));
        // Four of the seller's items show before item 111 is removed on the server; the pull must
        // reload the list to three rows and leave it visible.
        waitFor(() -> rows(mine) == 4);
        server.state().items.removeIf(i -> i.id == 111);
        pull(mine);
        waitFor(() -> mine.getVisibility() == View.VISIBLE && rows(mine) == 3);

        shadowOf(main).clickMenuItem(R.id.manage_list);
        ManageListActivity lists = follow(main, ManageListActivity.class);
        final ManageListFragment fragment = (ManageListFragment) lists.getSupportFragmentManager().findFragmentById(R.id.manage_list_container);
        waitFor(() -> listRows(fragment) == 2);
        // Two renames, each followed by a pull, show that the lists reload on every pull and not
        // only the first.
        for (final String name : new String[]{"Gadgets", "Best gadgets"}) {
            server.state().vanities.get(0).name = name;
            pull(fragment.getListView());
            waitFor(() -> name.equals(rowText(fragment.getListView(), 0, R.id.txtVanityName)));
        }
    }

    @Test
    public void editWaitsForTheItemsDetails() throws Exception {
        // Item 111 is gone from the server, so the screen opened for it gets an error toast
        // instead of details.
        server.state().items.removeIf(i -> i.id == 111);
        Intent open = new Intent(RuntimeEnvironment.getApplication(), ManageItemActivity.class).putExtra("item_id", "111");
        ManageItemActivity manage = launch(ManageItemActivity.class, open.putExtra("item_name", "Flip phone"));
        waitFor(() -> lastToast() != null);
        shadowOf(manage).clickMenuItem(R.id.manage_edit_details);
        // Without the details, the edit action starts no screen.
        assertNull(shadowOf(manage).getNextStartedActivity());
    }

    /** Drags down from the top of the list: the pull to refresh gesture. */
    private static void pull(View list) {
        // Walks up the parents to the PullToRefreshLayout, since that layout, not the list, reads
        // the gesture.
        View layout = list;
        while (!(layout instanceof PullToRefreshLayout)) layout = (View) layout.getParent();
        int[] at = new int[2];
        list.getLocationOnScreen(at);
        long now = SystemClock.uptimeMillis();
        // Down 5 pixels below the list's top, a move to 305 and up there: a 300 pixel drag
        // straight down, all at one timestamp.
        for (int[] step : new int[][]{{MotionEvent.ACTION_DOWN, 5}, {MotionEvent.ACTION_MOVE, 305}, {MotionEvent.ACTION_UP, 305}})
            layout.dispatchTouchEvent(MotionEvent.obtain(now, now, step[0], at[0] + 5, at[1] + step[1], 0));
        // Idling runs whatever the gesture posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the user's items from the drawer and taps the row; waits for the item's details. */
    private ManageItemActivity openItem(MainActivity main, int row) throws Exception {
        // Position 3 shows the seller's items; the wait matches the row count to the server's
        // count of user 1's items, so the list is loaded before a row is tapped.
        openDrawer(main, 3);
        final ListView mine = list(shownFragment(main));
        final long count = server.state().items.stream().filter(i -> i.user_id == 1).count();
        waitFor(() -> rows(mine) == count);
        mine.performItemClick(null, row, row);
        final ManageItemActivity manage = follow(main, ManageItemActivity.class);
        // Rows in the details tab mean the item's data has loaded.
        waitFor(() -> rows(list(tab(manage, 0))) > 0);
        return manage;
    }

    /** The Photos tab's "Add Photo" dialog, once it holds the encrypted user id. */
    private static DialogFragment addPhotoDialog(ManageItemActivity manage) throws Exception {
        // The photos tab is selected first; the menu action then shows the add-photo dialog, and
        // idling commits it.
        manage.getActionBar().setSelectedNavigationItem(1);
        shadowOf(manage).clickMenuItem(R.id.manage_photos);
        shadowOf(Looper.getMainLooper()).idle();
        final DialogFragment add = (DialogFragment) manage.getSupportFragmentManager().findFragmentByTag("");
        // Waiting for eUid keeps a pick from starting before the dialog holds the id.
        waitFor(() -> field(add, "eUid") != null);
        return add;
    }

    private static void pickFromGallery(Activity host) {
        // Peeks at the pending pick without removing it and answers with an image URI that Gallery
        // resolves to its path.
        Intent pick = shadowOf(host).peekNextStartedActivityForResult().intent;
        Uri picked = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 7);
        shadowOf(host).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
    }

    /** The camera app: writes the picture where the capture intent asks. */
    private static void takePicture(Activity host) throws Exception {
        Intent capture = shadowOf(host).peekNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // The picture is written to the file the capture intent named, and the result carries no
        // data, so the app must read that file.
        Files.write(new File(((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()).toPath(), PNG);
        shadowOf(host).receiveResult(capture, Activity.RESULT_OK, null);
    }

    private static void openDrawer(MainActivity main, int position) {
        ListView drawer = (ListView) main.findViewById(R.id.list_slidermenu);
        // The drawer's listener is called directly, then the looper is idled so the chosen
        // fragment is shown before the caller reads it.
        drawer.getOnItemClickListener().onItemClick(drawer, null, position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Fragment tab(ManageItemActivity manage, int position) {
        // Unlike a waiting lookup, this returns null when the pager has not yet created the page.
        return manage.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + position);
    }

    private static ListView list(Fragment fragment) {
        return ((ListFragment) fragment).getListView();
    }

    private static int listRows(ListFragment fragment) {
        // Footers are left out, so only the lists themselves are counted.
        return rows(fragment.getListView()) - fragment.getListView().getFooterViewsCount();
    }

    private static String rowText(ListView list, int position, int id) {
        // Asking the adapter for a fresh row view reads any position, whether or not it is on
        // screen.
        return text(list.getAdapter().getView(position, null, list), id);
    }

    private static <T> T last(List<T> list) {
        // Throws IndexOutOfBoundsException on an empty list.
        return list.get(list.size() - 1);
    }

    /** A screen's private value: the encrypted id it must hold from the server before its save can work. */
    private static Object field(Object owner, String name) throws Exception {
        // getDeclaredField looks only at the owner's own class, so a field declared in a
        // superclass is not found and NoSuchFieldException is thrown.
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }
}
