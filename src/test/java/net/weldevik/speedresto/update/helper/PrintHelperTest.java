/*
 * Checks the version prompt the role homes show after asking the server: a newer server version
 * offers a store link that can be dismissed; update_status "2" gives a dialog that cannot be
 * dismissed and whose EXIT finishes the home; an equal version shows no alert. A last test checks
 * that a print request the server refuses is shown as a toast.
 */
package net.weldevik.speedresto.update.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import net.weldevik.speedresto.Backend;
import net.weldevik.speedresto.R;
import net.weldevik.speedresto.update.ui.LoginActivityTest;
import net.weldevik.speedresto.update.ui.cashier.CashierActivity;
import net.weldevik.speedresto.update.ui.cashier.HomeCashierActivity;
import net.weldevik.speedresto.update.ui.waiter.WaiterActivity;

import net.weldevik.speedresto.app.AppController;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicInteger;

/** L5: the role homes ask the back-end whether the app's version is out of date (PrintHelper.checkVersion); cloud print requests. */
@RunWith(RobolectricTestRunner.class)
public class PrintHelperTest {
    @Rule
    public Backend backend = new Backend();

    @Test
    public void outOfDateWaiterHomeOffersTheStoreUpdate() {
        // A server version of 1.4.0 is newer than the app's version.
        backend.server.settings().put("version", "1.4.0");
        Intent home = LoginActivityTest.logIn("waiter@resto.test", "waiter123");
        WaiterActivity waiter = Robolectric.buildActivity(WaiterActivity.class, home).setup().get();

        AlertDialog update = updateDialog();
        assertEquals("Update Available", title(update));
        // An ordinary update dialog can be cancelled.
        assertTrue(shadowOf(update).isCancelable());
        update.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the queued work of the click so the store intent gets started.
        shadowOf(Looper.getMainLooper()).idle();
        Intent store = shadowOf(waiter).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=net.weldevik.speedresto", store.getDataString());
    }

    @Test
    public void forcedUpdateCannotBeDismissedAndACurrentVersionShowsNothing() {
        // The cashier home reports the installed versionName, which a build sets from the release.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).versionName = "1.3.6";
        backend.server.settings().put("version", "1.3.7");
        // With update_status "2", the dialog cannot be dismissed and offers EXIT.
        backend.server.settings().put("update_status", "2");
        Intent home = LoginActivityTest.logIn("cashier@resto.test", "cashier123");
        CashierActivity cashier = Robolectric.buildActivity(CashierActivity.class, home).setup().get();

        AlertDialog forced = updateDialog();
        assertEquals("Important Update Available!", title(forced));
        assertFalse(shadowOf(forced).isCancelable());
        assertEquals("EXIT", forced.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        forced.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // EXIT finishes the cashier home.
        assertTrue(cashier.isFinishing());

        // Current on the back-end: the waiter home (its own "1.3.6"), the cashier homes (installed / stored version).
        backend.server.settings().put("version", "1.3.6");
        // Clears the dialogs recorded so far, so the check below sees only those from the three
        // homes built next.
        ShadowDialog.reset();
        AtomicInteger answered = new AtomicInteger();
        // Counts only finished requests tagged "req_checkVersion".
        AppController.getInstance().getRequestQueue().addRequestFinishedListener(
                request -> answered.addAndGet("req_checkVersion".equals(request.getTag()) ? 1 : 0));
        Robolectric.buildActivity(CashierActivity.class, home).setup();
        Robolectric.buildActivity(HomeCashierActivity.class).setup();
        Robolectric.buildActivity(WaiterActivity.class, LoginActivityTest.logIn("waiter@resto.test", "waiter123")).setup();
        // Three answers, one for each home built above, must arrive before dialogs are checked.
        Backend.waitFor(() -> answered.get() == 3);
        // None of the dialogs shown may be an AlertDialog, which means no update prompt appeared.
        for (Dialog shown : ShadowDialog.getShownDialogs()) assertFalse(shown instanceof AlertDialog);
    }

    @Test
    public void aPrintRequestTheServerRefusesIsShown() {
        WaiterActivity waiter = Robolectric.buildActivity(WaiterActivity.class,
                LoginActivityTest.logIn("waiter@resto.test", "waiter123")).setup().get();
        // The back-end holds no bill "999", so it refuses and the app shows "Nothing to print".
        new PrintHelper(waiter).sendPrintRequest("999", "1", "", "0"); // a bill the back-end does not hold
        Backend.waitFor(() -> "Nothing to print".equals(ShadowToast.getTextOfLatestToast()));
    }

    private static AlertDialog updateDialog() {
        // The dialog appears only after the version answer arrives, so the test polls for it.
        Backend.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static String title(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(R.id.alertTitle)).getText().toString();
    }
}
