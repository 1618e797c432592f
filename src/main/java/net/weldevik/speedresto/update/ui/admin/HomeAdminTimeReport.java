/*
 * Shows a restaurant's report totals split into morning, afternoon and evening, fetched from the
 * server with Volley. onCreate reads the restaurant id from the launching intent, binds the views
 * and immediately posts an unfiltered request through loadTimeReport. The two date labels open
 * DateSelectorDialog pickers that write dd-MM-yyyy text back into the labels. The filter button
 * validates those texts, converts them to yyyy-MM-dd and calls loadTimeReportByRange, which also
 * rewrites the date-range caption. Both loaders share the progress dialog and the German-formatted
 * number output, and both answer a server error flag or a network failure with a toast.
 */
package net.weldevik.speedresto.update.ui.admin;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.ui.date.DateSelectorDialog;
import app.ui.date.DateUtils;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import net.weldevik.speedresto.R;
import net.weldevik.speedresto.app.ApiUrls;
import net.weldevik.speedresto.app.AppController;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeAdminTimeReport extends AppCompatActivity {

    Toolbar toolbar;
    /**
     * Taken from the intent extra "id_resto" in onCreate and sent as the id_resto parameter by
     * both loaders; it is null if the extra was not supplied.
     */
    String restoId;
    /**
     * Created in onCreate before the first load; showProgress and hideProgress dereference it, so
     * no loader may run before that point.
     */
    ProgressDialog progressDialog;

    TextView totalMorningView, totalAfternoonView, totalEveningView;
    private TextView fromDateView, toDateView, dateRangeView;

    /**
     * German symbols make '.' the grouping separator and ',' the decimal mark, and the pattern
     * keeps at most two fraction digits with no trailing zeros. So 1234567.5 prints as 1.234.567,5
     * and 1000 prints as 1.000.
     */
    final DecimalFormat amountFormat = new DecimalFormat("#,###.##",
            new DecimalFormatSymbols(Locale.GERMAN));

    /**
     * Posts only the restaurant id and fills the three total views from the morning, afternoon and
     * evening fields; the date-range caption is left untouched.
     */
    private void loadTimeReport() {
        progressDialog.setMessage("Loading ...");
        showProgress();

        StringRequest strReq = new StringRequest(Request.Method.POST,
                ApiUrls.URL_TIME_REPORT, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                // The dialog is closed before parsing so it does not stay up when the body is not
                // valid JSON; in that case the exception is only printed and the views keep their
                // previous text.
                hideProgress();
                try {
                    JSONObject jObj = new JSONObject(response);
                    // getBoolean, getDouble and getString throw JSONException when a key is
                    // absent, which lands in the catch below.
                    boolean error = jObj.getBoolean("error");

                    if (!error) {
                        double totalMorning = jObj.getDouble("morning");
                        double totalAfternoon = jObj.getDouble("afternoon");
                        double totalEvening = jObj.getDouble("evening");

                        totalMorningView.setText(amountFormat.format(totalMorning));
                        totalAfternoonView.setText(amountFormat.format(totalAfternoon));
                        totalEveningView.setText(amountFormat.format(totalEvening));

                    } else {
                        String errorMsg = jObj.getString("error_msg");
                        Toast.makeText(getApplicationContext(), errorMsg, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(getApplicationContext(),
                        "Please check your internet connection.", Toast.LENGTH_SHORT).show();
                hideProgress();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // Volley calls getParams when it builds the form body, so restoId is read at send
                // time rather than when the request object was created.
                params.put("id_resto", restoId);

                return params;
            }

        };

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, "req_getTimeReport");
    }

    /**
     * Same request as loadTimeReport but against the filter endpoint, with fromDate and toDate
     * added. Callers pass yyyy-MM-dd strings, and on success a readable range is also written into
     * dateRangeView.
     */
    private void loadTimeReportByRange(final String fromDate, final String toDate) {
        progressDialog.setMessage("Loading ...");
        showProgress();

        StringRequest strReq = new StringRequest(Request.Method.POST,
                ApiUrls.URL_TIME_REPORT_FILTER, new Response.Listener<String>() {

            @SuppressLint("SetTextI18n")
            @Override
            public void onResponse(String response) {
                hideProgress();
                // Local copies are needed because the captured parameters are final and are
                // rewritten for display only; the original values still go out unchanged in
                // getParams.
                String dis_fromDate = fromDate;
                String dis_toDate = toDate;
                try {
                    JSONObject jObj = new JSONObject(response);
                    boolean error = jObj.getBoolean("error");

                    if (!error) {
                        double totalMorning = jObj.getDouble("morning");
                        double totalAfternoon = jObj.getDouble("afternoon");
                        double totalEvening = jObj.getDouble("evening");

                        totalMorningView.setText(amountFormat.format(totalMorning));
                        totalAfternoonView.setText(amountFormat.format(totalAfternoon));
                        totalEveningView.setText(amountFormat.format(totalEvening));

                        // Label placeholder text becomes an open-ended word, which is then kept as
                        // is instead of being passed to formatDisplayDate, which could not split
                        // it. With both ends set, the caption is the two formatted dates joined by
                        // ' - '.
                        if (dis_fromDate.equals("From:")) dis_fromDate = "Early";
                        if (dis_toDate.equals("To:")) dis_toDate = "End";

                        if (!dis_fromDate.equals("Early")) {
                            dis_fromDate = formatDisplayDate(dis_fromDate);
                        }

                        if (!dis_toDate.equals("End")) {
                            dis_toDate = formatDisplayDate(dis_toDate);
                        }

                        dateRangeView.setText(dis_fromDate + " - " + dis_toDate);

                    } else {
                        String errorMsg = jObj.getString("error_msg");
                        Toast.makeText(getApplicationContext(), errorMsg, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(getApplicationContext(),
                        "Please check your internet connection.", Toast.LENGTH_SHORT).show();
                hideProgress();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("id_resto", restoId);
                params.put("fromDate", fromDate);
                params.put("toDate", toDate);

                return params;
            }

        };

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, "req_getTimeReport");
    }

    /**
     * The isShowing guards make both helpers idempotent: a listener may hide after an earlier
     * hide, and a second load while one is pending does not show the dialog twice.
     */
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
     * Keeps only the part before the first space, then splits on '-' expecting year, month and
     * day. For an input whose month part is 03, the result is the day text, then March, then the
     * year text. Day and year are not reparsed, so a leading zero on the day stays. A month number
     * outside 1 to 12 matches no case and keeps its numeric text. Fewer than three '-' parts
     * throws ArrayIndexOutOfBoundsException and a non-numeric month throws NumberFormatException,
     * and neither is caught here.
     */
    public String formatDisplayDate(String dateStr) {
        String[] dateSplit = dateStr.split(" ");
        dateStr = dateSplit[0];
        String dateSplit2[] = dateStr.split("-");
        String year = dateSplit2[0];
        String month = dateSplit2[1];
        String day = dateSplit2[2];

        switch (Integer.parseInt(dateSplit2[1])) {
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

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_admin_time_report);

        toolbar = (Toolbar) findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                HomeAdminTimeReport.super.onBackPressed();
            }
        });
        setTitle("Timely Report");

        Intent intent = getIntent();
        restoId = intent.getStringExtra("id_resto");
        progressDialog = new ProgressDialog(this);

        // get data container
        totalMorningView = (TextView) findViewById(R.id.tvTotalMorning);
        totalAfternoonView = (TextView) findViewById(R.id.tvTotalAfternoon);
        totalEveningView = (TextView) findViewById(R.id.tvTotalEvening);
        fromDateView = (TextView) findViewById(R.id.tvFromDate);
        toDateView = (TextView) findViewById(R.id.tvToDate);
        Button filterBtn = (Button) findViewById(R.id.btnFilter);
        dateRangeView = (TextView) findViewById(R.id.tvDate);

        fromDateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // DateSelectorDialog is given the label itself and the dd-MM-yyyy pattern, so the
                // chosen date comes back as that label's text, which the filter button later
                // reads.
                new DateSelectorDialog(HomeAdminTimeReport.this,
                        R.style.DatePickerTheme, getString(R.string.select_from_date),
                        fromDateView,"dd-MM-yyyy", -1);
            }
        });

        toDateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new DateSelectorDialog(HomeAdminTimeReport.this,
                        R.style.DatePickerTheme, getString(R.string.select_to_date),
                        toDateView,"dd-MM-yyyy", -1);
            }
        });

        filterBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Label text is the only store of the chosen dates; trimming lets the placeholder
                // comparison match despite surrounding spaces.
                String fromDate = fromDateView.getText().toString().trim();
                String toDate = toDateView.getText().toString().trim();

                // The filter is refused unless both ends are set, since a placeholder cannot be
                // parsed as a date below.
                if (fromDate.equals("From:") || toDate.equals("To:")) {
                    Toast.makeText(HomeAdminTimeReport.this, "Please select date.", Toast.LENGTH_SHORT).show();

                } else {
                    // Only a '>' result from compareDates stops the request with a toast; any
                    // other result goes on to the load.
                    String diffDate = DateUtils.compareDates(
                            DateUtils.parseDate(fromDate, "dd-MM-yyyy"),
                            DateUtils.parseDate(toDate, "dd-MM-yyyy"));

                    if (diffDate.equals(">")) {
                        Toast.makeText(HomeAdminTimeReport.this, getString(R.string.from_must_greater_to), Toast.LENGTH_SHORT).show();

                    } else {
                        // The pickers and the comparison work in dd-MM-yyyy, but the filter
                        // endpoint is sent yyyy-MM-dd, the layout formatDisplayDate also expects
                        // when the response arrives.
                        fromDate = DateUtils.convertDateFormat("dd-MM-yyyy", "yyyy-MM-dd", fromDate);
                        toDate = DateUtils.convertDateFormat("dd-MM-yyyy", "yyyy-MM-dd", toDate);
                        loadTimeReportByRange(fromDate, toDate);
                    }
                }
            }
        });

        // Called last so every view and the progress dialog above exist before the response
        // listener touches them.
        loadTimeReport();
    }
}
