/*
 * An Android screen that loads a restaurant's bills from a server and shows them in a list with
 * totals for sales, tax, service and ledger. onCreate builds the views first, because the loaders
 * use the progress dialog and waiter spinner that setupViews creates. loadBills or filterBills
 * then posts a Volley request, and its callback rebuilds the shared bills list and totals before
 * calling updateSummary to redraw. The filter button checks the date range, then calls filterBills
 * with the current waiter and payment choices. Two export buttons download spreadsheets for the
 * chosen dates, and a context-menu action deletes a bill and reloads the list.
 */
package net.weldevik.speedresto.update.ui.admin;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import bills.BillAdapter;
import bills.BillItem;
import bills.NamedCode;

import app.ui.date.DateSelectorDialog;
import app.ui.date.DateUtils;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.weldevik.speedresto.R;
import net.weldevik.speedresto.app.ApiUrls;
import net.weldevik.speedresto.app.AppController;
import net.weldevik.speedresto.update.helper.ExcelDownloadTask;
import net.weldevik.speedresto.update.helper.LoginPrefs;
import net.weldevik.speedresto.update.helper.SpeedRestoDbHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity holds its list state and running totals in fields shared by the load, filter,
 * delete and summary paths. Each network callback rewrites these fields on the main thread before
 * updateSummary reads them.
 */
@SuppressWarnings("deprecation")
public class HomeAdminDailyReport extends AppCompatActivity {

    /**
     * The rows on screen, in adapter order, so a row's position is also its index here for delete
     * and confirm. The list is cleared when each load or filter starts and is refilled only by a
     * successful response.
     */
    private List<BillItem> bills;
    RecyclerView recyclerView;
    /**
     * This is created in setupViews, and loadBills and filterBills call setMessage on it, so
     * setupViews must run before any request is made.
     */
    private ProgressDialog progressDialog;
    /**
     * The code treats the exact text "From:" in this view as "no lower bound", and "To:" in
     * toDateView as "no upper bound". It trims the text before comparing.
     */
    public TextView fromDateView;
    public TextView toDateView;
    public Button filterButton;
    Spinner userSpinner;
    Spinner paymentSpinner;
    Toolbar toolbar;
    /**
     * This is read once in onCreate and used only to build the export URLs. loadBills and
     * filterBills read the session again for their own copy.
     */
    String restaurantId;
    RelativeLayout contentLayout;
    private SpeedRestoDbHelper sessionManager;
    private LoginPrefs roleManager;
    /**
     * The code of the waiter picked in userSpinner, sent as id_user. It stays null until the
     * spinner reports a selection.
     */
    String selectedUserId;
    /**
     * The waiter choices for userSpinner. Index 0 is always the "All waiters" entry with code 0,
     * and the list is rebuilt on each successful loadBills.
     */
    private List<NamedCode> users;
    /**
     * This is an index into paymentOptions, where 0 means no payment filter. The index itself, as
     * a string, is what filterBills posts as payment_method.
     */
    int selectedPaymentPosition;
    /**
     * The code compares this index against 0 to decide whether a waiter filter applies; the id it
     * sends comes from selectedUserId instead.
     */
    int selectedUserPosition;
    /**
     * These four totals are reset to zero and summed again on every successful load or filter
     * response. updateSummary only displays them.
     */
    public double totalSales;
    public double totalLedger;
    public double totalTax;
    public double totalService;
    public TextView ledgerView;
    /**
     * German symbols make the dot the grouping mark and the comma the decimal mark. The format
     * shows at most two fraction digits and drops trailing zeros, so 1234567.5 becomes
     * "1.234.567,5" and 1000 becomes "1.000".
     */
    final DecimalFormat decimalFormat = new DecimalFormat("#,###.##", new DecimalFormatSymbols(Locale.GERMAN));
    /**
     * The position in this array is the payment code the filter sends: 1 for Cash, 2 for Card and
     * 3 for Cash & Card. Position 0 means no payment filter.
     */
    final String[] paymentOptions = new String[]{"All Payment", "Cash", "Card", "Cash & Card"};


    /**
     * The order matters here. The lists and session helpers are made first, then setupViews
     * creates the dialog and widgets, and only then does loadBills start the first request.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_admin_daily_report);
        bills = new ArrayList<>();
        users = new ArrayList<>();
        sessionManager = new SpeedRestoDbHelper(getApplicationContext());
        roleManager = new LoginPrefs(getApplicationContext());
        // The session map is read here only for its "id_restaurant" entry.
        HashMap<String, String> user = sessionManager.getUser();
        restaurantId = user.get("id_restaurant");
        setupViews();
        loadBills();
    }

    /**
     * Given a date string "yyyy-MM-dd HH:mm:ss" it will be formatted to
     * "day month year (hour:minute)"
     *
     * @param date Date to format
     * @return formatted date
     */
    private String formatDate(String date) {
        // The input must hold a date part and a time part separated by a space, or the index into
        // parts fails. Seconds are read but never used in the result.
        String[] parts = date.split(" ");
        String days = parts[0];
        String times = parts[1];
        String[] splitDate = days.split("-");
        String[] splitTime = times.split(":");
        String day = splitDate[2];
        String month = splitDate[1];
        String year = splitDate[0];
        String hour = splitTime[0];
        String minute = splitTime[1];
        // Integer.parseInt drops the leading zero, so "03" selects case 3. A month outside 1 to 12
        // keeps its numeric text, and a non-numeric month throws NumberFormatException.
        switch (Integer.parseInt(splitDate[1])) {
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
        // For example, date parts 05 and 03 with time parts 14 and 30 give "05 March <year>
        // (14:30)".
        return day + " " + month + " " + year + " (" + hour + ":" + minute + ")";
    }

    /**
     * The index is a position in bills. The bill's code is posted as id_transaction, and on
     * success the whole list is fetched again.
     */
    private void deleteBill(final int index) {
        // The one shared dialog gets its message changed before it is shown, so the text always
        // matches the running request.
        progressDialog.setMessage("Deleting ...");
        showProgress();
        // Req deleteBill (POST)
        StringRequest strReq = new StringRequest(Request.Method.POST,
                ApiUrls.URL_DELETE_BILL, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                hideProgress();
                try {
                    JSONObject jsonObj = new JSONObject(response);
                    boolean error = jsonObj.getBoolean("error");
                    // Check for error node in json
                    if (!error) {
                        // The local removal is followed by loadBills, which clears bills and
                        // refills it from the server. The list therefore reflects the server state
                        // rather than just the local edit.
                        Toast.makeText(getApplicationContext(), "Deleted",
                                Toast.LENGTH_SHORT).show();
                        // Remove selecteditems
                        bills.remove(index);
                        // Reload bills
                        loadBills();
                    } else {
                        // Get the error message
                        String errorMsg = jsonObj.getString("error_msg");
                        // On a server-side failure, the server's own error_msg is shown and the
                        // list stays as it is.
                        Toast.makeText(getApplicationContext(),
                                errorMsg, Toast.LENGTH_LONG).show();
                    }

                } catch (JSONException e) {
                    // A malformed response only produces a toast, and the dialog was already
                    // hidden at the top of onResponse.
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(),
                            "Json error: " + e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network failure, Volley's error message is shown and the dialog is closed.
                // No reload happens.
                Toast.makeText(getApplicationContext(),
                        error.getMessage(), Toast.LENGTH_LONG).show();
                hideProgress();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Volley calls getParams when it builds the request body. The bill is therefore
                // looked up by index at send time, and bills must still hold that entry then.
                Map<String, String> params = new HashMap<>();
                params.put("id_transaction", String.valueOf(bills.get(index).getCode()));
                return params;
            }

        };

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, "req_delete_bill");
    }

    /**
     * The target URL and output file name are passed to ExcelDownloadTask, which is started with
     * execute(url).
     */
    private void exportReport(String url, String fileName) {
        ExcelDownloadTask task = new ExcelDownloadTask(this, fileName);
        task.execute(url);
    }

    /**
     * This fetches every bill of the restaurant with no filter. It also rebuilds the waiter list
     * that filterBills later relies on.
     */
    private void loadBills() {
        // Clear old data before
        bills.clear();
        // Get restoId from session manager
        HashMap<String, String> user = sessionManager.getUser();
        // The value is copied into a final local so the anonymous request's getParams can read it.
        final String id_resto = user.get("id_restaurant");
        progressDialog.setMessage("Loading ...");
        showProgress();
        // Req getData (POST)
        StringRequest strReq = new StringRequest(Request.Method.POST,
                ApiUrls.URL_LIST_BILL, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                // The raw response is logged at error level under the tag "getData".
                Log.e("getData", response);
                hideProgress();
                try {
                    JSONObject jsonObj = new JSONObject(response);
                    boolean error = jsonObj.getBoolean("error");
                    // Check for error node in json
                    if (!error) {
                        // The totals reset only on success, so the sums never carry over from an
                        // earlier load.
                        totalSales = 0;
                        totalTax = 0;
                        totalService = 0;
                        totalLedger = 0;
                        // The waiter list is rebuilt from scratch, with the "All waiters"
                        // placeholder put back at index 0 so spinner position 0 always means no
                        // waiter filter.
                        users.clear();
                        users.add(new NamedCode("All waiters", 0));
                        // Mendapatkan data array list_bill
                        JSONArray jArray = (JSONArray) jsonObj.get("list_bill");
                        // Mendapatkan data array list_user
                        JSONArray userArray = (JSONArray) jsonObj.get("list_user");
                        for (int i = 0; i < jArray.length(); i++) {
                            JSONObject jObj = (JSONObject) jArray.get(i);
                            String id_transaction = jObj.getString("id_transaction");
                            String no_table = jObj.getString("no_table");
                            String status_bill = jObj.getString("status");
                            String disc = jObj.getString("disc");
                            String tax = jObj.getString("tax");
                            String service = jObj.getString("service");
                            String disc_nota = jObj.getString("disc_nota");
                            String charge = jObj.getString("charge");
                            // Each amount arrives as a string and goes through Double.parseDouble.
                            // A non-numeric value throws NumberFormatException, which the
                            // JSONException catch does not handle. For example, total_bill 100000,
                            // disc 5000, disc_nota 0, service 5000, tax 10000 and charge 0 give a
                            // grand total of 100000 − 5000 − 0 + 5000 + 10000 + 0 = 110000.
                            String type_payment = jObj.getString("type_payment");
                            // Grand total: bill total minus discounts plus service, tax and charge
                            double grand_total = Double.parseDouble(jObj
                                    .getString("total_bill"))
                                    - Double.parseDouble(disc)
                                    - Double.parseDouble(disc_nota)
                                    + Double.parseDouble(service)
                                    + Double.parseDouble(tax)
                                    + Double.parseDouble(charge)
                                    ;
// Sum up all grand total to total Sales
                            totalSales += grand_total;
//  Sum up all total when payment methode is ledger
                            if (type_payment.equals("1")) {
                                // Only bills whose type_payment is the string "1" count toward the
                                // ledger. For example, bills of 110000 and 50000 where only the
                                // second has type "1" give totalSales 160000 and totalLedger
                                // 50000.
                                totalLedger += grand_total;
                            }
// Sum up all tax to total tax
                            totalTax += Double.parseDouble(tax);
// Sum up all service to total service
                            totalService += Double.parseDouble(service);
                            // date_order must follow the "date time" shape that formatDate splits.
                            String date_order = jObj.getString("date_order");
                            // The item stores the computed grand total, not the raw total_bill, so
                            // the list and the totals show the same figures.
                            BillItem billItem = new BillItem(no_table,
                                    grand_total, status_bill, id_transaction, formatDate(date_order));
                            // The payment type is kept on the item as well as counted in the
                            // ledger total.
                            billItem.setType(type_payment);
                            bills.add(billItem);
                        }
                        // Mendapatkan data array user
                        for (int i = 0; i < userArray.length(); i++) {
                            // Each user's id_user arrives as a string and is parsed to an int. A
                            // non-numeric id throws NumberFormatException.
                            JSONObject jObj = (JSONObject) userArray.get(i);
                            String nama_user = jObj.getString("nama_user");
                            int id_user = Integer.parseInt(jObj.getString("id_user"));
                            users.add(new NamedCode(nama_user, id_user));
                        }

                        // A new adapter over the rebuilt list replaces the old one, and the
                        // selection is set back to index 0, the "All waiters" entry.
                        ArrayAdapter<NamedCode> adapter = new ArrayAdapter<>(HomeAdminDailyReport.this, R.layout.spinner_item, users);
                        userSpinner.setAdapter(adapter);
                        userSpinner.setSelection(0);

                    } else {
                        // Get the error message
                        String errorMsg = jsonObj.getString("error_msg");
                        // On a server-side failure the totals are not reset, and the list is
                        // already empty because of the clear at the start of loadBills.
                        Toast.makeText(getApplicationContext(),
                                errorMsg, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    // A JSON failure is only printed. The code still goes on to updateSummary
                    // below.
                    e.printStackTrace();
                }
                // This runs after a success, a server-reported error or a JSON failure, but not
                // after a network error, which goes to the error listener instead.
                updateSummary();
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // A connection failure shows a fixed message instead of Volley's own text, then
                // closes the dialog.
                Toast.makeText(getApplicationContext(),
                        "Please check your internet connection.",
                        Toast.LENGTH_SHORT).show();
                hideProgress();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Posting parameters ke post url
                Map<String, String> params = new HashMap<>();
                // The unfiltered list request sends only the restaurant id.
                params.put("id_resto", id_resto);
                return params;
            }

        };

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq,
                "req_getBill");
    }


    /**
     * This uses the same response parsing and totals as loadBills, against the filter URL. It does
     * not touch the waiter list, so the spinner keeps its current choice. The parameters sent
     * depend on which of the four filters are set.
     */
    private void filterBills(final String dateFrom, final String dateTo) {
        // Clear old data before
        bills.clear();
        // Get restoId from session manager
        HashMap<String, String> user = sessionManager.getUser();
        final String id_resto = user.get("id_restaurant");
        progressDialog.setMessage("Filtering ...");
        showProgress();
        // Req getData (POST)
        StringRequest strReq = new StringRequest(Request.Method.POST,
                ApiUrls.URL_FILTER_LIST_BILL, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                hideProgress();
                try {
                    JSONObject jsonObj = new JSONObject(response);
                    boolean error = jsonObj.getBoolean("error");
                    // Check for error node in json
                    if (!error) {
                        // The totals reset here only on success, the same as in loadBills.
                        totalSales = 0;
                        totalTax = 0;
                        totalService = 0;
                        totalLedger = 0;
                        // Mendapatkan data array list_bill
                        JSONArray jArray = (JSONArray) jsonObj.get("list_bill");
                        // Each bill is turned into a row exactly as in loadBills, with the same
                        // grand total formula and ledger rule.
                        for (int i = 0; i < jArray.length(); i++) {
                            JSONObject jObj = (JSONObject) jArray.get(i);
                            String id_transaction = jObj.getString("id_transaction");
                            String no_table = jObj.getString("no_table");
                            String status_bill = jObj.getString("status");
                            final String disc = jObj.getString("disc");
                            final String tax = jObj.getString("tax");
                            final String service = jObj.getString("service");
                            String disc_nota = jObj.getString("disc_nota");
                            String charge = jObj.getString("charge");
                            String type_payment = jObj.getString("type_payment");
                            // The formula is total_bill minus disc and disc_nota, plus service,
                            // tax and charge.
                            double grand_total = Double.parseDouble(jObj
                                    .getString("total_bill"))
                                    - Double.parseDouble(disc)
                                    - Double.parseDouble(disc_nota)
                                    + Double.parseDouble(service)
                                    + Double.parseDouble(tax)
                                    + Double.parseDouble(charge);
// Sum up all values
                            totalSales += grand_total;

                            // Only type_payment "1" adds to the ledger total, matching loadBills.
                            if (type_payment.equals("1")) {
                                totalLedger += grand_total;
                            }
// Sum up tax
                            totalTax += Double.parseDouble(tax);
// Sum up service
                            totalService += Double.parseDouble(service);
                            // The order date goes through formatDate, so it needs the same "date
                            // time" shape.
                            String date_order = jObj.getString("date_order");
                            BillItem billItem = new BillItem(no_table,
                                    grand_total, status_bill, id_transaction, formatDate(date_order));
                            billItem.setType(type_payment);
                            bills.add(billItem);
                        }
                    } else {
                        // A server-reported error shows error_msg and leaves bills empty.
                        String errorMsg = jsonObj.getString("error_msg");
                        Toast.makeText(getApplicationContext(),
                                errorMsg, Toast.LENGTH_LONG).show();
                    }

                } catch (JSONException e) {
                    // A JSON failure is only printed, and the summary is still redrawn below.
                    e.printStackTrace();
                }
                // The summary is redrawn whether the response succeeded or the server reported an
                // error.
                updateSummary();
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Network failures show Volley's message and close the dialog, without redrawing
                // the summary.
                Toast.makeText(getApplicationContext(),
                        error.getMessage(), Toast.LENGTH_LONG).show();
                hideProgress();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Both selections are turned into strings so each branch can test them against
                // "0", the "not set" position.
                String user = String.valueOf(selectedUserPosition);
                String payment = String.valueOf(selectedPaymentPosition);
                // Posting parameters ke post url
                Map<String, String> params = new HashMap<>();
                // No filter injected
                if (dateFrom.equals("From:") && dateTo.equals("To:") && user.equals("0") && payment.equals("0")) {
                    params.put("id_resto", id_resto);
                    return params;
                }

                // Date and user
                if (!dateFrom.equals("From:") && !dateTo.equals("To:") && !user.equals("0") && payment.equals("0")) {
                    params.put("id_resto", id_resto);
                    params.put("fromDate", dateFrom);
                    params.put("toDate", dateTo);
                    // The waiter is sent by its code from selectedUserId, not by its spinner
                    // position.
                    params.put("id_user", selectedUserId);
                    return params;
                }
                // Date and payment
                if (!dateFrom.equals("From:") && !dateTo.equals("To:") && user.equals("0") && !payment.equals("0")) {
                    params.put("id_resto", id_resto);
                    params.put("fromDate", dateFrom);
                    params.put("toDate", dateTo);
                    // The payment method is sent as the spinner position, matching the order of
                    // paymentOptions.
                    params.put("payment_method", payment);
                    return params;
                }

                // Date, User and payment
                if (!dateFrom.equals("From:") && !dateTo.equals("To:") && !user.equals("0") && !payment.equals("0")) {
                    params.put("id_resto", id_resto);
                    params.put("fromDate", dateFrom);
                    params.put("toDate", dateTo);
                    params.put("payment_method", payment);
                    params.put("id_user", selectedUserId);
                    return params;
                }

                // From date only
                if (!dateFrom.equals("From:") && dateTo.equals("To:") && user.equals("0") && payment.equals("0")) {
                    params.put("id_resto", id_resto);
                    params.put("fromDate", dateFrom);
                    return params;
                }

                // User only
                if (!user.equals("0") && dateTo.equals("To:") && dateFrom.equals("From:") && payment.equals("0")) {
                    params.put("id_resto", id_resto);
                    params.put("id_user", selectedUserId);
                    return params;
                }

                // User and payment
                if (!user.equals("0") && dateTo.equals("To:") && dateFrom.equals("From:") && !payment.equals("0")) {
                    params.put("id_resto", id_resto);
                    params.put("id_user", selectedUserId);
                    params.put("payment_method", payment);
                    return params;
                }

                // Payment only
                if (!payment.equals("0") && (user.equals("0") && dateTo.equals("To:") && dateFrom.equals("From:"))) {
                    params.put("id_resto", id_resto);
                    params.put("payment_method", payment);
                    return params;
                }

                // From date and user
                if (!user.equals("0") && !dateFrom.equals("From:") && dateTo.equals("To:") && payment.equals("0")) {
                    params.put("id_resto", id_resto);
                    params.put("fromDate", dateFrom);
                    params.put("id_user", selectedUserId);
                    return params;
                }
                // From date and payment
                if (user.equals("0") && !dateFrom.equals("From:") && dateTo.equals("To:") && !payment.equals("0")) {
                    params.put("id_resto", id_resto);
                    params.put("fromDate", dateFrom);
                    params.put("payment_method", payment);
                    return params;
                }

                // To date and payment
                if (user.equals("0") && !dateTo.equals("To:") && dateFrom.equals("From:") && !payment.equals("0")) {
                    params.put("id_resto", id_resto);
                    params.put("toDate", dateTo);
                    params.put("payment_method", payment);
                    return params;
                }

                // From date, user and payment
                if (!user.equals("0") && !dateFrom.equals("From:") && dateTo.equals("To:") && !payment.equals("0")) {
                    params.put("id_resto", id_resto);
                    params.put("fromDate", dateFrom);
                    params.put("id_user", selectedUserId);
                    params.put("payment_method", payment);
                    return params;
                }

                // To date, user and payment
                if (!user.equals("0") && !dateTo.equals("To:") && dateFrom.equals("From:") && !payment.equals("0")) {
                    params.put("id_resto", id_resto);
                    params.put("toDate", dateTo);
                    params.put("id_user", selectedUserId);
                    params.put("payment_method", payment);
                    return params;
                }

                // To date and user
                if (!user.equals("0") && !dateTo.equals("To:") && dateFrom.equals("From:") && payment.equals("0")) {
                    params.put("id_resto", id_resto);
                    params.put("toDate", dateTo);
                    params.put("id_user", selectedUserId);
                    return params;
                }

                // To date only
                if (user.equals("0") && !dateTo.equals("To:") && dateFrom.equals("From:") && payment.equals("0")) {
                    params.put("id_resto", id_resto);
                    params.put("toDate", dateTo);
                    return params;
                }

                // Date only
                if (!dateFrom.equals("From:") && !dateTo.equals("To:") && user.equals("0") && payment.equals("0")) {
                    params.put("id_resto", id_resto);
                    params.put("fromDate", dateFrom);
                    params.put("toDate", dateTo);
                }
                // The "Date only" branch is the only one without its own return, so it ends here
                // with its three keys.
                return params;
            }
        };
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq,
                "req_getBillFilter");
    }

    /**
     * Dismissal is guarded, so the error and success paths can both call this without checking the
     * dialog's state first.
     */
    private void hideProgress() {
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * This builds the toolbar, the shared progress dialog, the inflated bill layout, both
     * spinners, the date pickers, the filter and export buttons, and the list's layout manager. It
     * runs once, before any request.
     */
    private void setupViews() {
        // Initialize toolbar
        toolbar = findViewById(R.id.tool_bar);
        // Sets the Toolbar to act as the ActionBar for this Activity window.
        setSupportActionBar(toolbar);
        // Set the activity title
        setTitle("Daily Report");
        // Action bar setup
        getSupportActionBar()
                .setDisplayHomeAsUpEnabled(true);
        // The toolbar's up arrow acts like the back button.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // The dialog cannot be cancelled, so it stays up until a response or error listener hides
        // it.
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        // The waiter filter starts at position 0, "All waiters", before the spinner reports
        // anything.
        selectedUserPosition = 0;
        // Find the view by id
        contentLayout = findViewById(
                R.id.content_dinamic_relative);
        // The bill layout is inflated with attachToRoot false, then given match-parent size and
        // added to contentLayout explicitly.
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View inflatedLayout = inflater.inflate(
                R.layout.activity_home_admin_bill,
                findViewById(R.id.layout_include_bill_admin), false);
        inflatedLayout.setLayoutParams(new RecyclerView.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT));
        contentLayout.addView(inflatedLayout);
        // View filter.
        fromDateView = inflatedLayout.findViewById(R.id.tvFromDate);
        toDateView = inflatedLayout.findViewById(R.id.tvToDate);
        filterButton = inflatedLayout.findViewById(R.id.btnFilter);
        ledgerView = inflatedLayout.findViewById(R.id.ledger);
        userSpinner = findViewById(R.id.spinnerUser);
        // Both the position and the waiter code are stored here. filterBills tests the position
        // and sends the code. The cast holds because the adapter set in loadBills holds NamedCode
        // items.
        userSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                // Get selected user Item
                NamedCode selectedItem = (NamedCode) userSpinner.getSelectedItem();
                selectedUserPosition = userSpinner.getSelectedItemPosition();
                selectedUserId = (selectedItem).getCode();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }

        });
        // The payment spinner's choices are the fixed paymentOptions array, so its positions match
        // the codes that filterBills sends.
        paymentSpinner = findViewById(R.id.spinnerPayment);
        final ArrayAdapter<String> adapter = new ArrayAdapter<>(this,
                R.layout.spinner_item, paymentOptions);
        paymentSpinner.setAdapter(adapter);
        paymentSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                // Only the position is stored, because the position is also the payment code.
                selectedPaymentPosition = paymentSpinner.getSelectedItemPosition();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }
        });

        // The dialog receives fromDateView and the pattern dd-MM-yyyy. The filter and exports
        // later parse this view's text with that same pattern.
        fromDateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new DateSelectorDialog(
                        HomeAdminDailyReport.this, R.style.DatePickerTheme,
                        getString(R.string.select_from_date), fromDateView, "dd-MM-yyyy", -1);
            }
        });
        // This mirrors the from-date picker, for toDateView.
        toDateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new DateSelectorDialog(
                        HomeAdminDailyReport.this, R.style.DatePickerTheme,
                        getString(R.string.select_to_date), toDateView, "dd-MM-yyyy", -1);
            }
        });

        filterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A date that fails conversion throws ParseException, which is only printed here,
                // so no filter request is made.
                try {
                    String fromDate = fromDateView.getText().toString().trim();
                    String toDate = toDateView.getText().toString().trim();
                    String fromDateFormated = fromDate.equals("From:") ? fromDate : DateUtils.convertDateFormat("dd-MM-yyyy", "yyyy-MM-dd", fromDate);
                    String toDateFormated = toDate.equals("To:") ? toDate : DateUtils.convertDateFormat("dd-MM-yyyy", "yyyy-MM-dd", toDate);
                    // Chosen dates are converted from the picker format dd-MM-yyyy to yyyy-MM-dd,
                    // the format that validateDateRange parses and the server receives; an unset
                    // bound keeps its placeholder, which filterBills reads as "no bound".
                    validateDateRange(fromDateFormated, toDateFormated);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        });

        // The file name says which bounds were set and uses the dates as displayed in dd-MM-yyyy.
        // For example, a chosen from date with no to date gives
        // "SpeedResto_RecapReport(<from>-End)".
        Button exportRecapReport = findViewById(
                R.id.btnExportRecapReport);
        exportRecapReport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String from = fromDateView.getText().toString().trim();
                String to = toDateView.getText().toString().trim();
                String filePart;
                if (from.equals("From:") && to.equals("To:")) {
                    filePart = "SpeedResto_RecapReport(" + "All Date" + ")";
                } else if (!from.equals("From:") && to.equals("To:")){
                    filePart = "SpeedResto_RecapReport(" + from + "-End)";
                } else if (from.equals("From:") && !to.equals("To:")){
                    filePart = "SpeedResto_RecapReport(" + "Early-" + to + ")";
                } else {
                    filePart = "SpeedResto_RecapReport(" + from + "-" + to + ")";
                }
                // A missing bound is replaced by a fixed far-away date, so the server always
                // receives both fromDate and toDate; a chosen one is converted from dd-MM-yyyy to
                // yyyy-MM-dd, as the filter sends it.
                if (from.equals("From:")) {
                    from = "1990-01-01";
                } else {
                    from = DateUtils.convertDateFormat("dd-MM-yyyy", "yyyy-MM-dd", from);
                }
                if (to.equals("To:")) {
                    to = "2090-12-30";
                } else {
                    to = DateUtils.convertDateFormat("dd-MM-yyyy", "yyyy-MM-dd", to);
                }
                // The restaurant id and both dates are added to URL_EXPORT_RECAP as plain query
                // parameters.
                String url = ApiUrls.URL_EXPORT_RECAP + "id_resto=" + restaurantId + "&fromDate=" + from + "&toDate=" + to;
                Log.d("url", url);
                exportReport(url, filePart);
            }
        });
        // This builds the same file name rules as the recap export, with "DetailReport" in place
        // of "RecapReport".
        Button exportDetailReport = findViewById(
                R.id.btnExportDetailReport);
        exportDetailReport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String from = fromDateView.getText().toString().trim();
                String to = toDateView.getText().toString().trim();
                String filePart;
                if (from.equals("From:") && to.equals("To:")) {
                    filePart = "SpeedResto_DetailReport(" + "All Date" + ")";
                } else if (!from.equals("From:") && to.equals("To:")){
                    filePart = "SpeedResto_DetailReport(" + from + "-End)";
                } else if (from.equals("From:") && !to.equals("To:")){
                    filePart = "SpeedResto_DetailReport(" + "Early-" + to + ")";
                } else {
                    filePart = "SpeedResto_DetailReport(" + from + "-" + to + ")";
                }
                // This applies the same bound substitution and conversion as the recap export.
                if (from.equals("From:")) {
                    from = "1990-01-01";
                } else {
                    from = DateUtils.convertDateFormat("dd-MM-yyyy", "yyyy-MM-dd", from);
                }
                if (to.equals("To:")) {
                    to = "2090-12-30";
                } else {
                    to = DateUtils.convertDateFormat("dd-MM-yyyy", "yyyy-MM-dd", to);
                }
                // The detail export takes the same parameters, sent to its own URL.
                String url = ApiUrls.URL_EXPORT_DETAIL + "id_resto=" + restaurantId + "&fromDate=" + from + "&toDate=" + to;
                Log.d("url", url);
                exportReport(url, filePart);
            }
        });

        // The list gets its layout manager here. Its adapter is set later, by updateSummary after
        // each response.
        recyclerView = findViewById(R.id.rv);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
        recyclerView.setLayoutManager(layoutManager);
    }

    /**
     * This formats the four totals with decimalFormat and redraws the list from bills.
     */
    @SuppressLint("SetTextI18n")
    private void updateSummary() {
        // Display summary data
        String total_sales = decimalFormat.format(totalSales);
        String tax = decimalFormat.format(totalTax);
        String service = decimalFormat.format(totalService);
        TextView total_sales_view = findViewById(R.id.total_sales);
        TextView tax_view = findViewById(R.id.tax);
        TextView service_view = findViewById(R.id.service);

        total_sales_view.setText(total_sales);
        tax_view.setText("Tax : " + tax);
        service_view.setText("Service : " + service);

        // The ledger line is shown only when the ledger total is above zero, and is otherwise
        // removed from the layout.
        if (totalLedger > 0) {
            ledgerView.setVisibility(View.VISIBLE);
            ledgerView.setText("Total Ledger :" + decimalFormat.format(totalLedger));
        } else {
            ledgerView.setVisibility(View.GONE);
        }
        // Check if the bills list is not empty
        if (bills.size() > 0) {
            // A new BillAdapter is built over bills on every redraw. An empty list sets a null
            // adapter, which clears the rows.
            BillAdapter adapter = new BillAdapter(this, bills);
            recyclerView.setAdapter(adapter);
        } else {
            recyclerView.setAdapter(null);
        }
    }

    /**
     * The dates must be in yyyy-MM-dd or be the placeholders. The second half of the condition
     * needs both dates set, and that already makes the first half true. So parsing and the order
     * check happen only when both bounds are chosen.
     */
    private void validateDateRange(final String dateFrom, final String dateTo) throws ParseException {
        String user = String.valueOf(selectedUserPosition);
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        if ((!dateFrom.equals("From:") || !dateTo.equals("To:") || !user.equals("0")) &&
                (!dateFrom.equals("From:") && !dateTo.equals("To:"))) {
            Date from = dateFormat.parse(dateFrom);
            Date to = dateFormat.parse(dateTo);
            // before() is strict, so equal dates pass. For example, a from date in March with a to
            // date in February shows the toast, and no request is sent.
            if (to.before(from)) {
                Toast.makeText(this, "To date must be greater than From date.",
                        Toast.LENGTH_SHORT).show();
                return;
            }
        }
        // The filter is reached with one or no bound set, or with both set in order.
        filterBills(dateFrom, dateTo);
    }

    /**
     * The guard keeps show() from being called on a dialog that is already visible when requests
     * overlap.
     */
    private void showProgress() {
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    /**
     * The three strings are passed to HomeAdminDetailBill as extras keyed id_transaction, date and
     * total_bill.
     */
    public void openBillDetail(String code, String date, String totalBill) {
        Intent i = new Intent(this, HomeAdminDetailBill.class);
        i.putExtra("id_transaction", code);
        i.putExtra("date", date);
        i.putExtra("total_bill", totalBill);
        startActivity(i);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The menu item's order value is used as the index into bills, both for the confirm
        // message and for deleteBill.
        final int position = item.getOrder();
        switch (item.getItemId()) {
            case R.id.pilihan_hapus_transaksi:
                // The account level is checked here and again when the dialog is confirmed. Both
                // checks must pass before deleteBill runs, and any other level gets the "Only
                // owner" toast.
                if (roleManager.getAccountLevel().equals("")) {
                    androidx.appcompat.app.AlertDialog.Builder alertbox = new androidx.appcompat.app.AlertDialog.Builder(this);
                    alertbox.setTitle("Confirm");
                    alertbox.setMessage("Are you sure want to delete transaction for table " + bills.get(position).getTableNo() + "?");
                    alertbox.setIcon(android.R.drawable.ic_dialog_alert);
                    alertbox.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (roleManager.getAccountLevel().equals("")) {
                                deleteBill(position);
                            } else {
                                Toast toast = Toast.makeText(HomeAdminDailyReport.this, "Only owner can delete transaction", Toast.LENGTH_LONG);
                                toast.show();
                            }
                        }
                    });
                    alertbox.setNegativeButton(android.R.string.no, null);
                    alertbox.show();
                } else {
                    Toast toast = Toast.makeText(HomeAdminDailyReport.this, "Only owner can delete transaction", Toast.LENGTH_LONG);
                    toast.show();
                }
                break;
        }
        // The superclass handles any menu item other than delete.
        return super.onContextItemSelected(item);
    }
}
