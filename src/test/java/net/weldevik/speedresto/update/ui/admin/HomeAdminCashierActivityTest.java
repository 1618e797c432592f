/*
 * Robolectric tests cover the owner's cashier list and the waiter list, and they provide shared
 * helpers that the other admin tests call statically. ownerIsSignedIn seeds the owner before each
 * test here, and other test classes also call it directly. submit models the round trip from list
 * to form: it takes the intent the list just started, runs the form with it, checks that it
 * finishes with RESULT_OK and hands that result back to the list. post and logsIn reach the
 * backend over HTTP, so each UI step can be checked on the server side.
 */
package net.weldevik.speedresto.update.ui.admin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import net.weldevik.speedresto.Backend;
import net.weldevik.speedresto.R;
import net.weldevik.speedresto.update.helper.SpeedRestoDbHelper;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;

/** A6: the owner adds, edits (with and without a new password) and deletes cashiers, and adds a waiter. */
@RunWith(RobolectricTestRunner.class)
public class HomeAdminCashierActivityTest {
    @Rule
    public Backend backend = new Backend();

    @Before
    public void ownerIsSignedIn() {
        // Runs before each test here, so every screen is built after the owner record has been
        // written through SpeedRestoDbHelper.insertAdmin.
        new SpeedRestoDbHelper(RuntimeEnvironment.getApplication()).insertAdmin("Warung Uji", "owner@resto.test", "1",
                "2024-01-01 09:00:00", "null", "Jl. Contoh", "resto.jpg", "0812", "warung", "warunguji", "warunguji", "logo.png");
    }

    /** Long-presses a row and picks an item of its context menu. */
    static void pick(RecyclerView rv, int row, int item) {
        // The list is laid out first, because without layout no row holders exist and
        // findViewHolderForAdapterPosition returns null.
        rv.measure(0, 0);
        rv.layout(0, 0, 1000, 2000);
        // The long press goes to the row's cv view rather than the item root, and the item index
        // then picks from the context-menu dialog it opens.
        rv.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.cv).performLongClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
    }

    static void fill(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** Runs a started form, fills it, presses its button, and hands its result back to the list. */
    static void submit(Activity list, Class<? extends Activity> form, int button, String... idText) {
        // Must follow the click that starts the form; if nothing was started,
        // getNextStartedActivity returns null and the next line fails.
        Intent started = shadowOf(list).getNextStartedActivity();
        assertEquals(form.getName(), started.getComponent().getClassName());
        Activity f = Robolectric.buildActivity(form, started).setup().get();
        // idText holds pairs of a view id written as a decimal string and its text, such as "" +
        // R.id.etName followed by "Budi"; an odd count throws on the missing text.
        for (int i = 0; i < idText.length; i += 2) fill(f, Integer.parseInt(idText[i]), idText[i + 1]);
        f.findViewById(button).performClick();
        // The result code is only read once the form reports isFinishing.
        Backend.waitFor(f::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(f).getResultCode());
        // Robolectric does not deliver the result by itself; receiveResult passes it to the list
        // with the same intent, and the waits that follow rely on the list changing after it.
        shadowOf(list).receiveResult(started, Activity.RESULT_OK, null);
    }

    static String post(String path, String query) throws Exception {
        // The base address comes from the speedresto.api system property; if the property is
        // unset, the URL starts with null and building it throws MalformedURLException.
        HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("speedresto.api") + path).openConnection();
        // doOutput makes HttpURLConnection send the written body as a POST.
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            // The query is sent as given, so the caller must encode any value that needs encoding.
            out.write(query.getBytes("UTF-8"));
        }
        // The \A delimiter makes next() return the whole body as one token; an empty body makes
        // next() throw NoSuchElementException, and an error status makes getInputStream throw.
        try (Scanner s = new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A")) {
            return s.next();
        }
    }

    static boolean logsIn(String email, String password) throws Exception {
        // Only the email is URL-encoded, so its @ is sent as %40; the method returns true when
        // login.php answers with error false.
        return !new JSONObject(post("login.php", "email=" + URLEncoder.encode(email, "UTF-8") + "&password=" + password))
                .getBoolean("error");
    }

    @Test
    public void cashiersAreAddedEditedAndDeleted() throws Exception {
        // The seeded data holds one cashier, and that cashier remains after the added one is
        // deleted.
        HomeAdminCashierActivity a = Robolectric.buildActivity(HomeAdminCashierActivity.class).setup().get();
        Backend.waitFor(() -> a.cashiers.size() == 1);
        RecyclerView rv = a.findViewById(R.id.rv);

        a.findViewById(R.id.fab_add_cashier).performClick();
        submit(a, HomeAdminCashierAddActivity.class, R.id.btnAddCashier, "" + R.id.etName, "Budi",
                "" + R.id.etEmail, "budi@resto.test", "" + R.id.etPassword, "budi123", "" + R.id.etRPassword, "budi123");
        Backend.waitFor(() -> a.cashiers.size() == 2);
        assertTrue(logsIn("budi@resto.test", "budi123"));

        // Row 1 is the new cashier; the new password is typed twice and takes effect, as the login
        // with it shows.
        pick(rv, 1, 0); // Edit, with a new password
        submit(a, HomeAdminCashierEditActivity.class, R.id.btnEditCashier, "" + R.id.etName, "Budi S",
                "" + R.id.etNPassword, "baru123", "" + R.id.etRNPassword, "baru123");
        Backend.waitFor(() -> a.cashiers.get(1).getName().equals("Budi S"));
        assertTrue(logsIn("budi@resto.test", "baru123"));

        // Only the email changes, and the password from the previous edit still works under the
        // new email, so leaving the password fields empty keeps the stored password.
        pick(rv, 1, 0); // Edit, email only
        submit(a, HomeAdminCashierEditActivity.class, R.id.btnEditCashier, "" + R.id.etEmail, "budis@resto.test");
        Backend.waitFor(() -> a.cashiers.get(1).getEmail().equals("budis@resto.test"));
        assertTrue(logsIn("budis@resto.test", "baru123"));

        // Menu item 1 is delete; the confirmation is an androidx dialog, and BUTTON_POSITIVE is
        // the same DialogInterface constant for both dialog classes.
        pick(rv, 1, 1); // Delete, then confirm
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog())
                .getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Backend.waitFor(() -> a.cashiers.size() == 1);
        assertEquals("Citra Cashier", a.cashiers.get(0).getName());
        assertFalse(logsIn("budis@resto.test", "baru123"));
    }

    @Test
    public void aWaiterIsAddedFromTheWaiterList() throws Exception {
        HomeAdminHistoryBookingActivity a = Robolectric.buildActivity(HomeAdminHistoryBookingActivity.class).setup().get();
        // The wait for a non-null rv guards the first lookup; the list then starts with two
        // waiters.
        Backend.waitFor(() -> a.findViewById(R.id.rv) != null);
        RecyclerView rv = a.findViewById(R.id.rv);
        assertEquals(2, rv.getAdapter().getItemCount());

        a.findViewById(R.id.fab_add_user).performClick();
        submit(a, HomeAdminUserAddActivity.class, R.id.btnAddUser, "" + R.id.etName, "Dodi",
                "" + R.id.etEmail, "dodi@resto.test", "" + R.id.etPassword, "dodi123", "" + R.id.etRPassword, "dodi123");
        // An adapter count of 3 marks the reload after the returned result, and the new waiter can
        // then log in.
        Backend.waitFor(() -> a.findViewById(R.id.rv) != null && ((RecyclerView) a.findViewById(R.id.rv)).getAdapter().getItemCount() == 3);
        assertTrue(logsIn("dodi@resto.test", "dodi123"));
    }
}
