/*
 * Logs out from each role's home and checks that the session is gone. The waiter and the owner log
 * out through the Logout button on their profile tab. The cashier logs out through an options-menu
 * item. assertLoggedOut holds the shared checks: the next started activity is LoginActivity, the
 * home is finishing, and both the preferences and the local database hold no user. Finally, a
 * LoginActivity built from that intent must start nothing and stay open, so a new launch does not
 * skip past login.
 */
package net.weldevik.speedresto.update.ui.cashier2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import net.weldevik.speedresto.Backend;
import net.weldevik.speedresto.R;
import net.weldevik.speedresto.update.helper.LoginPrefs;
import net.weldevik.speedresto.update.helper.SpeedRestoDbHelper;
import net.weldevik.speedresto.update.ui.LoginActivity;
import net.weldevik.speedresto.update.ui.LoginActivityTest;
import net.weldevik.speedresto.update.ui.admin.AdminActivity;
import net.weldevik.speedresto.update.ui.cashier.CashierActivity;
import net.weldevik.speedresto.update.ui.waiter.WaiterActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** L7: logging out from each role's home ends the session; the app then opens on the login screen. */
@RunWith(RobolectricTestRunner.class)
public class LogoutTest {
    @Rule
    public Backend backend = new Backend();

    /**
     * The application context reads the same preferences and database the activities wrote to.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void waiterLogsOutFromTheProfile() {
        WaiterActivity home = Robolectric.buildActivity(WaiterActivity.class,
                LoginActivityTest.logIn("waiter@resto.test", "waiter123")).setup().get();
        ((BottomNavigationView) home.findViewById(R.id.navigation)).setSelectedItemId(R.id.navigation_profile);
        // Idling lets the profile page be created before its Logout button is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        home.findViewById(R.id.btnLogout).performClick();

        assertLoggedOut(home);
        // The stored user type is reset to an empty string as well.
        assertEquals("", new LoginPrefs(app).getUserType());
    }

    @Test
    public void ownerLogsOutFromTheProfileAndTheCashierFromTheMenu() {
        AdminActivity owner = Robolectric.buildActivity(AdminActivity.class,
                LoginActivityTest.logIn("owner@resto.test", "owner123")).setup().get();
        ((BottomNavigationView) owner.findViewById(R.id.navigation)).setSelectedItemId(R.id.navigation_profile);
        shadowOf(Looper.getMainLooper()).idle();
        owner.findViewById(R.id.btnLogout).performClick();
        assertLoggedOut(owner);

        CashierActivity cashier = Robolectric.buildActivity(CashierActivity.class,
                LoginActivityTest.logIn("cashier@resto.test", "cashier123")).setup().get();
        // The logout item is clicked through the activity's shadow, which calls its options-menu
        // handler.
        shadowOf(cashier).clickMenuItem(R.id.menu_logout_cashier);
        assertLoggedOut(cashier);
    }

    /** The session is gone, the login screen is shown, and opening the app again stays on it. */
    private void assertLoggedOut(Activity home) {
        Intent shown = shadowOf(home).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), shown.getComponent().getClassName());
        assertTrue(home.isFinishing());
        // Checks both the login flag in the preferences and the user row in SQLite, so clearing
        // only one of them fails.
        assertFalse(new LoginPrefs(app).isLoggedIn());
        assertTrue(new SpeedRestoDbHelper(app).getUser().isEmpty());

        LoginActivity again = Robolectric.buildActivity(LoginActivity.class, shown).setup().get();
        // Starting nothing and not finishing shows that LoginActivity found no session to forward
        // to a home.
        assertNull(shadowOf(again).getNextStartedActivity());
        assertFalse(again.isFinishing());
    }
}
