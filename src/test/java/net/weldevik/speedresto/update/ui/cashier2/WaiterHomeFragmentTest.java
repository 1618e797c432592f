/*
 * Tests the waiter home tab under Robolectric: a table and menus are picked, the order is sent,
 * and the kitchen or bar slip, the cloud print request or the server transaction are checked.
 * Menus are added through a real SelectMenu activity built from the intent the home starts, and
 * its result is fed back with receiveResult. The static helpers login, order, cardOf, orderAt and
 * post are shared: ProfileFragmentTest and HomeUserDetailTransactionTest call login, and
 * HomeUserDetailTransactionTest calls post. Printer output is captured as StringBuffers returned
 * by BluetoothPrinter.named, printer names live in SpeedRestoDbHelper or LoginPrefs, and server
 * state is read through backend.server or over HTTP.
 */
package net.weldevik.speedresto.update.ui.cashier2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import net.weldevik.speedresto.Backend;
import net.weldevik.speedresto.BluetoothPrinter;
import net.weldevik.speedresto.R;
import net.weldevik.speedresto.app.ApiUrls;
import net.weldevik.speedresto.update.helper.LoginPrefs;
import net.weldevik.speedresto.update.helper.SpeedRestoDbHelper;
import net.weldevik.speedresto.update.ui.LoginActivityTest;
import net.weldevik.speedresto.update.ui.waiter.SelectMenu;
import net.weldevik.speedresto.update.ui.waiter.WaiterActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

/** W1: the waiter picks a table and menus (one at its promo price), drops a line and sends the order. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h1400dp")
public class WaiterHomeFragmentTest {
    /**
     * Gives each test a fresh server with seed data; the cloud test reads its print_requests and
     * transactions rows directly.
     */
    @Rule
    public Backend backend = new Backend();

    @Test
    public void orderIsSavedPrintedAndCleared() throws Exception {
        WaiterActivity home = Robolectric.buildActivity(WaiterActivity.class, login()).setup().get();
        SpeedRestoDbHelper db = new SpeedRestoDbHelper(home);
        // The home syncs tables and menus into the local database after login; the counts 5 and 7
        // match the seed data and mark the end of the sync.
        Backend.waitFor(() -> db.getTables().size() == 5 && db.getMenus("", 0, "").size() == 7);
        // The printer is named before the order is sent, so the print step finds it bonded and
        // writes to the returned buffer.
        StringBuffer kitchenSlip = kitchenPrinter(home);

        RecyclerView tables = home.findViewById(R.id.rv_table);
        Backend.waitFor(() -> tables.findViewHolderForAdapterPosition(0) != null);
        // Keeps the current latest dialog so the check after the long press can show that no new
        // dialog was opened.
        Object shown = ShadowDialog.getLatestDialog();
        tables.findViewHolderForAdapterPosition(0).itemView.performLongClick(); // no table status dialog here
        assertSame(shown, ShadowDialog.getLatestDialog());
        tables.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals("Table 1", ((TextView) home.findViewById(R.id.tv_table)).getText().toString());

        home.findViewById(R.id.btn_add_menu).performClick();
        // The menu picker is started for a result; its intent is kept so the same request can be
        // answered at the end.
        ShadowActivity.IntentForResult pick = shadowOf(home).getNextStartedActivityForResult();
        SelectMenu menu = Robolectric.buildActivity(SelectMenu.class, pick.intent).setup().get();
        // The returned dialog title carries the unit price, so "25.000" for Fried Rice is the
        // normal price.
        assertTrue(order(menu, "Fried Rice", "2", "no chili").contains("25.000"));
        assertTrue(order(menu, "Chicken Satay", "1", "").contains("25.000")); // promo, normally 30.000
        order(menu, "Iced Tea", "1", "");
        menu.findViewById(R.id.btn_done).performClick();
        // Hands the picker's result code and data back to the home, which fills the cart from it.
        shadowOf(home).receiveResult(pick.intent, shadowOf(menu).getResultCode(), shadowOf(menu).getResultIntent());

        RecyclerView cart = home.findViewById(R.id.rv_order);
        // Waits for the third cart row to exist so the long press hits Iced Tea.
        Backend.waitFor(() -> cart.findViewHolderForAdapterPosition(2) != null);
        cart.findViewHolderForAdapterPosition(2).itemView.performLongClick(); // Iced Tea
        clickPopupItem("Delete");
        assertEquals(2, cart.getAdapter().getItemCount());

        home.findViewById(R.id.btn_order).performClick();
        // Sending the order both empties the cart and prints the kitchen slip; the note "no chili"
        // in the slip marks the print as done.
        Backend.waitFor(() -> cart.getAdapter().getItemCount() == 0 && kitchenSlip.toString().contains("no chili"));

        JSONObject saved = null;
        // Lists the unpaid transactions of waiter 1 in restaurant 1 over HTTP and keeps the last
        // one on table 1.
        JSONArray mine = new JSONObject(post("list_transaction.php",
                "id_resto=1&tipe_waiter=0&id_waiter=1&tipe_transaksi=0")).getJSONArray("transaction");
        for (int i = 0; i < mine.length(); i++) {
            if (mine.getJSONObject(i).getString("no_table").equals("1")) saved = mine.getJSONObject(i);
        }
        assertNotNull(saved);
        // The total is 2 x 25.000 Fried Rice plus 25.000 promo Chicken Satay = 75.000, with the
        // deleted Iced Tea left out.
        assertEquals(75000, saved.getDouble("total_bill"), 0.01);
        String lines = post("transaction_info.php", "id_transaction=" + saved.getString("id_transaction"));
        assertTrue(lines, lines.contains("Fried Rice") && lines.contains("Chicken Satay") && !lines.contains("Iced Tea"));
        String slip = kitchenSlip.toString();
        assertTrue(slip, slip.contains("KITCHEN") && slip.contains("Table 1") && slip.contains("Chicken Satay"));
        assertFalse(slip.contains("Iced Tea"));
    }

    @Test
    public void barSlipOnTheBarPrinterAndCloudPrintOnTheBackEnd() throws Exception {
        WaiterActivity home = Robolectric.buildActivity(WaiterActivity.class, login()).setup().get();
        SpeedRestoDbHelper db = new SpeedRestoDbHelper(home);
        Backend.waitFor(() -> db.getTables().size() == 5 && db.getMenus("", 0, "").size() == 7);
        // Arguments follow the order cashier, kitchen, waiters, bar for restaurant "1", so only
        // kitchen and bar printers are set.
        db.updatePrinter("1", "", "Kitchen-BT", "", "Bar-BT");
        StringBuffer barSlip = BluetoothPrinter.named("Bar-BT");
        // Table index 1 is the second row of the grid, shown as Table 2; an order of drinks only
        // goes to the bar printer.
        orderAt(home, 1, "Iced Tea", "Milk Coffee"); // drinks only: table 2, direct print
        Backend.waitFor(() -> barSlip.toString().contains("Milk Coffee"));
        assertTrue(barSlip.toString(), barSlip.toString().contains("BAR") && barSlip.toString().contains("Table 2")
                && barSlip.toString().contains("Iced Tea"));

        // Method 2 is the value the profile tab stores for Cloud Print.
        new LoginPrefs(home).setPrinterMethod(2); // Cloud Print
        StringBuffer nothing = BluetoothPrinter.named("Kitchen-BT");
        orderAt(home, 0, "Fried Rice");
        // Cloud printing adds one print_requests row on the server in place of writing to a
        // printer.
        Backend.waitFor(() -> backend.server.rows("print_requests").size() == 1);
        String table1 = null;
        for (Map<String, String> t : backend.server.rows("transactions")) {
            // Finds table 1's unpaid transaction ("U") so the print request can be tied to it.
            if ("1".equals(t.get("id_table")) && "U".equals(t.get("status"))) table1 = t.get("id_transaction");
        }
        assertEquals(table1, backend.server.rows("print_requests").get(0).get("id_tr"));
        assertEquals("0", backend.server.rows("print_requests").get(0).get("isEdit"));
        // The kitchen buffer stays empty, which shows nothing went to the Bluetooth printer under
        // Cloud Print.
        assertEquals("", nothing.toString());
    }

    /** Picks a table of the grid, adds one of each menu through SelectMenu and sends the order. */
    static void orderAt(WaiterActivity home, int table, String... menus) {
        RecyclerView tables = home.findViewById(R.id.rv_table);
        // The table index is an adapter position starting at 0.
        Backend.waitFor(() -> tables.findViewHolderForAdapterPosition(table) != null);
        tables.findViewHolderForAdapterPosition(table).itemView.performClick();
        home.findViewById(R.id.btn_add_menu).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(home).getNextStartedActivityForResult();
        SelectMenu menu = Robolectric.buildActivity(SelectMenu.class, pick.intent).setup().get();
        // Adds every named menu with quantity 1 and no note.
        for (String name : menus) order(menu, name, "1", "");
        menu.findViewById(R.id.btn_done).performClick();
        shadowOf(home).receiveResult(pick.intent, shadowOf(menu).getResultCode(), shadowOf(menu).getResultIntent());
        RecyclerView cart = home.findViewById(R.id.rv_order);
        // Waits until the cart holds one line per menu passed before sending, then until sending
        // has emptied it.
        Backend.waitFor(() -> cart.getAdapter().getItemCount() == menus.length);
        home.findViewById(R.id.btn_order).performClick();
        Backend.waitFor(() -> cart.getAdapter().getItemCount() == 0);
    }

    /** Logs in as the waiter on LoginActivity; returns the intent of the home it opens. */
    public static Intent login() {
        return LoginActivityTest.logIn("waiter@resto.test", "waiter123");
    }

    /** Taps a menu card in SelectMenu, fills the quantity dialog and adds the line; returns the dialog title. */
    public static String order(SelectMenu menu, String name, String qty, String note) {
        cardOf(menu, name).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.qty)).setText(qty);
        ((EditText) dialog.findViewById(R.id.note)).setText(note);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Backend.waitFor(() -> !dialog.isShowing());
        return ((TextView) dialog.findViewById(R.id.alertTitle)).getText().toString();
    }

    /**
     * Waits until some TextView in the picker shows the exact name, then climbs parents up to the
     * view with id cv, so the text must sit inside such a card.
     */
    public static View cardOf(SelectMenu menu, String name) {
        Backend.waitFor(() -> find(menu.getWindow().getDecorView(), name) != null);
        View v = find(menu.getWindow().getDecorView(), name);
        while (v.getId() != R.id.cv) v = (View) v.getParent();
        return v;
    }

    /**
     * Depth-first search that returns the first TextView whose whole text equals the given string,
     * or null when none matches.
     */
    static View find(View v, String text) {
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Clicks an item of the latest popup menu window (AppCompat PopupMenu). */
    @SuppressWarnings("unchecked")
    static void clickPopupItem(String title) throws Exception {
        // Popup menus live in their own window rather than in the activity's view tree, so the
        // root views are read from the hidden mViews list of WindowManagerGlobal by reflection.
        Object global = Class.forName("android.view.WindowManagerGlobal").getMethod("getInstance").invoke(null);
        Field views = global.getClass().getDeclaredField("mViews");
        views.setAccessible(true);
        List<View> roots = (List<View>) views.get(global);
        // Walks the roots newest first, so the most recently opened popup is searched before older
        // windows.
        for (int i = roots.size() - 1; i >= 0; i--) {
            ListView list = listIn(roots.get(i));
            for (int p = 0; list != null && p < list.getAdapter().getCount(); p++) {
                // The adapter items of the popup list are MenuItems; titles are compared as
                // strings.
                if (title.equals(String.valueOf(((MenuItem) list.getAdapter().getItem(p)).getTitle()))) {
                    list.performItemClick(null, p, p);
                    return;
                }
            }
        }
        // Reached only when no window holds a list item with that title.
        fail("no popup item " + title);
    }

    /**
     * Returns the first ListView met in a depth-first walk, or null when the tree has none.
     */
    static ListView listIn(View v) {
        if (v instanceof ListView) return (ListView) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            ListView found = listIn(((ViewGroup) v).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    /** A bonded Bluetooth printer named as the kitchen printer; returns what gets written to it. */
    static StringBuffer kitchenPrinter(WaiterActivity home) throws Exception {
        new LoginPrefs(home).setPrinterKitchen("Kitchen-BT");
        return BluetoothPrinter.named("Kitchen-BT");
    }

    /**
     * Sends a form body to the server's API path and returns the response as a UTF-8 string;
     * setDoOutput makes HttpURLConnection send a POST.
     */
    public static String post(String path, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(ApiUrls.BASE_URL + path).openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
