/*
 * Tests the waiter's transaction tab and the detail screen under Robolectric against the Backend
 * rule's server. Tests usually create a paid order over HTTP with paidOrder or use seeded
 * transaction 10, filter the list with the spinners, open a row with open and change a quantity
 * with editQuantity. Saving then leads to the payment dialog for a paid transaction or straight to
 * the print dialog for an unpaid one. Results are checked in the captured Bluetooth buffers, the
 * server's print_requests rows, and transaction rows read back through transaction.
 * HistoryEditActivity is built from the intent the detail starts.
 */
package net.weldevik.speedresto.update.ui.waiter;

import static net.weldevik.speedresto.update.ui.cashier2.WaiterHomeFragmentTest.post;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import net.weldevik.speedresto.Backend;
import net.weldevik.speedresto.BluetoothPrinter;
import net.weldevik.speedresto.R;
import net.weldevik.speedresto.update.helper.LoginPrefs;
import net.weldevik.speedresto.update.helper.SpeedRestoDbHelper;
import net.weldevik.speedresto.update.ui.HistoryEditActivity;
import net.weldevik.speedresto.update.ui.cashier2.WaiterHomeFragmentTest;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Map;

import app.admin.adapter.BillAdapter;
import app.model2.Transaction;

/** W4: the waiter's transactions, one opened, a quantity voided, saved, paid again and printed; its edit history. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h1400dp")
public class HomeUserDetailTransactionTest {
    /**
     * Gives each test a fresh server; tests read its print_requests rows and change or stop it
     * directly.
     */
    @Rule
    public Backend backend = new Backend();

    @Test
    public void paidTransactionIsEditedPaidPrintedAndItsEditReprinted() throws Exception {
        // The paid order is created before the home starts, so the first list load already
        // includes it.
        String id = paidOrder();
        WaiterActivity home = Robolectric.buildActivity(WaiterActivity.class, WaiterHomeFragmentTest.login()).setup().get();
        // Stores all four printer names for restaurant "1" in the local database that the print
        // buttons read.
        new SpeedRestoDbHelper(home).updatePrinter("1", "Cashier-BT", "Kitchen-BT", "Waiter-BT", "Bar-BT");

        home.findViewById(R.id.navigation_transaction).performClick();
        Backend.waitFor(() -> home.findViewById(R.id.sp_type_trasaction) != null);
        // The default filter lists only this waiter's unpaid transactions, and no ledger line is
        // shown.
        assertEquals("28.875", text(home, R.id.tvTotalTransaction)); // own unpaid: transaction 10
        assertEquals(View.GONE, home.findViewById(R.id.tv_ledger).getVisibility());
        // Position 1 of the transaction-type spinner adds paid transactions; 7 is the row count
        // expected for that filter.
        filter(home, R.id.sp_type_trasaction, 1, 7); // own, paid too
        assertEquals("Ledger : 0", text(home, R.id.tv_ledger));
        // Position 1 of the waiter spinner lists every waiter's transactions, 11 rows.
        filter(home, R.id.sp_type_waiter, 1, 11); // every waiter's
        assertEquals("Ledger : 58.905", text(home, R.id.tv_ledger)); // transaction 4 by the other waiter
        // The tab total must equal the server's grand_bill sum, formatted with German separators.
        assertEquals(sumOfGrandTotals(), text(home, R.id.tvTotalTransaction));
        RecyclerView list = home.findViewById(R.id.rv);
        BillAdapter bills = (BillAdapter) list.getAdapter();
        // One ViewHolder is bound twice in a row, so a row that showed transaction 4's ledger note
        // must hide it again when it is bound to another bill.
        BillAdapter.ViewHolder row = bills.onCreateViewHolder(list, 0);
        for (String other : new String[]{"10", "9"}) { // unpaid, then paid in cash, each in a row that showed the ledger
            bills.onBindViewHolder(row, position(bills, "4"));
            bills.onBindViewHolder(row, position(bills, other));
            assertEquals(other, View.GONE, row.itemView.findViewById(R.id.text_ket).getVisibility());
        }
        HomeUserDetailTransaction detail = open(home, id);
        RecyclerView lines = detail.findViewById(R.id.rv);
        // Waits for the second line to be bound, because the quantity edit below targets position
        // 1.
        Backend.waitFor(() -> lines.getAdapter() != null && lines.findViewHolderForAdapterPosition(1) != null);
        // The booking discount is 20 % of the original 60.000.
        assertEquals("Booking Disc :12.000\nPayment Disc :0", text(detail, R.id.tvDiscount));

        editQuantity(detail, 1, "1"); // Iced Tea 2 -> 1
        // The new subtotal of 55.000 is cut by 20 % to 44.000, plus 2.200 service gives 46.200,
        // plus 4.620 tax gives 50.820.
        assertEquals("50.820", text(detail, R.id.tvGrandTotal)); // 55.000 - 20 % + 5 % + 10 %

        detail.findViewById(R.id.btnSave).performClick(); // paid already: the payment dialog follows
        AlertDialog pay = paymentDialog();
        // Tax is 10 % of 46.200, the discounted subtotal plus service.
        assertEquals("(10%) 4.620", ((TextView) pay.findViewById(R.id.tvTax)).getText().toString());
        ((EditText) pay.findViewById(R.id.etCash)).setText("60000");
        pay.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Backend.waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.btnPrintReceipt) != null);
        // The buffer is obtained before the tap so that it captures what the receipt print writes.
        StringBuffer receipt = BluetoothPrinter.named("Cashier-BT");
        ShadowDialog.getLatestDialog().findViewById(R.id.btnPrintReceipt).performClick();
        Backend.waitFor(() -> receipt.toString().contains("THANK YOU"));
        assertTrue(receipt.toString(), receipt.toString().contains("Iced Tea") && receipt.toString().contains("Qty 2 -> 1")
                && receipt.toString().contains("50.820"));

        JSONObject saved = transaction(id);
        assertEquals("P", saved.getString("status"));
        // total_bill keeps the pre-discount subtotal of 55.000, while tunai records the 60.000
        // cash.
        assertEquals(55000, saved.getDouble("total_bill"), 0.01);
        assertEquals(60000, saved.getDouble("tunai"), 0.01);

        // The home started the detail for a result; answering that request, even as cancelled,
        // makes the list reload.
        shadowOf(home).receiveResult(detail.getIntent(), Activity.RESULT_CANCELED, null); // back: the list reloads
        // grandTotalListed returns -1 until the reloaded row is present, so the wait continues
        // until the new 50.820 appears.
        Backend.waitFor(() -> grandTotalListed(home, id) == 50820);

        detail.findViewById(R.id.btnHistoryEdit).performClick();
        HistoryEditActivity history = Robolectric.buildActivity(HistoryEditActivity.class,
                shadowOf(detail).getNextStartedActivity()).setup().get();
        RecyclerView edits = history.findViewById(R.id.rv);
        Backend.waitFor(() -> edits.getAdapter() != null && edits.findViewHolderForAdapterPosition(0) != null);
        // Only one edit was saved, so the history holds a single entry.
        assertEquals(1, edits.getAdapter().getItemCount());
        edits.findViewHolderForAdapterPosition(0).itemView.performClick();
        Backend.waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.bt_print_bar) != null);
        View editDialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        StringBuffer bar = BluetoothPrinter.named("Bar-BT");
        editDialog.findViewById(R.id.bt_print_bar).performClick();
        Backend.waitFor(() -> bar.toString().contains("Qty 2 -> 1"));
        assertTrue(bar.toString(), bar.toString().contains("BAR") && bar.toString().contains("Iced Tea"));
        // Each print briefly disables the print buttons, so the test advances the main looper one
        // second before the next tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the print buttons unlock
        editDialog.findViewById(R.id.bt_print_kitchen).performClick();
        // The edit only changed Iced Tea, which the bar slip carries, so the kitchen print has no
        // lines and shows a toast.
        Backend.waitFor(() -> "Kitchen menu is empty".equals(ShadowToast.getTextOfLatestToast()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        StringBuffer cashier = BluetoothPrinter.named("Cashier-BT");
        editDialog.findViewById(R.id.bt_print_cashier).performClick();
        Backend.waitFor(() -> cashier.toString().contains("Qty 2 -> 1"));
        // The cashier slip of an edit is headed CASHIER and names the edit number.
        assertTrue(cashier.toString(), cashier.toString().contains("CASHIER") && cashier.toString().contains("Edit 1"));
    }

    @Test
    public void unpaidEditAsksBeforeLeavingAndIsPrintedInTheCloud() throws Exception {
        WaiterActivity home = Robolectric.buildActivity(WaiterActivity.class, WaiterHomeFragmentTest.login()).setup().get();
        // Method 2 is Cloud Print, so print steps create server requests in place of Bluetooth
        // output.
        new LoginPrefs(home).setPrinterMethod(2);
        home.findViewById(R.id.navigation_transaction).performClick();
        Backend.waitFor(() -> home.findViewById(R.id.rv) != null);
        HomeUserDetailTransaction detail = open(home, "10");
        Backend.waitFor(() -> ((RecyclerView) detail.findViewById(R.id.rv)).findViewHolderForAdapterPosition(0) != null);
        editQuantity(detail, 0, "3"); // Chicken Noodles 1 -> 3

        // Leaving with an unsaved change opens a confirmation; its negative button keeps the
        // screen open.
        detail.onBackPressed(); // unsaved: asks, NO stays
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("You've made changes, are you sure don't want to save it?",
                ((TextView) confirm.findViewById(android.R.id.message)).getText().toString());
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertFalse(detail.isFinishing());

        detail.findViewById(R.id.btnSave).performClick(); // unpaid: no payment, the print dialog at once
        Backend.waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.btn_cloud) != null);
        View print = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // The print dialog of an unpaid transaction hides the receipt button, since no payment was
        // taken.
        assertEquals(View.GONE, print.findViewById(R.id.btnPrintReceipt).getVisibility());
        print.findViewById(R.id.btn_cloud).performClick();
        Backend.waitFor(() -> backend.server.rows("print_requests").size() == 1);
        // isEdit "1" marks the request as an edit print, and its id_tr refers to the edit, not to
        // the transaction.
        assertEquals("1", backend.server.rows("print_requests").get(0).get("isEdit"));
        assertEquals("1", backend.server.rows("print_requests").get(0).get("id_tr")); // the edit's id
        JSONObject saved = transaction("10");
        assertEquals("U", saved.getString("status"));
        // Chicken Noodles going from 1 to 3 raises the stored total to 65.000 while the status
        // stays unpaid.
        assertEquals(65000, saved.getDouble("total_bill"), 0.01);

        detail.findViewById(R.id.btnHistoryEdit).performClick();
        HistoryEditActivity history = Robolectric.buildActivity(HistoryEditActivity.class,
                shadowOf(detail).getNextStartedActivity()).setup().get();
        RecyclerView edits = history.findViewById(R.id.rv);
        Backend.waitFor(() -> edits.getAdapter() != null && edits.findViewHolderForAdapterPosition(0) != null);
        edits.findViewHolderForAdapterPosition(0).itemView.performClick();
        Backend.waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.bt_print_remote) != null);
        View editDialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // Under Cloud Print the history dialog hides the printer options and offers only the
        // remote print button.
        assertEquals(View.GONE, editDialog.findViewById(R.id.printOption).getVisibility());
        editDialog.findViewById(R.id.bt_print_remote).performClick();
        // The remote print from history adds a second print request.
        Backend.waitFor(() -> backend.server.rows("print_requests").size() == 2);
    }

    @Test
    public void paymentNeedsTheGrandTotalExceptForLedger() throws Exception {
        String id = paidOrder();
        WaiterActivity home = Robolectric.buildActivity(WaiterActivity.class, WaiterHomeFragmentTest.login()).setup().get();
        home.findViewById(R.id.navigation_transaction).performClick();
        Backend.waitFor(() -> home.findViewById(R.id.sp_type_trasaction) != null);
        filter(home, R.id.sp_type_trasaction, 1, 7);
        HomeUserDetailTransaction detail = open(home, id);
        Backend.waitFor(() -> ((RecyclerView) detail.findViewById(R.id.rv)).findViewHolderForAdapterPosition(1) != null);
        // Fried Rice 2 to 1 leaves 35.000; after 20 % off it is 28.000, plus 1.400 service is
        // 29.400, plus 2.940 tax is 32.340.
        editQuantity(detail, 0, "1"); // Fried Rice 2 -> 1: 35.000, grand total 32.340
        detail.findViewById(R.id.btnSave).performClick();
        AlertDialog pay = paymentDialog();

        ((EditText) pay.findViewById(R.id.etCash)).setText("30000");
        pay.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Cash below the grand total is refused: the dialog stays open and the field shows an
        // error.
        assertTrue(pay.isShowing());
        assertEquals("Must greater or equal than Grand Total", ((EditText) pay.findViewById(R.id.etCash)).getError());
        ((EditText) pay.findViewById(R.id.etCash)).setText("."); // no number yet
        pay.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("Please fill up this.", ((EditText) pay.findViewById(R.id.etCash)).getError());
        ((EditText) pay.findViewById(R.id.etDisc)).setText("2.5"); // 2,5 % off after the booking discount
        // The extra 2.5 % applies after the booking discount: 28.000 less 700 is 27.300, plus
        // 1.365 service is 28.665, plus 2.866,5 tax is 31.531,5.
        assertEquals("31.531,5", ((TextView) pay.findViewById(R.id.tvGrandTotal)).getText().toString());
        ((EditText) pay.findViewById(R.id.etDisc)).setText("0");

        ((Spinner) pay.findViewById(R.id.sp_type)).setSelection(1); // Ledger: cash 0 is taken
        // Choosing Ledger fills cash with "0" on its own, so the test waits for that before
        // clearing it.
        Backend.waitFor(() -> "0".equals(((EditText) pay.findViewById(R.id.etCash)).getText().toString()));
        ((EditText) pay.findViewById(R.id.etCash)).setText(""); // cleared: a number is asked for
        pay.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(pay.isShowing());
        assertEquals("Please fill up this.", ((EditText) pay.findViewById(R.id.etCash)).getError());
        ((EditText) pay.findViewById(R.id.etCash)).setText("0");
        pay.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Under Ledger a cash value of 0 is accepted and the payment dialog closes.
        assertFalse(pay.isShowing());
        Backend.waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.btnPrintReceipt) != null);
        JSONObject saved = transaction(id);
        assertEquals(0, saved.getDouble("tunai"), 0.01);
        // The stored total is the new pre-discount subtotal of 35.000, with no cash recorded.
        assertEquals(35000, saved.getDouble("total_bill"), 0.01);
    }

    @Test
    public void unpaidEditRevertedIsSavedWithoutChange() throws Exception {
        for (Map<String, String> t : backend.server.rows("transactions")) {
            // Transaction 10's cash is set to the string "null" before the app reads it.
            if (t.get("id_transaction").equals("10")) t.put("tunai", "null"); // nothing paid, as the back-end says
        }
        double total = transaction("10").getDouble("total_bill");
        WaiterActivity home = Robolectric.buildActivity(WaiterActivity.class, WaiterHomeFragmentTest.login()).setup().get();
        home.findViewById(R.id.navigation_transaction).performClick();
        Backend.waitFor(() -> home.findViewById(R.id.rv) != null);
        HomeUserDetailTransaction detail = open(home, "10");
        Backend.waitFor(() -> ((RecyclerView) detail.findViewById(R.id.rv)).findViewHolderForAdapterPosition(0) != null);
        editQuantity(detail, 0, "3"); // Chicken Noodles 1 -> 3
        editQuantity(detail, 0, "1"); // and back
        // Lets the pending work from both edits finish before saving.
        Backend.settle();

        detail.findViewById(R.id.btnSave).performClick();
        Backend.waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.btnPrintReceipt) != null);
        // A quantity changed and changed back leaves the stored total unchanged after the save.
        assertEquals(total, transaction("10").getDouble("total_bill"), 0.01);
    }

    /** A paid order of table 2 with a 20 % booking discount: 2 Fried Rice, 2 Iced Tea = 60.000. */
    static String paidOrder() throws Exception {
        // Menu ids and quantities go as comma lists, one entry per line; the reply's id_tr is the
        // new transaction id.
        String id = new JSONObject(post("save_transaction.php", "idUser=1&idResto=1&idTable=2&noTable=2"
                + "&id_menu=1,4&qty_menu=2,2&note_menu=[]&id_promo=0,0&metode_booking=1"
                + "&persen_disc=20&persen_tax=10&persen_service=5")).getString("id_tr");
        // The payment figures follow the order: 20 % of 60.000 is 12.000 off, 5 % service on
        // 48.000 is 2.400, and 10 % tax on 50.400 is 5.040.
        post("save_payment.php", "id_tr=" + id + "&id_waiter=1&id_resto=1&tunai=60000&disc=12000&tax=5040&service=2400");
        return id;
    }

    /** Taps a line's edit button, types the new quantity and waits for the recomputed bill. */
    static void editQuantity(HomeUserDetailTransaction detail, int line, String qty) {
        ((RecyclerView) detail.findViewById(R.id.rv)).findViewHolderForAdapterPosition(line).itemView
                .findViewById(R.id.btnEditQty).performClick();
        // The edit button opens a dialog whose positive button is wired when it is shown; one pass
        // through waitFor lets that run before the button is used.
        Backend.waitFor(() -> true); // the dialog's show listener wires DONE
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.qty)).setText(qty);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Returns once the save button is visible.
        Backend.waitFor(() -> detail.findViewById(R.id.btnSave).getVisibility() == View.VISIBLE);
    }

    static AlertDialog paymentDialog() {
        // Waits for the payment dialog by its cash field, then makes one more pass so that the PAY
        // button is wired.
        Backend.waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.etCash) != null);
        Backend.waitFor(() -> true); // the dialog's show listener wires PAY
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void aReloadThatMeetsNoBackEndShowsNoEarlierTotal() throws Exception {
        WaiterActivity home = Robolectric.buildActivity(WaiterActivity.class, WaiterHomeFragmentTest.login()).setup().get();
        home.findViewById(R.id.navigation_transaction).performClick();
        Backend.waitFor(() -> home.findViewById(R.id.sp_type_trasaction) != null);
        assertEquals("28.875", text(home, R.id.tvTotalTransaction));
        // Stopping the server makes the next reload fail.
        backend.server.stop();
        ((Spinner) home.findViewById(R.id.sp_type_trasaction)).setSelection(1);
        Backend.settle();
        // After the failed reload the list is empty and the total shows "0" rather than the
        // earlier 28.875.
        assertEquals(0, ((RecyclerView) home.findViewById(R.id.rv)).getAdapter().getItemCount());
        assertEquals("0", text(home, R.id.tvTotalTransaction));
    }

    /** Picks a filter on the transaction tab and waits for the list of that many rows. */
    static void filter(WaiterActivity home, int spinner, int position, int rows) {
        ((Spinner) home.findViewById(spinner)).setSelection(position);
        // Waits for an exact row count, so the count passed in must match the seed data or the
        // wait never succeeds.
        Backend.waitFor(() -> home.findViewById(R.id.rv) != null
                && ((RecyclerView) home.findViewById(R.id.rv)).getAdapter().getItemCount() == rows);
    }

    /** Taps the transaction's row on the transaction tab and opens the detail the home starts. */
    static HomeUserDetailTransaction open(WaiterActivity home, String id) {
        RecyclerView list = home.findViewById(R.id.rv);
        int row = 0;
        while (!((BillAdapter) list.getAdapter()).bills.get(row).getId().equals(id)) row++;
        // Scrolling first makes sure the row's ViewHolder is created before it is looked up and
        // tapped.
        list.scrollToPosition(row);
        int position = row;
        Backend.waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        list.findViewHolderForAdapterPosition(row).itemView.performClick();
        // The detail is started for a result; the intent taken here is also what test code later
        // answers through the home.
        Intent opened = shadowOf(home).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(HomeUserDetailTransaction.class, opened).setup().get();
    }

    /**
     * Returns the adapter position of the bill with this id by a linear search; the id must be
     * present.
     */
    static int position(BillAdapter adapter, String id) {
        int row = 0;
        while (!adapter.bills.get(row).getId().equals(id)) row++;
        return row;
    }

    /**
     * Returns the listed grand total for the id, or -1 when the row is not in the current list.
     */
    static double grandTotalListed(WaiterActivity home, String id) {
        for (Transaction bill : ((BillAdapter) ((RecyclerView) home.findViewById(R.id.rv)).getAdapter()).bills) {
            if (bill.getId().equals(id)) return bill.getGrandTotal();
        }
        return -1;
    }

    static String sumOfGrandTotals() throws Exception {
        // tipe_waiter=1 with tipe_transaksi=1 lists every waiter's transactions, paid or not,
        // matching the tab's widest filter.
        JSONArray all = new JSONObject(post("list_transaction.php", "id_resto=1&tipe_waiter=1&tipe_transaksi=1"))
                .getJSONArray("transaction");
        double sum = 0;
        for (int i = 0; i < all.length(); i++) sum += all.getJSONObject(i).getDouble("grand_bill");
        // German symbols use a dot for thousands and a comma for decimals, and the pattern prints
        // at most two decimals with no trailing zeros, as the tab does.
        return new java.text.DecimalFormat("#,###.##", new java.text.DecimalFormatSymbols(java.util.Locale.GERMAN)).format(sum);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static JSONObject transaction(String id) throws Exception {
        // Reads every transaction of restaurant 1 from the server and returns the one with this
        // id, or fails the test with an AssertionError.
        JSONArray all = new JSONObject(post("list_transaction.php", "id_resto=1&tipe_waiter=1&tipe_transaksi=1"))
                .getJSONArray("transaction");
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).getString("id_transaction").equals(id)) return all.getJSONObject(i);
        }
        throw new AssertionError("no transaction " + id);
    }
}
