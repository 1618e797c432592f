/*
 * Sets up a USB printer for the app and turns a JSON array of print commands into calls on a
 * PrinterDriver. The constructor runs connect, which builds the device manager with a permission
 * broadcast and binds it to the driver. connect then registers the driver's receiver and, through
 * DelayedAction, tries to connect and reports the outcome to the status listener. processCommands,
 * also reached through print, runs the commands in array order.
 */
package app.printer;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.ui.DelayedAction;

public class UsbPrinter {

    private PrinterDriver mDriver;
    private final Context appContext;

    /**
     * Formats the current time as day-month-year and 24-hour time in the default locale.
     */
    private String timestamp() {
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.getDefault());
        String currentDateandTime = sdf.format(new Date());
        return currentDateandTime;
    }

    public UsbPrinter(Context context, StatusListener listener) {
        appContext = context.getApplicationContext();
        mDriver = new PrinterDriver();
        connect(listener);
    }

    public interface StatusListener {
        void onAttached();
        void onDetached();
    }

    public interface Callback {
        void onFinished();
    }

    public void connect(final StatusListener listener) {

        UsbManager m = (UsbManager) appContext.getSystemService(Context.USB_SERVICE);
        UsbDeviceManager l = new UsbDeviceManager(m, appContext);

        // This broadcast action is the same one the driver's receiver checks for, which is how the
        // user's permission answer reaches it.
        PendingIntent mPermissionIntent = PendingIntent.getBroadcast(appContext, 0, new Intent("com.usb.sample.USB_PERMISSION"), 0);
        l.setPermissionIntent(mPermissionIntent);
        mDriver.bind(m, l);
        mDriver.attachContext(appContext);

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.usb.sample.USB_PERMISSION");
        filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
        filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
        appContext.registerReceiver(mDriver.usbReceiver, filter);

        // Attach or detach is reported from initialize's result: true if a matching device is
        // connected, false otherwise.
        new DelayedAction(new DelayedAction.Callback() {
            @Override
            public void onComplete() {
                if (mDriver.initialize()) {
                    if (listener!=null)
                        listener.onAttached();
                }
                else {
                    if (listener!=null)
                        listener.onDetached();
                }
            }
        });
    }

    /**
     * Runs synchronously on the calling thread. Unknown types are skipped; a text without
     * "feedline" feeds no line; a command missing another field is logged and the rest still run.
     * The callback fires even when every command failed.
     */
    public void processCommands(JSONArray commands, final Callback callback) {

        // Each entry's type is read again in every branch; a missing type throws JSONException and
        // the entry is skipped after the stack trace is printed.
        for(int i = 0; i<commands.length();++i) {
            try {
                JSONObject co = commands.getJSONObject(i);
                if (co.getString("type").equals("align")) {
                    mDriver.setAlignment(co.getInt("value"));
                }
                else if (co.getString("type").equals("text")) {
                    mDriver.printText(co.getString("value"), co.optInt("feedline"));
                }
                else if (co.getString("type").equals("bitmapText")) {
                    mDriver.printBitmap(co.getString("value"), co.getInt("size"));
                }
                else if (co.getString("type").equals("feedline")) {
                    // Feeds three lines with no text.
                    mDriver.printText("",3);
                }
                else if (co.getString("type").equals("time")) {
                    mDriver.printText(timestamp() ,0);
                }
                else if (co.getString("type").equals("cutting")) {
                    // feed(2) feeds seven lines, five of them added by the driver, then cuts.
                    mDriver.feed(2);
                }
            } catch (JSONException e ) {
                e.printStackTrace();
            }
        }

        if (callback!=null) {
            callback.onFinished();
        }
    }

    /**
     * Same as processCommands, run on the calling thread.
     */
    public void print(JSONArray commands, final Callback callback) {
        processCommands(commands, callback);
    }
}
