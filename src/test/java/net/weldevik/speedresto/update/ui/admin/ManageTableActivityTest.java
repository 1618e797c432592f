/*
 * Tests table management for the owner and for a waiter, with ManageTableActivity opened in either
 * mode through the is_admin extra. One test checks that the waiter's home grid picks up tables
 * changed on the back-end after a visit to the table screen. The other adds tables, renames one
 * with a status, deletes one and marks one, checking SQLite and the server list after each step.
 * Its last part holds the request queue so that a delete is asked for while the list's reload is
 * still pending.
 */
package net.weldevik.speedresto.update.ui.admin;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.RequestQueue;

import net.weldevik.speedresto.Backend;
import net.weldevik.speedresto.R;
import net.weldevik.speedresto.app.AppController;
import net.weldevik.speedresto.update.helper.SpeedRestoDbHelper;
import net.weldevik.speedresto.update.ui.cashier2.WaiterHomeFragmentTest;
import net.weldevik.speedresto.update.ui.waiter.WaiterActivity;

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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

import app.model2.Table;

/** W3: the owner adds, renames (with a status) and deletes tables; a waiter changes a status. */
@RunWith(RobolectricTestRunner.class)
public class ManageTableActivityTest {
    @Rule
    public Backend backend = new Backend();

    /** Asks the stand-in directly, as a second client would. */
    static String post(String path, String query) throws Exception {
        // Posts the form-encoded query to the speedresto.api base URL and returns the whole body
        // in one token.
        HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("speedresto.api") + path).openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(query.getBytes("UTF-8"));
        }
        try (Scanner s = new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A")) {
            return s.next();
        }
    }

    /**
     * Measures and lays out the list so view holders exist, then returns the one at the position,
     * or null if there is none.
     */
    static RecyclerView.ViewHolder row(ManageTableActivity a, int position) {
        RecyclerView rv = a.findViewById(R.id.rv_table);
        rv.measure(0, 0);
        rv.layout(0, 0, 1000, 2000);
        return rv.findViewHolderForAdapterPosition(position);
    }

    static ManageTableActivity open(boolean admin) {
        // is_admin picks the mode: true for the owner, false for a waiter.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), ManageTableActivity.class).putExtra("is_admin", admin);
        return Robolectric.buildActivity(ManageTableActivity.class, i).setup().get();
    }

    @Test
    public void waiterHomeGridFollowsTheTables() throws Exception {
        ActivityController<WaiterActivity> controller = Robolectric.buildActivity(WaiterActivity.class,
                WaiterHomeFragmentTest.login()).setup();
        WaiterActivity home = controller.get();
        SpeedRestoDbHelper db = new SpeedRestoDbHelper(home);
        // The five tables reach SQLite first, and then the grid.
        Backend.waitFor(() -> db.getTables().size() == 5);
        RecyclerView grid = home.findViewById(R.id.rv_table);
        Backend.waitFor(() -> grid.getAdapter().getItemCount() == 5);
        post("save_table.php", "id_resto=1&nama_table=6"); // the owner adds a table and renames one
        // Renames table 1 to 1A with status 1, directly on the server.
        post("save_table.php", "id_resto=1&id_table=1&nama_table=1A&status=1");

        shadowOf(home).clickMenuItem(R.id.menu_table);
        Intent manage = shadowOf(home).getNextStartedActivity();
        // Reading with a default of true makes a missing extra fail: the waiter's menu must start
        // the screen in waiter mode.
        assertEquals(false, manage.getBooleanExtra("is_admin", true));
        // Home is paused and stopped so that restarting it later reloads the grid.
        controller.pause().stop();
        ManageTableActivity w = Robolectric.buildActivity(ManageTableActivity.class, manage).setup().get();
        // The table screen's load brings the sixth table into SQLite.
        Backend.waitFor(() -> db.getTables().size() == 6);
        row(w, 4).itemView.performClick(); // table "5" is available again
        // Item 0 of the status dialog sets status 1.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Backend.waitFor(() -> db.getTables().get(4).getStatus().equals("1"));
        w.finish();
        // Finishing the table screen and restarting home reloads the grid, which then shows six
        // tables with 1A first.
        controller.restart().resume();

        Backend.waitFor(() -> grid.getAdapter().getItemCount() == 6);
        grid.measure(0, 0);
        grid.layout(0, 0, 1000, 2000);
        assertEquals("1A", ((TextView) grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_cat))
                .getText().toString());
    }

    @Test
    public void tablesAreAddedEditedDeletedAndMarked() throws Exception {
        new SpeedRestoDbHelper(RuntimeEnvironment.getApplication()).insertAdmin("Warung Uji", "owner@resto.test", "1",
                "2024-01-01 09:00:00", "null", "Jl. Contoh", "resto.jpg", "0812", "warung", "warunguji", "warunguji", "logo.png");
        SpeedRestoDbHelper db = new SpeedRestoDbHelper(RuntimeEnvironment.getApplication());
        ManageTableActivity a = open(true);
        Backend.waitFor(() -> db.getTables().size() == 5);

        a.findViewById(R.id.btn_add_table).performClick();
        AlertDialog add = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) add.findViewById(R.id.et_table_name)).setText("6");
        add.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Backend.waitFor(() -> db.getTables().size() == 6);

        row(a, 0).itemView.performClick(); // table "1": rename and mark dirty
        AlertDialog edit = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) edit.findViewById(R.id.et_table_name)).setText("1A");
        // The dirty button stores status 2.
        edit.findViewById(R.id.rb_status_dirty).performClick();
        edit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Backend.waitFor(() -> db.getTables().get(0).getName().equals("1A"));
        assertEquals("2", db.getTables().get(0).getStatus());

        row(a, 5).itemView.performLongClick(); // table "6": Delete, then confirm
        // Item 0 of the long-press menu is Delete; the confirm dialog's positive button then
        // removes the table.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Backend.waitFor(() -> db.getTables().size() == 5);

        ManageTableActivity w = open(false); // the waiter marks table "5" available
        row(w, 4).itemView.performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Backend.waitFor(() -> db.getTables().get(4).getStatus().equals("1"));
        List<Table> tables = db.getTables();
        // 1A is dirty (2), table 4 keeps the 2 it loaded with, and table 5 is now 1.
        assertEquals("[1A:2, 2:1, 3:1, 4:2, 5:1]", tables.stream().map(t -> t.getName() + ":" + t.getStatus()).toList().toString());
        // The server list holds the rename too.
        assertEquals(true, post("list_table.php", "id_resto=1").contains("\"nama_table\":\"1A\""));

        // Earlier requests finish before the queue is stopped, so only the new screen's reload is
        // held.
        Backend.settle();
        RequestQueue queue = AppController.getInstance().getRequestQueue();
        queue.stop(); // the list's reload is held until table "5" is asked to be deleted
        ManageTableActivity b = open(true);
        row(b, 4).itemView.performLongClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        // The reload lands while the confirm dialog is open, and the delete must still remove
        // table 5.
        queue.start();
        Backend.settle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Backend.waitFor(() -> db.getTables().size() == 4);
        // Table 5 is gone and the rest keep their order.
        assertEquals("[1A, 2, 3, 4]", db.getTables().stream().map(Table::getName).toList().toString());
    }
}
