/*
 * Logs a cashier in before each test and feeds push messages straight into
 * MyFirebaseMessagingService.onMessageReceived. It then checks what follows: a new order starts
 * CashierActivity, which prints the slip on a bonded Bluetooth printer; an edited order reaches an
 * already running cashier screen without starting another activity; booking and promo pushes only
 * post a notification. push builds the JSON data each message carries, and notification() requires
 * that exactly one notification is posted.
 */
package net.weldevik.speedresto.update.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.messaging.RemoteMessage;

import net.weldevik.speedresto.Backend;
import net.weldevik.speedresto.BluetoothPrinter;
import net.weldevik.speedresto.update.ui.LoginActivity;
import net.weldevik.speedresto.update.ui.LoginActivityTest;
import net.weldevik.speedresto.update.ui.cashier.CashierActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Map;

/** L6: push messages reach the app through MyFirebaseMessagingService.onMessageReceived. */
@RunWith(RobolectricTestRunner.class)
public class MyFirebaseMessagingServiceTest {
    @Rule
    public Backend backend = new Backend();

    private final Application app = RuntimeEnvironment.getApplication();
    private MyFirebaseMessagingService service;
    private Intent cashierHome;

    /**
     * Each test starts from a logged-in cashier; cashierHome is the intent the login starts.
     */
    @Before
    public void cashierLoggedIn() {
        cashierHome = LoginActivityTest.logIn("cashier@resto.test", "cashier123");
        service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
    }

    @Test
    public void newOrderStartsTheCashierScreenWhichPrintsIt() throws Exception {
        // The printer is set up before the push so the slip goes to a fresh socket.
        StringBuffer slip = cashierPrinter();
        push("New order", "newOrder", order(false), null);

        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(CashierActivity.class.getName(), started.getComponent().getClassName());
        // The test requires FLAG_ACTIVITY_NEW_TASK, which Android needs when an activity is
        // started from a service context.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        // Building the started activity makes it handle the order and print it.
        Robolectric.buildActivity(CashierActivity.class, started).setup();
        // Printing happens on another thread, so the test waits until the text reaches the socket.
        Backend.waitFor(() -> slip.toString().contains("Fried Rice"));
        assertTrue(slip.toString(), slip.toString().contains("Table 3") && slip.toString().contains("2 x Fried Rice"));
        assertEquals("New Order, Click to check", notification().extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void editedOrderGoesToTheRunningCashierScreenByBroadcast() throws Exception {
        StringBuffer slip = cashierPrinter();
        CashierActivity cashier = Robolectric.buildActivity(CashierActivity.class, cashierHome).setup().get();
        // A running task whose base activity is CashierActivity makes the cashier screen appear to
        // be in front.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.baseActivity = new ComponentName(app, CashierActivity.class);
        shadowOf((ActivityManager) service.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(List.of(task));

        push("Edited order", "EditOrder", order(true), null);
        Backend.waitFor(() -> slip.toString().contains("Qty 2 -> 3"));
        assertTrue(slip.toString(), slip.toString().contains("Edit 1") && slip.toString().contains("Table 3"));
        // No activity is started; the edit reaches the open screen instead.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(cashier.isFinishing());
        Notification shown = notification();
        assertEquals("Edited Order, Click to check", shown.extras.getString(Notification.EXTRA_TEXT));
        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(CashierActivity.class.getName(), tap.getComponent().getClassName());
        // Tapping the notification opens CashierActivity with type "new_order".
        assertEquals("new_order", tap.getStringExtra("type"));
    }

    @Test
    public void bookingStatusAndPromoPushesShowANotification() throws Exception {
        // notification() requires exactly one notification, so the second kind must replace the
        // first rather than add one.
        for (String kind : new String[]{"createBooking", "updateStatus"}) {
            push("Booking BOOK01", kind, "Table for 4 at 19:00", null);
            Notification shown = notification();
            assertEquals("Booking BOOK01", shown.extras.getString(Notification.EXTRA_TITLE));
            assertEquals("Table for 4 at 19:00", shown.extras.getString(Notification.EXTRA_TEXT));
            assertEquals(LoginActivity.class.getName(),
                    shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());
        }

        JSONObject promo = new JSONObject();
        // Every payload key gets the text "<key>-value", then price_promo is overwritten with a
        // number.
        for (String key : ("id_menu id_restaurant name_restaurant name_menu description path_photo price price_promo "
                + "start_promo end_promo note_promo qty_promo").split(" ")) promo.put(key, key + "-value");
        promo.put("price_promo", "25000");
        push("Promo", "promoMenu", "Satay week", promo);
        Intent tap = shadowOf(notification().contentIntent).getSavedIntent();
        assertEquals("OPEN_PROMO", tap.getAction());
        assertEquals("25000", tap.getStringExtra("price_promo"));
        assertEquals("qty_promo-value", tap.getStringExtra("qty_promo"));
        // A promo push only posts a notification and starts no activity.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    private void push(String title, String notifFor, String message, JSONObject payload) throws Exception {
        // Every push carries a title, a message, click_action "OPEN_PROMO" and its kind under
        // notif_untuk.
        JSONObject data = new JSONObject().put("title", title).put("message", message)
                .put("click_action", "OPEN_PROMO").put("notif_untuk", notifFor);
        if (payload != null) data.put("payload", payload);
        // The whole JSON goes in as one string under the key "data".
        service.onMessageReceived(new RemoteMessage(Map.of("data", data.toString())));
    }

    /** The order JSON that the back-end pushes for the cashier to print (edits carry the new quantity). */
    private static String order(boolean edit) throws Exception {
        JSONObject line = new JSONObject().put("nama", "Fried Rice").put("qty", "2").put("note", "no chili");
        // An edit adds qty_baru and nama_edit, which the tests expect to see on the slip as "Qty 2
        // -> 3" and "Edit 1".
        if (edit) line.put("qty_baru", "3").put("nama_edit", "Edit 1");
        return new JSONObject().put("error", false).put("meja", "3")
                .put("transaction", new org.json.JSONArray().put(line)).toString();
    }

    private Notification notification() {
        List<Notification> all = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications();
        assertEquals(1, all.size());
        return all.get(0);
    }

    /** A bonded Bluetooth printer named as the cashier printer; returns what gets written to it. */
    private StringBuffer cashierPrinter() throws Exception {
        // The name stored in LoginPrefs must match the bonded device's name.
        new LoginPrefs(app).setPrinterCashier("Cashier-BT");
        return BluetoothPrinter.named("Cashier-BT");
    }
}
