/*
 * Shows the unpaid bills for one restaurant and cashier, with a modal progress dialog while they
 * load and an empty-state text when none come back. Both ids arrive through the newInstance
 * arguments and are read in onCreate. onCreateView binds the views, creates the progress dialog
 * and then calls loadBills. That order is required, because loadBills sets the dialog's message
 * directly. The reply is parsed into BillItem objects in the shared bills list, and showBills then
 * either sets a new BillAdapter or reveals the empty text.
 */
package net.weldevik.speedresto.update.ui.cashier2;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import app.core.shared.bill.BillAdapter;
import app.core.shared.bill.BillItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.weldevik.speedresto.R;
import net.weldevik.speedresto.app.ApiUrls;
import net.weldevik.speedresto.app.AppController;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CashierUnpaidOrderFragment extends Fragment {
    /**
     * Both are read in onCreate and sent as id_resto and id_cashier.
     */
    private String restoId, cashierId;

    /**
     * Replaced only on a successful reply; after an error flag or a parse failure, showBills works
     * on whatever the list then holds.
     */
    List<BillItem> bills = new ArrayList<>();
    TextView emptyText;
    View rootView;
    RecyclerView recyclerView;
    /**
     * Created in onCreateView before loadBills runs; showProgress and dismissProgress also create
     * one if the field is null.
     */
    ProgressDialog progressDialog;

    public CashierUnpaidOrderFragment() {
        // Required empty public constructor
    }

    /**
     * Does nothing before onCreateView has set rootView. Otherwise it makes sure a dialog exists
     * and dismisses it, and dismissing a dialog that is not showing has no effect.
     */
    private void dismissProgress(){
        if(rootView != null){
            if (progressDialog == null)
                progressDialog = new ProgressDialog(getContext());
            progressDialog.dismiss();
        }

    }

    /**
     * The keys restoId and cashierId must match the ones onCreate reads.
     */
    public static CashierUnpaidOrderFragment newInstance(String param1, String param2) {
        CashierUnpaidOrderFragment fragment = new CashierUnpaidOrderFragment();
        Bundle args = new Bundle();
        args.putString("restoId", param1);
        args.putString("cashierId", param2);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * With zero bills only the empty text changes, and no adapter is set.
     */
    private void showBills(){
        if(bills.size() > 0){
            RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getContext());
            recyclerView.setLayoutManager(layoutManager);
            BillAdapter rcAdapter = new BillAdapter(getContext(), bills);
            recyclerView.setAdapter(rcAdapter);
            registerForContextMenu(recyclerView);
            this.emptyText.setVisibility(View.GONE);
        }else{
            this.emptyText.setVisibility(View.VISIBLE);
        }
    }

    private void loadBills(){
        this.progressDialog.setMessage("Load bill ...");
        this.showProgress();
        StringRequest strReq = new StringRequest(Request.Method.POST,ApiUrls.BILL_LIST_URL, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d("req_getListBill", "Load bill response: " + response);
                dismissProgress();
                try {
                    JSONObject jObj = new JSONObject(response);
                    boolean error = jObj.getBoolean("error");

                    if (!error) {
                        // The list is cleared first, so calling this again adds no duplicate
                        // bills.
                        bills.clear();
                        JSONArray transactionArray = (JSONArray) jObj.get("transaction");
                        for (int i = 0; i < transactionArray.length(); i++) {
                            JSONObject transactionObj = (JSONObject) transactionArray.get(i);
                            String id = transactionObj.getString("id_transaction");
                            String userid = transactionObj.getString("id_user");
                            String nomorTable = transactionObj.getString("noTable");
                            double tax = Double.parseDouble(transactionObj.getString("tax"));
                            double serviceVal = Double.parseDouble(transactionObj.getString("service"));
                            double discount = Double.parseDouble(transactionObj.getString("disc"));
                            // This total only subtracts disc; service and tax are passed
                            // separately, and grand_bill is read as its own value. Example:
                            // total_bill 150000 and disc 15000 give 135000.
                            double totalbill = Double.parseDouble(transactionObj.getString("total_bill")) - discount;
                            String status = transactionObj.getString("status");
                            String ondate = transactionObj.getString("date");
                            String tunai = transactionObj.getString("tunai");
                            String kartu = transactionObj.getString("kartu");
                            String kembali = transactionObj.getString("kembali");
                            String idkartu = transactionObj.getString("id_kartu");
                            // The booking method and the delivery date, time and address are
                            // passed on as strings without checks.
                            String method = transactionObj.getString("metode_booking");
                            String date = transactionObj.getString("delivery_date");
                            String time = transactionObj.getString("delivery_time");
                            String address = transactionObj.getString("delivery_address");
                            double grand_total = Double.parseDouble(transactionObj.getString("grand_bill"));
                            String waiter_name = transactionObj.getString("nama_waiter");
                            BillItem t = new BillItem(id,userid,nomorTable, totalbill,status,ondate
                                    ,tax,serviceVal,discount
                                    ,tunai,kartu,kembali,idkartu,
                                    grand_total,method,date,time,address,waiter_name);

                            bills.add(t);
                        }
                    } else {
                        // Get the error message
                        String errorMsg = jObj.getString("error_msg");
                        // The server message is shown and the list is left untouched, so showBills
                        // below displays the previous bills.
                        Toast.makeText(getContext(),
                                errorMsg, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    // JSON error
                    e.printStackTrace();
                }
                // Runs after every reply, including error flags and parse failures.
                showBills();
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("req_getListBill", "Load bill Error: " + error.getMessage());
                // On a network failure showBills is not called, so the list on screen stays as it
                // was.
                Toast.makeText(getContext(),
                        "Please check your internet connection."
                        ,Toast.LENGTH_SHORT).show();
                dismissProgress();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();

                // Either value is null if the fragment was created without arguments.
                params.put("id_resto", restoId);
                params.put("id_cashier",cashierId);
                return params;
            }

        };

        // Adding request to request queue

        AppController.getInstance().addToRequestQueue(strReq, "req_getListBill");
    }


    /**
     * Creates the dialog with the current context if it is missing, then shows it.
     */
    private void showProgress(){
        if (progressDialog == null)
            progressDialog = new ProgressDialog(getContext());
        progressDialog.show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            restoId = getArguments().getString("restoId");
            cashierId = getArguments().getString("cashierId");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_cashier_unpaid_order, container, false);
        recyclerView = rootView.findViewById(R.id.rv);
        emptyText = rootView.findViewById(R.id.tv_empty);

        progressDialog = new ProgressDialog(getContext());
        loadBills();
        return rootView;
    }

}
