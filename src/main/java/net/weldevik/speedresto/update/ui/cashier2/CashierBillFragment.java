/*
 * Runs the cashier billing screen: it gathers open table bills into a list, takes payment for them
 * and prints a receipt on a Bluetooth printer. Bills come back from HomeCashierAddBillActivity
 * through onActivityResult, and refreshBillList shows them. The pay button opens
 * showPaymentDialog. There a text watcher and two spinner listeners share the fields subtotal,
 * discountAmount, serviceAmount1, taxAmount, cardChargeAmount, grandTotal and changeAmount, and
 * each recomputes them. savePayment posts the payment and on success calls loadTransactionDetail,
 * which parses the server's receipt sections and opens showPrintOptions. That dialog's DONE button
 * closes the printer and calls resetState, which empties the list and reloads restaurant info.
 */
package net.weldevik.speedresto.update.ui.cashier2;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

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

import app.cashier.bill.BillAddAdapter;
import app.cashier.bill.BillItem;
import app.cashier.bill.BookingOrderItem;
import app.cashier.bill.DirectOrderItem;
import app.cashier.bill.DiscountSummary;
import app.cashier.bill.OrderTotals;
import app.admin.card.CardModel;
import app.model2.OrderItem;

import net.weldevik.speedresto.R;
import net.weldevik.speedresto.app.ApiUrls;
import net.weldevik.speedresto.app.AppController;
import net.weldevik.speedresto.update.helper.LoginPrefs;
import net.weldevik.speedresto.update.helper.PrintHelper;
import net.weldevik.speedresto.update.helper.SpeedRestoDbHelper;
import net.weldevik.speedresto.update.ui.cashier.HomeCashierAddBillActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CashierBillFragment extends Fragment {
    FloatingActionButton addBillButton;
    /**
     * Cash field of the payment dialog now on screen. It is reassigned each time showPaymentDialog
     * runs and is read by the text watcher and written by the payment type spinner.
     */
    EditText cashInput;

    /**
     * Change label of the current payment dialog. The payment type spinner sets it to "0" for
     * Customer and Compliment.
     */
    TextView cashbackText;

    /**
     * Whole-number tax and service percents taken from the card rows by loadCardTaxService. The
     * payment type spinner copies them back into taxRate and serviceRate1 when Customer or Ledger
     * is chosen after Compliment zeroed them.
     */
    int taxPercent;
    int servicePercent;
    /**
     * Percent used in every tax formula. It is zeroed by resetState and by choosing Compliment,
     * and set by loadCardTaxService and the payment type spinner.
     */
    double taxRate;
    /**
     * Service percent used in every service formula. Compliment sets it to 0 and Customer or
     * Ledger restores it from servicePercent.
     */
    double serviceRate1;
    /**
     * Discount percent typed in the dialog, with 0 used for an empty field. discountAmount is
     * subtotal times this percent over 100.
     */
    double discountPercent;
    double discountAmount;
    /**
     * Tax is charged on the discounted subtotal plus service, not on the subtotal alone.
     */
    double taxAmount;
    double serviceAmount1;
    /**
     * Set to 1 only while Ledger is selected and to 0 otherwise, following the spinner's note that
     * only Ledger may pay less than the grand total.
     */
    int skipInputCheck;
    /**
     * Cashier id from ARG_PARAM2. It is sent with the bill reset request and the save payment
     * request.
     */
    private String cashierId;
    /**
     * Sum of getSubtotal over all listed bills. It is recomputed each time the payment dialog
     * opens, and every later total starts from it.
     */
    double subtotal;
    /**
     * Discounted subtotal plus service and tax, plus the card charge in the card modes.
     */
    double grandTotal;
    /**
     * In Cash mode this is cash minus grandTotal, which goes negative when the cash is short. The
     * card modes force it to 0.
     */
    double changeAmount;
    /**
     * Uses German symbols, so '.' groups thousands and ',' marks decimals, with two decimals
     * always shown. For example, 12345.5 formats as "12.345,50", and because the pattern starts
     * with '#', 0.5 formats as ",50".
     */
    final DecimalFormat moneyFormat = new DecimalFormat("#,###.00", new DecimalFormatSymbols(Locale.GERMAN));

    /**
     * Bundle keys shared by newInstance and onCreate.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * Restaurant id from ARG_PARAM1. It is sent with the card, tax and reset requests and used as
     * the key for the local social info update.
     */
    private String restoId;
    /**
     * Local store that receives the restaurant's social handles and logo name, and that supplies
     * the user and restaurant fields for the receipt.
     */
    private SpeedRestoDbHelper localStorage;

    // DATA MEMBER

    View rootView;
    ScrollView contentScroll;
    /**
     * Written by the download thread started in loadRestoInfo and read when the receipt prints,
     * hence volatile. It stays null until the download completes, and also stays null when the
     * download fails.
     */
    volatile Bitmap logoBitmap = null;
    /**
     * One dialog shared by the bill reset load, the pay-time rate load (sn 2), the detail load and
     * the payment save. dismissProgress closes it.
     */
    ProgressDialog progressDialog;
    /**
     * Method spinner of the current payment dialog. Both setupPaymentMethodSpinner and the text
     * watcher reassign it to the same view.
     */
    Spinner paymentMethodSpinner;
    TextView emptyText;
    RecyclerView billList;
    Button payButton;

    /**
     * Card fee. In Card mode it is the card rate on the full total; in Cash & Card mode it is the
     * rate on the part left after cash.
     */
    double cardChargeAmount;
    /**
     * Bills on screen. Its order matches the adapter rows, so removeBill and confirmRemoveBill can
     * index it by row position.
     */
    final List<BillItem> transactions = new ArrayList<>();
    /**
     * Card types filled by loadCardTaxService. Its order matches the card type spinner positions,
     * and a first entry whose id is the string "null" turns off the card payment methods.
     */
    final List<CardModel> cardTypes = new ArrayList<>();
    Spinner cardTypeSpinner;
    EditText discountInput;
    /**
     * Cleared at the start of each transaction detail load.
     */
    final List<Object> loadedItems = new ArrayList<>();
    /**
     * Receipt rows filled by loadTransactionDetail: section 0 fills bookingItems, section 2 fills
     * directItems.
     */
    final List<BookingOrderItem> bookingItems = new ArrayList<>();
    final List<DirectOrderItem> directItems = new ArrayList<>();
    /**
     * Per-receipt totals from sections 1 and 3 of the detail response. printReceipt reads only the
     * first entry of each list.
     */
    final List<DiscountSummary> bookingSummaries = new ArrayList<>();
    final List<OrderTotals> orderTotals = new ArrayList<>();
    /**
     * Supplies the cashier printer name. The pay button does nothing but show a toast while that
     * name is empty.
     */
    LoginPrefs printerSettings;
    /**
     * Cleared by resetState.
     */
    final List<OrderItem> pendingItems = new ArrayList<>();

    /**
     * True once loadCardTaxService has succeeded and false after a network error. It decides
     * whether the pay button opens the dialog at once or loads the rates first.
     */
    boolean cardTaxLoaded = false;
    /**
     * Customer and delivery details from the last booking row of the latest detail response.
     * printReceipt prints them only for booking method "3".
     */
    String customerName = "";
    String customerPhone = "";
    /**
     * Booking method code. printReceipt maps "1", "2" and "3" to a type label, and any other value
     * prints as "In Resto".
     */
    String bookingMethod = "";
    String deliveryDate = "";
    String deliveryTime = "";
    String deliveryAddress = "";

    /**
     * Bluetooth objects set by findPrinterDevice and openPrinterSocket and released by
     * closePrinter.
     */
    BluetoothAdapter bluetoothAdapter;
    BluetoothSocket printerSocket;
    BluetoothDevice printerDevice;
    OutputStream printerOutput;
    InputStream printerInput;
    /**
     * Background thread started by startPrinterReader to poll the printer's input stream.
     */
    Thread readerThread;
    /**
     * Holds bytes read from the printer until a delimiter byte arrives. readBufferLength is the
     * next write index and goes back to 0 after each delimiter.
     */
    byte[] readBuffer;
    int readBufferLength;
    /**
     * The UI thread sets it in closePrinter and the reader thread reads it, so it is volatile so
     * the reader sees the change.
     */
    volatile boolean readerStopped;
    /**
     * Name matched against bonded device names in findPrinterDevice. connectPrinter copies it from
     * the printer settings.
     */
    String printerName;
    String printerNameCopy;
    /**
     * Formats and writes receipt lines for printReceipt.
     */
    PrintHelper receiptPrinter;
    /**
     * Labels of the payment type spinner. Their positions are the paymentType codes sent with the
     * payment.
     */
    final List<String> paymentTypeLabels = new ArrayList<>();
    int paymentType = 0; // 0=Customer, 1=Ledger, 2=Compliment

    /**
     * Builds the fragment with the restaurant id in param1 and the cashier id in param2. onCreate
     * reads them back under the same keys.
     */
    public static CashierBillFragment newInstance(String param1, String param2) {
        CashierBillFragment fragment = new CashierBillFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Starts a thread that polls printerInput, appends bytes to readBuffer and, at each delimiter,
     * copies out the collected bytes and resets the buffer. printerInput must already be open,
     * which is why openPrinterSocket calls this after getting the streams.
     */
    void startPrinterReader(){
        try {
            // Created on the calling thread, so it posts to that thread's looper;
            // openPrinterSocket calls this from the thread that runs connectPrinter.
            final Handler handler = new Handler();
            final byte delimiter = 10;
            // Resets the stop flag and buffer so a reader started after an earlier closePrinter
            // begins clean.
            readerStopped = false;
            readBufferLength = 0;
            readBuffer = new byte[1024];

            readerThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    // The loop ends on interrupt, when closePrinter sets readerStopped, or after
                    // an IOException.
                    while (!Thread.currentThread().isInterrupted() && !readerStopped) {
                        try {
                            int available = printerInput.available();
                            if(available > 0){
                                byte[] readData = new byte[available];
                                printerInput.read(readData);
                                for(int i = 0; i < available; i++){
                                    byte b = readData[i];
                                    // The delimiter itself is never stored; only the bytes before
                                    // it are copied into encodedBytes.
                                    if(b == delimiter){
                                        byte[] encodedBytes = new byte[readBufferLength];
                                        System.arraycopy(readBuffer, 0, encodedBytes, 0, encodedBytes.length);
                                        readBufferLength = 0;

                                        handler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                            }
                                        });
                                    } else {
                                        // Every byte that is not a delimiter is appended at
                                        // readBufferLength, which then moves up by one.
                                        readBuffer[readBufferLength++] = b;
                                    }
                                }
                            }
                        } catch (IOException ex) {
                            // A read failure, such as the socket closing under closePrinter, stops
                            // the loop instead of retrying.
                            readerStopped = true;
                        }
                    }
                }
            });
            readerThread.start();
        }catch  (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Sets readerStopped first so the reader loop exits. It then closes the output stream, the
     * input stream and the socket in that order. If connectPrinter never succeeded these fields
     * are null; the NullPointerException is caught and logged, and the later closes are skipped.
     */
    void closePrinter(){
        try {
            readerStopped = true;
            printerOutput.close();
            printerInput.close();
            printerSocket.close();
            Log.i("Bluetooth status", "Bluetooth Closed");
        } catch (Exception ex) {
            ex.printStackTrace();
            Log.d("Bluetooth status", "Failed close BT");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments, restoId and cashierId stay null and are sent that way in request
        // params.
        if (getArguments() != null) {
            restoId = getArguments().getString(ARG_PARAM1);
            cashierId = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Every view lookup below reads from this root, so it must be inflated first.
        rootView = inflater.inflate(R.layout.fragment_cashier_bill, container, false);
        progressDialog = new ProgressDialog(getActivity());

        // Inisialisasi printer helper
        receiptPrinter = new PrintHelper(getActivity());
        printerSettings = new LoginPrefs(getActivity());

        Log.e("inidia",cashierId);

        // Inisialisasi local storage
        localStorage = new SpeedRestoDbHelper(getActivity());

        // sn 1 loads card types and rates in the background without touching the progress dialog
        // or opening the payment dialog.
        loadCardTaxService(1);

        contentScroll = (ScrollView) rootView.findViewById(R.id.content);
        emptyText = (TextView) rootView.findViewById(R.id.tv_add);
        billList = (RecyclerView) rootView.findViewById(R.id.rv);
        addBillButton = (FloatingActionButton) rootView.findViewById(R.id.fab_add_bill);
        payButton = (Button) rootView.findViewById(R.id.btnPay);

        addBillButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), HomeCashierAddBillActivity.class);
                // Request code 4 is the only code onActivityResult handles; the bills come back as
                // result extras.
                startActivityForResult(intent, 4);
            }
        });
        // resetState clears billList's adapter and uses progressDialog, so it must run after both
        // are set above.
        resetState();
        return rootView;
    }

    /**
     * Posts the cashier and restaurant ids to the bill reset endpoint. On success it reads the
     * "info" object, stores the social handles and logo name, starts the logo download, then
     * redraws the list; on failure it shows the server message or a connection toast.
     */
    private void loadRestoInfo() {
        progressDialog.setMessage("Loading ...");
        progressDialog.show();

        StringRequest strReq = new StringRequest(Request.Method.POST, ApiUrls.URL_DELETE_BILL_TMP, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("cashier bill", "delete bill response: " + response);
                dismissProgress();

                try {
                    JSONObject jObj = new JSONObject(response);
                    boolean error = jObj.getBoolean("error");
                    if (!error) {
                        JSONObject jObj2 = jObj.getJSONObject("info");
                        // The "info" object must hold ig, fb and logo; a missing key throws
                        // JSONException, and the catch below only prints it.
                        String ig = jObj2.getString("ig");
                        String fb = jObj2.getString("fb");
                        String logo = jObj2.getString("logo");
                        localStorage.updateRestaurantSocial(restoId, ig, fb, logo);
                        // The logo is downloaded off the UI thread; the receipt prints it later.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // The logo URL is URL_LOGO followed by the file name. A failed
                                // download leaves logoBitmap null.
                                logoBitmap = downloadBitmap(ApiUrls.URL_LOGO + logo);
                            }
                        }).start();
                        // Runs on the Volley callback thread for responses. Right after resetState
                        // the list is empty, so this shows the empty view.
                        refreshBillList();

                    } else {
                        // On a server-side error flag the server's message is shown and the list
                        // is not refreshed.
                        String errorMsg = jObj.getString("error_msg");
                        Toast.makeText(getActivity(), errorMsg, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("cashier bill", "delete bill Error: " + error.getMessage());
                Toast.makeText(getActivity(), "Please check your internet connection.", Toast.LENGTH_SHORT).show();
                dismissProgress();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("id_cashier", cashierId);
                params.put("id_resto", restoId);

                return params;
            }

        };

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, "req_deleteBillTmp");
    }

    /**
     * Refresh bill list.
     */
    private void refreshBillList() {
        // With bills present it shows the list and attaches the pay handler; with none it shows
        // the empty text and hides the scroll view.
        if (transactions.size() > 0) {
            emptyText.setVisibility(View.GONE);
            contentScroll.setVisibility(View.VISIBLE);
            // Replaces the pay listener on every refresh, so only one handler is attached at a
            // time.
            payButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The printer name must be set before payment, because the print step after
                    // saving needs it.
                    if (printerSettings.getPrinterCashier().equals("")) {
                        Toast.makeText(getActivity(),"You haven't setting the printer name. Please click printer icon to setting.",Toast.LENGTH_SHORT).show();
                    } else {
                        // When rates are already loaded the dialog opens at once. Otherwise
                        // loadCardTaxService(2) shows progress and opens the dialog only after a
                        // successful response.
                        if (cardTaxLoaded) {
                            showPaymentDialog();
                        } else {
                            progressDialog.setMessage("getting data..");
                            progressDialog.show();
                            loadCardTaxService(2);
                        }
                    }
                }
            });
            RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity());
            billList.setLayoutManager(layoutManager);

            // A new adapter is built on each refresh over the same transactions list, so rows
            // follow the list order.
            BillAddAdapter adapter = new BillAddAdapter(getActivity(), transactions);
            billList.setAdapter(adapter);
            registerForContextMenu(billList);
        } else {
            // Empty state: only the hint text is visible.
            emptyText.setVisibility(View.VISIBLE);
            transactions.clear();
            // Clearing the bill list
            contentScroll.setVisibility(View.GONE);
        }
    }

    /**
     * Downloads and decodes an image in one blocking call, so callers run it off the UI thread, as
     * loadRestoInfo does. It returns null on an IOException, and also when BitmapFactory cannot
     * decode the stream.
     */
    private static Bitmap downloadBitmap(String url) {
        Bitmap bitmap = null;
        try {
            // Allow the download on the calling thread
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);

            // A malformed URL raises MalformedURLException, an IOException, so it also yields
            // null.
            URL uri = new URL(url);

            HttpURLConnection urlConnection = (HttpURLConnection) uri.openConnection();

            urlConnection.setDoInput(true);
            urlConnection.connect();
            InputStream in = urlConnection.getInputStream();
            // decodeStream reads the whole response body before returning.
            bitmap = BitmapFactory.decodeStream(in);
        } catch (final IOException e) {
            return null;
        }
        return bitmap;
    }

    /**
     * Load card types, tax and service of the restaurant.
     * Opens the payment dialog afterwards when sn is 2.
     */
    private void loadCardTaxService(final int sn) {
        // The "kartu" array has one row per card type, and each row also carries tax, service and
        // social fields. The loop overwrites taxRate, serviceRate1, the int percents and ig, fb
        // and logo on every row, so the last row's values remain; for example, rows with tax "10"
        // then "11" end with taxRate 11.
        StringRequest strReq = new StringRequest(Request.Method.POST, ApiUrls.URL_CARD_TAX_SERVICE, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d("tax and service", "Load req_getCardTaxService response: " + response);
                // Only the sn 2 path shows the progress dialog, so only that path dismisses it.
                if (sn == 2) dismissProgress();

                try {
                    JSONObject jObj = new JSONObject(response);
                    boolean error = jObj.getBoolean("error");
                    if (!error) {
                        // Cleared and zeroed before the loop, so an empty "kartu" array leaves no
                        // card types and rates of 0, and stores empty social strings.
                        cardTaxLoaded = true;
                        cardTypes.clear();
                        taxRate = 0;
                        serviceRate1 = 0;
                        String id, nama, charge = "", tax, service, ig="", fb="", logo="";
                        JSONArray arr = (JSONArray) jObj.get("kartu");
                        for (int i = 0; i < arr.length(); i++) {
                            JSONObject cardObj = (JSONObject) arr.get(i);
                            id = cardObj.getString("id_kartu");
                            nama = cardObj.getString("nama_kartu");
                            charge = cardObj.getString("charge");
                            tax = cardObj.getString("tax");
                            taxRate = Double.parseDouble(tax);
                            service = cardObj.getString("service");
                            serviceRate1 = Double.parseDouble(service);
                            // getInt coerces a numeric string to a whole number, so "10.5" gives
                            // 10 here while serviceRate1 holds 10.5; the payment type spinner
                            // restores rates from these int values.
                            servicePercent = cardObj.getInt("service");
                            taxPercent = cardObj.getInt("tax");
                            // The label adds the charge percent in brackets, while the raw charge
                            // string is kept for the fee formulas.
                            cardTypes.add(new CardModel(id, nama + " (" + charge + "%)", charge));
                            ig = cardObj.getString("ig");
                            fb = cardObj.getString("fb");
                            logo = cardObj.getString("logo");
                        }

                        // Update local storage
                        localStorage.updateRestaurantSocial(restoId, ig, fb, logo);

                        // Only sn 2 continues into the dialog; sn 1 just refreshes the stored
                        // rates.
                        switch (sn) {
                            case 2:
                                showPaymentDialog();
                                break;
                        }


                    } else {
                        // Get the error message
                        String errorMsg = jObj.getString("error_msg");
                        Toast.makeText(getActivity(), errorMsg, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Clearing the flag makes the next pay press fetch rates again before opening the
                // dialog.
                cardTaxLoaded = false;
                if (sn == 2) dismissProgress();
                Log.e("tax service", "Error: " + error.getMessage());
                Toast.makeText(getActivity(), "Please check your internet connection.", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // Only the restaurant id is posted; the server returns card types, tax, service
                // and social info for it.
                params.put("id_resto", restoId);

                return params;
            }
        };

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, "req_getCardTaxService");
    }

    /**
     * Checks both null and isShowing, so callbacks of requests that never showed the dialog can
     * call it.
     */
    private void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Getting detail transaction.
     *
     * @param id Transaction ID.
     */
    private void loadTransactionDetail(final String id) {
        // Clears loadedItems, then posts id_h. The response's "cetak" array holds four objects at
        // fixed positions: 0 book, 1 disc_book, 2 waiter, 3 akhir. Each is parsed into its list
        // before showPrintOptions opens.
        loadedItems.clear();
        progressDialog.setMessage("Wait a moment ...");
        progressDialog.show();

        StringRequest strReq = new StringRequest(Request.Method.POST, ApiUrls.URL_DETAIL_TRANSACTION, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d("cashier bill", "Load trans detail response: " + response);
                dismissProgress();

                try {
                    JSONObject jObj = new JSONObject(response);
                    JSONArray sections=null;
                    // "cetak" is read before the error flag, so a response without it throws
                    // JSONException and skips the error_msg toast.
                    sections= jObj.getJSONArray("cetak");

                    boolean error = jObj.getBoolean("error");
                    if (!error) {
                        // The receipt lists and bookingMethod are cleared before parsing, so rows
                        // from an earlier receipt cannot mix into this one.
                        directItems.clear();
                        bookingItems.clear();
                        bookingSummaries.clear();
                        orderTotals.clear();
                        bookingMethod = "";
                        // getBooking
                        JSONObject obj1 = sections.getJSONObject(0);
                        // Each booking row supplies id, name, quantity, price, promo price and
                        // promo flag, all kept as strings and parsed at print time.
                        JSONArray arraybook = obj1.getJSONArray("book");

                        for (int i = 0 ; i< arraybook.length(); i++){
                            JSONObject json2 = arraybook.getJSONObject(i);

                            String idMenu = json2.getString("id_menu");
                            String foodName = json2.getString("menuName");
                            String foodQty = json2.getString("qty");
                            String foodPrice = json2.getString("price");
                            String foodPricePromo = json2.getString("price_promo");
                            String foodStatusPromo = json2.getString("status_promo");

                            bookingItems.add(new BookingOrderItem(idMenu, foodName, foodQty, foodPrice, foodPricePromo,foodStatusPromo));

                            // Customer and delivery fields are overwritten on each booking row, so
                            // the values of the last row are kept. With no rows the method stays
                            // empty, so no earlier delivery is printed.
                            customerName = json2.getString("nama_cust");
                            customerPhone = json2.getString("hp_cust");
                            bookingMethod = json2.getString("metode_booking");
                            deliveryDate = json2.getString("delivery_date");
                            deliveryTime = json2.getString("delivery_time");
                            deliveryAddress = json2.getString("delivery_address");

                        }

                        // getBooking Discount Summary
                        JSONObject obj2 = sections.getJSONObject(1);
                        // Discount summaries per booking. printReceipt uses only the first, and
                        // only when there are booking items.
                        JSONArray arrayDiscBook = obj2.getJSONArray("disc_book");

                        for (int i = 0 ; i< arrayDiscBook.length(); i++){
                            JSONObject json2 = arrayDiscBook.getJSONObject(i);
                            String totalDisc = json2.getString("total_disc");
                            String tot = json2.getString("total");
                            String subTot = json2.getString("sub_total");
                            bookingSummaries.add(new DiscountSummary(totalDisc, tot, subTot));
                        }

                        // getWaiter Order
                        JSONObject obj3 = sections.getJSONObject(2);
                        // Waiter rows use the same six fields as booking rows but have no customer
                        // details.
                        JSONArray arrayWaiter = obj3.getJSONArray("waiter");

                        for (int i = 0 ; i< arrayWaiter.length(); i++){
                            JSONObject json2 = arrayWaiter.getJSONObject(i);

                            String foodId = json2.getString("id_menu");
                            String foodName = json2.getString("menuName");
                            String foodQty = json2.getString("qty");
                            String foodPrice = json2.getString("price");
                            String foodPricePromo = json2.getString("price_promo");
                            String foodStatusPromo = json2.getString("status_promo");

                            directItems.add(new DirectOrderItem(foodId, foodName, foodQty, foodPrice, foodPricePromo, foodStatusPromo));
                        }

                        // getAkhir
                        JSONObject akhir = sections.getJSONObject(3);
                        // Final totals rows. printReceipt always reads the first, so this section
                        // must hold at least one row.
                        JSONArray arrayAkhir = akhir.getJSONArray("akhir");

                        for (int i = 0 ; i< arrayAkhir.length(); i++){
                            JSONObject json2 = arrayAkhir.getJSONObject(i);

                            String totWaiter = json2.getString("total_waiter");
                            String total = json2.getString("total");
                            String disc = json2.getString("disc");
                            String taxService = json2.getString("tax_service");
                            String charge = json2.getString("charge");
                            String grandBill = json2.getString("grant_total");
                            String cash = json2.getString("bayar");
                            String cashBack = json2.getString("kembali");

                            // Argument order is waiter total, order total, discount, tax and
                            // service, charge, grand total, payment, change; printReceipt reads
                            // them back by those getters.
                            orderTotals.add(new OrderTotals(totWaiter, total, disc, taxService, charge,grandBill, cash ,cashBack));
                        }

                        // Opened only after all four sections parse; any missing section aborts in
                        // the catch below with nothing shown.
                        showPrintOptions();

                    } else {
                        // Get the error message
                        String errorMsg = jObj.getString("error_msg");
                        Toast.makeText(getActivity(), errorMsg, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("cashier bill", "Load detail trans Error: " + error.getMessage());
                Toast.makeText(getActivity(), "Please check your internet connection.", Toast.LENGTH_SHORT).show();
                dismissProgress();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("id_h", id);

                return params;
            }

        };

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, "req_getDetailTransaction");
    }

    /**
     * Clear order items and refresh bill.
     */
    private void resetState() {
        // Zeroes subtotal, grand total, tax amount, service amount and taxRate. It then clears the
        // pending and bill lists, detaches the adapter and reloads restaurant info, which also
        // redraws the empty list.
        subtotal = grandTotal = taxAmount = serviceAmount1 = taxRate = 0;
        pendingItems.clear();
        transactions.clear();
        // Detaching the adapter clears the rows at once, before the reload response arrives.
        billList.setAdapter(null);
        // Clearing the bill list and reload restaurant info from server
        loadRestoInfo();
    }
    /**
     * Posts a finished payment with the amounts as strings prepared by the caller, plus the
     * current paymentType and the cashier id. percentNota is sent as both disc_nota and
     * persen_nota, and the tax and service strings also go out as persen_tax and persen_service.
     * On success the returned last_id loads the receipt details.
     */
    final void savePayment(final String totalString, final String discountString, final String cashString,
                                  final String cardString, final String cardId, final String taxString,
                                  final String serviceString, final String chargeString, final String chargePercent,
                                  final String percentNota) {
        progressDialog.setMessage("Wait a moment ...");
        progressDialog.show();
        Request<String> strReq = new StringRequest(Request.Method.POST, ApiUrls.URL_SAVE_PAYMENT, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                dismissProgress();
                Log.d("cashier bill", "Save payment " + response);

                try {
                    JSONObject jObj = new JSONObject(response);
                    boolean error = jObj.getBoolean("error");
                    // last_id is read before the error flag, so an error response without it
                    // reaches the JSON error toast instead of error_msg.
                    String idh = jObj.getString("last_id");

                    if (!error) {
                        // The saved header id loads receipt details, which then opens the print
                        // options.
                        loadTransactionDetail(idh);
                    } else {
                        String errorMsg = jObj.getString("error_msg");
                        Toast.makeText(getActivity(), errorMsg, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(getActivity(), "Json error: " + e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                dismissProgress();
                Log.e("cashier bill", "save payment error: " + error.getMessage());
                Toast.makeText(getActivity(), "Please check your internet connection.", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("total", totalString);
                params.put("disc", discountString);
                params.put("tunai", cashString);
                params.put("kartu", cardString);
                params.put("id_kartu", cardId);
                params.put("tax", taxString);
                params.put("service", serviceString);
                params.put("charge", chargeString);
                params.put("id_cashier", cashierId);
                params.put("persen_charge", chargePercent);
                params.put("disc_nota", percentNota);
                // paymentType is read when Volley builds the body, so it reflects the spinner
                // choice at send time.
                params.put("type_payment", String.valueOf(paymentType));
                params.put("persen_nota", String.valueOf(percentNota));
                params.put("persen_tax", String.valueOf(taxString));
                params.put("persen_service", String.valueOf(serviceString));
                Log.e("inidia persennota", String.valueOf(percentNota));
                Log.e("inidia persenTax", String.valueOf(taxString));
                Log.e("inidia persenService", String.valueOf(serviceString));
                return params;
            }

        };

        // 50000 ms timeout and no retry, so a slow save is not sent twice.
        strReq.setRetryPolicy(new DefaultRetryPolicy(50000, 0, 1.0f));
        AppController.getInstance().addToRequestQueue(strReq, "req_save_payment");
    }
    /**
     * Copies the printer name from settings, finds the matching bonded device, then opens the
     * socket. The order matters because openPrinterSocket uses printerDevice set by
     * findPrinterDevice.
     */
    final void connectPrinter() {
        printerName = printerNameCopy = printerSettings.getPrinterCashier();
        findPrinterDevice();
        openPrinterSocket();
    }

    /**
     * Builds the payment dialog and shows the Cash totals first. For example, subtotal 100000 with
     * a 10% discount gives discountAmount 10000. Service at 5% of 90000 is 4500, and tax at 10% of
     * 94500 is 9450, so the grand total is 103950, shown as "103.950,00".
     */
    @SuppressLint("SetTextI18n")
    private void showPaymentDialog() {
        LayoutInflater inflater = getActivity().getLayoutInflater();
        final View dialogView = inflater.inflate(R.layout.pay_dialog_cashier, null);

        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());

        final TextView tvTotal = (TextView) dialogView.findViewById(R.id.tvTotal);
        discountInput = (EditText) dialogView.findViewById(R.id.etDisc);
        final TextView tvService = (TextView) dialogView.findViewById(R.id.tvService);
        final TextView tvTax = (TextView) dialogView.findViewById(R.id.tvTax);
        cashInput = (EditText) dialogView.findViewById(R.id.etCash);
        final EditText etCard = (EditText) dialogView.findViewById(R.id.etCard);
        final TextView tvCardCharge = (TextView) dialogView.findViewById(R.id.tvCardCharge);
        cashbackText = (TextView) dialogView.findViewById(R.id.tvCashback);
        final TextView tvGrandTotal = (TextView) dialogView.findViewById(R.id.tvGrandTotal);


        // Setup spinner payment type (Customer, Ledger, Compliment)
        final Spinner spinnerPaymentTypes = (Spinner) dialogView.findViewById(R.id.sp_type);
        // Resets paymentType to 0 each time the dialog opens. cashbackText, cashInput and
        // discountInput are assigned above because this spinner's listener writes to them.
        setupPaymentTypeSpinner(spinnerPaymentTypes);

        // Get subtotal
        subtotal = 0;
        // Every listed bill is paid together, so the subtotal covers the whole list.
        for (int i = 0; i < transactions.size(); i++) {
            subtotal += transactions.get(i).getSubtotal();
        }

        // An empty discount field counts as 0 percent.
        if (discountInput.getText().toString().trim().equals("")) {
            discountPercent = 0;
        } else {
            discountPercent = Double.parseDouble(discountInput.getText().toString().trim());
        }
        discountAmount = subtotal * discountPercent / 100;
        serviceAmount1 = (subtotal - discountAmount) * serviceRate1 / 100;
        taxAmount = (((subtotal - discountAmount) + serviceAmount1) * taxRate / 100);
        grandTotal = (subtotal - discountAmount) + serviceAmount1 + taxAmount;

        tvTotal.setText(moneyFormat.format(subtotal));
        tvService.setText("(" + serviceRate1 + "%) " + moneyFormat.format(serviceAmount1));
        tvTax.setText("(" + taxRate + "%) " + moneyFormat.format(taxAmount));
        tvGrandTotal.setText(moneyFormat.format(grandTotal));

        // Method spinner first, then card spinner; each listener reads the other spinner's
        // selection, and both are set before the dialog shows.
        setupPaymentMethodSpinner(dialogView);
        setupCardTypeSpinner(dialogView);

        // Attached to the cash and discount fields only. Writing to etCard inside it does not
        // re-enter onTextChanged. It recomputes every total for the selected method on each
        // keystroke.
        TextWatcher watcher = new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Rebinds the field to this dialog's spinner so the branch follows the visible
                // selection.
                paymentMethodSpinner = (Spinner) dialogView.findViewById(R.id.spinnerPaymentMethod);

                // Cash: change is cash minus the grand total. For example, cash 110000 against
                // 103950 shows "6.050,00", and cash below the total shows a negative change.
                if (paymentMethodSpinner.getSelectedItem().equals("Cash")) { // Cash option

                    if (hasDiscount()) {
                        // Decimal percentages such as "7.5" are accepted, as in the initial
                        // calculation.
                        discountPercent = Double.parseDouble(discountInput.getText().toString().trim());
                    } else {
                        discountPercent = 0;
                    }
                    discountAmount = subtotal * discountPercent / 100;
                    serviceAmount1 = (subtotal - discountAmount) * serviceRate1 / 100;
                    taxAmount = (((subtotal - discountAmount) + serviceAmount1) * taxRate / 100);
                    grandTotal = (subtotal - discountAmount) + serviceAmount1 + taxAmount;

                    tvService.setText("(" + serviceRate1 + "%) " + moneyFormat.format(serviceAmount1));
                    tvTax.setText("(" + taxRate + "%) " + moneyFormat.format(taxAmount));
                    tvGrandTotal.setText(moneyFormat.format(grandTotal));

                    if (isCashEmpty()) {
                        cashbackText.setText(moneyFormat.format(0));
                    } else {
                        double cash = Double.parseDouble(cashInput.getText().toString().trim());

                        changeAmount = cash - grandTotal;

                        cashbackText.setText(moneyFormat.format(changeAmount));
                    }

                } else if (paymentMethodSpinner.getSelectedItem().equals("Card")) { // Card option
                    if (hasDiscount()) {
                        discountPercent = Double.parseDouble(discountInput.getText().toString().trim());
                    } else {
                        discountPercent = 0;
                    }
                    discountAmount = subtotal * discountPercent / 100;
                    serviceAmount1 = (subtotal - discountAmount) * serviceRate1 / 100;
                    taxAmount = (((subtotal - discountAmount) + serviceAmount1) * taxRate / 100);

                    // The card charge is computed again from the selected card type's rate on the
                    // discounted total plus service and tax.
                    cardChargeAmount = ((subtotal - discountAmount) + serviceAmount1 + taxAmount) * Double.parseDouble(cardTypes.get(cardTypeSpinner.getSelectedItemPosition()).getCharge()) / 100;
                    grandTotal = (subtotal - discountAmount) + serviceAmount1 + taxAmount + cardChargeAmount;

                    tvCardCharge.setText(moneyFormat.format(cardChargeAmount));
                    tvService.setText("(" + serviceRate1 + "%) " + moneyFormat.format(serviceAmount1));
                    tvTax.setText("(" + taxRate + "%) " + moneyFormat.format(taxAmount));
                    tvGrandTotal.setText(moneyFormat.format(grandTotal));
                    etCard.setText(moneyFormat.format(grandTotal));
                    // Card payments never give change, so the label shows 0 once the card field is
                    // filled.
                    if (isCardEmpty()) {
                        cashbackText.setText(moneyFormat.format(0));
                    } else {
                        changeAmount = 0;

                        if (changeAmount < 1)
                            cashbackText.setText("0");
                        else
                            cashbackText.setText(String.valueOf(moneyFormat.format(changeAmount)));
                    }
                } else if (paymentMethodSpinner.getSelectedItem().equals("Cash & Card")) { // Cash & Card option
                    if (hasDiscount()) {
                        discountPercent = Double.parseDouble(discountInput.getText().toString().trim());
                    } else {
                        discountPercent = 0;
                    }
                    discountAmount = subtotal * discountPercent / 100;
                    serviceAmount1 = (subtotal - discountAmount) * serviceRate1 / 100;
                    taxAmount = (((subtotal - discountAmount) + serviceAmount1) * taxRate / 100);

                    int index = cardTypeSpinner.getSelectedItemPosition();
                    double cardCharge = Double.parseDouble(cardTypes.get(index).getCharge());

                    tvService.setText("(" + serviceRate1 + "%) " + moneyFormat.format(serviceAmount1));
                    tvTax.setText("(" + taxRate + "%) " + moneyFormat.format(taxAmount));

                    // With both fields empty only the service and tax labels update; card charge
                    // and grand total keep their last values.
                    if (isCardEmpty() && isCashEmpty()) {
                        return;
                    }

                    // No cash entered, so the card covers and is charged on the whole total.
                    if (!isCardEmpty() && isCashEmpty()) { // Card only, no cash
                        double total = (subtotal - discountAmount) + serviceAmount1 + taxAmount;
                        cardChargeAmount = total * cardCharge / 100;

                        grandTotal = (subtotal - discountAmount) + serviceAmount1 + taxAmount + cardChargeAmount;
                        changeAmount = 0;

                        String stGrandTotal = moneyFormat.format(total + cardChargeAmount);
                        etCard.setText(stGrandTotal);
                    } else {
                        // Cash larger than the total makes the card part negative, and so the
                        // charge is negative too.
                        double cash = Double.parseDouble(cashInput.getText().toString().trim());
                        double total = (subtotal - discountAmount) + serviceAmount1 + taxAmount;
                        total -= cash; // Minus total with cash for get card subtotal
                        cardChargeAmount = total * cardCharge / 100;

                        grandTotal = (subtotal - discountAmount) + serviceAmount1 + taxAmount + cardChargeAmount;
                        changeAmount = 0;

                        String stGrandTotal = moneyFormat.format(total + cardChargeAmount);
                        etCard.setText(stGrandTotal);
                    }

                    tvCardCharge.setText(moneyFormat.format(cardChargeAmount));
                    cashbackText.setText(moneyFormat.format(changeAmount));
                    tvGrandTotal.setText(moneyFormat.format(grandTotal));


                }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }

            // Each helper trims before testing, so whitespace-only input counts as empty.
            private boolean isCardEmpty() {
                return etCard.getText().toString().trim().equals("");
            }

            private boolean isCashEmpty() {
                return cashInput.getText().toString().trim().equals("");
            }

            private boolean hasDiscount() {
                return !discountInput.getText().toString().trim().equals("");
            }
        };

        // Discount edits and cash edits both re-run the full recomputation.
        cashInput.addTextChangedListener(watcher);
        discountInput.addTextChangedListener(watcher);

        dialog.setTitle("PAYMENT");
        dialog.setView(dialogView);
        // PAY and CANCEL get no click listener here; CashierDialogShowListener receives this
        // fragment, the dialog and the card field when the dialog is shown.
        dialog.setPositiveButton("PAY", null);

        dialog.setNegativeButton("CANCEL", null);

        final AlertDialog alertDialog = dialog.create();
        alertDialog.setOnShowListener(new CashierDialogShowListener(this, alertDialog, etCard));
        alertDialog.show();

        // Focus on cash after dialog load
        cashInput.post(new Runnable() {
            @Override
            public void run() {
                cashInput.requestFocusFromTouch();
            }
        });
    }

    /**
     * Shows the print dialog with only the receipt button visible. The hidden kitchen and customer
     * buttons are still passed to its listener. The dialog cannot be cancelled, so DONE is the
     * exit, and it closes the printer and resets the screen for the next bill.
     */
    private void showPrintOptions() {
        final AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
        LayoutInflater mInflater = getActivity().getLayoutInflater();
        final View dialogLayout = mInflater.inflate(R.layout.activity_home_user_print_button, null);

        final Button btnPrintReceipt = (Button) dialogLayout.findViewById(R.id.btnPrintReceipt);
        final Button btnPrintKitchen = (Button) dialogLayout.findViewById(R.id.btnPrintKitchen);
        final Button btnPrintCustomer = (Button) dialogLayout.findViewById(R.id.btnPrintCustomer);
        final Button btnPrintBar = (Button) dialogLayout.findViewById(R.id.btnPrintBar);
        final Button btnPrintCloud = (Button) dialogLayout.findViewById(R.id.btn_cloud);
        // Cloud, kitchen, customer and bar printing are hidden in this flow.
        btnPrintCloud.setVisibility(View.GONE);

        btnPrintKitchen.setVisibility(View.GONE);
        btnPrintCustomer.setVisibility(View.GONE);
        btnPrintBar.setVisibility(View.GONE);

        btnPrintReceipt.setOnClickListener(new PrintButtonClickListener(
                this, btnPrintReceipt, btnPrintCustomer, btnPrintKitchen));

        dialog.setView(dialogLayout);
        dialog.setTitle("Print Options");
        dialog.setPositiveButton("DONE", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Closes the printer before resetState so the reader thread stops before the next
                // payment reconnects.
                closePrinter();
                resetState();
            }
        });
        final AlertDialog alertDialog = dialog.create();
        alertDialog.show();
        // Cancel flags are set after show and still apply before the user can interact.
        alertDialog.setCancelable(false);
        alertDialog.setCanceledOnTouchOutside(false);
    }

    /**
     * Writes the receipt through receiptPrinter in a fixed order: header with logo, booking block,
     * direct order block, totals, delivery info and footer. It reads the lists filled by
     * loadTransactionDetail. Only the first discount summary and order totals entries are used,
     * and the totals entry is always read.
     */
    private void printReceipt() {

        HashMap<String, String> user = localStorage.getUser();
        String cashierName = user.get("name");
        String resto = user.get("name_restaurant");
        String resto_address = user.get("address");
        String resto_fb = user.get("fb");
        String resto_ig = user.get("ig");

        // An empty or unknown booking method keeps the default "In Resto".
        String tipe2 = "In Resto";
        switch (bookingMethod) {
            case "1":
                tipe2 = "In Resto";
                break;
            case "2":
                tipe2 = "Take Away";
                break;
            case "3":
                tipe2 = "Delivery";
                break;
        }

        // Get current date time
        Calendar c = Calendar.getInstance();
        // Get formatted date
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy H:m");
        String formattedDate2 = sdf.format(c.getTime());

        receiptPrinter.feedLine();
        receiptPrinter.feedLine();

        // logoBitmap may still be null here if the download failed or has not finished.
        receiptPrinter.printBitmap(logoBitmap);
        receiptPrinter.printStyled(resto, 2, 1);
        receiptPrinter.printStyled(resto_address, 1, 1);

        PrintHelper.writeLineFeed();

        receiptPrinter.printStyled("Date     : " + formattedDate2, 0, 0);
        receiptPrinter.printStyled("Cashier  : " + cashierName, 0, 0);
        receiptPrinter.printStyled("Type     : " + tipe2, 0, 0);
        receiptPrinter.feedLine();
        // Booking block only when booking rows exist, and only then is bookingSummaries.get(0)
        // read.
        if (bookingItems.size() > 0) {
            receiptPrinter.printStyled("* BOOKING ORDER", 2, 0);
            PrintHelper.writeLineFeed();

            for (int i = 0; i < bookingItems.size(); i++) {
                String printFoodname = bookingItems.get(i).getMenuName();
                // Names are cut to 20 characters before the promo suffix is added, so a promo line
                // can reach 28.
                printFoodname = printFoodname.length() > 20 ? printFoodname.substring(0, 20) : printFoodname;
                double total = 0;
                double amount = 0;
                // Promo flag "1" switches both unit price and line total to the promo price. For
                // example, qty "2" at 15000 prints "2 x 15.000,00" left and "30.000,00" right.
                if (bookingItems.get(i).getStatusPromo().equals("1")) {
                    printFoodname += " (PROMO)";
                    total = Double.parseDouble(bookingItems.get(i).getQuantity()) * Double.parseDouble(bookingItems.get(i).getPricePromo());
                    amount = Double.parseDouble(bookingItems.get(i).getPricePromo());
                } else {
                    total = Double.parseDouble(bookingItems.get(i).getQuantity()) * Double.parseDouble(bookingItems.get(i).getPrice());
                    amount = Double.parseDouble(bookingItems.get(i).getPrice());
                }
                receiptPrinter.printText(printFoodname + "\n");
                receiptPrinter.printText(receiptPrinter.formatLeftRight(bookingItems.get(i).getQuantity() + " x " + moneyFormat.format(amount), moneyFormat.format(total)));
                receiptPrinter.printDashLine();
            }

            PrintHelper.writeLineFeed();
            receiptPrinter.feedLine();

            // TOTAL and DISCOUNT appear only when the booking discount is above zero; the value is
            // parsed with Integer.parseInt, so it must be a whole-number string.
            if (Integer.parseInt(bookingSummaries.get(0).getTotalDisc()) > 0) {
                receiptPrinter.printText(receiptPrinter.formatLeftRight("TOTAL    :", moneyFormat.format(Double.parseDouble(bookingSummaries.get(0).getTotal()))));
                receiptPrinter.writeNewLine();
                receiptPrinter.printText(receiptPrinter.formatLeftRight("DISCOUNT :", moneyFormat.format(Double.parseDouble(bookingSummaries.get(0).getTotalDisc()))));
                receiptPrinter.writeNewLine();
            }
            receiptPrinter.printText(receiptPrinter.formatLeftRight("SUBTOTAL :", moneyFormat.format(Double.parseDouble(bookingSummaries.get(0).getSubtotal()))));
            receiptPrinter.writeNewLine();
            receiptPrinter.feedLine();
            receiptPrinter.feedLine();
        }

        // Direct order block, closed by the waiter subtotal from the first totals entry.
        if (directItems.size() > 0) {
            receiptPrinter.printStyled("* DIRECT ORDER", 2, 0);
            PrintHelper.writeLineFeed();
            for (int i = 0; i < directItems.size(); i++) {
                String printFoodname = directItems.get(i).getMenuName();
                printFoodname = printFoodname.length() > 20 ? printFoodname.substring(0, 20) : printFoodname;
                double total = 0;
                double amount = 0;
                if (directItems.get(i).getStatusPromo().equals("1")) {
                    printFoodname += " (PROMO)";
                    total = Double.parseDouble(directItems.get(i).getQuantity()) * Double.parseDouble(directItems.get(i).getPricePromo());
                    amount = Double.parseDouble(directItems.get(i).getPricePromo());
                } else {
                    total = Double.parseDouble(directItems.get(i).getQuantity()) * Double.parseDouble(directItems.get(i).getPrice());
                    amount = Double.parseDouble(directItems.get(i).getPrice());
                }
                receiptPrinter.printText(printFoodname + "\n");
                receiptPrinter.printText(receiptPrinter.formatLeftRight(directItems.get(i).getQuantity() + " x " + moneyFormat.format(amount), moneyFormat.format(total)));
                receiptPrinter.printDashLine();
            }
            PrintHelper.writeLineFeed();
            receiptPrinter.feedLine();
            receiptPrinter.printText(receiptPrinter.formatLeftRight("SUBTOTAL :", moneyFormat.format(Double.parseDouble(orderTotals.get(0).getTotalWaiter()))));
        }
        PrintHelper.writeLineFeed();
        receiptPrinter.feedLine();

        // Totals from the server, not from the dialog; discount, tax and service and charge lines
        // appear only when above zero.
        receiptPrinter.printText(receiptPrinter.formatLeftRight("TOT ORDER:", moneyFormat.format(Double.parseDouble(orderTotals.get(0).getTotal()))));
        receiptPrinter.writeNewLine();
        if (Double.parseDouble(orderTotals.get(0).getDiscount()) > 0) {
            receiptPrinter.printText(receiptPrinter.formatLeftRight("DISCOUNT :", moneyFormat.format(Double.parseDouble(orderTotals.get(0).getDiscount()))));
            receiptPrinter.writeNewLine();
        }
        if (Double.parseDouble(orderTotals.get(0).getTaxService()) > 0) {
            receiptPrinter.printText(receiptPrinter.formatLeftRight("TAX&SERV :", moneyFormat.format(Double.parseDouble(orderTotals.get(0).getTaxService()))));
            receiptPrinter.writeNewLine();
        }
        if (Double.parseDouble(orderTotals.get(0).getCharge()) > 0) {
            receiptPrinter.printText(receiptPrinter.formatLeftRight("CHARGE   :", moneyFormat.format(Double.parseDouble(orderTotals.get(0).getCharge()))));
        }

        receiptPrinter.printDashLine();
        // Grand total, payment and change print emphasized after the dash line.
        receiptPrinter.printEmphasized(receiptPrinter.formatLeftRight("GRANT TOT:", moneyFormat.format(Double.parseDouble(orderTotals.get(0).getGrandTotal()))));
        receiptPrinter.printEmphasized(receiptPrinter.formatLeftRight("PAYMENT  :", moneyFormat.format(Double.parseDouble(orderTotals.get(0).getPayment()))));
        receiptPrinter.printEmphasized(receiptPrinter.formatLeftRight("CHANGE   :", moneyFormat.format(Double.parseDouble(orderTotals.get(0).getChange()))));

        receiptPrinter.feedLine();
        receiptPrinter.feedLine();

        // Print delivery info if booking method is Delivery (3)
        if (bookingMethod.equals("3")) {
            // Only for booking method "3", using the last booking row's customer and delivery
            // fields.
            receiptPrinter.printStyled("DELIVERY INFO : ", 1, 0);
            receiptPrinter.writeNewLine();
            receiptPrinter.printStyled("Date : " + deliveryDate + " (" + deliveryTime + ").", 1, 0);
            receiptPrinter.printStyled(customerName + " (" + customerPhone + ").", 1, 0);
            receiptPrinter.printStyled(deliveryAddress + ".", 1, 0);
        }

        receiptPrinter.feedLine();
        receiptPrinter.printStyled("<< THANK YOU FOR YOUR VISIT >>", 1, 1);
        receiptPrinter.feedLine();

        //FaceBook & Instagram
        if(!resto_fb.equals(null) && !resto_fb.equals(""))
            receiptPrinter.printStyled("Facebook: "+resto_fb, 1, 1);
        if(!resto_ig.equals(null) && !resto_ig.equals(""))
            receiptPrinter.printStyled("Instagram: " + resto_ig, 1, 1);

        // Trailing feeds and blank lines.
        receiptPrinter.feedLine();
        receiptPrinter.feedLine();
        receiptPrinter.feedLine();
        receiptPrinter.writeNewLine();
        receiptPrinter.writeNewLine();
        receiptPrinter.writeNewLine();
    }

    /**
     * Binds cardTypes to the card spinner and recomputes card totals when the card type changes.
     * It does not recompute discount, service or tax; it reuses the values last set by the watcher
     * or the method spinner. Nothing changes while Cash is selected.
     */
    public void setupCardTypeSpinner(View dialogView) {
        // initialize the spinner and adapter
        cardTypeSpinner = (Spinner) dialogView.findViewById(R.id.spinnerCardType);
       ArrayAdapter<CardModel> adapter = new ArrayAdapter<CardModel>(
                getActivity(), android.R.layout.simple_spinner_item, cardTypes);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        cardTypeSpinner.setAdapter(adapter);

        // initialize the costs views and assign them to variables
        final EditText cash = (EditText) dialogView.findViewById(R.id.etCash);
        final EditText card = (EditText) dialogView.findViewById(R.id.etCard);
        final TextView cardCharge = (TextView) dialogView.findViewById(R.id.tvCardCharge);
        final TextView cashback = (TextView) dialogView.findViewById(R.id.tvCashback);
        final TextView grandTotalText = (TextView) dialogView.findViewById(R.id.tvGrandTotal);

        // add a listener to the spinner so that the view and its totals can be updated when the dropdown selection changes
        cardTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                // paymentMethodSpinner is set by setupPaymentMethodSpinner, which
                // showPaymentDialog calls before this method.
                if (paymentMethodSpinner.getSelectedItem().equals("Card")) {
                    // Charge berdasarkan jumlah total yang harus dibayar
                    cardChargeAmount = ((subtotal - discountAmount) + serviceAmount1 + taxAmount) * Double.parseDouble(cardTypes.get(position).getCharge()) / 100;

                    grandTotal = ((subtotal - discountAmount) + serviceAmount1 + taxAmount) + cardChargeAmount;
                    cardCharge.setText(moneyFormat.format(cardChargeAmount));
                    grandTotalText.setText(moneyFormat.format(grandTotal));
                    card.setText(moneyFormat.format(grandTotal));

                    // Both branches end with change 0, since card payments give no change.
                    if (isCardEmpty()) {
                        changeAmount = 0;

                        cashback.setText(moneyFormat.format(changeAmount));
                    } else {
                        changeAmount = 0;

                        if (changeAmount < 1)
                            cashback.setText("0");
                        else
                            cashback.setText(String.valueOf(moneyFormat.format(changeAmount)));
                    }
                }  else if (paymentMethodSpinner.getSelectedItem().equals("Cash & Card")) {
                    // With cash entered, only the remainder after cash is charged, as in the
                    // watcher's Cash & Card branch.
                    if (!isCashEmpty()) { // Cash filled, card may be empty
                        double cashValue = Double.parseDouble(cash.getText().toString().trim());
                        double total = (subtotal - discountAmount) + serviceAmount1 + taxAmount;
                        total -= cashValue; // Minus total with cash for get card subtotal

                        cardChargeAmount = total * Double.parseDouble(cardTypes.get(position).getCharge()) / 100;
                        grandTotal = ((subtotal - discountAmount) + serviceAmount1 + taxAmount) + cardChargeAmount;
                        changeAmount = 0;

                        String stGrandTotal = moneyFormat.format(total + cardChargeAmount);
                        card.setText(stGrandTotal);
                    } else {
                        // With neither amount entered the labels keep their last values.
                        if (isCardEmpty()) { // Empty card and cash
                            return;
                        }
                        double total = (subtotal - discountAmount) + serviceAmount1 + taxAmount;

                        cardChargeAmount = total * Double.parseDouble(cardTypes.get(position).getCharge()) / 100;
                        grandTotal = ((subtotal - discountAmount) + serviceAmount1 + taxAmount) + cardChargeAmount;
                        changeAmount = 0;

                        String stGrandTotal = moneyFormat.format(total + cardChargeAmount);
                        card.setText(stGrandTotal);
                    }

                    // Shared label updates for both Cash & Card branches.
                    cardCharge.setText(moneyFormat.format(cardChargeAmount));
                    cashback.setText(moneyFormat.format(changeAmount));
                    grandTotalText.setText(moneyFormat.format(grandTotal));
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }

            // Trims before testing, so whitespace counts as empty.
            private boolean isCardEmpty() {
                return card.getText().toString().trim().equals("");
            }

            private boolean isCashEmpty() {
                return cash.getText().toString().trim().equals("");
            }
        });
    }
    /**
     * Setup Spinner for payment method (Cash/Card/Cash&Card)
     *
     * @param dialogView View of payment dialog.
     */
    public void setupPaymentMethodSpinner(View dialogView) {
        // Binds the fixed method labels and shows or hides rows per method, then recomputes the
        // totals the same way the text watcher does. These labels must match the strings the
        // watcher and the card spinner listener compare against.
        paymentMethodSpinner = (Spinner) dialogView.findViewById(R.id.spinnerPaymentMethod);
        final List<String> paymentMethods = new ArrayList<>();
        paymentMethods.add("Cash");
        paymentMethods.add("Card");
        paymentMethods.add("Cash & Card");

        // Setup spinner view
        ArrayAdapter<String> adapter = new ArrayAdapter<>(
                getActivity(), android.R.layout.simple_spinner_item, paymentMethods);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        paymentMethodSpinner.setAdapter(adapter);


        final LinearLayout rowCardType = (LinearLayout) dialogView.findViewById(R.id.rowCardType);
        final LinearLayout rowCard = (LinearLayout) dialogView.findViewById(R.id.rowCard);
        final LinearLayout rowCash = (LinearLayout) dialogView.findViewById(R.id.rowCash);
        final LinearLayout rowCardCharge = (LinearLayout) dialogView.findViewById(R.id.rowCardCharge);

        // Looks up the same discount view that showPaymentDialog stored in the field of that name.
        final EditText discountInput = (EditText)dialogView.findViewById(R.id.etDisc);
        final TextView tvService = (TextView) dialogView.findViewById(R.id.tvService);
        final TextView tvTax = (TextView) dialogView.findViewById(R.id.tvTax);
        final EditText cash = (EditText) dialogView.findViewById(R.id.etCash);
        final EditText card = (EditText) dialogView.findViewById(R.id.etCard);
        final TextView cardCharge = (TextView) dialogView.findViewById(R.id.tvCardCharge);
        final TextView cashback = (TextView) dialogView.findViewById(R.id.tvCashback);
        final TextView grandTotalText = (TextView) dialogView.findViewById(R.id.tvGrandTotal);

        paymentMethodSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            /**
             * Adds a listener to the spinner.
             * Change view following the payment method selected:
             * If Cash : show cash row and hide card rows.
             * If Card : show card rows and hide cash row.
             * If Cash and Card : show cash row and card rows.
             */
            @SuppressLint("SetTextI18n")
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {

                // Switches on the label, so a renamed label needs the same change in the watcher
                // and card listener.
                switch (paymentMethods.get(position)) {
                    case "Cash":

                        rowCardType.setVisibility(View.GONE);
                        rowCardCharge.setVisibility(View.GONE);
                        rowCard.setVisibility(View.GONE);
                        rowCash.setVisibility(View.VISIBLE);

                        // Re-reads the discount so switching method uses the latest typed percent.
                        if (hasDiscount()) {
                            discountPercent = Double.parseDouble(discountInput.getText().toString().trim());
                        } else {
                            discountPercent = 0;
                        }
                        discountAmount = subtotal * discountPercent / 100;
                        serviceAmount1 = (subtotal - discountAmount) * serviceRate1 / 100;
                        taxAmount = (((subtotal - discountAmount) + serviceAmount1) * taxRate / 100);
                        grandTotal = (subtotal - discountAmount) + serviceAmount1 + taxAmount;

                        tvService.setText("(" + serviceRate1 + "%) " + moneyFormat.format(serviceAmount1));
                        tvTax.setText("(" + taxRate + "%) "+ moneyFormat.format(taxAmount));
                        grandTotalText.setText(moneyFormat.format(grandTotal));

                        // Same change rule as the watcher: cash minus grand total, or 0 when the
                        // cash field is empty.
                        if (isCashEmpty()) {
                            cashback.setText(moneyFormat.format(0));
                        } else {
                            double cashAmount = Double.parseDouble(cash.getText().toString().trim());

                            changeAmount = cashAmount - grandTotal;

                            cashback.setText(moneyFormat.format(changeAmount));
                        }
                        break;
                    case "Card":
                        // If the resto has no card, return to the default payment method
                        if (cardTypes.get(0).getId().equals("null")) {
                            Toast.makeText(getActivity(), "Your resto is not support card payment.", Toast.LENGTH_SHORT).show();
                            // Return default payment method selection
                            paymentMethodSpinner.setSelection(0);
                            // setSelection(0) makes the spinner report position 0, which runs the
                            // Cash branch and resets the rows; the return skips showing the card
                            // rows.
                            return;
                        }
                        rowCardType.setVisibility(View.VISIBLE);
                        rowCard.setVisibility(View.VISIBLE);
                        rowCardCharge.setVisibility(View.VISIBLE);
                        rowCash.setVisibility(View.GONE);

                        if (hasDiscount()) {
                            discountPercent = Double.parseDouble(discountInput.getText().toString().trim());
                        } else {
                            discountPercent = 0;
                        }
                        discountAmount = subtotal * discountPercent / 100;
                        serviceAmount1 = (subtotal - discountAmount) * serviceRate1 / 100;
                        taxAmount = (((subtotal - discountAmount) + serviceAmount1) * taxRate / 100);

                        // Same computation as in the text watcher: the selected card type's rate
                        // on the discounted total plus service and tax, added to that total.
                        cardChargeAmount = ((subtotal - discountAmount) + serviceAmount1 + taxAmount) * Double.parseDouble(cardTypes.get(cardTypeSpinner.getSelectedItemPosition()).getCharge()) / 100;
                        grandTotal = 0;
                        grandTotal = (subtotal - discountAmount) + serviceAmount1 + taxAmount + cardChargeAmount;

                        cardCharge.setText(moneyFormat.format(cardChargeAmount));

                        tvService.setText("(" + serviceRate1 + "%) " + moneyFormat.format(serviceAmount1));
                        tvTax.setText("(" + taxRate + "%) " + moneyFormat.format(taxAmount));
                        grandTotalText.setText(moneyFormat.format(grandTotal));
                        // Card mode pre-fills the card amount with the full grand total.
                        card.setText(moneyFormat.format(grandTotal));

                        if (isCardEmpty()) {
                            cashback.setText(moneyFormat.format(0));
                        } else {
                            changeAmount = 0;

                            if (changeAmount < 1)
                                cashback.setText("0");
                            else
                                cashback.setText(String.valueOf(moneyFormat.format(changeAmount)));
                        }
                        break;
                    case "Cash & Card":
                        // If the resto has no card, return to the default payment method
                        if (cardTypes.get(0).getId().equals("null")) {
                            Toast.makeText(getActivity(), "Your resto is not support card payment.", Toast.LENGTH_SHORT).show();
                            // Return default payment method selection
                            paymentMethodSpinner.setSelection(0);
                            return;
                        }
                        rowCardType.setVisibility(View.VISIBLE);
                        rowCard.setVisibility(View.VISIBLE);
                        rowCash.setVisibility(View.VISIBLE);
                        rowCardCharge.setVisibility(View.VISIBLE);

                        if (hasDiscount()) {
                            discountPercent = Double.parseDouble(discountInput.getText().toString().trim());
                        } else {
                            discountPercent = 0;
                        }
                        discountAmount = subtotal * discountPercent / 100;
                        serviceAmount1 = (subtotal - discountAmount) * serviceRate1 / 100;
                        taxAmount = (((subtotal - discountAmount) + serviceAmount1) * taxRate / 100);

                        // The card rate is read before the empty check, so card types must exist
                        // whenever this branch runs.
                        int index = cardTypeSpinner.getSelectedItemPosition();
                        double chargeRate = Double.parseDouble(cardTypes.get(index).getCharge());

                        tvService.setText("(" + serviceRate1 + "%) " + moneyFormat.format(serviceAmount1));
                        tvTax.setText("(" + taxRate + "%) " + moneyFormat.format(taxAmount));

                        // With both fields empty only service and tax labels update.
                        if (isCardEmpty() && isCashEmpty()) {
                            return;
                        }

                        // Empty cash counts as 0, so the card then covers and is charged on the
                        // whole total.
                        double cashAmount = 0;
                        if (!isCashEmpty()) {
                            cashAmount = Double.parseDouble(cash.getText().toString().trim());
                        }
                        double total = (subtotal - discountAmount) + serviceAmount1 + taxAmount;

                        total -= cashAmount; // Minus total with cashAmount for get card subtotal
                        cardChargeAmount = total * chargeRate / 100;
                        grandTotal = (subtotal - discountAmount) + serviceAmount1 + taxAmount + cardChargeAmount;
                        changeAmount = 0;

                        String stGrandTotal = moneyFormat.format(total + cardChargeAmount);
                        card.setText(stGrandTotal);

                        cardCharge.setText(moneyFormat.format(cardChargeAmount));
                        cashback.setText(moneyFormat.format(changeAmount));
                        grandTotalText.setText(moneyFormat.format(grandTotal));
                        break;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }

            private boolean isCardEmpty() {
                return card.getText().toString().trim().equals("");
            }

            private boolean isCashEmpty() {
                return cash.getText().toString().trim().equals("");
            }

            private boolean hasDiscount() {
                return !discountInput.getText().toString().trim().equals("");
            }
        });
    }

    /**
     * Remove a bill on the server and from the list.
     *
     * @param position Position of the bill in the list.
     */
    public void removeBill(final int position) {
        // Posts the bill's transaction id and removes the row from the list only after the server
        // confirms. It uses its own progress dialog, separate from the shared one.
        final ProgressDialog removeProgress = new ProgressDialog(getActivity());
        removeProgress.setMessage("Removing ...");
        removeProgress.show();

        StringRequest strReq = new StringRequest(Request.Method.POST, ApiUrls.URL_REMOVE_BILL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                removeProgress.dismiss();
                Log.d("cashier bill", "Loading delete response: " + response);

                try {
                    JSONObject jObj = new JSONObject(response);
                    boolean error = jObj.getBoolean("error");
                    if (!error) {
                        Toast.makeText(getActivity(), "Remove success. ", Toast.LENGTH_SHORT).show();
                        // Removing by index shifts later rows up; refreshBillList rebuilds the
                        // adapter to match.
                        transactions.remove(position);
                        refreshBillList();
                    } else {
                        String errorMsg = jObj.getString("error_msg");
                        Toast.makeText(getActivity(), errorMsg, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(getActivity(), "Json error: " + e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                removeProgress.dismiss();
                Log.e("cashier bill", "delete error: " + error.getMessage());
                Toast.makeText(getActivity(), "Please check your internet connection.", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // Read when Volley builds the request body, so the list must still hold this
                // position at that moment.
                params.put("id_transaction", String.valueOf(transactions.get(position).getId()));

                return params;
            }
        };

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, "req_remove bill");
    }

    /**
     * Ask before removing a bill.
     *
     * @param position Position of the bill in the list.
     */
    public void confirmRemoveBill(final int position) {
        // Confirms by table number before removing; only the yes button calls removeBill.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Confirm");
        builder.setMessage("Are you sure want to remove Table " + transactions.get(position).getTableNo() + "?");
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                removeBill(position);
            }
        });
        builder.setNegativeButton(android.R.string.no, null);
        builder.show();
    }

    /**
     * Gets the default adapter, asks the user to enable Bluetooth when it is off, then picks the
     * first bonded device whose name equals printerName. With no match printerDevice keeps its
     * earlier value. All exceptions are printed and swallowed.
     */
    void findPrinterDevice(){
        try {
            bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            if(bluetoothAdapter == null) {
                Toast.makeText(getActivity(), "No bluetooth adapter available", Toast.LENGTH_SHORT).show();
            }
            if (!bluetoothAdapter.isEnabled()) {
                Intent enableBluetooth = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                // Request code 0 is not handled in onActivityResult, and the bonded-device search
                // runs right away without waiting for the user's answer.
                startActivityForResult(enableBluetooth, 0);
            }

            Set<BluetoothDevice> pairedDevices = bluetoothAdapter.getBondedDevices();
            if(pairedDevices.size() > 0) {
                for(BluetoothDevice pairedDev : pairedDevices) {
                    // Exact, case-sensitive name match against the configured printer name.
                    if(pairedDev.getName().equals(this.printerName)) {
                        printerDevice = pairedDev;
                        break;
                    }
                }
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Opens an RFCOMM socket to printerDevice with a fixed service UUID and connects on the
     * calling thread, which blocks until it succeeds or fails. It then publishes the output stream
     * and starts the reader thread. Any failure shows a toast asking to check the printer.
     */
    void openPrinterSocket(){
        try {
            UUID uuid = UUID.fromString("00001101-0000-1000-8000-00805f9b34fb");

            printerSocket = printerDevice.createRfcommSocketToServiceRecord(uuid);
            printerSocket.connect();

            printerOutput = printerSocket.getOutputStream();
            // Stores the output stream in PrintHelper's static field as well as in printerOutput.
            PrintHelper.output = printerOutput;
            printerInput = printerSocket.getInputStream();
            // The reader starts only after printerInput is set, which startPrinterReader needs.
            startPrinterReader();

            Log.i("Status bluetooth", "Bluetooth Opened");
        } catch (Exception ex) {
            Toast.makeText(getActivity(), "Make sure your printer is ready.", Toast.LENGTH_LONG).show();
            ex.printStackTrace();
        }
    }

    /**
     * @param requestCode Request code the activity was opened with
     * @param resultCode  Result code sent back by the activity
     * @param data        Data containing result information sent back
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handles only request code 4, from the add bill screen. One bill arrives as scalar extras
        // and several as parallel string arrays; each becomes a BillItem appended to transactions
        // before the list is redrawn.
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 4:
                if (resultCode == HomeCashierAddBillActivity.RESULT_ONE_BILL) {
                    String transactionId = data.getStringExtra("id_transaction");
                    String idUser = data.getStringExtra("id_user");
                    String noTable = data.getStringExtra("noTable");
                    // A missing numeric extra defaults to 1, not 0.
                    double totalBill = data.getDoubleExtra("total_bill", 1);
                    String status = data.getStringExtra("status");
                    String date = data.getStringExtra("date");
                    double tax = data.getDoubleExtra("tax", 1);
                    double service = data.getDoubleExtra("service", 1);
                    double disc = data.getDoubleExtra("disc", 1);
                    String tunai = data.getStringExtra("tunai");
                    String kartu = data.getStringExtra("kartu");
                    String kembali = data.getStringExtra("kembali");
                    String id_kartu = data.getStringExtra("id_kartu");
                    double grand_bill = data.getDoubleExtra("grand_bill", 1);
                    String meatode_Booking = data.getStringExtra("metode_booking");
                    String delivery_date = data.getStringExtra("delivery_date");
                    String delivery_time = data.getStringExtra("delivery_time");
                    // The single-bill path reads the key "deliviery_address" while the
                    // several-bills path reads "delivery_address", so senders must use each
                    // spelling as written.
                    String delivery_address = data.getStringExtra("deliviery_address");

                    transactions.add(new BillItem(transactionId, idUser, noTable, totalBill,
                            status, date, tax, service, disc, tunai, kartu, kembali,
                            id_kartu, grand_bill, meatode_Booking, delivery_date, delivery_time, delivery_address));
                    refreshBillList();
                } else if (resultCode == HomeCashierAddBillActivity.RESULT_SEVERAL_BILLS) {
                    String[] transactionId = data.getStringArrayExtra("id_transaction");
                    String[] idUser = data.getStringArrayExtra("id_user");
                    String[] noTable = data.getStringArrayExtra("noTable");
                    String[] totalBill = data.getStringArrayExtra("total_bill");
                    String[] status = data.getStringArrayExtra("status");
                    String[] date = data.getStringArrayExtra("date");
                    String[] tax = data.getStringArrayExtra("tax");
                    String[] service = data.getStringArrayExtra("service");
                    String[] disc = data.getStringArrayExtra("disc");
                    String[] tunai = data.getStringArrayExtra("tunai");
                    String[] kartu = data.getStringArrayExtra("kartu");
                    String[] kembali = data.getStringArrayExtra("kembali");
                    String[] id_kartu = data.getStringArrayExtra("id_kartu");
                    String[] grand_bill = data.getStringArrayExtra("grand_bill");
                    String[] meatode_Booking = data.getStringArrayExtra("metode_booking");
                    String[] delivery_date = data.getStringArrayExtra("delivery_date");
                    String[] delivery_time = data.getStringArrayExtra("delivery_time");
                    String[] delivery_address = data.getStringArrayExtra("delivery_address");

                    // All arrays are indexed by the same i, so each must be at least as long as
                    // transactionId. Numeric entries must parse as doubles.
                    for (int i = 0; i < transactionId.length; i++) {

                        transactions.add(new BillItem(transactionId[i], idUser[i], noTable[i], Double.parseDouble(totalBill[i]),
                                status[i], date[i], Double.parseDouble(tax[i]), Double.parseDouble(service[i]),
                                Double.parseDouble(disc[i]), tunai[i], kartu[i], kembali[i], id_kartu[i],
                                Double.parseDouble(grand_bill[i]), meatode_Booking[i], delivery_date[i],
                                delivery_time[i], delivery_address[i]));

                    }
                    // Redrawn once after all bills are added.
                    refreshBillList();
                }
                break;
            default:
                break;
        }
    }

    // ----------------------------------------------------------------------
    // Helper: handle print commands dari PrintButtonClickListener

    /**
     * Menangani perintah print berdasarkan kode tertentu.
     *
     * @param tag kode untuk menentukan jenis print:
     *            "1" untuk Print Receipt,
     *            lainnya diabaikan.
     */
    void handlePrintCommand(String tag) {
        // Only tag "1" prints. It writes a fixed three-byte command, the receipt, then flushes.
        // printerOutput must already be open through connectPrinter. Any failure is printed and
        // the receipt is dropped.
        if (tag.equals("1")) {
            try {
                byte[] cc = new byte[]{0x1B, 0x21, 0x03};
                printerOutput.write(cc);
                printReceipt();
                printerOutput.flush();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /** Mengisi daftar tipe pembayaran dan mengatur spinner */
    void setupPaymentTypeSpinner(Spinner typeSpinner) {
        // Rebuilds the three labels and resets paymentType to 0 each time a payment dialog is
        // built. Position equals the type code sent as type_payment.
        paymentTypeLabels.clear();
        paymentTypeLabels.add("Customer");
        paymentTypeLabels.add("Ledger");
        paymentTypeLabels.add("Compliment");

        // Default pilihan:
        // paymentType = 0 (Customer)
        // paymentType = 1 (Ledger)
        // paymentType = 2 (Compliment)
        paymentType = 0;

        ArrayAdapter<String> adapter = new ArrayAdapter<>(
                getActivity(), android.R.layout.simple_spinner_dropdown_item, paymentTypeLabels);
        typeSpinner.setAdapter(adapter);
        typeSpinner.setSelection(paymentType);
        typeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Totals are not recomputed here directly. Compliment forces it by re-setting the
                // discount text, and Ledger by setting the cash text; Customer only restores the
                // rates.
                paymentType = position; // 0 Customer, 1 Ledger, 2 Compliment
                skipInputCheck = position == 1 ? 1 : 0; // only Ledger may pay less than the grand total
                // Compliment zeroes both rates, then writes the discount text back to itself so
                // the watcher recomputes the totals without service and tax.
                if (position == 2) {
                    cashbackText.setText("0");
                    taxRate = 0;
                    serviceRate1 = 0;
                    discountInput.setText(discountInput.getText().toString());
                    showInfoDialog("Compliment", "This payment will not charge Tax and Service");
                } else if (position == 1) {
                    taxRate = taxPercent;
                    serviceRate1 = servicePercent;
                    cashInput.setText("0");
                    showInfoDialog("Ledger", "Ledger payment can proceed payment less than grand total\nPlease add description who made ledger payment in select table option");
                } else {
                    cashbackText.setText("0");
                    taxRate = taxPercent;
                    serviceRate1 = servicePercent;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        });
    }

    /** Menampilkan informasi singkat ke user */
    void showInfoDialog(String title, String message) {
        // Shows a one-button message dialog; OK only dismisses it.
        AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();
        dialog.setTitle(title);
        dialog.setMessage(message);
        dialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

}
