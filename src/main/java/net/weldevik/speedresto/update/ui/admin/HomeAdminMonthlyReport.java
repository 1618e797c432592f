/*
 * Shows a restaurant's monthly sales totals for a chosen year, fetched from the server. The
 * spinner's selection sets the year field, and loadReport posts it together with the restaurant id
 * from the launching intent. A successful JSON reply refills the shared reports list, and
 * showReportList then rebuilds the RecyclerView from it. A progress dialog is shown for each
 * request and dismissed on a reply, on a network error or when the screen is destroyed. The year
 * list, the selection listener and selectCurrentYear must agree on the same position-to-year
 * mapping.
 */
package net.weldevik.speedresto.update.ui.admin;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.report.monthly.MonthlyReport;
import app.report.monthly.MonthlyReportAdapter;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.weldevik.speedresto.R;
import net.weldevik.speedresto.app.ApiUrls;
import net.weldevik.speedresto.app.AppController;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeAdminMonthlyReport extends AppCompatActivity {
    private static final String TAG = HomeAdminTopItemActivity.class.getSimpleName();
    Spinner yearSpinner;
    /**
     * Sent as the tahun parameter. It stays empty until selectCurrentYear or the spinner listener
     * sets it, so a load with an empty year is possible when the device year is not in the list.
     */
    String year = "";
    String restoId;
    RelativeLayout contentContainer;
    /**
     * Position i holds the year 2017 + i, so position 3 is 2020. The spinner listener and
     * selectCurrentYear hard-code the same mapping, so changing this list means changing both.
     */
    String[] years = new String[]{
            "2017", "2018", "2019", "2020","2021","2022","2023","2024","2025","2026","2027","2028","2029","2030"
    };
    ProgressDialog progressDialog;
    /**
     * Shared between the network callback, which refills it, and the adapter built in
     * showReportList, which reads it.
     */
    List<MonthlyReport> reports;

    Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_admin_monthly_report);

        toolbar = (Toolbar) findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        setTitle("Monthly Report");
        // Read once from the launching intent. getParams reads this field again each time a
        // request is sent.
        restoId = getIntent().getStringExtra("id_resto");
        progressDialog = new ProgressDialog(this);
        reports = new ArrayList<>();
        contentContainer = findViewById(R.id.content_dinamic_relative);
        yearSpinner = (Spinner) findViewById(R.id.spinnerYear);

        ArrayAdapter<String> yearAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, years);
        yearSpinner.setAdapter(yearAdapter);

        // Runs before the listener is attached, so the selection it makes does not call loadReport
        // directly; the explicit call at the end of onCreate covers the first load.
        selectCurrentYear();

        yearSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Maps the chosen position to its year, for example position 3 gives "2020". A
                // position outside 0 to 13 leaves year as it was.
                if(position == 0){
                    year = "2017";
                }else if(position == 1){
                    year = "2018";
                }else if(position == 2){
                    year = "2019";
                }else if(position == 3){
                    year = "2020";
                }else if(position == 4){
                    year = "2021";
                }else if(position == 5){
                    year = "2022";
                }else if(position == 6){
                    year = "2023";
                }else if(position == 7){
                    year = "2024";
                }else if(position == 8){
                    year = "2025";
                }else if(position == 9){
                    year = "2026";
                }else if(position == 10){
                    year = "2027";
                }else if(position == 11){
                    year = "2028";
                }else if(position == 12){
                    year = "2029";
                }else if(position == 13){
                    year = "2030";
                }
                loadReport();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // The first load uses the year set by selectCurrentYear, or an empty year if the current
        // year is not listed.
        loadReport();
    }

    /**
     * Rebuilds the list area from scratch. Earlier content is dropped, the non-empty layout is
     * inflated into the container, and a new adapter is bound to the current reports list.
     */
    private void showReportList() {
        contentContainer.removeAllViews();
        LayoutInflater inflater = (LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        // The include_here view only supplies layout parameters here. attachToRoot is false, so
        // the view is attached by the addView call below.
        View content = inflater.inflate(R.layout.activity_home_admin_monthly_report_not_empty, (ViewGroup) findViewById(R.id.include_here),
                false);

        RecyclerView.LayoutParams lp = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.MATCH_PARENT);

        content.setLayoutParams(lp);


        contentContainer.addView(content);
        // Looked up only after addView, because the activity-level search finds only views already
        // in the window's hierarchy.
        RecyclerView rv = (RecyclerView) findViewById(R.id.rv);
        rv.setNestedScrollingEnabled(false);
        rv.setLayoutManager(new LinearLayoutManager(this.getApplicationContext()));
        MonthlyReportAdapter adapter = new MonthlyReportAdapter(this, reports);
        rv.setAdapter(adapter);
        registerForContextMenu(rv);

    }

    /**
     * Posts the restaurant id and the selected year. The reply listener refills reports and
     * redraws the list, while the error listener only reports the failure and hides the dialog,
     * leaving the shown list as it was.
     */
    private void loadReport() {
        progressDialog.setMessage("Loading ...");
        showProgress();
        StringRequest strReq = new StringRequest(
                Request.Method.POST,
                ApiUrls.URL_MONTHLY_REPORT,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG, "Load response: " + response);
                        hideProgress();
                        try {
                            JSONObject jObj = new JSONObject(response);
                            boolean error = jObj.getBoolean("error");
                            if (!error) {
                                // Cleared only when the reply reports no error, so an error reply
                                // redraws the previous rows. A field missing from an element
                                // throws midway and leaves only the rows parsed before it.
                                reports.clear();
                                JSONArray reportArray = (JSONArray) jObj.get("monthly_report");
                                for (int i = 0; i < reportArray.length(); i++) {
                                    JSONObject obj = (JSONObject) reportArray.get(i);

                                    String month = obj.getString("month");
                                    // This local shadows the year field, so the year returned by
                                    // the server never changes the year posted in later requests.
                                    String year = obj.getString("year");
                                    double total = obj.getDouble("total");
                                    double tax = obj.getDouble("total_tax");
                                    double service = obj.getDouble("total_service");
                                    double disc = obj.getDouble("total_disc");
                                    double discN = obj.getDouble("total_disc_nota");
                                    double charge = obj.getDouble("total_charge");
                                    double gTotal = obj.getDouble("grant_total");

                                    reports.add(new MonthlyReport(month,year, total, tax, service, disc, discN, charge, gTotal));
                                }
                            } else {
                                String errorMsg = jObj.getString("error_msg");
                                Toast.makeText(getApplicationContext(),
                                        errorMsg, Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Runs after every reply, whether it parsed or failed, so the list view is
                        // rebuilt even when the server reports an error.
                        showReportList();
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // A network failure does not redraw the list, so whatever was shown before stays
                // visible.
                Log.e(TAG, "Load Error: " + error.getMessage());
                Toast.makeText(getApplicationContext(),
                        "Please check your internet connection.", Toast.LENGTH_SHORT).show();
                hideProgress();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                // Posting parameters to the monthly report url
                Map<String, String> params = new HashMap<String, String>();
                // tahun carries the selected year. Both values are read when Volley builds the
                // request body, not when the request object is created.
                params.put("id_resto", restoId);
                params.put("tahun", year);
                return params;
            }
        };

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, "req_getListMonthlyReport");
    }

    /**
     * The isShowing check makes extra calls harmless, since a reply, an error and onDestroy can
     * each reach this method.
     */
    private void hideProgress(){
        if(progressDialog.isShowing()){
            progressDialog.dismiss();
        }
    }

    /**
     * Selects the spinner entry and sets year for the device's current calendar year; for example,
     * 2024 gives position 7.
     */
    private void selectCurrentYear() {
        Calendar c = Calendar.getInstance();
        int currentYear = c.get(Calendar.YEAR);

        switch (String.valueOf(currentYear)) {
            case "2017":
                year = "2017";
                yearSpinner.setSelection(0);
                break;
            case "2018":
                year = "2018";
                yearSpinner.setSelection(1);
                break;
            case "2019":
                year = "2019";
                yearSpinner.setSelection(2);
                break;
            case "2020":
                year = "2020";
                yearSpinner.setSelection(3);
                break;
                case "2021":
                year = "2021";
                yearSpinner.setSelection(4);
                break;
                case "2022":
                year = "2022";
                yearSpinner.setSelection(5);
                break;
                case "2023":
                year = "2023";
                yearSpinner.setSelection(6);
                break;
                case "2024":
                year = "2024";
                yearSpinner.setSelection(7);
                break;
                case "2025":
                year = "2025";
                yearSpinner.setSelection(8);
                break;
                case "2026":
                year = "2026";
                yearSpinner.setSelection(9);
                break;
                case "2027":
                year = "2027";
                yearSpinner.setSelection(10);
                break;
                case "2028":
                year = "2028";
                yearSpinner.setSelection(11);
                break;
                case "2029":
                year = "2029";
                yearSpinner.setSelection(12);
                break;
                case "2030":
                year = "2030";
                yearSpinner.setSelection(13);
                break;
            // A current year outside 2017 to 2030 leaves both year and the spinner selection
            // untouched.
            default:
                break;
        }
    }

    /**
     * Guarded so that back-to-back loads share one dialog instead of calling show again.
     */
    private void showProgress(){
        if(!progressDialog.isShowing()){
            progressDialog.show();
        }
    }

    @Override
    protected void onDestroy() {
        // A load still running must not leave its dialog's window behind the closed screen.
        hideProgress();
        super.onDestroy();
    }
}
