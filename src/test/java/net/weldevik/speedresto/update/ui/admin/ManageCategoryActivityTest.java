/*
 * Drives the category manager and the screens that open it against the back-end. The first test
 * seeds an admin row in SQLite and waits for the three listed categories. It then adds one,
 * renames and hides the first, reads the server list directly and checks that the screen returns
 * RESULT_OK. The second test signs in and opens the manager from the profile tab and again from
 * the menu add form's category dialog. It hands each result back to the caller by hand, then
 * checks that the menu tabs and the new menu's listing follow.
 */
package net.weldevik.speedresto.update.ui.admin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import net.weldevik.speedresto.Backend;
import net.weldevik.speedresto.R;
import net.weldevik.speedresto.update.helper.SpeedRestoDbHelper;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** A2: the owner adds a category, then renames and hides one; server, SQLite and the result follow. */
@RunWith(RobolectricTestRunner.class)
public class ManageCategoryActivityTest {
    @Rule
    public Backend backend = new Backend();

    /** Asks the stand-in directly, as a second client would. */
    static String post(String path, String query) throws Exception {
        // Posts the form-encoded query to the base URL in the speedresto.api system property. The
        // \A delimiter makes next() return the whole body as one token, and an empty body makes it
        // throw NoSuchElementException.
        HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("speedresto.api") + path).openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(query.getBytes("UTF-8"));
        }
        try (Scanner s = new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A")) {
            return s.next();
        }
    }

    @Test
    public void categoriesAreAddedRenamedAndHidden() throws Exception {
        new SpeedRestoDbHelper(RuntimeEnvironment.getApplication()).insertAdmin("Warung Uji", "owner@resto.test", "1",
                "2024-01-01 09:00:00", "null", "Jl. Contoh", "resto.jpg", "0812", "warung", "warunguji", "warunguji", "logo.png");
        ManageCategoryActivity a = Robolectric.buildActivity(ManageCategoryActivity.class).setup().get();
        SpeedRestoDbHelper db = new SpeedRestoDbHelper(a);
        // The loaded categories reach SQLite asynchronously, so the test waits on their count.
        Backend.waitFor(() -> db.getCategories().size() == 3);

        a.findViewById(R.id.btn_add_category).performClick();
        AlertDialog add = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) add.findViewById(R.id.et_category_name)).setText("Snacks");
        add.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Backend.waitFor(() -> db.getCategories().size() == 4);
        // The new category is stored last, at index 3.
        assertEquals("Snacks", db.getCategories().get(3).getLabel());

        RecyclerView rv = a.findViewById(R.id.rv_category);
        // The list must be measured and laid out before a view holder exists for a position.
        rv.measure(0, 0);
        rv.layout(0, 0, 1000, 2000);
        rv.findViewHolderForAdapterPosition(0).itemView.performClick(); // "Food"
        AlertDialog edit = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) edit.findViewById(R.id.et_category_name)).setText("Meals");
        ((CheckBox) edit.findViewById(R.id.cb_category_hidden)).setChecked(true);
        edit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Backend.waitFor(() -> db.getCategories().get(0).getLabel().equals("Meals"));
        // Hiding a category leaves its size at 0.
        assertEquals(0, db.getCategories().get(0).getSize());

        String list = post("list_category.php", "id_resto=1");
        // On the server the renamed category keeps id 1 and its status becomes 0.
        assertTrue(list, list.contains("\"kategori\":\"Meals\",\"id_kategori\":1,\"status\":0"));
        assertTrue(list, list.contains("Snacks"));
        // The change leaves RESULT_OK for whichever screen opened the manager.
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
    }

    /** Adds a category on the screen that is open, or renames the one in a row, and waits for SQLite. */
    private static void save(ManageCategoryActivity m, int row, String name) {
        // Waiting for at least three categories ensures the list is loaded before a row is
        // clicked. A negative row means add; otherwise the row at that position is edited.
        SpeedRestoDbHelper db = new SpeedRestoDbHelper(m);
        Backend.waitFor(() -> db.getCategories().size() >= 3);
        if (row < 0) {
            m.findViewById(R.id.btn_add_category).performClick();
        } else {
            RecyclerView rv = m.findViewById(R.id.rv_category);
            rv.measure(0, 0);
            rv.layout(0, 0, 1000, 2000);
            rv.findViewHolderForAdapterPosition(row).itemView.performClick();
        }
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) d.findViewById(R.id.et_category_name)).setText(name);
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Waits until SQLite holds a category with that label, then presses back to leave the
        // screen.
        Backend.waitFor(() -> db.getCategories().stream().anyMatch(c -> c.getLabel().equals(name)));
        m.onBackPressed();
    }

    /**
     * Joins the tab titles with commas and no leading comma, such as "All Menu,Food".
     */
    private static String tabs(AdminActivity a) {
        com.google.android.material.tabs.TabLayout tabs = a.findViewById(R.id.tab);
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < tabs.getTabCount(); i++) s.append(i == 0 ? "" : ",").append(tabs.getTabAt(i).getText());
        return s.toString();
    }

    @Test
    public void menuTabsFollowCategoriesFromTheProfileAndTheMenuForm() throws Exception {
        AdminActivity a = AdminMenuTabTest.login("owner@resto.test", "owner123");
        a.findViewById(R.id.navigation_profile).performClick();
        Backend.waitFor(() -> a.findViewById(R.id.btnMenuCategories) != null);
        Backend.settle();
        a.findViewById(R.id.btnMenuCategories).performClick();
        // Robolectric does not launch the started intent, so the test builds the manager from it
        // and later hands its result code back with receiveResult.
        android.content.Intent started = shadowOf(a).getNextStartedActivity();
        ManageCategoryActivity m = Robolectric.buildActivity(ManageCategoryActivity.class, started).setup().get();
        save(m, -1, "Snacks");
        shadowOf(a).receiveResult(started, shadowOf(m).getResultCode(), null);
        Backend.settle(); // the profile reloads
        a.findViewById(R.id.navigation_menu).performClick();
        Backend.waitFor(() -> true);
        // Snacks comes after the three stored categories, behind the All Menu tab.
        assertEquals("All Menu,Food,Drinks,Desserts,Snacks", tabs(a));

        // From the add form: rename the new category, pick it, add a menu; its tab lists the menu at once.
        a.findViewById(R.id.fab_add_menu).performClick();
        started = shadowOf(a).getNextStartedActivity();
        HomeAdminMenuAddActivity f = Robolectric.buildActivity(HomeAdminMenuAddActivity.class, started).setup().get();
        f.findViewById(R.id.bt_category).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick(); // Manage Category
        Backend.waitFor(() -> shadowOf(f).peekNextStartedActivity() != null);
        android.content.Intent manage = shadowOf(f).getNextStartedActivity();
        ManageCategoryActivity m2 = Robolectric.buildActivity(ManageCategoryActivity.class, manage).setup().get();
        // Row 3 is Snacks, renamed to Sides.
        save(m2, 3, "Sides");
        shadowOf(f).receiveResult(manage, shadowOf(m2).getResultCode(), null);
        f.findViewById(R.id.bt_category).performClick();
        // Item 3 of the reopened dialog is Sides, so the dialog's list was refreshed after the
        // manager's result.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
        assertEquals("Sides", ((android.widget.Button) f.findViewById(R.id.bt_category)).getText().toString());
        AdminMenuTabTest.fill(f, R.id.name, "French Fries");
        AdminMenuTabTest.fill(f, R.id.price, "10000");
        AdminMenuTabTest.fill(f, R.id.etDescription, "Fries with sauce");
        f.findViewById(R.id.btnAddMenu).performClick();
        AdminMenuTabTest.returnTo(a, started, f);
        // The renamed category's tab title follows.
        assertEquals("All Menu,Food,Drinks,Desserts,Sides", tabs(a));
        ((com.google.android.material.tabs.TabLayout) a.findViewById(R.id.tab)).getTabAt(4).select();
        Backend.waitFor(() -> true);
        // Tab 4 is Sides and lists only the menu just added.
        assertEquals(java.util.List.of("French Fries"), AdminMenuTabTest.names(a));
    }
}
