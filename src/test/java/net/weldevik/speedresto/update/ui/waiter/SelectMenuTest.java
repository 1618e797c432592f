package net.weldevik.speedresto.update.ui.waiter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.PopupMenu;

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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

/** W2: a long press marks a menu unavailable (back-end and SQLite), it cannot be ordered, then available again. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h1400dp")
public class SelectMenuTest {
    @Rule
    public Backend backend = new Backend();

    @Test
    public void longPressSetsAMenuUnavailableAndBack() throws Exception {
        WaiterActivity home = Robolectric.buildActivity(WaiterActivity.class, WaiterHomeFragmentTest.login()).setup().get();
        SpeedRestoDbHelper db = new SpeedRestoDbHelper(home);
        Backend.waitFor(() -> db.getMenus("", 0, "").size() == 7);
        SelectMenu menu = Robolectric.buildActivity(SelectMenu.class).setup().get();

        setStatus(menu, R.id.set_unavailable);
        Backend.waitFor(() -> "U".equals(db.getMenus("1", 0, "Fried Rice").get(0).getWebsiteUrl()));
        String waiterMenus = WaiterHomeFragmentTest.post("list_menu.php", "id_resto=1&keyword=&isFromAdmin=false");
        assertTrue(waiterMenus, !waiterMenus.contains("Fried Rice") && waiterMenus.contains("Chicken Noodles"));
        Dialog before = ShadowDialog.getLatestDialog();
        WaiterHomeFragmentTest.cardOf(menu, "Fried Rice").performClick();
        assertSame(before, ShadowDialog.getLatestDialog());
        assertEquals("This menu is unavailable.", ShadowToast.getTextOfLatestToast());

        setStatus(menu, R.id.set_available);
        Backend.waitFor(() -> "A".equals(db.getMenus("1", 0, "Fried Rice").get(0).getWebsiteUrl()));
        assertTrue(WaiterHomeFragmentTest.post("list_menu.php", "id_resto=1&keyword=&isFromAdmin=false").contains("Fried Rice"));
        WaiterHomeFragmentTest.cardOf(menu, "Fried Rice").performClick();
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.qty)); // the quantity dialog
    }

    private static void setStatus(SelectMenu menu, int itemId) {
        WaiterHomeFragmentTest.cardOf(menu, "Fried Rice").performLongClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(itemId));
    }
}
