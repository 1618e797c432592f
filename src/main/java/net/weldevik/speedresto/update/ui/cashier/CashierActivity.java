/*
 * Runs the cashier screen. After checking the stored login, it shows a bottom navigation that
 * swaps bill, order and transaction fragments into one container, registers the Firebase token,
 * and refreshes tax, service, discount and table data from the server. Fragments call back into
 * it: onTableSelected triggers loadBill, whose Volley response builds bill items and order lines
 * and opens showTableDetail, where this package's bar, cashier and kitchen print listeners receive
 * the buttons and products. Order JSON arriving in the launch intent, or in a "PRINT-ORDER"
 * broadcast (received only between onResume and onPause), goes through printOrder to
 * ReceiptPrinter.
 */
package net.weldevik.speedresto.update.ui.cashier;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.weldevik.speedresto.R;
import net.weldevik.speedresto.app.ApiUrls;
import net.weldevik.speedresto.app.AppController;
import net.weldevik.speedresto.update.helper.LoginPrefs;
import net.weldevik.speedresto.update.helper.PrintHelper;
import net.weldevik.speedresto.update.helper.ReceiptPrinter;
import net.weldevik.speedresto.update.helper.SpeedRestoDbHelper;
import net.weldevik.speedresto.update.ui.HistoryEditActivity;
import net.weldevik.speedresto.update.ui.LoginActivity;
import net.weldevik.speedresto.update.ui.cashier2.CashierBillFragment;
import net.weldevik.speedresto.update.ui.cashier2.CashierOrderListFragment;
import net.weldevik.speedresto.update.ui.cashier2.CashierTransactionFragment;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.pos.core.adapter.BillAdapter;
import app.pos.core.adapter.BillItem;
import app.model2.OrderItem;
import app.model2.Table;
import app.transaction.cashier.CashierTransaction;

public class CashierActivity extends AppCompatActivity
{

    Toolbar toolbar;
    /**
     * Local database helper holding the logged-in user and the table list; logout deletes the user
     * and loadTables rewrites the tables.
     */
    private SpeedRestoDbHelper sessionManager;
    private LoginPrefs prefs;
    BottomNavigationView bottomNav;
    Fragment currentFragment;
    /**
     * Kept so unpaidTransaction can reload the list after a successful update; it stays null until
     * the Transaction tab is first opened.
     */
    CashierTransactionFragment transactionFragment;
    /**
     * Set at start-up and replaced on each Bill tab selection; confirmRemoveBill forwards to
     * whichever instance was set last.
     */
    CashierBillFragment billFragment;

    /**
     * Both are read from the stored user in onCreate; the print listeners read cashierId directly,
     * and the requests send restaurantId as id_resto.
     */
    String cashierId, restaurantId;
    private FragmentManager fragmentManager;

    /**
     * Both flags are reset to true by each loadBill call and cleared while its items are parsed:
     * print status "1" clears kitchenMenuEmpty and "2" clears barMenuEmpty.
     */
    boolean kitchenMenuEmpty = true;
    boolean barMenuEmpty = true;

    /**
     * Filled asynchronously by the Firebase success callback, so it is null until that callback
     * runs.
     */
    String fcmToken;

    PrintHelper printHelper;

    /**
     * Each recognised tab builds a fresh fragment and replaces the content of main_cashier. An
     * unknown id returns true without committing, so the screen stays as it is.
     */
    private BottomNavigationView.OnNavigationItemSelectedListener navigationListener = new BottomNavigationView.OnNavigationItemSelectedListener() {
        @Override
        public boolean onNavigationItemSelected(MenuItem item) {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            switch (item.getItemId()) {
                case R.id.navigation_bill_cashier:
                    toolbar.setTitle("Bill");
                    billFragment = CashierBillFragment.newInstance(restaurantId, cashierId);
                    transaction.replace(R.id.main_cashier, billFragment);
                    break;
                case R.id.navigation_order:
                    toolbar.setTitle("Order");
                    currentFragment = CashierOrderListFragment.newInstance(restaurantId);
                    transaction.replace(R.id.main_cashier, currentFragment);
                    break;
                case R.id.navigation_transaction_cashier:
                    toolbar.setTitle("Transaction");
                    transactionFragment = CashierTransactionFragment.newInstance(cashierId, "3");
                    transaction.replace(R.id.main_cashier, transactionFragment);
                    break;
                default:
                    return true;
            }
            // Reached only by the three handled tabs, so each of them commits exactly one replace.
            transaction.commit();
            return true;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cashier);

        sessionManager = new SpeedRestoDbHelper(getApplicationContext());

        // Created before anything else uses it, because the login check below and logout both
        // depend on prefs.
        prefs = new LoginPrefs(getApplicationContext());

        // logout() finishes the activity and deletes the stored user, so onCreate stops there.
        if (!prefs.isLoggedIn()) {
            logout();
            return;
        }
        // Created only after the login check, since a logged-out start returns before reaching
        // this point.
        printHelper = new PrintHelper(this);

        // Fallback passed to checkVersion if the package lookup throws; otherwise it is replaced
        // by the installed versionName.
        String version = "1.3.5";
        try {
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        printHelper.checkVersion(version);

        toolbar = findViewById(R.id.tool_bar);
        toolbar.setTitle("Bill");
        setSupportActionBar(toolbar);

        // The ids taken from this map feed every later request, fragment and print listener.
        HashMap<String, String> user = sessionManager.getUser();
        restaurantId = user.get("id_restaurant");
        cashierId = user.get("id_cashier");
        Log.e("inidia", cashierId);
        String restaurantName = user.get("name_restaurant");
        String name = user.get("name");
        String email = user.get("email");
        String createdAt = user.get("created_at");

        // The token arrives in a later callback, after onCreate has returned.
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnSuccessListener(new OnSuccessListener<InstanceIdResult>() {
                    @Override
                    public void onSuccess(InstanceIdResult instanceIdResult) {
                        fcmToken = instanceIdResult.getToken();
                        Log.e("token nya ", fcmToken);
                        // The token is sent only when LoginPrefs reports it changed for the
                        // "cashier" role, so an unchanged token is not resent on every start.
                        if (prefs.isTokenChanged("cashier", fcmToken)) {
                            printHelper.sendUserToken("cashier", cashierId, fcmToken);
                        }
                    }
                });

        bottomNav = findViewById(R.id.navigation);
        bottomNav.setOnNavigationItemSelectedListener(navigationListener);

        // The first Bill fragment is added directly rather than through navigationListener, which
        // is why the toolbar title is set to "Bill" above.
        billFragment = CashierBillFragment.newInstance(restaurantId, cashierId);
        // fragmentManager must be assigned before setSelectedItemId below, because that call runs
        // navigationListener, which begins a transaction on it.
        fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.main_cashier, billFragment);
        transaction.commit();

        // Any non-null "type" extra opens the Order tab, whatever its value.
        String type = getIntent().getStringExtra("type");
        if (type != null) {
            bottomNav.setSelectedItemId(R.id.navigation_order);
        }

        // A "data" extra carries order JSON to print at once; "isNew" defaults to true when the
        // extra is absent.
        String dataJson = getIntent().getStringExtra("data");
        if (dataJson != null) {
            printOrder(dataJson, getIntent().getBooleanExtra("isNew", true));
        }

        checkUpdate();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.menu_di_cashier, menu);
        return true;
    }

    /**
     * Posts the saved menu and table timestamps and stores the tax, service and discount strings
     * the server returns. When the response reports an update whose type is "meja", it saves
     * meja_up as the new table timestamp and reloads the tables through loadTables.
     */
    private void checkUpdate() {
        final LoginPrefs loginPrefs = new LoginPrefs(this);

        StringRequest strReq = new StringRequest(Request.Method.POST,
                ApiUrls.URL_CHECK_UPDATE, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d("req_ceck_update", "Load check update response: " + response);

                try {
                    JSONObject result = new JSONObject(response);
                    // getBoolean and getString throw JSONException on a missing key, so if
                    // "update", "tax", "service" or "disc" is absent, none of the three values is
                    // stored.
                    boolean is_update = result.getBoolean("update");

                    String tax = result.getString("tax");
                    String service = result.getString("service");
                    String disc = result.getString("disc");

                    loginPrefs.setDisc(disc);
                    loginPrefs.setTax(tax);
                    loginPrefs.setService(service);

                    if (is_update) {
                        String waktubaru = result.getString("waktubaru");
                        String meja_up = result.getString("meja_up");
                        String update_type = result.getString("update_type");

                        // Other update types leave the stored table timestamp and the local tables
                        // unchanged.
                        if (update_type.equals("meja")) {
                            loginPrefs.setLastTableUpdate(meja_up);
                            loadTables();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("req_ceck_update", "Load Menu1 Error: " + error.getMessage());
                Toast.makeText(getApplicationContext(),
                        "Please check your internet connection.", Toast.LENGTH_SHORT).show();
            }
        }) {
            // Volley calls getParams when it builds the request body, so the timestamps sent are
            // the values in LoginPrefs at that moment.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("id_resto", restaurantId);
                params.put("waktu_menu", loginPrefs.getLastMenuUpdate());
                params.put("waktu_meja", loginPrefs.getLastTableUpdate());

                return params;
            }
        };

        AppController.getInstance().addToRequestQueue(strReq, "req_ceck_update");
    }

    /**
     * Replaces the local table list with the server's: on a successful response it deletes every
     * stored table and then inserts one Table for each entry of the "Table" array.
     */
    private void loadTables() {
        StringRequest strReq = new StringRequest(Request.Method.POST,
                ApiUrls.URL_GET_TABLE, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d("load meja", "Load category response: " + response);

                try {
                    JSONObject jObj = new JSONObject(response);
                    boolean error = jObj.getBoolean("error");

                    // Check for error node in json
                    if (!error) {
                        // The delete runs before parsing, so a JSONException part-way through
                        // leaves only the tables inserted before the bad entry.
                        sessionManager.deleteTables();
                        JSONArray tables = (JSONArray) jObj.get("Table");
                        for (int i = 0; i < tables.length(); i++) {
                            JSONObject c = (JSONObject) tables.get(i);
                            Table mTable = new Table();
                            mTable.setName(c.getString("nama_table"));
                            mTable.setId(c.getString("id_table"));
                            mTable.setStatus(c.getString("status"));

                            sessionManager.insertTable(mTable);
                        }

                    } else {
                        Toast.makeText(getApplicationContext(), "Something went wrong", Toast.LENGTH_LONG)
                                .show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("req_getTable", "Load Menu1 Error: " + error.getMessage());
                Toast.makeText(getApplicationContext(),
                        "Please check your internet connection.", Toast.LENGTH_SHORT).show();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("id_resto", restaurantId);

                return params;
            }
        };

        AppController.getInstance().addToRequestQueue(strReq, "req_getTable");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.menu_logout_cashier:
                logout();

                break;

            // Opens a dialog prefilled with the saved printer names. SAVE stores all three names,
            // trimmed, only when the cashier field is non-empty.
            case R.id.menu_setting_printer_cashier:
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

                View view = getLayoutInflater().inflate(R.layout.default_printer, null);
                final EditText et_printer_cashier = view.findViewById(R.id.printer_cashier);
                final EditText et_printer_bar = view.findViewById(R.id.printer_bar);
                final EditText et_printer_kitchen = view.findViewById(R.id.printer_kitchen);

                String printer_cashier = prefs.getPrinterCashier();
                // An empty saved cashier name leaves that field untouched, while the bar and
                // kitchen fields are always filled from prefs.
                if (!printer_cashier.equals("")) {
                    et_printer_cashier.setText(printer_cashier);
                }

                et_printer_bar.setText(prefs.getPrinterBar());
                et_printer_kitchen.setText(prefs.getPrinterKitchen());

                alertDialogBuilder.setView(view);

                alertDialogBuilder.setTitle("Printer Setting");
                alertDialogBuilder.setPositiveButton("SAVE", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Only the cashier printer name is required; the bar and kitchen names may
                        // be saved empty.
                        if (!et_printer_cashier.getText().toString().equals("")) {
                            prefs.setPrinterCashier(et_printer_cashier.getText().toString().trim());
                            prefs.setPrinterBar(et_printer_bar.getText().toString().trim());
                            prefs.setPrinterKitchen(et_printer_kitchen.getText().toString().trim());

                            Toast.makeText(CashierActivity.this, "Success save printer name.", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(CashierActivity.this, "Please fill up field printer name.", Toast.LENGTH_SHORT).show();
                        }
                    }
                });

                alertDialogBuilder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

                AlertDialog printerDialog = alertDialogBuilder.create();
                printerDialog.show();

                // Posted to the field's message queue so focus and the soft keyboard are requested
                // after the dialog has been shown.
                et_printer_cashier.post(new Runnable() {
                    @Override
                    public void run() {
                        et_printer_cashier.requestFocusFromTouch();
                        InputMethodManager lManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        lManager.showSoftInput(et_printer_cashier, 0);
                    }
                });
                break;

            default:
                return super.onOptionsItemSelected(item);
        }

        // Both handled items return true to mark the event as consumed; every other item goes to
        // the superclass.
        return true;
    }

    /**
     * Forwards a list position to the current bill fragment; it does nothing when billFragment is
     * null.
     */
    public void confirmRemoveBill(int position) {
        Log.e("indiai", "masuk");

        if (billFragment != null) {
            Log.e("indiai", "masuk");

            billFragment.confirmRemoveBill(position);
        }
    }

    /**
     * Only the transaction id and table number are used; loadBill gets them.
     */
    public void onTableSelected(String transactionId, String date, String type, String tableNo, String cash, String billDiscount, String grandTotal, Double tax, Double service, String status, String totalBill) {
        loadBill(transactionId, tableNo);
    }

    public void onStatusChanged(boolean allowEdit) {
    }

    /**
     * Asks for confirmation before unpaidTransaction runs; the "no" button has a null listener, so
     * it only closes the dialog.
     */
    public void confirmUnpaid(final CashierTransaction transaction) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle("Confirm");
        builder.setMessage("Are you sure want to unpaid this transaction?");

        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                unpaidTransaction(transaction);
            }
        });


        builder.setNegativeButton(android.R.string.no, null);
        builder.show();
    }

    /**
     * The progress dialog cannot be cancelled, so the response and error listeners dismiss it.
     */
    private void unpaidTransaction(final CashierTransaction transaction) {
        final ProgressDialog pDialog = new ProgressDialog(this);
        pDialog.setMessage("Loading ...");
        pDialog.setCancelable(false);
        pDialog.show();

        // Tag used to cancel the request
        String tag_string_req = "req_update_transaction";

        // Posts only the transaction id. On success it reloads the transaction list if that tab
        // has been opened; otherwise it shows the server's error_msg.
        StringRequest strReq = new StringRequest(Request.Method.POST,
                ApiUrls.URL_UPDATE_TRANSACTION, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                // Dismissed before parsing, so a JSON error still closes the dialog, which cannot
                // be cancelled.
                if (pDialog != null && pDialog.isShowing())
                    pDialog.dismiss();
                try {
                    JSONObject jObj = new JSONObject(response);
                    boolean error = jObj.getBoolean("error");
                    if (!error) {
                        if (transactionFragment != null) {
                            transactionFragment.loadTransactions();
                        }
                    } else {
                        // Get the error message
                        String errorMsg = jObj.getString("error_msg");
                        Toast.makeText(getApplicationContext(),
                                errorMsg, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(),
                            "Json error: " + e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(getApplicationContext(),
                        "Please check your internet connection.", Toast.LENGTH_SHORT).show();
                pDialog.dismiss();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("id_transaction", transaction.getTransactionId());

                return params;
            }

        };

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, tag_string_req);
    }

    /**
     * Fetches one transaction's items and, on success, opens the bill dialog. Each "menu" entry
     * yields a BillItem for display and an OrderItem for printing. For example, items with print
     * "1" and "3" clear only kitchenMenuEmpty, so the kitchen button prints and the bar button
     * shows "Bar menu is empty".
     */
    public void loadBill(final String id, final String no) {
        final List<BillItem> items = new ArrayList<BillItem>();
        final List<OrderItem> products = new ArrayList<OrderItem>();
        final ProgressDialog progressDialog = new ProgressDialog(this);
        // Reset before each request because the flags are fields shared across calls; without the
        // reset, an earlier bill's items could mark this bill non-empty.
        kitchenMenuEmpty = true;
        barMenuEmpty = true;

        progressDialog.setMessage("Loading ...");
        // This dialog is left cancellable, unlike the one in unpaidTransaction, so the user can
        // close it before the response arrives.
        progressDialog.show();
        // Tag used to cancel the request
        String tag_string_req = "req_info";

        StringRequest strReq = new StringRequest(Request.Method.POST,
                ApiUrls.URL_TRANSACTION_INFO, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d("req_info", "insert bill tmp response: " + response);

                progressDialog.dismiss();

                try {
                    JSONObject jObj = new JSONObject(response);
                    boolean error = jObj.getBoolean("error");

                    // Check for error node in json
                    if (!error) {
                        items.clear();
                        JSONArray menu = (JSONArray) jObj.get("menu");
                        for (int i = 0; i < menu.length(); i++) {
                            JSONObject c = (JSONObject) menu.get(i);
                            String id_menu = c.getString("id_menu");
                            String name = c.getString("name");
                            String qty = c.getString("qty");
                            String path_photo = c.getString("path_photo");

                            // Quantities stay strings from the JSON in both the BillItem and the
                            // OrderItem.
                            items.add(new BillItem(id_menu, name, qty, path_photo));

                            OrderItem info = new OrderItem();
                            info.setNote(c.getString("note"));
                            info.setMenuName(name);
                            // getDouble also accepts a numeric string and throws JSONException for
                            // a non-numeric "harga".
                            info.setPrice(c.getDouble("harga"));
                            String print = c.getString("print");
                            // A print value other than "1" or "2" clears neither flag but is still
                            // stored on the OrderItem.
                            if (print.equals("1")) {
                                kitchenMenuEmpty = false;
                            }
                            if (print.equals("2")) {
                                barMenuEmpty = false;
                            }
                            info.setPrintStatus(print);
                            info.setQuantity(qty);

                            products.add(info);
                        }

                        // The dialog opens even when "menu" is empty; both flags then stay true,
                        // so the bar and kitchen buttons show only a toast.
                        showTableDetail(no, id, items, products, barMenuEmpty, kitchenMenuEmpty);
                    } else {
                        // Get the error message
                        String errorMsg = jObj.getString("error_msg");
                        Toast.makeText(getApplicationContext(),
                                errorMsg, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    // A malformed item aborts the whole loop, so no dialog appears; the progress
                    // dialog was already dismissed above.
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(getApplicationContext(),
                        "Please check your internet connection.", Toast.LENGTH_SHORT).show();
                progressDialog.dismiss();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("id_transaction", id);

                return params;
            }

        };

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, tag_string_req);
    }

    /**
     * Clears the logged-in flag and the stored user before starting LoginActivity and finishing,
     * so a later launch of this activity fails the login check in onCreate.
     */
    private void logout() {
        prefs.setLoggedIn(false);
        sessionManager.deleteUsers();

        // Launching the login activity
        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Builds the bill dialog: a RecyclerView of BillItems, a history-edit button and three print
     * buttons. The same three Button objects go to every print listener, so a click on any one of
     * them locks all three until its reset task runs.
     */
    private void showTableDetail(final String tableNo, final String transactionId, List<BillItem> items, final List products, final boolean barEmpty, final boolean kitchenEmpty) {
        LayoutInflater li = getLayoutInflater();
        // The parent only supplies layout parameters, because inflate is called with attachToRoot
        // false.
        ViewGroup parent = findViewById(R.id.include_here);
        View promptsView = li.inflate(R.layout.dialog_view_detail_transaction, parent, false);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setView(promptsView);
        LinearLayout printOption = promptsView.findViewById(R.id.printOption);
        printOption.setVisibility(View.VISIBLE);

        RecyclerView rv = promptsView.findViewById(R.id.rv);
        BillAdapter adapter = new BillAdapter(this, items);
        LinearLayoutManager llm = new LinearLayoutManager(this);
        Button bt_print_bar = promptsView.findViewById(R.id.bt_print_bar);
        Button bt_history_edit = promptsView.findViewById(R.id.bt_history_edit);
        Button bt_print_cashier = promptsView.findViewById(R.id.bt_print_cashier);
        Button bt_print_kitchen = promptsView.findViewById(R.id.bt_print_kitchen);

        bt_history_edit.setOnClickListener(new View.OnClickListener() {

            public void onClick(View arg0) {
                Intent i = new Intent(CashierActivity.this, HistoryEditActivity.class);

                i.putExtra("id", transactionId);
                i.putExtra("no", tableNo);
                i.putExtra("id_resto", restaurantId);
                i.putExtra("id_user", "");

                startActivity(i);
            }
        });

        // Each listener keeps the products list built by loadBill, and every print click passes
        // that same list.
        bt_print_bar.setOnClickListener(new BarPrintClickListener(CashierActivity.this, bt_print_bar, bt_print_cashier, bt_print_kitchen, barEmpty, tableNo, products));

        bt_print_cashier.setOnClickListener(new CashierPrintClickListener(CashierActivity.this, bt_print_bar, bt_print_cashier, bt_print_kitchen,tableNo,  products));

        bt_print_kitchen.setOnClickListener(new KitchenPrintClickListener(CashierActivity.this, bt_print_bar, bt_print_cashier, bt_print_kitchen, kitchenEmpty, tableNo, products));

        rv.setLayoutManager(llm);
        rv.setAdapter(adapter);
        rv.setNestedScrollingEnabled(false);

        alertDialogBuilder.setTitle("Table " + tableNo);
        // A null listener makes Close simply dismiss the dialog.
        alertDialogBuilder
                .setNegativeButton("Close", null);

        AlertDialog billDialog = alertDialogBuilder.create();
        billDialog.show();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with the registration in onResume, so "PRINT-ORDER" broadcasts are handled only
        // while this activity is in the foreground.
        unregisterReceiver(printReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // RECEIVER_NOT_EXPORTED limits delivery to broadcasts sent from within this app.
        registerReceiver(printReceiver, new IntentFilter("PRINT-ORDER"),
                Context.RECEIVER_NOT_EXPORTED);
    }

    /**
     * Reads the same "data" and "isNew" extras as the launch intent in onCreate, so both paths
     * print the same way.
     */
    public BroadcastReceiver printReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String jsonData = intent.getStringExtra("data");
            boolean isNew = intent.getBooleanExtra("isNew", true);
            printOrder(jsonData, isNew);
        }
    };

    /**
     * Parses order JSON and prints every entry with the code "5". For edited orders (isNew false),
     * each entry must also carry qty_baru and nama_edit, or a JSONException ends parsing and
     * nothing is printed.
     */
    private void printOrder(String jsonData, boolean isNew) {
        List<OrderItem> transactions = new ArrayList();

        try {
            JSONObject jsonObject = new JSONObject(jsonData);
            Log.i("inidia", jsonData);
            boolean error = jsonObject.getBoolean("error");

            // Because "meja" is read before the error flag, a response without it goes to the
            // catch block even when error is true.
            String tableNo = jsonObject.getString("meja");

            if (!error) {
                JSONArray jsonArray = (JSONArray) jsonObject.get("transaction");

                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject c = (JSONObject) jsonArray.get(i);

                    OrderItem p = new OrderItem();
                    p.setMenuName(c.getString("nama"));
                    p.setQuantity(c.getString("qty"));
                    if (!isNew) {
                        p.setNewQuantity(c.getString("qty_baru"));
                        p.setName(c.getString("nama_edit"));
                    }
                    p.setNote(c.getString("note"));

                    transactions.add(p);
                }

                // Nothing is printed for an empty transaction array. Unlike the button listeners,
                // this call passes null as the second argument and an empty cashier id.
                if (transactions.size() > 0) {
                    new ReceiptPrinter(this, null, "").printDelayed(tableNo, transactions, "5", false);
                }

                Log.e("inidia", transactions.toString());
            } else {
                Toast.makeText(this, jsonObject.getString("error_msg"), Toast.LENGTH_LONG).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
