/*
 * Opens the promo editor with the extras for a menu priced 5000 and presses save after each
 * change, reading the newest toast. The form checks the promo price against the normal price, then
 * asks for the begin date, end date, begin time and end time. It then compares the times, and only
 * after that the dates. Typing a percent rewrites the promo price, so the last press fails only on
 * dates and the screen stays open.
 */
package net.weldevik.speedresto.update.ui.admin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.widget.EditText;

import net.weldevik.speedresto.Backend;
import net.weldevik.speedresto.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;

/** A1 rules: the promo form's checks, in their order, up to a period that ends before it begins. */
@RunWith(RobolectricTestRunner.class)
public class HomeAdminMenuPromoActivityTest {
    @Rule
    public Backend backend = new Backend();

    /**
     * Clicks save and returns the newest toast text, which is how each check's refusal is read.
     */
    private static String press(HomeAdminMenuPromoActivity f) {
        f.findViewById(R.id.btnSetPromo).performClick();
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void promoFormChecksPriceDatesAndTimes() {
        new HomeAdminCashierActivityTest().ownerIsSignedIn();
        // The extras MenuPagerFragment.openPromoEditor puts for Iced Tea (5000).
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HomeAdminMenuPromoActivity.class)
                .putExtra("id_menu", 4).putExtra("name", "Iced Tea").putExtra("price_i", 5000)
                .putExtra("path_photo", "iced_tea.jpg").putExtra("category", "2");
        HomeAdminMenuPromoActivity f = Robolectric.buildActivity(HomeAdminMenuPromoActivity.class, intent).setup().get();
        EditText price = f.findViewById(R.id.priceMenuOnPromo);

        assertEquals("Promo price and date cannot be empty.", press(f));
        // A promo price above the normal price and one equal to it are refused with separate
        // messages.
        price.setText("6000");
        assertEquals("Promo price cannot be higher than normal price.", press(f));
        price.setText("5000");
        assertEquals("Promo price cannot be equals to normal price.", press(f));
        ((EditText) f.findViewById(R.id.etPercent)).setText("30");
        // The percent field fills the price field: 5000 less 30 percent is 3500.
        assertEquals("3500", price.getText().toString());
        assertEquals("Please select begin date.", press(f));

        LocalDate today = LocalDate.now();
        AdminMenuTabTest.pickDate(f, R.id.dateMenuPromo, today.plusDays(3));
        assertEquals("Please select end date.", press(f));
        // An end date three days before the begin date passes at this step, because the form asks
        // for both times before it compares the dates.
        AdminMenuTabTest.pickDate(f, R.id.dateEndMenuPromo, today); // before the begin date
        assertEquals("Please select begin time.", press(f));
        AdminMenuTabTest.pickTime(f, R.id.timeBeginMenuPromo, 18);
        assertEquals("Please select end time.", press(f));
        // Hour 9 before hour 18 is refused by the time check, which runs ahead of the date check.
        AdminMenuTabTest.pickTime(f, R.id.timeEndMenuPromo, 9);
        assertEquals("End Time must be greater than Begin Time", press(f));

        // A period that ends before it begins is refused by the form.
        AdminMenuTabTest.pickTime(f, R.id.timeEndMenuPromo, 21);
        // With the times in order (18 to 21), the only refusal left is for the reversed dates.
        assertEquals("End Date cannot be before Begin Date", press(f));
        assertFalse(f.isFinishing());
    }
}
