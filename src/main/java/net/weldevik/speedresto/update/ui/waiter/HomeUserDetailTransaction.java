/*
 * Shows a waiter transaction, lets item quantities change, and saves, charges and prints the
 * result. onCreate copies the intent's stored totals and percentages; loadTransactionDetail then
 * fetches the cart into two parallel lists, sums totalBill, and has showTransactionDetail draw the
 * list and bind the buttons. Each quantity change is posted at once by editPaidItemQty, which
 * shifts totalBill, recomputes discount, service and tax, and records the change in editedItems.
 * Save posts the new totals through saveTransaction. A "P" reply opens the payment dialog, whose
 * PAY button calls savePayment, and each successful path ends at the receipt printer.
 */
package net.weldevik.speedresto.update.ui.waiter;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import app.model2.OrderItem;
import app.transaction.detail.DetailUserAdapter;
import app.transaction.detail.TransactionDetail;

import java.sql.Timestamp;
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
import net.weldevik.speedresto.update.helper.LoginPrefs;
import net.weldevik.speedresto.update.helper.PrintHelper;
import net.weldevik.speedresto.update.helper.ReceiptPrinter;
import net.weldevik.speedresto.update.helper.SpeedRestoDbHelper;
import net.weldevik.speedresto.update.ui.HistoryEditActivity;
import net.weldevik.speedresto.update.ui.ZoomImageFullscreenActivity;
import net.weldevik.speedresto.update.ui.admin.AdminActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Volley delivers every reply on the main thread, and the handlers read and write the same money
 * fields, so the order of calls decides which values are shown, sent and printed.
 */
public class HomeUserDetailTransaction extends AppCompatActivity {
    /**
     * Bound only when showPaymentDialog inflates its layout, and rebound on each call; until then
     * it is null.
     */
    EditText cashEdit;
    TextView cardChargeView;
    LinearLayout cashLayout;
    Button printButton;
    LinearLayout changeLayout;
    TextView cashView;
    TextView changeView;
    LinearLayout mainLayout;
    TextView dateView;
    /**
     * Like cashEdit, this points at the current payment dialog's field and is null before the
     * first payment dialog.
     */
    EditText discountEdit;
    TextView discountView;
    TextView serviceView;
    Toolbar toolbar;
    TextView taxView;
    Button historyEditButton;
    Button saveButton;
    TextView grandTotalView;
    /**
     * Also bound only by showPaymentDialog; setupPaymentSpinner and the watcher write to it.
     */
    TextView cashbackView;
    String restoId;
    String status;
    String paymentType;
    String date;
    /**
     * Service percent as received in the intent. The payment spinner restores it when leaving
     * Compliment, unless paymentType is "2".
     */
    int originalServicePercent;
    double cashAmount;
    double changeAmount;
    String transactionId;
    int taxPercent;
    int servicePercent;
    int discountPercent;
    /**
     * Tax percent as received in the intent, restored under the same rule as
     * originalServicePercent.
     */
    int originalTaxPercent;
    /**
     * Grand total from the grandTotal_sebelumVoid extra. It is used for the stored change and for
     * printing until a save succeeds and hasSavedChanges switches printing to grandTotal.
     */
    double grandTotalOriginal;
    ReceiptPrinter printer;
    ProgressDialog progressDialog;
    String changeDescription;
    String transactionCode;
    /**
     * At most one record per menu id, holding the quantity before the first edit and the latest
     * new quantity. A record whose quantity returns to the original is removed. Saves and payments
     * print this list.
     */
    List<OrderItem> editedItems = new ArrayList();
    String idWaiter;
    double taxAmount =0;
    double serviceAmount =0;
    /**
     * "1" applies the booking discount percent before service and tax, and "0" has none. Other
     * values are handled like "0" by the edit and save-button calculations, but the payment dialog
     * and savePayment leave the figures unchanged for them.
     */
    String paymentMode;
    /**
     * Id of the last saved change, taken from the saveTransaction reply; it stays empty until
     * then.
     */
    String changeId;
    double discountAmount =0;
    double discountInput;
    double grandTotal;
    double paymentDiscount =0;
    /**
     * Set true by each successful quantity edit. It gates the save button and the back-press
     * confirmation.
     */
    boolean isDirty;
    /**
     * German symbols use "." for grouping and "," for decimals, so 1234567.5 prints as
     * "1.234.567,5".
     */
    DecimalFormat priceFormat = new DecimalFormat("#,###.##", new DecimalFormatSymbols(Locale.GERMAN));
    int settingsServicePercent;
    int settingsTaxPercent;
    double cardCharge;
    /**
     * Sum of price times quantity over the loaded cart, shifted by every quantity edit. It is the
     * base for every discount, service and tax figure.
     */
    double totalBill =0;
    /**
     * The total_bill extra, compared once with the freshly summed totalBill to warn that prices
     * changed.
     */
    double originalTotalBill=0;
    private static final String TAG = AdminActivity.class.getSimpleName();

    String tableNumber;
    String cashPaid;
    String discountNote;
    /**
     * Starts true. Only a save whose reply status is not "P" sets it false, and that lets
     * savePayment recompute the charges before printing.
     */
    boolean isNewOrder;
    String grandTotalBeforeVoid;
    boolean allowEdit;
    /**
     * Set once saveTransaction succeeds. From then on the print button uses grandTotal, and the
     * save and payment paths print editedItems with grandTotal and changeId.
     */
    boolean hasSavedChanges;
    List<OrderItem> orderItems;
    List<String> paymentOptions;
    /**
     * 0 is Customer, 1 is Ledger and 2 is Compliment, in the order setupPaymentSpinner adds them.
     * Index 1 lets PAY accept less cash than the grand total.
     */
    int selectedPaymentIndex;
    /**
     * Filled in the same order as orderItems, so the index given to showEditQtyDialog addresses
     * both lists.
     */
    List<TransactionDetail> cartItems;


    /**
     * Expects "year-month-day hour:minute..." with a single space and returns "day MonthName year
     * (hour:minute)", dropping anything after the minutes. A month outside 1 to 12 stays as its
     * digits. A missing time part throws ArrayIndexOutOfBoundsException, and a non-numeric month
     * throws NumberFormatException.
     */
    private String formatDateTime(String input) {

        String hour, minute, month,day,year;
        String[] dateAndTime = input.split(" ");
        String[] date = dateAndTime[0].split("-");
        String[] time = dateAndTime[1].split(":");

        day = date[2];
        month = date[1];
        year = date[0];
        hour = time[0];
        minute = time[1];

        switch (Integer.parseInt(date[1])) {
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
        return day+ " "+ month+ " "+ year+ " ("+hour+":"+minute+ ")";
    }

    /**
     * Redraws the cart list and rebinds the print, save and history buttons from the current
     * fields. Each call replaces the adapter and the listeners. While cartItems is empty it does
     * nothing, so after a failed load the buttons have no listeners.
     */
    private void showTransactionDetail() {
        if(cartItems.size()>0) {
            // editPaidItemQty writes the raw date string first, and this call replaces it with the
            // formatted one.
            dateView.setText(formatDateTime(date));

            if(cardCharge>0){
                cardChargeView.setText(String.valueOf(priceFormat.format(cardCharge)));
            }
            RecyclerView rv = (RecyclerView) findViewById(R.id.rv);
            rv.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
            rv.setAdapter(new DetailUserAdapter(this,cartItems,allowEdit));

            registerForContextMenu(rv);

            historyEditButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(HomeUserDetailTransaction.this, HistoryEditActivity.class);
                    intent.putExtra("id",transactionId);
                    intent.putExtra("no",tableNumber);
                    intent.putExtra("id_resto",restoId);
                    intent.putExtra("id_user",idWaiter);
                    startActivity(intent);
                }
            });

            printButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The printer is created on first use and then reused by the save and payment
                    // paths.
                    if (printer == null) {
                        printer=new ReceiptPrinter(HomeUserDetailTransaction.this,HomeUserDetailTransaction.this,idWaiter);

                    }
                    // Before any successful save, the intent's grand total is printed; after one,
                    // the recomputed grandTotal is. The items come from orderItems either way.
                    double thisGrandTotal;
                    if (hasSavedChanges) {
                        thisGrandTotal=grandTotal;
                    } else {
                        thisGrandTotal=grandTotalOriginal;
                    }
                    printer.showPrintDialog(tableNumber,orderItems,totalBill,paymentDiscount,serviceAmount,taxAmount,thisGrandTotal,cashAmount,changeAmount,discountAmount,transactionId,restoId,1,changeId);
                }
            });

            saveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only a successful quantity edit sets isDirty, so an unchanged transaction is
                    // never posted again.
                    if (isDirty){

                        // Service and tax are rebuilt from totalBill before posting, and
                        // grandTotal is recomputed after the reply. Example: totalBill 100000,
                        // discount 10%, service 5% and tax 10% give a discount of 10000, service
                        // of 4500 (5% of 90000) and tax of 9450 (10% of 94500).
                        if(paymentMode.equals("1")){
                            discountAmount=totalBill*discountPercent/100;
                            serviceAmount=(totalBill-discountAmount)*servicePercent/100;
                            taxAmount=(totalBill-discountAmount+serviceAmount)*taxPercent/100;
                        }else{
                            serviceAmount=(totalBill)*servicePercent/100;
                            taxAmount=(totalBill+serviceAmount)*taxPercent/100;
                            discountAmount=0;
                        }


                        saveTransaction();
                    }
                    else {
                        Toast.makeText(HomeUserDetailTransaction.this,"No changes made.",Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }

    /**
     * Defaults that onCreate relies on. Editing stays off unless the intent sets allow_edit, and
     * changeId starts empty, so a print before any save sends no change id.
     */
    public HomeUserDetailTransaction() {
        new ArrayList<>();
        this.isNewOrder = true;
        this.allowEdit = false;
        this.hasSavedChanges = false;
        this.orderItems = new ArrayList();
        this.paymentOptions = new ArrayList();
        this.isDirty = false;
        this.selectedPaymentIndex = 0;
        this.changeId = "";
    }

    /**
     * Fills the payment-type spinner and, on each choice, switches the tax and service percents
     * and adjusts the payment dialog's fields. It writes discountEdit, cashEdit and cashbackView,
     * so it must run after showPaymentDialog binds them. Spinner callbacks can also fire for
     * programmatic selections, so selecting the stored type may already apply its rates and show
     * its notice.
     */
    void setupPaymentSpinner(Spinner spinner) {
        paymentOptions.clear();
        paymentOptions.add("Customer");
        paymentOptions.add("Ledger");
        paymentOptions.add("Compliment");
        selectedPaymentIndex = 0;
        spinner.setAdapter(new ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, this.paymentOptions));
        spinner.setSelection(selectedPaymentIndex);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                selectedPaymentIndex = position;
                String str;
                String title;

                // Compliment charges no tax or service. Writing the discount field's own text back
                // into it fires the dialog's TextWatcher, which recomputes the totals with the
                // zeroed rates.
                if(position==2){
                    cashbackView.setText("0");
                    taxPercent=0;
                    servicePercent =0;
                    discountEdit.setText(discountEdit.getText().toString());

                    str="This payment will not charge Tax and Service";
                    title="Compliment";
                } else {
                    // "2" is the Compliment index, since showPaymentDialog selects
                    // Integer.valueOf(paymentType). For such a transaction the LoginPrefs percents
                    // are applied instead of the intent's.
                    if (paymentType.equals("2")) {
                        taxPercent = settingsTaxPercent;
                        servicePercent = settingsServicePercent;
                    } else {
                        taxPercent = originalTaxPercent;
                        servicePercent = originalServicePercent;
                    }
                    // Ledger puts 0 in the cash field, so the PAY check finds a number. PAY then
                    // accepts any amount, because selectedPaymentIndex is 1.
                    if(position == 1) {
                        cashEdit.setText("0");
                        str = "Ledger payment can proceed payment less than grand total\nPlease add description who made ledger payment in select table option";
                        title = "Ledger";
                    } else {
                        cashbackView.setText("0");
                        discountEdit.setText("0");
                        return;
                    }


                }

                showInfoDialog(title,str);

            }

            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
    }

    /**
     * A one-button notice; the neutral OK only dismisses it.
     */
    void showInfoDialog(String title, String str) {
        AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setTitle(title);
        alertDialog.setMessage(str);
        alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, "OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alertDialog.show();
    }


    /**
     * Fetches the cart for transactionId and fills cartItems and orderItems pair by pair, adding
     * each line to totalBill. totalBill is not reset first, so a second call would add the cart
     * again; onCreate is the only caller. kode is the transactionCode fixed in onCreate, and the
     * same code goes with every edit and save.
     */
    private void loadTransactionDetail() {
        progressDialog.setMessage("Load detail ...");
        showProgress();
        StringRequest strReq = new StringRequest(Request.Method.POST, ApiUrls.URL_GET_TRANSACTION_DETAIL, new Response.Listener<String>() {
            public void onResponse(final String response) {
                Log.e("inidia",response);
                hideProgress();
                try {
                    JSONObject jObj = new JSONObject(response);
                    boolean error = jObj.getBoolean("error");
                    if (error) {
                        String errorMsg = jObj.getString("error_msg");
                        Toast.makeText(getApplicationContext(), errorMsg, Toast.LENGTH_LONG).show();
                    } else {
                        // A missing key raises JSONException. It is logged, and the lists keep the
                        // entries added before the bad line.
                        JSONArray cart = (JSONArray) jObj.get("cart");
                        for (int i = 0; i < cart.length(); i++) {
                            JSONObject menu = (JSONObject) cart.get(i);
                            String menuId = menu.getString("id_menu");
                            String menuName = menu.getString("menu_name");
                            String quantity = menu.getString("qty");
                            String pathFoto = menu.getString("path_photo");
                            String note = menu.getString("note");
                            String description = menu.getString("description");
                            String price = menu.getString("price");
                            String promoPrice=menu.getString("price");
                            String printStatus= menu.getString("status_print");
                            // A line counts as a promo ("1") when id_promo is anything but "0".
                            String promo_status="0";
                            String id_promo=menu.getString("id_promo");
                            if(!id_promo.equals("0")){
                                promo_status="1";
                            }
                            Log.e("status promo nya",promo_status);
                            Log.e("inida id",menuId);

                            cartItems.add(new TransactionDetail(menuId,menuName,quantity,pathFoto,description,note,price,promoPrice,promo_status,printStatus,id_promo));
                            // Prices and quantities must be integer strings. parseInt throws
                            // NumberFormatException, which the JSONException handler does not
                            // catch.
                            orderItems.add(new OrderItem(menuName, Integer.parseInt(price), quantity, pathFoto, note, Integer.parseInt(promoPrice),promo_status,"",status,menuId,description,printStatus,id_promo));

                            // Example: lines of 15000 × 2 and 20000 × 1 add 50000 to totalBill.
                            if(promo_status.equals("1"))
                                totalBill+=Integer.parseInt(promoPrice)*Integer.parseInt(quantity);
                            else
                                totalBill+=Integer.parseInt(price)*Integer.parseInt(quantity);
                        }
                        Log.i("sebelum edit",String.valueOf(totalBill));
                        Log.i("Sesudah edit",String.valueOf(originalTotalBill));

                        // An exact comparison of the summed bill with total_bill. A difference
                        // only raises a notice; later edits and saves use the fresh totalBill.
                        if(totalBill!=originalTotalBill) {
                            Toast.makeText(HomeUserDetailTransaction.this, "The Price has Changed", Toast.LENGTH_LONG).show();
                        }

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Runs after success and after a JSON error alike; with an empty cart it draws
                // nothing.
                showTransactionDetail();
            }
        }, new Response.ErrorListener() {
            // A network failure leaves both lists empty, so the list and the buttons stay unbound.
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "Load Detail Transaction Error: " + error.getMessage());
                Toast.makeText(getApplicationContext(), "Please check your internet connection.", Toast.LENGTH_SHORT).show();
                hideProgress();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("id_tr", transactionId);
                params.put("id_waiter", idWaiter);
                params.put("kode", transactionCode);
                return params;
            }
        };
        AppController.getInstance().addToRequestQueue(strReq, "req_getTransactionDetail");
    }


    /**
     * Both progress helpers check isShowing, so overlapping requests never show the dialog twice
     * or dismiss one that is already closed.
     */
    private void hideProgress() {
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Sends one item's new quantity to the server. On success it adjusts totalBill by the
     * difference, recomputes every charge, and records the change in editedItems. position indexes
     * cartItems and orderPosition indexes orderItems. The only caller passes the same value for both,
     * so the two lists must stay in the same order.
     */
    final void editPaidItemQty(String menuId, String quantity, String note, int position, final AlertDialog alertDialog,String id_promo, final int orderPosition) {
        this.progressDialog.setMessage("Saving...");
        showProgress();
        StringRequest strReq = new StringRequest(Request.Method.POST, ApiUrls.URL_EDIT_ORDER_QTY, new Response.Listener<String>() {
            public void onResponse(String response) {
                Log.d(TAG, "Response: " + response);
                hideProgress();
                try {
                    final int price;
                    JSONObject jObj = new JSONObject(response);
                    // On a server error the edit dialog closes and nothing local changes. The
                    // return leaves the method and skips the redraw after the try block.
                    if (jObj.getBoolean("error")) {
                        alertDialog.dismiss();
                        Toast.makeText(getApplicationContext(), jObj.getString("error_msg"), Toast.LENGTH_LONG).show();
                        showTransactionDetail();
                        return;
                    }
                    // The order copy changes first. The cart copy keeps its old quantity until the
                    // end, because qtyAwal and the edit record still read it.
                    orderItems.get(orderPosition).setQuantity(quantity);
                    orderItems.get(orderPosition).setNote(note);

                    // keep the first known quantity as the old quantity
                    if(cartItems.get(position).getOldQty() != null){
                        if(!cartItems.get(position).getQty().equals("")){
                            cartItems.get(position).setOldQty(cartItems.get(position).getOldQty());
                        }
                    }else {
                        cartItems.get(position).setOldQty(cartItems.get(position).getQty());
                    }

                    // qtyAwal is the quantity just before this edit, not the first quantity, and
                    // the bill moves by the gap between it and the new quantity.
                    int qtyAwal = Integer.parseInt(cartItems.get(position).getQty());
                    Log.d("total_bill_sebelumnya: ", String.valueOf(totalBill));
                    // The promo status "1" marks a promo item, which is priced from the promo
                    // price field.
                    if(cartItems.get(position).getPromoStatus().equals("1")){
                        price = Integer.parseInt(cartItems.get(position).getPromoPrice());
                    }else {
                        price = Integer.parseInt(cartItems.get(position).getPrice());
                    }
                    // Example: raising a 15000 item from 2 to 5 adds 3 × 15000 = 45000, and
                    // lowering it from 5 to 1 takes 60000 off. Equal quantities leave totalBill
                    // unchanged.
                    if (Integer.parseInt(quantity) < qtyAwal) {
                        int priceDifference = (qtyAwal - Integer.parseInt(quantity)) * price;
                        totalBill -= (double) priceDifference;

                    } else if (Integer.parseInt(quantity) > qtyAwal) {
                        int priceDifference2 = (Integer.parseInt(quantity) - qtyAwal) * price;
                        totalBill += (double) priceDifference2;
                    }
                    // Turns the screen green, shows Save and hides Print until the edits are
                    // saved.
                    mainLayout.setBackgroundColor(getResources().getColor(R.color.green));
                    // This value stands only when paymentMode is not "1"; the branch below
                    // recomputes it for mode "1".
                    discountAmount =(totalBill * discountPercent)/100;
                    saveButton.setVisibility(View.VISIBLE);
                    printButton.setVisibility(View.GONE);

                    Log.d("harga_menu: ", String.valueOf(price));
                    Log.d("total_bill_sekarang: ", String.valueOf(totalBill));


                    String discountText;
                    // Example: totalBill 100000 with 10% discount, 5% service and 10% tax gives
                    // 100000 − 10000 + 4500 + 9450 = 103950.
                    if (paymentMode.equals("1")){
                        discountAmount = (totalBill*discountPercent)/100;
                        serviceAmount = ((totalBill-discountAmount)*servicePercent)/100;
                        double newBill = (totalBill-discountAmount+serviceAmount);
                        taxAmount = (newBill*taxPercent)/100;
                        grandTotal = totalBill-discountAmount+serviceAmount+taxAmount;
                        discountText = "Booking discount " + String.valueOf(priceFormat.format(totalBill*discountPercent/100.0));
                        // For a paid ("P") transaction the payment discount is set again in the
                        // payment dialog, so only a note is shown here.
                        if (status.equals("P")) {
                            discountText += "\nPayment discount : set in payment";
                        }
                    } else {
                        serviceAmount = (totalBill*servicePercent)/100;
                        double newBill = (totalBill+serviceAmount);
                        taxAmount = (newBill*taxPercent)/100;
                        grandTotal = totalBill+serviceAmount+taxAmount;
                        discountText = "0";
                        if (status.equals("P")) {
                            discountText = "Set discount in payment";
                        }
                    }
                    discountView.setText(discountText);

                    // Looks for an existing record for this menu id. The add and remove steps
                    // below keep at most one record per id.
                    boolean orderNotUpdated = true;
                    int editedOrder = 0;
                    for (int i = 0; i < editedItems.size(); i++) {
                        if (editedItems.get(i).getMenuId().equals(menuId)) {
                            orderNotUpdated = false;
                            editedOrder = i;
                        }
                    }

                    if (orderNotUpdated) {
                        Log.e("inidia","edit not exist");
                        // The first edit of an item records the quantity before it as the old
                        // quantity and this edit's quantity as the new one.
                        OrderItem product_ = new OrderItem();
                        product_.setMenuName(cartItems.get(position).getName());
                        product_.setQuantity(String.valueOf(qtyAwal));
                        product_.setNote(cartItems.get(position).getNote());
                        product_.setMenuId(cartItems.get(position).getId());
                        product_.setNewQuantity(quantity);
                        product_.setPrintStatus(cartItems.get(position).getPrintStatus());
                        product_.setName("Edit Menu");
                        editedItems.add(product_);
                    } else {
                        Log.e("inidia","edit exist");


                        // Later edits compare against the item's oldQty, the first quantity seen.
                        // Returning to it drops the record; otherwise only the new quantity is
                        // replaced. Example: 2 → 5 → 2 leaves no record.
                        String qty_awal;
                        if (cartItems.get(position).getOldQty() != null) {
                            qty_awal = cartItems.get(position).getOldQty();
                        } else {
                            qty_awal = cartItems.get(position).getQty();
                        }
                        if (qty_awal.equals(quantity)) {
                            editedItems.remove(editedOrder);
                        } else {
                            editedItems.get(editedOrder).setNewQuantity(quantity);
                        }
                    }
                    Log.e("inidia", String.valueOf(editedItems.size()));
                    // The raw date shown here is replaced by the formatted one when
                    // showTransactionDetail runs.
                    dateView.setText(date);
                    grandTotalView.setText(String.valueOf(priceFormat.format(grandTotal)));
                    taxView.setText(String.valueOf(priceFormat.format(taxAmount)));
                    serviceView.setText(String.valueOf(priceFormat.format(serviceAmount)));
                    changeView.setText("Last change :" + priceFormat.format(changeAmount));
                    // cashPaid "null" (nothing paid yet) shows as 0, as in onCreate.
                    cashView.setText("Last Pay " + priceFormat.format(cashPaid.equals("null") ? 0 : Double.parseDouble(cashPaid)));
                    // Only now does the cart item take the new quantity, after qtyAwal and the
                    // edit record have used the old one.
                    cartItems.get(position).setQty(quantity);
                    cartItems.get(position).setNote(note);
                    alertDialog.dismiss();
                    isDirty = true;
                    showTransactionDetail();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                showTransactionDetail();
            }
        }, new Response.ErrorListener() {
            // On a network failure the edit dialog stays open, and the quantities and totals are
            // untouched.
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "Load Detail Transaction Error: " + error.getMessage());
                Toast.makeText(getApplicationContext(), "Please check your internet connection.", Toast.LENGTH_SHORT).show();
                hideProgress();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("id_user", idWaiter);
                params.put("id_menu", menuId);
                params.put("qty", quantity);
                params.put("qty_awal", cartItems.get(position).getQty());
                Log.e("inidia qty awal", cartItems.get(position).getQty());
                Log.e("inidia qty akhir", quantity);
                params.put("note_order", note);
                params.put("isVoid", "true");
                params.put("kode", transactionCode);
                params.put("id_promo",id_promo);

                Log.d("note: ",note);
                return params;
            }
        };
        AppController.getInstance().addToRequestQueue(strReq, "req_getTransactionDetail");
    }


    private void showProgress() {
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    /**
     * Every type, Ledger too, needs a number in the cash field; Ledger fills in 0 when chosen.
     * Despite the name, this checks only for a field without a digit (empty, or "." alone), not
     * the amount.
     */
    private boolean isCashInsufficient() {
        Log.e("inidia type", String.valueOf(selectedPaymentIndex));
        return !cashEdit.getText().toString().trim().matches(".*\\d.*");


    }


    /**
     * Builds the payment dialog. Its discount field and cash field replace the activity's fields,
     * and setupPaymentSpinner and the watcher rely on those replacements. The discount field must
     * start as a number or parseDouble throws.
     */
    private void showPaymentDialog() {
        // Cash is taken only from this dialog's PAY press.
        cashAmount=0;
        View vi = getLayoutInflater().inflate(R.layout.pay_dialog_cashier, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        TextView totalView = (TextView) vi.findViewById(R.id.tvTotal);
        discountEdit = (EditText) vi.findViewById(R.id.etDisc);
        TextView serviceView_ = (TextView) vi.findViewById(R.id.tvService);
        TextView taxView_ = (TextView) vi.findViewById(R.id.tvTax);
        cashEdit = (EditText) vi.findViewById(R.id.etCash);
        cashbackView = (TextView) vi.findViewById(R.id.tvCashback);
        final Spinner spinner =(Spinner) vi.findViewById(R.id.sp_type);
        setupPaymentSpinner(spinner);
        // paymentType is used as the spinner index, so it must be a number string; 0, 1 and 2 pick
        // Customer, Ledger and Compliment.
        spinner.setSelection(Integer.valueOf(paymentType));
        TextView grandTotalView = (TextView) vi.findViewById(R.id.tvGrandTotal);
        Spinner spinnerPayment = vi.findViewById(R.id.spinnerPaymentMethod);

        // Only cash is listed, and the method spinner's choice is not read.
        String[]paymentHandlingStatus= new String[] {
            "Cash"
        };

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item,paymentHandlingStatus);

        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerPayment.setAdapter(adapter);

        discountInput = Double.parseDouble(discountEdit.getText().toString().trim());

        // Example: totalBill 100000, booking 10%, typed 5%, service 5%, tax 10%. The discount is
        // 10000, the payment discount is 4500 (5% of 90000), service is 4275 on 85500, tax is
        // 8977.5 on 89775, and the grand total is 98752.5.
        if(paymentMode.equals("1")) {
            discountAmount=totalBill*discountPercent/100;
            paymentDiscount = discountInput*(totalBill-discountAmount)/100;
            serviceAmount = (totalBill-discountAmount-paymentDiscount)*servicePercent/100;
            taxAmount = (totalBill-discountAmount-paymentDiscount+serviceAmount)*taxPercent/100;
            grandTotal = totalBill-discountAmount-paymentDiscount+serviceAmount+taxAmount;
        } else if(paymentMode.equals("0")) {
            paymentDiscount = discountInput*totalBill/100;
            serviceAmount = (totalBill-paymentDiscount)*servicePercent/100;
            taxAmount = (totalBill-paymentDiscount+serviceAmount)*taxPercent/100;
            grandTotal = totalBill-paymentDiscount+serviceAmount+taxAmount;
            discountAmount=0;
        }

        totalView.setText(String.valueOf(priceFormat.format(totalBill)));
        serviceView_.setText("(" + servicePercent + "%) " + priceFormat.format(serviceAmount));
        taxView_.setText("(" + taxPercent + "%) " + priceFormat.format(taxAmount));
        grandTotalView.setText(String.valueOf(priceFormat.format(grandTotal)));
        // One watcher serves both fields, so typing in either recomputes the discounts, service,
        // tax, grand total and change from the current field contents.
        TextWatcher cashWatcher = new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // A discount field with no digit is read as 0% instead of throwing.
                if(!isDiscountEmpty()) {
                    discountInput = Double.parseDouble(discountEdit.getText().toString().trim());
                } else {
                    discountInput = 0;
                }

                if(paymentMode.equals("1")) {
                    discountAmount=totalBill*discountPercent/100;
                    paymentDiscount = discountInput*(totalBill-discountAmount)/100;
                    serviceAmount = (totalBill-discountAmount-paymentDiscount)*servicePercent/100;
                    taxAmount = (totalBill-discountAmount-paymentDiscount+serviceAmount)*taxPercent/100;
                    grandTotal = totalBill-discountAmount-paymentDiscount+serviceAmount+taxAmount;
                } else if(paymentMode.equals("0")) {
                    paymentDiscount = discountInput*totalBill/100;
                    serviceAmount = (totalBill-paymentDiscount)*servicePercent/100;
                    taxAmount = (totalBill-paymentDiscount+serviceAmount)*taxPercent/100;
                    grandTotal = totalBill-paymentDiscount+serviceAmount+taxAmount;
                    // In mode "0" this also copies the payment discount into discountAmount, which
                    // the first calculation above sets to 0.
                    discountAmount = discountInput*totalBill/100;
                }

                serviceView_.setText("(" + servicePercent + "%) " + priceFormat.format(serviceAmount));
                taxView_.setText("(" + taxPercent + "%) " + priceFormat.format(taxAmount));
                grandTotalView.setText(String.valueOf(priceFormat.format(grandTotal)));

                // Change is cash minus the grand total and may be negative. Example: cash of
                // 110000 against 109725 shows 275.
                if(!isCashInsufficient())
                {
                    double typedChange = Double.parseDouble(cashEdit.getText().toString().trim());
                    changeAmount = typedChange - grandTotal;
                    cashbackView.setText(String.valueOf(priceFormat.format(changeAmount)));
                } else {
                    cashbackView.setText(String.valueOf(priceFormat.format(0)));
                }

            }

            public void afterTextChanged(Editable s) {
            }

            // A "." alone counts as empty too.
            private boolean isDiscountEmpty() {
                return !discountEdit.getText().toString().trim().matches(".*\\d.*");
            }
        };
        cashEdit.addTextChangedListener(cashWatcher);
        discountEdit.addTextChangedListener(cashWatcher);

        // Clearing the cash field after the watcher is attached fires it, which refreshes every
        // figure and shows a change of 0.
        cashEdit.setText("");
        builder.setTitle("PAYMENT");
        builder.setView(vi);
        // A null listener here, replaced in onShow, keeps the dialog open when input is rejected;
        // the default button handler would dismiss it.
        builder.setPositiveButton("PAY", null);

        final AlertDialog dialog = builder.create();
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            public void onShow(DialogInterface dialogInterface) {
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {

                        if (isCashInsufficient()) {
                            cashEdit.requestFocus();
                            cashEdit.setError("Please fill up this.");
                        }
                        else {
                            // Ledger (index 1) may pay less than the grand total; the other types
                            // need cash of at least grandTotal.
                            if(Double.parseDouble(cashEdit.getText().toString().trim())>=grandTotal || selectedPaymentIndex == 1) {
                                cashAmount = Double.parseDouble(cashEdit.getText().toString().trim());
                                Log.i("ini dia", cashEdit.getText().toString());
                                // The payment discount is sent as an amount; savePayment adds the
                                // percent from discountInput.
                                savePayment(String.valueOf(cashAmount), String.valueOf(paymentDiscount));
                                dialog.dismiss();
                            }
                            else {
                                cashEdit.requestFocus();
                                cashEdit.setError("Must greater or equal than Grand Total");
                            }
                        }
                    }
                });
            }
        });
        dialog.show();
        // Cancelling is disabled, so the dialog closes only through an accepted PAY.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        // Posted so the focus request runs after the dialog's views are attached.
        cashEdit.post(new Runnable() {
            public void run() {
                cashEdit.requestFocusFromTouch();
            }
        });

    }

    /**
     * Posts the payment with the bill, the cash, the payment discount amount and percent, and the
     * current tax and service amounts and percents. It is called only from PAY, which opens only
     * after saveTransaction has set hasSavedChanges. A server error only reports and redraws.
     */
    private void savePayment(final String cash, final String discount) {
        progressDialog.setMessage("Saving ...");
        showProgress();
        StringRequest strReq = new StringRequest(Request.Method.POST, ApiUrls.URL_SAVE_UPDATE_PAYMENT_WAITER, new Response.Listener<String>() {
            public void onResponse(String response) {
                Log.d(TAG, "responsenya: " + response);
                hideProgress();
                try {
                    JSONObject jObj = new JSONObject(response);
                    if (jObj.getBoolean("error")) {
                        String errorMsg = jObj.getString("error_msg");
                        Toast.makeText(getApplicationContext(), errorMsg, Toast.LENGTH_LONG).show();
                        showTransactionDetail();
                        return;
                    }
                    Toast.makeText(HomeUserDetailTransaction.this, "Saved", Toast.LENGTH_SHORT).show();
                    // isNewOrder turns false only after a save whose reply status is not "P". In
                    // that case the charges are rebuilt from totalBill without the payment
                    // discount before printing.
                    if (!isNewOrder) {
                        if(paymentMode.equals("1")){
                            discountAmount=totalBill*discountPercent/100;
                            serviceAmount=(totalBill-discountAmount)*servicePercent/100;
                            taxAmount=(totalBill-discountAmount+serviceAmount)*taxPercent/100;
                            grandTotal=totalBill-discountAmount+serviceAmount+taxAmount;
                        }else if(paymentMode.equals("0")){
                            serviceAmount=totalBill*servicePercent/100;
                            double newBill = (totalBill+serviceAmount);
                            taxAmount=newBill*taxPercent/100;
                            grandTotal=totalBill+serviceAmount+taxAmount;
                        }
                    }

                    if (printer == null) {
                        printer=new ReceiptPrinter(HomeUserDetailTransaction.this,HomeUserDetailTransaction.this,idWaiter);
                    }
                    // hasSavedChanges is always set on this path, so the edit records are printed
                    // with grandTotal and the saved changeId.
                    if (hasSavedChanges) {
                        printer.showPrintDialog(tableNumber,editedItems,totalBill,paymentDiscount,serviceAmount,taxAmount,grandTotal,cashAmount,changeAmount,discountAmount,transactionId,restoId,1,changeId);
                    } else {
                        printer.showPrintDialog(tableNumber,orderItems,totalBill,paymentDiscount,serviceAmount,taxAmount,grandTotalOriginal,cashAmount,changeAmount,discountAmount,transactionId,restoId,1,"");
                    }
                    showTransactionDetail();
                } catch (JSONException e) {
                    e.printStackTrace();
                    showTransactionDetail();
                }
            }
        }, new Response.ErrorListener() {
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "Error: " + error.getMessage());
                Toast.makeText(getApplicationContext(), "Please check your internet connection.", Toast.LENGTH_SHORT).show();
                hideProgress();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap();
                params.put("id_tr", transactionId);
                params.put("total", String.valueOf(totalBill));
                params.put("tunai", String.valueOf(cash));
                // disc_nota and persen_nota both carry the typed percent, and disc carries the
                // amount computed from it.
                params.put("disc_nota", String.valueOf(String.valueOf(discountInput)));
                params.put("disc", String.valueOf(discount));
                params.put("tax", String.valueOf(taxAmount));
                params.put("service", String.valueOf(serviceAmount));
                params.put("persen_nota", String.valueOf(discountInput));
                params.put("persen_tax", String.valueOf(taxPercent));
                params.put("persen_service", String.valueOf(servicePercent));

                Log.e("inidia persennota",String.valueOf(discountInput));
                Log.e("inidia persenTax",String.valueOf(taxPercent));
                Log.e("inidia persenService",String.valueOf(servicePercent));

                Log.d("total", String.valueOf(totalBill));
                Log.d("disc_nota", discount);
                Log.d("cash", String.valueOf(cash));
                Log.d("disc_amount", String.valueOf(discountAmount));
                Log.d("tax_amount", String.valueOf(taxAmount));
                Log.d("service_amount", String.valueOf(serviceAmount));
                return params;
            }
        };
        AppController.getInstance().addToRequestQueue(strReq, "req_saveUpdatePaymentWaiter");
    }

    /**
     * Posts the edited totals and the current percents under the same kode as the edits. A
     * successful reply stores the change id and description. A "P" status then opens the payment
     * dialog; any other status recomputes the charges and prints the edit receipt.
     */
    private void saveTransaction() {
        progressDialog.setMessage("Saving ...");
        showProgress();
        StringRequest strReq = new StringRequest(Request.Method.POST, ApiUrls.URL_SAVE_UPDATE_TRANSACTION, new Response.Listener<String>() {
            public void onResponse(String response) {
                Log.d(TAG, "response: " +response);

                try {
                    JSONObject jObj = new JSONObject(response);
                    boolean error = jObj.getBoolean("error");
                    // status is read before the error flag, so a reply without it goes to the
                    // JSONException path.
                    String status = jObj.getString("status");
                    if (error) {
                        hideProgress();
                        String errorMsg = jObj.getString("error_msg");
                        Toast.makeText(getApplicationContext(), errorMsg, Toast.LENGTH_LONG).show();
                    } else {
                        changeDescription = jObj.getString("perubahan");
                        changeId = jObj.getString("id_perubahan");
                        // Stores the server's change description on the first edit record.
                        // Reverting every edit leaves editedItems empty, with no record to name.
                        if (!editedItems.isEmpty()) editedItems.get(0).setName(changeDescription);
                        hasSavedChanges = true;
                        if(status.equals("P")){
                            saveButton.setText("Payment");
                            // A "P" reply leads straight to payment: the button becomes "Payment"
                            // and the payment dialog opens with the new totals.
                            showPaymentDialog();
                        }else {
                            isNewOrder = false;
                            Toast.makeText(HomeUserDetailTransaction.this, "Saved", Toast.LENGTH_SHORT).show();
                            hideProgress();
                            // isNewOrder was just cleared, so this recomputation always runs and
                            // gives grandTotal from totalBill without any payment discount.
                            if (!isNewOrder) {
                                if(paymentMode.equals("1")){
                                    discountAmount=totalBill*discountPercent/100;
                                    serviceAmount=(totalBill-discountAmount)*servicePercent/100;
                                    taxAmount=(totalBill-discountAmount+serviceAmount)*taxPercent/100;
                                    grandTotal=totalBill-discountAmount+serviceAmount+taxAmount;
                                }else if(paymentMode.equals("0")){
                                    serviceAmount=totalBill*servicePercent/100;
                                    taxAmount=(totalBill+serviceAmount)*taxPercent/100;
                                    grandTotal=totalBill+serviceAmount+taxAmount;
                                    discountAmount = 0;
                                }
                            }
                            if (printer == null) {
                                printer=new ReceiptPrinter(HomeUserDetailTransaction.this,HomeUserDetailTransaction.this,idWaiter);
                            }

                            // Print type 1 when something is owed, and 0 when the new grand total
                            // is zero or less.
                            int type=0;
                            if(grandTotal>0){
                                type=1;
                            }
                            // hasSavedChanges was set above, so the edit records are printed.
                            if (hasSavedChanges) {
                                printer.showPrintDialog(tableNumber,editedItems,totalBill,paymentDiscount,serviceAmount,taxAmount,grandTotal,cashAmount,changeAmount,discountAmount,transactionId,restoId,type,changeId);
                            } else {
                                printer.showPrintDialog(tableNumber,orderItems,totalBill,paymentDiscount,serviceAmount,taxAmount,grandTotalOriginal,cashAmount,changeAmount,discountAmount,transactionId,restoId,type,"");
                            }
                        }
                    }
                } catch (JSONException e) {
                    hideProgress();
                    e.printStackTrace();
                }
                // The redraw runs after success, a server error and a JSON error alike.
                showTransactionDetail();
            }
        }, new Response.ErrorListener() {
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "Saving Error: " + error.getMessage());
                Toast.makeText(getApplicationContext(), "Please check your internet connection.", Toast.LENGTH_SHORT).show();
                hideProgress();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap();
                params.put("id_tr", transactionId);
                params.put("id_waiter", idWaiter);
                params.put("kode", transactionCode);
                params.put("totalBill", String.valueOf(totalBill));
                params.put("tax", String.valueOf(taxAmount));
                params.put("service", String.valueOf(serviceAmount));
                params.put("disc", String.valueOf(discountAmount));
                params.put("persen_disc", String.valueOf(discountPercent));
                params.put("persen_tax", String.valueOf(taxPercent));
                params.put("persen_service", String.valueOf(servicePercent));

                Log.e("inidia persendisc",String.valueOf(discountPercent));
                Log.e("inidia persenTax",String.valueOf(taxPercent));
                Log.e("inidia persenService",String.valueOf(servicePercent));
                return params;
            }
        };
        AppController.getInstance().addToRequestQueue(strReq, "req_saveUpdateTransaction");
    }

    /**
     * Opens the quantity editor for cart index i, prefilled with that item's quantity and note.
     * QtyDialogShowListener attaches the DONE handler once the dialog shows, and CANCEL just
     * closes it. The posted runnable focuses the field, selects its text and opens the keyboard
     * after layout.
     */
    public void showEditQtyDialog(final int i){
        View vi = LayoutInflater.from(this).inflate(R.layout.add_order_qty, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Edit Quantity");
        builder.setView(vi);
        builder.setPositiveButton("DONE", null);
        builder.setNegativeButton("CANCEL", null);
        final EditText qtyEdit = (EditText) vi.findViewById(R.id.qty);
        final EditText noteEdit = (EditText) vi.findViewById(R.id.note);
        qtyEdit.setText(String.valueOf(cartItems.get(i).getQty()));
        noteEdit.setText(String.valueOf(cartItems.get(i).getNote()));

        final AlertDialog dialog = builder.create();
        dialog.setOnShowListener(new QtyDialogShowListener(this,dialog,qtyEdit,noteEdit,i));

        dialog.show();
        qtyEdit.post(new Runnable() {
            public void run() {
                qtyEdit.requestFocusFromTouch();
                qtyEdit.selectAll();
                InputMethodManager lManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                lManager.showSoftInput(qtyEdit, 0);
            }
        });
    }

    /**
     * A literal "null" description is passed on as an empty string.
     */
    public void openZoomImage(String menuName, String pathFoto, String description) {
        String category;
        if (description.equals("null")){
            category="";
        }
        else{
            category=description;
        }
        Intent intent = new Intent(this, ZoomImageFullscreenActivity.class);
        intent.putExtra("nama_menu", menuName);
        intent.putExtra("path_photo", pathFoto);
        intent.putExtra("description", category);
        startActivity(intent);
    }

    /**
     * With unsaved edits, YES leaves through the default back handling and NO stays on the screen.
     * The toolbar's up arrow calls super.onBackPressed directly and does not ask.
     */
    @Override
    public void onBackPressed() {
        if (isDirty) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Confirm");
            builder.setMessage("You've made changes, are you sure don't want to save it?");
            builder.setIcon(android.R.drawable.ic_dialog_alert);
            builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    HomeUserDetailTransaction.super.onBackPressed();
                }
            });
            builder.setNegativeButton("NO",null);
            builder.show();
            return;
        }
        super.onBackPressed();
    }

    /**
     * Reads the setting percents, fixes transactionCode, binds the views, copies the stored
     * figures from the intent, fills the header and then starts the cart load. total_bill and
     * grandTotal_sebelumVoid must be number strings. status, jenis and disc_nota must be non-null,
     * and so must tunai when status is "P", or parsing and equals throw.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_user_detail_transaction);
        LoginPrefs loginPrefs=new LoginPrefs(this);
        // The LoginPrefs tax and service must be integer strings. These rates replace the intent's
        // when the payment type of a stored Compliment transaction is changed.
        settingsTaxPercent=Integer.valueOf(loginPrefs.getTax());
        settingsServicePercent=Integer.valueOf(loginPrefs.getService());
        // Timestamp(millis).getTime() returns the same milliseconds, so kode is the current time
        // in ms, fixed for this screen and sent with the load, every edit and every save.
        transactionCode=String.valueOf(new Timestamp(System.currentTimeMillis()).getTime());

        LinearLayout cardChargeLayout=(LinearLayout)findViewById(R.id.layoutCardCharge);
        cashLayout=(LinearLayout)findViewById(R.id.layoutCash);
        changeLayout=(LinearLayout)findViewById(R.id.layoutChange);
        mainLayout=(LinearLayout)findViewById(R.id.llmain);

        cashView=(TextView)findViewById(R.id.tvCash);
        changeView=(TextView)findViewById(R.id.tvChange);
        dateView=(TextView)findViewById(R.id.tvDate);

        discountView=(TextView)findViewById(R.id.tvDiscount);
        serviceView=(TextView)findViewById(R.id.tvService);
        taxView=(TextView)findViewById(R.id.tvTax);
        cardChargeView =(TextView)findViewById(R.id.tvCardCharge);
        grandTotalView=(TextView)findViewById(R.id.tvGrandTotal);
        saveButton=(Button)findViewById(R.id.btnSave);
        printButton=(Button)findViewById(R.id.btnPrint);
        saveButton.setVisibility(View.GONE);
        historyEditButton=(Button)findViewById(R.id.btnHistoryEdit);
        Toolbar toolbar=(Toolbar)findViewById(R.id.tool_bar);
        this.toolbar=toolbar;
        setSupportActionBar(toolbar);
        setTitle("Detail Transaction");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        toolbar.setNavigationOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                HomeUserDetailTransaction.super.onBackPressed();
            }
        });

        new PrintHelper(this);
        this.progressDialog = new ProgressDialog(this);
        new SpeedRestoDbHelper(this);

        this.transactionId = getIntent().getStringExtra("id_transaction");
        this.allowEdit = getIntent().getBooleanExtra("allow_edit", false);
        this.date = getIntent().getStringExtra("date");
        this.status = getIntent().getStringExtra("status");
        this.idWaiter = getIntent().getStringExtra("id_waiter");
        this.paymentType = getIntent().getStringExtra("type_payment");
        this.restoId = getIntent().getStringExtra("id_resto");
        // The stored service and tax amounts are shown as received and are recomputed only by
        // edits, saves and payment.
        this.serviceAmount = getIntent().getDoubleExtra("service_amaunt", 0);
        this.taxAmount = getIntent().getDoubleExtra("tax_amaunt", 0);
        this.discountPercent = getIntent().getIntExtra("disc", 0);
        this.taxPercent=getIntent().getIntExtra("tax",0);
        // The percents are kept so the payment spinner can restore them after Compliment zeroes
        // them.
        this.originalTaxPercent = this.taxPercent;
        this.servicePercent = getIntent().getIntExtra("service", 0);
        this.originalServicePercent = this.servicePercent;
        Log.e("inidia",String.valueOf(originalTaxPercent));
        Log.e("inidia",String.valueOf(servicePercent));

        this.paymentMode = getIntent().getStringExtra("jenis");
        this.tableNumber = getIntent().getStringExtra("noTable");
        this.cashPaid = getIntent().getStringExtra("tunai");
        this.discountNote = getIntent().getStringExtra("disc_nota");
        this.grandTotalBeforeVoid = getIntent().getStringExtra("grandTotal_sebelumVoid");
        this.originalTotalBill=Double.parseDouble(getIntent().getStringExtra("total_bill"));
        this.grandTotalOriginal = Double.parseDouble(grandTotalBeforeVoid);
        cartItems = new ArrayList<>();
        saveButton.setVisibility(View.GONE);

        // The text "null" means no payment discount.
        if(discountNote.equals("null")){
            paymentDiscount=0;
        }else {
            paymentDiscount=Double.valueOf(discountNote);
        }

        if (this.paymentMode.equals("1")) {
            Log.i("total bill before",String.valueOf(originalTotalBill));

            // Mode "1" derives the booking discount from the intent's total; for example, 100000
            // at 10% gives 10000.
            this.discountAmount=originalTotalBill*discountPercent/100;
        }
        Log.d("disc amount", String.valueOf(discountAmount));
        if(this.status.equals("P")) {

            if(!cashPaid.equals("null")){
                this.cashAmount=Double.parseDouble(cashPaid);
            }

            // Change is the cash paid minus the stored grand total; for example, 120000 against
            // 103950 gives 16050. When tunai is "null", cash stays 0 and the change comes out
            // negative.
            this.changeAmount=cashAmount-grandTotalOriginal;
            this.cashView.setText(String.valueOf(priceFormat.format(cashAmount)));
            this.changeView.setText(String.valueOf(priceFormat.format(changeAmount)));
        } else {
            // An unpaid transaction hides the cash and change rows and zeroes both amounts.
            this.cashLayout.setVisibility(View.GONE);
            this.changeLayout.setVisibility(View.GONE);
            this.cashAmount=0;
            this.changeAmount=0;
        }
        String discountText;
        // Mode "1" shows the booking and payment discounts on separate lines; otherwise only the
        // payment discount is shown.
        if (this.paymentMode.equals("1")) {
            discountText = "Booking Disc :" + String.valueOf(priceFormat.format(discountAmount))+"\nPayment Disc :"+String.valueOf(priceFormat.format(paymentDiscount));

        } else {
            discountText = String.valueOf(priceFormat.format(paymentDiscount));
        }
        this.discountView.setText(discountText);
        this.dateView.setText(date);
        this.grandTotalView.setText(String.valueOf(String.valueOf(priceFormat.format(grandTotalOriginal))));
        this.taxView.setText(String.valueOf(priceFormat.format(Double.valueOf(taxAmount))));
        this.serviceView.setText(String.valueOf(priceFormat.format(Double.valueOf(serviceAmount))));

        // The fetch starts last, after every field its reply handler reads has been set.
        loadTransactionDetail();
    }
}
