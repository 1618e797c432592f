/*
 * Shows one past transaction. onCreate reads the transaction id and date from the intent and calls
 * loadDetail, which posts the id to the transaction-detail endpoint. The reply fills the amount
 * fields (two discounts, tax, service, card charge, total bill) and the list of menu items;
 * showDetail then writes the formatted amounts and binds the items to a RecyclerView through
 * BillDetailAdapter. openZoomImage starts a fullscreen image screen for one menu entry, passing
 * its name, photo path and description.
 */
package net.weldevik.speedresto.update.ui.admin;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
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

import bills.BillDetailAdapter;
import bills.BillMenuItem;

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
import net.weldevik.speedresto.update.ui.ZoomImageFullscreenActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeAdminDetailBill extends AppCompatActivity {

    private static final String logTag = AdminActivity.class.getSimpleName();

    TextView dateView, discountView, serviceView, taxView, cardChargeView, grandTotalView;
    LinearLayout cardChargeLayout;

    /**
     * Filled only by loadDetail; if it stays empty, showDetail draws nothing and the views keep
     * their layout defaults.
     */
    List<BillMenuItem> items;

    String date;
    String transactionId;

    /**
     * Boxed values set from the reply; showDetail unboxes them in its sums and comparisons.
     */
    Double totalBill,
            discount,
            discountNota,
            tax,
            service,
            cardCharge;

    /**
     * German symbols make the dot the grouping separator and the comma the decimal separator, and
     * "##" drops trailing zeros; for example 1234567.5 is shown as "1.234.567,5" and 25000 as
     * "25.000".
     */
    DecimalFormat formatter = new DecimalFormat("#,###.##", new DecimalFormatSymbols(Locale.GERMAN));

    Toolbar toolbar;
    ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_admin_detail_bill);

        toolbar = findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);
        setTitle("Detail Transaction");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                                                 @Override
                                                 public void onClick(View v) {
                                                     onBackPressed();
                                                 }
                                             }
        );

        progressDialog = new ProgressDialog(this);

        Intent intent = getIntent();

        transactionId = intent.getStringExtra("id_transaction");
        date = intent.getStringExtra("date");

        cardChargeLayout = (LinearLayout) findViewById(R.id.layoutCardCharge);
        dateView = (TextView) findViewById(R.id.tvDate);
        discountView = (TextView) findViewById(R.id.tvDiscount);
        serviceView = (TextView) findViewById(R.id.tvService);
        taxView = (TextView) findViewById(R.id.tvTax);
        cardChargeView = (TextView) findViewById(R.id.tvCardCharge);
        grandTotalView = (TextView) findViewById(R.id.tvGrandTotal);

        items = new ArrayList<>();
        // The request is asynchronous, so the views are filled later from the response callback.
        loadDetail();
    }

    private void showDetail() {

        // Nothing is drawn unless at least one menu item was parsed.
        if (items.size() > 0) {

            dateView.setText(date);
            // The shown discount is the sum of both discount values; for example 5000 plus 2000 is
            // shown as "7.000".
            discountView.setText(String.valueOf(formatter.format(discount + discountNota)));
            serviceView.setText(String.valueOf(formatter.format(service)));
            taxView.setText(String.valueOf(formatter.format(tax)));
            // The card charge is only written when it is positive; loadDetail makes its row
            // visible under the same condition.
            if(cardCharge > 0){
                cardChargeView.setText(String.valueOf(formatter.format(cardCharge)));
            }
            // Grand total is totalBill minus both discounts plus tax, service and card charge; for
            // example 100000 − 5000 − 0 + 10000 + 5000 + 0 = 110000, shown as "110.000".
            grandTotalView.setText(String.valueOf(formatter.format(totalBill - discount - discountNota + tax + service + cardCharge)));

            RecyclerView rv = (RecyclerView) findViewById(R.id.rv);
            rv.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
            rv.setAdapter(new BillDetailAdapter(HomeAdminDetailBill.this, items));
            registerForContextMenu(rv);
        }
    }

    static String getLogTag() {
        return logTag;
    }

    private void loadDetail() {
        String tag_string_req = "req_getTransactionDetail";

        progressDialog.setMessage("Load detail ...");
        showProgress();

        StringRequest strReq = new StringRequest(Request.Method.POST, ApiUrls.URL_GET_TRANSACTION_DETAIL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                hideProgress();

                try {
                    JSONObject jObj = new JSONObject(response);
                    boolean error = jObj.getBoolean("error");

                    // The amounts are read before the error flag is checked, so a reply missing
                    // any of these keys jumps to the catch and skips the menu parsing.
                    discount = jObj.getDouble("disc");
                    discountNota = jObj.getDouble("disc_nota");
                    tax = jObj.getDouble("tax");
                    service = jObj.getDouble("service");
                    cardCharge = jObj.getDouble("charge");
                    totalBill = jObj.getDouble("total_bill");

                    if(cardCharge > 0){
                        cardChargeLayout.setVisibility(View.VISIBLE);
                    }

                    if (!error) {
                        // Every entry must carry all five keys; each value is read as a string,
                        // quantity included.
                        JSONArray menuArray = (JSONArray) jObj.get("menu");
                        for (int i = 0; i < menuArray.length(); i++) {
                            JSONObject menu = (JSONObject) menuArray.get(i);
                            String idMenu = menu.getString("id_menu");
                            String menuName = menu.getString("menu_name");
                            String qty = menu.getString("qty");
                            String path_photo = menu.getString("path_photo");
                            String description = menu.getString("description");

                            items.add(new BillMenuItem(idMenu, menuName, qty, path_photo, description));
                        }
                    } else {
                        String errorMsg = jObj.getString("error_msg");
                        Toast.makeText(getApplicationContext(), errorMsg, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Runs after a good reply, an error reply and a parse failure alike; the items
                // check in showDetail decides whether anything is drawn.
                showDetail();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(getLogTag(), "Load Detail Transaction Error: " + error.getMessage());
                Toast.makeText(getApplicationContext(),
                        "Please check your internet connection.", Toast.LENGTH_SHORT).show();
                hideProgress();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                // Posting parameters to url
                Map<String, String> params = new HashMap<>();

                params.put("id_transaction", transactionId);

                return params;
            }
        };

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, tag_string_req);
    }


    private void hideProgress() {
        if (progressDialog.isShowing()) progressDialog.dismiss();
    }

    private void showProgress() {
        if (!progressDialog.isShowing()) progressDialog.show();
    }


    public void openZoomImage(String nama_menu, String path_photo, String description) {
        // A JSON null read with getString comes back as the text "null", so it is replaced with an
        // empty description before being passed on.
        if (description.equals("null")) {
            description = "";
        }
        Intent i = new Intent(this, ZoomImageFullscreenActivity.class);
        i.putExtra("nama_menu", nama_menu);
        i.putExtra("path_photo", path_photo);
        i.putExtra("description", description);
        startActivity(i);
    }
}
