/*
 * Drives the owner's promo screens under Robolectric against the local back-end that the Backend
 * rule provides. The first test logs in and goes from the profile tab to the promo list, checking
 * a promo row's name, normal price and promo price. It then clicks the row and starts the next
 * activity from the intent that the list recorded, and checks that screen's totals and first
 * transaction row. The second test starts the transaction screen directly with id and price extras
 * and checks the zero state of a promo with no sales. It then stops the server, restarts it on the
 * same port and reloads through the snackbar's RETRY.
 */
package net.weldevik.speedresto.update.ui.admin;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;

import net.weldevik.speedresto.Backend;
import net.weldevik.speedresto.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.RestoBackend;

/** A8: the owner opens the promo history from the profile, and one promo's transactions with income and quantity. */
@RunWith(RobolectricTestRunner.class)
public class PromoHistoryActivityTest {
    /**
     * The rule owns the server that every request here goes to; the second test stops it and
     * assigns a new server to backend.server.
     */
    @Rule
    public Backend backend = new Backend();

    /**
     * A RecyclerView only creates view holders for children that have been laid out, so this
     * measures and lays the list out in a 1000 by 3000 box first; without it
     * findViewHolderForAdapterPosition can return null.
     */
    static RecyclerView laidOut(RecyclerView rv) {
        rv.measure(0, 0);
        rv.layout(0, 0, 1000, 3000);
        return rv;
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    @Test
    public void ownerOpensAPromosTransactionsWithIncomeAndQuantity() {
        AdminActivity a = AdminMenuTabTest.login("owner@resto.test", "owner123");
        a.findViewById(R.id.navigation_profile).performClick();
        // The profile content shows up after the click has been processed, so the button is polled
        // for instead of being clicked at once.
        Backend.waitFor(() -> a.findViewById(R.id.btnPromoHistory) != null);
        a.findViewById(R.id.btnPromoHistory).performClick();
        // Robolectric records startActivity instead of launching it; the recorded intent, with its
        // extras, is fed to a fresh controller, and setup() takes the activity through create,
        // start and resume.
        PromoHistoryActivity h = Robolectric.buildActivity(PromoHistoryActivity.class, shadowOf(a).getNextStartedActivity())
                .setup().get();
        Backend.waitFor(() -> h.findViewById(R.id.rv) != null);
        RecyclerView rv = laidOut(h.findViewById(R.id.rv));
        // The seeded data has two promos, and the Chicken Satay one comes first.
        assertEquals(2, rv.getAdapter().getItemCount());
        View satay = rv.findViewHolderForAdapterPosition(0).itemView;
        // Prices are shown with dot grouping and no decimals, so 30000 reads "30.000".
        assertEquals("Chicken Satay 30.000 25.000", text(satay, R.id.text_menu_name) + " " + text(satay, R.id.text_menu_price)
                + " " + text(satay, R.id.text_menu_price_promo));

        satay.findViewById(R.id.cv).performClick();
        Intent started = shadowOf(h).getNextStartedActivity();
        HomeAdminPromoTransactionActivity t = Robolectric.buildActivity(HomeAdminPromoTransactionActivity.class, started)
                .setup().get();
        // transactions is filled when the request returns, and waiting on its size ensures that
        // the total card below has been drawn from both rows.
        Backend.waitFor(() -> t.transactions.size() == 2);
        // Two orders had the satay at its promo price: 3 and 1 portions at 25000.
        assertEquals("100.000", text(t.findViewById(R.id.card_total), R.id.tv_income));
        // The label keeps its two spaces before the colon, and an exact match depends on them.
        assertEquals("Total quantity  : 4", text(t.findViewById(R.id.card_total), R.id.tv_qty));
        RecyclerView rows = laidOut(t.findViewById(R.id.rv));
        // The first row is the order of 3 portions: 3 × 25000 = 75000, shown as "75.000", with the
        // type "In Resto".
        assertEquals("75.000 Quantity : 3 In Resto", text(rows.findViewHolderForAdapterPosition(0).itemView, R.id.tv_income)
                + " " + text(rows.findViewHolderForAdapterPosition(0).itemView, R.id.tv_qty) + " "
                + text(rows.findViewHolderForAdapterPosition(0).itemView, R.id.tv_type));
    }

    @Test
    public void aPromoWithoutSalesShowsZeroAndANetworkFailureOffersRetry() throws Exception {
        // Reuses the sign-in step that another test class defines, so this screen can be opened
        // without going through the admin tabs.
        new HomeAdminCashierActivityTest().ownerIsSignedIn();
        // Promo id "2" at price 12000 has no sales in the seeded data, so the screen should show
        // its empty container.
        Intent coffee = new Intent(RuntimeEnvironment.getApplication(), HomeAdminPromoTransactionActivity.class)
                .putExtra("id", "2").putExtra("price", "12000");
        HomeAdminPromoTransactionActivity t = Robolectric.buildActivity(HomeAdminPromoTransactionActivity.class, coffee).setup().get();
        Backend.waitFor(() -> t.findViewById(R.id.empty_container).getVisibility() == View.VISIBLE);
        assertEquals("0 Total quantity  : 0", text(t, R.id.tv_income) + " " + text(t, R.id.tv_qty));

        // The back-end is down: the RETRY of the snackbar loads the list once it is back.
        int port = backend.server.port();
        backend.server.stop();
        // Copies the coffee intent and overwrites both extras with the satay promo, the one the
        // first test saw with two orders.
        Intent satay = new Intent(coffee).putExtra("id", "1").putExtra("price", "25000");
        HomeAdminPromoTransactionActivity u = Robolectric.buildActivity(HomeAdminPromoTransactionActivity.class, satay).setup().get();
        // The snackbar and its action view only exist after the failed request has reported back.
        Backend.waitFor(() -> u.findViewById(com.google.android.material.R.id.snackbar_action) != null);
        backend.server = RestoBackend.start(port);
        u.findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        Backend.waitFor(() -> u.transactions.size() == 2);
        // After the retry the figures match the first test: 3 + 1 = 4 portions, 4 × 25000 =
        // "100.000".
        assertEquals("100.000 Total quantity  : 4", text(u, R.id.tv_income) + " " + text(u, R.id.tv_qty));
    }

    /**
     * An overload for a whole activity, used where each id occurs once on the screen.
     */
    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
