/*
 * Drives LoginActivity for every account kind the server seeds. Each login goes through submit,
 * which wipes the saved session and the local database before typing the credentials. The test
 * then reads what the login left in LoginPrefs, in the "SpeedRestoLogin" preferences and in
 * SpeedRestoDbHelper, and what it posted to the server's "tokens" table. logIn and submit are
 * public or package-wide so that other screen tests can log in the same way.
 */
package net.weldevik.speedresto.update.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import net.weldevik.speedresto.Backend;
import net.weldevik.speedresto.R;
import net.weldevik.speedresto.update.helper.LoginPrefs;
import net.weldevik.speedresto.update.helper.SpeedRestoDbHelper;
import net.weldevik.speedresto.update.ui.admin.AdminActivity;
import net.weldevik.speedresto.update.ui.cashier.CashierActivity;
import net.weldevik.speedresto.update.ui.waiter.WaiterActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

/** L1 log in as each role, L2 the app opened again while logged in goes straight to the role's home. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    /**
     * Runs the server for each test; token reads its "tokens" rows.
     */
    @Rule
    public Backend backend = new Backend();

    /**
     * The prefs and db fields share the Robolectric application context, so they read exactly what
     * the activity under test wrote.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    private final LoginPrefs prefs = new LoginPrefs(app);
    private final SpeedRestoDbHelper db = new SpeedRestoDbHelper(app);

    @Test
    public void seededWaiterOwnerAndCashierOpenWaiterAdminAndCashierActivity() {
        Intent waiter = logIn("waiter@resto.test", "waiter123");
        assertEquals(WaiterActivity.class.getName(), waiter.getComponent().getClassName());
        // "just_login" is true only for a home started right after a submitted login; the reopen
        // test expects it false.
        assertTrue(waiter.getBooleanExtra("just_login", false));
        assertTrue(prefs.isLoggedIn());
        assertEquals("user", prefs.getUserType());
        assertEquals("waiter123", prefs.getPassword());
        // The stored app version is checked as well, as one more value the login writes to the
        // prefs.
        assertEquals("1.3.6", prefs.getVersion());
        assertEquals("1", db.getUser().get("id_user"));
        assertEquals("Warung Uji", db.getUser().get("name_restaurant"));
        // Logging in also stores the restaurant's printers locally; restaurant "1" is expected to
        // have one.
        assertEquals(1, db.countPrinters("1"));
        // Building the home from its intent proves it starts without finishing at once.
        open(waiter);

        Intent owner = logIn("owner@resto.test", "owner123");
        assertEquals(AdminActivity.class.getName(), owner.getComponent().getClassName());
        assertEquals("admin", prefs.getUserType());
        // The owner's login turns on both the notification and edit flags.
        assertTrue(prefs.isNotifOn() && prefs.isAllowEdit());
        assertEquals("081234567890", db.getUser().get("phone"));
        open(owner);

        Intent cashier = logIn("cashier@resto.test", "cashier123");
        assertEquals(CashierActivity.class.getName(), cashier.getComponent().getClassName());
        assertEquals("cashier", prefs.getUserType());
        // The cashier's row keeps the cashier id, not only the user id.
        assertEquals("1", db.getUser().get("id_cashier"));
        assertEquals(1, db.countPrinters("1"));
        open(cashier);

        // The owner's token (status "resto", restaurant id) and the cashier's (cashier id) reach the back-end.
        Backend.waitFor(() -> token("resto", "1") && token("cashier", "1"));
    }

    @Test
    public void managersAreStoredWithTheirLevelAndACustomerOpensNothing() {
        assertEquals(AdminActivity.class.getName(),
                logIn("operational@resto.test", "operation123").getComponent().getClassName());
        assertEquals("admin", prefs.getUserType());
        assertEquals("12", prefs.getAccountLevel());
        assertEquals("Budi Operational", prefs.getManagementName());
        // Read raw, because LoginPrefs is not shown to expose this key; the two manager accounts
        // store different ids.
        assertEquals("2", raw("id_manajemen"));

        assertEquals(AdminActivity.class.getName(),
                logIn("accounting@resto.test", "account123").getComponent().getClassName());
        assertEquals("11", prefs.getAccountLevel());
        assertEquals("Ani Accounting", prefs.getManagementName());
        assertEquals("1", raw("id_manajemen"));

        // A customer account still finishes the login screen but starts no home, while it records
        // its user type and id.
        LoginActivity customer = submit("customer@resto.test", "customer123");
        Backend.waitFor(customer::isFinishing);
        assertNull(shadowOf(customer).getNextStartedActivity());
        assertEquals("customer", prefs.getUserType());
        assertEquals("1", db.getUser().get("id_customer"));
    }

    @Test
    public void emptyEmailIsRefusedByTheFormAndWrongCredentialsShowTheServerMessage() {
        LoginActivity empty = submit("", "waiter123");
        assertEquals("Please enter the credentials!", ShadowToast.getTextOfLatestToast()); // before any request
        // The refused empty form keeps the login screen open.
        assertFalse(empty.isFinishing());

        LoginActivity wrong = submit("waiter@resto.test", "nope");
        Backend.waitFor(() -> "Wrong password, please try again".equals(ShadowToast.getTextOfLatestToast()));
        // A wrong password neither marks the session logged in nor closes the screen.
        assertFalse(prefs.isLoggedIn() || wrong.isFinishing());
    }

    @Test
    public void reopenedWhileLoggedInGoesStraightToTheRoleHome() {
        String[][] accounts = {{"waiter@resto.test", "waiter123", WaiterActivity.class.getName()},
                {"owner@resto.test", "owner123", AdminActivity.class.getName()},
                {"cashier@resto.test", "cashier123", CashierActivity.class.getName()}};
        // Runs once per account; each logIn first clears the session, so each loop pass tests only
        // that account's saved role.
        for (String[] account : accounts) {
            logIn(account[0], account[1]);
            // A second LoginActivity built while logged in redirects during setup: it starts the
            // role's home without "just_login" and finishes itself.
            LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
            Intent home = shadowOf(again).getNextStartedActivity();
            assertEquals(account[2], home.getComponent().getClassName());
            assertFalse(home.getBooleanExtra("just_login", false));
            assertTrue(again.isFinishing());
        }
    }

    /** Logs in on a fresh login screen; returns the intent of the home it starts. */
    public static Intent logIn(String email, String password) {
        // The login screen finishes only after a successful login, so waiting on it also waits for
        // the network reply.
        LoginActivity login = submit(email, password);
        Backend.waitFor(login::isFinishing);
        // Returns null when nothing was started, as for the customer account.
        return shadowOf(login).getNextStartedActivity();
    }

    /** Clears the previous session, opens the login screen, types the credentials and presses Login. */
    static LoginActivity submit(String email, String password) {
        Context app = RuntimeEnvironment.getApplication();
        // commit writes at once, unlike apply, so the next activity cannot read a saved session
        // and redirect instead of showing the form.
        app.getSharedPreferences("SpeedRestoLogin", Context.MODE_PRIVATE).edit().clear().commit();
        // Empties the local tables too, so rows from an earlier login cannot satisfy later
        // asserts.
        new SpeedRestoDbHelper(app).clearAll();
        // Built only after the wipe, so it shows the empty form instead of redirecting.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.email)).setText(email);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.btnLogin).performClick();
        return login;
    }

    @SuppressWarnings("unchecked")
    private void open(Intent home) {
        try {
            // Loads the home class by the name in the intent, since the role decides which
            // activity it is; the unchecked cast is safe only because every home started here is
            // an Activity.
            Activity screen = Robolectric.buildActivity((Class<Activity>) Class.forName(
                    home.getComponent().getClassName()), home).setup().get();
            assertFalse(screen.isFinishing());
        } catch (ClassNotFoundException e) {
            // Turns a class name that does not resolve into a test failure instead of a checked
            // exception.
            throw new AssertionError(e);
        }
    }

    /**
     * True when any "tokens" row has the given status and user id and a non-empty token.
     */
    private boolean token(String statusUser, String userId) {
        // Each row is a column-to-value map; the equals calls assume the row has all three
        // columns.
        for (Map<String, String> row : backend.server.rows("tokens")) {
            if (row.get("status_user").equals(statusUser) && row.get("userID").equals(userId)
                    && !row.get("token").isEmpty()) return true;
        }
        return false;
    }

    private String raw(String key) {
        // Returns "" when the key was never stored.
        return app.getSharedPreferences("SpeedRestoLogin", Context.MODE_PRIVATE).getString(key, "");
    }
}
