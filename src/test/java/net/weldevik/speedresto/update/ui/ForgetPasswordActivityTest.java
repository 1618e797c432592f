/*
 * Runs the forgot-password flow against the Backend rule's server. The login screen's dialog
 * checks the email format and asks the server for a code. The ForgetPasswordActivity it starts
 * carries only the email. The code is read back from the server's "resets" rows and typed in with
 * a new password. Two later logins then show that the old password is refused and the new one
 * opens the waiter home.
 */
package net.weldevik.speedresto.update.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import net.weldevik.speedresto.Backend;
import net.weldevik.speedresto.R;
import net.weldevik.speedresto.update.ui.waiter.WaiterActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** L3: the forgot-password dialog sends a code, ForgetPasswordActivity sets a new password with it. */
@RunWith(RobolectricTestRunner.class)
public class ForgetPasswordActivityTest {
    /**
     * Gives each test a running server whose tables, such as "resets", the test reads directly.
     */
    @Rule
    public Backend backend = new Backend();

    @Test
    public void resetCodeSetsANewPasswordThatLogsIn() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.tvForgetPassword).performClick();
        // Idles the main looper so the dialog opened by the click is showing before
        // getLatestDialog is asked for it.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText email = dialog.findViewById(R.id.etEmailForgetPassword);

        email.setText("waiter@resto");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // An address with no dotted domain is refused in the dialog itself, and the dialog stays
        // open, so the positive button does not dismiss it on a failed check.
        assertEquals("Please input valid email format", email.getError().toString());
        assertTrue(dialog.isShowing());

        email.setText("waiter@resto.test");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The code request is asynchronous; waitFor polls until the login screen has started the
        // next activity, and peek leaves it queued for getNextStartedActivity below.
        Backend.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        Intent sent = shadowOf(login).getNextStartedActivity();
        assertEquals(ForgetPasswordActivity.class.getName(), sent.getComponent().getClassName());
        assertEquals("waiter@resto.test", sent.getStringExtra("email"));
        assertNull(sent.getStringExtra("reset_code")); // only the mail knows the code

        // Builds the reset screen from the very intent the login screen started, so it sees the
        // same "email" extra.
        ForgetPasswordActivity reset = Robolectric.buildActivity(ForgetPasswordActivity.class, sent).setup().get();
        // The code as the mail brings it: the stand-in keeps what it sent in its "resets" table.
        assertEquals("waiter@resto.test", backend.server.rows("resets").get(0).get("email"));
        ((EditText) reset.findViewById(R.id.etCode)).setText(backend.server.rows("resets").get(0).get("code"));
        ((EditText) reset.findViewById(R.id.etPassword)).setText("fresh456");
        ((EditText) reset.findViewById(R.id.etRPassword)).setText("fresh456");
        reset.findViewById(R.id.btnResetPassword).performClick();
        // Finishing the reset screen is the sign that the server accepted the code and the new
        // password.
        Backend.waitFor(reset::isFinishing);

        // A fresh login screen is used so that no state from the first one affects the check of
        // the old password.
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) again.findViewById(R.id.email)).setText("waiter@resto.test");
        ((EditText) again.findViewById(R.id.password)).setText("waiter123");
        again.findViewById(R.id.btnLogin).performClick();
        // The old password now fails with the server's message.
        Backend.waitFor(() -> "Wrong password, please try again".equals(ShadowToast.getTextOfLatestToast()));
        // A refused login starts nothing.
        assertNull(shadowOf(again).getNextStartedActivity());

        ((EditText) again.findViewById(R.id.password)).setText("fresh456");
        again.findViewById(R.id.btnLogin).performClick();
        // The new password is accepted and the waiter's home is started.
        Backend.waitFor(() -> shadowOf(again).peekNextStartedActivity() != null);
        assertEquals(WaiterActivity.class.getName(),
                shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }
}
