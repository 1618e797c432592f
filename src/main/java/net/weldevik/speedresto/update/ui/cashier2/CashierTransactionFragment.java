/*
 * Lists one cashier's transactions and shows two totals above them: the sum of all bills, and a
 * ledger sum limited to transactions whose type_payment is "1". onCreate reads the cashier id from
 * the arguments. onCreateView binds the views and calls loadTransactions, which resets the running
 * totals and the list and then posts the cashier id. The response handler turns each JSON row into
 * a CashierTransaction and adds its computed bill to the totals. It then writes both totals
 * through a German-style number format and sets a fresh CashierAdapter on the RecyclerView.
 */
package net.weldevik.speedresto.update.ui.cashier2;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import app.transaction.cashier.CashierAdapter;
import app.transaction.cashier.CashierTransaction;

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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CashierTransactionFragment extends Fragment {

    /**
     * Read from the param1 argument in onCreate and sent as id_cashier.
     */
    String cashierId;

    /**
     * German symbols use a dot for grouping and a comma for decimals, so 1234567.5 prints as
     * 1.234.567,50, and the pattern always prints two decimal digits.
     */
    DecimalFormat currencyFormat = new DecimalFormat("#,###.00",new DecimalFormatSymbols(Locale.GERMAN));

    /**
     * Sum of every row's computed bill from the latest reply.
     */
    double totalTransaction = 0;

    View rootView;
    ProgressBar loadingBar;
    RecyclerView recyclerView;

    List<CashierTransaction> transactions = new ArrayList<>();

    /**
     * Sum of computed bills only for rows whose type_payment is exactly the string 1.
     */
    double ledgerTotal = 0;

    /**
     * Called in both callbacks, so the bar goes away whatever the outcome of the request.
     */
    private void hideLoading() {
        loadingBar.setVisibility(View.GONE);
    }

    /**
     * Stores the two values under param1 and param2; onCreate takes the cashier id from param1.
     */
    public static CashierTransactionFragment newInstance(String param1, String param2) {
        CashierTransactionFragment fragment = new CashierTransactionFragment();
        Bundle args = new Bundle();
        args.putString("param1", param1);
        args.putString("param2", param2);
        fragment.setArguments(args);
        return fragment;
    }

    public CashierTransactionFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            cashierId = getArguments().getString("param1");
            String restoId = getArguments().getString("param2");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_cashier_transaction, container, false);
        loadingBar = rootView.findViewById(R.id.loading);
        recyclerView = rootView.findViewById(R.id.rv);
        loadTransactions();
        return rootView;
    }

    /**
     * Public, so it can be called again to reload; each call queues a new request tagged
     * req_getListTransaction.
     */
    public void loadTransactions(){
        // Both accumulators reset before the request is sent, so after an error the list and
        // both totals are empty.
        ledgerTotal = 0;
        totalTransaction = 0;
        transactions.clear();
        StringRequest strReq = new StringRequest(Request.Method.POST,ApiUrls.TRANSACTION_LIST_URL, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d("cashier transaction", "Load transaction response: " + response);
                hideLoading();
                try {
                    JSONObject jObj = new JSONObject(response);
                    boolean error = jObj.getBoolean("error");

                    if (!error) {
                        totalTransaction = 0;
                        JSONArray transactionArray = (JSONArray) jObj.get("transaction");

                        for (int i = 0; i < transactionArray.length(); i++) {
                            JSONObject transactionObj = (JSONObject) transactionArray.get(i);
                            CashierTransaction t;
                            String id = transactionObj.getString("id_transaction");
                            String userid = transactionObj.getString("id_user");
                            String nomorTable = transactionObj.getString("noTable");
                            double tax = Double.parseDouble(transactionObj.getString("tax"));
                            double serviceVal = Double.parseDouble(transactionObj.getString("service"));
                            double discount = Double.parseDouble(transactionObj.getString("disc"));
                            double discountNota = Double.parseDouble(transactionObj.getString("disc_nota"));
                            double charge = Double.parseDouble(transactionObj.getString("charge"));
                            // Unlike the order list, this total also subtracts disc_nota. Example:
                            // total_bill 200000, disc 10000, disc_nota 5000, service 20000, tax
                            // 19000 and charge 0 give 224000.
                            double totalbill = Double.parseDouble(transactionObj.getString("total_bill")) - discount - discountNota + serviceVal + tax + charge;
                            String status = transactionObj.getString("status");
                            String ondate = transactionObj.getString("date");
                            String tunai = transactionObj.getString("tunai");
                            String kartu = transactionObj.getString("kartu");
                            String kembali = transactionObj.getString("kembali");
                            String idkartu = transactionObj.getString("id_kartu");
                            String typePayment = transactionObj.getString("type_payment");
                            // Only the exact string 1 counts here. In the example above the ledger
                            // grows by 224000, while totalTransaction grows by each row's bill
                            // whatever the payment type.
                            if(typePayment.equals("1")){
                                ledgerTotal += totalbill;
                            }
                            t = new CashierTransaction(id,userid,nomorTable, totalbill,status,ondate
                                    ,tax,serviceVal,discount
                                    ,tunai,kartu,kembali,idkartu);
                            String waiter_name = transactionObj.getString("nama_waiter");
                            t.setWaiter(waiter_name);
                            // The payment type string is stored on the item as its remark.
                            t.setRemark(typePayment);
                            totalTransaction += totalbill;
                            transactions.add(t);
                        }
                    } else {
                        // Get the error message
                        String errorMsg = jObj.getString("error_msg");
                        // The context check avoids making a toast once the fragment is detached.
                        if (getContext() != null) Toast.makeText(getContext(),
                                errorMsg, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    // JSON error
                    e.printStackTrace();
                }
                // These lookups run even after an error or a parse failure, so the labels then
                // show both totals as 0.
                TextView tvTotalTransaction = rootView.findViewById(R.id.tvTotalTransaction);
                TextView tvLedger = rootView.findViewById(R.id.tv_ledger);
                tvLedger.setText("Ledger : " +currencyFormat.format(ledgerTotal));
                tvTotalTransaction.setText(String.valueOf(currencyFormat.format(totalTransaction)));
                // A new adapter is built on every reply over the shared transactions list.
                CashierAdapter rcAdapter = new CashierAdapter(getContext(), transactions);
                recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
                recyclerView.setAdapter(rcAdapter);
                // Lets a long press on a row open this fragment's context menu; it runs again on
                // each reply.
                registerForContextMenu(recyclerView);
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("cashier transaction", "Load transaction Error: " + error.getMessage());
                if (getContext() != null) Toast.makeText(getContext(),
                        "Please check your internet connection."
                        ,Toast.LENGTH_SHORT).show();
                hideLoading();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                Log.e("inidia id cashier",cashierId);
                // Sends the id that onCreate read from the arguments.
                params.put("id_cashier", cashierId);
                return params;
            }

        };

        // Adding request to request queue

        AppController.getInstance().addToRequestQueue(strReq, "req_getListTransaction");
    }

}
