/*
 * Robolectric tests cover the owner's daily bill report, run against the test backend with the
 * owner seeded first. The helpers drive the date dialogs and spinners, and filter uses totalSales
 * as its signal that a reply has arrived. saved waits for an export's success dialog and toast
 * before it reads the .xls file from external storage. One test filters by waiter, dates and
 * payment type and opens one bill's detail; the other shows that account level 11 is refused a
 * delete while an empty level gets one, then exports both reports and makes the server answer 500.
 */
package net.weldevik.speedresto.update.ui.admin;

import static net.weldevik.speedresto.update.ui.cashier2.AdminHomeFragmentTest.next;
import static net.weldevik.speedresto.update.ui.cashier2.AdminHomeFragmentTest.rows;
import static net.weldevik.speedresto.update.ui.cashier2.AdminHomeFragmentTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import net.weldevik.speedresto.Backend;
import net.weldevik.speedresto.R;
import net.weldevik.speedresto.update.helper.LoginPrefs;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

/** A3 daily bills: the filters, a bill's detail, the owner-only delete and the two .xls exports. */
@RunWith(RobolectricTestRunner.class)
public class HomeAdminDailyReportTest {
    @Rule
    public Backend backend = new Backend();

    @Before
    public void ownerIsSignedIn() {
        // Seeds the same owner record that the cashier tests use.
        new HomeAdminCashierActivityTest().ownerIsSignedIn();
    }

    /** Picks a day in the date dialog that a tap on the label opens. */
    static void pickDate(View label, LocalDate day) {
        // A tap on the label opens the date dialog; the month is set zero-based, so a day in March
        // passes 2.
        label.performClick();
        DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
        d.updateDate(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the posted date-set work, so the label shows the picked day before the next step
        // reads it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void select(HomeAdminDailyReport a, int spinner, int position) {
        ((Spinner) a.findViewById(spinner)).setSelection(position);
        // The Spinner posts its selection callback to the main looper, so idling runs it before
        // the filter is applied.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void filter(HomeAdminDailyReport a) {
        // No reply sets -1, so waiting for a value of at least 0 sees the fresh result even when
        // the new total is 0; without the reset, the old total would meet the wait at once.
        a.totalSales = -1;
        a.filterButton.performClick();
        Backend.waitFor(() -> a.totalSales >= 0);
    }

    @Test
    public void billsAreFilteredByWaiterPaymentAndDatesAndOpened() {
        HomeAdminDailyReport a = Robolectric.buildActivity(HomeAdminDailyReport.class).setup().get();
        // The first load is over when totalSales turns positive.
        Backend.waitFor(() -> a.totalSales > 0);

        // Selects position 2 of the waiter spinner; the later reset to position 0 clears the
        // waiter filter.
        select(a, R.id.spinnerUser, 2); // Wati Waiter, any date
        filter(a);
        // The label groups thousands with dots, and the ledger view carries its own prefix.
        assertEquals("271.194 Total Ledger :58.905", text(a, R.id.total_sales) + " " + a.ledgerView.getText());
        RecyclerView.Adapter<RecyclerView.ViewHolder> bills = (RecyclerView.Adapter<RecyclerView.ViewHolder>) ((RecyclerView) a.findViewById(R.id.rv)).getAdapter();
        // One holder is rebound for every bill, so a type label or text colour left by one bill
        // would show on the next.
        RecyclerView.ViewHolder row = bills.createViewHolder(a.findViewById(R.id.rv), 0); // one row view rebound, as on a scroll
        List<String> types = new ArrayList<>();
        for (int i = 0; i < bills.getItemCount(); i++) {
            bills.bindViewHolder(row, i);
            TextView type = row.itemView.findViewById(R.id.text_type);
            boolean coloured = ((TextView) row.itemView.findViewById(R.id.text_bill)).getCurrentTextColor()
                    != ((TextView) row.itemView.findViewById(R.id.text_noTable)).getCurrentTextColor();
            // Each bill maps to its visible type text, else to coloured when the bill amount's
            // colour differs from the table number's colour, else to an empty string; only the
            // third bill carries a label, and no bill is coloured without one.
            types.add(type.getVisibility() == View.VISIBLE ? type.getText().toString() : coloured ? "coloured" : "");
        }
        assertEquals(List.of("", "", "Ledger", ""), types);

        LocalDate today = LocalDate.now();
        // A five-day window ending yesterday leaves today's bills out.
        pickDate(a.fromDateView, today.minusDays(5));
        pickDate(a.toDateView, today.minusDays(1));
        select(a, R.id.spinnerUser, 1); // Wawan Waiter
        filter(a);
        // totalSales holds the raw number, unlike the grouped label, and the ledger line is hidden
        // for this waiter and range.
        assertEquals(347886, a.totalSales, 0.001);
        assertEquals(View.GONE, a.ledgerView.getVisibility());

        select(a, R.id.spinnerUser, 0);
        // Position 2 of the payment spinner is card, and one bill matches: table 2 for 94.248.
        select(a, R.id.spinnerPayment, 2); // Card
        filter(a);
        RecyclerView rv = a.findViewById(R.id.rv);
        assertEquals(List.of("2|94.248"), rows(rv, R.id.text_noTable, R.id.text_bill));

        rv.measure(0, 0);
        rv.layout(0, 0, 1000, 2000);
        // Clicking the row opens the bill detail, whose totals and three item rows arrive
        // asynchronously.
        rv.findViewHolderForAdapterPosition(0).itemView.performClick();
        HomeAdminDetailBill detail = next(a, HomeAdminDetailBill.class);
        Backend.waitFor(() -> !text(detail, R.id.tvGrandTotal).isEmpty() && detail.items.size() == 3);
        // The values are discount, service, tax, card charge and grand total in that order, and
        // the card-charge row shows for a card payment.
        assertEquals("0 4.000 8.400 1.848 94.248", String.join(" ", text(detail, R.id.tvDiscount),
                text(detail, R.id.tvService), text(detail, R.id.tvTax), text(detail, R.id.tvCardCharge),
                text(detail, R.id.tvGrandTotal)));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.layoutCardCharge).getVisibility());
        assertEquals(List.of("Fried Rice|Quantity : 1", "Chicken Satay|Quantity : 1", "Milk Coffee|Quantity : 2"),
                rows(detail.findViewById(R.id.rv), R.id.tvMenuName, R.id.tvQty));
    }

    @Test
    public void onlyTheOwnerDeletesABillAndBothExportsAreSaved() throws Exception {
        HomeAdminDailyReport a = Robolectric.buildActivity(HomeAdminDailyReport.class).setup().get();
        Backend.waitFor(() -> a.totalSales > 0);
        RecyclerView rv = a.findViewById(R.id.rv);

        // Account level 11 gets a toast instead of a confirm dialog, and bill 9 still exists on
        // the server.
        new LoginPrefs(a).setAccountLevel("11"); // an accounting manager is refused
        HomeAdminCashierActivityTest.pick(rv, 0, 0);
        assertEquals("Only owner can delete transaction", ShadowToast.getTextOfLatestToast());
        assertTrue(HomeAdminCashierActivityTest.post("transaction_detail.php", "id_transaction=9").contains("\"error\":false"));

        // The owner's empty level gets the confirm dialog; after the delete the list empties, its
        // adapter is removed and the server no longer finds bill 9.
        new LoginPrefs(a).setAccountLevel("");
        HomeAdminCashierActivityTest.pick(rv, 0, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Backend.waitFor(() -> a.totalSales == 0 && rv.getAdapter() == null);
        assertTrue(HomeAdminCashierActivityTest.post("transaction_detail.php", "id_transaction=9").contains("\"error\":true"));

        LocalDate today = LocalDate.now();
        pickDate(a.fromDateView, today.minusDays(5));
        pickDate(a.toDateView, today.minusDays(1));
        // The export file names hold both label texts joined by a dash.
        String range = a.fromDateView.getText() + "-" + a.toDateView.getText();
        a.findViewById(R.id.btnExportRecapReport).performClick();
        List<String> recap = saved("SpeedResto_RecapReport(" + range + ").xls");
        assertEquals(6, recap.size()); // header, bills 5 to 8, TOTAL
        // The recap total line ends with 405636 for these four bills.
        assertTrue(recap.get(5), recap.get(5).startsWith("TOTAL\t") && recap.get(5).endsWith("\t405636"));

        a.findViewById(R.id.btnExportDetailReport).performClick();
        List<String> detail = saved("SpeedResto_DetailReport(" + range + ").xls");
        assertEquals(12, detail.size()); // header, their 10 lines, TOTAL
        // The detail export has one line for each item, ten for these bills, and its total line
        // holds a quantity of 24 and an amount of 364000.
        assertTrue(detail.get(11), detail.get(11).matches("TOTAL\t.*\t24\t\t\t364000"));

        // A server that answers 500 saves no file, and the export says it failed.
        backend.server.stop();
        HttpServer failing = HttpServer.create(new InetSocketAddress(URI.create(System.getProperty("speedresto.api")).getPort()), 0);
        failing.createContext("/", x -> { x.sendResponseHeaders(500, -1); x.close(); });
        failing.start();
        try {
            a.findViewById(R.id.btnExportRecapReport).performClick();
            Backend.waitFor(() -> "Download Failed.".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            failing.stop(0);
        }
    }

    /** Waits for the export's success dialog and reads the saved file. */
    static List<String> saved(String name) throws Exception {
        // The file is looked up in the external storage directory under the name the export uses.
        File file = new File(Environment.getExternalStorageDirectory(), name);
        // Waits for both the shown AlertDialog and the success toast.
        Backend.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing() && "Download Successfully.".equals(ShadowToast.getTextOfLatestToast()));
        // Dismissing the dialog and resetting toasts keeps the next export's wait from matching
        // what this one left.
        ShadowDialog.getLatestDialog().dismiss();
        ShadowToast.reset();
        // A missing file makes readAllLines throw.
        return Files.readAllLines(file.toPath());
    }
}
