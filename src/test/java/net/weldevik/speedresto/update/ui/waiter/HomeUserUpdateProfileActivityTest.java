/*
 * Checks that the waiter's profile edit screen saves changes both locally and on the test
 * back-end. The single test seeds a user in SQLite, opens the activity, edits name, email, gender
 * and password, and taps save. After the activity finishes it checks the result code and the local
 * user row. It then logs in over HTTP with the new and old credentials to prove the server changed
 * too.
 */
package net.weldevik.speedresto.update.ui.waiter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;

import net.weldevik.speedresto.Backend;
import net.weldevik.speedresto.R;
import net.weldevik.speedresto.app.ApiUrls;
import net.weldevik.speedresto.update.helper.SpeedRestoDbHelper;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

/** W6 (edit profile): the waiter's edits reach the back-end and SQLite, and the caller gets RESULT_OK. */
@RunWith(RobolectricTestRunner.class)
public class HomeUserUpdateProfileActivityTest {
    /**
     * Each test gets its own back-end instance; login() below posts to it through
     * ApiUrls.URL_LOGIN.
     */
    @Rule
    public Backend backend = new Backend();

    @Test
    public void editedProfileIsSavedOnTheBackEndAndInSqlite() throws Exception {
        SpeedRestoDbHelper db = new SpeedRestoDbHelper(RuntimeEnvironment.getApplication());
        // The screen fills its fields from this stored user, which is why the name check below
        // expects "Wawan Waiter" before any edit.
        db.insertUser("Wawan Waiter", "waiter@resto.test", "1", "2025-01-01 10:00:00", "null", "M",
                "waiter1.jpg", "1", "Warung Uji", "", "", "", "");

        HomeUserUpdateProfileActivity activity =
                Robolectric.buildActivity(HomeUserUpdateProfileActivity.class).setup().get();
        assertEquals("Wawan Waiter", ((EditText) activity.findViewById(R.id.etName)).getText().toString());
        ((EditText) activity.findViewById(R.id.etName)).setText("Wawan Baru");
        ((EditText) activity.findViewById(R.id.etEmail)).setText("wawan@resto.test");
        // Choosing the female radio button should be stored as gender "F", checked both locally
        // and in the server reply.
        activity.findViewById(R.id.rbFemale).performClick();
        ((EditText) activity.findViewById(R.id.etPassword)).setText("baru123");
        ((EditText) activity.findViewById(R.id.etRPassword)).setText("baru123");
        activity.findViewById(R.id.btnSave).performClick();
        // Saving runs off the main thread, so the test polls until the activity finishes before
        // reading the result code or the database.
        Backend.waitFor(activity::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        HashMap<String, String> user = db.getUser();
        assertEquals("Wawan Baru", user.get("name"));
        assertEquals("wawan@resto.test", user.get("email"));
        assertEquals("F", user.get("gender"));

        // The new email and password must now log in and return the edited name and gender.
        JSONObject reply = login("wawan@resto.test", "baru123");
        assertFalse(reply.getBoolean("error"));
        assertEquals("Wawan Baru", reply.getJSONObject("user").getString("name"));
        assertEquals("F", reply.getJSONObject("user").getString("gender"));
        // The old credentials must now be refused, which shows the password was replaced rather
        // than a second account added.
        assertTrue(login("waiter@resto.test", "waiter123").getBoolean("error"));
    }

    /**
     * Posts a form-encoded login to the back-end and parses the whole response body as JSON; the
     * tests read its "error" flag and "user" object.
     */
    private static JSONObject login(String email, String password) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(ApiUrls.URL_LOGIN).openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(("email=" + URLEncoder.encode(email, "UTF-8") + "&password="
                    + URLEncoder.encode(password, "UTF-8")).getBytes(StandardCharsets.UTF_8));
        }
        return new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
    }
}
