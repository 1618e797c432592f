/*
 * Runs the cashier's home screen, where a bottom navigation bar switches between two tabs. The
 * bill tab lists bills built locally from results returned by the add-bill screen. The transaction
 * tab lists rows fetched from the server, along with their running total. Every server call is a
 * Volley POST, and its callbacks update shared fields and rebuild the two content containers on
 * the main thread while a progress dialog covers the wait. Paying runs as a chain: the Pay button
 * loads card charges and tax and service rates, a payment dialog recomputes the amounts live,
 * savePayment posts them, and loadBookingDetail fetches the saved order before a print-options
 * dialog appears. Receipts go over an RFCOMM socket to a paired Bluetooth printer, which is
 * matched by the name stored in preferences.
 */
package net.weldevik.speedresto.update.ui.cashier;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import app.admin.card.CardModel;
import app.cashier.bill.BillAddAdapter;
import app.cashier.bill.BillItem;
import app.cashier.bill.BookingOrderItem;
import app.cashier.bill.DirectOrderItem;
import app.cashier.bill.DiscountSummary;
import app.cashier.bill.OrderTotals;
import app.transaction.cashier.CashierAdapter;
import app.transaction.cashier.CashierTransaction;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.weldevik.speedresto.R;
import net.weldevik.speedresto.app.ApiUrls;
import net.weldevik.speedresto.app.AppController;
import net.weldevik.speedresto.update.helper.LoginPrefs;
import net.weldevik.speedresto.update.helper.PrintHelper;
import net.weldevik.speedresto.update.helper.SpeedRestoDbHelper;
import net.weldevik.speedresto.update.ui.LoginActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Nearly all state lives in fields shared by the network callbacks, dialogs and listeners below,
 * and all of these run on the main thread. The exceptions are the logo download thread, which
 * writes logo, and the printer reader thread, which reads the socket input stream and stopReading.
 */
public class HomeCashierActivity extends AppCompatActivity 
{
    /**
     * Local user store. getUser supplies the restaurant and cashier ids used in every request,
     * plus the name, restaurant name, address and social handles printed on receipts.
     */
    private SpeedRestoDbHelper sessionManager;
    /**
     * Each tab handler clears the shared lists and content containers before loading, so switching
     * tabs always rebuilds the screen from scratch.
     */
    private final BottomNavigationView.OnNavigationItemSelectedListener navigationListener = 
            new BottomNavigationView.OnNavigationItemSelectedListener()
    {
        @Override
        public boolean onNavigationItemSelected(@androidx.annotation.NonNull MenuItem item) {
            // Returning true tells the navigation view to mark the tapped item as selected. The
            // default case returns false and leaves the current tab highlighted.
            switch(item.getItemId())
            {
                case R.id.navigation_transaction_cashier:
                    showTransactionList();
                    return true;
                case R.id.navigation_bill_cashier:
                    showBillList();
                    return true;
                default:
                    return false;
            }
        }
    };
    
    /**
     * Preferences that hold the logged-in flag, the app version passed to PrintHelper, and the
     * printer name typed in the printer-setting dialog.
     */
    LoginPrefs settings;
    Toolbar toolbar;
    BottomNavigationView bottomNav;
    LinearLayout contentLinear;
    RelativeLayout contentRelative;
    RecyclerView transactionList;
    RecyclerView billList;
    ProgressDialog progressDialog;
    /**
     * Transaction rows loaded by loadTransactions. CashierAdapter is built on this same list, so a
     * row's index here is the position that deleteTransaction and setTransactionUnpaid receive.
     */
    List<CashierTransaction> transactions;
    List<Object> pendingDetails;
    /**
     * Bills appended one at a time by onActivityResult. showBillList empties the list, so it holds
     * only bills added since the bill tab was last opened.
     */
    List<BillItem> bills;
    /**
     * Card types from loadCardTaxes. The card-type spinner's adapter wraps this list itself, so a
     * spinner position indexes straight into it when the charge percent is read.
     */
    List<CardModel> cards;
    /**
     * bookingItems, directItems, bookingDiscounts and bookingTotals are refilled by
     * loadBookingDetail and read only by printReceipt. The receipt uses just the first entry of
     * the discount and totals lists.
     */
    List<BookingOrderItem> bookingItems;
    List<DirectOrderItem> directItems;
    List<DiscountSummary> bookingDiscounts;
    List<OrderTotals> bookingTotals;
    /**
     * initPrinter copies the stored printer name into both printerName and savedPrinterName.
     * findPrinterDevice matches paired devices against printerName.
     */
    String cashierId, restaurantId, savedPrinterName, printerName;
    /**
     * These amounts are shared by the payment dialog, its text watcher and both spinner listeners.
     * Each handler recomputes them from subtotal and the percents and overwrites them, so the
     * dialog shows whatever the last handler to run produced.
     */
    double taxPercent, servicePercent, discountPercent, discountAmount,
            taxAmount, serviceAmount, subtotal, grandTotal, changeAmount,
            cardChargeAmount, grandTransactionTotal;
    BluetoothAdapter bluetoothAdapter;
    PrintHelper printerHelper;
    BluetoothSocket socket;
    BluetoothDevice printerDevice;
    /**
     * Volatile so the reader thread sees the value that closePrinter sets on the main thread and
     * leaves its polling loop.
     */
    volatile boolean stopReading;
    boolean connected = false;
    OutputStream outputStream;
    InputStream inputStream;
    Thread readerThread;
    /**
     * readBuffer collects bytes from the printer until a line feed arrives. bufferCount is the
     * fill level and is reset to zero at each line end.
     */
    byte[] readBuffer;
    int bufferCount;
    Spinner paymentMethodSpinner, cardTypeSpinner;
    /**
     * Filled from the booking rows in loadBookingDetail and used by printReceipt for the order
     * type and the delivery block. They start as empty strings and keep their last values between
     * receipts.
     */
    String customerName = "", customerPhone = "", bookingMethod = "",
            deliveryDate = "", deliveryTime = "", deliveryAddress = "";
    /**
     * Volatile because the download thread in loadRestaurantInfo writes it and the main thread
     * reads it while printing. It stays null until a download succeeds.
     */
    volatile Bitmap logo = null;
    /**
     * German symbols make the dot the grouping separator and the comma the decimal separator. For
     * example, 103950 formats as 103.950,00, 1079 as 1.079,00, and zero as ,00, since the pattern
     * requires no integer digit.
     */
    final DecimalFormat currencyFormat = new DecimalFormat("#,###.00", new DecimalFormatSymbols(Locale.GERMAN));
    /**
     * Builds and shows the payment dialog for every bill in the list. It sums the bill subtotals,
     * applies the discount, service and tax percents, and wires a text watcher plus the two
     * spinners so the totals are recomputed whenever the cashier edits cash or discount or changes
     * a selection. It needs cards, taxPercent and servicePercent already loaded, which is why only
     * loadCardTaxes calls it.
     */
    @SuppressLint("SetTextI18n")
    private void showPayDialog()
    {
        final View v_payText = getLayoutInflater().inflate(R.layout.pay_dialog_cashier, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        TextView totalText = v_payText.findViewById(R.id.tvTotal);
        final EditText discountText = v_payText.findViewById(R.id.etDisc);
        final TextView serviceText = v_payText.findViewById(R.id.tvService);
        final TextView taxText = v_payText.findViewById(R.id.tvTax);
        final EditText cashText = v_payText.findViewById(R.id.etCash);
        final EditText cardText = v_payText.findViewById(R.id.etCard);
        final TextView cardChargeText = v_payText.findViewById(R.id.tvCardCharge);
        final TextView cashbackText = v_payText.findViewById(R.id.tvCashback);
        final TextView grandTotalText = v_payText.findViewById(R.id.tvGrandTotal);

        // Reset before summing so reopening the dialog does not add onto the previous payment's
        // subtotal.
        subtotal = 0;

        for (int i = 0; i < bills.size() ; i++)
        {
            subtotal += bills.get(i).getSubtotal();
        }

        // The discount field must already hold a number when the dialog opens. Empty or
        // non-numeric text makes parseDouble throw here, before the dialog is shown.
        discountPercent = Double.parseDouble(discountText.getText().toString().trim());
        discountAmount = subtotal * discountPercent / 100;
        // Service is charged on the discounted amount, and tax on the discounted amount plus
        // service. Example: subtotal 100000 with 10% discount, 5% service and 10% tax gives
        // discount 10000, service 4500, tax 9450 and a grand total of 103950.
        serviceAmount = ((subtotal - discountAmount) * servicePercent / 100);
        taxAmount = ((subtotal - discountAmount + serviceAmount) * taxPercent / 100);
        grandTotal = (subtotal - discountAmount) + serviceAmount + taxAmount;

        totalText.setText(currencyFormat.format(subtotal));
        serviceText.setText("(" + servicePercent + "%) " + currencyFormat.format(serviceAmount));
        taxText.setText("(" + taxPercent + "%) " + currencyFormat.format(taxAmount));
        grandTotalText.setText(currencyFormat.format(grandTotal));
        // add spinner method and listener method cash change, card change, discount change
        addItemsOnSpinnerPaymentMethod(v_payText);
        // Both spinners are set up before the watcher is attached, because the watcher reads
        // paymentMethodSpinner's selection and, for Cash & Card, cardTypeSpinner's position. A
        // Spinner also reports its first selection once it is laid out, so the Cash case of the
        // payment-method listener runs when the dialog appears.
        addItemsOnSpinnerCardType(v_payText);
        // A single watcher is shared by the cash and discount fields. On every keystroke it redoes
        // the whole calculation for the selected payment method rather than adjusting the previous
        // result.
        TextWatcher listenerText = new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @SuppressLint("SetTextI18n")
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // This looks up the same spinner that addItemsOnSpinnerPaymentMethod stored. The
                // selection is compared against the exact strings that the spinner's adapter
                // holds.
                paymentMethodSpinner =  v_payText.findViewById(R.id.spinnerPaymentMethod);
                if(paymentMethodSpinner.getSelectedItem().equals("Cash"))
                {
                    // An empty discount counts as 0%, which lets the cashier clear the field
                    // without a parse failure. Any other text must parse as a number.
                    if(hasDiscount())
                    {
                        // Decimal percentages such as "12.5" are accepted, as in the opening
                        // calculation.
                        discountPercent = Double.parseDouble(discountText.getText().toString().trim());
                    }
                    else
                    {
                        discountPercent = 0;
                    }

                    discountAmount = subtotal * discountPercent / 100;
                    serviceAmount = ((subtotal - discountAmount) * servicePercent / 100);
                    taxAmount = ((subtotal - discountAmount + serviceAmount) * taxPercent / 100);
                    grandTotal = (subtotal - discountAmount) + serviceAmount + taxAmount;
                    serviceText.setText("(" + servicePercent + "%) " + currencyFormat.format(serviceAmount));
                    taxText.setText("(" + taxPercent + "%) " + currencyFormat.format(taxAmount));
                    grandTotalText.setText(currencyFormat.format(grandTotal));
                    // Change is the cash typed minus the grand total and may be negative. With a
                    // grand total of 103950, cash 110000 shows 6.050,00 and cash 100000 shows
                    // -3.950,00.
                    if(!isCashEmpty())
                    {
                        changeAmount = Double.parseDouble(cashText.getText().toString().trim()) - grandTotal;
                        cashbackText.setText(currencyFormat.format(changeAmount));
                    }
                    else
                    {
                        cashbackText.setText(currencyFormat.format(0));
                    }
                }
                else if(paymentMethodSpinner.getSelectedItem().equals("Card"))
                {
                    if(hasDiscount())
                    {
                        discountPercent = Double.parseDouble(discountText.getText().toString().trim());
                    }
                    else
                    {
                        discountPercent = 0;
                    }

                    discountAmount = subtotal * discountPercent / 100;
                    serviceAmount = ((subtotal - discountAmount) * servicePercent / 100);
                    taxAmount = ((subtotal - discountAmount + serviceAmount) * taxPercent / 100);
                    // The charge is read back from the label that the card-type listener wrote, so
                    // it has to undo the German format first. For example, 1.079,00 loses its dots
                    // to become 1079,00 and then its comma to become 1079.00, which parses as
                    // 1079.
                    cardChargeAmount = Double.parseDouble(cardChargeText.getText().toString().trim().replace(".","").replace(",","."));
                    grandTotal = (subtotal - discountAmount) + serviceAmount + taxAmount + cardChargeAmount;
                    serviceText.setText("(" + servicePercent + "%) " + currencyFormat.format(serviceAmount));
                    taxText.setText("(" + taxPercent + "%) " + currencyFormat.format(taxAmount));
                    grandTotalText.setText(currencyFormat.format(grandTotal));
                    // The card field is filled with the full grand total, since a card-only
                    // payment covers everything. No watcher is attached to cardText, so this
                    // setText does not call back into onTextChanged.
                    cardText.setText(currencyFormat.format(grandTotal));
                    if(!isCardEmpty())
                    {
                        // A card payment yields no change. With changeAmount at zero the first
                        // branch runs, and the cashback field shows the plain text 0.
                        changeAmount = 0;
                        if(changeAmount < 1)
                        {
                            cashbackText.setText("0");
                        }
                        else
                        {
                            cashbackText.setText(String.valueOf(currencyFormat.format(changeAmount)));
                        }
                    }
                    else
                    {
                        cashbackText.setText(currencyFormat.format(0));
                    }
                }
                else if(paymentMethodSpinner.getSelectedItem().equals("Cash & Card"))
                {
                    if(hasDiscount())
                    {
                        discountPercent = Double.parseDouble(discountText.getText().toString().trim());
                    }
                    else
                    {
                        discountPercent = 0;
                    }

                    discountAmount = subtotal * discountPercent / 100;
                    serviceAmount = ((subtotal - discountAmount) * servicePercent / 100);
                    taxAmount = ((subtotal - discountAmount + serviceAmount) * taxPercent / 100);
                    // The charge percent comes from the card currently chosen in the card-type
                    // spinner. Its position indexes cards, the list that backs that spinner.
                    int selectedCardPosition = cardTypeSpinner.getSelectedItemPosition();
                    Double cardChargePercent = Double.parseDouble(cards.get(selectedCardPosition).getCharge());

                    serviceText.setText("(" + servicePercent + "%) " + currencyFormat.format(serviceAmount));
                    taxText.setText("(" + taxPercent + "%) " + currencyFormat.format(taxAmount));
                    // The card amount is never read from the card field. In each case it is the
                    // net total minus the cash given, and the field is then overwritten with that
                    // amount plus its charge.
                    if(!isCardEmpty() && !isCashEmpty())
                    {
                        Double cash = Double.parseDouble(cashText.getText().toString().trim());
                        // Example: a net total of 103950 with cash 50000 leaves 53950 on card. At
                        // 2% the charge is 1079, so the card field shows 55.029,00 and the grand
                        // total becomes 105029.
                        Double card = subtotal - discountAmount + serviceAmount + taxAmount - cash;
                        cardChargeAmount = (card * cardChargePercent / 100);
                        grandTotal = (subtotal - discountAmount) + serviceAmount + taxAmount + cardChargeAmount;
                        changeAmount = 0;
                        cardText.setText(currencyFormat.format(card + cardChargeAmount));
                    }
                    else if(!isCardEmpty() && isCashEmpty())
                    {
                        // If the cash field is empty but the card field is not, cash counts as
                        // zero, and the card covers the whole net total plus its charge.
                        Double cash = 0.0;
                        Double card = subtotal - discountAmount + serviceAmount + taxAmount - cash;
                        cardChargeAmount = (card * cardChargePercent / 100);
                        grandTotal = (subtotal - discountAmount) + serviceAmount + taxAmount + cardChargeAmount;
                        changeAmount = 0;
                        cardText.setText(currencyFormat.format(card + cardChargeAmount));
                    }
                    else if(isCardEmpty() && !isCashEmpty())
                    {
                        Double cash = Double.parseDouble(cashText.getText().toString().trim());
                        Double card = subtotal - discountAmount + serviceAmount + taxAmount - cash;
                        cardChargeAmount = (card * cardChargePercent / 100);
                        grandTotal = (subtotal - discountAmount) + serviceAmount + taxAmount + cardChargeAmount;
                        changeAmount = 0;
                        cardText.setText(currencyFormat.format(card + cardChargeAmount));
                    }
                    else
                    {
                        // With both fields empty nothing is charged yet. Returning early leaves
                        // the charge, cashback and grand total labels showing their earlier
                        // values.
                        return;
                    }

                    // These three labels are written only after one of the cases above has set
                    // cardChargeAmount and grandTotal.
                    cardChargeText.setText(currencyFormat.format(cardChargeAmount));
                    cashbackText.setText(currencyFormat.format(changeAmount));
                    grandTotalText.setText(currencyFormat.format(grandTotal));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {}

            // These checks trim the text first, so a field holding only spaces counts as empty.
            private boolean isCashEmpty()
            {
                return cashText.getText().toString().trim().equals("");
            }
            private boolean isCardEmpty()
            {
                return cardText.getText().toString().trim().equals("");
            }
            private boolean hasDiscount()
            {
                return !discountText.getText().toString().trim().equals("");
            }
        };
        // Only cash and discount edits trigger recalculation. Card-field edits and spinner changes
        // go through the spinner listeners instead.
        cashText.addTextChangedListener(listenerText);
        discountText.addTextChangedListener(listenerText);

        builder.setTitle("PAYMENT");
        builder.setView(v_payText);
        // PAY and CANCEL are created with no click listeners of their own.
        builder.setPositiveButton("PAY", null);
        builder.setNegativeButton("CANCEL", null);
        final AlertDialog dialog = builder.create();
        // The dialog, along with the cash, discount and card fields, is handed to a
        // PaymentDialogShowListener, which runs once the dialog is shown and its buttons exist.
        dialog.setOnShowListener(new PaymentDialogShowListener(this, dialog, cashText, discountText, cardText));
        dialog.show();
        // Posted so that it runs after show() has attached the dialog's views. The cash field then
        // takes focus as the dialog opens.
        cashText.post(new Runnable() {
            @Override
            public void run() {
                cashText.requestFocusFromTouch();
            }
        });
    }
    /**
     * Shown after a payment's details have been loaded. It offers a single receipt button, and its
     * DONE button ends the print session and returns to the bill tab.
     */
    private void showPrintOptionsDialog()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = getLayoutInflater().inflate(R.layout.activity_home_user_print_button, null);
        Button btnPrintReceipt = view.findViewById(R.id.btnPrintReceipt);
        Button btnPrintKitchen = view.findViewById(R.id.btnPrintKitchen);
        Button btnPrintCustomer = view.findViewById(R.id.btnPrintCustomer);
        Button btnPrintBar = view.findViewById(R.id.btnPrintBar);
        // The layout carries four print buttons, and this screen keeps only the receipt one
        // visible. The hidden buttons are still passed to PrintClickListener along with the
        // receipt button and the activity.
        btnPrintKitchen.setVisibility(View.GONE);
        btnPrintCustomer.setVisibility(View.GONE);
        btnPrintBar.setVisibility(View.GONE);
        btnPrintReceipt.setOnClickListener(new PrintClickListener(this, btnPrintReceipt, btnPrintCustomer, btnPrintKitchen));
        builder.setView(view);
        builder.setTitle("Print Options");
        // DONE closes the printer socket and streams before reloading the bill tab, so the next
        // payment starts with a fresh connection from initPrinter.
        builder.setPositiveButton("DONE", new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                closePrinter();
                showBillList();
            }
        });

        Dialog mDialog = builder.create();
        mDialog.show();
        // These settings are applied after show() and still take effect. Back presses and touches
        // outside the dialog are ignored, so the cashier leaves through DONE.
        mDialog.setCancelable(false);
        mDialog.setCanceledOnTouchOutside(false);
    }
    /**
     * Writes the receipt for the last loaded order through printerHelper. It needs an open printer
     * stream and the lists filled by loadBookingDetail: bookingTotals must have at least one
     * entry, and bookingDiscounts must too whenever there are booking items. Parse failures and
     * empty lists throw out of this method, and printWhenReady catches and logs them.
     */
    private void printReceipt()
    {
        HashMap<String, String> user = sessionManager.getUser();
        String username = user.get("name");
        String restoName = user.get("name_restaurant");
        String address = user.get("address");
        String fb = user.get("fb");
        String ig = user.get("ig");
        String methodName;
        // Order type codes from the booking rows: 1, 2 and 3 map to labels, and any other value,
        // including an empty string, prints as In Resto.
        switch (bookingMethod) {
            case "1":
                methodName = "In Resto";
                break;
            case "2":
                methodName = "Take Away";
                break;
            case "3":
                methodName = "Delivery";
                break;
            default:
                methodName = "In Resto";
        }
        Calendar now = Calendar.getInstance();
        // The H:m pattern does not zero-pad the hour or the minute, so five past nine prints as
        // 9:5.
        SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy H:m");
        String date = formatter.format(now.getTime());
        printerHelper.feedLine();
        printerHelper.feedLine();
        // print logo
        printerHelper.printBitmap(logo);
        printerHelper.printStyled(restoName, 2, 1);
        printerHelper.printStyled(address, 1, 1);
        PrintHelper.writeLineFeed();
        printerHelper.printStyled("Date     : " + date, 0, 0);
        printerHelper.printStyled("Cashier  : " + username, 0, 0);
        printerHelper.printStyled("Type     : " + methodName, 0, 0);
        printerHelper.feedLine();
        // The booking block appears only when the order has booking items. Its discount and
        // subtotal lines come from the first disc_book entry.
        if (bookingItems.size() > 0)
        {
            printerHelper.printStyled("* BOOKING ORDER", 2, 0);
            PrintHelper.writeLineFeed();
            // Print items
            for (int i = 0; i < bookingItems.size(); i++)
            {
                String namaMenu = bookingItems.get(i).getMenuName();
                double jumlah = Double.parseDouble(bookingItems.get(i).getQuantity());
                String statupromo = bookingItems.get(i).getStatusPromo();
                // Names are cut to 20 characters before any promo tag is appended. For example,
                // Grilled Chicken Rice Bowl becomes Grilled Chicken Rice.
                if (namaMenu.length() > 20)
                {
                    namaMenu = namaMenu.substring(0, 20);
                }
                double totalHarga;
                double hargaItem;
                // A status_promo of 1 switches both the unit price and the line total to the promo
                // price and adds a (PROMO) tag to the name. Any other value uses the normal price.
                if (statupromo.equals("1"))
                {
                    namaMenu = namaMenu + " (PROMO)";
                    totalHarga = jumlah * Double.parseDouble(bookingItems.get(i).getPricePromo());
                    hargaItem = Double.parseDouble(bookingItems.get(i).getPricePromo());
                }
                else
                {
                    totalHarga = jumlah * Double.parseDouble(bookingItems.get(i).getPrice());
                    hargaItem = Double.parseDouble(bookingItems.get(i).getPrice());
                }
                printerHelper.printText(namaMenu + "\n");
                // Example: qty 2 at a promo price of 12000 gives a left part of 2 x 12.000,00 and
                // a right part of 24.000,00. The quantity is printed as the raw server text.
                printerHelper.printText(printerHelper.formatLeftRight(bookingItems.get(i).getQuantity() + " x " + currencyFormat.format(hargaItem), currencyFormat.format(totalHarga)));
                printerHelper.printDashLine();
            }
            PrintHelper.writeLineFeed();
            printerHelper.feedLine();
            // total_disc must be whole-number text. A value such as 5000.00 makes Integer.parseInt
            // throw, which ends the receipt at this point.
            if (Integer.parseInt(bookingDiscounts.get(0).getTotalDisc()) > 0)
            {
                printerHelper.printText(printerHelper.formatLeftRight("TOTAL    :",
                        currencyFormat.format(Double.parseDouble(bookingDiscounts.get(0).getTotal()))));
                printerHelper.writeNewLine();
                printerHelper.printText(printerHelper.formatLeftRight("DISCOUNT :",
                        currencyFormat.format(Double.parseDouble(bookingDiscounts.get(0).getTotalDisc()))));
                printerHelper.writeNewLine();
            }
            printerHelper.printText(printerHelper.formatLeftRight("SUBTOTAL :",
                    currencyFormat.format(Double.parseDouble(bookingDiscounts.get(0).getSubtotal()))));
            printerHelper.writeNewLine();
            printerHelper.feedLine();
            printerHelper.feedLine();
        }
        // The direct-order block appears only when there are direct items. Its subtotal comes from
        // total_waiter in the first totals entry.
        if (directItems.size() > 0)
        {
            printerHelper.printStyled("* DIRECT ORDER", 2, 0);
            PrintHelper.writeLineFeed();
            // Print items
            for (int i = 0; i < directItems.size(); i++)
            {
                String namaMenu = directItems.get(i).getMenuName();
                double jumlah = Double.parseDouble(directItems.get(i).getQuantity());
                String statupromo = directItems.get(i).getStatusPromo();
                if (namaMenu.length() > 20)
                {
                    namaMenu = namaMenu.substring(0, 20);
                }
                double totalHarga;
                double hargaItem;
                if (statupromo.equals("1"))
                {
                    namaMenu = namaMenu + " (PROMO)";
                    totalHarga = jumlah * Double.parseDouble(directItems.get(i).getPricePromo());
                    hargaItem = Double.parseDouble(directItems.get(i).getPricePromo());
                }
                else
                {
                    totalHarga = jumlah * Double.parseDouble(directItems.get(i).getPrice());
                    hargaItem = Double.parseDouble(directItems.get(i).getPrice());
                }
                printerHelper.printText(namaMenu + "\n");
                printerHelper.printText(printerHelper.formatLeftRight(directItems.get(i).getQuantity() + " x " + currencyFormat.format(hargaItem), currencyFormat.format(totalHarga)));
                printerHelper.printDashLine();
            }
            PrintHelper.writeLineFeed();
            printerHelper.feedLine();
            printerHelper.printText(printerHelper.formatLeftRight("SUBTOTAL :",
                    currencyFormat.format(Double.parseDouble(bookingTotals.get(0).getTotalWaiter()))));
            printerHelper.writeNewLine();
            printerHelper.feedLine();
            printerHelper.feedLine();
        }

        PrintHelper.writeLineFeed();
        printerHelper.feedLine();
        // The totals block always prints and always reads bookingTotals index 0. Discount, tax
        // plus service, and charge lines appear only when their values are above zero.
        printerHelper.printText(printerHelper.formatLeftRight("TOT ORDER:",
                currencyFormat.format(Double.parseDouble(bookingTotals.get(0).getTotal()))));
        printerHelper.writeNewLine();
        if (Double.parseDouble(bookingTotals.get(0).getDiscount()) > 0)
        {
            printerHelper.printText(printerHelper.formatLeftRight("DISCOUNT :",
                    currencyFormat.format(Double.parseDouble(bookingTotals.get(0).getDiscount()))));
            printerHelper.writeNewLine();
        }
        if (Double.parseDouble(bookingTotals.get(0).getTaxService()) > 0)
        {
            printerHelper.printText(printerHelper.formatLeftRight("TAX&SERV :",
                    currencyFormat.format(Double.parseDouble(bookingTotals.get(0).getTaxService()))));
            printerHelper.writeNewLine();
        }
        if (Double.parseDouble(bookingTotals.get(0).getCharge()) > 0)
        {
            printerHelper.printText(printerHelper.formatLeftRight("CHARGE   :",
                    currencyFormat.format(Double.parseDouble(bookingTotals.get(0).getCharge()))));
        }
        printerHelper.printDashLine();
        // Grand total, payment and change come from the server's totals rather than the payment
        // dialog's fields, so the receipt shows what was stored.
        printerHelper.printEmphasized(printerHelper.formatLeftRight("GRANT TOT:",
                currencyFormat.format(Double.parseDouble(bookingTotals.get(0).getGrandTotal()))));
        printerHelper.printEmphasized(printerHelper.formatLeftRight("PAYMENT  :",
                currencyFormat.format(Double.parseDouble(bookingTotals.get(0).getPayment()))));
        printerHelper.printEmphasized(printerHelper.formatLeftRight("CHANGE   :",
                currencyFormat.format(Double.parseDouble(bookingTotals.get(0).getChange()))));
        printerHelper.feedLine();
        printerHelper.feedLine();
        // The delivery block uses the customer and delivery fields taken from the last booking
        // row. It prints only for order type 3.
        if (bookingMethod.equals("3"))// delivery
        {
            printerHelper.printStyled("DELIVERY INFO : ", 1, 0);
            printerHelper.writeNewLine();
            printerHelper.printStyled("Date : " + deliveryDate + " (" + deliveryTime + ").", 1, 0);
            printerHelper.printStyled(customerName + " (" + customerPhone + ").", 1, 0);
            printerHelper.printStyled(deliveryAddress + ".", 1, 0);
        }
        printerHelper.feedLine();
        printerHelper.printStyled("<< THANK YOU FOR YOUR VISIT >>", 1, 1);
        printerHelper.feedLine();
        // The social lines print only when the stored value is not empty.
        if (!fb.equals(null) && !fb.equals(""))
        {
            printerHelper.printStyled("Facebook: " + fb, 1, 1);
        }
        if (!ig.equals(null) && !ig.equals(""))
        {
            printerHelper.printStyled("Instagram: " + ig, 1, 1);
        }
        // The trailing feeds and new lines advance the paper after the last printed line.
        printerHelper.feedLine();
        printerHelper.feedLine();
        printerHelper.feedLine();
        printerHelper.writeNewLine();
        printerHelper.writeNewLine();
        printerHelper.writeNewLine();
    }
    /**
     * Asks the server to mark the transaction at position as unpaid. On success it removes that
     * row locally and lowers the displayed total by the row's amount, without reloading the list.
     */
    private void setTransactionUnpaid(final int position)
    {
        progressDialog.setMessage("Loading ...");
        showProgress();

        Request<String> strReq = new StringRequest(
                Request.Method.POST, ApiUrls.SET_UNPAID_URL, new Response.Listener<String>()
        {
            @Override
            public void onResponse(String response)
            {
                hideProgress();
                try
                {
                    JSONObject jObj = new JSONObject(response);
                    boolean isError = jObj.getBoolean("error");
                    if (!isError)
                    {
                        Toast.makeText(getApplicationContext(), "Set unpaid success. ", Toast.LENGTH_SHORT).show();
                        // The row's amount is read before the row is removed. Example: a total of
                        // 250000 and a row of 103950 leave 146050.
                        double nominalTransaction = transactions.get(position).getTotal();
                        TextView tvTotal = findViewById(R.id.tvTotalTransaction);
                        // The total is reduced by this transaction's amount instead of being
                        // reloaded; the redraw below shows it.
                        tvTotal.setText(currencyFormat.format(grandTransactionTotal -= nominalTransaction));
                        transactions.remove(position);
                        contentRelative.removeAllViews();
                        contentLinear.removeAllViews();
                        // The containers are emptied before the transaction layout is inflated
                        // again, so the new list and total view replace the old ones rather than
                        // stacking on top of them.
                        showTransactions();
                    }
                    else
                    {
                        String errorMsg = jObj.getString("error_msg");
                        Toast.makeText(getApplicationContext(),
                                errorMsg, Toast.LENGTH_LONG).show();
                    }
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), "Json error: " + e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                Toast.makeText(getApplicationContext(), "Please check your internet connection.", Toast.LENGTH_SHORT).show();
                hideProgress();
            }
        })
        {
            @Override
            protected Map<String, String> getParams() {
                // Volley asks for the parameters when it builds the request body. At that point
                // position must still point to the same row of transactions.
                return getStringStringMap(position);
            }

            @androidx.annotation.NonNull
            private Map<String, String> getStringStringMap(int position) {
                Map<String, String> params = new HashMap<>();
                params.put("id_transaction", String.valueOf(transactions.get(position).getTransactionId()));

                return params;
            }
        };
        // The tag is passed with the request to AppController's queue.
        AppController.getInstance().addToRequestQueue(strReq, "req_update_transaction");
    }
    /**
     * Clicking the item's view goes through the bottom navigation's own handling, so
     * navigationListener runs just as if the user had tapped the tab.
     */
    private void selectNavigationItem(int itemId)
    {
        View v = bottomNav.findViewById(itemId);
        v.performClick();
    }
    /**
     * Opens the bill tab. It empties both lists and containers, then fetches the restaurant info,
     * whose response draws the bills.
     */
    private void showBillList()
    {
        setTitle("Bill");
        transactions.clear();
        bills.clear();
        contentLinear.removeAllViews();
        contentRelative.removeAllViews();
        loadRestaurantInfo();
    }
    /**
     * Opens the transaction tab. It clears the transactions and containers, and loadTransactions
     * then refills the list and draws it. The bills list is left untouched.
     */
    private void showTransactionList()
    {
        setTitle("Transaction");
        transactions.clear();
        contentLinear.removeAllViews();
        contentRelative.removeAllViews();
        loadTransactions();
    }
    /**
     * Fetches the restaurant's social handles and logo file name, saves them to the local store,
     * starts a background logo download and then draws the bill view. The transaction view is
     * drawn after the try block, so it runs for success, server error and JSON failure alike.
     */
    private void loadRestaurantInfo()
    {
        progressDialog.setMessage("Loading ...");
        showProgress();

        Request<String> strReq = new StringRequest(
                Request.Method.POST, ApiUrls.GET_RESTO_INFO_URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                hideProgress();
                try
                {
                    JSONObject jObj = new JSONObject(response);
                    boolean isError = jObj.getBoolean("error");
                    if (!isError)
                    {
                        JSONObject info = jObj.getJSONObject("info");
                        String ig = info.getString("ig");
                        String fb = info.getString("fb");
                        String logoName = info.getString("logo");
                        // Stored locally so printReceipt can read the handles back through
                        // sessionManager.getUser.
                        sessionManager.updateRestaurantSocial(restaurantId, ig, fb, logoName);
                        String linkurl = ApiUrls.IMAGE_BASE_URL + logoName;
                        // The bitmap is fetched on its own thread, so the screen does not wait
                        // for it and StrictMode is relaxed only on that thread.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                logo = downloadBitmap(linkurl);
                            }
                        }).start();
                        // The bills are drawn without waiting for the logo. Only the printed
                        // receipt uses the bitmap.
                        showBills();
                    }
                    else
                    {
                        String errorMsg = jObj.getString("error_msg");
                        Toast.makeText(getApplicationContext(),
                                errorMsg, Toast.LENGTH_LONG).show();
                    }
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
                // showBillList has just emptied transactions, so this adds the empty transaction
                // layout to contentRelative next to the bill view.
                showTransactions();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                Toast.makeText(getApplicationContext(), "Please check your internet connection.",
                        Toast.LENGTH_SHORT).show();
                hideProgress();
            }
        })
        {
            @Override
            protected Map<String, String> getParams()
            {
                Map<String, String> params = new HashMap<>();
                params.put("id_cashier", cashierId);
                params.put("id_resto", restaurantId);

                return params;
            }
        };

        AppController.getInstance().addToRequestQueue(strReq, "req_deleteBillTmp");
    }
    /**
     * Asks the server to remove the bill at position. On success it removes the bill locally and
     * redraws the bill view from the shortened list.
     */
    private void removeBill(final int position)
    {
        progressDialog.setMessage("Removing ...");
        showProgress();

        Request<String> strReq = new StringRequest(
                Request.Method.POST, ApiUrls.REMOVE_BILL_URL, new Response.Listener<String>()
        {
            @Override
            public void onResponse(String response)
            {
                hideProgress();
                try
                {
                    JSONObject jObj = new JSONObject(response);
                    boolean isError = jObj.getBoolean("error");
                    if (!isError)
                    {
                        Toast.makeText(getApplicationContext(), "Remove success. ", Toast.LENGTH_SHORT).show();
                        // The local row is removed only after the server confirms, so a failed
                        // request leaves the list unchanged.
                        bills.remove(position);
                        contentRelative.removeAllViews();
                        contentLinear.removeAllViews();
                        showBills();
                    }
                    else
                    {
                        String errorMsg = jObj.getString("error_msg");
                        Toast.makeText(getApplicationContext(),
                                errorMsg, Toast.LENGTH_LONG).show();
                    }
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), "Json error: " + e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                Toast.makeText(getApplicationContext(), "Please check your internet connection.", Toast.LENGTH_SHORT).show();
                hideProgress();
            }
        })
        {
            @Override
            protected Map<String, String> getParams() {
                return getStringStringMap(position);
            }

            @androidx.annotation.NonNull
            private Map<String, String> getStringStringMap(int position) {
                Map<String, String> params = new HashMap<>();
                // The bill's own id is sent under the id_transaction key.
                params.put("id_transaction", String.valueOf(bills.get(position).getId()));

                return params;
            }
        };
        AppController.getInstance().addToRequestQueue(strReq, "req_remove bill");
    }
    /**
     * Asks the server to delete the transaction at position. On success it removes the row locally
     * and redraws the transaction view without refetching.
     */
    private void deleteTransaction(final int position)
    {
        progressDialog.setMessage("Deleting ...");
        showProgress();

        Request<String> strReq = new StringRequest(
                Request.Method.POST, ApiUrls.DELETE_TRANSACTION_URL, new Response.Listener<String>()
        {
            @Override
            public void onResponse(String response)
            {
                hideProgress();
                try
                {
                    JSONObject jObj = new JSONObject(response);
                    boolean isError = jObj.getBoolean("error");
                    if (!isError)
                    {
                        Toast.makeText(getApplicationContext(), "Delete success. ", Toast.LENGTH_SHORT).show();
                        transactions.remove(position);
                        contentRelative.removeAllViews();
                        contentLinear.removeAllViews();
                        showTransactions();
                    }
                    else
                    {
                        String errorMsg = jObj.getString("error_msg");
                        Toast.makeText(getApplicationContext(),
                                errorMsg, Toast.LENGTH_LONG).show();
                    }
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), "Json error: " + e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                Toast.makeText(getApplicationContext(), "Please check your internet connection.", Toast.LENGTH_SHORT).show();
                hideProgress();
            }
        })
        {
            @Override
            protected Map<String, String> getParams() {
                return getStringStringMap(position);
            }

            @androidx.annotation.NonNull
            private Map<String, String> getStringStringMap(int position) {
                Map<String, String> params = new HashMap<>();
                params.put("id_transaction", String.valueOf(transactions.get(position).getTransactionId()));

                return params;
            }
        };
        AppController.getInstance().addToRequestQueue(strReq, "req_delete_transaction");
    }
    /**
     * Adds the bill layout to contentRelative: the list with a Pay button when bills exist, or the
     * empty layout otherwise. Both layouts have the add-bill button. Callers empty the containers
     * first, so the ids looked up from the activity below resolve to this new layout rather than
     * an older copy.
     */
    private void showBills()
    {
        if(bills.size() > 0)
        {
            LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            View mView = mInflater.inflate(R.layout.activity_home_cashier_bill,
                    findViewById(R.id.layout_include_home_cashier), false);
            // The inflated view's layout params are replaced so it fills the container.
            mView.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.MATCH_PARENT));

            contentRelative.addView(mView);
            FloatingActionButton fab_add_bill = findViewById(R.id.fab_add_bill);
            fab_add_bill.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    Intent intent = new Intent(HomeCashierActivity.this, HomeCashierAddBillActivity.class);
                    // Request code 4 is the one that onActivityResult handles by adding the
                    // returned bill.
                    startActivityForResult(intent, 4);
                }
            });

            Button btnPay = findViewById(R.id.btnPay);

            btnPay.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v) {
                    // This local printerName hides the field of the same name. Payment is blocked
                    // until a printer name has been saved, because the chain ends in printing a
                    // receipt.
                    String printerName = settings.getPrinterCashier();

                    if(printerName.equals(""))
                    {
                        Toast.makeText(HomeCashierActivity.this, "You haven't setting the printer name. Please click printer icon to setting.", Toast.LENGTH_SHORT).show();
                    }
                    else
                    {
                        // The pay dialog opens only after the card, tax and service data arrive.
                        loadCardTaxes();
                    }
                }
            });

            // Find the RecyclerView in this layout that we'll be using
            billList = findViewById(R.id.rv);
            // Create a new LinearLayoutManager, set a LayoutManager with default vertical orientation
            LinearLayoutManager llm = new LinearLayoutManager(getApplicationContext());
            billList.setLayoutManager(llm);
            // Create the adapter and set it
            BillAddAdapter modelAdapter = new BillAddAdapter(this, bills);
            billList.setAdapter(modelAdapter);
            // Rows get a context menu, whose choices arrive in onContextItemSelected with the row
            // index as the item's order.
            registerForContextMenu(billList);
        }
        else
        {
            // With no bills, only the add-bill button is offered.
            LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            View mView = mInflater.inflate(R.layout.activity_home_cashier_bill_empty,
                    findViewById(R.id.layout_include_home_cashier), false);
            mView.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.MATCH_PARENT));

            contentRelative.addView(mView);
            FloatingActionButton fab_add_bill = findViewById(R.id.fab_add_bill);
            fab_add_bill.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    Intent intent = new Intent(HomeCashierActivity.this, HomeCashierAddBillActivity.class);
                    startActivityForResult(intent, 4);
                }
            });
        }
    }
    /**
     * Adds the transaction layout to contentRelative: the list and grand total when rows exist, or
     * the empty layout otherwise. The total shown is grandTransactionTotal as it stands, so
     * callers must set it before calling.
     */
    private void showTransactions()
    {
        if(transactions.size() > 0)
        {
            LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            View mView = mInflater.inflate(R.layout.activity_home_cashier_transaction,
                    findViewById(R.id.layout_include_transaction_cashier), false);
            mView.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.MATCH_PARENT));

            contentRelative.addView(mView);
            // tampilkan grand total
            TextView tvGrandTransaction = findViewById(R.id.tvTotalTransaction);
            tvGrandTransaction.setText(currencyFormat.format(grandTransactionTotal));
            // Find the RecyclerView in this layout that we'll be using
            transactionList = findViewById(R.id.rv);
            // Create a new LinearLayoutManager, set a LayoutManager with default vertical orientation
            LinearLayoutManager llm = new LinearLayoutManager(getApplicationContext());
            transactionList.setLayoutManager(llm);
            // Create the adapter and set it
            CashierAdapter modelAdapter = new CashierAdapter(this, transactions);
            transactionList.setAdapter(modelAdapter);
            registerForContextMenu(transactionList);
        }
        else
        {
            LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            View mView = mInflater.inflate(R.layout.activity_home_cashier_transaction_empty,
                    findViewById(R.id.layout_include_transaction_cashier), false);
            mView.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.MATCH_PARENT));

            contentRelative.addView(mView);
        }
    }
    /**
     * Fetches an image over HTTP and decodes it. It is called from a background thread. It returns
     * null when the connection or read throws IOException, and decodeStream also returns null when
     * the data is not an image.
     */
    private static Bitmap downloadBitmap(String url)
    {
        final HttpURLConnection urlConnection;
        try {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
            URL uri = new URL(url);
            urlConnection = (HttpURLConnection) uri.openConnection();
            urlConnection.setDoInput(true);
            urlConnection.connect();
            InputStream input = urlConnection.getInputStream();
            Bitmap myBitmap = BitmapFactory.decodeStream(input);
            return myBitmap;
        }
        catch (IOException e)
        {
            return null;
        }
    }
    /**
     * Fetches the restaurant's card list, tax and service percents and social data, then opens the
     * payment dialog. On a server error or JSON failure the dialog does not open.
     */
    private void loadCardTaxes()
    {
        progressDialog.setMessage("Loading ...");
        showProgress();

        Request<String> strReq = new StringRequest(
                Request.Method.POST, ApiUrls.GET_CARD_TAX_URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                hideProgress();
                try
                {
                    JSONObject jObj = new JSONObject(response);
                    boolean isError = jObj.getBoolean("error");
                    if (!isError)
                    {
                        // Cards and both percents are reset before the loop, so a response with no
                        // cards leaves the card list empty and tax and service at zero.
                        cards.clear();
                        // This local logo is the file name string and hides the bitmap field of
                        // the same name.
                        String logo = "";
                        String ig = "";
                        String fb = "";
                        taxPercent = 0;
                        servicePercent = 0;

                        JSONArray list_card = (JSONArray) jObj.get("kartu");
                        for (int i = 0; i < list_card.length(); i++)
                        {
                            JSONObject res = (JSONObject) list_card.get(i);
                            String id_kartu = (String) res.getString("id_kartu");
                            String nama_kartu = (String) res.getString("nama_kartu");
                            String charge = (String) res.getString("charge");
                            // Tax, service and social data are repeated on every card row, and the
                            // last row's values are the ones kept.
                            taxPercent = Double.parseDouble(res.getString("tax"));
                            servicePercent = Double.parseDouble(res.getString("service"));
                            // The spinner shows the name with its charge, such as Debit (2%),
                            // while the charge alone is kept for the calculations.
                            cards.add(new CardModel(id_kartu, nama_kartu + " (" + charge + "%)", charge));
                            ig = res.getString("ig");
                            fb = res.getString("fb");
                            logo = res.getString("logo");
                        }
                        sessionManager.updateRestaurantSocial(restaurantId, ig, fb, logo);
                        // Opened only here, once cards and percents are filled, since the dialog
                        // and its listeners read them straight away.
                        showPayDialog();
                    }
                    else
                    {
                        String errorMsg = jObj.getString("error_msg");
                        Toast.makeText(getApplicationContext(),
                                errorMsg, Toast.LENGTH_LONG).show();
                    }
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                Toast.makeText(getApplicationContext(), "Please check your internet connection.",
                        Toast.LENGTH_SHORT).show();
                hideProgress();
            }
        })
        {
            @Override
            protected Map<String, String> getParams()
            {
                Map<String, String> params = new HashMap<>();
                params.put("id_resto", restaurantId);

                return params;
            }
        };

        AppController.getInstance().addToRequestQueue(strReq, "req_getCardTaxService");
    }
    /**
     * Loads the cashier's transactions into the list, which the caller has already cleared, and
     * totals their amounts. It draws the view after the try block, so an error response or bad
     * JSON still shows the list as it stands.
     */
    private void loadTransactions()
    {
        progressDialog.setMessage("Load transaction ...");
        showProgress();

        Request<String> strReq = new StringRequest(
                Request.Method.POST, ApiUrls.GET_TRANSACTIONS_URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                hideProgress();
                try
                {
                    JSONObject jObj = new JSONObject(response);
                    boolean isError = jObj.getBoolean("error");
                    if (!isError)
                    {
                        // The total is reset only on success, before the rows are summed again.
                        grandTransactionTotal = 0;
                        JSONArray transaction = (JSONArray) jObj.get("transaction");
                        for (int i = 0; i < transaction.length(); i++)
                        {

                            JSONObject res = (JSONObject) transaction.get(i);
                            String idTransaction = (String) res.getString("id_transaction");
                            String idUser = (String) res.getString("id_user");
                            String tableNo = res.getString("noTable");
                            String tax = (String) res.getString("tax");
                            double taxValue = Double.parseDouble(tax);
                            String service = (String) res.getString("service");
                            double serviceValue = Double.parseDouble(service);
                            String disc = (String) res.getString("disc");
                            double discValue = Double.parseDouble(disc);
                            String disc_nota = (String) res.getString("disc_nota");
                            double discNotaValue = Double.parseDouble(disc_nota);
                            String billValue = (String) res.getString("total_bill");
                            double bill = Double.parseDouble(billValue);
                            String chargeValue = (String) res.getString("charge");
                            double charge = Double.parseDouble(chargeValue);
                            // A row's amount is the bill minus both discounts plus service, tax
                            // and charge. Example: 100000 − 10000 − 0 + 4500 + 9450 + 0 = 103950.
                            double nominal = (bill - discValue - discNotaValue + serviceValue + taxValue + charge);
                            String status = (String) res.getString("status");
                            String date = (String) res.getString("date");
                            String tunai = (String) res.getString("tunai");
                            String kartu = (String) res.getString("kartu");
                            String kembali = (String) res.getString("kembali");
                            String idKartu = (String) res.getString("id_kartu");
                            grandTransactionTotal = grandTransactionTotal + nominal;
                            // The computed amount is stored as the row's total, and
                            // setTransactionUnpaid later subtracts that value from the grand
                            // total.
                            transactions.add(new CashierTransaction(idTransaction, idUser, tableNo, nominal, status,
                                            date, taxValue, serviceValue, discValue, tunai, kartu, kembali, idKartu));
                        }
                    }
                    else
                    {
                        String errorMsg = jObj.getString("error_msg");
                        Toast.makeText(getApplicationContext(),
                                errorMsg, Toast.LENGTH_LONG).show();
                    }
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
                showTransactions();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                Toast.makeText(getApplicationContext(), "Please check your internet connection.",
                        Toast.LENGTH_SHORT).show();
                hideProgress();
            }
        })
        {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("id_cashier", cashierId);

                return params;
            }
        };

        AppController.getInstance().addToRequestQueue(strReq, "req_getListTransaction");
    }
    /**
     * Checking isShowing first makes repeat calls harmless, because each request callback hides
     * the dialog on its own.
     */
    private void hideProgress() {
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
    /**
     * Clears the login flag and the stored user before opening the login screen and finishing this
     * one, so back does not return here.
     */
    private void logout() {
        settings.setLoggedIn(false);
        sessionManager.deleteUsers();
        startActivity(new Intent(this, LoginActivity.class));
        finish();
    }
    /**
     * Loads the saved order's print data by its id. It refills the four print lists and the
     * customer fields, then opens the print options.
     */
    private void loadBookingDetail(String hId)
    {
        pendingDetails.clear();
        progressDialog.setMessage("Wait a moment ...");
        showProgress();

        Request<String> strReq = new StringRequest(
                Request.Method.POST, ApiUrls.GET_DETAIL_TRANSACTION_URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                hideProgress();

                try {
                    JSONObject jObj = new JSONObject(response);
                    // The response must carry cetak even when error is true. Without it, control
                    // jumps straight to the JSONException handler, which only logs.
                    JSONArray cetak = jObj.getJSONArray("cetak");

                    boolean isError = jObj.getBoolean("error");
                    if (!isError) {
                        //clear list order
                        directItems.clear();
                        // The print lists are cleared only on success, so a failed load keeps the
                        // previous order's data.
                        bookingItems.clear();
                        bookingDiscounts.clear();
                        bookingTotals.clear();
                        // get list item booking order
                        JSONObject bookItems = cetak.getJSONObject(0);
                        // cetak is positional: index 0 holds book, 1 disc_book, 2 waiter and 3
                        // akhir. A different order or a missing entry throws JSONException.
                        JSONArray booking = bookItems.getJSONArray("book");
                        for (int i = 0; i < booking.length(); i++) {
                            JSONObject res = booking.getJSONObject(i);
                            String id = (String) res.getString("id_menu");
                            String name = (String) res.getString("menuName");
                            String quantity = (String) res.getString("qty");
                            String price = (String) res.getString("price");
                            String pricePromo = (String) res.getString("price_promo");
                            String statusPromo = (String) res.getString("status_promo");
                            bookingItems.add(new BookingOrderItem(id, name, quantity, price, pricePromo, statusPromo));
                            // These fields are overwritten on each booking row, so the last row's
                            // customer and delivery data wins. With no booking rows they keep the
                            // earlier values.
                            customerName = (String) res.getString("nama_cust");
                            customerPhone = (String) res.getString("hp_cust");
                            bookingMethod = (String) res.getString("metode_booking");
                            deliveryDate = (String) res.getString("delivery_date");
                            deliveryTime = (String) res.getString("delivery_time");
                            deliveryAddress = (String) res.getString("delivery_address");
                        }
                        // get discount
                        JSONObject bookDisc = cetak.getJSONObject(1);
                        JSONArray discount = bookDisc.getJSONArray("disc_book");
                        for (int i = 0; i < discount.length(); i++) {
                            JSONObject res = discount.getJSONObject(i);
                            String totalDisc = (String) res.getString("total_disc");
                            String total = (String) res.getString("total");
                            String subtotal = (String) res.getString("sub_total");
                            bookingDiscounts.add(new DiscountSummary(totalDisc, total, subtotal));
                        }
                        // get waiter order
                        JSONObject waiter = cetak.getJSONObject(2);
                        JSONArray waiters = waiter.getJSONArray("waiter");
                        for (int i = 0; i < waiters.length(); i++) {
                            JSONObject res = waiters.getJSONObject(i);
                            String id = (String) res.getString("id_menu");
                            String name = (String) res.getString("menuName");
                            String quantity = (String) res.getString("qty");
                            String price = (String) res.getString("price");
                            String pricePromo = (String) res.getString("price_promo");
                            String statusPromo = (String) res.getString("status_promo");
                            directItems.add(new DirectOrderItem(id, name, quantity, price, pricePromo, statusPromo));
                        }
                        // get last total, tax, etc
                        JSONObject akhir = cetak.getJSONObject(3);
                        JSONArray totals = akhir.getJSONArray("akhir");
                        for (int i = 0; i < totals.length(); i++) {
                            JSONObject res = totals.getJSONObject(i);
                            String totalWaiter = (String) res.getString("total_waiter");
                            String total = (String) res.getString("total");
                            String disc = (String) res.getString("disc");
                            String taxService = (String) res.getString("tax_service");
                            String charge = (String) res.getString("charge");
                            String grand = (String) res.getString("grant_total");
                            String bayar = (String) res.getString("bayar");
                            String kembali = (String) res.getString("kembali");
                            bookingTotals.add(new OrderTotals(totalWaiter, total, disc, taxService, charge, grand, bayar, kembali));
                        }
                        // for printing
                        showPrintOptionsDialog();
                    } else {
                        String errorMsg = jObj.getString("error_msg");
                        Toast.makeText(getApplicationContext(),
                                errorMsg, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                Toast.makeText(getApplicationContext(), "Please check your internet connection.",
                        Toast.LENGTH_SHORT).show();
                hideProgress();
            }
        })
        {
            @Override
            protected Map<String, String> getParams()
            {
                Map<String, String> params = new HashMap<>();
                params.put("id_h", hId);

                return params;
            }
        };

        AppController.getInstance().addToRequestQueue(strReq, "req_getDetailTransaction");
    }
    /**
     * Posts the payment, sending each argument under its server key; for example, cash goes as
     * tunai and card as kartu. On success it loads the saved order's details for printing using
     * the returned last_id.
     */
    final void savePayment(final String total, final String disc, final String cash,
                           final String card, final String cardId, final String tax,
                           final String service, final String charge, final String persenCharge,
                           final String discNota)
    {
        progressDialog.setMessage("Wait a moment ...");
        showProgress();

        Request<String> strReq = new StringRequest(
                Request.Method.POST, ApiUrls.SAVE_PAYMENT_URL, new Response.Listener<String>()
        {
            @Override
            public void onResponse(String response)
            {
                hideProgress();
                try
                {
                    JSONObject jObj = new JSONObject(response);
                    boolean isError = jObj.getBoolean("error");
                    // last_id is read before the error flag, so a response without it goes to the
                    // JSON error toast even when the server reported success.
                    String lastId = jObj.getString("last_id");
                    if (!isError)
                    {
                        // get detail transaction
                        loadBookingDetail(lastId);
                    }
                    else
                    {
                        String errorMsg = jObj.getString("error_msg");
                        Toast.makeText(getApplicationContext(),
                                errorMsg, Toast.LENGTH_LONG).show();
                    }
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), "Json error: " + e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error)
                    {
                        Toast.makeText(getApplicationContext(), "Please check your internet connection.", Toast.LENGTH_SHORT).show();
                        hideProgress();
                    }
                })
        {
            @Override
            protected Map<String, String> getParams()
            {
                Map<String, String> params = new HashMap<>();
                params.put("total", total);
                params.put("disc", disc);
                params.put("tunai", cash);
                params.put("kartu", card);
                params.put("id_kartu", cardId);
                params.put("tax", tax);
                params.put("service", service);
                params.put("charge", charge);
                // The cashier id comes from the field set in onCreate, not from the arguments.
                params.put("id_cashier", cashierId);
                params.put("persen_charge", persenCharge);
                params.put("disc_nota", discNota);

                return params;
            }
        };
        // Volley waits up to 50000 ms and retries once. With a multiplier of 1.0 the timeout grows
        // by its own length, so the retry may wait 100000 ms.
        strReq.setRetryPolicy(new DefaultRetryPolicy(50000,
                1,
                1.0F));
        AppController.getInstance().addToRequestQueue(strReq, "req_save_payment");
    }
    /**
     * The name must be read first, since findPrinterDevice matches against it, and
     * findPrinterDevice must run before connectSocket, which uses printerDevice. If no device was
     * found, connectSocket fails and shows its printer toast.
     */
    final void initPrinter()
    {
        printerName = savedPrinterName = settings.getPrinterCashier();
        findPrinterDevice();
        connectSocket();
    }
    /**
     * The isShowing check keeps a second request from showing the dialog twice.
     */
    private void showProgress() {
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    // add items into spinner dynamically
    public void addItemsOnSpinnerCardType(View view)
    {
        // Fills the card-type spinner from cards and recomputes the charge whenever a card is
        // picked. It relies on paymentMethodSpinner already being set, which showPayDialog does by
        // calling addItemsOnSpinnerPaymentMethod first.
        cardTypeSpinner = view.findViewById(R.id.spinnerCardType);
        ArrayAdapter<CardModel> dataAdapter = new ArrayAdapter<CardModel>(this,android.R.layout.simple_spinner_item, cards);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        cardTypeSpinner.setAdapter(dataAdapter);

        final EditText cashText = view.findViewById(R.id.etCash);
        final EditText cardText = view.findViewById(R.id.etCard);
        final TextView cardChargeText = view.findViewById(R.id.tvCardCharge);
        final TextView cashbackText = view.findViewById(R.id.tvCashback);
        final TextView grandTotalText = view.findViewById(R.id.tvGrandTotal);

        // When Cash is selected, neither branch matches, so picking a card changes nothing.
        cardTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            private boolean isCashEmpty() {
                return cashText.getText().toString().trim().equals("");
            }

            private boolean isCardEmpty() {
                return cardText.getText().toString().trim().equals("");
            }

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if(paymentMethodSpinner.getSelectedItem().equals("Card"))
                {// jika pembayaran dengan card
                    // total_before_tax already includes service and tax, and the card charge is a
                    // percent of that net amount. Example: 103950 at 2% gives a charge of 2079, a
                    // grand total of 106029 and a label of 2.079,00.
                    Double total_before_tax = subtotal - discountAmount + serviceAmount + taxAmount;
                    cardChargeAmount = (total_before_tax * Double.parseDouble(cards.get(position).getCharge()) / 100);
                    grandTotal = (subtotal - discountAmount) + serviceAmount + taxAmount + cardChargeAmount;

                    cardChargeText.setText(currencyFormat.format(cardChargeAmount));
                    grandTotalText.setText(currencyFormat.format(grandTotal));
                    // The card field gets the whole grand total, because a card-only payment has
                    // no cash part.
                    cardText.setText(currencyFormat.format(grandTotal));
                    if(isCardEmpty())
                    {
                        changeAmount = 0;
                        cashbackText.setText(currencyFormat.format(changeAmount));
                    }
                    else
                    {
                        changeAmount = 0;
                        if(changeAmount < 1)
                        {
                            cashbackText.setText("0");
                        }
                        else
                        {
                            cashbackText.setText(String.valueOf(currencyFormat.format(changeAmount)));
                        }
                    }
                }
                else if(paymentMethodSpinner.getSelectedItem().equals("Cash & Card"))
                {
                    // This uses the same three cases as the text watcher, but takes the percent
                    // from the newly selected position rather than asking the spinner.
                    if(!isCardEmpty() && !isCashEmpty())
                    {
                        Double cash = Double.parseDouble(cashText.getText().toString().trim());
                        Double card = subtotal - discountAmount + serviceAmount + taxAmount - cash;
                        cardChargeAmount = (card * Double.parseDouble(cards.get(position).getCharge()) / 100);
                        grandTotal = (subtotal - discountAmount) + serviceAmount + taxAmount + cardChargeAmount;
                        changeAmount = 0;
                        cardText.setText(currencyFormat.format(card + cardChargeAmount));
                    }
                    else if(!isCardEmpty() && isCashEmpty())
                    {
                        Double cash = 0.0;
                        Double card = subtotal - discountAmount + serviceAmount + taxAmount - cash;
                        cardChargeAmount = (card * Double.parseDouble(cards.get(position).getCharge()) / 100);
                        grandTotal = (subtotal - discountAmount) + serviceAmount + taxAmount + cardChargeAmount;
                        changeAmount = 0;
                        cardText.setText(currencyFormat.format(card + cardChargeAmount));
                    }
                    else if(isCardEmpty() && !isCashEmpty())
                    {
                        Double cash = Double.parseDouble(cashText.getText().toString().trim());
                        Double card = subtotal - discountAmount + serviceAmount + taxAmount - cash;
                        cardChargeAmount = (card * Double.parseDouble(cards.get(position).getCharge()) / 100);
                        grandTotal = (subtotal - discountAmount) + serviceAmount + taxAmount + cardChargeAmount;
                        changeAmount = 0;
                        cardText.setText(currencyFormat.format(card + cardChargeAmount));
                    }
                    else
                    {
                        // If both amount fields are empty, the labels keep their earlier values.
                        return;
                    }

                    cardChargeText.setText(currencyFormat.format(cardChargeAmount));
                    cashbackText.setText(currencyFormat.format(changeAmount));
                    grandTotalText.setText(currencyFormat.format(grandTotal));
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }
    /**
     * Fills the payment-method spinner and, on each selection, shows the matching input rows and
     * recomputes the totals. Card options stay available only when the restaurant has card types.
     */
    public void addItemsOnSpinnerPaymentMethod(View view)
    {
        paymentMethodSpinner = view.findViewById(R.id.spinnerPaymentMethod);
        // The order fixes the positions: 0 is Cash, which setSelection(0) below falls back to.
        final List<String> list = new ArrayList<>();
        list.add("Cash");
        list.add("Card");
        list.add("Cash & Card");
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(
                this,
                android.R.layout.simple_spinner_item,
                list
        );
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        paymentMethodSpinner.setAdapter(dataAdapter);

        // These rows are shown or hidden per method: Cash shows only the cash row, Card shows card
        // type, card and charge, and Cash & Card shows all four.
        LinearLayout rowCardType = view.findViewById(R.id.rowCardType);
        LinearLayout rowCard = view.findViewById(R.id.rowCard);
        LinearLayout rowCash = view.findViewById(R.id.rowCash);
        LinearLayout rowCardCharge = view.findViewById(R.id.rowCardCharge);
        final EditText discountText = view.findViewById(R.id.etDisc);
        final TextView serviceText = view.findViewById(R.id.tvService);
        final TextView taxText = view.findViewById(R.id.tvTax);
        final EditText cashText = view.findViewById(R.id.etCash);
        final EditText cardText = view.findViewById(R.id.etCard);
        final TextView cardChargeText = view.findViewById(R.id.tvCardCharge);
        final TextView cashbackText = view.findViewById(R.id.tvCashback);
        final TextView grandTotalText = view.findViewById(R.id.tvGrandTotal);
        paymentMethodSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            private boolean isCashEmpty()
            {
                return cashText.getText().toString().trim().equals("");
            }
            private boolean isCardEmpty()
            {
                return cardText.getText().toString().trim().equals("");
            }
            private boolean hasDiscount()
            {
                return !discountText.getText().toString().trim().equals("");
            }

            @SuppressLint("SetTextI18n")
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
            {
                // The position is mapped back through the same list the adapter uses, so the
                // switch matches the displayed text.
                String selectedItemText = list.get(position);
                switch (selectedItemText)
                {
                    case "Cash":
                        rowCardType.setVisibility(View.GONE);
                        rowCardCharge.setVisibility(View.GONE);
                        rowCard.setVisibility(View.GONE);
                        rowCash.setVisibility(View.VISIBLE);
                        if(hasDiscount())
                        {
                            discountPercent = Double.parseDouble(discountText.getText().toString().trim());
                        }
                        else
                        {
                            discountPercent = 0;
                        }

                        discountAmount = subtotal * discountPercent / 100;
                        serviceAmount = (subtotal - discountAmount) * servicePercent / 100;
                        taxAmount = (subtotal - discountAmount + serviceAmount) * taxPercent / 100;
                        grandTotal = (subtotal - discountAmount) + serviceAmount + taxAmount;
                        serviceText.setText("(" + servicePercent + "%) " + currencyFormat.format(serviceAmount));
                        taxText.setText("(" + taxPercent + "%) " + currencyFormat.format(taxAmount));
                        grandTotalText.setText(currencyFormat.format(grandTotal));
                        if(!isCashEmpty())
                        {
                            // Change is cash minus grand total, for example 110000 − 103950 =
                            // 6050.
                            changeAmount = Double.parseDouble(cashText.getText().toString().trim()) - grandTotal;
                            cashbackText.setText(currencyFormat.format(changeAmount));
                        }
                        else
                        {
                            cashbackText.setText(currencyFormat.format(0));
                        }
                        break;
                    case "Card":
                        // A first card whose id is the text null marks a restaurant without card
                        // payment. An empty cards list makes get(0) throw here.
                        if(!cards.get(0).getId().equals("null"))
                        {
                            rowCardType.setVisibility(View.VISIBLE);
                            rowCardCharge.setVisibility(View.VISIBLE);
                            rowCard.setVisibility(View.VISIBLE);
                            rowCash.setVisibility(View.GONE);
                            if(hasDiscount())
                            {
                                discountPercent = Double.parseDouble(discountText.getText().toString().trim());
                            }
                            else
                            {
                                discountPercent = 0;
                            }

                            discountAmount = subtotal * discountPercent / 100;
                            serviceAmount = ((subtotal - discountAmount) * servicePercent / 100);
                            taxAmount = ((subtotal - discountAmount + serviceAmount) * taxPercent / 100);
                            // The charge label is in German format, for example 1.079,00, and is
                            // turned into 1079.00 before parsing. The label must already hold a
                            // formatted number.
                            cardChargeAmount = Double.parseDouble(cardChargeText.getText().toString().trim().replace(".","").replace(",","."));
                            grandTotal = 0;
                            grandTotal = (subtotal - discountAmount) + serviceAmount + taxAmount + cardChargeAmount;
                            serviceText.setText("(" + servicePercent + "%) " + currencyFormat.format(serviceAmount));
                            taxText.setText("(" + taxPercent + "%) " + currencyFormat.format(taxAmount));
                            grandTotalText.setText(currencyFormat.format(grandTotal));
                            cardText.setText(currencyFormat.format(grandTotal));
                            if(!isCardEmpty())
                            {
                                changeAmount = 0;
                                if(changeAmount < 1)
                                {
                                    cashbackText.setText("0");
                                }
                                else
                                {
                                    cashbackText.setText(String.valueOf(currencyFormat.format(changeAmount)));
                                }
                            }
                            else
                            {
                                cashbackText.setText(currencyFormat.format(0));
                            }
                        }
                        else
                        {
                            Toast.makeText(HomeCashierActivity.this, "Your resto is not support card payment.", Toast.LENGTH_SHORT).show();
                            // Switching back to Cash triggers this listener again with position 0,
                            // so the Cash case redraws the rows and totals.
                            paymentMethodSpinner.setSelection(0);
                        }

                        break;
                    case "Cash & Card":
                        if(!cards.get(0).getId().equals("null"))
                        {
                            rowCardType.setVisibility(View.VISIBLE);
                            rowCard.setVisibility(View.VISIBLE);
                            rowCash.setVisibility(View.VISIBLE);
                            rowCardCharge.setVisibility(View.VISIBLE);
                            if(hasDiscount())
                            {
                                discountPercent = Double.parseDouble(discountText.getText().toString().trim());
                            }
                            else
                            {
                                discountPercent = 0;
                            }

                            discountAmount = subtotal * discountPercent / 100;
                            serviceAmount = ((subtotal - discountAmount) * servicePercent / 100);
                            taxAmount = ((subtotal - discountAmount + serviceAmount) * taxPercent / 100);
                            // The charge percent comes from the card spinner's current selection.
                            int selectedCardPosition = cardTypeSpinner.getSelectedItemPosition();
                            Double cardChargePercent = Double.parseDouble(cards.get(selectedCardPosition).getCharge());

                            serviceText.setText("(" + servicePercent + "%) " + currencyFormat.format(serviceAmount));
                            taxText.setText("(" + taxPercent + "%) " + currencyFormat.format(taxAmount));
                            if(!isCardEmpty() && !isCashEmpty())
                            {
                                Double cash = Double.parseDouble(cashText.getText().toString().trim());
                                Double card = subtotal - discountAmount + serviceAmount + taxAmount - cash;
                                cardChargeAmount = (card * cardChargePercent / 100);
                                grandTotal = (subtotal - discountAmount) + serviceAmount + taxAmount + cardChargeAmount;
                                changeAmount = 0;
                                cardText.setText(currencyFormat.format(card + cardChargeAmount));
                            }
                            else if(!isCardEmpty() && isCashEmpty())
                            {
                                Double cash = 0.0;
                                Double card = subtotal - discountAmount + serviceAmount + taxAmount - cash;
                                cardChargeAmount = (card * cardChargePercent / 100);
                                grandTotal = (subtotal - discountAmount) + serviceAmount + taxAmount + cardChargeAmount;
                                changeAmount = 0;
                                cardText.setText(currencyFormat.format(card + cardChargeAmount));
                            }
                            else if(isCardEmpty() && !isCashEmpty())
                            {
                                Double cash = Double.parseDouble(cashText.getText().toString().trim());
                                Double card = subtotal - discountAmount + serviceAmount + taxAmount - cash;
                                cardChargeAmount = (card * cardChargePercent / 100);
                                grandTotal = (subtotal - discountAmount) + serviceAmount + taxAmount + cardChargeAmount;
                                changeAmount = 0;
                                cardText.setText(currencyFormat.format(card + cardChargeAmount));
                            }
                            else
                            {
                                return;
                            }

                            cardChargeText.setText(currencyFormat.format(cardChargeAmount));
                            cashbackText.setText(currencyFormat.format(changeAmount));
                            grandTotalText.setText(currencyFormat.format(grandTotal));
                        }
                        else
                        {
                            Toast.makeText(HomeCashierActivity.this, "Your resto is not support card payment.", Toast.LENGTH_SHORT).show();
                            paymentMethodSpinner.setSelection(0);
                        }

                        break;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent)
            {
            }
        });
    }
    /**
     * Starts a thread that polls the printer's input stream and splits what it reads into lines.
     * The Handler binds to the calling thread's Looper, so this must run on a thread that has one;
     * otherwise the constructor throws and the catch below only logs it.
     */
    void startReading()
    {
        try
        {
            final Handler handler = new Handler();
            // The line delimiter is byte 10, the ASCII line feed.
            final byte delimiter = 10;
            // Both the flag and the fill count are reset so a reconnect starts with a new buffer
            // and a running loop.
            stopReading = false;
            bufferCount = 0;
            readBuffer = new byte[1024];
            readerThread = new Thread(new Runnable()
            {
                public void run()
                {
                    while (!Thread.currentThread().isInterrupted() && !stopReading)
                    {
                        try
                        {
                            // The loop checks available() before reading so that read does not
                            // block. The thread therefore notices stopReading and interruption
                            // between polls.
                            int byteAvailable = inputStream.available();
                            if (byteAvailable > 0)
                            {
                                byte[] packetBytes = new byte[byteAvailable];
                                inputStream.read(packetBytes);
                                for (int i = 0; i < byteAvailable; i++)
                                {
                                    byte b = packetBytes[i];
                                    if (b == delimiter)
                                    {
                                        // The completed line is copied out and the fill count is
                                        // reset, so the next line starts at the front of the
                                        // buffer.
                                        byte[] encodedBytes = new byte[bufferCount];
                                        System.arraycopy(readBuffer, 0, encodedBytes, 0, encodedBytes.length);
                                        bufferCount = 0;

                                        handler.post(new Runnable()
                                        {
                                            @Override
                                            public void run()
                                            {
                                                // a complete line from the printer is not handled
                                            }
                                        });
                                    }
                                    else
                                    {
                                        // The buffer holds 1024 bytes. A longer run without a line
                                        // feed throws ArrayIndexOutOfBoundsException, which the
                                        // IOException catch does not cover, so the thread ends.
                                        readBuffer[bufferCount++] = b;
                                    }
                                }
                            }
                        }
                        catch (IOException ex)
                        {
                            // A read failure, such as a closed socket, ends the loop.
                            stopReading = true;
                        }
                    }
                }
            });
            readerThread.start();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    /**
     * Ends the printer session. It stops the reader loop before closing the streams and socket. If
     * any close throws, for example because no connection was ever made, the rest is skipped and
     * connected keeps its old value.
     */
    void closePrinter()
    {
        try
        {
            stopReading = true;
            outputStream.close();
            inputStream.close();
            socket.close();
            connected = false;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    /**
     * Looks for a paired device whose name exactly equals printerName. printerDevice is only ever
     * assigned, so when no device matches it keeps whatever an earlier search found.
     */
    void findPrinterDevice()
    {
        try
        {
            bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

            if (bluetoothAdapter == null)
            {
                Toast.makeText(getApplicationContext(), "No bluetooth adapter available", Toast.LENGTH_SHORT).show();
            }

            // Request code 0 has no case in onActivityResult. The search below runs at once,
            // without waiting for the user's answer.
            if (!bluetoothAdapter.isEnabled())
            {
                Intent enableBluetooth = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(enableBluetooth, 0);
            }

            Set<BluetoothDevice> pairedDevices = bluetoothAdapter.getBondedDevices();
            if (pairedDevices.size() > 0)
            {
                for (BluetoothDevice device : pairedDevices)
                {
                    // The comparison is case-sensitive and whole-name, so the saved name must
                    // match the paired device's name exactly.
                    if (device.getName().equals(printerName))
                    {
                        printerDevice = device;
                        break;
                    }
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    /**
     * Handles results from the add-bill screen started with request code 4. Any other request code
     * only reaches the super call.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        switch(requestCode)
        {
            case (4) :
                // Only a RESULT_ONE_BILL result adds a bill, and the returned Intent must then
                // carry the bill extras.
                if(resultCode == HomeCashierAddBillActivity.RESULT_ONE_BILL)
                {
                    String transactionId = data.getStringExtra("id_transaction");
                    String userId = data.getStringExtra("id_user");
                    String tableNo = data.getStringExtra("noTable");
                    // Missing numeric extras default to 1.
                    double total = data.getDoubleExtra("total_bill", 1);
                    String status = data.getStringExtra("status");
                    String date = data.getStringExtra("date");
                    double tax = data.getDoubleExtra("tax", 1);
                    double service = data.getDoubleExtra("service", 1);
                    double disc = data.getDoubleExtra("disc", 1);
                    String tunai = data.getStringExtra("tunai");
                    String kartu = data.getStringExtra("kartu");
                    String kembali = data.getStringExtra("kembali");
                    String idkartu = data.getStringExtra("id_kartu");
                    double grandtotal = data.getDoubleExtra("grand_bill", 1);
                    String bookingmethod = data.getStringExtra("metode_booking");
                    String deliverydate = data.getStringExtra("delivery_date");
                    String deliverytime = data.getStringExtra("delivery_time");
                    // The address is read under the key deliviery_address, spelled as the add-bill
                    // screen must send it.
                    String deliveryaddress = data.getStringExtra("deliviery_address");
                    bills.add(new BillItem(transactionId, userId, tableNo, total,
                            status, date, tax, service, disc, tunai, kartu, kembali,
                            idkartu, grandtotal, bookingmethod, deliverydate, deliverytime,
                            deliveryaddress));
                    // The containers are emptied before showBills so the updated list replaces the
                    // old view.
                    contentLinear.removeAllViews();
                    contentRelative.removeAllViews();
                    showBills();
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
    /**
     * Each choice asks for confirmation first and acts only on yes. The row index is captured
     * before the dialog, so the list must not change while it is open.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item)
    {
        // The item's order is used as the row index into transactions or bills, so it must equal
        // the clicked row's position.
        final int position = item.getOrder();
        switch (item.getItemId())
        {
            case (R.id.pilihan_hapus_transaction_cashier) :
                AlertDialog.Builder builder_delete = new AlertDialog.Builder(this);
                builder_delete.setTitle("Confirm");
                builder_delete.setMessage("Are you sure want to delete this transaction?");
                builder_delete.setIcon(android.R.drawable.ic_dialog_alert);
                builder_delete.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        deleteTransaction(position);
                    }
                });
                builder_delete.setNegativeButton(android.R.string.no, null);
                builder_delete.show();
                break;
            case (R.id.pilihan_unpaid_transaction_cashier) :
                AlertDialog.Builder builder_unpaid = new AlertDialog.Builder(this);
                builder_unpaid.setTitle("Confirm");
                builder_unpaid.setMessage("Are you sure want to unpaid this transaction?");
                builder_unpaid.setIcon(android.R.drawable.ic_dialog_alert);
                builder_unpaid.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        setTransactionUnpaid(position);
                    }
                });
                builder_unpaid.setNegativeButton(android.R.string.no, null);
                builder_unpaid.show();
                break;
            case (R.id.pilihan_hapus_list_bill_cashier) :
                AlertDialog.Builder builder_remove = new AlertDialog.Builder(this);
                builder_remove.setTitle("Confirm");
                // The confirmation message shows the bill's table number, read from bills at the
                // same index.
                builder_remove.setMessage("Are you sure want to remove Table " + bills.get(position).getTableNo() + "?");
                builder_remove.setIcon(android.R.drawable.ic_dialog_alert);
                builder_remove.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        removeBill(position);
                    }

                });
                builder_remove.setNegativeButton(android.R.string.no, null);
                builder_remove.show();
                break;
        }

        // The super result is returned even for handled items.
        return super.onContextItemSelected(item);
    }
    /**
     * Sets up the screen in dependency order. The user store and preferences come first for the
     * login check, followed by the printer helper, progress dialog, user ids, lists and views.
     * Selecting the bill tab comes last, because it starts a request whose callbacks use all of
     * them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_cashier);
        // SqLite database handler
        sessionManager = new SpeedRestoDbHelper(getApplicationContext());
        // session manager
        settings = new LoginPrefs(getApplicationContext());
        // check logged in user
        if (!settings.isLoggedIn())
        {
            // logout finishes the activity and deletes the stored user, so onCreate stops there.
            logout();
            return;
        }
        // initialize printer
        printerHelper = new PrintHelper(this);
        // check versioning
        String currVersion = settings.getVersion();
        // The version stored in preferences is passed to PrintHelper's check.
        printerHelper.checkVersion(currVersion);
        // toolbar
        toolbar = findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);
        // progress dialog
        progressDialog = new ProgressDialog(this);
        // The progress dialog cannot be cancelled, so it stays up until a callback hides it.
        progressDialog.setCancelable(false);
        // user info
        HashMap<String, String> user = sessionManager.getUser();
        // These ids go into the request parameters. They are read once, so a different user needs
        // a new activity.
        restaurantId = user.get("id_restaurant");
        cashierId= user.get("id_cashier");
        // arraylist
        transactions = new ArrayList<>();
        pendingDetails = new ArrayList<>();
        bills = new ArrayList<>();
        cards = new ArrayList<>();
        bookingItems = new ArrayList<>();
        directItems = new ArrayList<>();
        bookingDiscounts = new ArrayList<>();
        bookingTotals = new ArrayList<>();
        // bottom nav
        bottomNav = findViewById(R.id.navigation);
        bottomNav.setOnNavigationItemSelectedListener(navigationListener);
        // content
        contentLinear = findViewById(R.id.content_dinamic_linear);
        contentRelative = findViewById(R.id.content_dinamic_relative);
        // Selecting the bill tab here loads the first screen through the same path as a tap.
        selectNavigationItem(R.id.navigation_bill_cashier);
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_di_cashier, menu);
        return true;
    }
    /**
     * Logout ends the session. The printer item edits the saved printer name that the Pay button
     * and initPrinter read.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case R.id.menu_logout_cashier :
                logout();
                return true;
            case R.id.menu_setting_printer_cashier :
                AlertDialog.Builder builder2 = new AlertDialog.Builder(this);
                View mView2 = getLayoutInflater().inflate(R.layout.default_printer, null);
                final EditText printerText = mView2.findViewById(R.id.printer_cashier);
                // if exist, show saved printer name (if you set)
                String printerName = settings.getPrinterCashier();
                // An existing name is placed in the field so the cashier can edit it.
                if(!printerName.equals(""))
                {
                    printerText.setText(printerName);
                }

                builder2.setView(mView2);
                builder2.setTitle("Printer Setting");
                builder2.setPositiveButton("SAVE", new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int id)
                    {
                        // Empty input is rejected, and anything else is trimmed before saving.
                        if(!printerText.getText().toString().equals(""))
                        {
                            settings.setPrinterCashier(printerText.getText().toString().trim());
                            Toast.makeText(HomeCashierActivity.this, "Success save printer name.", Toast.LENGTH_SHORT).show();
                        }
                        else
                        {
                            Toast.makeText(HomeCashierActivity.this, "Please fill up field printer name.", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                builder2.setNegativeButton("CANCEL", new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int id)
                    {
                        dialog.cancel();
                    }
                });
                final AlertDialog alertDialog2 = builder2.create();
                alertDialog2.show();
                // Posted so focus and the soft keyboard are requested after the dialog has been
                // shown.
                printerText.post(new Runnable() {
                    @Override
                    public void run() {
                        printerText.requestFocusFromTouch();
                        InputMethodManager lManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        lManager.showSoftInput(printerText, 0);
                    }
                });

                return true;
        }
        return super.onOptionsItemSelected(item);
    }
    /**
     * Opens an RFCOMM socket to printerDevice and keeps both streams. The reader thread is started
     * before connected is set. Any failure, including a null printerDevice, lands in the catch,
     * which shows a printer toast.
     */
    void connectSocket()
    {
        try
        {
            UUID uuid = UUID.fromString("00001101-0000-1000-8000-00805f9b34fb"); //Standard SerialPortService ID
            // The socket's connect call blocks until the printer accepts or the attempt fails.
            socket = printerDevice.createRfcommSocketToServiceRecord(uuid);
            socket.connect();
            outputStream = socket.getOutputStream();
            // The same output stream goes into the static PrintHelper.output field and is kept
            // here for printWhenReady and closePrinter.
            PrintHelper.output = outputStream;
            inputStream = socket.getInputStream();
            // Reading starts only after both streams exist, because the reader thread polls
            // inputStream immediately.
            startReading();
            connected = true;
        }
        catch (Exception e)
        {
            Toast.makeText(getApplicationContext(), "Make sure your printer is ready.", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }
    /**
     * Prints the receipt only for action 1, and other values do nothing. The stream must already
     * be open. A failure partway through is logged, and whatever was written before it stays sent.
     */
    void printWhenReady(String action)
    {
        if(action.equals("1"))
        {
            try
            {
                // These three bytes are written ahead of the receipt, before any of printReceipt's
                // output.
                byte[] textBarOn = { 0x1B, 0x21, 0x03 };
                outputStream.write(textBarOn);
                printReceipt();
                // The flush pushes any buffered receipt bytes out to the printer.
                outputStream.flush();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }
}
