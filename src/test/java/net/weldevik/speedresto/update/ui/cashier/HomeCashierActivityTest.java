/*
 * Tests the older cashier screen HomeCashierActivity, started alone with a plain ACTION_MAIN
 * intent after the cashier login helper has run. It adds table 3's open bill, then drives the pay
 * dialog's totals for card payment and for a decimal discount. The tests then print the receipt,
 * check the transaction tab against the server's list, set transactions unpaid, remove a bill and
 * log out. Several steps stop the server and then call failedAndClosedTheWait, which checks the
 * connection toast and that progressDialog is closed. Money is compared in German format, with dot
 * grouping and comma decimals.
 */
package net.weldevik.speedresto.update.ui.cashier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.StrictMode;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import net.weldevik.speedresto.Backend;
import net.weldevik.speedresto.R;
import net.weldevik.speedresto.update.helper.LoginPrefs;
import net.weldevik.speedresto.update.ui.LoginActivity;
import net.weldevik.speedresto.update.ui.cashier2.CashierBillFragmentTest;
import net.weldevik.speedresto.update.ui.cashier2.WaiterHomeFragmentTest;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.time.Duration;
import java.util.Locale;

/** C5: the older cashier screen, started on its own: bill list, card payment, receipt, transactions,
 * set unpaid, remove, logout. */
@RunWith(RobolectricTestRunner.class)
public class HomeCashierActivityTest {
    @Rule
    public Backend backend = new Backend();

    @Test
    public void billPaidByCardIsPrintedListedWithTheTransactionsAndSetUnpaid() throws Exception {
        HomeCashierActivity home = open();
        // Registers the cashier printer name and returns the buffer that the receipt print fills.
        StringBuffer slip = CashierBillFragmentTest.printer(home, "Cashier-BT");
        addBillOfTable3(home);

        home.findViewById(R.id.btnPay).performClick();
        Backend.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().findViewById(R.id.etCash) != null);
        AlertDialog pay = (AlertDialog) ShadowDialog.getLatestDialog();
        // Service is applied before tax: 25000 + 1250 = 26250, then + 2625 tax = 28875; a flat 15%
        // would give 28750.
        assertEquals("28.875,00", text(pay, R.id.tvGrandTotal)); // 25.000 + 5% service + 10% tax
        ((Spinner) pay.findViewById(R.id.spinnerPaymentMethod)).setSelection(1); // Card, 2% charge
        // Several idle passes let the spinner's selection callback and the text updates it
        // triggers run before the fields are read.
        for (int i = 0; i < 5; i++) shadowOf(Looper.getMainLooper()).idle();
        // The card charge is 2% of 28875 = 577.5, and the card amount is 28875 + 577.5 = 29452.5.
        assertEquals("577,50", text(pay, R.id.tvCardCharge));
        assertEquals("29.452,50", text(pay, R.id.etCard));
        pay.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waits for a different dialog than the pay one, the dialog holding the receipt button
        // that appears after a successful save.
        Backend.waitFor(() -> ShadowDialog.getLatestDialog() != pay
                && ShadowDialog.getLatestDialog().findViewById(R.id.btnPrintReceipt) != null);
        AlertDialog print = (AlertDialog) ShadowDialog.getLatestDialog();

        // Reads bill 10 back from the server to check the stored card id, the card amount and the
        // charge.
        JSONObject bill = CashierBillFragmentTest.paid("10");
        assertEquals("1", bill.getString("id_kartu"));
        assertEquals(29452.5, bill.getDouble("kartu"), 0.01);
        assertEquals(577.5, bill.getDouble("charge"), 0.01);

        print.findViewById(R.id.btnPrintReceipt).performClick();
        // Advances the main looper by 200 ms so that work posted with a delay by the print click
        // can run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        // Waits for text expected on the receipt, then checks the item, the charge line and the
        // card amount.
        Backend.waitFor(() -> slip.toString().contains("Instagram"));
        String receipt = slip.toString();
        assertTrue(receipt, receipt.contains("Chicken Noodles") && receipt.contains("CHARGE   :")
                && receipt.contains("29.452,50"));
        print.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The pay button disappears when the list gives way to the empty bill view.
        Backend.waitFor(() -> home.findViewById(R.id.btnPay) == null);
        Backend.settle();
        assertEquals(2, ((ViewGroup) home.findViewById(R.id.content_dinamic_relative)).getChildCount()); // drawn once

        home.findViewById(R.id.navigation_transaction_cashier).performClick();
        Backend.waitFor(() -> home.findViewById(R.id.tvTotalTransaction) != null);
        RecyclerView list = home.findViewById(R.id.rv);
        JSONArray rows = new JSONObject(WaiterHomeFragmentTest.post("list_transaction_cashier.php", "id_cashier=1"))
                .getJSONArray("transaction");
        double total = 0;
        for (int i = 0; i < rows.length(); i++) total += rows.getJSONObject(i).getDouble("grand_bill");
        assertEquals(rows.length(), list.getAdapter().getItemCount());
        DecimalFormat money = new DecimalFormat("#,###.00", new DecimalFormatSymbols(Locale.GERMAN));
        assertEquals(money.format(total), ((TextView) home.findViewById(R.id.tvTotalTransaction)).getText().toString());

        list.findViewHolderForAdapterPosition(0).itemView.performLongClick();
        CashierBillFragmentTest.clickPopupItem("Set Unpaid");
        AlertDialog sure = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Are you sure want to unpaid this transaction?", text(sure, android.R.id.message));
        sure.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The list shrinks by one row, and the total drops by that row's grand_bill.
        Backend.waitFor(() -> ((RecyclerView) home.findViewById(R.id.rv)).getAdapter().getItemCount() == rows.length() - 1);
        assertEquals(money.format(total - rows.getJSONObject(0).getDouble("grand_bill")),
                ((TextView) home.findViewById(R.id.tvTotalTransaction)).getText().toString());
        // On the server the transaction's status is now "U".
        assertEquals("U", CashierBillFragmentTest.paid(rows.getJSONObject(0).getString("id_transaction")).getString("status"));

        backend.server.stop(); // set unpaid without the back-end: the wait is closed again
        // Clears old toasts so that failedAndClosedTheWait reacts only to this request's failure.
        ShadowToast.reset();
        ((RecyclerView) home.findViewById(R.id.rv)).findViewHolderForAdapterPosition(0).itemView.performLongClick();
        CashierBillFragmentTest.clickPopupItem("Set Unpaid");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        failedAndClosedTheWait(home);
    }

    @Test
    public void aDecimalDiscountIsTakenAndFailedRequestsCloseTheWait() throws Exception {
        // Turns on network detection on the main thread and saves the policy string, so that a
        // policy change made while the screen opens shows up as a mismatch.
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().detectNetwork().penaltyLog().build());
        String policy = StrictMode.getThreadPolicy().toString();
        HomeCashierActivity home = open();
        assertEquals(policy, StrictMode.getThreadPolicy().toString()); // the logo is fetched off the main thread
        CashierBillFragmentTest.printer(home, "Cashier-BT");
        addBillOfTable3(home);
        home.findViewById(R.id.btnPay).performClick();
        Backend.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().findViewById(R.id.etCash) != null);
        AlertDialog pay = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) pay.findViewById(R.id.etDisc)).setText("7.5");
        // 25000 − 7.5% = 23125; + 5% service = 24281.25; + 10% tax = 26709.375, shown rounded as
        // "26.709,38".
        assertEquals("26.709,38", text(pay, R.id.tvGrandTotal)); // 25.000 - 7,5% + 5% service + 10% tax

        backend.server.stop(); // saving and removing without the back-end: the wait is closed
        ShadowToast.reset();
        ((EditText) pay.findViewById(R.id.etCash)).setText("30000");
        // Cash of 30000 covers the total, so the save is attempted and fails only because the
        // server is down.
        pay.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        failedAndClosedTheWait(home);
        // Removing a bill also fails without the server and must close the wait dialog as well.
        CashierBillFragmentTest.removeFirstBillOfTable3(home.findViewById(R.id.rv));
        failedAndClosedTheWait(home);
    }

    /** Waits for the request's connection toast; the wait dialog is gone with it. */
    static void failedAndClosedTheWait(HomeCashierActivity home) {
        // Waits for the failure toast, then expects the wait dialog to be closed, and resets the
        // toasts so that the next call waits for a new one.
        Backend.waitFor(() -> "Please check your internet connection.".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(home.progressDialog.isShowing());
        ShadowToast.reset();
    }

    @Test
    public void billIsRemovedAfterConfirmingAndLogoutOpensTheLoginScreen() throws Exception {
        HomeCashierActivity home = open();
        addBillOfTable3(home);
        RecyclerView bills = home.findViewById(R.id.rv);
        Backend.waitFor(() -> bills.getChildCount() == 1);
        CashierBillFragmentTest.removeFirstBillOfTable3(bills);
        Backend.waitFor(() -> home.findViewById(R.id.btnPay) == null); // the empty bill view
        // The server's bill_tmp table holds no rows after the removal.
        assertTrue(backend.server.rows("bill_tmp").isEmpty());

        // Logging out finishes the screen, starts LoginActivity and clears the stored login.
        shadowOf(home).clickMenuItem(R.id.menu_logout_cashier);
        assertTrue(home.isFinishing());
        assertEquals(LoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertFalse(new LoginPrefs(home).isLoggedIn());
    }

    /** Logs the cashier in and opens this screen on its own. */
    static HomeCashierActivity open() {
        CashierBillFragmentTest.login();
        HomeCashierActivity home = Robolectric.buildActivity(HomeCashierActivity.class,
                new Intent(Intent.ACTION_MAIN)).setup().get();
        // The add button appears once the screen has loaded; callers rely on it being present.
        Backend.waitFor(() -> home.findViewById(R.id.fab_add_bill) != null);
        return home;
    }

    /** "+" then table 3's open bill, which comes back as the one bill of the list. */
    static void addBillOfTable3(HomeCashierActivity home) {
        // Adds table 3's bill through the shared helper and checks that it is the only bill in the
        // list.
        CashierBillFragmentTest.addTableBills(home, "3", false);
        assertEquals(1, ((RecyclerView) home.findViewById(R.id.rv)).getAdapter().getItemCount());
    }

    static String text(AlertDialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }
}
