/*
 * Receives push messages and turns each one into a local notification whose tap target depends on
 * the notif_untuk field. The payload is read as JSON with a nested data object that must hold
 * title, message, click_action and notif_untuk. Booking events open the login screen. Promo events
 * fire an intent named by click_action with the promo fields as extras. Order events also send the
 * message straight to the cashier screen, by broadcast if it is running or by starting it. Any
 * parsing error drops the message without a notification.
 */
package net.weldevik.speedresto.update.helper;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;

import app.notify.NotificationHelper;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import net.weldevik.speedresto.update.ui.LoginActivity;
import net.weldevik.speedresto.update.ui.cashier.CashierActivity;

import org.json.JSONObject;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    @Override
    public void onNewToken(String s) {
        // The refreshed token only goes to the base class, and nothing here stores or sends it.
        super.onNewToken(s);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        if (remoteMessage.getData().size() > 0) {
            try {
                // Parses the string form of the data map. Malformed text ends in the empty catch
                // below, so no notification is shown.
                JSONObject json = new JSONObject(remoteMessage.getData().toString());
                JSONObject jsonData = json.getJSONObject("data");
                //get item notification
                String notificationTitle = jsonData.getString("title");
                String notificationValue = jsonData.getString("message");
                String action = jsonData.getString("click_action");
                // Each getString here throws if its key is missing, which skips the notification
                // entirely.
                String notif = jsonData.getString("notif_untuk");

                Intent intent = null;
                switch (notif) {
                    case "createBooking":
                    case "updateStatus":
                        intent = new Intent(getApplicationContext(), LoginActivity.class);
                        break;

                    case "promoMenu":
                        // All twelve payload fields are required. They are copied unchanged as
                        // string extras onto an intent whose action is the click_action value.
                        JSONObject jsonPayload = jsonData.getJSONObject("payload");
                        //get item message
                        String id_menu = jsonPayload.getString("id_menu");
                        String id_restaurant = jsonPayload.getString("id_restaurant");
                        String name_restaurant = jsonPayload.getString("name_restaurant");
                        String name_menu = jsonPayload.getString("name_menu");
                        String description = jsonPayload.getString("description");
                        String path_photo = jsonPayload.getString("path_photo");
                        String price = jsonPayload.getString("price");
                        String price_promo = jsonPayload.getString("price_promo");
                        String start_promo = jsonPayload.getString("start_promo");
                        String end_promo = jsonPayload.getString("end_promo");
                        String note_promo = jsonPayload.getString("note_promo");
                        String qty_promo = jsonPayload.getString("qty_promo");
                        intent = new Intent(action);
                        intent.putExtra("id_menu", id_menu);
                        intent.putExtra("id_restaurant", id_restaurant);
                        intent.putExtra("name_restaurant", name_restaurant);
                        intent.putExtra("name_menu", name_menu);
                        intent.putExtra("description", description);
                        intent.putExtra("path_photo", path_photo);
                        intent.putExtra("price", price);
                        intent.putExtra("price_promo", price_promo);
                        intent.putExtra("start_promo", start_promo);
                        intent.putExtra("end_promo", end_promo);
                        intent.putExtra("note_promo", note_promo);
                        intent.putExtra("qty_promo", qty_promo);
                        break;

                    case "newOrder":
                        // The cashier screen receives the original message text. Only afterwards
                        // is the notification text replaced with a short prompt.
                        openCashierScreen(notificationValue,true);
                        intent = new Intent(this, CashierActivity.class);
                        intent.putExtra("type","new_order");
                        notificationValue = "New Order, Click to check";
                        break;
                    case "EditOrder":
                        openCashierScreen(notificationValue,false);
                        intent = new Intent(this, CashierActivity.class);
                        // Both order cases tag the tap intent with type "new_order". Only the
                        // isNew flag passed to openCashierScreen tells them apart.
                        intent.putExtra("type","new_order");
                        notificationValue = "Edited Order, Click to check";
                        break;
                    default:
                        // Unknown types still get a notification, but with an intent that names no
                        // target.
                        intent = new Intent();
                }

                NotificationHelper
                        .show(getApplicationContext(),notificationTitle,notificationValue,"bmring",intent);
            } catch (Exception e) {
            }
        }
    }

    /**
     * If the cashier screen is found running, it receives the order through a "PRINT-ORDER"
     * broadcast. Otherwise it is started with the same extras.
     */
    private void openCashierScreen(String notificationValue,boolean isNew) {
        if(isActivityRunning(CashierActivity.class)){
            Intent intent = new Intent("PRINT-ORDER");
            intent.putExtra("data", notificationValue);
            intent.putExtra("isNew",isNew);
            sendBroadcast(intent);
        }else{
            Intent intent = new Intent(this,CashierActivity.class);
            intent.putExtra("data", notificationValue);
            intent.putExtra("isNew",isNew);
            // Starting an activity from a service context requires the new-task flag.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }

    protected Boolean isActivityRunning(Class activityClass)
    {
        ActivityManager activityManager = (ActivityManager) getBaseContext().getSystemService(Context.ACTIVITY_SERVICE);

        // Compares, ignoring case, against the base activity of each running task, so a
        // CashierActivity above a different base activity is not detected. On recent platform
        // versions this call lists only the caller's own tasks.
        for (ActivityManager.RunningTaskInfo task : activityManager.getRunningTasks(Integer.MAX_VALUE))
            if (activityClass.getCanonicalName().equalsIgnoreCase(task.baseActivity.getClassName()))
                return true;

        return false;
    }
}
