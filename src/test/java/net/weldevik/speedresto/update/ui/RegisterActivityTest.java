/*
 * Registers a waiter and a restaurant through the two register screens that the login screen
 * opens, and then logs in as each. Each screen is built from the intent the login screen actually
 * started, filled, and submitted. Finishing is taken as the sign that the server accepted the
 * registration. The final logins reuse LoginActivityTest.logIn and compare only the class of the
 * home that is started.
 */
package net.weldevik.speedresto.update.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import net.weldevik.speedresto.Backend;
import net.weldevik.speedresto.R;
import net.weldevik.speedresto.update.ui.admin.AdminActivity;
import net.weldevik.speedresto.update.ui.waiter.WaiterActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** L4: a waiter and a restaurant registered from the two login buttons can then log in. */
@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {
    @Rule
    public Backend backend = new Backend();

    @Test
    public void registeredWaiterAndRestaurantLogIn() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();

        // Each link button starts its register screen; open takes that intent off the login
        // screen's queue.
        login.findViewById(R.id.btnLinkToRegisterScreen).performClick();
        Activity waiter = open(login, RegisterActivity.class);
        fill(waiter, R.id.etIdResto, "1");
        fill(waiter, R.id.etName, "Budi Baru");
        fill(waiter, R.id.etEmail, "budi@resto.test");
        fill(waiter, R.id.etPassword, "budi123");
        fill(waiter, R.id.etRPassword, "budi123");
        waiter.findViewById(R.id.btnRegister).performClick();
        // The register screen closes itself once the server answers, so the next link click starts
        // from the same login screen.
        Backend.waitFor(waiter::isFinishing);

        login.findViewById(R.id.btnLinkToRegisterRestoScreen).performClick();
        Activity resto = open(login, RegisterRestoActivity.class);
        fill(resto, R.id.etName, "Kedai Baru");
        fill(resto, R.id.etAddress, "Jl. Baru 2");
        fill(resto, R.id.etPhone, "0811111111");
        fill(resto, R.id.etEmail, "kedai@resto.test");
        fill(resto, R.id.etPassword, "kedai123");
        fill(resto, R.id.etRPassword, "kedai123");
        resto.findViewById(R.id.btnRegister).performClick();
        Backend.waitFor(resto::isFinishing);

        // The new waiter, given restaurant id "1" on the form, lands on the waiter home; the new
        // restaurant's account lands on the admin home.
        assertEquals(WaiterActivity.class.getName(), logIn("budi@resto.test", "budi123"));
        assertEquals(AdminActivity.class.getName(), logIn("kedai@resto.test", "kedai123"));
    }

    /**
     * Fails if the login screen started a different screen from the one expected, then builds the
     * expected screen with the real intent and its extras.
     */
    private static Activity open(Activity from, Class<? extends Activity> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static void fill(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Wraps the shared login helper, which clears the session first, so the two logins do not
     * affect each other.
     */
    private static String logIn(String email, String password) {
        return LoginActivityTest.logIn(email, password).getComponent().getClassName();
    }
}
