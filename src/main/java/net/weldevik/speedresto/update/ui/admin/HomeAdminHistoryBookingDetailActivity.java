/*
 * Shows one booking: header fields come from the launching intent's extras and are filled in
 * during onCreate. Then reloadBooking clears items and loadDetail fetches the booking's lines by
 * POST. Each reply entry becomes a BookingLine with a computed subtotal, and setupRecyclerView
 * binds the list. The extras must hold a date with a space-separated time part, a numeric total
 * and a non-null type. Delivery date and address are shown only for type "3".
 */
package net.weldevik.speedresto.update.ui.admin;

import android.app.ProgressDialog;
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
import net.weldevik.speedresto.update.helper.PrintHelper;
import net.weldevik.speedresto.update.helper.SpeedRestoDbHelper;
import app.booking.order.BookingLineAdapter;
import app.model.BookingLine;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeAdminHistoryBookingDetailActivity extends AppCompatActivity {

    private static final String TAG = HomeAdminHistoryBookingDetailActivity.class.getSimpleName();
    private List<BookingLine> items;
    Toolbar toolbar;
    Bundle extras;
    SpeedRestoDbHelper session;
    /**
     * Header values copied from the intent extras in onCreate; total starts as the extra's string
     * value.
     */
    String bookingId, bookingCode, total, customerName, phone, createdDate, bookingType, deliveryDate, deliveryTime, deliveryAddress;
    String restoId;
    TextView bookingCodeText, nameText, whatsappText, grandTotalText, typeText, deliveryDateText, addressText, createdText;
    LinearLayout dateLayout, addressLayout;
    RecyclerView recyclerView;
    /**
     * German symbols give '.' for grouping and ',' for decimals, so 1234567.5 prints as
     * "1.234.567,5".
     */
    DecimalFormat priceFormat = new DecimalFormat("#,###.##", new DecimalFormatSymbols(Locale.GERMAN));
    ProgressDialog progressDialog;
    PrintHelper dateTimeHelper;
    /**
     * Assigned from every line in loadDetail, so after a load they hold the values of the last
     * line.
     */
    int tax, service;

    /**
     * Turns "year-month-day hour:minute[:second]" into "day MonthName year (hour:minute)". Month
     * "07" becomes "July", and any seconds are dropped.
     */
    private String formatCreatedDate(String createdDateTime) {
        String[] splitDateTime = createdDateTime.split(" ");
        String[] splitDate = splitDateTime[0].split("-");
        // The input must contain a space followed by a time; otherwise splitDateTime[1] throws
        // ArrayIndexOutOfBoundsException.
        String[] splitTime = splitDateTime[1].split(":");

        String day = splitDate[2];
        String year = splitDate[0];
        String month = splitDate[1];
        String hour = splitTime[0];
        String minute = splitTime[1];
        // parseInt reads "07" as 7; a month outside 1–12 keeps its numeric text.
        switch(Integer.parseInt(splitDate[1])) {
            case 1:   month="January";
                break;
            case 2:   month="February";
                break;
            case 3:   month="March";
                break;
            case 4:   month="April";
                break;
            case 5:   month="May";
                break;
            case 6:   month="June";
                break;
            case 7:   month="July";
                break;
            case 8:   month="August";
                break;
            case 9:   month="September";
                break;
            case 10:  month="October";
                break;
            case 11:  month="November";
                break;
            case 12:  month="December";
                break;
        }
        return day + " " + month + " " + year + " (" + hour + ":" + minute + ")";
    }

    /**
     * Sets the layout manager, the context-menu registration and the lines adapter, and does so
     * only when at least one item was loaded.
     */
    private void setupRecyclerView() {
        if (items.size() > 0) {
            recyclerView = (RecyclerView) findViewById(R.id.rv);
            LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setAdapter(new BookingLineAdapter(this, items));
            registerForContextMenu(recyclerView);
        }
    }

    /**
     * Sends id_booking, id_resto and the device's current date-time, then appends one BookingLine
     * per "menu" entry. setupRecyclerView runs after the try even on a server error or parse
     * failure, but not when the request itself fails.
     */
    private void loadDetail() {
        progressDialog.setMessage("Load detail booking ...");
        showProgress();
        StringRequest strReq = new StringRequest(Request.Method.POST,
                ApiUrls.URL_GET_LIST_DETAIL_BOOKING, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d(TAG, "Load detail booking response: " + response);
                hideProgress();

                try {
                    JSONObject jObj = new JSONObject(response);
                    boolean err = jObj.getBoolean("error");

                    // Check for error node in json
                    if (!err) {
                        JSONArray menuArray = (JSONArray) jObj.get("menu");
                        for (int i = 0; i < menuArray.length(); i++) {
                            JSONObject obj = (JSONObject) menuArray.get(i);
                            String name = obj.getString("name");
                            // Prices arrive as strings; non-numeric text throws
                            // NumberFormatException, which the JSONException handler does not
                            // catch.
                            double price = Double.parseDouble(obj.getString("price"));
                            double promo = Double.parseDouble(obj.getString("price_promo"));
                            String path = obj.getString("path_photo");
                            String statusPromo = obj.getString("status_promo");
                            String endDatePromo = obj.getString("tgl_akhir_promo");
                            int qty = obj.getInt("qty");
                            String note = obj.getString("note");
                            String status = obj.getString("status");
                            tax = Integer.parseInt(obj.getString("tax"));
                            service = Integer.parseInt(obj.getString("service"));
                            String description = obj.getString("description");
                            double subTotal = 0.0;
                            // Only a status_promo of exactly "1" uses the promo price. With qty 3,
                            // price 20000 and promo 15000, the subtotal is 45000 if status_promo
                            // is "1" and 60000 otherwise.
                            if (statusPromo.equals("1")) {
                                subTotal = (double)qty * promo;
                            } else {
                                subTotal = (double)qty * price;
                            }
                            total = total + subTotal;
                            items.add(new BookingLine(name, price, promo, path, statusPromo, endDatePromo, qty, note, subTotal, status, description));
                        }
                    } else {
                        String errMsg = jObj.getString("error_msg");
                        Toast.makeText(getApplicationContext(),
                                "Please check your internet connection.", Toast.LENGTH_SHORT).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                setupRecyclerView();
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "Load detail booking Error: " + error.getMessage());
                Toast.makeText(getApplicationContext(), error.getMessage(), Toast.LENGTH_LONG).show();
                hideProgress();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("id_booking", bookingId);
                params.put("id_resto", restoId);
                // currentDateTime is read when Volley builds the body, not when loadDetail is
                // called.
                params.put("dateTimeUser", dateTimeHelper.currentDateTime());
                return params;
            }

        };
        AppController.getInstance().addToRequestQueue(strReq, "req_getListDetailBooking");
    }

    private void hideProgress() {
        if (progressDialog.isShowing())
            progressDialog.dismiss();
    }

    private void showProgress() {
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    /**
     * Like formatCreatedDate but keeps only the date part, so input without a time also works.
     * Month "12" with day "01" gives "01 December" followed by the year.
     */
    public String formatDeliveryDate(String createdDateTime) {
        String[] splitDateTime = createdDateTime.split(" ");
        String[] splitDate = splitDateTime[0].split("-");

        String day = splitDate[2];
        String year = splitDate[0];
        String month = splitDate[1];
        switch(Integer.parseInt(splitDate[1])) {
            case 1:   month="January";
                break;
            case 2:   month="February";
                break;
            case 3:   month="March";
                break;
            case 4:   month="April";
                break;
            case 5:   month="May";
                break;
            case 6:   month="June";
                break;
            case 7:   month="July";
                break;
            case 8:   month="August";
                break;
            case 9:   month="September";
                break;
            case 10:  month="October";
                break;
            case 11:  month="November";
                break;
            case 12:  month="December";
                break;
        }
        return day + " " + month + " " + year;
    }

    /**
     * Clearing is required because loadDetail only appends, so without it a reload would repeat
     * every line.
     */
    public void reloadBooking() {
        items.clear();
        loadDetail();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_admin_history_booking_detail);
        toolbar = findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);
        setTitle("Detail Booking");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HomeAdminHistoryBookingDetailActivity.super.onBackPressed();
            }
        });

        // getExtras returns null when the intent carries none, so the launcher must supply every
        // key read below.
        extras = getIntent().getExtras();
        bookingId = extras.getString("id_booking");
        bookingCode = extras.getString("code");
        total = extras.getString("total");
        customerName = extras.getString("name");
        phone = extras.getString("phone");
        createdDate = extras.getString("date");
        String photoPath = extras.getString("path_photo");
        bookingType = extras.getString("metode_booking");
        deliveryDate = extras.getString("delivery_date");
        deliveryTime = extras.getString("delivery_time");
        deliveryAddress = extras.getString("delivery_address");

        session = new SpeedRestoDbHelper(getApplicationContext());

        HashMap<String, String> user = session.getUser();
        // This restaurant id is sent as id_resto with the detail request.
        restoId = user.get("id_restaurant");

        items = new ArrayList<>();

        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);

        // Used here only to supply the current date-time string for the request.
        dateTimeHelper = new PrintHelper(this);

        createdText = (TextView) findViewById(R.id.tvCreated);
        bookingCodeText = (TextView) findViewById(R.id.tvBookingCode);
        nameText = (TextView) findViewById(R.id.tvName);
        whatsappText = (TextView) findViewById(R.id.tvWhatsapp);
        grandTotalText = (TextView) findViewById(R.id.tvGrandTotal);
        typeText = (TextView) findViewById(R.id.tvType);
        deliveryDateText = (TextView) findViewById(R.id.tvDate);
        addressText = (TextView) findViewById(R.id.tvAddress);
        dateLayout = (LinearLayout) findViewById(R.id.layoutDate);
        addressLayout = (LinearLayout) findViewById(R.id.layoutAddress);

        // Needs createdDate in the date-time format formatCreatedDate expects.
        createdText.setText(formatCreatedDate(createdDate));
        bookingCodeText.setText(bookingCode);
        nameText.setText(customerName);
        whatsappText.setText(phone);
        // total must parse as a number; "125000" displays as "125.000".
        grandTotalText.setText(priceFormat.format(Double.valueOf(total)));

        String bookingTypeLabel = "";
        // A switch on a null String throws NullPointerException; any code other than "1", "2" or
        // "3" leaves the label empty.
        switch (bookingType) {
            case "1":
                bookingTypeLabel = "In Resto";
                break;
            case "2":
                bookingTypeLabel = "Take Away";
                break;
            case "3":
                bookingTypeLabel = "Delivery";
                break;
        }
        typeText.setText(bookingTypeLabel);

        // delivery orders also show the delivery date and address
        if (bookingType.equals("3")) {
            // The date is reformatted, while the delivery time is appended exactly as received.
            deliveryDateText.setText(formatDeliveryDate(deliveryDate) + " (" + deliveryTime + ")");
            addressText.setText(deliveryAddress);
            dateLayout.setVisibility(View.VISIBLE);
            addressLayout.setVisibility(View.VISIBLE);
        }

        // Runs last, so the header is already filled before the lines load.
        reloadBooking();
    }

}
