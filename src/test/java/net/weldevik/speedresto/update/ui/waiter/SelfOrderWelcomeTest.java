/*
 * Follows the self-order path from start to exit. After a login, the welcome screen's start button
 * must launch WaiterActivity with self_order set and finish itself. The home built from that
 * intent must hide the transaction and profile tabs, keep the home tab, show the "Self Order"
 * title and keep the add-menu button. typePassword then presses back and submits the password
 * dialog, first with a wrong password, which must leave the home open, then with the seeded
 * waiter's password, which must close it.
 */
package net.weldevik.speedresto.update.ui.waiter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.Menu;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import net.weldevik.speedresto.Backend;
import net.weldevik.speedresto.R;
import net.weldevik.speedresto.update.ui.cashier2.WaiterHomeFragmentTest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** W7: the welcome screen opens the home in self-order mode; leaving it needs the waiter's password. */
@RunWith(RobolectricTestRunner.class)
public class SelfOrderWelcomeTest {
    @Rule
    public Backend backend = new Backend();

    @Test
    public void selfOrderHomeHasNoStaffTabsAndLeavesOnlyWithThePassword() {
        // Only the login's effect is needed here; the intent it returns is discarded because the
        // welcome screen is built without one.
        WaiterHomeFragmentTest.login();
        SelfOrderWelcome welcome = Robolectric.buildActivity(SelfOrderWelcome.class).setup().get();
        welcome.findViewById(R.id.btn_start).performClick();
        Intent next = shadowOf(welcome).getNextStartedActivity();
        assertEquals(WaiterActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("self_order", false));
        assertTrue(welcome.isFinishing());

        // The home is built from the started intent so that the self_order extra reaches it.
        WaiterActivity home = Robolectric.buildActivity(WaiterActivity.class, next).setup().get();
        Menu tabs = ((BottomNavigationView) home.findViewById(R.id.navigation)).getMenu();
        assertNull(tabs.findItem(R.id.navigation_transaction));
        assertNull(tabs.findItem(R.id.navigation_profile));
        assertNotNull(tabs.findItem(R.id.navigation_home));
        assertEquals("Self Order", ((Toolbar) home.findViewById(R.id.tool_bar)).getTitle().toString());
        assertNotNull(home.findViewById(R.id.btn_add_menu));

        typePassword(home, "wrong");
        // A wrong password must leave the home running.
        assertFalse(home.isFinishing());
        typePassword(home, "waiter123");
        assertTrue(home.isFinishing());
    }

    private static void typePassword(WaiterActivity home, String password) {
        home.onBackPressed();
        Backend.waitFor(() -> true); // the dialog's show listener wires its buttons
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.etPassword)).setText(password);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The same wait after the click lets the dialog's follow-up work run before the caller
        // reads isFinishing.
        Backend.waitFor(() -> true);
    }
}
