/*
 * Shows a restaurant's sales per waiter over a date range as a column chart, with one column per
 * waiter. onCreate sets the range to the current day, wires two date pickers and a filter button,
 * and starts a first load. loadWaitersReport posts the restaurant id and the range to the report
 * endpoint. It turns each returned waiter into a net total and a column, and keeps the largest
 * total in maxSales. updateChart then builds both axes, picking the sales-axis scale from
 * maxSales, and writes the range caption. The date strings, the two selection flags and the chart
 * lists are fields shared by all these steps.
 */
package net.weldevik.speedresto.update.ui.admin;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import lecho.lib.hellocharts.listener.ColumnChartOnValueSelectListener;
import lecho.lib.hellocharts.model.Axis;
import lecho.lib.hellocharts.model.AxisValue;
import lecho.lib.hellocharts.model.Column;
import lecho.lib.hellocharts.model.ColumnChartData;
import lecho.lib.hellocharts.model.SubcolumnValue;
import lecho.lib.hellocharts.util.ChartUtils;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import lecho.lib.hellocharts.view.ColumnChartView;

import net.weldevik.speedresto.R;
import net.weldevik.speedresto.app.ApiUrls;
import net.weldevik.speedresto.app.AppController;

import app.ui.date.DateSelectorDialog;
import app.ui.date.DateUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeAdminWaitersReport extends AppCompatActivity {
    private static final String TAG = HomeAdminTimeReport.class.getSimpleName();
    Toolbar toolbar;
    ProgressDialog progressDialog;

    private TextView fromDateView;
    private TextView toDateView;
    /**
     * Caption above the chart. updateChart writes the chosen range here only after at least one
     * picker has been used.
     */
    private TextView dateView;
    private ColumnChartView chartView;
    /**
     * Each successful load refills columns and waiterAxisLabels in the same order, so column i and
     * label i always belong to the same waiter.
     */
    List<Column> columns;
    /**
     * A new list is made for each waiter, so every column owns its own single-entry list.
     */
    List<SubcolumnValue> subcolumnValues;
    List<AxisValue> waiterAxisLabels;
    /**
     * updateChart clears and rebuilds this list on every redraw.
     */
    List<AxisValue> totalAxisLabels;
    /**
     * Largest net waiter total from the latest successful load. Each load starts it at 0, so it is
     * never negative. It selects the tick scale in updateChart.
     */
    double maxSales;

    String restoId;
    /**
     * Range bounds sent to the server. Each is a year-month-day string with unpadded month and
     * day, followed by a time: the start uses 00:00:00 and the end uses 23:59:59. formatDate reads
     * these same strings for the caption.
     */
    String fromDate;
    String toDate;
    /**
     * Only the date dialogs set these flags, and nothing resets them. Once a bound is picked, it
     * stays picked for later filters and captions.
     */
    boolean fromDateSelected = false;
    boolean toDateSelected = false;

    /**
     * German symbols use a dot for grouping and a comma for decimals, with at most two fraction
     * digits. For example, 1234.5 prints as "1.234,5" and 107300 prints as "107.300".
     */
    final DecimalFormat salesFormat = new DecimalFormat("#,###.##", new DecimalFormatSymbols(Locale.GERMAN));

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_admin_waiters_report);

        toolbar = (Toolbar) findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The toolbar's navigation arrow behaves exactly like the back button.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onBackPressed();
            }
        });

        setTitle("Waiters Report");

        // Restaurant id passed in by the launching screen. It is sent as id_resto with every
        // report request.
        restoId = getIntent().getStringExtra("id_resto");
        progressDialog = new ProgressDialog(this);

        Calendar now = Calendar.getInstance();
        int year = now.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, hence the +1. Month and day are concatenated without zero
        // padding, which matches the yyyy-M-d pattern the filter produces.
        int month = now.get(Calendar.MONTH) + 1;
        int day = now.get(Calendar.DAY_OF_MONTH);
        // The default range covers the whole current day and is used by the first load at the end
        // of onCreate.
        fromDate = year + "-" + month + "-" + day + " 00:00:00";
        toDate = year + "-" + month + "-" + day + " 23:59:59";

        fromDateView = (TextView) findViewById(R.id.tvFromDate);
        toDateView = (TextView) findViewById(R.id.tvToDate);
        Button btnFilter = (Button) findViewById(R.id.btnFilter);
        dateView = (TextView) findViewById(R.id.tvDate);

        fromDateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog receives this text view and the dd-MM-yyyy pattern. The filter later
                // reads the view's text back with the same pattern, so the two patterns must stay
                // in step. The callback only raises the flag.
                new DateSelectorDialog(
                        HomeAdminWaitersReport.this,
                        R.style.DatePickerTheme,
                        getString(R.string.select_from_date),
                        fromDateView,
                        "dd-MM-yyyy",
                        -1,
                        new DateSelectorDialog.DateSetCallback() {
                            @Override
                            public void onDateSelected() {
                                fromDateSelected = true;
                            }
                        }
                );
            }
        });

        toDateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same arrangement as the start picker: the view and pattern feed the filter, and
                // the callback only raises toDateSelected.
                new DateSelectorDialog(
                        HomeAdminWaitersReport.this,
                        R.style.DatePickerTheme,
                        getString(R.string.select_to_date),
                        toDateView,
                        "dd-MM-yyyy",
                        -1,
                        new DateSelectorDialog.DateSetCallback() {
                            @Override
                            public void onDateSelected() {
                                toDateSelected = true;
                            }
                        }
                );
            }
        });

        btnFilter.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // A missing bound is replaced by a far past or far future date
                if (!fromDateSelected && !toDateSelected) {
                    // With no bound picked, this branch only shows a toast. fromDate and toDate
                    // keep their current values for the comparison below.
                    Toast.makeText(HomeAdminWaitersReport.this, "Please select date.", Toast.LENGTH_SHORT).show();
                } else if (!fromDateSelected && toDateSelected) {
                    // Only the end was picked. The start view shows "~" and the start becomes a
                    // fixed far-past bound. The end text is converted from dd-MM-yyyy to yyyy-M-d
                    // and closed at 23:59:59.
                    fromDateView.setText("~");
                    fromDate = "1900-2-1 00:00:00";
                    toDate = DateUtils.convertDateFormat("dd-MM-yyyy", "yyyy-M-d",
                            toDateView.getText().toString().trim()) + " 23:59:59";
                } else if (fromDateSelected && !toDateSelected) {
                    // Mirror of the previous case. The end view shows "~" and gets a fixed
                    // far-future bound, while the picked start is converted and opened at
                    // 00:00:00.
                    toDateView.setText("~");
                    fromDate = DateUtils.convertDateFormat("dd-MM-yyyy", "yyyy-M-d",
                            fromDateView.getText().toString().trim()) + " 00:00:00";
                    toDate = "2101-1-31 23:59:59";
                } else {
                    // Both bounds were picked. Each view's text is converted, the start is opened
                    // at 00:00:00 and the end closed at 23:59:59, so a one-day range still spans
                    // that whole day.
                    fromDate = DateUtils.convertDateFormat("dd-MM-yyyy", "yyyy-M-d",
                            fromDateView.getText().toString().trim()) + " 00:00:00";
                    toDate = DateUtils.convertDateFormat("dd-MM-yyyy", "yyyy-M-d",
                            toDateView.getText().toString().trim()) + " 23:59:59";
                }

                // DateUtils parses both strings with one pattern and compares them. Only the
                // result "<" loads the report; any other result shows the ordering toast and
                // leaves the chart as it is.
                String compareFromAndToDate = DateUtils.compareDates(
                        DateUtils.parseDate(fromDate, "yyyy-M-d hh:mm:ss"),
                        DateUtils.parseDate(toDate, "yyyy-M-d hh:mm:ss")
                );

                if (compareFromAndToDate.equals("<")) {
                    loadWaitersReport();
                } else {
                    Toast.makeText(HomeAdminWaitersReport.this, getString(R.string.from_must_greater_to), Toast.LENGTH_SHORT).show();
                }
            }
        });

        // These lists must exist before the first load at the end of onCreate, because the
        // response handler clears and refills them.
        columns = new ArrayList<Column>();
        waiterAxisLabels = new ArrayList<AxisValue>();
        totalAxisLabels = new ArrayList<AxisValue>();

        chartView = (ColumnChartView) findViewById(R.id.chart);
        // Touching a column shows its amount through ChartTouchListener.
        chartView.setOnValueTouchListener(new ChartTouchListener());
        loadWaitersReport();
    }

    /**
     * Turns a range string like fromDate into the day, the English month name and the year. Only
     * the text before the first space is used. For example, a date part with month 3 and day 5
     * becomes "5 March" followed by the year. The date part needs three dash-separated parts and a
     * numeric month; otherwise the array indexing or parseInt throws.
     */
    public String formatDate(String inputDateTime) {
        String inputDate = inputDateTime.split(" ")[0];
        String[] dateComponents = inputDate.split("-");
        String day = dateComponents[2];
        String month = dateComponents[1];
        String year = dateComponents[0];

        // The month is parsed as an int, so "03" and "3" both map to March. A number outside 1 to
        // 12 matches no case, and the month stays as its digits.
        switch (Integer.parseInt(dateComponents[1])) {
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
        // Day and year pass through exactly as received, so an unpadded day stays unpadded.
        return day + " " + month + " " + year;
    }

    @SuppressLint("SetTextI18n")
    private void updateChart() {
        ColumnChartData data = new ColumnChartData(columns);

        Axis axisWaiter = new Axis();
        Axis axisTotal = new Axis();

        // Horizontal grid lines come from the sales axis only.
        axisTotal.setHasLines(true);

        axisWaiter.setTextColor(getResources().getColor(R.color.black));
        axisTotal.setTextColor(getResources().getColor(R.color.black));

        axisWaiter.setName("NAME");
        axisTotal.setName("SALES");
        axisWaiter.setValues(waiterAxisLabels);
        Log.d("masuknya fromDate:",fromDate);
        Log.d("masuknya toDate:",toDate);
        Log.d("masukbya totalsales:",String.valueOf(maxSales));

        // Cleared first so that ticks from an earlier redraw are not kept.
        totalAxisLabels.clear();
        // At a million or more, ticks step by whole millions from 0 while they stay below
        // maxSales. For example, 3,500,000 yields 0m, 1m, 2m and 3m. Exactly 2,000,000 yields only
        // 0m and 1m, because the loop bound is strict. The label uses integer division.
        if(maxSales>=1000000) {
            for (int totalSales = 0; totalSales < maxSales ; totalSales = totalSales + 1000000) {
                AxisValue totalValue = new AxisValue(totalSales);
                totalValue.setLabel(totalSales / 1000000 + "m");
                totalAxisLabels.add(totalValue);
            }
            Log.d("masuknya ke:","1");
        }else if(maxSales<1000000 && maxSales>=500000){
            AxisValue totalValue0 = new AxisValue(0);
            totalValue0.setLabel("0");
            totalValue0.setValue(0);
            totalAxisLabels.add(totalValue0);

            AxisValue totalValue1 = new AxisValue(1);
            totalValue1.setLabel("100k");
            totalValue1.setValue(100000);
            totalAxisLabels.add(totalValue1);

            AxisValue totalValue2 = new AxisValue(2);
            totalValue2.setLabel("200k");
            totalValue2.setValue(200000);
            totalAxisLabels.add(totalValue2);

            AxisValue totalValue3 = new AxisValue(3);
            totalValue3.setLabel("300k");
            totalValue3.setValue(300000);
            totalAxisLabels.add(totalValue3);

            AxisValue totalValue4 = new AxisValue(4);
            totalValue4.setLabel("400k");
            totalValue4.setValue(400000);
            totalAxisLabels.add(totalValue4);

            AxisValue totalValue5 = new AxisValue(5);
            totalValue5.setLabel("500k");
            totalValue5.setValue(500000);
            totalAxisLabels.add(totalValue5);

            AxisValue totalValue6 = new AxisValue(6);
            totalValue6.setLabel("600k");
            totalValue6.setValue(600000);
            totalAxisLabels.add(totalValue6);

            AxisValue totalValue7 = new AxisValue(7);
            totalValue7.setLabel("700k");
            totalValue7.setValue(700000);
            totalAxisLabels.add(totalValue7);

            AxisValue totalValue8 = new AxisValue(8);
            totalValue8.setLabel("800k");
            totalValue8.setValue(800000);
            totalAxisLabels.add(totalValue8);

            AxisValue totalValue9 = new AxisValue(9);
            totalValue9.setLabel("900k");
            totalValue9.setValue(900000);
            totalAxisLabels.add(totalValue9);

            AxisValue totalValue10 = new AxisValue(10);
            totalValue10.setLabel("1m");
            totalValue10.setValue(1000000);
            totalAxisLabels.add(totalValue10);
            Log.d("masuknya ke:","2");
        }else if (maxSales<500000 && maxSales>=100000){
            AxisValue totalValue0 = new AxisValue(0);
            totalValue0.setLabel("0");
            totalValue0.setValue(0);
            totalAxisLabels.add(totalValue0);

            AxisValue totalValue1 = new AxisValue(1);
            totalValue1.setLabel("100k");
            totalValue1.setValue(100000);
            totalAxisLabels.add(totalValue1);

            AxisValue totalValue2 = new AxisValue(2);
            totalValue2.setLabel("200k");
            totalValue2.setValue(200000);
            totalAxisLabels.add(totalValue2);

            AxisValue totalValue3 = new AxisValue(3);
            totalValue3.setLabel("300k");
            totalValue3.setValue(300000);
            totalAxisLabels.add(totalValue3);

            AxisValue totalValue4 = new AxisValue(4);
            totalValue4.setLabel("400k");
            totalValue4.setValue(400000);
            totalAxisLabels.add(totalValue4);

            AxisValue totalValue5 = new AxisValue(5);
            totalValue5.setLabel("500k");
            totalValue5.setValue(500000);
            totalAxisLabels.add(totalValue5);
            Log.d("masuknya ke:","3");
        }else if (maxSales<100000 && maxSales>=10000){
            AxisValue totalValue0 = new AxisValue(0);
            totalValue0.setLabel("0");
            totalValue0.setValue(0);
            totalAxisLabels.add(totalValue0);

            AxisValue totalValue1 = new AxisValue(1);
            totalValue1.setLabel("10k");
            totalValue1.setValue(10000);
            totalAxisLabels.add(totalValue1);

            AxisValue totalValue2 = new AxisValue(2);
            totalValue2.setLabel("20k");
            totalValue2.setValue(20000);
            totalAxisLabels.add(totalValue2);

            AxisValue totalValue3 = new AxisValue(3);
            totalValue3.setLabel("30k");
            totalValue3.setValue(30000);
            totalAxisLabels.add(totalValue3);

            AxisValue totalValue4 = new AxisValue(4);
            totalValue4.setLabel("40k");
            totalValue4.setValue(40000);
            totalAxisLabels.add(totalValue4);

            AxisValue totalValue5 = new AxisValue(5);
            totalValue5.setLabel("50k");
            totalValue5.setValue(50000);
            totalAxisLabels.add(totalValue5);

            AxisValue totalValue6 = new AxisValue(6);
            totalValue6.setLabel("60k");
            totalValue6.setValue(60000);
            totalAxisLabels.add(totalValue6);

            AxisValue totalValue7 = new AxisValue(7);
            totalValue7.setLabel("70k");
            totalValue7.setValue(70000);
            totalAxisLabels.add(totalValue7);

            AxisValue totalValue8 = new AxisValue(8);
            totalValue8.setLabel("80k");
            totalValue8.setValue(80000);
            totalAxisLabels.add(totalValue8);

            AxisValue totalValue9 = new AxisValue(9);
            totalValue9.setLabel("90k");
            totalValue9.setValue(90000);
            totalAxisLabels.add(totalValue9);

            AxisValue totalValue10 = new AxisValue(10);
            totalValue10.setLabel("100k");
            totalValue10.setValue(100000);
            totalAxisLabels.add(totalValue10);
            Log.d("masuknya ke:","4");
        }else if (maxSales<10000 && maxSales>=1000){
            AxisValue totalValue0 = new AxisValue(0);
            totalValue0.setLabel("0");
            totalValue0.setValue(0);
            totalAxisLabels.add(totalValue0);

            AxisValue totalValue1 = new AxisValue(1);
            totalValue1.setLabel("1k");
            totalValue1.setValue(1000);
            totalAxisLabels.add(totalValue1);

            AxisValue totalValue2 = new AxisValue(2);
            totalValue2.setLabel("2k");
            totalValue2.setValue(2000);
            totalAxisLabels.add(totalValue2);

            AxisValue totalValue3 = new AxisValue(3);
            totalValue3.setLabel("3k");
            totalValue3.setValue(3000);
            totalAxisLabels.add(totalValue3);

            AxisValue totalValue4 = new AxisValue(4);
            totalValue4.setLabel("4k");
            totalValue4.setValue(4000);
            totalAxisLabels.add(totalValue4);

            AxisValue totalValue5 = new AxisValue(5);
            totalValue5.setLabel("5k");
            totalValue5.setValue(5000);
            totalAxisLabels.add(totalValue5);

            AxisValue totalValue6 = new AxisValue(6);
            totalValue6.setLabel("6k");
            totalValue6.setValue(6000);
            totalAxisLabels.add(totalValue6);

            AxisValue totalValue7 = new AxisValue(7);
            totalValue7.setLabel("7k");
            totalValue7.setValue(7000);
            totalAxisLabels.add(totalValue7);

            AxisValue totalValue8 = new AxisValue(8);
            totalValue8.setLabel("8k");
            totalValue8.setValue(8000);
            totalAxisLabels.add(totalValue8);

            AxisValue totalValue9 = new AxisValue(9);
            totalValue9.setLabel("9k");
            totalValue9.setValue(9000);
            totalAxisLabels.add(totalValue9);

            AxisValue totalValue10 = new AxisValue(10);
            totalValue10.setLabel("10k");
            totalValue10.setValue(10000);
            totalAxisLabels.add(totalValue10);
            Log.d("masuknya ke:","5");
        }else if (maxSales<1000){
            AxisValue totalValue0 = new AxisValue(0);
            totalValue0.setLabel("0");
            totalValue0.setValue(0);
            totalAxisLabels.add(totalValue0);

            AxisValue totalValue1 = new AxisValue(1);
            totalValue1.setLabel("100");
            totalValue1.setValue(100);
            totalAxisLabels.add(totalValue1);

            AxisValue totalValue2 = new AxisValue(2);
            totalValue2.setLabel("200");
            totalValue2.setValue(200);
            totalAxisLabels.add(totalValue2);

            AxisValue totalValue3 = new AxisValue(3);
            totalValue3.setLabel("300");
            totalValue3.setValue(300);
            totalAxisLabels.add(totalValue3);

            AxisValue totalValue4 = new AxisValue(4);
            totalValue4.setLabel("400");
            totalValue4.setValue(400);
            totalAxisLabels.add(totalValue4);

            AxisValue totalValue5 = new AxisValue(5);
            totalValue5.setLabel("500");
            totalValue5.setValue(500);
            totalAxisLabels.add(totalValue5);

            AxisValue totalValue6 = new AxisValue(6);
            totalValue6.setLabel("600");
            totalValue6.setValue(600);
            totalAxisLabels.add(totalValue6);

            AxisValue totalValue7 = new AxisValue(7);
            totalValue7.setLabel("700");
            totalValue7.setValue(700);
            totalAxisLabels.add(totalValue7);

            AxisValue totalValue8 = new AxisValue(8);
            totalValue8.setLabel("800");
            totalValue8.setValue(800);
            totalAxisLabels.add(totalValue8);

            AxisValue totalValue9 = new AxisValue(9);
            totalValue9.setLabel("900");
            totalValue9.setValue(900);
            totalAxisLabels.add(totalValue9);

            AxisValue totalValue10 = new AxisValue(10);
            totalValue10.setLabel("1k");
            totalValue10.setValue(1000);
            totalAxisLabels.add(totalValue10);
            Log.d("masuknya ke:","6");
        }
        axisTotal.setValues(totalAxisLabels);

        // Waiter names go on the bottom axis, and sales go on the left.
        data.setAxisXBottom(axisWaiter);
        data.setAxisYLeft(axisTotal);
        chartView.setColumnChartData(data);
        chartView.startDataAnimation();

        // The caption is written only when a picker was used. With neither flag set, as on the
        // first load, dateView keeps its earlier text. If only the end was picked, the caption
        // reads "Early - " followed by the end date.
        if (fromDateSelected && toDateSelected) {
            dateView.setText(formatDate(fromDate) + " - " + formatDate(toDate));
        } else if (!fromDateSelected && toDateSelected) {
            dateView.setText("Early - " + formatDate(toDate));
        } else if (fromDateSelected && !toDateSelected) {
            dateView.setText(formatDate(fromDate) + " - End");
        }
    }

    /**
     * Posts the current restoId, fromDate and toDate, then rebuilds the chart from the reply. It
     * runs on the first screen load and on each accepted filter. The progress dialog is shown here
     * and hidden by both the success listener and the error listener.
     */
    private void loadWaitersReport() {
        progressDialog.setMessage("Loading ...");
        showProgress();

        StringRequest postRequest = new StringRequest(
                Request.Method.POST,
                ApiUrls.WAITERS_REPORT,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG, "Load response: " + response);
                        hideProgress();

                        try {
                            // The reply must be an object with a boolean "error". A missing field
                            // throws JSONException, which is only printed below, so no redraw
                            // happens.
                            JSONObject jObj = new JSONObject(response);
                            boolean isError = jObj.getBoolean("error");

                            // Cleared before the error flag is checked, so an error reply also
                            // empties the lists, even though no redraw follows.
                            columns.clear();
                            waiterAxisLabels.clear();

                            if (!isError) {
                                // Reset on every load so maxSales reflects only this reply.
                                maxSales = 0;
                                JSONArray jWaiters = (JSONArray) jObj.get("waiters");
                                for (int i = 0; i < jWaiters.length(); i++) {
                                    JSONObject jWaiter = (JSONObject) jWaiters.get(i);
                                    String waiterName = jWaiter.getString("name");
                                    // Numbers are read through optDouble, so the server may send
                                    // each amount as a JSON number or as a numeric string; a null
                                    // (or missing or non-numeric) amount counts as 0.
                                    String totalBill = String.valueOf(jWaiter.optDouble("total_bill", 0));
                                    String disc= String.valueOf(jWaiter.optDouble("disc", 0));
                                    String discNota= String.valueOf(jWaiter.optDouble("disc_nota", 0));
                                    String tax= String.valueOf(jWaiter.optDouble("tax", 0));
                                    String service= String.valueOf(jWaiter.optDouble("service", 0));
                                    String charge= String.valueOf(jWaiter.optDouble("charge", 0));

                                    // Net sales per waiter are the bill minus both discounts, plus
                                    // tax, service and charge. For example, total_bill 100000,
                                    // disc 5000, disc_nota 2000, tax 9300, service 5000 and charge
                                    // 0 give 93000 + 14300 = 107300. Converting to a String and
                                    // parsing it back returns the same double.
                                    double total=(Double.parseDouble(totalBill)-Double.parseDouble(disc)-Double.parseDouble(discNota))+Double.parseDouble(tax)+Double.parseDouble(service)+Double.parseDouble(charge);

                                    // Because maxSales starts at 0, waiters with negative totals
                                    // never raise it.
                                    if (total >= maxSales) {
                                        maxSales = total;
                                    }

                                    subcolumnValues = new ArrayList<SubcolumnValue>();
                                    // Each waiter's single subcolumn gets a colour from
                                    // ChartUtils.pickColor.
                                    int randomColor = ChartUtils.pickColor();

                                    subcolumnValues.add(new SubcolumnValue((float) total, randomColor));

                                    Column column = new Column(subcolumnValues);
                                    // Columns carry no value labels; the amount appears in the
                                    // touch toast instead.
                                    column.setHasLabels(false);
                                    column.setHasLabelsOnlyForSelected(false);

                                    columns.add(column);
                                    // An AxisValue at position i puts the waiter's name under
                                    // column i.
                                    waiterAxisLabels.add(new AxisValue(i).setLabel(waiterName));
                                }
                                // The redraw runs only after every waiter is processed, so
                                // maxSales is final when the scale is chosen.
                                updateChart();
                            } else {
                                // Error in get process. Got the error message
                                String errorMsg = jObj.getString("error_msg");
                                // The server's own message is shown to the user as a long toast.
                                Toast.makeText(getApplicationContext(),
                                        errorMsg, Toast.LENGTH_LONG).show();
                            }

                        } catch (JSONException e) {
                            // JSON error
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network or server failure, a toast is shown and the progress is hidden. The
                // chart lists are left untouched.
                Log.e(TAG, "Load Error: " + error.getMessage());
                Toast.makeText(getApplicationContext(),
                        "Please check your internet connection.", Toast.LENGTH_SHORT).show();
                hideProgress();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                // Posting params to the report url
                Map<String, String> params = new HashMap<String, String>();
                // The fields are read inside getParams rather than captured when the request is
                // built, so the body carries whatever they hold when Volley asks for it.
                params.put("id_resto", restoId);
                params.put("fromDate", fromDate);
                params.put("toDate", toDate);
                return params;
            }
        };

        // Queued on the app-wide request queue under the tag "req_getWaitersReport".
        AppController.getInstance().addToRequestQueue(postRequest, "req_getWaitersReport");
    }

    /**
     * Shows the touched column's value formatted by salesFormat. Deselecting a column does
     * nothing.
     */
    private class ChartTouchListener implements ColumnChartOnValueSelectListener {
        @Override
        public void onValueSelected(int columnIndex, int subColumnIndex, SubcolumnValue value) {
            Toast.makeText(HomeAdminWaitersReport.this, "Sales: " +
                    salesFormat.format(value.getValue()), Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onValueDeselected() {
        }
    }

    private void showProgress() {
        // The guard stops a second load from showing the dialog twice.
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    private void hideProgress() {
        // The guard lets both listeners call this without dismissing a dialog that is not showing.
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
}
