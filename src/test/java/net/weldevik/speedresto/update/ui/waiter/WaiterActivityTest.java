/*
 * Covers two ways the waiter home can fail to take a result. In the first test, a listener on the
 * app's Volley queue stops the back end the first time a list_category.php request is queued. The
 * home's menu refresh therefore fails with the connectivity toast and leaves SQLite without menus.
 * A new back end is then started on the same port, and a second home start must load all 7 menus,
 * showing that the reported update was not marked as done. In the second test, the home is
 * recreated while a transaction's detail is open, given a cancelled result by hand, and its
 * transaction tab must still load one transaction.
 */
package net.weldevik.speedresto.update.ui.waiter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.RequestQueue;

import net.weldevik.speedresto.Backend;
import net.weldevik.speedresto.R;
import net.weldevik.speedresto.app.AppController;
import net.weldevik.speedresto.update.helper.SpeedRestoDbHelper;
import net.weldevik.speedresto.update.ui.cashier2.WaiterHomeFragmentTest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicBoolean;

import backend.RestoBackend;

/** The waiter home: its update check and the return from a transaction's detail. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h1400dp")
public class WaiterActivityTest {
    @Rule
    public Backend backend = new Backend();

    /** The categories request of a reported menu update fails; the next start takes the update again. */
    @Test
    public void menuUpdateIsTakenAgainAfterAFailedRefresh() throws Exception {
        Intent login = WaiterHomeFragmentTest.login();
        // The port is kept so that the restarted server answers at the same address the app
        // already uses.
        int port = backend.server.port();
        AtomicBoolean once = new AtomicBoolean();
        AppController.getInstance().getRequestQueue().addRequestEventListener((request, event) -> {
            if (event == RequestQueue.RequestEvent.REQUEST_QUEUED && request.getUrl().endsWith("list_category.php")
                    && once.compareAndSet(false, true)) {
                backend.server.stop(); // the stand-in goes away before the categories are asked for
            }
        });
        WaiterActivity home = Robolectric.buildActivity(WaiterActivity.class, login).setup().get();
        Backend.waitFor(() -> "Please check your internet connection.".equals(ShadowToast.getTextOfLatestToast()));
        // Lets outstanding requests finish, so the count below is read after the failure has fully
        // played out.
        Backend.settle();
        SpeedRestoDbHelper db = new SpeedRestoDbHelper(home);
        // The failed refresh must have saved no menu at all.
        assertEquals(0, db.getMenus("", 0, "").size());

        backend.server = RestoBackend.start(port); // back with its seed
        // A second start with the same login must ask for the update again and fill SQLite.
        Robolectric.buildActivity(WaiterActivity.class, login).setup();
        Backend.waitFor(() -> db.getMenus("", 0, "").size() == 7);
    }

    /** A home recreated while the detail was open takes its result; the transaction tab then loads. */
    @Test
    public void recreatedHomeTakesTheDetailResult() throws Exception {
        ActivityController<WaiterActivity> controller =
                Robolectric.buildActivity(WaiterActivity.class, WaiterHomeFragmentTest.login()).setup();
        controller.get().findViewById(R.id.navigation_transaction).performClick();
        Backend.waitFor(() -> controller.get().findViewById(R.id.rv) != null);
        HomeUserDetailTransactionTest.open(controller.get(), "10");
        Backend.settle();

        controller.recreate();
        WaiterActivity home = controller.get();
        // The cancelled result goes by hand to the recreated instance, the one that must now
        // handle it.
        shadowOf(home).callOnActivityResult(4, Activity.RESULT_CANCELED, null);
        home.findViewById(R.id.navigation_transaction).performClick();
        // Waits until the adapter is attached and holds exactly one transaction; the first two
        // checks keep the chain from hitting null while the tab loads.
        Backend.waitFor(() -> home.findViewById(R.id.rv) != null
                && ((RecyclerView) home.findViewById(R.id.rv)).getAdapter() != null
                && ((RecyclerView) home.findViewById(R.id.rv)).getAdapter().getItemCount() == 1);
    }
}
