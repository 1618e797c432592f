/*
 * Logs in as the owner and opens each tile of the dashboard grid in turn, checking every report's
 * figures against the seeded paid bills in DAYS_AGO and GRAND. logIn and next are public and
 * static, so other test classes reuse them. tile clicks a grid position and builds the activity
 * that the click started. rows reads list texts by binding a fresh view holder for each adapter
 * position.
 */
package net.weldevik.speedresto.update.ui.cashier2;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import net.weldevik.speedresto.Backend;
import net.weldevik.speedresto.R;
import net.weldevik.speedresto.update.helper.SpeedRestoDbHelper;
import net.weldevik.speedresto.update.ui.LoginActivityTest;
import net.weldevik.speedresto.update.ui.admin.AdminActivity;
import net.weldevik.speedresto.update.ui.admin.CategoryReport;
import net.weldevik.speedresto.update.ui.admin.HomeAdminDailyReport;
import net.weldevik.speedresto.update.ui.admin.HomeAdminListCustomers;
import net.weldevik.speedresto.update.ui.admin.HomeAdminMonthlyReport;
import net.weldevik.speedresto.update.ui.admin.HomeAdminTimeReport;
import net.weldevik.speedresto.update.ui.admin.HomeAdminTopItemActivity;
import net.weldevik.speedresto.update.ui.admin.HomeAdminWaitersReport;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.time.LocalDate;
import java.time.Month;
import java.time.format.TextStyle;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import lecho.lib.hellocharts.model.Column;
import lecho.lib.hellocharts.view.ColumnChartView;

/** A3: the owner opens each report of the dashboard grid; the figures are the seeded sales. */
@RunWith(RobolectricTestRunner.class)
public class AdminHomeFragmentTest {
    @Rule
    public Backend backend = new Backend();

    /** The seeded paid bills: days before today and grand total (10 % tax, 5 % service, card charge 2 %). */
    static final int[] DAYS_AGO = {40, 35, 20, 9, 5, 3, 2, 1, 0};
    /**
     * Sums to 725305, the same as the three time-of-day totals below (143185 + 128205 + 453915).
     * The entry for 0 days ago, 48510, is 42000 + 2100 service (5 %) + 4410 tax (10 % of 44100),
     * the daily figures expected.
     */
    static final double[] GRAND = {69300, 106029, 36925, 58905, 103950, 94248, 57750, 149688, 48510};

    /** Logs in through the login screen and opens the home it starts, once its categories are synced. */
    public static AdminActivity logIn(String email, String password) {
        AdminActivity admin = Robolectric.buildActivity(AdminActivity.class, LoginActivityTest.logIn(email, password))
                .setup().get();
        SpeedRestoDbHelper db = new SpeedRestoDbHelper(RuntimeEnvironment.getApplication());
        // Returns only once the local database holds three categories, so screens that read them
        // start with the full set.
        Backend.waitFor(() -> db.getCategories().size() == 3);
        return admin;
    }

    /** Opens the screen that the activity started last. */
    public static <T extends Activity> T next(Activity from, Class<T> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Fails early if the last started activity is not the expected screen, before building
        // that screen with the same intent.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    static <T extends Activity> T tile(AdminActivity admin, int position, Class<T> screen) {
        GridView grid = admin.findViewById(R.id.gridview);
        // The click passes no view, and uses the position as both position and id.
        grid.performItemClick(null, position, position);
        return next(admin, screen);
    }

    public static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The texts of the given views in each row of a list, "|"-joined per row. */
    public static List<String> rows(RecyclerView rv, int... ids) {
        List<String> out = new ArrayList<>();
        RecyclerView.Adapter<RecyclerView.ViewHolder> a = (RecyclerView.Adapter<RecyclerView.ViewHolder>) rv.getAdapter();
        for (int i = 0; a != null && i < a.getItemCount(); i++) {
            // Creates and binds a new holder for every position, so off-screen items are read too
            // and no layout pass is needed; a null adapter yields an empty list.
            RecyclerView.ViewHolder h = a.createViewHolder(rv, a.getItemViewType(i));
            a.bindViewHolder(h, i);
            List<String> cells = new ArrayList<>();
            for (int id : ids) cells.add(((TextView) h.itemView.findViewById(id)).getText().toString());
            out.add(String.join("|", cells));
        }
        return out;
    }

    @Test
    public void ownerReadsEveryReportOfTheDashboard() {
        AdminActivity admin = logIn("owner@resto.test", "owner123");

        HomeAdminListCustomers customers = tile(admin, 0, HomeAdminListCustomers.class);
        Backend.waitFor(() -> text(customers, R.id.tvTotalCustomers).equals("Total: 1 of 1"));

        HomeAdminDailyReport daily = tile(admin, 1, HomeAdminDailyReport.class);
        Backend.waitFor(() -> daily.totalSales > 0);
        assertEquals("48.510 Tax : 4.410 Service : 2.100", text(daily, R.id.total_sales) + " "
                + text(daily, R.id.tax) + " " + text(daily, R.id.service));
        // Today's only paid bill is at table 2.
        assertEquals(List.of("2"), rows(daily.findViewById(R.id.rv), R.id.text_noTable));

        HomeAdminTopItemActivity top = tile(admin, 2, HomeAdminTopItemActivity.class);
        Backend.waitFor(() -> top.findViewById(R.id.rv) != null);
        // Ordered by count, highest first; the two entries with 4 keep the order the report gives
        // them.
        assertEquals(List.of("Iced Tea|Ordered : 9x", "Fried Rice|Ordered : 5x", "Chicken Satay|Ordered : 4x",
                "Milk Coffee|Ordered : 4x", "Ice Cream|Ordered : 3x", "Chicken Noodles|Ordered : 2x"),
                rows(top.findViewById(R.id.rv), R.id.text_menu_name, R.id.text_ordered));

        Map<Integer, Double> byMonth = new TreeMap<>();
        LocalDate today = LocalDate.now();
        // Mirrors the monthly report: bills from a previous year are dropped, so early in January
        // the bills 35 and 40 days back are left out, and the rest are summed per month in month
        // order.
        for (int i = 0; i < DAYS_AGO.length; i++) {
            LocalDate day = today.minusDays(DAYS_AGO[i]);
            if (day.getYear() == today.getYear()) byMonth.merge(day.getMonthValue(), GRAND[i], Double::sum);
        }
        List<String> months = new ArrayList<>();
        // German symbols give "." as the grouping mark, so 48510 prints as "48.510", the money
        // form the screens use.
        DecimalFormat money = new DecimalFormat("#,###", new DecimalFormatSymbols(Locale.GERMAN));
        byMonth.forEach((m, sum) -> months.add(Month.of(m).getDisplayName(TextStyle.FULL, Locale.ENGLISH)
                + "|Grant Total : " + money.format(sum)));
        HomeAdminMonthlyReport monthly = tile(admin, 3, HomeAdminMonthlyReport.class);
        Backend.waitFor(() -> monthly.findViewById(R.id.rv) != null
                && ((RecyclerView) monthly.findViewById(R.id.rv)).getAdapter().getItemCount() == months.size());
        assertEquals(months, rows(monthly.findViewById(R.id.rv), R.id.tvMonth, R.id.tvGrantTotal));

        HomeAdminTimeReport timely = tile(admin, 4, HomeAdminTimeReport.class);
        // Waits until the evening total is neither empty nor "0", meaning the report has loaded.
        Backend.waitFor(() -> !text(timely, R.id.tvTotalEvening).matches("0?"));
        assertEquals("143.185 128.205 453.915", text(timely, R.id.tvTotalMorning) + " "
                + text(timely, R.id.tvTotalAfternoon) + " " + text(timely, R.id.tvTotalEvening));

        HomeAdminWaitersReport waiters = tile(admin, 5, HomeAdminWaitersReport.class);
        ColumnChartView chart = waiters.findViewById(R.id.chart);
        // Two waiter columns; the second one's value is 48510, today's single bill, and the first
        // one's value is zero.
        Backend.waitFor(() -> chart.getColumnChartData().getColumns().size() == 2);
        List<Column> columns = chart.getColumnChartData().getColumns();
        assertEquals("Wawan Waiter 0.0, Wati Waiter 48510.0",
                new String(chart.getColumnChartData().getAxisXBottom().getValues().get(0).getLabelAsChars()) + " "
                        + columns.get(0).getValues().get(0).getValue() + ", "
                        + new String(chart.getColumnChartData().getAxisXBottom().getValues().get(1).getLabelAsChars()) + " "
                        + columns.get(1).getValues().get(0).getValue());

        CategoryReport category = tile(admin, 6, CategoryReport.class);
        List<android.app.Dialog> dialogs = ShadowDialog.getShownDialogs();
        AlertDialog picker = (AlertDialog) dialogs.get(dialogs.size() - 1);
        // Two dialogs show: the last one is the category picker, and the one before it holds the
        // filter button.
        picker.getListView().performItemClick(null, 0, 0); // Food
        View filter = dialogs.get(dialogs.size() - 2).findViewById(R.id.tvFilter);
        filter.performClick(); // yesterday to today
        RecyclerView rv = category.findViewById(R.id.rv);
        Backend.waitFor(() -> rv.getAdapter() != null);
        // Four Fried Rice at 25000 each make 100000, and 100000 − 10000 discount = 90000.
        assertEquals(List.of("Fried Rice|x4|: 100.000|:  10.000|: 90.000"),
                rows(rv, R.id.tv_name, R.id.tv_qty, R.id.tv_total, R.id.tv_disc_book, R.id.tv_grand_total));
        ViewGroup root = category.findViewById(R.id.root);
        // The totals row is read as the view right after the list, because its ids also occur
        // inside each row.
        View totals = root.getChildAt(root.indexOfChild(rv) + 1); // the rows hold the same ids
        assertEquals(": 100.000 : 10.000 : 90.000", ((TextView) totals.findViewById(R.id.tv_total)).getText() + " "
                + ((TextView) totals.findViewById(R.id.tv_disc_book)).getText() + " "
                + ((TextView) totals.findViewById(R.id.tv_grand_total)).getText());
    }
}
