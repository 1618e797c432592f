/*
 * Lists a restaurant's top-selling menu items, limited by count and by a date range, fetched from
 * the server with Volley. onCreate prefills the range with the last seven days, wires two
 * DatePickerDialogs, a filter button and a limit spinner, then loads once. Every load goes through
 * loadTopItems. It reads the shared limit, fromDate, toDate and flag fields at send time, refills
 * the items list and calls showItems. showItems swaps the container between a RecyclerView layout
 * and an empty-state layout. The date fields hold API-format text while the labels show a dd MMM
 * yyyy rendering of the same day.
 */
package net.weldevik.speedresto.update.ui.admin;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.top.item.TopItem;
import app.top.item.TopItemAdapter;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.weldevik.speedresto.R;
import net.weldevik.speedresto.app.ApiUrls;
import net.weldevik.speedresto.app.AppController;
import net.weldevik.speedresto.update.ui.ZoomImageFullscreenActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeAdminTopItemActivity extends AppCompatActivity {

    private static final String TAG = HomeAdminTopItemActivity.class.getSimpleName();

    String restoId;
    Toolbar toolbar;
    ProgressDialog progressDialog;
    RelativeLayout contentContainer;
    Spinner limitSpinner;

    /**
     * Created once in onCreate and handed by reference to each new TopItemAdapter; loadTopItems
     * clears and refills this same list.
     */
    List<TopItem> items;
    /**
     * Sent as the limit parameter. The spinner maps positions 0 to 3 of limitOptions to "10",
     * "15", "20" and "all", so the initial value matches position 0.
     */
    String limit = "10";
    String[] limitOptions = {"10 Items", "15 Items", "20 Items", "All Items"};

    /**
     * These flags decide which date parameters getParams adds; onCreate and both picker listeners
     * set them to true, and this class never sets them back to false.
     */
    boolean hasFromDate = false;
    boolean hasToDate = false;

    TextView fromDateView;
    TextView toDateView;
    /**
     * API-format dates sent with the request; setDefaultDate writes zero-padded values, while the
     * picker listeners write unpadded ones.
     */
    String fromDate = "", toDate = "";

    /**
     * Shared scratch fields. onCreateDialog stores today here with a 0-based month, and the
     * listeners overwrite them with the picked date and a 1-based month; only the listeners'
     * values feed the date strings.
     */
    int year;
    int month;
    int day;

    /**
     * Both formats use the device default locale, so the month abbreviation in the labels follows
     * it.
     */
    SimpleDateFormat apiDateFormat = new SimpleDateFormat("yyyy-MM-dd");
    SimpleDateFormat displayDateFormat = new SimpleDateFormat("dd MMM yyyy");
    Button filterButton;

    /**
     * Each call clears the container and inflates a fresh layout, so the RecyclerView and its
     * adapter are rebuilt rather than notified. findViewById for R.id.rv finds the list only after
     * the inflated view has been added to the container.
     */
    private void showItems() {
        if (items.size() > 0) {
            contentContainer.removeAllViews();

            LayoutInflater inflater;
            inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            View v = inflater.inflate(R.layout.activity_home_admin_top_item_not_empty, findViewById(R.id.include_here), false);
            v.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            contentContainer.addView(v);

            RecyclerView rv = (RecyclerView) findViewById(R.id.rv);
            rv.setNestedScrollingEnabled(false);
            rv.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
            rv.setAdapter(new TopItemAdapter(HomeAdminTopItemActivity.this, items));
            registerForContextMenu(rv);

        } else {
            contentContainer.removeAllViews();
            LayoutInflater inflater;
            inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            View v = inflater.inflate(R.layout.activity_home_admin_top_item_empty, findViewById(R.id.include_here), false);
            v.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            contentContainer.addView(v);

        }
    }

    /**
     * Builds the POST from the current field values and, on success, replaces the list contents
     * with the server's top_item array. Each entry needs id_menu, name, path_photo, jumlah and
     * description, or parsing stops at that entry.
     */
    private void loadTopItems() {
        progressDialog.setMessage("Loading ...");
        showProgress();

        StringRequest strReq = new StringRequest(Request.Method.POST,
                ApiUrls.URL_TOP_ITEMS, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d(TAG, "Load top item response: " + response);
                hideProgress();

                try {
                    JSONObject jObj = new JSONObject(response);

                    boolean error = jObj.getBoolean("error");

                    if (!error) {

                        // The list is cleared only on a success flag, so an error response leaves
                        // the earlier rows in place for showItems. If an entry fails mid-loop, the
                        // list holds only the rows parsed before it.
                        items.clear();

                        JSONArray topItems = (JSONArray) jObj.get("top_item");
                        for (int i = 0; i < topItems.length(); i++) {
                            JSONObject rowTopItem = (JSONObject) topItems.get(i);
                            String id = rowTopItem.getString("id_menu");
                            String nama = rowTopItem.getString("name");
                            String thumbnail = rowTopItem.getString("path_photo");
                            String jumlah = rowTopItem.getString("jumlah");
                            String description = rowTopItem.getString("description");

                            items.add(new TopItem(id, thumbnail, nama, jumlah, description));
                        }

                    } else {
                        String errorMsg = jObj.getString("error_msg");
                        Toast.makeText(getApplicationContext(), errorMsg, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Runs after a success, an error flag or a JSON failure alike, but not on a
                // network error, where the previous content stays on screen.
                showItems();
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "Terjadi error: " + error.getMessage());

                Toast.makeText(getApplicationContext(),
                        "Please check your internet connection.", Toast.LENGTH_SHORT).show();
                hideProgress();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("id_resto", restoId);
                params.put("limit", limit);
                Log.e("ini dia",restoId);
                Log.e("ini dia",limit);

                // With both flags set, both dates go out; otherwise only the flagged end is sent,
                // and with neither flag set the request carries no range.
                if (hasFromDate && hasToDate) {
                    params.put("fromDate", fromDate);
                    params.put("toDate", toDate);
                } else if (hasFromDate) {
                    params.put("fromDate", fromDate);

                } else if (hasToDate) {
                    params.put("toDate", toDate);
                }
                return params;
            }

        };

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, "req_getListTopItem");
    }

    private void hideProgress() {
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    private void showProgress() {
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    /**
     * Fills the matching API date field as a side effect and returns the same instant in display
     * form. The from side moves back seven days through Calendar.add, which rolls across month and
     * year boundaries, so the third of a month yields a day late in the previous month.
     */
    String setDefaultDate(boolean isFromDate) {
        Date date;
        if (isFromDate) {
            //Set default Date (memulai dari tanggal sekarang kurang 7 hari)
            Calendar c = Calendar.getInstance();
            c.add(Calendar.DAY_OF_MONTH, -7); //minus number would decrement the days
            date = c.getTime();
            fromDate = apiDateFormat.format(date);
        } else {
            date = Calendar.getInstance().getTime();
            toDate = apiDateFormat.format(date);
        }
        return displayDateFormat.format(date);
    }

    /**
     * JSONObject.getString returns the text null for a JSON null, so that text becomes an empty
     * description before it is passed to the fullscreen screen.
     */
    public void openImageFullscreen(String nama_menu, String path_photo, String description) {
        description = description.equals("null") ? "" : description;

        Intent i = new Intent(this, ZoomImageFullscreenActivity.class);
        i.putExtra("nama_menu", nama_menu);
        i.putExtra("path_photo", path_photo);
        i.putExtra("description", description);
        startActivity(i);
    }

    /**
     * DatePicker months are 0-based, hence the +1. The string is built without zero padding and is
     * parsed by apiDateFormat only to produce the label; the unpadded text itself is what gets
     * sent. If parsing fails, the raw numbers are shown instead, and the flag is set in either
     * case.
     */
    private DatePickerDialog.OnDateSetListener fromDateListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker datePicker, int selectedYear, int monthOfYear, int dayOfMonth) {
            year = selectedYear;
            month = monthOfYear + 1;
            day = dayOfMonth;

            fromDate = year + "-" + month + "-" + day;
            String tanggalDipilih;

            try {
                Date date = apiDateFormat.parse(fromDate);
                tanggalDipilih = displayDateFormat.format(date);
                fromDateView.setText(tanggalDipilih);

            } catch (ParseException e) {
                fromDateView.setText(year + "-" + month + "-" + day);
                e.printStackTrace();
            }
            hasFromDate = true;
        }
    };

    /**
     * Mirror of fromDateListener for the end of the range, writing toDate, toDateView and
     * hasToDate.
     */
    private DatePickerDialog.OnDateSetListener toDateListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker datePicker, int selectedYear, int monthOfYear, int dayOfMonth) {
            year = selectedYear;
            month = monthOfYear + 1;
            day = dayOfMonth;

            toDate = year + "-" + month + "-" + day;
            String tanggalDipilih;

            try {
                Date date = apiDateFormat.parse(toDate);
                tanggalDipilih = displayDateFormat.format(date);
                toDateView.setText(tanggalDipilih);

            } catch (ParseException e) {
                toDateView.setText(year + "-" + month + "-" + day);
                e.printStackTrace();
            }
            hasToDate = true;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_admin_top_item);

        toolbar = (Toolbar) findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                HomeAdminTopItemActivity.super.onBackPressed();
            }
        });
        setTitle("Top Items");

        Intent intent = getIntent();
        restoId = intent.getStringExtra("id_resto");
        progressDialog = new ProgressDialog(this);

        items = new ArrayList<>();

        contentContainer = (RelativeLayout) findViewById(R.id.content_dinamic_relative);
        fromDateView = (TextView) findViewById(R.id.tvFromDate);
        toDateView = (TextView) findViewById(R.id.tvToDate);

        // setDefaultDate fills fromDate and toDate here, so both are non-empty before any load and
        // the filter button check passes.
        fromDateView.setText(setDefaultDate(true));
        toDateView.setText(setDefaultDate(false));
        hasFromDate = true;
        hasToDate = true;
        filterButton = (Button) findViewById(R.id.btnFilterDate);

        fromDateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The showDialog ids 0 and 1 select the from picker and the to picker in
                // onCreateDialog.
                showDialog(0);
            }
        });

        toDateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDialog(1);
            }
        });

        filterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Refuses only when both stored dates are empty; if just one end is empty, the
                // load still runs with the other.
                if (fromDate.equals("") && toDate.equals("")) {
                    Toast.makeText(HomeAdminTopItemActivity.this, "Please select date", Toast.LENGTH_SHORT).show();

                } else{
                    loadTopItems();
                }

            }
        });

        limitSpinner = (Spinner) findViewById(R.id.spinnerLimit);
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, limitOptions);
        // attaching data adapter to spinner
        limitSpinner.setAdapter(dataAdapter);
        limitSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Each selection stores the new limit and reloads, keeping whatever dates are
                // currently stored.
                if (position == 0) limit = "10";
                else if (position == 1) limit = "15";
                else if (position == 2) limit = "20";
                else if (position == 3) limit = "all";

                loadTopItems();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Initial load with the default limit and the last-seven-days range set above.
        loadTopItems();
    }

    /**
     * Activity calls this the first time each id is shown and reuses the returned dialog
     * afterwards. The picker therefore starts at the day it was first opened and later keeps the
     * last pick. Ids other than 0 and 1 yield null.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Calendar calendar = Calendar.getInstance();
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH);
        day = calendar.get(Calendar.DAY_OF_MONTH);

        if (id == 0) {
            return new DatePickerDialog(this, R.style.DatePickerTheme, fromDateListener, year, month, day);
        } else if (id == 1) {
            return new DatePickerDialog(this, R.style.DatePickerTheme, toDateListener, year, month, day);
        }
        return null;
    }
}
