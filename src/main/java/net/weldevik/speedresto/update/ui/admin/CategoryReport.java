/*
 * Shows a per-category sales report for a chosen date range and lets the user export it as an
 * Excel file. On start, category labels are read from the local database, then the filter dialog
 * opens with the category picker on top of it. Pressing Apply posts the category index and
 * `yyyy-MM-dd` dates to the server, parses the returned rows into `reportItems`, and sums each
 * amount column. `displayReport` then writes those sums and binds the rows to the list. The export
 * dialog reads the same `selectedCategory` and date fields to build a recap or detail download
 * URL.
 */
package net.weldevik.speedresto.update.ui.admin;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;

import app.admin.adapter.CategoryReportAdapter;
import app.model2.CategoryReportItem;
import app.model2.Category;
import app.ui.date.DateSelectorDialog;
import app.ui.date.DateUtils;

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
import net.weldevik.speedresto.update.helper.ExcelDownloadTask;
import net.weldevik.speedresto.update.helper.SpeedRestoDbHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CategoryReport extends AppCompatActivity {

    Button filterButton,reportButton;
    RecyclerView recyclerView;
    Dialog filterDialog,exportDialog;
    Snackbar loadingSnackbar,emptySnackbar;
    /**
     * Kept parallel to `categoryNames`: index `i` in both refers to the same category, and
     * `selectedCategory` indexes into both.
     */
    List<Category> categories = new ArrayList<>();
    String[] categoryNames;
    SpeedRestoDbHelper categoryStore;
    Toolbar toolbar;
    /**
     * The adapter holds this same list, which is cleared and refilled on each successful response.
     */
    final List<CategoryReportItem> reportItems = new ArrayList<>();
    /**
     * Starts at 0, the first category. The picker, the request parameters and the export labels
     * all read it at the moment they run.
     */
    int selectedCategory = 0;
    /**
     * Held as `yyyy-MM-dd` for the server, while the dialog inputs show `dd MMM yyyy`.
     */
    String fromDate, toDate;
    TextView filterCancelText;
    TextView filterApplyText;
    TextView totalText;
    TextView discountBookingText;
    TextView discountMenuText;
    TextView discountPaymentText;
    TextView grandTotalText;

    /**
     * These five sums are reset at the start of every fetch and grown row by row while the
     * response is parsed.
     */
    double totalSum = 0;
    double discountMenuSum = 0.0;
    double discountBookingSum = 0.0;
    double discountPaymentSum = 0.0;
    double grandTotalSum = 0.0;

    /**
     * The German symbols give a dot for grouping and a comma for decimals, with at most two
     * fraction digits. For example, 1234567.891 becomes "1.234.567,89" and 1500.0 becomes "1.500".
     */
    private final DecimalFormat decimalFormat = new DecimalFormat(
            "#,###.##", new DecimalFormatSymbols(Locale.GERMAN));

    @SuppressLint("CutPasteId")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_category_report);

        toolbar = findViewById(R.id.tool_bar);
        toolbar.setTitle("Category Report");

        recyclerView = findViewById(R.id.rv);
        filterButton= findViewById(R.id.bt_filter);
        reportButton = findViewById(R.id.bt_report);
        totalText = findViewById(R.id.tv_total);
        discountBookingText = findViewById(R.id.tv_disc_book);
        discountMenuText = findViewById(R.id.tv_disc_menu);
        discountPaymentText = findViewById(R.id.tv_disc_pay);
        grandTotalText = findViewById(R.id.tv_grand_total);

        // Both snackbars are indefinite, so each stays visible until code dismisses it.
        loadingSnackbar = Snackbar.make(findViewById(R.id.root), "Loading report, please wait", Snackbar.LENGTH_INDEFINITE);
        // The action reopens the filter dialog. Its text is overwritten later with "No
        // Transaction" or "Something went wrong" depending on the outcome.
        emptySnackbar = Snackbar
                .make(findViewById(R.id.root), "Empty report", Snackbar.LENGTH_INDEFINITE)
                .setAction("Filter", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showFilterDialog();
                    }
                });

        reportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showExportDialog();
            }
        });

        // `loadCategories` replaces this helper with one built on the activity context.
        categoryStore = new SpeedRestoDbHelper(getApplicationContext());

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        filterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFilterDialog();
            }
        });
        // The order matters. `showCategoryPicker` needs `categoryNames` from `loadCategories`, and
        // its selection handler writes to `categoryButton`, which only `createFilterDialog`
        // assigns. No request is sent until Apply is pressed.
        loadCategories();
        createFilterDialog();
        showFilterDialog();
        showCategoryPicker();
    }


    /**
     * These fields live inside the filter dialog's view. They act as tap targets that open
     * pickers, not as typed input.
     */
    EditText fromDateInput,toDateInput,categoryButton;
    private void createFilterDialog(){
        View dialogView = LayoutInflater.from(this).inflate(R.layout.view_category_report_filter,null);

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        // With cancel disabled, the back key and outside taps do not close it; only Cancel or a
        // successful Apply does.
        alertDialog.setCancelable(false);
        alertDialog.setView(dialogView);

        fromDateInput = dialogView.findViewById(R.id.etFromDate);
        toDateInput = dialogView.findViewById(R.id.etToDate);
        filterApplyText = dialogView.findViewById(R.id.tvFilter);
        filterCancelText = dialogView.findViewById(R.id.tvCancel);

        fromDateInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The date dialog writes the picked date into `fromDateInput` in `dd MMM yyyy`.
                // The callback then rereads that text and converts it to the `yyyy-MM-dd` value
                // that the request and the export use.
                new DateSelectorDialog(CategoryReport.this, R.style.DatePickerTheme,
                        getString(R.string.select_from_date),
                        fromDateInput, "dd MMM yyyy", -1, new DateSelectorDialog.DateSetCallback() {
                    @Override
                    public void onDateSelected() {
                        fromDate = DateUtils.convertDateFormat("dd MMM yyyy", "yyyy-MM-dd", fromDateInput.getText().toString().trim());
                    }
                });

            }
        });

        toDateInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DateSelectorDialog(CategoryReport.this, R.style.DatePickerTheme,
                        getString(R.string.select_to_date),
                        toDateInput, "dd MMM yyyy",-1, new DateSelectorDialog.DateSetCallback() {
                    @Override
                    public void onDateSelected() {
                        toDate = DateUtils.convertDateFormat("dd MMM yyyy", "yyyy-MM-dd", toDateInput.getText().toString().trim());
                    }
                });
            }
        });

        // Defaults to yesterday through today. Both the visible text and the `yyyy-MM-dd` fields
        // are set, so Apply works without opening a picker.
        String toDateToday = DateUtils.formatDate(DateUtils.getCurrentDate(), "dd MMM yyyy");
        String fromDateYesterday = DateUtils.formatDate(DateUtils.getYesterday(), "dd MMM yyyy");

        fromDateInput.setText(fromDateYesterday);
        fromDate = DateUtils.convertDateFormat("dd MMM yyyy", "yyyy-MM-dd", fromDateInput.getText().toString().trim());

        toDateInput.setText(toDateToday);
        toDate = DateUtils.convertDateFormat("dd MMM yyyy", "yyyy-MM-dd", toDateInput.getText().toString().trim());

        // Making them non-focusable stops the keyboard from appearing, so a tap only runs the
        // click listener.
        fromDateInput.setFocusable(false);
        toDateInput.setFocusable(false);

        categoryButton = dialogView.findViewById(R.id.btn_category);
        categoryButton.setFocusable(false);
        categoryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCategoryPicker();
            }
        });

        filterApplyText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String result;
                // Only a ">" result blocks the request with a toast. Every other result fetches
                // and closes the dialog.
                result = DateUtils.compareDates(DateUtils.parseDate(fromDate, "yyyy-MM-dd"), DateUtils
                        .parseDate(toDate, "yyyy-MM-dd"));

                if(result.equals(">")){
                    Toast.makeText(CategoryReport.this,"To date must be greater than From date.",Toast.LENGTH_SHORT).show();
                }else {
                    // The fetch is asynchronous, so the dialog closes at once while the loading
                    // snackbar shows progress.
                    fetchTransactions(fromDate, toDate);
                    filterDialog.dismiss();

                }
            }
        });

        filterCancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                filterDialog.dismiss();
            }
        });

        // Built once and reused on every Filter tap; the fields and date values persist between
        // openings.
        filterDialog = alertDialog.create();
    }

    /**
     * A new single-choice dialog is built on each call, with the current `selectedCategory`
     * checked. A pick only updates the index and label; the report reloads on the next Apply,
     * though export uses the new category immediately.
     */
    @SuppressLint("SimpleDateFormat")
    private void showCategoryPicker() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialogCustom));
        alertDialog.setTitle("Select Category");
        alertDialog.setSingleChoiceItems(categoryNames, selectedCategory, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                selectedCategory = which;
                categoryButton.setText(categoryNames[which]);
                dialog.dismiss();
            }
        });

        alertDialog.create().show();
    }

    /**
     * Builds `categoryNames` in the same order as `categories`, so a picker position maps directly
     * to a category object. An empty store yields an empty picker.
     */
    private void loadCategories(){
        categoryStore = new SpeedRestoDbHelper(this);
        List<String> arrayList = new ArrayList<>();
        categories = categoryStore.getCategories();
        for(int i=0; i<categories.size(); i++) {
            arrayList.add(categories.get(i).getLabel());
        }
        categoryNames = new String[arrayList.size()];
        categoryNames = arrayList.toArray(categoryNames);
    }

    /**
     * Creates the dialog lazily if it does not exist yet, so callers never need to check.
     */
    private void showFilterDialog(){
        if(filterDialog  == null){
            createFilterDialog();
        }
        filterDialog.show();
    }

    /**
     * A fresh dialog is built on each call, so the button labels always reflect the currently
     * selected category.
     */
    private void showExportDialog(){
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialogCustom));
        alertDialog.setTitle("Export Report");
        LayoutInflater inflater = LayoutInflater.from(this);
        View dialogView = inflater.inflate(R.layout.view_export_report, null);
        alertDialog.setCancelable(false);
        alertDialog.setView(dialogView);

        Button recapBtn = dialogView.findViewById(R.id.bt_recap);
        Button detailBtn = dialogView.findViewById(R.id.bt_detail);

        // With no categories loaded there is nothing to export, and get(selectedCategory) would
        // throw; fetchTransactions refuses the same way.
        if (categories.isEmpty()) {
            Toast.makeText(this, "Please add a category first.", Toast.LENGTH_SHORT).show();
            return;
        }
        // The label is wrapped in single quotes, e.g. 'Drinks' Recap.
        recapBtn.setText("'"+categories.get(selectedCategory).getLabel()+"' Recap");
        detailBtn.setText("'"+categories.get(selectedCategory).getLabel()+"' Detail");

        recapBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestReport(true);
            }
        });

        detailBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestReport(false);
            }
        });

        // The positive button is labelled Cancel and only closes the dialog; the recap and detail
        // buttons leave it open.
        alertDialog.setPositiveButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                exportDialog.dismiss();
            }
        });

        exportDialog = alertDialog.create();
        exportDialog.show();
    }

    /**
     * The file name uses the category label and the displayed `dd MMM yyyy` dates. The URL carries
     * the category index and the `yyyy-MM-dd` dates as query parameters appended directly to the
     * base URL, so that base must already end where the query string begins.
     */
    private void requestReport(boolean isRecap){
        String fileName;
        String url;
        if(isRecap){
            fileName = "SpeedResto '"+categories.get(selectedCategory).getLabel()+"' Recap Report ("+fromDateInput.getText().toString()+" - "+toDateInput.getText().toString()+")";
            url = ApiUrls.URL_CATEGORY_RECAP_EXPORT
                    + "id_kategori="+categories.get(selectedCategory).getIndex()
                    + "&fromDate=" + fromDate
                    + "&toDate=" + toDate;
        }else{
            fileName = "SpeedResto '"+categories.get(selectedCategory).getLabel()+"' Detail Report ("+fromDateInput.getText().toString()+" - "+toDateInput.getText().toString()+")";
            url = ApiUrls.URL_CATEGORY_DETAIL_EXPORT
                    + "id_kategori="+categories.get(selectedCategory).getIndex()
                    + "&fromDate=" + fromDate
                    + "&toDate=" + toDate;
        }

        // The download and file saving happen inside `ExcelDownloadTask`, started with the single
        // URL.
        new ExcelDownloadTask(CategoryReport.this,fileName).execute(url);
    }

    /**
     * Posts the filter to the report endpoint. On success the response holds an `error` flag of
     * false and a `reportCategory` array; on failure it holds `error` true with an `error_msg`
     * text.
     */
    private void fetchTransactions(final String fromDate, final String toDate) {
        totalSum = 0;
        discountMenuSum = 0.0;
        discountBookingSum = 0.0;
        discountPaymentSum = 0.0;
        grandTotalSum = 0.0;

        if (categories.isEmpty()) {
            Toast.makeText(this, "Please add a category first.", Toast.LENGTH_SHORT).show();
            return;
        }
        // The loading snackbar is indefinite; displayReport hides it after a successful response
        // and the error branch after an error flag, so only on a parse failure it stays shown.
        loadingSnackbar.show();
        // The title switches to the requested category before any response arrives.
        toolbar.setTitle(categories.get(selectedCategory).getLabel() + " Report");
        StringRequest strReq = new StringRequest(Request.Method.POST, ApiUrls.URL_CATEGORY_REPORT,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        Log.e("inidia",response);
                        try {
                            JSONObject jObj = new JSONObject(response);
                            boolean error = jObj.getBoolean("error");

                            if (!error) {
                                // Clearing here means only a response with `error` false replaces
                                // the shown rows. An error flag or a network failure keeps the
                                // previous list.
                                reportItems.clear();

                                JSONArray itemTransactions = (JSONArray) jObj.get("reportCategory");

                                // Each row adds its amounts to the running sums. For example, two
                                // rows with totals 1000 and 2500.5 leave `totalSum` at 3500.5,
                                // which is displayed as ": 3.500,5".
                                for (int i = 0; i < itemTransactions.length(); i++) {
                                    JSONObject transaction = (JSONObject) itemTransactions.get(i);
                                    String id_item = transaction.getString("id_item");
                                    String item_name = transaction.getString("nama_item");
                                    String qty = transaction.getString("qty");
                                    String img = transaction.getString("img");
                                    // `getDouble` accepts either a JSON number or a numeric
                                    // string, and throws `JSONException` for anything else. That
                                    // ends the loop and skips `displayReport`.
                                    double total = transaction.getDouble("total");
                                    double discMenu = transaction.getDouble("disc_menu");
                                    double discBooking = transaction.getDouble("disc_booking");
                                    double discPayment = transaction.getDouble("disc_payment");
                                    double grandTotal = transaction.getDouble("grand_total");

                                    totalSum += total;
                                    discountMenuSum += discMenu;
                                    discountBookingSum += discBooking;
                                    discountPaymentSum += discPayment;
                                    grandTotalSum += grandTotal;

                                    // The argument order follows the CategoryReportItem constructor: the
                                    // booking and payment discounts come before img, and the menu
                                    // discount after it.
                                    CategoryReportItem itemTransaction = new CategoryReportItem(
                                            id_item,
                                            item_name,
                                            qty,
                                            String.valueOf(total),
                                            String.valueOf(discBooking),
                                            String.valueOf(discPayment),
                                            img,
                                            String.valueOf(discMenu),
                                            String.valueOf(grandTotal));
                                    // The item receives `String.valueOf` of each amount, e.g.
                                    // "1500.0", not the German-formatted text used for the totals.
                                    reportItems.add(itemTransaction);
                                }
                                // Volley delivers responses on the main thread, so the views can
                                // be updated directly here.
                                displayReport();
                            } else {
                                // The server message is shown as a toast, and the previous rows
                                // and totals stay on screen.
                                loadingSnackbar.dismiss();
                                String errorMsg = jObj.getString("error_msg");
                                Toast.makeText(getApplicationContext(),
                                        errorMsg, Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // The empty snackbar is reused for network failures; its Filter action still lets
                // the user retry.
                if (emptySnackbar != null) {
                    emptySnackbar.setText("Something went wrong");
                    emptySnackbar.show();
                }
                Toast.makeText(getApplicationContext(),
                        "Please check your internet connection.", Toast.LENGTH_SHORT).show();
            }
        }) {

            // Volley calls this when it builds the form-encoded POST body. The dates come from the
            // captured arguments, while `selectedCategory` is read at that moment.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("id_kategori", String.valueOf(categories.get(selectedCategory).getIndex()));
                params.put("tgl_dari", fromDate);
                params.put("tgl_sampai", toDate);

                return params;
            }
        };
        // The request is queued under a tag through the app-wide controller.
        AppController.getInstance().addToRequestQueue(strReq, "req_getTransaction");
    }

    @SuppressLint("SetTextI18n")
    void displayReport(){
        if(loadingSnackbar.isShown()) {
            loadingSnackbar.dismiss();
        }

        if(reportItems.size() == 0) {
            emptySnackbar.setText("No Transaction");
            emptySnackbar.show();
        }

        totalText
                .setText(": " +decimalFormat.format(totalSum));
        discountMenuText
                .setText(": " +decimalFormat.format(discountMenuSum));
        discountBookingText
                .setText(": " +decimalFormat.format(discountBookingSum));
        discountPaymentText
                .setText(": " +decimalFormat.format(discountPaymentSum));
        grandTotalText
                .setText(": " +decimalFormat.format(grandTotalSum));

        // A new layout manager and adapter are attached on each call, which rebinds the whole
        // list.
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        CategoryReportAdapter adapter =  new CategoryReportAdapter(this, reportItems);
        recyclerView.setAdapter(adapter);
    }
}
