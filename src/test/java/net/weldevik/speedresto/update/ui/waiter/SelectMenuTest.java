/*
 * Drives the waiter's menu picker, SelectMenu, under Robolectric against the back end held by the
 * Backend rule. Every test first builds a logged-in WaiterActivity and waits until the local
 * SQLite helper holds 7 menus, so the picker has a filled menu table to read. One test
 * long-presses "Fried Rice" to set it unavailable and then available again, checking the SQLite
 * flag, the waiter list from list_menu.php and what a tap does. Another opens the picker twice
 * from the home and feeds each result back, expecting two order rows. A third ends the promo of
 * "Chicken Satay" and checks the toast shown on tap.
 */
package net.weldevik.speedresto.update.ui.waiter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.PopupMenu;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import net.weldevik.speedresto.Backend;
import net.weldevik.speedresto.R;
import net.weldevik.speedresto.update.helper.SpeedRestoDbHelper;
import net.weldevik.speedresto.update.ui.cashier2.WaiterHomeFragmentTest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

/** W1: the picker opens again after a pick on another tab. W2: a long press marks a menu unavailable (back-end and SQLite), it cannot be ordered, then available again. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h1400dp")
public class SelectMenuTest {
    /**
     * JUnit makes a new test instance for each test method, so each test gets its own rule
     * instance; the list_menu.php posts below go to the same back end the app talks to.
     */
    @Rule
    public Backend backend = new Backend();

    @Test
    public void longPressSetsAMenuUnavailableAndBack() throws Exception {
        WaiterActivity home = Robolectric.buildActivity(WaiterActivity.class, WaiterHomeFragmentTest.login()).setup().get();
        SpeedRestoDbHelper db = new SpeedRestoDbHelper(home);
        // Polls until the menu download has reached SQLite; 7 is the menu count all these tests
        // expect after login.
        Backend.waitFor(() -> db.getMenus("", 0, "").size() == 7);
        // Built without an intent, unlike the second test, where the picker gets the intent the
        // home started it with.
        SelectMenu menu = Robolectric.buildActivity(SelectMenu.class).setup().get();

        setStatus(menu, R.id.set_unavailable);
        // Polled, because the change is made through the back end and SQLite rather than at once;
        // "U" marks the menu unavailable.
        Backend.waitFor(() -> "U".equals(db.getMenus("1", 0, "Fried Rice").get(0).getAvailability()));
        String waiterMenus = WaiterHomeFragmentTest.post("list_menu.php", "id_resto=1&keyword=&isFromAdmin=false");
        // With isFromAdmin=false the back end lists only menus whose status is "A", so Fried Rice
        // must be gone while Chicken Noodles stays.
        assertTrue(waiterMenus, !waiterMenus.contains("Fried Rice") && waiterMenus.contains("Chicken Noodles"));
        Dialog before = ShadowDialog.getLatestDialog();
        WaiterHomeFragmentTest.cardOf(menu, "Fried Rice").performClick();
        // The same dialog object proves the tap on an unavailable menu opened no quantity dialog.
        assertSame(before, ShadowDialog.getLatestDialog());
        assertEquals("This menu is unavailable.", ShadowToast.getTextOfLatestToast());

        setStatus(menu, R.id.set_available);
        // The reverse change must put "A" back in SQLite before the list and the tap are checked
        // again.
        Backend.waitFor(() -> "A".equals(db.getMenus("1", 0, "Fried Rice").get(0).getAvailability()));
        assertTrue(WaiterHomeFragmentTest.post("list_menu.php", "id_resto=1&keyword=&isFromAdmin=false").contains("Fried Rice"));
        WaiterHomeFragmentTest.cardOf(menu, "Fried Rice").performClick();
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.qty)); // the quantity dialog
    }

    @Test
    public void reopensAfterAPickOnTheDrinksTab() {
        WaiterActivity home = Robolectric.buildActivity(WaiterActivity.class, WaiterHomeFragmentTest.login()).setup().get();
        SpeedRestoDbHelper db = new SpeedRestoDbHelper(home);
        Backend.waitFor(() -> db.getMenus("", 0, "").size() == 7);
        // Two rounds: the second proves the home can start the picker again after the first result
        // came back.
        for (int open = 0; open < 2; open++) {
            home.findViewById(R.id.btn_add_menu).performClick();
            // Using the intent the home actually started keeps its extras on the picker, and the
            // same intent is needed to match the result in receiveResult.
            ShadowActivity.IntentForResult pick = shadowOf(home).getNextStartedActivityForResult();
            SelectMenu menu = Robolectric.buildActivity(SelectMenu.class, pick.intent).setup().get();
            ((TabLayout) menu.findViewById(R.id.tab)).getTabAt(1).select(); // Drinks
            WaiterHomeFragmentTest.order(menu, "Iced Tea", "1", "");
            menu.onBackPressed();
            // Robolectric does not pass results between separately built activities, so the
            // picker's result code and intent are handed to the home by hand.
            shadowOf(home).receiveResult(pick.intent, shadowOf(menu).getResultCode(), shadowOf(menu).getResultIntent());
        }
        // One Iced Tea per round is expected to give its own row, 2 in all.
        assertEquals(2, ((RecyclerView) home.findViewById(R.id.rv_order)).getAdapter().getItemCount());
    }

    @Test
    public void aCardTapOnAPromoMenuChecksItsPromo() {
        WaiterActivity home = Robolectric.buildActivity(WaiterActivity.class, WaiterHomeFragmentTest.login()).setup().get();
        SpeedRestoDbHelper db = new SpeedRestoDbHelper(home);
        Backend.waitFor(() -> db.getMenus("", 0, "").size() == 7);
        app.model2.MenuEntry satay = db.getMenus("", 0, "Chicken Satay").get(0);
        satay.setPromoEndDate("2000-01-01"); // the promo has ended
        // Saving the past end date before the picker is built means the picker reads a promo that
        // is no longer running.
        db.updateMenuPromo(satay);
        SelectMenu menu = Robolectric.buildActivity(SelectMenu.class).setup().get();

        WaiterHomeFragmentTest.cardOf(menu, "Chicken Satay").performClick();
        assertEquals("The promo of Chicken Satay is not running now, the normal price applies.",
                ShadowToast.getTextOfLatestToast());
        // The promo toast does not stop the order: the quantity dialog still opens.
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.qty)); // the quantity dialog
    }

    /**
     * Long-presses the Fried Rice card and calls the popup's click listener directly with the item
     * itemId names (set_unavailable or set_available), since the shadow exposes the listener.
     */
    private static void setStatus(SelectMenu menu, int itemId) {
        WaiterHomeFragmentTest.cardOf(menu, "Fried Rice").performLongClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(itemId));
    }
}
