/*
 * Shows an admin the customers of one restaurant, loaded from a server with Volley, with an
 * optional date-range filter. onCreate reads the restaurant id from the launching intent, builds
 * the views and starts the full load. Both load methods clear the shared customers list, post a
 * form request, fill the list from the JSON reply and hand off to refreshList, which rebuilds the
 * RecyclerView and the counters. The date TextViews double as filter state: their placeholder
 * texts "From:" and "To:" mean no bound is set, and both refreshList and the request parameters
 * test for them. requestCustomers must run before any filter request, because it creates the
 * progress dialog the other methods reuse.
 */
package net.weldevik.speedresto.update.ui.admin;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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

import app.ui.date.DateSelectorDialog;
import app.ui.date.DateUtils;

import customers.Customer;
import customers.CustomerAdapter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.weldevik.speedresto.R;
import net.weldevik.speedresto.app.ApiUrls;
import net.weldevik.speedresto.app.AppController;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeAdminListCustomers extends AppCompatActivity {

    RecyclerView recyclerView;
    TextView emptyView;
    /**
     * Shared by both load methods and handed to each new adapter in refreshList; every load clears
     * it before its request is queued, so rows never pile up across loads.
     */
    List<Customer> customers;
    /**
     * Created only in requestCustomers; showProgress, hideProgress and the filter request all
     * dereference it, so they depend on that first call from onCreate.
     */
    ProgressDialog progressDialog;
    String restoId;
    RelativeLayout contentLayout;
    Toolbar toolbar;
    /**
     * Server-reported count of all customers, set only from an unfiltered reply; filtered replies
     * leave it unchanged, so the "of" figure in the total stays the one from the last full load.
     */
    int totalRows = 0;
    public TextView clearFilterView, fromDateView, toDateView, totalCustomersView;
    public Button filterButton;

    @SuppressLint("SetTextI18n")
    private void resetFilter() {
        clearFilterView.setVisibility(View.GONE);
        fromDateView.setText("From:");
        toDateView.setText("To:");
        totalCustomersView.setVisibility(View.GONE);
        totalCustomersView.setText("");
        requestCustomers();
    }

    private void requestFilteredCustomers(final String fromDate, final String toDate) {
        // Cleared up front so that whichever reply or error comes back, refreshList only sees this
        // request's rows.
        customers.clear();
        // Reuses the dialog built by requestCustomers instead of making a new one.
        progressDialog.setMessage("Filtering ...");
        showProgress();

        StringRequest filteredCustomersRequest = new StringRequest(
                Request.Method.POST, ApiUrls.URL_FILTER_CUSTOMERS_BY_DATE,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        hideProgress();
                        try {
                            JSONObject jObj = new JSONObject(response);
                            boolean error = jObj.getBoolean("error");

                            if (!error) {
                                // A missing key makes getString throw, which ends the loop; rows
                                // added before it stay, and they are still shown because
                                // refreshList runs after the catch.
                                JSONArray custJSONArray = (JSONArray) jObj.get("customers");

                                for (int i = 0; i < custJSONArray.length(); i++) {
                                    JSONObject custJSONObj = (JSONObject) custJSONArray.get(i);

                                    String id_cust = custJSONObj.getString("id_cust");
                                    String nama = custJSONObj.getString("nama");
                                    String email = custJSONObj.getString("email");
                                    String phone = custJSONObj.getString("phone");
                                    String join = custJSONObj.getString("join");
                                    String status = custJSONObj.getString("status");
                                    String url_photo = custJSONObj.getString("path_photo");

                                    Customer customer = new Customer(id_cust, nama, email, phone, join, status, url_photo);
                                    customers.add(customer);
                                }

                            } else {
                                String errorMsg = jObj.getString("error_msg");
                                Toast.makeText(getApplicationContext(), errorMsg, Toast.LENGTH_LONG).show();
                            }

                        } catch (JSONException e) {
                            // JSON error
                            e.printStackTrace();
                        }
                        // Runs after the catch, so the view is rebuilt even when the reply could
                        // not be parsed.
                        refreshList();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The list was already cleared, so refreshList drops the adapter's old rows.
                Toast.makeText(getApplicationContext(), "Please check your internet connection.", Toast.LENGTH_LONG).show();
                hideProgress();
                refreshList();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // Only the first branch is reached from the filter button, which demands both
                // dates; the other two send a single bound. With both placeholders the map stays
                // empty, so not even id_resto is sent.
                if (!fromDate.equals("From:") && !toDate.equals("To:")) {
                    params.put("id_resto", restoId);
                    params.put("fromDate",  fromDate);
                    params.put("toDate", toDate);
                } else if (!fromDate.equals("From:") && toDate.equals("To:")) {
                    params.put("id_resto", restoId);
                    params.put("fromDate",  fromDate);
                } else if (!toDate.equals("To:") && fromDate.equals("From:")) {
                    params.put("id_resto", restoId);
                    params.put("toDate", toDate);
                }
                return params;
            }
        };

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(filteredCustomersRequest, "req_getFilterData");
    }

    /**
     * Loads every customer of restoId with no date bounds. Each call makes a fresh non-cancelable
     * dialog, which also replaces the one the filter request later uses.
     */
    private void requestCustomers() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        customers.clear();
        progressDialog.setMessage("Load customers ...");
        showProgress();

        StringRequest getCustomersRequest = new StringRequest(Request.Method.POST,
                ApiUrls.URL_GET_CUSTOMERS,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {

                        hideProgress();

                        try {
                            JSONObject jObj = new JSONObject(response);
                            boolean error = jObj.getBoolean("error");

                            if (!error) {
                                JSONArray custJSONArray = (JSONArray) jObj.get("customers");
                                // Only the unfiltered reply is read for num_rows; this is the
                                // total shown after every later load.
                                totalRows = jObj.getInt("num_rows");

                                for (int i = 0; i < custJSONArray.length(); i++) {
                                    JSONObject custJSONObj = (JSONObject) custJSONArray.get(i);

                                    String id_cust = custJSONObj.getString("id_cust");
                                    String nama = custJSONObj.getString("nama");
                                    String email = custJSONObj.getString("email");
                                    String phone = custJSONObj.getString("phone");
                                    String join = custJSONObj.getString("join");
                                    String status = custJSONObj.getString("status");
                                    String url_photo = custJSONObj.getString("path_photo");

                                    Customer customer = new Customer(id_cust, nama, email, phone, join, status, url_photo);
                                    customers.add(customer);
                                }

                            } else {
                                String errorMsg = jObj.getString("error_msg");
                                Toast.makeText(getApplicationContext(), errorMsg, Toast.LENGTH_LONG).show();
                            }

                            // Inside the try, so a parse failure leaves the view as it was; the
                            // error listener below refreshes instead.
                            refreshList();

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(getApplicationContext(), "Please check your internet connection.", Toast.LENGTH_SHORT).show();
                hideProgress();
                refreshList();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // Unlike the filter request, the restaurant id is always sent here.
                params.put("id_resto", restoId);

                return params;
            }
        };

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(getCustomersRequest, "req_getListCustomers");
    }

    private void hideProgress() {
        // Guarded so a reply arriving after the dialog is already gone does not dismiss it twice.
        if (progressDialog.isShowing())
            progressDialog.dismiss();
    }

    @SuppressLint("SetTextI18n")
    private void setupViews() {
        toolbar = (Toolbar) findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("List Customers");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        LinearLayout parentLayout = (LinearLayout) findViewById(R.id.content_dinamic_linear);
        contentLayout = (RelativeLayout) findViewById(R.id.content_dinamic_relative);

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with attachToRoot false and then added to contentLayout by hand; the views
        // looked up below live in this inflated layout, so those lookups must come after addView.
        View relativeLayout = inflater.inflate(R.layout.home_admin_list_customers, (ViewGroup) findViewById(R.id.layout_include_list_customers), false);
        relativeLayout.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.MATCH_PARENT));
        contentLayout.addView(relativeLayout);

        clearFilterView = findViewById(R.id.tvClearFilter);
        emptyView = findViewById(R.id.tvEmpty);
        clearFilterView.setVisibility(View.GONE);
        totalCustomersView = findViewById(R.id.tvTotalCustomers);
        fromDateView = findViewById(R.id.tvFromDate);
        toDateView = findViewById(R.id.tvToDate);
        filterButton = findViewById(R.id.btnFilter);

        fromDateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog writes the picked date into fromDateView as dd-MM-yyyy; that text is
                // both what the user sees and what the filter button reads back.
                new DateSelectorDialog(HomeAdminListCustomers.this, R.style.DatePickerTheme, getString(R.string.select_from_date), fromDateView, "dd-MM-yyyy", -1);
            }
        });
        toDateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new DateSelectorDialog(HomeAdminListCustomers.this, R.style.DatePickerTheme, getString(R.string.select_to_date), toDateView, "dd-MM-yyyy", -1);
            }
        });
        filterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String fromDate = fromDateView.getText().toString().trim();
                String toDate = toDateView.getText().toString().trim();

                // Both bounds are required here, even though the request parameters can carry just
                // one.
                if (fromDate.equals("From:") || toDate.equals("To:")) {
                    Toast.makeText(HomeAdminListCustomers.this, "Please select date.", Toast.LENGTH_SHORT).show();
                } else {
                    try {
                        // The views hold dd-MM-yyyy text, while applyDateFilter and the server
                        // request use yyyy-MM-dd. A ParseException from either conversion only
                        // prints a stack trace, and no request is sent.
                        applyDateFilter(DateUtils.convertDateFormat("dd-MM-yyyy", "yyyy-MM-dd", fromDate), DateUtils.convertDateFormat("dd-MM-yyyy", "yyyy-MM-dd", toDate));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        clearFilterView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // resetFilter only queues the full reload. The two lines after it run at once,
                // emptying the list and blanking the RecyclerView until that reply fills it again.
                // recyclerView already has a value here, because this link is only made visible
                // inside refreshList.
                resetFilter();
                customers.clear();
                recyclerView.setAdapter(null);
            }
        });
    }

    @SuppressLint("SetTextI18n")
    private void refreshList() {
        // The RecyclerView is looked up and given a new LinearLayoutManager on every refresh; the
        // field has no value before the first call.
        recyclerView = (RecyclerView) findViewById(R.id.rv);
        LinearLayoutManager llm = new LinearLayoutManager(getApplicationContext());
        recyclerView.setLayoutManager(llm);

        // The link shows only when both dates are set, which matches the only case the filter
        // button sends.
        if (!fromDateView.getText().toString().trim().equals("From:") && !toDateView.getText().toString().trim().equals("To:")) {
            clearFilterView.setVisibility(View.VISIBLE);
        } else {
            clearFilterView.setVisibility(View.GONE);
        }

        if (customers.size() > 0) {
            emptyView.setVisibility(View.GONE);
            totalCustomersView.setVisibility(View.VISIBLE);
            // For example, with 12 rows from a filtered reply after a full load that reported 40,
            // this reads "Total: 12 of 40".
            totalCustomersView.setText("Total: " + customers.size() + " of " + totalRows);

            CustomerAdapter customerAdapter = new CustomerAdapter(this, customers);
            recyclerView.setAdapter(customerAdapter);
        } else {
            emptyView.setVisibility(View.VISIBLE);
            // This branch updates the text but not the visibility, so after resetFilter has hidden
            // the total it stays hidden until a load returns rows.
            totalCustomersView.setText("Total: " + 0 + " of " + totalRows);
            recyclerView.setAdapter(null);
        }
    }

    /**
     * Receives yyyy-MM-dd strings from the filter button and parses them back only to compare
     * them; the strings themselves are what the request sends.
     */
    private void applyDateFilter(String fromDate, String toDate) throws ParseException {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        Date fromDateParsed = dateFormat.parse(fromDate);
        Date toDateParsed = dateFormat.parse(toDate);

        // before is strict, so equal From and To dates pass and ask for a one-day range; only a To
        // date earlier than From is refused.
        if (toDateParsed.before(fromDateParsed)) {
            Toast.makeText(this, "To date must be greater than From date.", Toast.LENGTH_SHORT).show();
        } else {
            requestFilteredCustomers(fromDate, toDate);
        }
    }

    private void showProgress() {
        // Guarded so a second load started while one is still running does not show the dialog
        // again.
        if (!progressDialog.isShowing())
            progressDialog.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_admin_list_customers);

        // Must exist before setupViews and requestCustomers, which both use it.
        customers = new ArrayList<>();

        // getStringExtra gives null when the launching intent carries no id_resto.
        restoId = getIntent().getStringExtra("id_resto");
        setupViews();
        requestCustomers();
    }
}
