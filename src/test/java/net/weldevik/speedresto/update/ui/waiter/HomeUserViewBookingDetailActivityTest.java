/*
 * Drives the waiter's booking flow end to end against the test back-end with Robolectric. Each
 * test logs in, opens booking "BOOK01" from a typed or scanned code, then orders it at a table
 * through the grid dialog. The tests then pay, print and check the stored transaction. The static
 * helpers below handle these shared steps and are reused across tests: opening the booking,
 * deleting a line, picking a table, waiting for a message dialog, capturing sent requests and
 * reading form fields. Checks cover the screen totals, the posted request fields, the printed slip
 * and the server's transaction rows; the USB test also toggles a system property and cleans it up.
 */
package net.weldevik.speedresto.update.ui.waiter;

import static net.weldevik.speedresto.update.ui.cashier2.WaiterHomeFragmentTest.post;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Looper;
import android.os.Parcelable;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;

import net.weldevik.speedresto.Backend;
import net.weldevik.speedresto.BluetoothPrinter;
import net.weldevik.speedresto.R;
import net.weldevik.speedresto.app.ApiUrls;
import net.weldevik.speedresto.app.AppController;
import net.weldevik.speedresto.update.helper.SpeedRestoDbHelper;
import net.weldevik.speedresto.update.ui.cashier2.WaiterHomeFragmentTest;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

/**
 * W5: a booking code opens the booking; a line is dropped, the rest ordered at a table, paid and printed.
 * W7: in self-order mode the customer slip goes to the USB printer.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h1400dp")
public class HomeUserViewBookingDetailActivityTest {
    @Rule
    public Backend backend = new Backend();

    @Test
    public void bookingIsTrimmedOrderedAtATablePaidAndPrinted() throws Exception {
        WaiterActivity home = Robolectric.buildActivity(WaiterActivity.class, WaiterHomeFragmentTest.login()).setup().get();
        // Names the printers so the cashier receipt goes to "Cashier-BT", the buffer read after
        // PRINT RECEIPT.
        new SpeedRestoDbHelper(home).updatePrinter("1", "Cashier-BT", "Kitchen-BT", "Waiter-BT", "Bar-BT");
        // The listener must be registered before the booking is opened, or the
        // save_transaction.php request would not be captured.
        Map<String, Request<?>> sent = sentForms();
        HomeUserViewBookingDetailActivity booking = typeCode(home, "BOOK01");
        assertEquals("62.370,00", text(booking, R.id.tvGrandTotal)); // 60.000 - 10 % + 5 % + 10 %

        deleteLine(booking, 1); // Iced Tea
        Backend.waitFor(() -> ((RecyclerView) booking.findViewById(R.id.rv)).getAdapter().getItemCount() == 1);
        // Dropping Iced Tea leaves 50.000, and 50.000 × 0.9 × 1.05 × 1.1 gives the asserted
        // 51.975.
        assertEquals("51.975,00", text(booking, R.id.tvGrandTotal)); // 50.000 - 10 % + 5 % + 10 %

        booking.findViewById(R.id.btnOrder).performClick();
        pickTable(0); // table 1, free
        // The payment step is the dialog with a PAY button; it only appears after the order
        // request returns.
        Backend.waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.btnPay) != null);
        assertEquals("1", field(sent.get("save_transaction.php"), "id_menu"));
        // Fried Rice is the remaining line at 25.000 each; two of them make the 50.000 total
        // checked on the server below.
        assertEquals("25000.0", field(sent.get("save_transaction.php"), "price_menu"));

        ShadowDialog.getLatestDialog().findViewById(R.id.btnPay).performClick();
        Backend.waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.etCash) != null);
        Backend.waitFor(() -> true); // the show listener wires PAY
        AlertDialog pay = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) pay.findViewById(R.id.etCash)).setText("60000");
        // Cash of 60.000 covers the 51.975 grand total, so PAY is accepted; the ledger test shows
        // 50.000 being refused.
        pay.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Backend.waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.btnPrintReceipt) != null);
        // The buffer is fetched before printing, and the wait below polls it until the closing
        // "THANK YOU" line arrives.
        StringBuffer receipt = BluetoothPrinter.named("Cashier-BT");
        ShadowDialog.getLatestDialog().findViewById(R.id.btnPrintReceipt).performClick();
        Backend.waitFor(() -> receipt.toString().contains("THANK YOU"));
        assertTrue(receipt.toString(), receipt.toString().contains("Table 1") && receipt.toString().contains("Fried Rice")
                && receipt.toString().contains("51.975"));
        assertFalse(receipt.toString().contains("Iced Tea"));

        // The server must hold the order as paid ("P") with the pre-tax 50.000 and the taxed
        // 51.975, and without the deleted line.
        JSONObject order = ordered("1");
        assertEquals("P", order.getString("status"));
        assertEquals(50000, order.getDouble("total_bill"), 0.01);
        assertEquals(51975, order.getDouble("grand_bill"), 0.01);
        assertFalse(post("transaction_info.php", "id_transaction=" + order.getString("id_transaction")).contains("Iced Tea"));
    }

    @Test
    public void scannedCodeOpensTheBookingAndATableInUseAsksFirst() throws Exception {
        WaiterActivity home = Robolectric.buildActivity(WaiterActivity.class, WaiterHomeFragmentTest.login()).setup().get();
        home.findViewById(R.id.navigation_booking).performClick();
        Backend.waitFor(() -> home.findViewById(R.id.btnScanCode) != null);
        home.findViewById(R.id.btnScanCode).performClick();
        // The first scan is cancelled to check its toast; the second returns "BOOK01" as
        // SCAN_RESULT, as a scanner app would.
        Intent scan = shadowOf(home).getNextStartedActivityForResult().intent;
        shadowOf(home).receiveResult(scan, Activity.RESULT_CANCELED, null);
        assertEquals("Scanning canceled.", ShadowToast.getTextOfLatestToast());
        home.findViewById(R.id.btnScanCode).performClick();
        scan = shadowOf(home).getNextStartedActivityForResult().intent;
        shadowOf(home).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "BOOK01"));
        HomeUserViewBookingDetailActivity booking = opened(home);
        // Both booked lines, Fried Rice and Iced Tea, are listed before anything is removed.
        assertEquals(2, ((RecyclerView) booking.findViewById(R.id.rv)).getAdapter().getItemCount());

        booking.findViewById(R.id.btnOrder).performClick();
        pickTable(2); // table 3 has an unpaid order
        AlertDialog inUse = messageDialog("This table already have transaction.");
        inUse.getButton(DialogInterface.BUTTON_NEGATIVE).performClick(); // CANCEL: the tables again
        pickTable(2);
        // The same message is shown a second time, so the wait skips past the dialog that was just
        // cancelled.
        Backend.waitFor(() -> ShadowDialog.getLatestDialog() != inUse);
        messageDialog("This table already have transaction.").getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // PROCEED
        Backend.waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.btnPay) != null);
        // Grid position 2 is table 3, and PROCEED keeps that table even though it already has an
        // unpaid order.
        assertEquals("3", ordered("1").getString("noTable"));

        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // DONE
        // DONE closes the booking screen and hands RESULT_OK back to the waiter home.
        Backend.waitFor(booking::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(booking).getResultCode());
    }

    @Test
    public void unavailableLineBlocksTheOrderAndLedgerPaysLess() throws Exception {
        // The menu is marked sold out on the server before login, so the booking loads with an
        // unavailable line and ORDER is refused.
        post("update_menu_status.php", "id_menu=4&status=U"); // Iced Tea sold out
        WaiterActivity home = Robolectric.buildActivity(WaiterActivity.class, WaiterHomeFragmentTest.login()).setup().get();
        HomeUserViewBookingDetailActivity booking = typeCode(home, "BOOK01");
        booking.findViewById(R.id.btnOrder).performClick();
        assertEquals("List order has an unavailable menu, delete it before click order.", ShadowToast.getTextOfLatestToast());
        deleteLine(booking, 1);
        Backend.waitFor(() -> ((RecyclerView) booking.findViewById(R.id.rv)).getAdapter().getItemCount() == 1);
        booking.findViewById(R.id.btnOrder).performClick();
        pickTable(0);
        Backend.waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.btnPay) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnPay).performClick();
        Backend.waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.etCash) != null);
        Backend.waitFor(() -> true);
        AlertDialog pay = (AlertDialog) ShadowDialog.getLatestDialog();

        ((EditText) pay.findViewById(R.id.etCash)).setText("50000"); // a customer pays the grand total, 51.975
        pay.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // 50.000 is below the 51.975 grand total, so the cash field shows an error and the dialog
        // stays open.
        assertEquals("Must greater or equal than Grand Total", ((EditText) pay.findViewById(R.id.etCash)).getError());
        ((Spinner) pay.findViewById(R.id.sp_type)).setSelection(2); // Compliment: no tax, no service
        // The tax line changes only after the spinner's selection is handled, so the test waits
        // for the "(0%)" prefix.
        Backend.waitFor(() -> ((TextView) pay.findViewById(R.id.tvTax)).getText().toString().startsWith("(0%)"));
        assertEquals("45.000,00", ((TextView) pay.findViewById(R.id.tvGrandTotal)).getText().toString());
        ((EditText) pay.findViewById(R.id.etDisc)).setText("2.5"); // 2,5 % off: 1.125
        // At 2.5 % off, 45.000 − 1.125 leaves 43.875; the discount is reset to 0 before switching
        // to Ledger.
        assertEquals("43.875,00", ((TextView) pay.findViewById(R.id.tvGrandTotal)).getText().toString());
        ((EditText) pay.findViewById(R.id.etDisc)).setText("0");
        ((Spinner) pay.findViewById(R.id.sp_type)).setSelection(1); // Ledger: cash 0 is taken
        // Selecting Ledger fills the cash field with 0, which the test waits for before editing
        // it.
        Backend.waitFor(() -> "0".equals(((EditText) pay.findViewById(R.id.etCash)).getText().toString()));
        for (String noNumber : new String[]{"", "."}) { // cleared, or a point alone: a number is asked for
            ((EditText) pay.findViewById(R.id.etCash)).setText(noNumber);
            pay.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            assertEquals("Please fill up this.", ((EditText) pay.findViewById(R.id.etCash)).getError());
        }
        ((EditText) pay.findViewById(R.id.etCash)).setText("0");
        // With Ledger, a cash of 0 is accepted, which the server row confirms as type_payment "1"
        // and tunai 0.
        pay.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Backend.waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.btnPrintReceipt) != null);
        JSONObject order = ordered("1");
        assertEquals("P", order.getString("status"));
        assertEquals("1", order.getString("type_payment"));
        assertEquals(0, order.getDouble("tunai"), 0.01);
    }

    /** With the USB printer setting on, ORDER in self-order mode prints the customer slip on the USB printer. */
    @Test
    public void selfOrderSlipReachesTheUsbPrinter() throws Exception {
        // The property is set before any activity is built and cleared in finally, so the other
        // tests run without the USB printer setting.
        System.setProperty("speedresto.usbPrinter", "true");
        try {
            WaiterActivity staff = Robolectric.buildActivity(WaiterActivity.class, WaiterHomeFragmentTest.login()).setup().get();
            // Self-order mode needs the table list, so the staff login first waits until all 5
            // tables are in SQLite.
            Backend.waitFor(() -> new SpeedRestoDbHelper(staff).getTables().size() == 5); // tables synced
            SelfOrderWelcome welcome = Robolectric.buildActivity(SelfOrderWelcome.class).setup().get();
            welcome.findViewById(R.id.btn_start).performClick();
            WaiterActivity home = Robolectric.buildActivity(WaiterActivity.class,
                    shadowOf(welcome).getNextStartedActivity()).setup().get();
            HomeUserViewBookingDetailActivity booking = typeCode(home, "BOOK01");
            // The second argument grants permission for the fake device, so the booking screen can
            // open it without a prompt.
            shadowOf(booking.getSystemService(UsbManager.class)).addOrUpdateUsbDevice(usbPrinter(), true);

            booking.findViewById(R.id.btnOrder).performClick();
            // Each poll advances the main looper by 100 ms so delayed printer setup can run until
            // printerReady turns true.
            Backend.waitFor(() -> {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                return booking.printerReady;
            });
            // Reaches through the printer's mDriver and its listener to the open USB connection;
            // its shadow exposes the bytes written to the device.
            Object usb = ReflectionHelpers.getField(ReflectionHelpers.getField(booking.printer, "mDriver"), "listener");
            InputStream sink = shadowOf((UsbDeviceConnection) ReflectionHelpers.getField(usb, "connection"))
                    .getOutgoingDataStream();
            // The slip buffer is filled from the device's outgoing stream while the order is
            // placed.
            StringBuffer slip = BluetoothPrinter.readAll(sink);

            pickTable(0);
            // "PLEASE WAIT YOUR ORDER" is the last text the test needs, so it waits for it before
            // checking the items.
            Backend.waitFor(() -> slip.toString().contains("PLEASE WAIT YOUR ORDER"));
            String text = slip.toString();
            assertTrue(text, text.contains("Fried Rice (x2)") && text.contains("Extra spicy") && text.contains("Iced Tea (x2)"));
            assertEquals("Success Print", ShadowToast.getTextOfLatestToast());
            assertEquals("1", ordered("1").getString("noTable"));
        } finally {
            System.clearProperty("speedresto.usbPrinter");
        }
    }

    /** A USB receipt printer (vendor 1305, product 8211) with one bulk OUT endpoint. */
    static UsbDevice usbPrinter() {
        UsbEndpoint out = new UsbEndpoint(0x01, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0);
        UsbInterface port = new UsbInterface(0, 0, "printer", 7, 1, 2);
        port.setEndpoints(new Parcelable[]{out});
        UsbConfiguration config = new UsbConfiguration(1, "printer", 0, 50);
        config.setInterfaces(new Parcelable[]{port});
        // Builds a device with the single configuration above; the serial reader stub returns "1"
        // for any package.
        return new UsbDevice.Builder("/dev/bus/usb/001/002", 1305, 8211, 7, 1, 2, "Printer", "POS-80",
                "1.0", new UsbConfiguration[]{config}, "1", false, false, false, false, false).build(new IUsbSerialReader.Stub() {
                    @Override
                    public String getSerial(String packageName) {
                        return "1";
                    }
                });
    }

    /** Types the code on the booking tab and opens the booking screen the home starts. */
    static HomeUserViewBookingDetailActivity typeCode(WaiterActivity home, String code) {
        home.findViewById(R.id.navigation_booking).performClick();
        // The booking tab's fields exist only once its fragment is shown, so the test waits for
        // the code field.
        Backend.waitFor(() -> home.findViewById(R.id.etSubmitCode) != null);
        ((EditText) home.findViewById(R.id.etSubmitCode)).setText(code);
        home.findViewById(R.id.btnSubmitCode).performClick();
        return opened(home);
    }

    static HomeUserViewBookingDetailActivity opened(WaiterActivity home) {
        // Waits for a started activity carrying "listOrderUsingBooking"; any other pending start,
        // such as the scanner, is taken off the queue and waiting continues.
        Backend.waitFor(() -> {
            ShadowActivity.IntentForResult next = shadowOf(home).peekNextStartedActivityForResult();
            if (next == null || next.intent.hasExtra("listOrderUsingBooking")) return next != null;
            shadowOf(home).getNextStartedActivityForResult(); // a scanner started before
            return false;
        });
        Intent intent = shadowOf(home).getNextStartedActivityForResult().intent;
        HomeUserViewBookingDetailActivity booking =
                Robolectric.buildActivity(HomeUserViewBookingDetailActivity.class, intent).setup().get();
        // Waiting for the first row's holder makes sure the lines are laid out before tests
        // long-press or count them.
        Backend.waitFor(() -> ((RecyclerView) booking.findViewById(R.id.rv)).findViewHolderForAdapterPosition(0) != null);
        return booking;
    }

    /** Long-presses a line, chooses Delete in its menu and confirms. */
    static void deleteLine(HomeUserViewBookingDetailActivity booking, int line) {
        RecyclerView lines = booking.findViewById(R.id.rv);
        lines.findViewHolderForAdapterPosition(line).itemView.performLongClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** The alert dialog showing a message that starts so, once it is shown. */
    static AlertDialog messageDialog(String start) {
        // Matches only an AlertDialog whose message view is present and starts with the given
        // text, so earlier dialogs are not returned.
        Backend.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().findViewById(android.R.id.message) != null
                && ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString()
                .startsWith(start));
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Taps a table in the grid dialog and saves. */
    static void pickTable(int position) {
        // The table grid is recognised by its save button; the position's holder is awaited
        // because the grid loads asynchronously.
        Backend.waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.save) != null);
        Dialog grid = ShadowDialog.getLatestDialog();
        RecyclerView tables = grid.findViewById(R.id.rv);
        Backend.waitFor(() -> tables.findViewHolderForAdapterPosition(position) != null);
        tables.findViewHolderForAdapterPosition(position).itemView.performClick();
        grid.findViewById(R.id.save).performClick();
    }

    /** The requests the app made, by endpoint (the last of each). */
    static Map<String, Request<?>> sentForms() {
        Map<String, Request<?>> sent = new HashMap<>();
        AppController.getInstance().getRequestQueue().addRequestFinishedListener(
                (Request<Object> r) -> sent.put(r.getUrl().substring(ApiUrls.BASE_URL.length()), r));
        return sent;
    }

    /** A field of a request's form, as it is posted. */
    static String field(Request<?> request, String name) throws Exception {
        // Splits the posted body on "&" and each pair at its first "=", decoding the value; a name
        // not in the form gives null.
        for (String pair : new String(request.getBody(), StandardCharsets.UTF_8).split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv[0].equals(name)) return URLDecoder.decode(kv[1], StandardCharsets.UTF_8);
        }
        return null;
    }

    /** The transaction the booking became, as the transaction list shows it. */
    JSONObject ordered(String bookingId) throws Exception {
        // Scans the server's transaction rows for the booking id and returns the first match
        // through the transaction-list helper; with no match the test fails.
        for (Map<String, String> t : backend.server.rows("transactions")) {
            if (bookingId.equals(t.get("id_booking"))) {
                return HomeUserDetailTransactionTest.transaction(t.get("id_transaction"));
            }
        }
        throw new AssertionError("the booking " + bookingId + " was not ordered");
    }

    static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
