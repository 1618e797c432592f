/*
 * Tests the owner's booking tab against a back end seeded with one extra delivery booking, BOOK02,
 * which the class-level setup writes into a copy of the seed file. bookingTab logs in and opens
 * the tab. row forces a layout so that view holders exist. pickDate drives the date dialogs.
 * serverStatus reads a booking's delivery status straight from the server to compare with what the
 * screen shows. One test changes a delivery's status through every popup item and opens its
 * detail. Another stops the server mid-test to check that failed loads empty the list. A third
 * checks the filter's date rules.
 */
package net.weldevik.speedresto.update.ui.cashier2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import net.weldevik.speedresto.Backend;
import net.weldevik.speedresto.R;
import net.weldevik.speedresto.update.ui.admin.AdminMenuTabTest;
import net.weldevik.speedresto.update.ui.admin.HomeAdminHistoryBookingDetailActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Locale;
import java.util.Scanner;

import backend.RestoBackend;

/** A4: the owner's Booking tab: the list, the date filter, a delivery's status, and a booking's detail. */
@RunWith(RobolectricTestRunner.class)
public class AdminBookingFragmentTest {
    @Rule
    public Backend backend = new Backend();

    /**
     * The seed plus a delivery booking (BOOK02, two days ago) such as the customer app leaves: one
     * Chicken Noodles and two Chicken Satay, which is on promo at 25000.
     */
    @BeforeClass
    public static void deliveryBookingIsSeeded() throws Exception {
        // Loads the shared seed, appends booking 2 with its two lines, writes the result to a
        // temporary file, and points the backend.seed property at it for the whole class.
        JSONObject seed = new JSONObject(Files.readString(Path.of("stubs/backend/seed.json")));
        // "@-2 11:00" and "@1" are day offsets from today: the row is expected to show a creation
        // date two days back at 11:00, and the detail a delivery date of tomorrow. Status "1"
        // shows as UNCONFIRM, and method "3" shows as Delivery.
        seed.getJSONArray("bookings").put(new JSONObject().put("id_booking", "2").put("id_resto", "1").put("code", "BOOK02")
                .put("id_cust", "1").put("date", "@-2 11:00").put("metode_booking", "3").put("delivery_date", "@1")
                .put("delivery_time", "12:30").put("delivery_address", "Jl. Mawar 5").put("delivery_status", "1")
                .put("disc_booking", "0"));
        // The second line uses promo 1, so the detail shows Chicken Satay at 25.000 beside its
        // 30.000 price. The lines add up to 1×20000 + 2×25000 = 70000, the grand total expected
        // with disc_booking 0.
        seed.getJSONArray("booking_lines").put(new JSONObject().put("id_booking", "2").put("id_menu", "2").put("qty", "1")
                .put("note", "No chili").put("id_promo", "0"))
                .put(new JSONObject().put("id_booking", "2").put("id_menu", "3").put("qty", "2").put("note", "")
                        .put("id_promo", "1"));
        File file = File.createTempFile("seed-delivery", ".json");
        Files.writeString(file.toPath(), seed.toString());
        System.setProperty("backend.seed", file.getPath());
    }

    @AfterClass
    public static void seedIsReset() {
        // Cleared after the class so that later test classes do not pick up this seed file.
        System.clearProperty("backend.seed");
    }

    static String post(String path, String query) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("speedresto.api") + path).openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(query.getBytes("UTF-8"));
        }
        // The \A delimiter matches only at the start of input, so the one token returned is the
        // whole reply; an empty reply makes next throw.
        try (Scanner s = new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A")) {
            return s.next();
        }
    }

    static String serverStatus(String code) throws Exception {
        // Scans the restaurant's booking history for the code and returns its delivery_status, or
        // null when no row has that code.
        JSONArray rows = new JSONObject(post("history_booking.php", "id_resto=1")).getJSONArray("history_booking");
        for (int i = 0; i < rows.length(); i++) {
            if (rows.getJSONObject(i).getString("code").equals(code)) return rows.getJSONObject(i).getString("delivery_status");
        }
        return null;
    }

    static AdminBookingFragment bookingTab() {
        Activity a = AdminMenuTabTest.login("owner@resto.test", "owner123");
        a.findViewById(R.id.navigation_users).performClick();
        // Waits until the tab's list exists and has an adapter; the fragment is then taken from
        // the main_admin container.
        Backend.waitFor(() -> a.findViewById(R.id.rv) != null && ((RecyclerView) a.findViewById(R.id.rv)).getAdapter() != null);
        return (AdminBookingFragment) ((androidx.fragment.app.FragmentActivity) a).getSupportFragmentManager()
                .findFragmentById(R.id.main_admin);
    }

    static View row(AdminBookingFragment f, int position) {
        // An explicit measure and a layout at 1000 by 3000 pixels make the list bind view holders.
        // A position that is not laid out has no holder, and the lookup below would then return
        // null.
        f.recyclerView.measure(0, 0);
        f.recyclerView.layout(0, 0, 1000, 3000);
        return f.recyclerView.findViewHolderForAdapterPosition(position).itemView;
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Picks a day in the date dialog a label opens; the label then shows it. */
    static void pickDate(View label, LocalDate day) {
        label.performClick();
        DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from zero, so the LocalDate month value is lowered by one; March
        // (3) is passed as 2.
        d.updateDate(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
        // Pressing the positive button hands the chosen date to the dialog's listener, which
        // writes it into the label.
        d.onClick(d, DatePickerDialog.BUTTON_POSITIVE);
    }

    static String longDate(LocalDate day) {
        // Two-digit day, full English month name and four-digit year, the long form the rows and
        // the detail screen use.
        return day.format(DateTimeFormatter.ofPattern("dd MMMM yyyy", Locale.ENGLISH));
    }

    @Test
    public void ownerListsFiltersFollowsADeliveryAndOpensItsDetail() throws Exception {
        AdminBookingFragment f = bookingTab();
        LocalDate today = LocalDate.now();
        // Two bookings: the seed's own in-resto booking at position 0, and BOOK02 at position 1.
        assertEquals(2, f.bookings.size());
        View delivery = row(f, 1);
        assertEquals("BOOK02", text(delivery, R.id.text_code_booking));
        assertEquals("Created: " + longDate(today.minusDays(2)) + " (11:00)", text(delivery, R.id.text_date));
        assertEquals("UNCONFIRM", text(delivery, R.id.text_status_delivery));

        // The five items, in order, set the status to 2 through 6: FOLLOW UP is 2 and CANCELED is
        // 6, while the seeded 1 reads UNCONFIRM.
        String[] shown = {"FOLLOW UP", "PROCESS", "DELIVERY", "FINISHED", "CANCELED"};
        int[] items = {R.id.follo_up, R.id.process, R.id.delivery, R.id.finish, R.id.cancel};
        for (int i = 0; i < items.length; i++) {
            // Each pass lays the row out again and long-clicks it afresh to get a new popup for
            // the next item.
            row(f, 1).findViewById(R.id.cv).performLongClick();
            PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
            assertTrue(shadowOf(popup).isShowing());
            shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(items[i]));
            String status = String.valueOf(i + 2);
            // Waits for the local list entry to take the new status before the row label and the
            // server's copy are checked.
            Backend.waitFor(() -> status.equals(f.bookings.get(1).detailTwo));
            assertEquals(shown[i], text(row(f, 1), R.id.text_status_delivery));
            assertEquals(status, serverStatus("BOOK02"));
        }

        // Both ends are set to BOOK02's creation day, so only BOOK02 should pass the filter.
        pickDate(f.fromDateView, today.minusDays(2));
        pickDate(f.toDateView, today.minusDays(2));
        // The label shows the picked day as dd-MM-yyyy, unlike the long form used in the rows.
        assertEquals(today.minusDays(2).format(DateTimeFormatter.ofPattern("dd-MM-yyyy")), f.fromDateView.getText().toString());
        f.filterButton.performClick();
        // The clear-filter view turning visible marks that a filter result has been applied.
        Backend.waitFor(() -> f.clearFilterView.getVisibility() == View.VISIBLE && f.bookings.size() == 1);
        assertEquals("BOOK02", text(row(f, 0), R.id.text_code_booking));

        row(f, 0).findViewById(R.id.cv).performClick();
        // Tapping the row starts the detail screen; the started intent is built into a real
        // activity here.
        Intent started = shadowOf(f.getActivity()).getNextStartedActivity();
        HomeAdminHistoryBookingDetailActivity d = Robolectric.buildActivity(HomeAdminHistoryBookingDetailActivity.class, started)
                .setup().get();
        assertEquals("BOOK02 Delivery 70.000 Jl. Mawar 5", text(d.getWindow().getDecorView(), R.id.tvBookingCode) + " "
                + text(d.getWindow().getDecorView(), R.id.tvType) + " " + text(d.getWindow().getDecorView(), R.id.tvGrandTotal)
                + " " + text(d.getWindow().getDecorView(), R.id.tvAddress));
        assertEquals(longDate(today.plusDays(1)) + " (12:30)", text(d.getWindow().getDecorView(), R.id.tvDate));
        RecyclerView lines = d.findViewById(R.id.rv);
        Backend.waitFor(() -> lines.getAdapter() != null);
        lines.measure(0, 0);
        lines.layout(0, 0, 1000, 3000);
        assertEquals(2, lines.getAdapter().getItemCount());
        View noodles = lines.findViewHolderForAdapterPosition(0).itemView, satay = lines.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("Chicken Noodles 20.000 ( x1 ) = 20.000 note: No chili", text(noodles, R.id.text_menu_name) + " "
                + text(noodles, R.id.text_menu_price) + " " + text(noodles, R.id.text_menu_note));
        assertEquals("Chicken Satay 30.000 25.000 ( x2 ) = 50.000", text(satay, R.id.text_menu_name) + " "
                + text(satay, R.id.text_menu_price) + " " + text(satay, R.id.text_menu_price_promo));
        // Only the promo line shows the promo label.
        assertEquals(View.VISIBLE, satay.findViewById(R.id.text_menu_promo).getVisibility());
    }

    @Test
    public void aFilterOrResetThatMeetsNoBackEndLeavesNoStaleRows() throws Exception {
        AdminBookingFragment f = bookingTab();
        row(f, 1);
        // The port is kept so that the server can be restarted at the same address the app has
        // been calling.
        int port = backend.server.port();
        backend.server.stop();
        // With the server stopped the filter request fails, and the list must then show no rows
        // and the empty view rather than the two it showed.
        pickDate(f.toDateView, LocalDate.now().minusDays(2));
        f.filterButton.performClick();
        Backend.settle();
        assertEquals(0, f.recyclerView.getChildCount());
        assertEquals(View.VISIBLE, f.emptyView.getVisibility());

        backend.server = RestoBackend.start(port);
        // With the server restarted on the same port, the same filter returns BOOK02 alone.
        f.filterButton.performClick();
        Backend.waitFor(() -> f.clearFilterView.getVisibility() == View.VISIBLE && f.bookings.size() == 1);
        // Lays out row 0 so that a row is on screen before the clear-filter request also fails.
        row(f, 0);
        backend.server.stop();
        f.clearFilterView.performClick();
        Backend.settle();
        assertEquals(0, f.recyclerView.getChildCount());
        assertEquals(View.VISIBLE, f.emptyView.getVisibility());
    }

    @Test
    public void filterChecksItsRangeAndStatusMenuIsOnlyForDeliveries() throws Exception {
        AdminBookingFragment f = bookingTab();
        LocalDate today = LocalDate.now();

        // An in-resto booking has no status menu.
        row(f, 0).findViewById(R.id.cv).performLongClick();
        // Position 0 is the in-resto booking; its long-click opens no popup, so the latest popup
        // stays null.
        assertNull(ShadowPopupMenu.getLatestPopupMenu());

        f.filterButton.performClick();
        // Filtering with neither date chosen only shows a toast.
        assertEquals("Please select date.", ShadowToast.getTextOfLatestToast());
        pickDate(f.fromDateView, today);
        // A "to" day before the "from" day is refused with a toast.
        pickDate(f.toDateView, today.minusDays(1));
        f.filterButton.performClick();
        assertEquals("To date must be greater than From date.", ShadowToast.getTextOfLatestToast());

        // A range over years whose first day has a later day of the month than the last one.
        pickDate(f.fromDateView, LocalDate.of(today.getYear() - 2, 12, 31));
        pickDate(f.toDateView, today);
        f.filterButton.performClick();
        Backend.waitFor(() -> f.clearFilterView.getVisibility() == View.VISIBLE);
        assertEquals(2, f.bookings.size());

        // Only a "to" day: the bookings up to then.
        f.clearFilterView.performClick();
        // Clearing reloads both bookings before a filter with only a "to" day is tried.
        Backend.waitFor(() -> f.bookings.size() == 2);
        pickDate(f.toDateView, today.minusDays(2));
        f.filterButton.performClick();
        Backend.waitFor(() -> f.clearFilterView.getVisibility() == View.VISIBLE && f.bookings.size() == 1);
        // sourceTag holds the booking's code.
        assertEquals("BOOK02", f.bookings.get(0).sourceTag);
    }
}
