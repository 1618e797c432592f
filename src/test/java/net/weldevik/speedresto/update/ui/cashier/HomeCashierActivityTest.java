package net.weldevik.speedresto.update.ui.cashier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import net.weldevik.speedresto.Backend;
import net.weldevik.speedresto.R;
import net.weldevik.speedresto.update.ui.cashier2.CashierBillFragmentTest;
import net.weldevik.speedresto.update.ui.cashier2.WaiterHomeFragmentTest;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.time.Duration;
import java.util.Locale;

/** C5: the older cashier screen, started on its own: bill list, card payment, receipt, transactions. */
@RunWith(RobolectricTestRunner.class)
public class HomeCashierActivityTest {
    @Rule
    public Backend backend = new Backend();

    @Test
    public void billPaidByCardIsPrintedAndListedWithTheTransactions() throws Exception {
        CashierBillFragmentTest.login();
        HomeCashierActivity home = Robolectric.buildActivity(HomeCashierActivity.class,
                new Intent(Intent.ACTION_MAIN)).setup().get();
        Backend.waitFor(() -> home.findViewById(R.id.fab_add_bill) != null);
        StringBuffer slip = CashierBillFragmentTest.printer(home, "Cashier-BT");

        home.findViewById(R.id.fab_add_bill).performClick();
        ShadowActivity.IntentForResult started = shadowOf(home).getNextStartedActivityForResult();
        HomeCashierAddBillActivity add = Robolectric.buildActivity(HomeCashierAddBillActivity.class,
                started.intent).setup().get();
        RecyclerView tables = add.findViewById(R.id.rv);
        Backend.waitFor(() -> tables.getChildCount() > 0);
        for (int i = 0; i < tables.getChildCount(); i++) {
            View row = tables.getChildAt(i);
            if (((TextView) row.findViewById(R.id.tv_cat)).getText().toString().equals("3")) row.performClick();
        }
        RecyclerView tableBills = add.findViewById(R.id.rv_table_bills);
        Backend.waitFor(() -> tableBills.getChildCount() > 0);
        tableBills.getChildAt(0).performClick();
        Backend.waitFor(add::isFinishing);
        shadowOf(home).receiveResult(started.intent, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
        assertEquals(1, ((RecyclerView) home.findViewById(R.id.rv)).getAdapter().getItemCount());

        home.findViewById(R.id.btnPay).performClick();
        Backend.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().findViewById(R.id.etCash) != null);
        AlertDialog pay = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("28.875,00", text(pay, R.id.tvGrandTotal)); // 25.000 + 5% service + 10% tax
        ((Spinner) pay.findViewById(R.id.spinnerPaymentMethod)).setSelection(1); // Card, 2% charge
        for (int i = 0; i < 5; i++) shadowOf(Looper.getMainLooper()).idle();
        assertEquals("577,50", text(pay, R.id.tvCardCharge));
        assertEquals("29.452,50", text(pay, R.id.etCard));
        pay.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Backend.waitFor(() -> ShadowDialog.getLatestDialog() != pay
                && ShadowDialog.getLatestDialog().findViewById(R.id.btnPrintReceipt) != null);
        AlertDialog print = (AlertDialog) ShadowDialog.getLatestDialog();

        JSONObject bill = CashierBillFragmentTest.paid("10");
        assertEquals("1", bill.getString("id_kartu"));
        assertEquals(29452.5, bill.getDouble("kartu"), 0.01);
        assertEquals(577.5, bill.getDouble("charge"), 0.01);

        print.findViewById(R.id.btnPrintReceipt).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        Backend.waitFor(() -> slip.toString().contains("Instagram"));
        String receipt = slip.toString();
        assertTrue(receipt, receipt.contains("Chicken Noodles") && receipt.contains("CHARGE   :")
                && receipt.contains("29.452,50"));
        print.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Backend.waitFor(() -> home.findViewById(R.id.btnPay) == null);

        home.findViewById(R.id.navigation_transaction_cashier).performClick();
        Backend.waitFor(() -> home.findViewById(R.id.tvTotalTransaction) != null);
        RecyclerView list = home.findViewById(R.id.rv);
        JSONArray rows = new JSONObject(WaiterHomeFragmentTest.post("list_transaction_cashier.php", "id_cashier=1"))
                .getJSONArray("transaction");
        double total = 0;
        for (int i = 0; i < rows.length(); i++) total += rows.getJSONObject(i).getDouble("grand_bill");
        assertEquals(rows.length(), list.getAdapter().getItemCount());
        assertEquals(new DecimalFormat("#,###.00", new DecimalFormatSymbols(Locale.GERMAN)).format(total),
                ((TextView) home.findViewById(R.id.tvTotalTransaction)).getText().toString());
    }

    static String text(AlertDialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }
}
