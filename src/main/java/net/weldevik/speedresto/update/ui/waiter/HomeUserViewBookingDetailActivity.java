/*
 * Shows a booking's ordered menus with their totals and takes the booking through to a saved
 * transaction, an optional payment and printing. onCreate loads the booking, its percentages and
 * its amounts from the launching Intent, builds cartItems from orders and renders one of two
 * layouts. Deleting a line posts to the server, then recomputes the totals and re-renders. The
 * ORDER button leads through a table choice (checkTable, then proceedWithTable) to
 * saveTransaction, whose success either prints a self-order slip or opens the print and pay
 * options. The money fields are shared mutable state, and each later step reads them as earlier
 * steps left them.
 */
package net.weldevik.speedresto.update.ui.waiter;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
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
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.booking.order.OrderMenuAdapter;
import app.printer.UsbPrinter;
import app.admin.adapter.TableAdapter;
import app.model2.Booking;
import app.model2.OrderItem;
import app.model2.Table;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.weldevik.speedresto.R;
import net.weldevik.speedresto.app.ApiUrls;
import net.weldevik.speedresto.app.AppController;
import net.weldevik.speedresto.update.helper.ReceiptPrinter;
import net.weldevik.speedresto.update.helper.SpeedRestoDbHelper;
import net.weldevik.speedresto.update.ui.ZoomImageFullscreenActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps all booking, money and dialog state in package-visible fields, so PayButtonListener and
 * PaymentShowListener in the same package read and write them directly instead of receiving
 * copies.
 */
public class HomeUserViewBookingDetailActivity
        extends AppCompatActivity{

    /**
     * Taken from the "self_order" extra. When it is true, a saved transaction ends by printing a
     * customer slip instead of opening the print and pay options.
     */
    boolean selfOrder = false;

    String bookingId, restaurantId, deliveryAddress, deliveryDate, deliveryTime;
    /**
     * Starts as the count of unavailable lines from the Intent. deleteMenu lowers it by one for
     * each removed line whose edition is "U", and ORDER is refused while it is above zero.
     */
    int unavailableMenuCount;
    /**
     * These amounts start from Intent extras and are then recomputed in place by deleteMenu and by
     * the payment dialog. Every later request and print reads whatever values those left.
     */
    double total, taxAmount, serviceAmount, discountAmount, grandTotal;

    String customerId;
    String restoId;
    String bookingMethod;

    List<Booking> orders;

    List<OrderItem> cartItems = new ArrayList<>();
    RecyclerView orderRecycler;

    /**
     * typedDiscountPercent and typedDiscountAmount come from the payment dialog's discount field
     * and are kept apart from the booking's own discountPercent and discountAmount. cashPaid is
     * set when PAY is accepted, and change is set by the dialog's text watcher.
     */
    double typedDiscountPercent, typedDiscountAmount,cashPaid,change;
    /**
     * Uses a dot to group thousands and a comma before exactly two decimals, so 1234.5 shows as
     * "1.234,50". The pattern has no required integer digit, so zero shows as ",00".
     */
    final DecimalFormat moneyFormat = new DecimalFormat("#,###.00",new DecimalFormatSymbols(Locale.GERMAN));

    ProgressDialog progressDialog;
    SpeedRestoDbHelper dbHelper;
    EditText discountInput, cashInput;
    TextView cashbackView;
    LinearLayout contentLinear;
    RelativeLayout contentRelative;
    UsbPrinter printer;
    /**
     * Set by the UsbPrinter attach and detach callbacks. saveTransaction prints only when this is
     * true or when ApiUrls.skipPrinterCheck() returns true.
     */
    boolean printerReady = false;

    /**
     * Holds either "def" for no choice or the decimal position in tables passed to selectTable.
     * The code that resolves a table calls Integer.parseInt on it, so it must not be "def" at that
     * point.
     */
    String selectedTable = "def";
    List<Table> tables = new ArrayList<>();
    /**
     * Holds whichever dialog showSelectTableDialog or checkTable created last. The picker's Save
     * and Cancel handlers dismiss the dialog through this field.
     */
    Dialog dialog;
    String waiterId;
    /**
     * Both printers are created on first use and then reused. receiptPrinter prints the final
     * receipt. billPrinter carries a success-toast callback and serves self-orders when USB
     * printing is off.
     */
    ReceiptPrinter receiptPrinter;
    ReceiptPrinter billPrinter;

    final List<String> paymentTypes = new ArrayList<>();
    /**
     * paymentType is the spinner position in paymentTypes: 0 is Customer, 1 is Ledger and 2 is
     * Compliment. It is sent as type_payment, and with Ledger the PAY button accepts any cash
     * amount.
     */
    int paymentType = 0;


    /**
     * Inflates the filled layout into contentRelative when orders has lines, otherwise the empty
     * layout. It only adds views, so any caller that re-renders must first clear contentRelative,
     * as deleteMenu does.
     */
    @SuppressLint("SetTextI18n")
    private void renderBooking(){

        if(orders.size() > 0){
            LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // The include is passed as parent only to get layout params; the view is not attached
            // there. It is added to contentRelative below, and that addView has to come before the
            // lookups, because the TextViews are found through the activity.
            View mView = inflater.inflate(R.layout.activity_home_user_view_booking_detail_not_empty,
                    findViewById(R.id.layout_include_home_user), false);
            mView.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.MATCH_PARENT));
            contentRelative.addView(mView);

            TextView tvGrandTotal = (TextView) this.findViewById(R.id.tvGrandTotal),
                    tvTotal = (TextView) this.findViewById(R.id.tvTotal),
                    tvTax = (TextView) this.findViewById(R.id.tvTax),
                    tvService = (TextView) this.findViewById(R.id.tvService),
                    tvDiscount = (TextView) this.findViewById(R.id.tvDiscount),
                    tvType = (TextView) this.findViewById(R.id.tvType),
                    tvDate = (TextView) this.findViewById(R.id.tvDate),
                    tvAddress = (TextView) this.findViewById(R.id.tvAddress);

            // SET VALUE
            tvGrandTotal.setText(moneyFormat.format(grandTotal));
            // The header shows the stored grandTotal. The other lines add the whole-number
            // percentage in brackets, so a tax of 5000 at 10% reads "Tax : 5.000,00 (10%)".
            tvTotal.setText("Total : " + moneyFormat.format(total));
            tvTax.setText("Tax : "+ moneyFormat.format(taxAmount) + " ("+taxPercent+"%)");
            tvService.setText("Service : "+ moneyFormat.format(serviceAmount)+ " ("+servicePercent+"%)");
            tvDiscount.setText("Discount : "+ moneyFormat.format(discountAmount)+ " ("+discountPercent+"%)");
            String type = "";
            // A method code other than "1", "2" or "3" leaves type empty, and the line shows only
            // "Type : ".
            switch (bookingMethod) {
                case "1":
                    type = "In Resto";
                    break;
                case "2":
                    type = "Take Away";
                    break;
                case "3":
                    type = "Delivery";
                    break;
            }
            tvType.setText("Type : " + type);

            // delivery bookings also show date and address
            if (bookingMethod.equals("3")) {
                // Only delivery, method "3", shows the date, time and address. formatDate expects
                // the stored date to begin with year-month-day.
                tvDate.setText("Date : " + formatDate(deliveryDate) + " ("+deliveryTime + ")");
                tvAddress.setText("Address : " + deliveryAddress);
                tvDate.setVisibility(View.VISIBLE);
                tvAddress.setVisibility(View.VISIBLE);
            }


            // order button
            Button btnSend = (Button) this.findViewById(R.id.btnOrder);
            btnSend.setText("ORDER");

            btnSend.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The count is checked on every click. Once deleting unavailable lines through
                    // the context menu brings it to zero, the next click goes on to table
                    // selection.
                    if(unavailableMenuCount > 0){
                        Toast.makeText(HomeUserViewBookingDetailActivity.this, "List order has an unavailable menu, delete it before click order.", Toast.LENGTH_SHORT)
                                .show();
                    }
                    else{
                        // A new UsbPrinter is created on each accepted click while USB printing is
                        // on. printerReady then follows its callbacks, and saveTransaction later
                        // prints through this same instance.
                        if (ApiUrls.useUsbPrinter()) {
                            printer = new UsbPrinter(HomeUserViewBookingDetailActivity.this, new UsbPrinter.StatusListener() {
                                @Override
                                public void onAttached() {
                                    printerReady = true;
                                }

                                @Override
                                public void onDetached() {
                                    printerReady = false;
                                    Toast.makeText(HomeUserViewBookingDetailActivity.this, "Printer not Ready", Toast.LENGTH_LONG).show();
                                }
                            });
                        }

                        // shows table
                        if (tables.size() > 0) {
                            // When tables are stored locally, the waiter picks one from a grid.
                            // When there are none, showTableDialog asks for a table number to be
                            // typed instead.
                            showSelectTableDialog();
                        }
                        else{
                            showTableDialog();
                        }
                    }
                }
            });

            orderRecycler = (RecyclerView) findViewById(R.id.rv);
            LinearLayoutManager llm = new LinearLayoutManager(getApplicationContext());
            orderRecycler.setLayoutManager(llm);
            // The adapter is given the orders list itself, so removals show up once the screen is
            // re-rendered. Registering the recycler lets a long press on a row open the context
            // menu that onContextItemSelected handles.
            OrderMenuAdapter adapter1 = new OrderMenuAdapter(HomeUserViewBookingDetailActivity.this, orders);
            orderRecycler.setAdapter(adapter1);
            registerForContextMenu(orderRecycler);
        }
        else{
            // With no order lines, only the empty layout is added and no ORDER button is wired.
            LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View mView = inflater.inflate(R.layout.activity_home_user_view_booking_detail_empty,
                    findViewById(R.id.layout_include_home_user), false);
            mView.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.MATCH_PARENT));
            contentRelative.addView(mView);
        }
    }

    /**
     * Asks the server to remove one line from the booking, identified by its series value and the
     * booking id. On success it updates the unavailable count and the totals from the removed
     * line, then rebuilds the cart and the view. index must still point to the same line when the
     * response arrives.
     */
    private void deleteMenu(final int index){
        progressDialog.setMessage("Deleting menu ...");
        showProgress();
        StringRequest strReq = new StringRequest(
                Request.Method.POST, ApiUrls.URL_DELETE_BOOKING_MENU,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        hideProgress();
                        try {
                            // A response that is not JSON, or that lacks a boolean error, goes to
                            // the catch and only shows a toast; nothing local changes.
                            JSONObject jObj = new JSONObject(response);
                            boolean error = jObj.getBoolean("error");

                            if (!error) {
                                int total_price;
                                // Everything in this branch reads orders.get(index), so all of it
                                // must run before the orders.remove further down.
                                if(orders.get(index).edition.equals("U")){
                                    unavailableMenuCount -= 1;
                                }

                                // update total
                                if(orders.get(index).language.equals("1")){
                                    total_price = Integer.parseInt(orders.get(index).author) *  Integer.parseInt(orders.get(index).isbn);
                                }
                                else{
                                    total_price = Integer.parseInt(orders.get(index).author) *  Integer.parseInt(orders.get(index).subtitle);
                                }

                                // Subtracts price times quantity of the removed line; which field
                                // holds price depends on the language flag, matching the two ints
                                // given to OrderItem in buildCartItems. Integer parse, so
                                // non-numeric fields throw.
                                total -= total_price;

                                // update discount amount
                                discountAmount = total * discountPercent / 100;

                                // update service amount
                                serviceAmount = (total - discountAmount) * servicePercent / 100;

                                // update tax amount
                                taxAmount = (total - discountAmount + serviceAmount) * taxPercent / 100;

                                // The amounts chain in order, each built on the last. Example:
                                // total 100000 minus a removed line worth 30000 leaves 70000; a
                                // 10% discount is 7000; 5% service on 63000 is 3150; 10% tax on
                                // 66150 is 6615; grand total = 70000 + 6615 + 3150 - 7000 = 72765.
                                grandTotal = total + taxAmount + serviceAmount - discountAmount;

                                Toast.makeText(getApplicationContext(), "Success deleted " + orders.get(index).title, Toast.LENGTH_SHORT).show();
                                // Removed only after the server confirms, and after its title is
                                // used in the toast; cartItems is rebuilt from the lines left.
                                orders.remove(index);
                                buildCartItems();
                                // Both containers are cleared because renderBooking only adds
                                // views. Without this, the new layout would stack on top of the
                                // old one.
                                contentLinear.removeAllViews();
                                contentRelative.removeAllViews();
                                renderBooking();
                            } else {
                                // Get the error message
                                String errorMsg = jObj.getString("error_msg");
                                Toast.makeText(getApplicationContext(),
                                        errorMsg, Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            // JSON error
                            e.printStackTrace();
                            Toast.makeText(getApplicationContext(), "Json error: " + e.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(getApplicationContext(),
                        "Please check your internet connection.", Toast.LENGTH_SHORT).show();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                // Posting parameters
                Map<String, String> params = new HashMap<String, String>();
                params.put("id_menu", String.valueOf(orders.get(index).series));
                params.put("id_booking", bookingId);
                return params;
            }

        };
        AppController.getInstance().addToRequestQueue(strReq, "req_delete_menu");
    }


    // checks whether the selected table is available
    private void checkTable(final String idMeja, final String ketTable) {

        // Tag used to cancel the request
        String tag_string_req = "req_ceck_update";

        // Asks the server whether the table id is free. The response must carry both error and
        // error_msg, because error_msg is read even on success; if the key is missing, the catch
        // only logs and nothing further happens.
        StringRequest strReq = new StringRequest (Request.Method.POST, ApiUrls.URL_CHECK_TABLE, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d(tag_string_req, "Load check table response: " + response.toString());

                try {
                    JSONObject jObj = new JSONObject(response);
                    final boolean error = jObj.getBoolean("error");
                    final String errorMsg = jObj.getString("error_msg");

                    if (error) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(HomeUserViewBookingDetailActivity.this);
                        builder.setTitle(errorMsg);

                        // The message is chosen by an exact match with the server text "This table
                        // have transaction". Any other error text gets the generic not-available
                        // message.
                        String message = errorMsg.equals("This table have transaction") ?
                                "This table already have transaction. To add another other order from this table, please select 'PROCEED'" :
                                "This table not available. you can skip by select 'PROCEED'";
                        builder.setMessage(message);

                        builder.setPositiveButton("PROCEED", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface arg0, int arg1) {
                                // PROCEED overrides the warning and still uses the selected table.
                                // It resolves the name through selectedTable when clicked; the
                                // picker's Save left that value set.
                                proceedWithTable(tables.get(Integer.parseInt(selectedTable)).getName(), ketTable);
                            }
                        });

                        builder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface arg0, int arg1) {
                                // CANCEL reopens the table picker, which resets selectedTable to
                                // "def" and reloads tables from the database.
                                showSelectTableDialog();
                            }
                        });

                        dialog = builder.create();
                        dialog.show();

                        Toast.makeText(HomeUserViewBookingDetailActivity.this,
                                errorMsg, Toast.LENGTH_LONG).show();
                    }
                    else {
                        // A free table goes straight on with its name and the note typed in the
                        // picker.
                        proceedWithTable(tables.get(Integer.parseInt(selectedTable)).getName(), ketTable);
                    }

                } catch (JSONException e) {
                    // JSON error
                    e.printStackTrace();
                }
            }

        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(tag_string_req, "Load Menu1 Error: " + error.getMessage());
                Toast.makeText(HomeUserViewBookingDetailActivity.this,
                        "Please check your internet connection." ,
                        Toast.LENGTH_SHORT).show();
            }

        }) {

            @Override
            protected Map<String, String> getParams() {
                // Posting parameters to check table url
                Map<String, String> params = new HashMap<String, String>();
                // Only the table id is posted here. The note travels on to saveTransaction as
                // ketTable.
                params.put("id_meja", idMeja);
                return params;
            }

        };


        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, tag_string_req);
    }


    /**
     * Builds a JSON fragment of print commands: one text entry "name (xqty)" per line, plus a
     * second entry for the note unless the note is "-". Every entry ends with a comma, so the
     * caller must follow the fragment with another element. For example, "Tea" x2 becomes
     * {"type":"text","value":"Tea (x2)", "feedline":"1"}, and an empty cart gives "".
     */
    private String buildPrintItems(List<OrderItem> cartItems) {
        StringBuilder itemsBuilder = new StringBuilder();

        for (int i = 0; i < cartItems.size(); i++) {
            itemsBuilder.append("{\"type\":\"text\",\"value\":\""
                            + cartItems.get(i).getMenuName() + " (x" + cartItems.get(i).getQuantity() + ")\", \"feedline\":\"1\"},");

            if (!cartItems.get(i).getNote().equals("-")) {
                itemsBuilder.append("{\"type\":\"text\",\"value\":\""
                                + cartItems.get(i).getNote() + "\", \"feedline\":\"1\"},");
            }
        }
        return itemsBuilder.toString();
    }

    /**
     * Fills tables from the local database, creating dbHelper first if it is missing.
     * showSelectTableDialog reloads the list each time it opens.
     */
    private void loadTables() {
        if (dbHelper == null) {
            this.dbHelper = new SpeedRestoDbHelper(this);
        }
        this.tables = dbHelper.getTables();
    }

    /**
     * Dismisses only when the dialog is showing, so repeated calls or calls with no matching show
     * do nothing.
     */
    private void hideProgress() {
        if (progressDialog.isShowing())
            progressDialog.dismiss();
    }

    /**
     * Reads the logged-in user and restaurant ids from the local database and starts
     * saveTransaction. totalBill is the total before tax, service and discount. While
     * selectedTable is "def", which is the typed-number path, the table id is sent as an empty
     * string.
     */
    private void proceedWithTable(String noTable, String ketTable) {
        HashMap userDetails = dbHelper.getUser();
        String idUser = (String) userDetails.get("id_user");
        double totalBill = total;
        String idResto = (String) userDetails.get("id_restaurant");
        boolean noTableSelected = selectedTable.equals("def");

        String idTable = noTableSelected ? "" : tables.get(Integer.parseInt(selectedTable)).getId();

        saveTransaction(idUser, noTable, String.valueOf(totalBill), idResto, idTable, ketTable);
    }

    /**
     * Posts the payment for a saved transaction. On success it opens the receipt print dialog with
     * paid status 1. The string arguments are what the server receives, while the print dialog
     * reads the shared amount fields directly.
     */
    final void savePayment(final String tableName, final String idTr, final String total,
                           final String disc, final String tunai, final String rounding,
                           final String paymentUsing, final String tax, final String service,
                           final String spareField2, final String spareField3, final String noteDisc) {
        progressDialog.setMessage("Wait a moment ...");
        showProgress();

        Request<String> strReq = new StringRequest(
                Request.Method.POST, ApiUrls.URL_SAVE_PAYMENT,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        hideProgress();

                        try {
                            JSONObject jObj = new JSONObject(response);
                            boolean error = jObj.getBoolean("error");

                            if (!error) {
                                // receiptPrinter is shared with the Print button in
                                // showPrintOptions, so whichever runs first creates it.
                                if (receiptPrinter == null) {
                                    receiptPrinter = new ReceiptPrinter(HomeUserViewBookingDetailActivity.this,
                                            HomeUserViewBookingDetailActivity.this, waiterId);
                                }

                                receiptPrinter.showPrintDialog(tableName, cartItems, HomeUserViewBookingDetailActivity.this.total,
                                        typedDiscountAmount, serviceAmount, taxAmount,
                                        grandTotal, cashPaid, change, discountAmount, idTr,
                                        restaurantId, 1,"");
                            }
                            else {
                                // Get the error message
                                String errorMsg = jObj.getString("error_msg");
                                Toast.makeText(getApplicationContext(),
                                        errorMsg, Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            // JSON error
                            e.printStackTrace();
                            Toast.makeText(getApplicationContext(), "Json error: " + e.getMessage(), Toast.LENGTH_LONG).show();
                        }

                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(getApplicationContext(),
                        "Please check your internet connection." ,
                        Toast.LENGTH_SHORT).show();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                // Posting parameters
                Map<String, String> params = new HashMap<String, String>();
                params.put("id_tr", idTr);
                params.put("id_waiter", waiterId);
                params.put("id_resto", HomeUserViewBookingDetailActivity.this.restoId);

                params.put("total", total);
                params.put("disc", disc);
                params.put("tunai", tunai);
                params.put("tax", tax);
                params.put("service", service);
                params.put("disc_nota",noteDisc);
                params.put("persen_nota",String.valueOf(noteDisc));
                // Percentages are read from the fields when the request is sent. After a
                // Compliment choice, tax and service therefore go out as 0.
                params.put("persen_tax",String.valueOf(HomeUserViewBookingDetailActivity.this.taxPercent));
                params.put("persen_service",String.valueOf(HomeUserViewBookingDetailActivity.this.servicePercent));
                params.put("type_payment",String.valueOf(HomeUserViewBookingDetailActivity.this.paymentType));

                Log.e("inidia persennota", String.valueOf(noteDisc));
                Log.e("inidia persenTax", String.valueOf(HomeUserViewBookingDetailActivity.this.taxPercent));
                Log.e("inidia persenService", String.valueOf(HomeUserViewBookingDetailActivity.this.servicePercent));



                return params;
            }

        };

        // Adding request to request queue
        strReq.setRetryPolicy(new DefaultRetryPolicy(50000, 1, 1.0f));
        // The retry policy set just above gives a 50000 ms timeout and one retry.
        AppController.getInstance().addToRequestQueue(strReq, "req_save_payment");

    }


    // save transaction
    private void saveTransaction(final String idUser, final String noTable,
                                 final String totalBill, final String idResto,
                                 final String idMeja, final String ketTable) {
        // Posts the transaction with the booking, the table, the amounts and the cart lines. Only
        // a response with no error and status "1" goes further: a self-order prints a customer
        // slip, and a waiter order opens showPrintOptions with the returned id_tr. Any other
        // status just closes the progress dialog.
        progressDialog.setMessage("Loading ...");
        showProgress();

        Request<String> strReq = new StringRequest(
                Request.Method.POST, ApiUrls.URL_SAVE_TRANSACTION,
                new Response.Listener<String>() {

                    @Override
                    @SuppressLint("LongLogTag")
                    public void onResponse(String response) {
                        hideProgress();

                        try {
                            JSONObject jObj = new JSONObject(response);
                            boolean error = jObj.getBoolean("error");

                            // check for error node in json
                            if (error) {
                                // Get the error message
                                String errorMsg = jObj.getString("error_msg");
                                Toast.makeText(getApplicationContext(),
                                        errorMsg, Toast.LENGTH_LONG).show();
                            }

                            if (!error) {
                                if (jObj.getString("status").equals("1")) {
                                    String idTr = jObj.getString("id_tr");
                                    if (selfOrder) {
                                        if (ApiUrls.useUsbPrinter()) {
                                            // printer was created in the ORDER click under the
                                            // same useUsbPrinter() condition, so it exists here.
                                            if (printerReady || ApiUrls.skipPrinterCheck()) {
                                                // print the customer order slip
                                                String tableInfo = "TABLE " + noTable + " (CUSTOMER)";

                                                // Assembles the print job as a JSON array: a header
                                                // with the table name, a time entry and a feed, the
                                                // item entries from buildPrintItems, then a waiting
                                                // line and a cut. The fragment's trailing comma is
                                                // closed by the feedline entry that follows it.
                                                String json = "[{\"type\":\"align\",\"value\":\"1\"},{\"type\":\"bitmapText\",\"value\":\""
                                                        + tableInfo
                                                        + "\", \"size\":\"4\"},{\"type\":\"time\"},{\"type\":\"feedline\"},{\"type\":\"align\",\"value\":\"0\"},"
                                                        + buildPrintItems(cartItems)
                                                        + "{\"type\":\"feedline\"},{\"type\":\"align\",\"value\":\"1\"},{\"type\":\"text\",\"value\":\"<<<  PLEASE WAIT YOUR ORDER  >>>\"},"
                                                        + "{\"type\":\"cutting\"}]";

                                                JSONArray jsonArray = new JSONArray(json);

                                                printer.print(jsonArray, new UsbPrinter.Callback() {
                                                    @Override
                                                    public void onFinished() {
                                                        Toast.makeText(HomeUserViewBookingDetailActivity.this, "Success Print", Toast.LENGTH_SHORT).show();
                                                    }
                                                });
                                            } else {
                                                Toast.makeText(HomeUserViewBookingDetailActivity.this, "Printer not Ready", Toast.LENGTH_SHORT).show();
                                            }
                                        } else {
                                            // billPrinter and its success toast are created once
                                            // and reused for later self-orders. Its options
                                            // receive the booking's discountAmount, not a typed
                                            // payment discount.
                                            if (billPrinter == null) {
                                                billPrinter = new ReceiptPrinter(HomeUserViewBookingDetailActivity.this,
                                                        HomeUserViewBookingDetailActivity.this, waiterId,
                                                        new ReceiptPrinter.PrintCallback() {
                                                            @Override
                                                            public void onPrintFinished() {
                                                                Toast.makeText(HomeUserViewBookingDetailActivity.this,
                                                                        "Success Print", Toast.LENGTH_SHORT).show();
                                                            }
                                                        });
                                            }

                                            billPrinter.showPrintOptions(noTable, cartItems,
                                                    total, discountAmount, serviceAmount, taxAmount, grandTotal);
                                        }
                                    }
                                    else {
                                        // In the waiter flow, the options dialog carries the table
                                        // name and the new transaction id on to payment and
                                        // receipts.
                                        showPrintOptions(noTable, idTr);
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            // JSON error
                            e.printStackTrace();
                            Toast.makeText(getApplicationContext(), "Json error: " + e.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    }
      }, new Response.ErrorListener() {

               @Override
               public void onErrorResponse(VolleyError error) {
                   Toast.makeText(getApplicationContext(),
                           "Please check your internet connection." ,
                           Toast.LENGTH_SHORT).show();
                   hideProgress();
               }
      }) {

          @Override
          protected Map<String, String> getParams() {
              // Posting parameters
              Map<String, String> params = new HashMap<String, String>();
              // Volley builds these parameters when it sends the request, so the amounts and
              // cartItems are the values current at that moment.
              params.put("idUser", idUser);
              params.put("id_booking", bookingId);
              params.put("idTable", idMeja);
              params.put("noTable", noTable);
              params.put("totalBill", totalBill);
              params.put("ketTable", ketTable);
              params.put("tax", String.valueOf(taxAmount));
              params.put("service", String.valueOf(serviceAmount));
              params.put("disc", String.valueOf(discountAmount));
              params.put("idResto", idResto);
              params.put("id_cust", customerId);

              params.put("metode_booking", bookingMethod);
              params.put("delivery_date", deliveryDate);
              params.put("delivery_time", deliveryTime);
              params.put("delivery_address", deliveryAddress);

              StringBuilder items = new StringBuilder();
              StringBuilder qty_items = new StringBuilder();
              StringBuilder note_items = new StringBuilder();
              StringBuilder price_items = new StringBuilder();

              StringBuilder promo_items = new StringBuilder();


              // Joins the cart lines into parallel lists by position. Ids, quantities, prices and
              // promo ids are separated by ",", and notes by "[]". Three lines might give id_menu
              // "5,8,9" and note_menu "-[]no ice[]-". No separator follows the last line, and an
              // empty cart sends empty strings.
              for (int i = 0; i < cartItems.size(); i++) {

                  promo_items.append(cartItems.get(i).getPromoId());
                  items.append(cartItems.get(i).getMenuId());
                  qty_items.append(cartItems.get(i).getQuantity());

                  // adding separators between each order

                  note_items.append(cartItems.get(i).getNote());
                  price_items.append(cartItems.get(i).getPrice());
                  if (i != cartItems.size() - 1  ) {
                      items.append(",");
                      qty_items.append(",");
                      note_items.append("[]");
                      price_items.append(",");


                      promo_items.append(",");
                  }
              }

              // adding data to send in key and value pairs.
              params.put("id_menu", items.toString());
              params.put("qty_menu", qty_items.toString());
              params.put("price_menu", price_items.toString());
              params.put("note_menu", note_items.toString());


              params.put("id_promo", promo_items.toString());

              // The whole-number percentages are sent alongside the amounts computed from them.
              params.put("persen_disc", String.valueOf(discountPercent));
              params.put("persen_tax", String.valueOf(taxPercent));
              params.put("persen_service", String.valueOf(servicePercent));

              Log.e("inidia persendisc", String.valueOf(discountPercent));
              Log.e("inidia persenTax", String.valueOf(taxPercent));
              Log.e("inidia persenService", String.valueOf(servicePercent));

              return params;
          }
    };

    // Adding request to request queue
    strReq.setRetryPolicy(new DefaultRetryPolicy(50000, 1, 1.0f));
    AppController.getInstance().addToRequestQueue(strReq, "req_transaction");
}

    /**
     * Asks for a table number by hand when no tables are stored. OK with a non-blank entry calls
     * proceedWithTable with an empty note. A blank entry only shows a toast, and the dialog closes
     * either way.
     */
    private void showTableDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        LayoutInflater inflater = this.getLayoutInflater();
        final View dialogInput = inflater.inflate(R.layout.activity_home_user_select_table, null);
        final EditText input = (EditText) dialogInput.findViewById(R.id.text_noTable);

        builder.setView(dialogInput);
        builder.setTitle("Table number");
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (!input.getText().toString().trim().isEmpty()) {
                    proceedWithTable(input.getText().toString().trim(), "");
                }
                else{
                    Toast.makeText(HomeUserViewBookingDetailActivity.this, "Please fill table number!",
                            Toast.LENGTH_SHORT).show();
                }
            }
        });

        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder.create().show();

        // Posted so that focus and the soft keyboard are requested after the dialog's views are
        // attached and shown.
        input.post(new Runnable() {
            @Override
            public void run() {
                input.requestFocusFromTouch();
                InputMethodManager lManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                lManager.showSoftInput(input, 0);
            }
        });
    }

    /**
     * Shows a non-cancelable grid of stored tables, four per row, with a note field. A tile choice
     * has to set selectedTable through selectTable before Save; Save then passes the table id and
     * the note to checkTable.
     */
    private void showSelectTableDialog() {
        // Reset on every opening, so a choice from an earlier pass cannot carry over into this
        // one.
        selectedTable = "def";
        tables.clear();
        tables = dbHelper.getTables();

        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialogCustom));
        View view = LayoutInflater.from(this).inflate(R.layout.view_select_table, null);
        builder.setCancelable(false);
        builder.setView(view);

        RecyclerView rv = (RecyclerView) view.findViewById(R.id.rv);
        final EditText etNote = (EditText) view.findViewById(R.id.et_des);
        TextView tvSave = (TextView) view.findViewById(R.id.save);
        TextView tvCancel = (TextView) view.findViewById(R.id.cancel);

        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedTable = "def";
                // Dismisses through the dialog field, which is assigned below before the dialog
                // can receive any click.
                dialog.dismiss();
            }
        });

        tvSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedTable.equals("def"))
                    Toast.makeText(HomeUserViewBookingDetailActivity.this,
                            "Please select a table", Toast.LENGTH_LONG).show();
                else{
                    checkTable(tables.get(Integer.parseInt(selectedTable)).getId(),
                            etNote.getText().toString());
                    dialog.dismiss();
                }
            }
        });

        RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(this, 4);
        TableAdapter adapter = new TableAdapter(HomeUserViewBookingDetailActivity.this, tables, false);
        rv.setLayoutManager(mLayoutManager);
        rv.setAdapter(adapter);

        // Kept in the field so the Save and Cancel handlers above can close it. A later checkTable
        // warning replaces it.
        this.dialog = builder.create();
        this.dialog.show();

    }

    /**
     * Shows only when not already showing, pairing with hideProgress.
     */
    private void showProgress() {
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    /**
     * Non-cancelable choice shown after a waiter's transaction is saved. Pay opens the payment
     * dialog, Print opens the receipt dialog, and DONE returns RESULT_OK and finishes the screen.
     */
    private void showPrintOptions(final String tableName, final String idTr) {
        AlertDialog.Builder builder = new AlertDialog.Builder(HomeUserViewBookingDetailActivity.this);

        View mView = getLayoutInflater().inflate(R.layout.layout_waiter_option, null);
        Button btnPay = (Button) mView.findViewById(R.id.btnPay);
        Button btnPrint = (Button) mView.findViewById(R.id.btnPrint);

        builder.setView(mView);
        builder.setTitle("Print Options");
        builder.setPositiveButton("DONE", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                setResult(RESULT_OK);
                finish();
            }
        });

        final AlertDialog dialog = builder.create();
        dialog.show();
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        btnPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPaymentDialog(idTr, tableName);
                dialog.dismiss();
            }
        });

        btnPrint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (receiptPrinter == null){
                    receiptPrinter = new ReceiptPrinter(HomeUserViewBookingDetailActivity.this,
                            HomeUserViewBookingDetailActivity.this, waiterId);
                }

                // Status is 1 when grandTotal is above zero and 0 otherwise, so an order
                // discounted to nothing prints with status 0.
                int payStatus = grandTotal > 0 ? 1 : 0;

                receiptPrinter.showPrintDialog(tableName, cartItems, total,
                        typedDiscountAmount, serviceAmount,
                        taxAmount, grandTotal, cashPaid, change,
                        discountAmount, idTr, restaurantId, payStatus,"");

                dialog.dismiss();
            }
        });
    }

    /**
     * Builds the payment dialog and recomputes the typed discount, service, tax and grand total
     * from the field text, both at first and on every edit. The PAY button is rewired in
     * PaymentShowListener, so the dialog closes only when the payment is accepted.
     */
    @SuppressLint("SetTextI18n")
    private void showPaymentDialog(final String idTr, final String tableName) {
        View mView = getLayoutInflater().inflate(R.layout.pay_dialog_cashier, null);
        AlertDialog.Builder mBuilder = new AlertDialog.Builder(HomeUserViewBookingDetailActivity.this);

        TextView tvTotal = (TextView) mView.findViewById(R.id.tvTotal);
        discountInput = (EditText) mView.findViewById(R.id.etDisc);
        TextView tvService = (TextView) mView.findViewById(R.id.tvService);
        TextView tvTax = (TextView) mView.findViewById(R.id.tvTax);
        cashInput = (EditText) mView.findViewById(R.id.etCash);
        cashbackView = (TextView) mView.findViewById(R.id.tvCashback);
        final Spinner sp_payment_type = (Spinner) mView.findViewById(R.id.sp_type);
        // Must run after discountInput, cashInput and cashbackView are assigned, because the
        // spinner's selection handler writes to all three.
        setupPaymentSpinner(sp_payment_type);

        TextView tvGrandTotal = (TextView) mView.findViewById(R.id.tvGrandTotal);

        // setting payment method spinner
        Spinner spinner = (Spinner) mView.findViewById(R.id.spinnerPaymentMethod);

        // This spinner only ever offers cash; the payment type spinner above is the one that
        // changes the totals.
        final String [] paymentMethod = {"Cash"};

        ArrayAdapter<String> methodAdapter = new ArrayAdapter<>(
                HomeUserViewBookingDetailActivity.this, android.R.layout.simple_spinner_item, paymentMethod);
        methodAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(methodAdapter);

        // menghitung sebelum bayar
        double discount = Double.parseDouble(discountInput.getText().toString().trim());
        // The typed percent applies after the booking discount and before service and tax.
        // Example: total 100000 with a booking discount of 10000 and 5% typed gives 4500; 5%
        // service on 85500 is 4275; 10% tax on 89775 is 8977.5; grand total 98752.5.
        typedDiscountPercent = discount;
        typedDiscountAmount = (total - discountAmount) *  typedDiscountPercent / 100;
        serviceAmount = (total - discountAmount - typedDiscountAmount) * servicePercent / 100;
        taxAmount = (total - discountAmount - typedDiscountAmount + serviceAmount) * taxPercent / 100;
        grandTotal = total - discountAmount - typedDiscountAmount + serviceAmount + taxAmount;

        tvTotal.setText(moneyFormat.format(total));
        tvService.setText("(" + servicePercent + "%)"+  " " + moneyFormat.format(serviceAmount));
        tvTax.setText("(" + taxPercent + "%)"+ " "  + moneyFormat.format(taxAmount));
        tvGrandTotal.setText(moneyFormat.format(grandTotal));


        // A single watcher is attached to both the cash and the discount field, so editing either
        // one recomputes every amount and the change.
        TextWatcher mTextWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // recalculate with the typed discount
                double disc;
                if (!isDiscountEmpty()) {
                    // Parsed as a double, like the initial read above, so "2.5" is taken.
                    disc = Double.parseDouble(discountInput.getText().toString().trim());
                }
                else {
                    disc = 0;
                }
                typedDiscountPercent = disc;
                typedDiscountAmount = (total - discountAmount) * typedDiscountPercent / 100;
                serviceAmount = (total - discountAmount - typedDiscountAmount) * servicePercent / 100;
                taxAmount = (total - discountAmount - typedDiscountAmount + serviceAmount) * taxPercent / 100;
                grandTotal = total - discountAmount - typedDiscountAmount + serviceAmount + taxAmount;

                // UI
                tvService.setText("(" + servicePercent + "%)"+  " " + moneyFormat.format(serviceAmount));
                tvTax.setText("(" + taxPercent + "%)"+ " "  + moneyFormat.format(taxAmount));
                tvGrandTotal.setText(moneyFormat.format(grandTotal));

                // Example: cash 100000 against a grand total of 98752.5 gives change 1247.5.
                // change is recomputed only when the cash text contains a digit.
                if (!isCashEmpty()) {
                    double tunai = Double.parseDouble(cashInput.getText().toString().trim());
                    change = tunai - grandTotal;
                    cashbackView.setText(moneyFormat.format(change));
                } else {
                    cashbackView.setText(moneyFormat.format(0));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }

            // A "." alone counts as empty too.
            private boolean isDiscountEmpty() {
                return !discountInput.getText().toString().trim().matches(".*\\d.*");
            }
        };

        cashInput.addTextChangedListener(mTextWatcher);
        discountInput.addTextChangedListener(mTextWatcher);

        mBuilder.setTitle("PAYMENT");
        mBuilder.setView(mView);
        // The listener is null here. PaymentShowListener takes over the button after the dialog is
        // shown, so a refused payment keeps the dialog open.
        mBuilder.setPositiveButton("PAY", null);
        mBuilder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // CANCEL abandons the payment but still returns RESULT_OK and closes the screen;
                // this dialog is reached only after the transaction was saved.
                setResult(RESULT_OK);
                finish();
            }
        });
        final AlertDialog dialog = mBuilder.create();

        // Set before show, because the positive button can only be fetched once the dialog is
        // showing, which is when this listener runs.
        dialog.setOnShowListener(new PaymentShowListener(this, dialog, tableName, idTr));

        dialog.show();
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        cashInput.post(new Runnable() {
            @Override
            public void run() {
                cashInput.requestFocusFromTouch();
            }
        });
    }

    /**
     * A field without a digit (empty, or "." alone) counts as empty for every type. Ledger fills
     * in cash 0, so its change is computed from that, giving a negative change.
     */
    boolean isCashEmpty() {
        Log.e("inidia type", String.valueOf(paymentType));
        return !cashInput.getText().toString().trim().matches(".*\\d.*");
    }


    /**
     * Takes the text before the first space, splits it on "-" into year, month and day, and
     * returns "day MonthName year". For example, "...-03-07 ..." gives "07 March ...", with the
     * day kept exactly as written. Fewer than three parts or a non-numeric month throws, and a
     * month outside 1 to 12 stays as digits.
     */
    public String formatDate(String date) {
        String [] split = date.split(" ")[0].split("-");
        String day = split[2];
        String month = split[1];
        String year = split[0];

        switch (Integer.parseInt(split[1])) {
            case 1:
                month = "January";
                break;
            case 2:
                month = "February";
                break;
            case 3:
                month = "March";
                break;
            case 4:
                month = "April";
                break;
            case 5:
                month = "May";
                break;
            case 6:
                month = "June";
                break;
            case 7:
                month = "July";
                break;
            case 8:
                month = "August";
                break;
            case 9:
                month = "September";
                break;
            case 10:
                month = "October";
                break;
            case 11:
                month = "November";
                break;
            case 12:
                month = "December";
                break;
        }
        return day + " " + month + " " + year;
    }


    /**
     * Whole-number percentages from the Intent. The defaults hold the launch values, so the
     * payment type spinner can restore them after Compliment sets tax and service to zero.
     */
    int servicePercent;
    int taxPercent;
    int defaultServicePercent;
    int defaultTaxPercent;
    int discountPercent;

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The menu item's order value is used as the row index into orders, so it must equal the
        // row's position when the menu was created.
        final int position = item.getOrder();
        if (item.getItemId() == R.id.pilihan_hapus_order_dari_booking) {
            AlertDialog.Builder builder = new AlertDialog.Builder(HomeUserViewBookingDetailActivity.this);
            builder.setTitle("Confirm");
            builder.setMessage("Are you sure delete " + orders.get(position).title + "?");
            builder.setIcon(android.R.drawable.ic_dialog_alert);
            builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    deleteMenu(position);
                }
            });
            builder.setNegativeButton(android.R.string.no, null);
            builder.show();
        }
        // The superclass is always called as well, even when the delete item was handled here.
        return super.onContextItemSelected(item);
    }

    Toolbar tb;

    /**
     * Reads the booking from the Intent, captures the default percentages before any change, loads
     * the waiter id from the local user record, then builds cartItems and renders. The container
     * lookups come before renderBooking because it adds views to contentRelative.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_user_view_booking_detail);

        tb = (Toolbar) findViewById(R.id.tool_bar);
        this.setSupportActionBar(tb);
        String codeBooking = getIntent().getStringExtra("booking_code");
        setTitle("Detail Booking " + codeBooking);

        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        tb.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toolbar back arrow runs the plain back action and sets no result here.
                HomeUserViewBookingDetailActivity.super.onBackPressed();
            }
        });


        progressDialog = new ProgressDialog(this);
        dbHelper = new SpeedRestoDbHelper(this);
        loadTables();

        bookingId = getIntent().getStringExtra("id_booking");
        // restaurantId and restoId both come from "id_resto". The first goes to receipts, and the
        // second to the payment request.
        restaurantId = getIntent().getStringExtra("id_resto");

        // The extra must be present, because renderBooking and buildCartItems call size on orders
        // directly.
        orders = getIntent().getParcelableArrayListExtra("listOrderUsingBooking");
        unavailableMenuCount = getIntent().getIntExtra("total_menu_unavailable",0);
        taxPercent = getIntent().getIntExtra("Tax",0);
        servicePercent = getIntent().getIntExtra("Service",0);
        // Captured before any spinner change, so Customer and Ledger can restore the launch
        // values.
        defaultTaxPercent = taxPercent;
        defaultServicePercent = servicePercent;
        discountPercent = getIntent().getIntExtra("Discount",0);
        taxAmount = getIntent().getDoubleExtra("Tax_Amount",0);
        selfOrder = getIntent().getBooleanExtra("self_order", false);
        serviceAmount = getIntent().getDoubleExtra("Service_Amount",0);
        discountAmount = getIntent().getDoubleExtra("Discount_Amount",0);
        total = getIntent().getDoubleExtra("Total",0);
        grandTotal = getIntent().getDoubleExtra("GrandTotal",0);
        customerId =  getIntent().getStringExtra("id_cust");
        restoId = getIntent().getStringExtra("id_resto");

        bookingMethod = getIntent().getStringExtra("metode_booking");
        deliveryDate = getIntent().getStringExtra("delivery_date");
        deliveryTime = getIntent().getStringExtra("delivery_time");
        deliveryAddress = getIntent().getStringExtra("delivery_address");

        HashMap userDetails = dbHelper.getUser();
        waiterId = (String) userDetails.get("id_user");

        contentLinear =  (LinearLayout) findViewById(R.id.content_dinamic_linear);
        contentRelative =  (RelativeLayout) findViewById(R.id.content_dinamic_relative);

        buildCartItems();
        renderBooking();
    }

    /**
     * Replaces cartItems with a new list holding one OrderItem per Booking line, in the same
     * order, so cart positions match the positions in orders. subtitle and isbn must parse as
     * ints, or a NumberFormatException stops the build.
     */
    public void buildCartItems() {
        cartItems = new ArrayList<>();

        for(int i =0; i <  orders.size(); i++) {

            Booking order = orders.get(i);

            OrderItem product = new OrderItem(order.title,
                    Integer.parseInt(order.subtitle), order.author, order.publisher, order.year,
                    Integer.parseInt(order.isbn),
                    order.language, order.pageCount, order.edition, order.series, order.format,
                    order.binding, order.condition);

            cartItems.add(product);
        }


    }

    /**
     * Fills the type list, selects Customer and reacts to each selection by changing the
     * percentages and the field text. Those text changes fire the payment dialog's watcher, which
     * recomputes the totals.
     */
    void setupPaymentSpinner (Spinner sp) {
        paymentTypes.add("Customer");
        paymentTypes.add("Ledger");
        paymentTypes.add("Compliment");
        paymentType = 0;

        sp.setAdapter(new ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, paymentTypes));
        sp.setSelection(paymentType);
        sp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                paymentType = i;
                // Ledger (index 1) restores default percentages and fills cash with "0"; the pay
                // button treats this type as always having enough cash.
                if (i == 1) {
                    taxPercent = defaultTaxPercent;
                    servicePercent = defaultServicePercent;
                    cashInput.setText("0");

                    String title = "Ledger";
                    String desc = "Ledger payment can proceed payment less than grand total\n"
                            + "Please add description who made ledger payment in select table option";

                    showPaymentNotice(title, desc);
                } else if (i == 2) {
                    // Compliment sets tax and service to 0%, so with 85500 left after discounts
                    // the grand total becomes 85500.
                    cashbackView.setText("0");
                    taxPercent = 0;
                    servicePercent = 0;

                    // re-set the same text to trigger a recalculation
                    discountInput.setText(discountInput.getText().toString());

                    String title = "Compliment";
                    String desc = "This payment will not charge Tax and Service";
                    showPaymentNotice(title, desc);
                } else {
                    // Customer restores the launch percentages and resets the typed discount to
                    // "0". That text change makes the watcher recompute.
                    cashbackView.setText("0");
                    taxPercent = defaultTaxPercent;
                    servicePercent = defaultServicePercent;
                    discountInput.setText("0");
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {}
        });
    }

    /**
     * A one-button notice. Dismissing it leaves the payment dialog underneath unchanged.
     */
    void showPaymentNotice(String title, String message) {
        AlertDialog dialog = new AlertDialog.Builder(HomeUserViewBookingDetailActivity.this).create();

        dialog.setTitle(title);
        dialog.setMessage(message);
        dialog.setButton(DialogInterface.BUTTON_NEUTRAL, "OK",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                });

        dialog.show();
    }

    /**
     * Stores the chosen position as a string. The picker's Save, checkTable's callback and
     * proceedWithTable all turn it back into a tables index with Integer.parseInt.
     */
    public void selectTable(final int position) {
        this.selectedTable = String.valueOf(position);
    }

    public void openImageFullscreen(String nama_menu, String path_photo, String desc) {
        // A description that is the literal text "null" is shown as empty.
        desc = desc.equals("null") ? "" : desc;
        Intent intent = new Intent(HomeUserViewBookingDetailActivity.this, ZoomImageFullscreenActivity.class);
        intent.putExtra("nama_menu", nama_menu);
        intent.putExtra("path_photo", path_photo);
        intent.putExtra("description", desc);
        startActivity(intent);
    }
}
