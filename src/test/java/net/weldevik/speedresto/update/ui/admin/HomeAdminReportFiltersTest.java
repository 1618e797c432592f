/*
 * Tests the filter controls of several admin report screens against the back-end, with the owner
 * signed in before each test. Each screen is opened with a restaurant id extra. Choices are made
 * through date pickers, spinners and dialogs from helper methods in other test classes. Results
 * load asynchronously, so each one is awaited with Backend.waitFor. The customer list, top items,
 * monthly, time and waiter reports and the category report each go from their default view to a
 * filtered one, with refusal toasts for a missing or reversed date. The category report's recap
 * and detail exports are read back from their saved files.
 */
package net.weldevik.speedresto.update.ui.admin;

import static net.weldevik.speedresto.update.ui.admin.HomeAdminDailyReportTest.pickDate;
import static net.weldevik.speedresto.update.ui.admin.HomeAdminDailyReportTest.saved;
import static net.weldevik.speedresto.update.ui.cashier2.AdminHomeFragmentTest.rows;
import static net.weldevik.speedresto.update.ui.cashier2.AdminHomeFragmentTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.RequestQueue;

import net.weldevik.speedresto.Backend;
import net.weldevik.speedresto.R;
import net.weldevik.speedresto.app.AppController;
import net.weldevik.speedresto.update.helper.SpeedRestoDbHelper;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.util.List;

import app.model2.Category;
import lecho.lib.hellocharts.model.ColumnChartData;
import lecho.lib.hellocharts.view.ColumnChartView;

/** A3: the date, limit, year and category choices of the report screens, and the category exports. */
@RunWith(RobolectricTestRunner.class)
public class HomeAdminReportFiltersTest {
    @Rule
    public Backend backend = new Backend();

    final LocalDate today = LocalDate.now();

    @Before
    public void ownerIsSignedIn() {
        new HomeAdminCashierActivityTest().ownerIsSignedIn();
    }

    /**
     * Starts the screen with restaurant id "1" as a string extra, runs it through setup and
     * returns the activity.
     */
    static <T extends Activity> T open(Class<T> screen) {
        return Robolectric.buildActivity(screen, new Intent().putExtra("id_resto", "1")).setup().get();
    }

    /**
     * Clicks a view, then runs the main looper until it is idle, so the click's toasts and posted
     * work are done before the test reads them.
     */
    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void customersAndTopItemsFollowTheirDatesAndLimit() {
        HomeAdminListCustomers c = open(HomeAdminListCustomers.class);
        Backend.waitFor(() -> text(c, R.id.tvTotalCustomers).equals("Total: 1 of 1"));
        // Only the from date is set, so the filter asks for a date.
        pickDate(c.fromDateView, today.minusDays(30));
        click(c, R.id.btnFilter);
        assertEquals("Please select date.", ShadowToast.getTextOfLatestToast());
        // A to date 40 days back, before a from date 30 days back, is refused.
        pickDate(c.toDateView, today.minusDays(40));
        click(c, R.id.btnFilter);
        assertEquals("To date must be greater than From date.", ShadowToast.getTextOfLatestToast());
        // From 30 days back to today leaves out the single customer, so the empty view shows and
        // the total reads 0 of 1.
        pickDate(c.toDateView, today);
        click(c, R.id.btnFilter); // joined 60 days ago
        Backend.waitFor(() -> c.emptyView.getVisibility() == View.VISIBLE);
        assertEquals("Total: 0 of 1", text(c, R.id.tvTotalCustomers));
        // Widening the range to 70 days back brings the customer back and shows the clear-filter
        // control.
        pickDate(c.fromDateView, today.minusDays(70));
        click(c, R.id.btnFilter);
        Backend.waitFor(() -> c.emptyView.getVisibility() == View.GONE);
        assertEquals(List.of("Dedi Customer"), rows(c.findViewById(R.id.rv), R.id.text_name));
        assertEquals(View.VISIBLE, c.clearFilterView.getVisibility());

        HomeAdminTopItemActivity t = open(HomeAdminTopItemActivity.class);
        Backend.waitFor(() -> t.items.size() == 6); // the last 7 days
        pickDate(t.fromDateView, today.minusDays(40));
        pickDate(t.toDateView, today.minusDays(20));
        ((Spinner) t.findViewById(R.id.spinnerLimit)).setSelection(3); // All Items
        Backend.waitFor(() -> t.items.size() == 5 && "all".equals(t.limit));
        // Rows are read as menu name and ordered count, highest count first; the expected list
        // orders equal counts by name.
        assertEquals(List.of("Milk Coffee|Ordered : 3x", "Chicken Satay|Ordered : 2x", "Fried Rice|Ordered : 2x",
                "Iced Tea|Ordered : 2x", "Chicken Noodles|Ordered : 1x"),
                rows(t.findViewById(R.id.rv), R.id.text_menu_name, R.id.text_ordered));

        backend.server.stop(); // a failed filter takes the customers it cleared off the screen too
        click(c, R.id.btnFilter);
        // Backend.settle lets the failed request finish, after which the empty view must show and
        // the adapter must be null, not just empty.
        Backend.settle();
        assertEquals(View.VISIBLE, c.emptyView.getVisibility());
        assertEquals(null, ((RecyclerView) c.findViewById(R.id.rv)).getAdapter());
    }

    @Test
    public void monthlyTimeAndWaitersReportsTakeTheirPeriod() {
        // Lets earlier requests finish before the queue is stopped.
        Backend.settle();
        RequestQueue queue = AppController.getInstance().getRequestQueue();
        queue.stop(); // the report is held, so the screen is closed while it loads: the dialog goes with it
        ActivityController<HomeAdminMonthlyReport> closed = Robolectric.buildActivity(HomeAdminMonthlyReport.class,
                new Intent().putExtra("id_resto", "1")).setup();
        closed.pause().stop().destroy();
        // The destroyed screen's progress dialog must be hidden even though its report never
        // arrived.
        assertFalse(closed.get().progressDialog.isShowing());
        // Restarting the queue and settling lets the held request complete with no screen left to
        // receive it.
        queue.start();
        Backend.settle();

        HomeAdminMonthlyReport m = open(HomeAdminMonthlyReport.class);
        Backend.waitFor(() -> m.reports.size() > 0);
        ((Spinner) m.findViewById(R.id.spinnerYear)).setSelection(today.getYear() - 2017 - 1); // last year
        // The spinner position is the year minus 2018, so a current year Y selects Y-2018. The
        // year chosen has no reports, so the list empties and its adapter holds no items.
        Backend.waitFor(() -> m.reports.isEmpty());
        assertEquals(0, ((RecyclerView) m.findViewById(R.id.rv)).getAdapter().getItemCount());

        HomeAdminTimeReport t = open(HomeAdminTimeReport.class);
        // Totals show a dot every three digits, as the category report's 48000 shown as 48.000
        // confirms.
        Backend.waitFor(() -> text(t, R.id.tvTotalMorning).equals("143.185"));
        pickDate(t.findViewById(R.id.tvFromDate), today.minusDays(1));
        click(t, R.id.btnFilter); // one date only
        assertEquals("Please select date.", ShadowToast.getTextOfLatestToast());
        // A to date five days back against a from date one day back is reversed and refused with
        // the from_must_greater_to string.
        pickDate(t.findViewById(R.id.tvToDate), today.minusDays(5));
        click(t, R.id.btnFilter);
        assertEquals(t.getString(R.string.from_must_greater_to), ShadowToast.getTextOfLatestToast());
        pickDate(t.findViewById(R.id.tvFromDate), today.minusDays(5));
        pickDate(t.findViewById(R.id.tvToDate), today.minusDays(1));
        click(t, R.id.btnFilter);
        Backend.waitFor(() -> text(t, R.id.tvTotalEvening).equals("347.886"));
        // The range's morning total and its afternoon total, which is 0.
        assertEquals("57.750 0", text(t, R.id.tvTotalMorning) + " " + text(t, R.id.tvTotalAfternoon));
        // The date label must end with the formatted to date; the label itself is the failure
        // message.
        assertTrue(text(t, R.id.tvDate), text(t, R.id.tvDate).endsWith(" - " + t.formatDisplayDate(today.minusDays(1).toString())));

        HomeAdminWaitersReport w = open(HomeAdminWaitersReport.class);
        ColumnChartView chart = w.findViewById(R.id.chart);
        // The chart has two columns, one per waiter, and sales reads a waiter's value from them.
        Backend.waitFor(() -> chart.getColumnChartData().getColumns().size() == 2);
        pickDate(w.findViewById(R.id.tvFromDate), today.minusDays(5));
        click(w, R.id.btnFilter); // to the end of time
        Backend.waitFor(() -> sales(chart, 1) == 106260);
        // With no to date the label reads "~", and waiter 0's column holds 347886.
        assertEquals("~ 347886.0", text(w, R.id.tvToDate) + " " + sales(chart, 0));
        pickDate(w.findViewById(R.id.tvToDate), today.minusDays(1));
        click(w, R.id.btnFilter);
        // Bounding the range at yesterday drops waiter 1 to 57750.
        Backend.waitFor(() -> sales(chart, 1) == 57750);
        ColumnChartData data = chart.getColumnChartData();
        int black = ContextCompat.getColor(w, R.color.black);
        // Both axes of the chart use the black color resource.
        assertEquals(black + " " + black, data.getAxisXBottom().getTextColor() + " " + data.getAxisYLeft().getTextColor());
    }

    /**
     * Returns the first value of the column at index waiter.
     */
    static float sales(ColumnChartView chart, int waiter) {
        return chart.getColumnChartData().getColumns().get(waiter).getValues().get(0).getValue();
    }

    @Test
    public void categoryReportIsFilteredAndExported() throws Exception {
        CategoryReport none = open(CategoryReport.class); // no categories stored: nothing to report
        none.filterApplyText.performClick();
        assertEquals("Please add a category first.", ShadowToast.getTextOfLatestToast());
        // The toast is cleared so the second check cannot pass on the first press's message.
        ShadowToast.reset();
        none.reportButton.performClick();
        assertEquals("Please add a category first.", ShadowToast.getTextOfLatestToast());

        SpeedRestoDbHelper db = new SpeedRestoDbHelper(org.robolectric.RuntimeEnvironment.getApplication());
        // Stores three categories with indexes 1 to 3 and size 1.
        for (String[] c : new String[][]{{"1", "Food"}, {"2", "Drinks"}, {"3", "Desserts"}}) {
            Category item = new Category();
            item.setIndex(Integer.parseInt(c[0]));
            item.setLabel(c[1]);
            item.setSize(1);
            db.insertCategory(item);
        }
        CategoryReport r = open(CategoryReport.class);
        // With categories stored, the screen opens a picker at once; position 1 is Drinks, the
        // second one inserted.
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        picker.getListView().performItemClick(null, 1, 1); // Drinks
        // From today to yesterday is reversed and refused.
        pickDate(r.fromDateInput, today);
        pickDate(r.toDateInput, today.minusDays(1));
        r.filterApplyText.performClick();
        assertEquals("To date must be greater than From date.", ShadowToast.getTextOfLatestToast());
        pickDate(r.fromDateInput, today.minusDays(1));
        pickDate(r.toDateInput, today);
        r.filterApplyText.performClick();
        // 50000 less the 2000 booking discount gives 48000; the labels show each amount after a
        // colon, with a dot every three digits.
        Backend.waitFor(() -> r.grandTotalSum == 48000);
        assertEquals(": 50.000 : 2.000 : 48.000", r.totalText.getText() + " " + r.discountBookingText.getText()
                + " " + r.grandTotalText.getText());
        assertEquals("Drinks Report", r.toolbar.getTitle().toString());

        // Export file names end in the two date labels in brackets followed by .xls.
        String range = " (" + r.fromDateInput.getText() + " - " + r.toDateInput.getText() + ").xls";
        r.reportButton.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_recap).performClick();
        List<String> recap = saved("SpeedResto 'Drinks' Recap Report" + range);
        assertEquals(List.of("Iced Tea\t4\t20000\t0\t2000\t0\t18000", "Milk Coffee\t2\t30000\t0\t0\t0\t30000",
                "TOTAL\t6\t50000\t0\t2000\t0\t48000"), recap.subList(1, 4));

        r.reportButton.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_detail).performClick();
        List<String> detail = saved("SpeedResto 'Drinks' Detail Report" + range);
        assertEquals(4, detail.size());
        // The detail export has four lines, the last a TOTAL row ending in the count 6 and the
        // amount 50000.
        assertTrue(detail.get(3), detail.get(3).matches("TOTAL\t.*\t6\t\t\t50000"));
    }
}
