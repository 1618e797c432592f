/*
 * Drives the cashier's home screen in Robolectric against the test back-end that the Backend rule
 * provides. Each test logs in, names a fake Bluetooth printer, pulls table bills in through the
 * add-bill activity and opens the payment dialog. It then checks the totals the dialog computes
 * and reads the back-end's transaction list to see what was saved. The helpers at the bottom are
 * the shared path: cashierHome, printer, addTableBills, openPayDialog, confirm, receipt and done.
 * Most of them wait on the back-end or the main looper before returning, so the next step sees
 * settled views. order seeds new unpaid orders and paid looks a saved transaction up by id.
 */
package net.weldevik.speedresto.update.ui.cashier2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import net.weldevik.speedresto.Backend;
import net.weldevik.speedresto.BluetoothPrinter;
import net.weldevik.speedresto.R;
import net.weldevik.speedresto.update.helper.LoginPrefs;
import net.weldevik.speedresto.update.ui.LoginActivity;
import net.weldevik.speedresto.update.ui.LoginActivityTest;
import net.weldevik.speedresto.update.ui.cashier.CashierActivity;
import net.weldevik.speedresto.update.ui.cashier.HomeCashierAddBillActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import backend.RestoBackend;

/** C1: the cashier's Bill tab collects bills, takes the payment and prints the receipt. */
@RunWith(RobolectricTestRunner.class)
public class CashierBillFragmentTest {
    /**
     * Rule that owns the test back-end; the offline test stops its server and starts a new
     * RestoBackend on the same port.
     */
    @Rule
    public Backend backend = new Backend();

    @Test
    public void collectsATableBillPaysCashPrintsTheReceiptAndEmptiesTheList() throws Exception {
        CashierActivity home = cashierHome();
        // The returned buffer collects everything the app writes to the printer named Cashier-BT,
        // so the receipt can be read back as text.
        StringBuffer slip = printer(home, "Cashier-BT");
        addTableBills(home, "3", false);
        RecyclerView bills = home.findViewById(R.id.rv);
        // Exactly one bill, the first of table 3, is in the list; the payment dialog below totals
        // that bill alone.
        assertEquals(1, bills.getAdapter().getItemCount());

        AlertDialog pay = openPayDialog(home);
        assertEquals("28.875,00", text(pay, R.id.tvGrandTotal)); // 25.000 + 5% service + 10% tax
        ((EditText) pay.findViewById(R.id.etCash)).setText("30000");
        // Change is cash minus grand total: 30.000 - 28.875 = 1.125. Amounts are shown with dots
        // for thousands and a comma for decimals.
        assertEquals("1.125,00", text(pay, R.id.tvCashback));
        AlertDialog print = confirm(pay);
        // The payment is saved before anything is printed: transaction 10 already reads P while
        // the print dialog is still open.
        assertEquals("P", paid("10").getString("status"));
        String receipt = receipt(print, slip);
        // Receipt lines are fixed-width, with padded labels and right-aligned amounts, so these
        // checks include the exact spacing.
        assertTrue(receipt, receipt.contains("\u001dv0") // the logo
                && receipt.contains("Warung Uji") && receipt.contains("Chicken Noodles")
                && receipt.contains("GRANT TOT:             28.875,00") && receipt.contains("PAYMENT  :             30.000,00")
                && receipt.contains("CHANGE   :              1.125,00"));
        done(print, home);
        // After DONE the list has no adapter at all, not an empty one; tv_add showing again is the
        // sign done waits for.
        assertEquals(null, ((RecyclerView) home.findViewById(R.id.rv)).getAdapter());
    }

    @Test
    public void payDialogTakesDiscountThenServiceThenTaxThenCardCharge() throws Exception {
        CashierActivity home = cashierHome();
        printer(home, "Cashier-BT");
        addTableBills(home, "3", false);
        AlertDialog pay = openPayDialog(home);
        ((EditText) pay.findViewById(R.id.etDisc)).setText("10");
        // 25.000 - 10% = 22.500; service 5% = 1.125; tax 10% of 23.625 = 2.362,50
        assertEquals("(5.0%) 1.125,00", text(pay, R.id.tvService));
        assertEquals("(10.0%) 2.362,50", text(pay, R.id.tvTax));
        // 22.500 + 1.125 + 2.362,50 = 25.987,50.
        assertEquals("25.987,50", text(pay, R.id.tvGrandTotal));
        ((EditText) pay.findViewById(R.id.etCash)).setText("20000");
        // A short payment shows as negative change: 20.000 - 25.987,50.
        assertEquals("-5.987,50", text(pay, R.id.tvCashback));
        pay.getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // too little cash
        shadowOf(Looper.getMainLooper()).idle();
        // The refusal is an error on the cash field: the dialog stays open and transaction 10 is
        // still unpaid.
        assertEquals("Must greater or equal than Grand Total",
                String.valueOf(((EditText) pay.findViewById(R.id.etCash)).getError()));
        assertTrue(pay.isShowing());
        assertEquals("U", paid("10").getString("status"));

        select(pay, R.id.spinnerPaymentMethod, 1); // Card: 2% on 25.987,50
        // 2% of 25.987,50 = 519,75. The card field takes the whole grand total, 25.987,50 +
        // 519,75, so the change drops to 0.
        assertEquals("519,75", text(pay, R.id.tvCardCharge));
        assertEquals("26.507,25", text(pay, R.id.tvGrandTotal));
        assertEquals("26.507,25", text(pay, R.id.etCard));
        assertEquals("0", text(pay, R.id.tvCashback));
        ((EditText) pay.findViewById(R.id.etDisc)).setText(""); // the charge follows: 2% of 28.875
        assertEquals("577,50", text(pay, R.id.tvCardCharge));
        // 28.875 + 577,50 = 29.452,50, and the card field follows it.
        assertEquals("29.452,50", text(pay, R.id.tvGrandTotal));
        assertEquals("29.452,50", text(pay, R.id.etCard));
        ((EditText) pay.findViewById(R.id.etDisc)).setText("10");

        select(pay, R.id.spinnerPaymentMethod, 2); // Cash & Card: the charge is on the card's part only
        assertEquals("119,75", text(pay, R.id.tvCardCharge)); // 2% of 25.987,50 - 20.000
        // The card's part is 25.987,50 - 20.000 = 5.987,50, plus its 119,75 charge, which gives
        // 6.107,25. The grand total 26.107,25 is the 20.000 cash plus that card part.
        assertEquals("6.107,25", text(pay, R.id.etCard));
        assertEquals("26.107,25", text(pay, R.id.tvGrandTotal));

        select(pay, R.id.spinnerPaymentMethod, 0);
        select(pay, R.id.sp_type, 2); // Compliment: no service, no tax
        // A zero amount is formatted as ",00", with nothing before the comma.
        assertEquals("(0.0%) ,00", text(pay, R.id.tvService));
        assertEquals("(0.0%) ,00", text(pay, R.id.tvTax));
        // Only the 10% discount is left: 25.000 - 2.500. The cash field still holds 20.000, hence
        // -2.500 change.
        assertEquals("22.500,00", text(pay, R.id.tvGrandTotal));
        assertEquals("-2.500,00", text(pay, R.id.tvCashback));
        ((EditText) pay.findViewById(R.id.etDisc)).setText("7.5"); // a decimal percentage
        // 25.000 less 7,5% is 23.125, so a fractional discount is read as it is typed.
        assertEquals("23.125,00", text(pay, R.id.tvGrandTotal));
    }

    @Test
    public void eachMethodAndTypeIsSettledAsChosen() throws Exception {
        // Seeds three more unpaid orders, each given as table, menu and quantity; paid finds them
        // by the returned ids after payment.
        String table1 = order("1", "1", "1"), table2 = order("2", "4", "2"), table5 = order("5", "5", "1");
        CashierActivity home = cashierHome();
        printer(home, "Cashier-BT");

        addTableBills(home, "3", false); // 28.875 by card, 2% charge
        AlertDialog pay = openPayDialog(home);
        select(pay, R.id.spinnerPaymentMethod, 1);
        // With Card chosen and no cash entered, the saved row has no cash. The card amount is
        // 29.452,50, which includes the 577,50 charge, and the card id is 1.
        done(confirm(pay), home);
        JSONObject bill = paid("10");
        assertEquals("1", bill.getString("id_kartu"));
        assertEquals(0, bill.getDouble("tunai"), 0.01);
        assertEquals(29452.5, bill.getDouble("kartu"), 0.01);
        assertEquals(577.5, bill.getDouble("charge"), 0.01);

        addTableBills(home, "1", false); // 28.875: 10.000 cash, the rest by card
        pay = openPayDialog(home);
        select(pay, R.id.spinnerPaymentMethod, 2);
        ((EditText) pay.findViewById(R.id.etCash)).setText("10000");
        done(confirm(pay), home);
        bill = paid(table1);
        assertEquals(10000, bill.getDouble("tunai"), 0.01);
        // The card's part is 28.875 - 10.000 = 18.875, plus a 2% charge of 377,50, which gives
        // 19.252,50.
        assertEquals(19252.5, bill.getDouble("kartu"), 0.01);
        assertEquals("1", bill.getString("id_kartu"));

        addTableBills(home, "2", false); // 11.550 on the ledger, nothing paid now
        pay = openPayDialog(home);
        select(pay, R.id.sp_type, 1);
        // Choosing type 1 resets the cash field to 0, so confirming with nothing paid is allowed.
        assertEquals("0", text(pay, R.id.etCash));
        done(confirm(pay), home);
        bill = paid(table2);
        // The saved type_payment matches the chosen sp_type position in each case checked here, 1
        // and 2.
        assertEquals("1", bill.getString("type_payment"));
        assertEquals(0, bill.getDouble("tunai"), 0.01);

        addTableBills(home, "5", false); // 15.000 as a compliment: no tax, no service
        pay = openPayDialog(home);
        select(pay, R.id.sp_type, 2);
        ((EditText) pay.findViewById(R.id.etCash)).setText("15000");
        done(confirm(pay), home);
        bill = paid(table5);
        assertEquals("2", bill.getString("type_payment"));
        assertEquals(0, bill.getDouble("tax") + bill.getDouble("service"), 0.01);
        // grand_bill equals the 15.000 item total, with neither service nor tax added.
        assertEquals(15000, bill.getDouble("grand_bill"), 0.01);
    }

    @Test
    public void aLedgerBillLeftWithAnEmptyCashOrCardFieldIsSavedAsNothingPaidNow() throws Exception {
        String table2 = order("2", "4", "2");
        CashierActivity home = cashierHome();
        printer(home, "Cashier-BT");
        addTableBills(home, "3", false);
        AlertDialog pay = openPayDialog(home);
        select(pay, R.id.sp_type, 1);
        ((EditText) pay.findViewById(R.id.etCash)).setText("");
        done(confirm(pay), home);
        // paid asks the back-end afresh on each call, so these two checks read the list twice.
        assertEquals("1", paid("10").getString("type_payment"));
        assertEquals(0, paid("10").getDouble("tunai"), 0.01);

        addTableBills(home, "2", false);
        pay = openPayDialog(home);
        select(pay, R.id.sp_type, 1);
        select(pay, R.id.spinnerPaymentMethod, 1);
        ((EditText) pay.findViewById(R.id.etCard)).setText("");
        done(confirm(pay), home);
        assertEquals("1", paid(table2).getString("type_payment"));
        assertEquals(0, paid(table2).getDouble("kartu"), 0.01);
    }

    @Test
    public void theProgressGoesWhenRatesLoadLateOrSavingOrRemovingMeetsNoBackEnd() throws Exception {
        // The port is kept so that a new server can be started on the same address after the stop.
        int port = backend.server.port();
        Intent next = login();
        backend.server.stop(); // the rates' preload fails
        CashierActivity home = Robolectric.buildActivity(CashierActivity.class, next).setup().get();
        // Lets the failed rate preload finish before the server comes back.
        Backend.settle();
        backend.server = RestoBackend.start(port);
        printer(home, "Cashier-BT");
        addTableBills(home, "3", false);
        AlertDialog pay = openPayDialog(home); // PAY loads the rates first
        // No progress dialog is left on screen once the late rate load is done.
        assertFalse(progressShowing());

        ((EditText) pay.findViewById(R.id.etCash)).setText("30000");
        // The server is stopped before PAY, so saving the payment reaches no back-end.
        backend.server.stop();
        pay.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Backend.settle();
        assertEquals("Please check your internet connection.", ShadowToast.getTextOfLatestToast());
        // The failed save shows the connection toast and also dismisses its progress dialog.
        assertFalse(progressShowing());

        // Removing a bill also meets no back-end, and its progress dialog must be gone too.
        removeFirstBillOfTable3(home.findViewById(R.id.rv));
        Backend.settle();
        assertFalse(progressShowing());
    }

    /**
     * Scans every dialog Robolectric recorded as shown, because the latest dialog may not be the
     * progress one. It returns true if any ProgressDialog is still showing.
     */
    static boolean progressShowing() {
        for (android.app.Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof ProgressDialog && d.isShowing()) return true;
        }
        return false;
    }

    @Test
    public void billsComeFromTheUnpaidListOrSeveralAtOnceAndOneIsRemovedAfterConfirming() throws Exception {
        // Two new unpaid orders at table 2, for menus 1 and 4, one of each.
        String first = order("2", "1", "1"), second = order("2", "4", "1");
        CashierActivity home = cashierHome();
        printer(home, "Cashier-BT");
        home.findViewById(R.id.fab_add_bill).performClick(); // bill 10 from the unpaid list
        ShadowActivity.IntentForResult started = shadowOf(home).getNextStartedActivityForResult();
        HomeCashierAddBillActivity add = Robolectric.buildActivity(HomeCashierAddBillActivity.class,
                started.intent).setup().get();
        ((TabLayout) add.findViewById(R.id.tabs)).getTabAt(1).select();
        Backend.waitFor(() -> add.findViewById(R.id.text_noTable) != null); // the unpaid list's rows
        View list = add.findViewById(R.id.text_noTable);
        while (!(list instanceof RecyclerView)) list = (View) list.getParent();
        RecyclerView unpaid = (RecyclerView) list;
        // Expects three unpaid rows and clicks only the one whose table number reads 3.
        assertEquals(3, unpaid.getChildCount());
        for (int i = 0; i < unpaid.getChildCount(); i++) {
            View row = unpaid.getChildAt(i);
            if (((TextView) row.findViewById(R.id.text_noTable)).getText().toString().equals("3")) row.performClick();
        }
        Backend.waitFor(add::isFinishing);
        // Hands the finished activity's result code and intent back to the home, as the system
        // would on return.
        shadowOf(home).receiveResult(started.intent, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
        addTableBills(home, "2", true); // both bills of table 2
        RecyclerView bills = home.findViewById(R.id.rv);
        // Three bills are listed: table 3's bill and both bills of table 2.
        Backend.waitFor(() -> bills.getChildCount() == 3);

        removeFirstBillOfTable3(bills);
        // After removal only table 2's two bills are left.
        Backend.waitFor(() -> bills.getAdapter().getItemCount() == 2);

        // 25.000 + 5.000 = 30.000; 5% service adds 1.500, and 10% tax on 31.500 adds 3.150, giving
        // 34.650.
        AlertDialog pay = openPayDialog(home); // 25.000 + 5.000 + service + tax
        assertEquals("34.650,00", text(pay, R.id.tvGrandTotal));
        ((EditText) pay.findViewById(R.id.etCash)).setText("40000");
        done(confirm(pay), home);
        assertEquals("P", paid(first).getString("status"));
        assertEquals("P", paid(second).getString("status"));
        // The removed bill 10 stays unpaid, while both table 2 bills are paid.
        assertEquals("U", paid("10").getString("status"));
    }

    @Test
    public void payIsRefusedWithoutAPrinterNameAndCardWhenTheRestaurantTakesNone() throws Exception {
        // Deleting card 1 leaves the restaurant with no card to take.
        WaiterHomeFragmentTest.post("delete_card.php", "id_kartu=1");
        CashierActivity home = cashierHome();
        addTableBills(home, "3", false);
        // No printer name has been set yet, so PAY only shows a toast.
        home.findViewById(R.id.btnPay).performClick();
        assertEquals("You haven't setting the printer name. Please click printer icon to setting.",
                ShadowToast.getTextOfLatestToast());
        // No payment dialog, meaning one with a cash field, is on screen.
        assertFalse(ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.etCash) != null);

        printer(home, "Cashier-BT");
        AlertDialog pay = openPayDialog(home);
        select(pay, R.id.spinnerPaymentMethod, 1);
        assertEquals("Your resto is not support card payment.", ShadowToast.getTextOfLatestToast());
        // Choosing Card is refused and the spinner falls back to Cash.
        assertEquals("Cash", ((Spinner) pay.findViewById(R.id.spinnerPaymentMethod)).getSelectedItem());
    }

    @Test
    public void theNextReceiptPrintsNoEarlierDelivery() throws Exception {
        // Seeds a delivery order at table 1 for customer 1, with a date, time and address, and
        // keeps its id.
        String delivery = new JSONObject(WaiterHomeFragmentTest.post("save_transaction.php", "idResto=1&idUser=1"
                + "&idTable=1&id_booking=1&id_cust=1&metode_booking=3&delivery_date=2030-01-02&delivery_time=12:00"
                + "&delivery_address=Jl. Mawar 5&id_menu=1&qty_menu=1&note_menu=&id_promo=0")).getString("id_tr");
        CashierActivity home = cashierHome();
        StringBuffer slip = printer(home, "Cashier-BT");
        addTableBills(home, "1", false);
        AlertDialog pay = openPayDialog(home);
        ((EditText) pay.findViewById(R.id.etCash)).setText("30000");
        AlertDialog print = confirm(pay);
        String receipt = receipt(print, slip);
        // The receipt shows the delivery type, a delivery section with the address, and the
        // customer's name.
        assertTrue(receipt, receipt.contains("Type     : Delivery") && receipt.contains("DELIVERY INFO")
                && receipt.contains("Jl. Mawar 5") && receipt.contains("Dedi Customer"));
        done(print, home);
        assertEquals("P", paid(delivery).getString("status"));

        slip = printer(home, "Cashier-BT"); // the next receipt, on a new connection
        addTableBills(home, "3", false);
        pay = openPayDialog(home);
        ((EditText) pay.findViewById(R.id.etCash)).setText("30000");
        receipt = receipt(confirm(pay), slip);
        // The next receipt is In Resto and has no delivery section left over from the first one.
        assertTrue(receipt, receipt.contains("Type     : In Resto") && !receipt.contains("DELIVERY"));
    }

    /**
     * Sets a spinner's position, then idles the main looper five times so that work posted one
     * step after another has run before the caller reads the dialog.
     */
    static void select(AlertDialog dialog, int spinner, int position) {
        ((Spinner) dialog.findViewById(spinner)).setSelection(position);
        for (int i = 0; i < 5; i++) shadowOf(Looper.getMainLooper()).idle();
    }

    // ---- the way the cashier works the screens

    /** Logs in as the seeded cashier on LoginActivity and starts the home it opens. */
    public static CashierActivity cashierHome() {
        CashierActivity home = Robolectric.buildActivity(CashierActivity.class, login()).setup().get();
        // Waits until tv_add is visible, the same sign done waits for after the list is emptied.
        Backend.waitFor(() -> home.findViewById(R.id.tv_add) != null
                && home.findViewById(R.id.tv_add).getVisibility() == View.VISIBLE);
        return home;
    }

    /** Logs in as the cashier on LoginActivity; returns the intent of the home it opens. */
    public static Intent login() {
        Intent next = LoginActivityTest.logIn("cashier@resto.test", "cashier123");
        // The cashier's login must lead to CashierActivity; any other home fails here.
        assertEquals(CashierActivity.class.getName(), next.getComponent().getClassName());
        return next;
    }

    /** FAB, then in HomeCashierAddBillActivity the table and one bill (or "add all"). */
    public static void addTableBills(Activity home, String table, boolean all) {
        home.findViewById(R.id.fab_add_bill).performClick();
        // The FAB's intent is taken from the shadow and its activity is built by hand, because
        // Robolectric starts no activity by itself.
        ShadowActivity.IntentForResult started = shadowOf(home).getNextStartedActivityForResult();
        HomeCashierAddBillActivity add = Robolectric.buildActivity(HomeCashierAddBillActivity.class,
                started.intent).setup().get();
        RecyclerView tables = add.findViewById(R.id.rv);
        // Table rows arrive from the back-end, so the loop below runs only once they are laid out.
        Backend.waitFor(() -> tables.getChildCount() > 0);
        for (int i = 0; i < tables.getChildCount(); i++) {
            View row = tables.getChildAt(i);
            // Clicks every row whose tv_cat text equals the table name; if none matches, the wait
            // below times out.
            if (((TextView) row.findViewById(R.id.tv_cat)).getText().toString().equals(table)) row.performClick();
        }
        RecyclerView tableBills = add.findViewById(R.id.rv_table_bills);
        Backend.waitFor(() -> tableBills.getChildCount() > 0);
        if (all) add.findViewById(R.id.btn_add_all).performClick();
        else tableBills.getChildAt(0).performClick();
        Backend.waitFor(add::isFinishing);
        shadowOf(home).receiveResult(started.intent, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
        // The home's list gets an adapter once the returned bills are applied.
        Backend.waitFor(() -> ((RecyclerView) home.findViewById(R.id.rv)).getAdapter() != null);
    }

    static AlertDialog openPayDialog(CashierActivity home) {
        home.findViewById(R.id.btnPay).performClick();
        // PAY may first load the rates, so this waits for an AlertDialog that holds etCash rather
        // than for any dialog.
        Backend.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ((AlertDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.etCash) != null);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** PAY in the payment dialog; returns the "Print Options" dialog that follows the saved payment. */
    static AlertDialog confirm(AlertDialog pay) {
        pay.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Rejects the pay dialog itself and waits for the print dialog, known by its
        // btnPrintReceipt.
        Backend.waitFor(() -> ShadowDialog.getLatestDialog() != pay && ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ((AlertDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.btnPrintReceipt) != null);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** PRINT CASHIER in the "Print Options" dialog; returns the receipt once it is written. */
    static String receipt(AlertDialog print, StringBuffer slip) {
        print.findViewById(R.id.btnPrintReceipt).performClick();
        // Advances the clock 200 ms so that printing posted with a delay starts before the wait.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        // The receipt counts as fully written once "Instagram" appears in it.
        Backend.waitFor(() -> slip.toString().contains("Instagram"));
        return slip.toString();
    }

    /** DONE in the "Print Options" dialog: the bill list is emptied. */
    static void done(AlertDialog print, CashierActivity home) {
        print.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Backend.waitFor(() -> home.findViewById(R.id.tv_add).getVisibility() == View.VISIBLE);
    }

    /** A new unpaid order of one menu at a table, as the waiter sends it; returns its id. */
    static String order(String table, String menu, String qty) throws Exception {
        return new JSONObject(WaiterHomeFragmentTest.post("save_transaction.php", "idResto=1&idUser=1&idTable="
                + table + "&id_menu=" + menu + "&qty_menu=" + qty + "&note_menu=&id_promo=0")).getString("id_tr");
    }

    static String text(AlertDialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** The cashier's transaction as the back-end lists it. */
    public static JSONObject paid(String id) throws Exception {
        // Lists the transactions of cashier 1 and returns the row whose id_transaction matches.
        JSONArray rows = new JSONObject(WaiterHomeFragmentTest.post("list_transaction_cashier.php", "id_cashier=1"))
                .getJSONArray("transaction");
        for (int i = 0; i < rows.length(); i++) {
            if (rows.getJSONObject(i).getString("id_transaction").equals(id)) return rows.getJSONObject(i);
        }
        // An id not in the list yields a bare object with status U, so status checks treat it as
        // unpaid.
        return new JSONObject().put("status", "U");
    }

    /** Long-presses the first bill (table 3's), picks Remove and confirms it. */
    public static void removeFirstBillOfTable3(RecyclerView bills) throws Exception {
        bills.getChildAt(0).performLongClick();
        clickPopupItem("Remove");
        AlertDialog sure = (AlertDialog) ShadowDialog.getLatestDialog();
        // The confirmation names table 3, which is how the first row is known to be that table's
        // bill.
        assertEquals("Are you sure want to remove Table 3?", text(sure, android.R.id.message));
        sure.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** Clicks an item of the popup menu a long press opened. */
    public static void clickPopupItem(String title) throws Exception {
        WaiterHomeFragmentTest.clickPopupItem(title);
    }

    /** A bonded Bluetooth printer named as the cashier printer; returns what gets written to it. */
    public static StringBuffer printer(Context home, String name) throws Exception {
        // The name is stored as the cashier printer in the login preferences, which PAY checks
        // before opening its dialog.
        new LoginPrefs(home).setPrinterCashier(name);
        return BluetoothPrinter.named(name);
    }
}
