/*
 * Covers the admin home's Menu tab. Static helpers log in and wait for the seven seeded menus to
 * be synced into SQLite, read the visible tab's RecyclerView, drive a row's long-press popup, and
 * run the photo, crop and upload steps a menu form starts. Each test checks a change in three
 * places: the list on screen, the local database (local) and the server's admin menu list
 * (server). returnTo must follow each form so that its result reaches the home and the list
 * reloads. Other admin tests reuse these helpers.
 */
package net.weldevik.speedresto.update.ui.admin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.tabs.TabLayout;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import net.gotev.uploadservice.UploadService;
import net.weldevik.speedresto.Backend;
import net.weldevik.speedresto.R;
import net.weldevik.speedresto.update.helper.SpeedRestoDbHelper;
import net.weldevik.speedresto.update.ui.LoginActivityTest;
import net.weldevik.speedresto.update.ui.ZoomImageFullscreenActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import app.model2.MenuEntry;

/** A1: the owner keeps the menus from the Menu tab; the manager levels see their own tabs. */
@RunWith(RobolectricTestRunner.class)
public class AdminMenuTabTest {
    /**
     * Each test runs its own server; stopping it simulates a network failure.
     */
    @Rule
    public Backend backend = new Backend();

    /** Logs in through LoginActivity and opens the home it starts; the menus are synced into SQLite. */
    public static AdminActivity login(String email, String password) {
        // Opens the admin home with the intent LoginActivityTest.logIn returned, so the extras
        // match a real login.
        AdminActivity a = Robolectric.buildActivity(AdminActivity.class, LoginActivityTest.logIn(email, password)).setup().get();
        // Tries the wait up to three times (i = 0, 1, 2) and rethrows the third failure.
        for (int i = 0; ; i++) { // the first sync of a run may take longer than one wait
            try {
                // The seeded restaurant has seven menus; the sync is complete once all seven are
                // in SQLite.
                Backend.waitFor(() -> new SpeedRestoDbHelper(a).getMenus("", 1, "").size() == 7);
                return a;
            } catch (AssertionError e) {
                if (i == 2) throw e;
            }
        }
    }

    static AdminActivity ownerOnMenuTab() {
        AdminActivity a = login("owner@resto.test", "owner123");
        // Switches to the Menu tab through its bottom navigation item.
        a.findViewById(R.id.navigation_menu).performClick();
        // A condition that holds at once; relies on waitFor letting pending work run before it
        // returns.
        Backend.waitFor(() -> true);
        return a;
    }

    /** The list of the tab on screen (the only resumed page), laid out. */
    static RecyclerView page(AdminActivity a) {
        // The menu fragment's child pages stay attached, so the resumed one is taken to be the tab
        // on screen.
        for (Fragment f : a.menuFragment.getChildFragmentManager().getFragments()) {
            if (f.isResumed()) {
                RecyclerView rv = f.getView().findViewById(R.id.rv);
                // Forces a measure and layout so the adapter's view holders exist; the 8000-pixel
                // height leaves room for every row, and findViewHolderForAdapterPosition would
                // return null for rows not laid out.
                rv.measure(0, 0);
                rv.layout(0, 0, 1000, 8000);
                return rv;
            }
        }
        throw new AssertionError("no page on screen");
    }

    static List<String> names(AdminActivity a) {
        RecyclerView rv = page(a);
        List<String> names = new ArrayList<>();
        // Stops at once and returns an empty list if the list is hidden or has no adapter, for
        // example while nothing is loaded.
        for (int i = 0; rv.getVisibility() == View.VISIBLE && rv.getAdapter() != null && i < rv.getAdapter().getItemCount(); i++) {
            names.add(((TextView) rv.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.text_menu_name)).getText().toString());
        }
        return names;
    }

    static View row(AdminActivity a, String name) {
        RecyclerView rv = page(a);
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            View v = rv.findViewHolderForAdapterPosition(i).itemView;
            // Matches the shown name exactly; with duplicate names the first row listed wins.
            if (((TextView) v.findViewById(R.id.text_menu_name)).getText().toString().equals(name)) return v;
        }
        throw new AssertionError(name + " is not listed");
    }

    /** Long-presses a menu row and picks an item of its popup. */
    static void longPress(AdminActivity a, String name, int itemId) {
        row(a, name).findViewById(R.id.cv).performLongClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // Calls the popup's listener directly with the chosen item, as a tap on it would.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(itemId));
    }

    static void search(AdminActivity a, String text) {
        ((SearchView) a.optionsMenu.findItem(R.id.menu_search).getActionView()).setQuery(text, false);
        Backend.waitFor(() -> true);
    }

    static MenuEntry local(Activity a, String name) {
        // Keyword search with an empty category; throws if no local menu matches, and returns the
        // first row when several do.
        return new SpeedRestoDbHelper(a).getMenus("", 1, name).get(0);
    }

    /** The menu as the back-end lists it to the admin. */
    static JSONObject server(String name) throws Exception {
        // Asks the server as the admin of restaurant 1 with an empty keyword, so every menu comes
        // back.
        JSONArray menus = new JSONObject(HomeAdminCashierActivityTest.post("list_menu.php",
                "id_resto=1&keyword=&isFromAdmin=true")).getJSONArray("menu");
        for (int i = 0; i < menus.length(); i++) {
            if (menus.getJSONObject(i).getString("name").equals(name)) return menus.getJSONObject(i);
        }
        // Null when the menu is absent, which the delete check relies on.
        return null;
    }

    static void fill(Activity f, int id, String text) {
        ((EditText) f.findViewById(id)).setText(text);
    }

    /** Chooses a picture in the gallery the form opens, and runs the crop screen it starts next. */
    static void pickPhoto(Activity form, int button) throws Exception {
        // Android 13 and later grant no WRITE_EXTERNAL_STORAGE; the form needs none there.
        shadowOf(form.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // Opens the form's photo source dialog.
        form.findViewById(button).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick(); // Gallery
        Backend.waitFor(() -> true);
        // The gallery request the form just started, needed later to match the result to its
        // request.
        Intent gallery = shadowOf(form).getNextStartedActivity();
        // Writes a real 40x30 PNG to a temp file, so the crop screen can decode it.
        File picture = File.createTempFile("dish", ".png");
        Bitmap b = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Answers the gallery request with the file URI, after which the form starts the crop
        // screen.
        shadowOf(form).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        Intent crop = shadowOf(form).getNextStartedActivity();
        // Runs the crop screen on the form's own crop intent and waits until it finishes itself.
        Activity cropper = Robolectric.buildActivity(CropImageActivity.class, crop).setup().get();
        Backend.waitFor(cropper::isFinishing);
        // Passes the crop result back to the form, which then holds the cropped photo path.
        shadowOf(form).receiveResult(crop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
    }

    /** Runs the upload the form handed to the upload service (after adding, a new menu's photo). */
    static void runUpload(Activity form) {
        // A one-slot array, so the polling lambda can store the service intent it finds.
        Intent[] upload = new Intent[1];
        Backend.waitFor(() -> (upload[0] = shadowOf(form.getApplication()).getNextStartedService()) != null);
        System.gc(); // the service keeps the app's upload delegate only weakly
        // Creates the service and delivers the intent with flags 0 and start id 1, which runs the
        // upload the form queued.
        Robolectric.buildService(UploadService.class, upload[0]).create().startCommand(0, 1);
    }

    /** Waits for the form to close (letting its delayed close run) and gives its result to the home. */
    static void returnTo(AdminActivity a, Intent started, Activity form) {
        Backend.waitFor(() -> {
            // Advances the main looper by 500 ms on each poll, so a close the form posts with a
            // delay can run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            return form.isFinishing();
        });
        // Hands the form's result to the home against the intent that started it, as Android would
        // on return.
        shadowOf(a).receiveResult(started, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
        Backend.waitFor(() -> true);
    }

    @Test
    public void ownerSearchesAddsAMenuWithAPhotoAndZoomsIt() throws Exception {
        AdminActivity a = ownerOnMenuTab();
        TabLayout tabs = a.findViewById(R.id.tab);
        // The tabs in order are All Menu, Food, Drinks and Desserts; the pickers' item indexes
        // below follow the last three.
        assertEquals("All Menu Food Drinks Desserts", tabs.getTabAt(0).getText() + " " + tabs.getTabAt(1).getText()
                + " " + tabs.getTabAt(2).getText() + " " + tabs.getTabAt(3).getText());
        assertEquals(7, names(a).size());
        search(a, "rice");
        assertEquals(List.of("Fried Rice"), names(a));
        // Clearing the search restores the full list before the add.
        search(a, "");

        a.findViewById(R.id.fab_add_menu).performClick();
        Intent started = shadowOf(a).getNextStartedActivity();
        HomeAdminMenuAddActivity f = Robolectric.buildActivity(HomeAdminMenuAddActivity.class, started).setup().get();
        fill(f, R.id.name, "Pudding");
        fill(f, R.id.price, "9000");
        fill(f, R.id.etDescription, "Coconut pudding");
        f.findViewById(R.id.bt_category).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2); // Desserts
        pickPhoto(f, R.id.btnAddPhoto);
        f.findViewById(R.id.btnAddMenu).performClick();
        // A new menu's photo goes up through the upload service only after the add request.
        runUpload(f);
        returnTo(a, started, f);

        // The new menu is listed at once with the photo it was added with.
        assertTrue(names(a).contains("Pudding"));
        // The server names the stored photo with an "upload_" prefix; the local row must carry the
        // same name.
        String photo = server("Pudding").getString("path_photo");
        assertTrue(photo, photo.startsWith("upload_"));
        assertEquals(photo, local(a, "Pudding").getPhoto());
        // Picker item 2 (Desserts) is stored as category id "3", one above the index.
        assertEquals("3", local(a, "Pudding").getCategoryId());

        // The Desserts tab, reached after that reload, lists and searches it.
        tabs.getTabAt(3).select();
        // Lets the Desserts tab load after the tab switch.
        Backend.waitFor(() -> true);
        // The seeded Ice Cream and the new Pudding, listed by name.
        assertEquals(List.of("Ice Cream", "Pudding"), names(a));
        search(a, "pud");
        assertEquals(List.of("Pudding"), names(a));

        // Tapping the photo opens the zoom screen with the stored photo path, and the screen shows
        // the name as its title with the description.
        row(a, "Pudding").findViewById(R.id.img_menu_photo).performClick();
        Intent zoom = shadowOf(a).getNextStartedActivity();
        assertEquals(ZoomImageFullscreenActivity.class.getName(), zoom.getComponent().getClassName());
        assertEquals(photo, zoom.getStringExtra("path_photo"));
        ZoomImageFullscreenActivity z = Robolectric.buildActivity(ZoomImageFullscreenActivity.class, zoom).setup().get();
        assertEquals("Pudding Coconut pudding", z.getTitle() + " "
                + ((TextView) z.findViewById(R.id.tvDescription)).getText());
    }

    @Test
    public void ownerEditsAMenuWithANewPhotoAndAddsOneToAnotherCategory() throws Exception {
        AdminActivity a = ownerOnMenuTab();

        longPress(a, "Chicken Noodles", R.id.edit_menu);
        Intent started = shadowOf(a).getNextStartedActivity();
        HomeAdminMenuEditActivity f = Robolectric.buildActivity(HomeAdminMenuEditActivity.class, started).setup().get();
        fill(f, R.id.price, "21000");
        fill(f, R.id.etDescription, "Noodles with chili chicken");
        f.findViewById(R.id.bt_category).performClick();
        // Drinks, index 1, becomes category id "2" below.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1); // Drinks
        ((RadioButton) f.findViewById(R.id.unavailable)).setChecked(true);
        ((RadioButton) f.findViewById(R.id.radioBar)).setChecked(true);
        pickPhoto(f, R.id.btnAddPhoto);
        ((RadioButton) f.findViewById(R.id.food)).setChecked(true); // keeps the picked photo
        f.findViewById(R.id.btnAddMenu).performClick();
        runUpload(f);
        returnTo(a, started, f);

        // The list formats the price with a dot as thousands separator: 21000 shows as "21.000".
        assertEquals("21.000", ((TextView) row(a, "Chicken Noodles").findViewById(R.id.text_menu_price)).getText().toString());
        MenuEntry noodles = local(a, "Chicken Noodles");
        JSONObject onServer = server("Chicken Noodles");
        assertTrue(noodles.getPhoto(), noodles.getPhoto().startsWith("upload_"));
        assertEquals(onServer.getString("path_photo"), noodles.getPhoto());
        // Joins category, availability, description, print status and price into one string, so
        // local and server agree field by field: Drinks gives "2", the unavailable button gives
        // "U", and the bar radio gives print status "2".
        assertEquals("2 U Noodles with chili chicken 2 21000", noodles.getCategoryId() + " " + noodles.getAvailability()
                + " " + noodles.getDescription() + " " + noodles.getPrintStatus() + " " + noodles.getPrice());
        assertEquals("2 U Noodles with chili chicken 2 21000", onServer.getString("id_kategori") + " "
                + onServer.getString("status") + " " + onServer.getString("description") + " "
                + onServer.getString("status_print") + " " + onServer.getString("price"));

        // Add to another category opens the category picker at once; the copy gets its own photo.
        longPress(a, "Fried Rice", R.id.add_to_other_cat);
        // The add-to-other-category item opens an edit form that shows the category picker
        // straight away, so no button click is needed.
        started = shadowOf(a).getNextStartedActivity();
        HomeAdminMenuEditActivity g = Robolectric.buildActivity(HomeAdminMenuEditActivity.class, started).setup().get();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2); // Desserts
        pickPhoto(g, R.id.btnAddPhoto);
        g.findViewById(R.id.btnAddMenu).performClick();
        runUpload(g);
        returnTo(a, started, g);
        // Category "3" now holds exactly one Fried Rice, with its own uploaded photo.
        List<MenuEntry> fried = new SpeedRestoDbHelper(a).getMenus("3", 1, "Fried Rice");
        assertEquals(1, fried.size());
        assertTrue(fried.get(0).getPhoto(), fried.get(0).getPhoto().startsWith("upload_"));
        // Across all categories there are now two Fried Rice rows.
        assertEquals(2, new SpeedRestoDbHelper(a).getMenus("", 1, "Fried Rice").size());
        // Eight names, sorted by name: the seven seeded ones plus the Fried Rice copy.
        assertEquals(List.of("Chicken Noodles", "Chicken Satay", "Fried Rice", "Fried Rice", "Grilled Fish", "Ice Cream",
                "Iced Tea", "Milk Coffee"), names(a));
    }

    @Test
    public void anEditWithAWrongPriceOrAPhotoThatCannotBeSentShowsWhy() throws Exception {
        AdminActivity a = ownerOnMenuTab();
        longPress(a, "Chicken Noodles", R.id.edit_menu);
        HomeAdminMenuEditActivity f = Robolectric.buildActivity(HomeAdminMenuEditActivity.class,
                shadowOf(a).getNextStartedActivity()).setup().get();
        // A decimal price is refused before any request, with the general details toast.
        fill(f, R.id.price, "12.5");
        f.findViewById(R.id.btnAddMenu).performClick();
        assertEquals("Please enter menu details!", ShadowToast.getTextOfLatestToast());
        fill(f, R.id.price, "21000");

        // A bad file path: the upload cannot be built, and the screen is not left blocked.
        f.photoFilePath = "dish.png"; // not a path the upload can read
        // Marking the photo as changed makes the save take the upload path, with the unreadable
        // path set above.
        f.photoChanged = true;
        f.findViewById(R.id.btnAddMenu).performClick();
        // The progress dialog is closed again and a toast explains that the photo could not be
        // sent.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("The photo could not be uploaded.", ShadowToast.getTextOfLatestToast());
        // Lets the failed attempt finish before the next step.
        Backend.settle();

        // The back-end is down: the upload fails with no reply.
        pickPhoto(f, R.id.btnAddPhoto);
        // With the server stopped, the upload itself gets no reply.
        backend.server.stop();
        // Counts toasts first, so the wait can tell that exactly two new ones appeared, the last
        // being the connection message.
        int toasts = ShadowToast.shownToastCount();
        f.findViewById(R.id.btnAddMenu).performClick();
        runUpload(f);
        Backend.waitFor(() -> ShadowToast.shownToastCount() == toasts + 2);
        assertEquals("Please check your internet connection.", ShadowToast.getTextOfLatestToast());
        // The progress dialog is closed after the failure too.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /** Sets a date picker the form opens and presses its OK. */
    static void pickDate(Activity f, int field, LocalDate day) {
        f.findViewById(field).performClick();
        DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months start at 0, so the LocalDate month is reduced by one.
        d.updateDate(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
        // Calling onClick with the positive button does what pressing OK does, so the form's date
        // listener runs.
        d.onClick(d, DatePickerDialog.BUTTON_POSITIVE);
    }

    static void pickTime(Activity f, int field, int hour) {
        f.findViewById(field).performClick();
        TimePickerDialog d = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // Sets the whole hour with minute 0.
        d.updateTime(hour, 0);
        d.onClick(d, TimePickerDialog.BUTTON_POSITIVE);
    }

    @Test
    public void ownerSetsSharesShowsAndDeletesAPromoThenDeletesTheMenu() throws Exception {
        AdminActivity a = ownerOnMenuTab();

        longPress(a, "Iced Tea", R.id.set_promo);
        Intent started = shadowOf(a).getNextStartedActivity();
        HomeAdminMenuPromoActivity f = Robolectric.buildActivity(HomeAdminMenuPromoActivity.class, started).setup().get();
        // Typing the promo price fills the percent field on its own; 4000 is expected to give 20.
        fill(f, R.id.priceMenuOnPromo, "4000");
        assertEquals("20", ((EditText) f.findViewById(R.id.etPercent)).getText().toString());
        LocalDate today = LocalDate.now();
        pickDate(f, R.id.dateMenuPromo, today);
        pickDate(f, R.id.dateEndMenuPromo, today.plusDays(3));
        // The promo runs from 00:00 today until 23:00 three days later.
        pickTime(f, R.id.timeBeginMenuPromo, 0);
        pickTime(f, R.id.timeEndMenuPromo, 23);
        f.findViewById(R.id.btnSetPromo).performClick();
        // The confirmation is an AppCompat AlertDialog, unlike the platform dialogs the pickers
        // use.
        Backend.waitFor(() -> ShadowDialog.getLatestDialog() instanceof androidx.appcompat.app.AlertDialog);
        androidx.appcompat.app.AlertDialog done = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        done.findViewById(R.id.btnShareToAnotherApp).performClick();
        // Sharing starts a chooser; the ACTION_SEND intent is wrapped in its EXTRA_INTENT.
        Intent share = shadowOf(f).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The shared text ends with the menu's share page address, carrying id 4.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("share_menu.php?id_menu=4"));
        done.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        returnTo(a, started, f);

        JSONObject tea = server("Iced Tea");
        // Strips ".0", so a promo price the server returns as a decimal still compares as 4000.
        assertEquals("1 4000", tea.getString("status_promo") + " " + tea.getString("harga_promo").replace(".0", ""));
        View row = row(a, "Iced Tea");
        assertEquals(View.VISIBLE, row.findViewById(R.id.text_menu_price_promo).getVisibility());
        // The promo price shows under the row, formatted "4.000".
        assertEquals("4.000", ((TextView) row.findViewById(R.id.text_menu_price_promo)).getText().toString());

        longPress(a, "Iced Tea", R.id.detail_promo);
        String message = ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
        // The date in the details dialog is not zero-padded, unlike the times; the test builds it
        // from today's parts the same way.
        assertTrue(message, message.contains("Begin Date     : " + today.getYear() + "-" + today.getMonthValue() + "-"
                + today.getDayOfMonth()) && message.contains("Promo Price  : 4000") && message.contains("00:00 - 23:00"));
        ShadowDialog.getLatestDialog().dismiss();

        longPress(a, "Iced Tea", R.id.delete_promo);
        // Deleting the promo is confirmed once the local status drops to "0".
        Backend.waitFor(() -> "0".equals(local(a, "Iced Tea").getPromoStatus()));
        assertEquals("0", server("Iced Tea").getString("status_promo"));
        assertEquals(View.GONE, row(a, "Iced Tea").findViewById(R.id.text_menu_price_promo).getVisibility());

        longPress(a, "Iced Tea", R.id.delete_menu);
        // Deleting the menu removes it locally, on the server and from the list.
        Backend.waitFor(() -> new SpeedRestoDbHelper(a).getMenus("", 1, "Iced Tea").isEmpty());
        assertNull(server("Iced Tea"));
        assertFalse(names(a).contains("Iced Tea"));
    }

    @Test
    public void managerLevelsSeeTheirTabsAndAnOperationalAddReachesTheMenuTab() throws Exception {
        AdminActivity accounting = login("accounting@resto.test", "account123");
        BottomNavigationView nav = accounting.findViewById(R.id.navigation);
        // The accounting level has a dashboard but neither the Menu nor the Users tab.
        assertNull(nav.getMenu().findItem(R.id.navigation_menu));
        assertNull(nav.getMenu().findItem(R.id.navigation_users));
        assertTrue(nav.getMenu().findItem(R.id.navigation_dashboard) != null);
        // Finished, so its home does not stay around while the second login runs.
        accounting.finish();

        AdminActivity a = login("operational@resto.test", "operation123");
        nav = a.findViewById(R.id.navigation);
        // The operational level is the other way round: Users and the menu list, but no dashboard.
        assertNull(nav.getMenu().findItem(R.id.navigation_dashboard));
        assertTrue(nav.getMenu().findItem(R.id.navigation_users) != null);
        // The menu list fills in on its own for this level, without a tab click.
        Backend.waitFor(() -> names(a).size() == 7);
        assertTrue(a.optionsMenu.findItem(R.id.menu_search).isVisible());
        search(a, "tea");
        assertEquals(List.of("Iced Tea"), names(a));
        search(a, "");
        a.findViewById(R.id.fab_add_menu).performClick();
        Intent started = shadowOf(a).getNextStartedActivity();
        HomeAdminMenuAddActivity f = Robolectric.buildActivity(HomeAdminMenuAddActivity.class, started).setup().get();
        fill(f, R.id.name, "Lemon Tea");
        fill(f, R.id.price, "7000");
        fill(f, R.id.etDescription, "Iced lemon tea");
        f.findViewById(R.id.bt_category).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1); // Drinks
        // No photo is picked, so there is no upload to run, and the form's result is passed back
        // straight away.
        f.findViewById(R.id.btnAddMenu).performClick();
        returnTo(a, started, f);
        assertTrue(names(a).toString(), names(a).contains("Lemon Tea"));
        // The server keeps the price as typed, "7000".
        assertEquals("7000", server("Lemon Tea").getString("price"));
    }
}
