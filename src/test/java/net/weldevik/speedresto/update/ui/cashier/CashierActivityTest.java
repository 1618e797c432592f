/*
 * Tests the cashier home's tabs against the local back-end: refreshing the order tab, the bill
 * dialog and its kitchen, bar and cashier prints, the transaction tab's totals, setting a
 * transaction unpaid, printer-name settings, and a request that fails after its tab has been left.
 * Extra orders are seeded by posting straight to the back-end's endpoints through order(). The
 * expected totals come from transactions(), so each assertion compares the UI with the server's
 * own data. Prints are observed through the StringBuffer that BluetoothPrinter.named returns for a
 * printer name. The static helpers openTab, openBill and printerSetting return the list or dialog
 * that the next step works on.
 */
package net.weldevik.speedresto.update.ui.cashier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import net.weldevik.speedresto.Backend;
import net.weldevik.speedresto.BluetoothPrinter;
import net.weldevik.speedresto.R;
import net.weldevik.speedresto.update.helper.LoginPrefs;
import net.weldevik.speedresto.update.ui.HistoryEditActivity;
import net.weldevik.speedresto.update.ui.cashier2.CashierBillFragmentTest;
import net.weldevik.speedresto.update.ui.cashier2.WaiterHomeFragmentTest;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import static net.weldevik.speedresto.update.ui.cashier2.CashierBillFragmentTest.cashierHome;

/** C2 order tab, C3 transaction tab and C4 printer names of the cashier home. */
@RunWith(RobolectricTestRunner.class)
public class CashierActivityTest {
    @Rule
    public Backend backend = new Backend();

    @Test
    public void orderTabRefreshesAndShowsABillWithItsKitchenPrintAndHistory() throws Exception {
        CashierActivity home = cashierHome();
        // The kitchen printer name is stored before printing because the kitchen print is expected
        // to arrive in the buffer registered under the same name.
        new LoginPrefs(home).setPrinterKitchen("Kitchen-BT");
        StringBuffer kitchen = BluetoothPrinter.named("Kitchen-BT");
        RecyclerView orders = openTab(home, R.id.navigation_order);
        assertEquals(1, orders.getAdapter().getItemCount()); // bill 10 at table 3

        // Adds a second open bill at table 1; the order tab only shows it after a refresh.
        order("1", "1");
        // Calls the listener directly, which does what a pull gesture would do without simulating
        // the touch.
        onRefresh((SwipeRefreshLayout) home.findViewById(R.id.srl));
        Backend.waitFor(() -> orders.getAdapter().getItemCount() == 2);

        // Table 3's bill holds two lines, a kitchen item and a bar item.
        AlertDialog bill = openBill(home, orders, "3");
        assertEquals(2, ((RecyclerView) bill.findViewById(R.id.rv)).getAdapter().getItemCount());
        bill.findViewById(R.id.bt_print_kitchen).performClick();
        Backend.waitFor(() -> kitchen.toString().contains("Chicken Noodles"));
        String slip = kitchen.toString();
        // The kitchen slip carries its heading and the table, and leaves out the bar item Iced
        // Tea.
        assertTrue(slip, slip.contains("KITCHEN") && slip.contains("Table 3") && !slip.contains("Iced Tea"));

        bill.findViewById(R.id.bt_history_edit).performClick();
        Intent history = shadowOf(home).getNextStartedActivity();
        assertEquals(HistoryEditActivity.class.getName(), history.getComponent().getClassName());
        // The history screen receives the bill id 10, the table number 3 and the restaurant id 1
        // as string extras.
        assertEquals("10", history.getStringExtra("id"));
        assertEquals("3", history.getStringExtra("no"));
        assertEquals("1", history.getStringExtra("id_resto"));
    }

    @Test
    public void aStationWithoutLinesIsNotPrinted() throws Exception {
        order("1", "1"); // Fried Rice: kitchen only
        order("2", "4"); // Iced Tea: bar only
        CashierActivity home = cashierHome();
        RecyclerView orders = openTab(home, R.id.navigation_order);
        // Three bills: the seeded one at table 3 plus the two just posted.
        Backend.waitFor(() -> orders.getAdapter().getItemCount() == 3);

        // Table 1 holds only a kitchen item, so the bar print is refused with a toast and nothing
        // is printed.
        openBill(home, orders, "1").findViewById(R.id.bt_print_bar).performClick();
        assertEquals("Bar menu is empty", ShadowToast.getTextOfLatestToast());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The previous bill dialog has been dismissed first, so the latest dialog that openBill
        // waits for is table 2's.
        openBill(home, orders, "2").findViewById(R.id.bt_print_kitchen).performClick();
        assertEquals("Kitchen menu is empty", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void transactionTabTotalsTheCashierTransactionsAndSetsOneUnpaid() throws Exception {
        CashierActivity home = cashierHome();
        RecyclerView list = openTab(home, R.id.navigation_transaction_cashier);
        // The expected figures are computed from the server's list, not fixed in the test.
        JSONArray rows = transactions();
        double total = 0, ledger = 0;
        for (int i = 0; i < rows.length(); i++) {
            total += rows.getJSONObject(i).getDouble("grand_bill");
            // Rows whose type_payment is "1" are counted into the ledger total as well as the
            // grand total.
            if (rows.getJSONObject(i).getString("type_payment").equals("1")) ledger += rows.getJSONObject(i).getDouble("grand_bill");
        }
        // Guards that the seeded data has at least one ledger row, so the ledger assertion below
        // checks a real sum.
        assertTrue(ledger > 0);
        // German symbols give dot grouping and a comma before two decimals, so 1234.5 formats as
        // "1.234,50".
        DecimalFormat money = new DecimalFormat("#,###.00", new DecimalFormatSymbols(Locale.GERMAN));
        assertEquals(money.format(total), ((TextView) home.findViewById(R.id.tvTotalTransaction)).getText().toString());
        assertEquals("Ledger : " + money.format(ledger), ((TextView) home.findViewById(R.id.tv_ledger)).getText().toString());
        assertEquals(rows.length(), list.getAdapter().getItemCount());

        // Relies on the adapter showing rows in the server's order, so that position 2 is the same
        // transaction.
        String id = rows.getJSONObject(2).getString("id_transaction");
        list.findViewHolderForAdapterPosition(2).itemView.performLongClick();
        CashierBillFragmentTest.clickPopupItem("Set Unpaid");
        AlertDialog sure = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Are you sure want to unpaid this transaction?",
                ((TextView) sure.findViewById(android.R.id.message)).getText().toString());
        sure.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The row leaves the cashier's list once the back-end has accepted the change.
        Backend.waitFor(() -> list.getAdapter().getItemCount() == rows.length() - 1);
        JSONArray after = transactions();
        // The id is gone from the cashier transactions and, in the next steps, must appear among
        // the restaurant's open orders.
        for (int i = 0; i < after.length(); i++) assertFalse(after.getJSONObject(i).getString("id_transaction").equals(id));
        JSONArray open = new JSONObject(WaiterHomeFragmentTest.post("list_order.php", "id_resto=1"))
                .getJSONArray("transaction");
        boolean unpaid = false;
        for (int i = 0; i < open.length(); i++) unpaid |= open.getJSONObject(i).getString("id_transaction").equals(id);
        assertTrue(unpaid);

        backend.server.stop(); // set unpaid without the back-end: the wait is closed again
        list.findViewHolderForAdapterPosition(0).itemView.performLongClick();
        CashierBillFragmentTest.clickPopupItem("Set Unpaid");
        // Clears the earlier toasts so that the wait below can only be met by the failure's toast.
        ShadowToast.reset();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Backend.waitFor(() -> "Please check your internet connection.".equals(ShadowToast.getTextOfLatestToast()));
        // The progress dialog shown during the request has been dismissed after the failure.
        assertFalse(((ProgressDialog) ShadowDialog.getLatestDialog()).isShowing());
    }

    @Test
    public void printerNamesAreSavedAndUsedByTheNextPrint() throws Exception {
        CashierActivity home = cashierHome();
        AlertDialog setting = printerSetting(home);
        ((EditText) setting.findViewById(R.id.printer_bar)).setText("Bar-BT");
        setting.getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // no cashier printer: refused
        // The save toast is posted to the main looper, so the looper is idled before the toast is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Please fill up field printer name.", ShadowToast.getTextOfLatestToast());
        // A refused save stores nothing: the bar name typed in the dialog is not kept.
        assertEquals("", new LoginPrefs(home).getPrinterBar());

        setting = printerSetting(home);
        ((EditText) setting.findViewById(R.id.printer_cashier)).setText(" Front-BT ");
        ((EditText) setting.findViewById(R.id.printer_bar)).setText("Bar-BT");
        ((EditText) setting.findViewById(R.id.printer_kitchen)).setText("Kitchen-BT");
        // All three fields are filled, so this save is accepted.
        setting.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Success save printer name.", ShadowToast.getTextOfLatestToast());
        setting = printerSetting(home);
        // The cashier name is stored trimmed: " Front-BT " comes back as "Front-BT".
        assertEquals("Front-BT", ((EditText) setting.findViewById(R.id.printer_cashier)).getText().toString());
        assertEquals("Kitchen-BT", ((EditText) setting.findViewById(R.id.printer_kitchen)).getText().toString());
        // Closes the dialog so that it is not the latest dialog when openBill waits.
        setting.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

        StringBuffer front = BluetoothPrinter.named("Front-BT");
        RecyclerView orders = openTab(home, R.id.navigation_order);
        // The cashier print goes to the newly saved name and lists every line, including the bar
        // item, under a CASHIER heading.
        openBill(home, orders, "3").findViewById(R.id.bt_print_cashier).performClick();
        Backend.waitFor(() -> front.toString().contains("Iced Tea"));
        assertTrue(front.toString().contains("CASHIER"));
    }

    // ---- the way the cashier works the screens

    @Test
    public void leavingTheTransactionTabBeforeItsRequestFailsIsQuiet() throws Exception {
        CashierActivity home = cashierHome();
        backend.server.stop();
        home.findViewById(R.id.navigation_transaction_cashier).performClick();
        home.getSupportFragmentManager().executePendingTransactions(); // the request is sent
        home.findViewById(R.id.navigation_bill_cashier).performClick();
        home.getSupportFragmentManager().executePendingTransactions(); // and the tab left before it fails
        // Lets outstanding work finish, so the failure is handled after the transaction fragment
        // has been replaced; the test passes if this raises no exception and the toast still
        // shows.
        Backend.settle();
        assertEquals("Please check your internet connection.", ShadowToast.getTextOfLatestToast());
    }

    /**
     * A view with id rv can exist before its adapter is set, so both the type and the adapter are
     * checked before the list is returned.
     */
    static RecyclerView openTab(CashierActivity home, int item) {
        home.findViewById(item).performClick();
        Backend.waitFor(() -> home.findViewById(R.id.rv) instanceof RecyclerView
                && ((RecyclerView) home.findViewById(R.id.rv)).getAdapter() != null);
        return home.findViewById(R.id.rv);
    }

    /** Taps the order of a table; returns the "Table N" dialog with its lines and print buttons. */
    static AlertDialog openBill(CashierActivity home, RecyclerView orders, String table) {
        // Scans only the children that are laid out, and clicks every row whose table number
        // matches.
        for (int i = 0; i < orders.getChildCount(); i++) {
            View row = orders.getChildAt(i);
            if (((TextView) row.findViewById(R.id.text_noTable)).getText().toString().equals(table)) row.performClick();
        }
        // Waits for a showing AlertDialog that has the kitchen print button, so that another
        // dialog cannot be taken for the bill.
        Backend.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.bt_print_kitchen) != null);
        AlertDialog bill = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Table " + table, ((TextView) bill.findViewById(R.id.alertTitle)).getText().toString());
        return bill;
    }

    static AlertDialog printerSetting(CashierActivity home) {
        // Fires the options-menu item as if it had been chosen, which opens the printer dialog.
        shadowOf(home).clickMenuItem(R.id.menu_setting_printer_cashier);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** What a pull on the list does: the listener that the Order tab gave its SwipeRefreshLayout. */
    static void onRefresh(SwipeRefreshLayout layout) throws Exception {
        // Reads SwipeRefreshLayout's private listener field by reflection; if that field name
        // changes, getDeclaredField throws NoSuchFieldException.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
    }

    /**
     * Lists the transactions of cashier 1 as the back-end returns them.
     */
    static JSONArray transactions() throws Exception {
        return new JSONObject(WaiterHomeFragmentTest.post("list_transaction_cashier.php", "id_cashier=1"))
                .getJSONArray("transaction");
    }

    /**
     * Posts one portion of a menu item to a table with no note and no promo, and returns the new
     * transaction's id_tr.
     */
    static String order(String table, String menu) throws Exception {
        return new JSONObject(WaiterHomeFragmentTest.post("save_transaction.php", "idResto=1&idUser=1&idTable="
                + table + "&id_menu=" + menu + "&qty_menu=1&note_menu=&id_promo=0")).getString("id_tr");
    }
}
