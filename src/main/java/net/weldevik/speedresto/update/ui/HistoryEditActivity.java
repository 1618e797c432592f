/*
 * Shows the list of edits made to one transaction, and lets the user open one edit's item changes
 * and reprint them. onCreate reads the transaction identifiers from the intent extras, sets the
 * role flag from the stored login type, creates the shared progress dialog and calls loadHistory.
 * loadHistory POSTs the transaction id, and doOnSuccess turns the reply into historyEdits rows
 * that showHistory binds or replaces with empty text. loadDetail POSTs one edit id and builds two
 * parallel lists for showDetailDialog, whose buttons send print jobs through PrintHelper or
 * ReceiptPrinter. Both requests use the single progressDialog, so it must exist before either
 * request starts.
 */
package net.weldevik.speedresto.update.ui;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import app.detail.EditDetail;
import app.detail.EditDetailAdapter;
import app.model2.HistoryEdit;
import app.model2.OrderItem;
import app.admin.adapter.HistoryEditAdapter;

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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HistoryEditActivity extends AppCompatActivity
{
    /**
     * Filled from the intent extras in onCreate; each stays null when there are no extras or its
     * key is absent.
     */
    String transactionNo, idTransaction, restoId;
    /**
     * True only for login type "user"; "cashier" and any other type leave it false, the field
     * default. It is passed to every ReceiptPrinter job.
     */
    boolean isUserRole;
    /**
     * Created in onCreate before the first loadHistory; showLoading uses it without a null check,
     * while dismissProgress tolerates null.
     */
    ProgressDialog progressDialog;
    RecyclerView recyclerView;
    Toolbar toolbar;
    TextView emptyView;
    String userId;

    /**
     * Final and never cleared, so rows from every successful history response pile up here and are
     * shared with the adapter built in showHistory.
     */
    final List<HistoryEdit> historyEdits = new ArrayList<>();


    private void showErrorDialog(){
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        // Buttons are set on the created AlertDialog itself, not on the builder, so they apply to
        // this one instance.
        final AlertDialog alert = dialog.create();
        alert.setTitle("Something went wrong");

        alert.setButton(DialogInterface.BUTTON_POSITIVE,"Retry",  new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Retry dismisses first, then rerequests the whole history, which shows the
                // progress dialog again.
                loadHistory();
            }
        });
        alert.setButton(DialogInterface.BUTTON_NEGATIVE,"Cancel",  new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        alert.show();
    }

    private void loadHistory() {
        showLoading();

        // Method 1 is Volley's POST; the body comes from getParams below.
        StringRequest jsonReq = new StringRequest(1, ApiUrls.URL_HISTORY_EDIT, new Response.Listener<String>() {
            @Override

            public void onResponse(String response) {

                doOnSuccess(response);
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Any Volley failure, such as a timeout or an error status, closes the progress,
                // offers Retry and shows a short toast.
                dismissProgress();
                showErrorDialog();
                Toast.makeText(getApplicationContext(),
                        "Please check your internet connection.", Toast.LENGTH_SHORT).show();
            }

        }) {

            /**
             * POST parameters of the request
             */

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                Log.e("inidia", idTransaction);
                // The server selects the history by this one field; a missing extra leaves the
                // value null.
                params.put("id_transaction", idTransaction);
                return params;
            }
        };

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsonReq, "req_getListMenu");
    }

    /**
     * Every history row is appended to historyEdits, which is never cleared, so each successful
     * response adds to the rows already held. Progress is dismissed before parsing, and a malformed
     * body logs its stack trace and shows the Retry/Cancel dialog.
     */
    private void doOnSuccess(String s) {
        Log.e("inidia", s);
        dismissProgress();
        try {
            JSONObject obj = new JSONObject(s);

            // check for error flag
            if (!obj.getBoolean("error")) {
                JSONArray jsonArray = (JSONArray) obj.get("history");
                // Each element becomes one HistoryEdit, with waktu as its time, id_edit as its
                // edit id and keterangan as its description. A missing key throws JSONException
                // partway through the loop, and rows added before it stay in historyEdits.
                for (int i = 0; i < jsonArray.length(); i++) {

                    JSONObject object = (JSONObject) jsonArray.get(i);

                    HistoryEdit historyEdit = new HistoryEdit();
                    historyEdit.setTime(object.getString("waktu"));
                    historyEdit.setEditId(object.getString("id_edit"));
                    historyEdit.setDescription(object.getString("keterangan"));

                    historyEdits.add(historyEdit);
                }

                // Runs even for an empty array, so zero rows lead to the EMPTY text instead of a
                // list.
                showHistory();

            } else {

                // The server's error flag gets the Retry dialog plus a long toast carrying its
                // error_msg.
                showErrorDialog();
                String errorMsg = obj.getString("error_msg");
                Toast.makeText(getApplicationContext(),
                        errorMsg, Toast.LENGTH_LONG).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            showErrorDialog();
        }

    }

    /**
     * Shown at the moment the remote print request is sent, not after any result from it. OK only
     * dismisses it.
     */
    private void showPrintFinishDialog(){
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        final AlertDialog alert = dialog.create();
        alert.setTitle("Print Finish");
        alert.setMessage("Please click ok to continue");

        alert.setButton(DialogInterface.BUTTON_NEUTRAL,"OK",  new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                dialog.dismiss();
            }
        });

        alert.show();
    }


    /**
     * Can be called at any time: it does nothing when the dialog is null or already hidden.
     */
    void dismissProgress(){

        if (progressDialog!=null)

            if(progressDialog.isShowing()){
                progressDialog.dismiss();
            }
    }

    @SuppressLint("SetTextI18n")
    void showHistory(){

        // A new adapter and layout manager are set on each call, so the list always reflects the
        // full current historyEdits. In the empty branch any earlier adapter stays attached under
        // the empty text.
        int size = historyEdits.size();
        if (size>0){
            emptyView.setVisibility(View.GONE);

            HistoryEditAdapter adapter = new HistoryEditAdapter(this, historyEdits);
            recyclerView.setLayoutManager(new LinearLayoutManager(this));
            recyclerView.setAdapter(adapter);

        }else {
            emptyView.setText("EMPTY");
            emptyView.setVisibility(View.VISIBLE);
        }
    }



    /**
     * Builds the detail dialog for one edit. data feeds the on-screen list, and data2 holds the
     * same rows in the same order as OrderItem for the receipt printers. Each print button
     * passes its own fixed code string to the printer.
     */
    public void showDetailDialog(List<EditDetail> data, List<OrderItem> data2, HistoryEdit h){

        // The parent only supplies layout parameters; attachToRoot is false because the dialog's
        // setView attaches the view later.
        View layout = getLayoutInflater().inflate(R.layout.dialog_view_detail_transaction, (ViewGroup)findViewById(R.id.include_here), false );
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);

        LoginPrefs loginPrefs = new LoginPrefs(HistoryEditActivity.this);

        LinearLayout linearPrintOption = layout.findViewById(R.id.printOption);
        LinearLayout linearPrintOption2 = layout.findViewById(R.id.printOption2);
        // Printer method 1 reveals the first option row; any other value reveals the second. Only
        // one row is made visible here.
        if (loginPrefs.getPrinterMethod() == 1)
        {
            linearPrintOption.setVisibility(View.VISIBLE);
        }
        else
        {
            linearPrintOption2.setVisibility(View.VISIBLE);
        }

        RecyclerView recyclerView = layout.findViewById(R.id.rv);
        EditDetailAdapter adapter = new EditDetailAdapter(this, data);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);


        // All six buttons are looked up and wired whichever option row is visible.
        Button bt_printBar = layout.findViewById(R.id.bt_print_bar);
        Button btnHistoryEdit = layout.findViewById(R.id.bt_history_edit);
        Button bt_printCashier = layout.findViewById(R.id.bt_print_cashier);
        Button bt_printKitchen = layout.findViewById(R.id.bt_print_kitchen);
        Button bt_printRemote = layout.findViewById(R.id.bt_print_remote);
        Button bt_printWaiter = layout.findViewById(R.id.bt_print_waiter);


        // The remote button sends code "1" with the transaction, restaurant and edit ids through
        // PrintHelper. It locks only itself for 1000 ms so a quick second tap cannot send a
        // duplicate request.
        bt_printRemote.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                PrintHelper printHelper = new PrintHelper(HistoryEditActivity.this);
                // The notice appears before the request is made, so it does not confirm that
                // printing succeeded.
                showPrintFinishDialog();
                bt_printRemote.setClickable(false);
                printHelper.sendPrintRequest(idTransaction, restoId, h.getEditId(), "1");

                // A Handler created here posts to the main thread's looper, so re-enabling the
                // button runs on the UI thread after one second.
                new Handler().postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        bt_printRemote.setClickable(true);
                    }
                }, 1000);
            }
        });

        // Hidden because this dialog is already opened from the edit history.
        btnHistoryEdit.setVisibility(View.GONE);

        // Waiter and remote form one lockout group: pressing waiter disables and greys both for
        // 1000 ms, then restores the btn_register colour and clickability, and prints with code
        // "3".
        bt_printWaiter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                bt_printRemote.setClickable(false);
                bt_printWaiter.setClickable(false);

                bt_printRemote.setBackgroundColor(getResources().getColor(R.color.input_register_hint));
                bt_printWaiter.setBackgroundColor(getResources().getColor(R.color.input_register_hint));

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        bt_printRemote.setBackgroundColor(getResources().getColor(R.color.btn_register));
                        bt_printWaiter.setBackgroundColor(getResources().getColor(R.color.btn_register));
                        bt_printRemote.setClickable(true);
                        bt_printWaiter.setClickable(true);

                    }
                }, 1000);

                // A fresh ReceiptPrinter is made on each press; printDelayed receives the
                // transaction number, the OrderItem rows, the code and the role flag.
                ReceiptPrinter receiptPrinter = new ReceiptPrinter(HistoryEditActivity.this, HistoryEditActivity.this, userId);
                receiptPrinter.printDelayed(transactionNo, data2, "3", isUserRole);
            }
        });

        // Bar, kitchen and cashier form a second lockout group of three, separate from remote and
        // waiter. Any one of them locks all three for 1000 ms. Their codes are bar "4", kitchen
        // "2" and cashier "5".
        bt_printBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                bt_printBar.setClickable(false);
                bt_printCashier.setClickable(false);
                bt_printKitchen.setClickable(false);

                bt_printBar.setBackgroundColor(getResources().getColor(R.color.input_register_hint));
                bt_printCashier.setBackgroundColor(getResources().getColor(R.color.input_register_hint));
                bt_printKitchen.setBackgroundColor(getResources().getColor(R.color.input_register_hint));

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        bt_printBar.setBackgroundColor(getResources().getColor(R.color.btn_register));
                        bt_printCashier.setBackgroundColor(getResources().getColor(R.color.btn_register));
                        bt_printKitchen.setBackgroundColor(getResources().getColor(R.color.btn_register));

                        bt_printBar.setClickable(true);
                        bt_printCashier.setClickable(true);
                        bt_printKitchen.setClickable(true);

                    }
                }, 1000);

                ReceiptPrinter receiptPrinter = new ReceiptPrinter(HistoryEditActivity.this, HistoryEditActivity.this, userId);
                receiptPrinter.printDelayed(transactionNo, data2, "4", isUserRole);
            }
        });

        // Same three-button lockout as bar, but sends code "2".
        bt_printKitchen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                bt_printBar.setClickable(false);
                bt_printCashier.setClickable(false);
                bt_printKitchen.setClickable(false);

                bt_printBar.setBackgroundColor(getResources().getColor(R.color.input_register_hint));
                bt_printCashier.setBackgroundColor(getResources().getColor(R.color.input_register_hint));
                bt_printKitchen.setBackgroundColor(getResources().getColor(R.color.input_register_hint));

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        bt_printBar.setBackgroundColor(getResources().getColor(R.color.btn_register));
                        bt_printCashier.setBackgroundColor(getResources().getColor(R.color.btn_register));
                        bt_printKitchen.setBackgroundColor(getResources().getColor(R.color.btn_register));

                        bt_printBar.setClickable(true);
                        bt_printCashier.setClickable(true);
                        bt_printKitchen.setClickable(true);

                    }
                }, 1000);

                ReceiptPrinter receiptPrinter = new ReceiptPrinter(HistoryEditActivity.this, HistoryEditActivity.this, userId);
                receiptPrinter.printDelayed(transactionNo, data2, "2", isUserRole);

            }
        });

        // Same three-button lockout as bar, but sends code "5".
        bt_printCashier.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                bt_printBar.setClickable(false);
                bt_printCashier.setClickable(false);
                bt_printKitchen.setClickable(false);

                bt_printBar.setBackgroundColor(getResources().getColor(R.color.input_register_hint));
                bt_printCashier.setBackgroundColor(getResources().getColor(R.color.input_register_hint));
                bt_printKitchen.setBackgroundColor(getResources().getColor(R.color.input_register_hint));

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        bt_printBar.setBackgroundColor(getResources().getColor(R.color.btn_register));
                        bt_printCashier.setBackgroundColor(getResources().getColor(R.color.btn_register));
                        bt_printKitchen.setBackgroundColor(getResources().getColor(R.color.btn_register));

                        bt_printBar.setClickable(true);
                        bt_printCashier.setClickable(true);
                        bt_printKitchen.setClickable(true);

                    }
                }, 1000);

                ReceiptPrinter receiptPrinter = new ReceiptPrinter(HistoryEditActivity.this, HistoryEditActivity.this, userId);
                receiptPrinter.printDelayed(transactionNo, data2, "5", isUserRole);
            }
        });

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        // Turned off so the list does not run its own nested scrolling inside the dialog content.
        recyclerView.setNestedScrollingEnabled(false);

        // The title is the edit's label. Close has a null listener, so it only dismisses.
        dialog.setTitle(h.getLabel());
        dialog.setView(layout);

        dialog.setNegativeButton("Close", null);
        dialog.create().show();

    }

    /**
     * Shows loading, POSTs the edit id of the given row, and on success opens showDetailDialog for
     * that same HistoryEdit.
     */
    public void loadDetail(final HistoryEdit h){

        showLoading();

        StringRequest jsonReq = new StringRequest(1, ApiUrls.URL_HISTORY_EDIT_DETAIL, new Response.Listener<String>() {
            @Override

            public void onResponse(String response) {


                // Progress closes before parsing, so it is hidden on every path, including a
                // malformed body.
                dismissProgress();
                try {
                    JSONObject obj = new JSONObject(response);

                    Log.i("inidia", response);

                    // check for error flag
                    if (!obj.getBoolean("error")) {

                        JSONArray jsonArray = (JSONArray) obj.get("historyDetail");
                        List<EditDetail> data = new ArrayList<>();
                        List<OrderItem> data2 = new ArrayList<>();
                        // Each row feeds both lists from the same fields, keeping them
                        // index-aligned. For example, qty_awal "2" and qty_akhir "3" give an
                        // EditDetail with quantity "2" and final quantity "3", and an OrderItem
                        // with quantity "2" and new quantity "3".
                        for (int i = 0; i < jsonArray.length(); i++) {

                            JSONObject object = (JSONObject) jsonArray.get(i);

                            EditDetail item = new EditDetail(object.getString("id_menu"),
                                    object.getString("menu"),
                                    object.getString("qty_awal"),
                                    object.getString("gambar"));

                            item.setFinalQty(object.getString("qty_akhir"));
                            item.setNote(object.getString("note"));
                            data.add(item);

                            OrderItem productInfo = new OrderItem();
                            productInfo.setMenuName(object.getString("menu"));
                            productInfo.setNote(object.getString("note"));
                            productInfo.setPhoto(object.getString("gambar"));
                            productInfo.setQuantity(object.getString("qty_awal"));
                            // The flag is fixed at "1" and the name is the edit's label, identical
                            // for every row of this edit.
                            productInfo.setFlag("1");
                            productInfo.setPrintStatus(object.getString("status_print"));
                            productInfo.setNewQuantity(object.getString("qty_akhir"));
                            productInfo.setName(h.getLabel());

                            data2.add(productInfo);
                        }

                        // The dialog opens only after every row parses; a missing key on any row
                        // prints a stack trace and shows nothing.
                        showDetailDialog(data, data2, h);

                    } else {

                        // Unlike loadHistory, a server error here gets only a toast, with no Retry
                        // dialog.
                        String errorMsg = obj.getString("error_msg");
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
                // Network failure likewise gets only a toast; the user retries by tapping the row
                // again.
                dismissProgress();
                Toast.makeText(getApplicationContext(),
                        "Please check your internet connection.", Toast.LENGTH_SHORT).show();
            }

        }) {

            /**
             * POST parameters of the request
             */

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("id_edit", h.getEditId());
                return params;
            }
        };

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsonReq, "req_getListMenu");

    }

    /**
     * One dialog instance serves both the history load and the detail load, always with the same
     * title. It requires onCreate to have created it.
     */
    void showLoading(){

        progressDialog.setTitle("Loading History Edit");
        progressDialog.setMessage("Please Wait");
        progressDialog.show();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history_edit);


        // The extras expected are no, id, id_resto and id_user; a missing bundle leaves all four
        // fields null.
        Bundle b = getIntent().getExtras();
        if (b != null) {

            // handle the bundle data
            transactionNo =  b.getString("no");
            idTransaction = b.getString("id");
            restoId = b.getString("id_resto");
            userId = b.getString("id_user");
        }

        LoginPrefs loginPrefs = new LoginPrefs(HistoryEditActivity.this);

        // Login types other than "user" and "cashier" fall through and keep isUserRole false.
        if (loginPrefs.getUserType().equals("user"))
        {
            isUserRole = true;
        }
        else if (loginPrefs.getUserType().equals("cashier"))
        {
            isUserRole = false;
        }

        emptyView = findViewById(R.id.tv_empty);
        recyclerView = findViewById(R.id.rv);
        toolbar = findViewById(R.id.tool_bar);
        toolbar.setTitle("History Edit");
        setSupportActionBar(toolbar);
        // setSupportActionBar on the line above installs the toolbar, so the action bar is present
        // here.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        // Must come before loadHistory, because showLoading calls methods on it directly.
        progressDialog = new ProgressDialog(this);
        loadHistory();

    }



    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow behaves like the back button and consumes the event.
        if (item.getItemId()==android.R.id.home){
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

}
