/*
 * Signs the owner in, opens the profile editor, changes the name, phone and Instagram handle,
 * empties the Facebook field and saves. The save must finish the screen with RESULT_OK.
 * Afterwards, the user row in SQLite and the user object from a fresh back-end login both carry
 * the new values. The logo is left as it was. The emptied field is stored as an empty string,
 * which shows as the trailing space in each joined string.
 */
package net.weldevik.speedresto.update.ui.admin;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;

import net.weldevik.speedresto.Backend;
import net.weldevik.speedresto.R;
import net.weldevik.speedresto.update.helper.SpeedRestoDbHelper;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;

/** A5: the owner edits the restaurant's profile and social links; back-end and SQLite both change. */
@RunWith(RobolectricTestRunner.class)
public class HomeAdminUpdateProfileActivityTest {
    @Rule
    public Backend backend = new Backend();

    @Test
    public void profileAndSocialLinksAreSaved() throws Exception {
        new HomeAdminCashierActivityTest().ownerIsSignedIn();
        HomeAdminUpdateProfileActivity a = Robolectric.buildActivity(HomeAdminUpdateProfileActivity.class).setup().get();
        // The form starts filled with the stored restaurant name.
        assertEquals("Warung Uji", ((EditText) a.findViewById(R.id.etName)).getText().toString());

        HomeAdminCashierActivityTest.fill(a, R.id.etName, "Warung Baru");
        HomeAdminCashierActivityTest.fill(a, R.id.etPhone, "0899");
        HomeAdminCashierActivityTest.fill(a, R.id.etInstagram, "warungbaru");
        HomeAdminCashierActivityTest.fill(a, R.id.etFacebook, "");
        a.findViewById(R.id.btnSaveProfile).performClick();
        // The save is asynchronous; the screen finishing marks that it is done.
        Backend.waitFor(a::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());

        HashMap<String, String> local = new SpeedRestoDbHelper(a).getUser();
        assertEquals("Warung Baru 0899 warungbaru  logo.png",
                String.join(" ", local.get("name"), local.get("phone"), local.get("ig"), local.get("fb"), local.get("logo")));
        // Logs in again directly over HTTP, as another client would, to read what the back-end
        // stored.
        JSONObject server = new JSONObject(HomeAdminCashierActivityTest.post("login.php",
                "email=owner%40resto.test&password=owner123")).getJSONObject("user");
        assertEquals("Warung Baru 0899 warungbaru ", String.join(" ", server.getString("name"),
                server.getString("phone"), server.getString("ig"), server.getString("fb")));
    }
}
