/*
 * Drives the cashier's add-bill screen against the test back end. openTable starts the screen,
 * waits for the tables that have open bills, taps one by its label and waits for that table's
 * bills; the test then taps a single bill or presses add-all. Each path ends the screen with a
 * result code and extras that the test reads back. post calls the server directly, both to create
 * orders and to check that the chosen bills were put on cashier 1's list.
 */
package net.weldevik.speedresto.update.ui.cashier;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import net.weldevik.speedresto.Backend;
import net.weldevik.speedresto.R;
import net.weldevik.speedresto.app.ApiUrls;
import net.weldevik.speedresto.update.helper.SpeedRestoDbHelper;

@RunWith(RobolectricTestRunner.class)
public class HomeCashierAddBillActivityTest {

    @Rule
    public Backend backend = new Backend();

    @Before
    public void cashierLoggedIn() {
        // Stores cashier 1 in the local database before every test; the direct add_bill_tmp calls
        // below pass id_cashier=1 to match this row.
        new SpeedRestoDbHelper(RuntimeEnvironment.getApplication()).insertCashier("1", "1", "Resto", "Citra Cashier",
                "cashier@resto.test", "2024-01-01 10:00:00", "Bandung", "", "", "");
    }

    @Test
    public void oneBillOfATableThenAllBillsOfAnother() throws Exception {
        // Seed: bill 10 is the only open bill, at table 3.
        HomeCashierAddBillActivity screen = openTable("3");
        ((RecyclerView) screen.findViewById(R.id.rv_table_bills)).getChildAt(0).performClick();
        Backend.waitFor(screen::isFinishing);
        // A single tapped bill ends the screen with result code 545454 and scalar extras; the
        // add-all path below gives 545455 and array extras instead.
        assertEquals(545454, shadowOf(screen).getResultCode());
        Intent one = shadowOf(screen).getResultIntent();
        assertEquals("10", one.getStringExtra("id_transaction"));
        assertEquals("3", one.getStringExtra("noTable"));
        assertEquals("U", one.getStringExtra("status"));
        assertTrue(one.getDoubleExtra("total_bill", 0) > 0);
        // The grand amount must exceed the plain total, so whatever the screen adds on top of the
        // total is above zero.
        assertTrue(one.getDoubleExtra("grand_bill", 0) > one.getDoubleExtra("total_bill", 0));
        // Posting bill 10 again is answered with "Already listed", which shows that the tap had
        // already put it on the cashier's list on the server.
        assertTrue(post("add_bill_tmp.php", "id_cashier=1&id_transaction=10").contains("Already listed"));

        // Two new orders at table 2, both added with one press.
        String order = "idResto=1&idUser=1&idTable=2&id_menu=1&qty_menu=2&note_menu=&id_promo=0";
        // The same body is posted twice, giving two separate open bills at table 2, each of them
        // two of menu 1.
        post("save_transaction.php", order);
        post("save_transaction.php", order);
        screen = openTable("2");
        screen.findViewById(R.id.btn_add_all).performClick();
        Backend.waitFor(screen::isFinishing);
        assertEquals(545455, shadowOf(screen).getResultCode());
        Intent several = shadowOf(screen).getResultIntent();
        String[] ids = several.getStringArrayExtra("id_transaction");
        assertEquals(2, ids.length);
        assertArrayEquals(new String[]{"2", "2"}, several.getStringArrayExtra("noTable"));
        assertEquals(2, several.getStringArrayExtra("delivery_address").length);
        // In the several-bills result, totals travel as an array of strings rather than as a
        // double, hence the parse.
        assertTrue(Double.parseDouble(several.getStringArrayExtra("total_bill")[1]) > 0);
        // The server now holds them in cashier 1's list, which the payment settles.
        assertTrue(post("add_bill_tmp.php", "id_cashier=1&id_transaction=" + ids[1]).contains("Already listed"));
    }

    /** Opens the screen, waits for the tables with open bills and taps the one named. */
    private static HomeCashierAddBillActivity openTable(String name) {
        HomeCashierAddBillActivity screen = Robolectric.buildActivity(HomeCashierAddBillActivity.class).setup().get();
        RecyclerView tables = screen.findViewById(R.id.rv);
        Backend.waitFor(() -> tables.getChildCount() > 0);
        // Every attached row whose label equals the name is clicked, not only the first one; rows
        // that are not attached children are not seen.
        for (int i = 0; i < tables.getChildCount(); i++) {
            View row = tables.getChildAt(i);
            if (((TextView) row.findViewById(R.id.tv_cat)).getText().toString().equals(name)) {
                row.performClick();
            }
        }
        RecyclerView bills = screen.findViewById(R.id.rv_table_bills);
        // Returns only after the chosen table's bills have loaded, so the caller can tap a bill
        // row at once.
        Backend.waitFor(() -> bills.getChildCount() > 0);
        return screen;
    }

    private static String post(String path, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(ApiUrls.BASE_URL + path).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        // Reading the input stream sends the request and throws on an HTTP error status; the whole
        // reply comes back as one string.
        return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }
}
