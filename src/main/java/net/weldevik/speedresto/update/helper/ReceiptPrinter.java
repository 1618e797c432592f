/*
 * Turns a list of order lines into a printed ticket for one station, either by streaming text over
 * a Bluetooth RFCOMM socket or by asking the back-end to print. The dialog methods build a Totals
 * from the amounts and show station buttons. Each tap goes through print, which filters the lines
 * with linesFor, resolves the printer name with printerName and checks Bluetooth on the calling
 * thread; it then connects, writes with writeTicket and closes on a worker thread. Jobs share
 * PrintHelper's one static stream under a lock, and outcomes reach the UI through a main-thread
 * handler.
 */
package net.weldevik.speedresto.update.helper;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import java.io.OutputStream;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import app.model2.OrderItem;
import net.weldevik.speedresto.R;

/**
 * Prints order lines on the Bluetooth ESC/POS printer of a station, or asks the back-end to print
 * (cloud print, LoginPrefs print method 2).
 *
 * Station codes: "2" kitchen, "3" waiter, "4" bar, "5" cashier. A line's print station is in
 * OrderItem.printStatus ("1" kitchen, "2" bar); the kitchen and bar get only their own lines, the
 * waiter and cashier get every line. An edited line has a newQuantity and its edit label in name;
 * a promo line (promoStatus "1") is priced at promoPrice.
 *
 * Printer names: a waiter's (isUserRole) come from the SQLite printer row of userId, a cashier's
 * from LoginPrefs; each falls back to the other.
 */
public class ReceiptPrinter {

    /**
     * Called on the main thread only after a Bluetooth job ends with no error; a cloud request, an
     * early refusal or a failure never calls it.
     */
    public interface PrintCallback {
        void onPrintFinished();
    }

    /**
     * The standard Serial Port Profile service id, used to open the RFCOMM socket to the paired
     * printer.
     */
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    /**
     * PrintHelper writes to one static stream, so only one print runs at a time.
     */
    private static final Object PRINT_LOCK = new Object();

    final Context context;
    final Activity activity;
    final String userId;
    final PrintCallback callback;
    final PrintHelper helper;
    final LoginPrefs prefs;
    /**
     * Worker threads post toasts and the callback here, because Toast and UI callbacks must run on
     * the main thread.
     */
    final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Formats whole numbers with "." between thousands, so 30000 prints "30.000"; fractions are
     * rounded half-even, so 1234.5 prints "1.234".
     */
    final DecimalFormat money = new DecimalFormat("#,###", new DecimalFormatSymbols(Locale.GERMAN));

    /**
     * activity may be null (dialogs then use context, and a switched-off Bluetooth is only
     * reported, not turned on); userId picks the waiter's printer names and may be "".
     */
    public ReceiptPrinter(Context context, Activity activity, String userId) {
        this(context, activity, userId, null);
    }

    /**
     * callback runs on the UI thread after each successful print.
     */
    public ReceiptPrinter(Context context, Activity activity, String userId, PrintCallback callback) {
        this.context = context;
        this.activity = activity;
        this.userId = userId;
        this.callback = callback;
        // The helper's text goes to whatever PrintHelper.output is at the time, and print swaps
        // that to the socket stream for each job.
        this.helper = new PrintHelper(context);
        this.prefs = new LoginPrefs(context);
    }

    /**
     * Prints the lines meant for the station on its printer in the background.
     */
    public void printDelayed(String tableNo, List<OrderItem> lines, String station, boolean isUserRole) {
        // Passes no totals, so the ticket is the station heading and the lines without prices; the
        // guard checks run now, and only the Bluetooth part runs on a worker thread.
        print(tableNo, lines, station, isUserRole, null);
    }

    /**
     * Print dialog for a saved transaction. type 1 prints the amounts on the cashier and waiter
     * copies; type 0 prints the lines only. With cloud print, changeId ("" when none) tells the
     * back-end which edit to print.
     */
    public void showPrintDialog(String tableNo, List<OrderItem> lines, double total, double paymentDiscount,
                                double service, double tax, double grandTotal, double cash, double change,
                                double bookingDiscount, String transactionId, String restoId, int type,
                                String changeId) {
        // Any type other than 1 leaves totals null, so even the cashier and waiter copies print
        // without prices. The payment and booking discounts print as one sum, e.g. 5000 + 2000
        // gives DISCOUNT 7.000.
        Totals totals = type == 1
                ? new Totals(total, paymentDiscount + bookingDiscount, service, tax, grandTotal, cash, change)
                : null;
        showDialog(tableNo, lines, totals, transactionId, restoId, changeId);
    }

    /**
     * Print dialog for an order that has no transaction to send to the back-end, so only the
     * Bluetooth printers are offered.
     */
    public void showPrintOptions(String tableNo, List<OrderItem> lines, double total, double discount,
                                 double service, double tax, double grandTotal) {
        // Cash and change are 0, so the CASH and CHANGE lines never print, and the null
        // transaction makes showDialog offer only the direct buttons.
        showDialog(tableNo, lines, new Totals(total, discount, service, tax, grandTotal, 0, 0), null, null, null);
    }

    static class Totals {
        final double total, discount, service, tax, grandTotal, cash, change;

        Totals(double total, double discount, double service, double tax, double grandTotal, double cash, double change) {
            this.total = total;
            this.discount = discount;
            this.service = service;
            this.tax = tax;
            this.grandTotal = grandTotal;
            this.cash = cash;
            this.change = change;
        }
    }

    /**
     * The print buttons of activity_home_user_print_button: with Direct Print (method 1) the
     * cashier, kitchen, customer (waiter printer) and bar buttons, otherwise the cloud button.
     * Without a transaction there is nothing for the back-end to print, so the direct buttons are
     * shown.
     */
    private void showDialog(final String tableNo, final List<OrderItem> lines, final Totals totals,
                            final String transactionId, final String restoId, final String changeId) {
        final Context dialogContext = activity != null ? activity : context;
        // Decides whether printer names come first from the waiter's database row or first from
        // LoginPrefs.
        final boolean isUserRole = prefs.getUserType().equals("user");
        // Cloud printing is used only when the method is anything but 1 and a transaction id
        // exists; e.g. method 2 with a null id still shows the four direct buttons.
        boolean cloud = prefs.getPrinterMethod() != 1 && transactionId != null && !transactionId.isEmpty();

        View layout = LayoutInflater.from(dialogContext).inflate(R.layout.activity_home_user_print_button, null);
        final Button receipt = layout.findViewById(R.id.btnPrintReceipt);
        final Button kitchen = layout.findViewById(R.id.btnPrintKitchen);
        final Button customer = layout.findViewById(R.id.btnPrintCustomer);
        final Button bar = layout.findViewById(R.id.btnPrintBar);
        final Button cloudButton = layout.findViewById(R.id.btn_cloud);
        // The cloud button is included so the lock greys all five buttons, hidden ones too.
        final Button[] buttons = {receipt, kitchen, customer, bar, cloudButton};
        for (Button b : new Button[]{receipt, kitchen, customer, bar}) {
            b.setVisibility(cloud ? View.GONE : View.VISIBLE);
        }
        cloudButton.setVisibility(cloud ? View.VISIBLE : View.GONE);

        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Locked before any work and for one second whatever the result, so a job that
                // fails early still leaves the buttons blocked for that second.
                lockButtons(buttons);
                if (v == cloudButton) {
                    // An edit sends its change id with flag "1"; otherwise an empty change id goes
                    // with flag "0".
                    boolean isEdit = changeId != null && !changeId.isEmpty();
                    new PrintHelper(dialogContext).sendPrintRequest(transactionId, restoId,
                            isEdit ? changeId : "", isEdit ? "1" : "0");
                } else if (v == kitchen) {
                    print(tableNo, lines, "2", isUserRole, null);
                } else if (v == bar) {
                    print(tableNo, lines, "4", isUserRole, null);
                } else if (v == customer) {
                    // The customer button prints the waiter station's copy, with amounts when
                    // totals exist.
                    print(tableNo, lines, "3", isUserRole, totals);
                } else {
                    // Only the receipt button reaches here, and it prints the cashier copy.
                    print(tableNo, lines, "5", isUserRole, totals);
                }
            }
        };
        for (Button b : buttons) {
            b.setOnClickListener(listener);
        }

        new AlertDialog.Builder(dialogContext)
                .setTitle("Print Table " + tableNo)
                .setView(layout)
                .setNegativeButton("Close", null)
                .show();
    }

    /**
     * Greys and blocks the buttons for a second so one tap cannot queue two jobs.
     */
    private void lockButtons(final Button[] buttons) {
        for (Button b : buttons) {
            b.setClickable(false);
            b.setBackgroundColor(context.getResources().getColor(R.color.input_register_hint));
        }
        // Restores clickability and the normal colour after 1000 ms; taps during that second are
        // ignored.
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                for (Button b : buttons) {
                    b.setClickable(true);
                    b.setBackgroundColor(context.getResources().getColor(R.color.btn_register));
                }
            }
        }, 1000);
    }

    private void print(final String tableNo, List<OrderItem> lines, final String station,
                       boolean isUserRole, final Totals totals) {
        // An empty selection, including one from a null list, stops here with a toast such as "Bar
        // menu is empty".
        final List<OrderItem> selected = linesFor(lines, station);
        if (selected.isEmpty()) {
            toast(stationName(station) + " menu is empty");
            return;
        }
        final String printerName = printerName(station, isUserRole);
        // printerName returns "" when neither source has a non-blank name.
        if (printerName.isEmpty()) {
            toast("You haven't set the " + stationName(station).toLowerCase(Locale.ROOT) + " printer name.");
            return;
        }
        final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // Null on devices without Bluetooth.
        if (adapter == null) {
            toast("No bluetooth adapter available");
            return;
        }
        if (!adapter.isEnabled()) {
            // With an activity, the system is asked to turn Bluetooth on, but the job is not
            // retried, so the user must tap again; without one, only the toast appears.
            if (activity != null) {
                try {
                    // A SecurityException from the platform refusing this request is only logged,
                    // and the toast below still shows.
                    activity.startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), 0);
                } catch (SecurityException e) {
                    e.printStackTrace();
                }
            }
            toast("Please turn on bluetooth and print again.");
            return;
        }

        // Connecting and writing block, so they run off the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String error = null;
                synchronized (PRINT_LOCK) {
                    // Saved so that the helper's stream is put back after the job, whatever it was
                    // before.
                    OutputStream previous = PrintHelper.output;
                    BluetoothSocket socket = null;
                    try {
                        BluetoothDevice device = null;
                        // Matches the first bonded device whose name equals printerName exactly,
                        // case and inner spaces included; the name was already trimmed.
                        for (BluetoothDevice paired : adapter.getBondedDevices()) {
                            if (printerName.equals(paired.getName())) {
                                device = paired;
                                break;
                            }
                        }
                        if (device == null) {
                            error = "Printer \"" + printerName + "\" is not paired.";
                        } else {
                            socket = device.createRfcommSocketToServiceRecord(SPP_UUID);
                            socket.connect();
                            PrintHelper.output = socket.getOutputStream();
                            writeTicket(tableNo, station, selected, totals);
                            PrintHelper.output.flush();
                            // Some printers drop what is still buffered when the link closes at once.
                            Thread.sleep(1000);
                        }
                    } catch (Exception e) {
                        // Any failure, whether in the socket, the connect, the write or the
                        // interrupted pause, becomes one generic message.
                        e.printStackTrace();
                        error = "Make sure your printer is ready.";
                    } finally {
                        // Restored before the socket closes and before the lock is released, so
                        // the next job starts from the same stream.
                        PrintHelper.output = previous;
                        if (socket != null) {
                            try {
                                socket.close();
                            } catch (Exception ignored) {
                            }
                        }
                    }
                }
                // Copied to a final local so the posted Runnable can read it.
                final String message = error;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (message != null) {
                            Toast.makeText(context, message, Toast.LENGTH_LONG).show();
                        } else if (callback != null) {
                            callback.onPrintFinished();
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Kitchen and bar get the lines whose print station (printStatus) is "1" / "2"; the others get all.
     */
    static List<OrderItem> linesFor(List<OrderItem> lines, String station) {
        List<OrderItem> selected = new ArrayList<>();
        if (lines == null) {
            return selected;
        }
        // The kitchen ("2") keeps print station "1" and the bar ("4") keeps "2"; any other station
        // keeps all lines. E.g. lines with print stations 1, 2 and 1 give the kitchen two lines
        // and the bar one.
        String wanted = station.equals("2") ? "1" : station.equals("4") ? "2" : null;
        for (OrderItem line : lines) {
            if (wanted == null || wanted.equals(line.getPrintStatus())) {
                selected.add(line);
            }
        }
        return selected;
    }

    /**
     * Any code but "2", "3" or "4", "5" included, is named Cashier.
     */
    static String stationName(String station) {
        switch (station) {
            case "2": return "Kitchen";
            case "3": return "Waiter";
            case "4": return "Bar";
            default: return "Cashier";
        }
    }

    /**
     * Example: a cashier (isUserRole false) printing to the kitchen uses the LoginPrefs kitchen
     * name; if that is blank, it uses the database's printer_kitchen for userId, and otherwise it
     * returns "".
     */
    String printerName(String station, boolean isUserRole) {
        String key, fromPrefs;
        switch (station) {
            case "2": key = "printer_kitchen"; fromPrefs = prefs.getPrinterKitchen(); break;
            // The waiter printer has no LoginPrefs entry, so only the database row can name it.
            case "3": key = "printer_waiters"; fromPrefs = ""; break;
            case "4": key = "printer_bar"; fromPrefs = prefs.getPrinterBar(); break;
            default: key = "printer_cashier"; fromPrefs = prefs.getPrinterCashier();
        }
        String fromDb = null;
        if (userId != null && !userId.isEmpty()) {
            // The database is read on each call, and only when userId is non-empty; otherwise
            // fromDb stays null.
            HashMap<String, String> printers = new SpeedRestoDbHelper(context).getPrinterSettings(userId);
            fromDb = printers.get(key);
        }
        String first = isUserRole ? fromDb : fromPrefs;
        String second = isUserRole ? fromPrefs : fromDb;
        if (first != null && !first.trim().isEmpty()) {
            return first.trim();
        }
        // The fallback is returned trimmed even when it is blank, e.g. "  " becomes "".
        return second != null ? second.trim() : "";
    }

    private void toast(final String message) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, message, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * "-" and the literal text "null" count as empty, so these placeholder values print nothing.
     */
    private static boolean hasText(String s) {
        return s != null && !s.trim().isEmpty() && !s.equals("-") && !s.equals("null");
    }

    /**
     * Null or non-numeric text, such as "2 pcs", gives 0, so that line's amount prints 0 instead
     * of failing the job.
     */
    private static double number(String s) {
        try {
            return Double.parseDouble(s);
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Writes one ticket through PrintHelper; totals (or null) adds prices and the amounts.
     */
    private void writeTicket(String tableNo, String station, List<OrderItem> lines, Totals totals) {
        // Priced tickets open with the restaurant's name and address from the local user row;
        // unpriced ones open with the station name in capitals.
        if (totals != null) {
            HashMap<String, String> user = new SpeedRestoDbHelper(context).getUser();
            if (hasText(user.get("name_restaurant"))) {
                helper.printStyled(user.get("name_restaurant"), 2, 1);
            }
            if (hasText(user.get("address"))) {
                helper.printStyled(user.get("address"), 0, 1);
            }
        } else {
            helper.printStyled(stationName(station).toUpperCase(Locale.ROOT), 2, 1);
        }
        helper.printStyled("Table " + tableNo, 1, 1);
        helper.printStyled(helper.currentDateTime(), 0, 1);
        // Only the first line with a usable name prints it, as a heading under the date; for
        // edited lines this is the edit label.
        for (OrderItem line : lines) {
            if (hasText(line.getName())) {
                helper.printStyled(line.getName(), 1, 1);
                break;
            }
        }
        helper.printDashLine();
        helper.writeNewLine();

        for (OrderItem line : lines) {
            String qty = line.getQuantity();
            // An edited line shows the old and new quantity, e.g. "  Qty 2 -> 3", and never a
            // price, even on priced tickets.
            if (line.getNewQuantity() != null) {
                helper.printStyled(line.getMenuName(), 0, 0);
                helper.printStyled("  Qty " + qty + " -> " + line.getNewQuantity(), 0, 0);
            } else if (totals != null) {
                // Only a promoStatus of exactly "1" switches the line to promoPrice and marks the
                // name.
                boolean promo = "1".equals(line.getPromoStatus());
                double price = promo ? line.getPromoPrice() : line.getPrice();
                helper.printStyled(line.getMenuName() + (promo ? " (PROMO)" : ""), 0, 0);
                // E.g. qty "2" at 15000 prints "2 x 15.000" on the left and "30.000" on the right.
                helper.printStyled(helper.formatLeftRight(qty + " x " + money.format(price),
                        money.format(number(qty) * price)), 0, 0);
            } else {
                helper.printStyled(qty + " x " + line.getMenuName(), 0, 0);
            }
            // Notes print on their own indented line after the item.
            if (hasText(line.getNote())) {
                helper.printStyled("  * " + line.getNote(), 0, 0);
            }
        }
        helper.printDashLine();
        helper.writeNewLine();

        if (totals != null) {
            helper.printStyled(helper.formatLeftRight("TOTAL    :", money.format(totals.total)), 0, 0);
            // The discount, service and tax lines appear only when above 0; TOTAL and GRAND TOT
            // always print.
            if (totals.discount > 0) {
                helper.printStyled(helper.formatLeftRight("DISCOUNT :", money.format(totals.discount)), 0, 0);
            }
            if (totals.service > 0) {
                helper.printStyled(helper.formatLeftRight("SERVICE  :", money.format(totals.service)), 0, 0);
            }
            if (totals.tax > 0) {
                helper.printStyled(helper.formatLeftRight("TAX      :", money.format(totals.tax)), 0, 0);
            }
            helper.printEmphasized(helper.formatLeftRight("GRAND TOT:", money.format(totals.grandTotal)));
            // Change prints only together with a positive cash amount.
            if (totals.cash > 0) {
                helper.printStyled(helper.formatLeftRight("CASH     :", money.format(totals.cash)), 0, 0);
                helper.printStyled(helper.formatLeftRight("CHANGE   :", money.format(totals.change)), 0, 0);
            }
            helper.feedLine();
            helper.printStyled("<< THANK YOU FOR YOUR VISIT >>", 0, 1);
        }
        // Three feeds follow every ticket, priced or not.
        helper.feedLine();
        helper.feedLine();
        helper.feedLine();
    }
}
