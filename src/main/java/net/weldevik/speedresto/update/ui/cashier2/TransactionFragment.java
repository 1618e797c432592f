/*
 * Loads a restaurant's transaction list from the server and shows it with a total, a ledger sum
 * and two filter spinners. onCreateView first shows a loading layout and starts the request. When
 * the response or an error arrives, renderTransactions replaces the loading layout with the
 * transaction layout. A change in either spinner stores the new filter index and starts
 * loadTransactions again, which resets the list and totals and posts the filters as form fields.
 * The host activity receives the edit flag from the last row parsed; a CashierActivity is expected
 * for role "3" and a WaiterActivity for any other role.
 */
package net.weldevik.speedresto.update.ui.cashier2;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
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

import app.admin.adapter.BillAdapter;
import app.model2.Transaction;
import net.weldevik.speedresto.R;
import net.weldevik.speedresto.app.ApiUrls;
import net.weldevik.speedresto.app.AppController;
import net.weldevik.speedresto.update.ui.cashier.CashierActivity;
import net.weldevik.speedresto.update.ui.waiter.WaiterActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TransactionFragment extends Fragment {


    private String role;
    private String waiterId;
    private String restoId;

    /**
     * Index into waiterNames: 0 is "My Own" and 1 is "All Waiter". It is sent as tipe_waiter, and
     * the value 1 makes BillAdapter show rows for all waiters.
     */
    int waiterFilter = 0;
    /**
     * Index into typeNames: 0 is "unpaid" and 1 is "All". It is sent as tipe_transaksi, and the
     * ledger line is shown only when it is not 0.
     */
    int typeFilter = 0;

    LayoutInflater inflater;
    View rootView;

    List<Transaction> transactions = new ArrayList<>();

    ProgressDialog progressDialog;

    /**
     * Sum of the gross value of every row parsed from the last successful response; ledgerTotal
     * adds only rows whose type_payment is "1".
     */
    double totalAmount = 0;
    double ledgerTotal = 0;

    /**
     * German symbols use "." for grouping and "," for decimals, with at most two fraction digits.
     * For example, 1234567.5 is formatted as "1.234.567,5".
     */
    DecimalFormat currencyFormat = new DecimalFormat("#,###.##", new DecimalFormatSymbols(Locale.GERMAN));
    boolean allowEdit = false;

    List<String> waiterNames = new ArrayList<>();
    List<String> typeNames = new ArrayList<>();

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private static final String ARG_PARAM3 = "param3";

    Spinner typeSpinner;
    Spinner waiterSpinner;

    /**
     * param1 is the restaurant id, param2 the waiter id and param3 the role; onCreate reads them
     * back and getParams sends the first two.
     */
    public static TransactionFragment newInstance(String param1, String param2, String param3) {
        TransactionFragment fragment = new TransactionFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2,param2);
        args.putString(ARG_PARAM3,param3);

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            restoId = getArguments().getString(ARG_PARAM1);
            waiterId = getArguments().getString(ARG_PARAM2);
            role = getArguments().getString(ARG_PARAM3);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;

        rootView = inflater.inflate(R.layout.view_loading, container, false);
        TextView tvLoading = (TextView) rootView.findViewById(R.id.tvLoading);
        tvLoading.setText("Loading Transaction");

        // Volley delivers its result on the main thread after this method returns. The spinner
        // labels filled below are therefore ready before renderTransactions reads them.
        loadTransactions(false);

        waiterNames.clear();
        typeNames.clear();

        waiterNames.add("My Own");
        waiterNames.add("All Waiter");

        typeNames.add("unpaid");
        typeNames.add("All");

        return rootView;
    }

    /**
     * Runs only while the fragment is attached and has its view. It swaps the children of the
     * fragment's view for a newly inflated transaction layout, so the spinners and list are
     * rebuilt on every load.
     */
    private void renderTransactions() {
        if (isAdded()) {
            if (inflater != null) {
                // rootView now points to the transaction layout. It is inflated with no parent
                // because it is added by hand below.
                rootView = inflater.inflate(R.layout.fragment_waiter_transaction, null);

                // The view returned by onCreateView, which is the loading layout's root; it stays
                // the container for every later render.
                ViewGroup viewGroup = (ViewGroup) getView();

                if (viewGroup != null) {

                    // The host must be a CashierActivity when role is "3" and a WaiterActivity
                    // otherwise, or the cast fails.
                    if(!role.equals("3")) {
                        ((WaiterActivity) getActivity()).setAllowEdit(allowEdit);
                    }else{
                        ((CashierActivity) getActivity()).onStatusChanged(allowEdit);
                    }

                    if (transactions.size() == 0) {
                        Toast.makeText(getActivity(), "Empty Transaction", Toast.LENGTH_LONG).show();
                    }

                    viewGroup.removeAllViews();
                    viewGroup.addView(rootView);


                    TextView tvTotal = (TextView) rootView.findViewById(R.id.tvTotalTransaction);
                    TextView tvLedger = (TextView)rootView.findViewById(R.id.tv_ledger);
                    tvLedger.setText("Ledger : "+currencyFormat.format(ledgerTotal));

                    if(typeFilter == 0){
                        tvLedger.setVisibility(View.GONE);
                    }else{
                        tvLedger.setVisibility(View.VISIBLE);
                    }

                    tvTotal.setText(currencyFormat.format(totalAmount));

                    typeSpinner = (Spinner)rootView.findViewById(R.id.sp_type_trasaction);
                    waiterSpinner = (Spinner)rootView.findViewById(R.id.sp_type_waiter);

                    // The spinners are new views on each render, so their adapters, selections and
                    // listeners are set again each time.
                    setupWaiterSpinner();
                    setupTypeSpinner();

                    final RecyclerView recyclerView =(RecyclerView) rootView.findViewById(R.id.rv);
                    recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));


                    boolean allWaiters = false;
                    if(waiterFilter == 1){
                        allWaiters = true;
                    }

                    recyclerView.setAdapter(new BillAdapter(getActivity(), transactions, 1, allWaiters));
                    registerForContextMenu(recyclerView);
                }
            }
        }
    }

    /**
     * Clears the list and both totals before sending the request. The render that follows an error
     * or a failed parse therefore shows an empty list and zero totals, not the previous load.
     */
    public void loadTransactions(final boolean showProgress) {
        transactions.clear();
        ledgerTotal = 0;
        totalAmount = 0;

        if (showProgress) {
            // Created on the first load that asks for progress and reused on later loads.
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(getActivity());
            }

            progressDialog.setMessage("Loading transaction");
            progressDialog.show();
        }

        StringRequest strReq = new StringRequest(Request.Method.POST, ApiUrls.URL_GET_LIST_TRANSACTION, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (showProgress) {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                }

                try {
                    Log.i("req_getListTransaction",response);
                    JSONObject jObj = new JSONObject(response);

                    boolean error = jObj.getBoolean("error");

                    // Here error is false, so the rows are parsed.
                    if (!error) {
                        // Also reset in loadTransactions, so after an error no earlier total stays
                        // on screen beside the empty list.
                        totalAmount = 0;
                        JSONArray transactionArray = (JSONArray) jObj.get("transaction");

                        for (int i = 0; i < transactionArray.length(); i++) {
                            JSONObject trans = (JSONObject) transactionArray.get(i);

                            String id_transaction = trans.getString("id_transaction");
                            String id_user = trans.getString("id_user");
                            String noTable = trans.getString("noTable");
                            double tax = Double.parseDouble(trans.getString("tax"));
                            double service = Double.parseDouble(trans.getString("service"));
                            double disc = Double.parseDouble(trans.getString("disc"));
                            double disc_nota = Double.parseDouble(trans.getString("disc_nota"));
                            double charge = Double.parseDouble(trans.getString("charge"));
                            double total_bill = Double.parseDouble(trans.getString("total_bill"));
                            // Worked example: total_bill 100000, disc 10000, disc_nota 0, service
                            // 5000, tax 9500 and charge 0 give a gross of 104500.
                            double gross = Double.parseDouble(trans.getString("total_bill"))
                                    - disc
                                    -disc_nota
                                    + service
                                    + tax
                                    + charge;
                            String status = trans.getString("status");
                            String date = trans.getString("date");
                            String tunai = trans.getString("tunai");
                            String namaWaiter = trans.getString("nama_waiter");
                            String kartu = trans.getString("kartu");
                            String kembalian = trans.getString("kembali");
                            String id_kartu = trans.getString("id_kartu");
                            String type = trans.getString("jenis");

                            int discountPercent = trans.getInt("persen_disc");
                            int servicePercent = trans.getInt("persen_service");
                            int taxPercent = trans.getInt("persen_tax");

                            String waiterId = trans.getString("id_waiter");
                            String typePayment = trans.getString("type_payment");

                            String allowEditString = trans.getString("allow");

                            // Overwritten for each row, so after the loop it holds the flag of the
                            // last row. With no rows it keeps its earlier value.
                            if(allowEditString.equals("1")){
                                allowEdit = true;
                            }else{
                                allowEdit = false;
                            }

                            totalAmount = totalAmount + gross;

                            if(typePayment.equals("1")){
                                ledgerTotal = ledgerTotal + gross;
                            }

                            Transaction transaction = new Transaction();
                            transaction.setInfants(discountPercent);
                            transaction.setChildren(servicePercent);
                            transaction.setAdults(taxPercent);
                            transaction.setArrival(typePayment);

                            transaction.setDetails(id_transaction,id_user,noTable,total_bill,gross,status,date,tax,service,disc,disc_nota,tunai,
                                    kartu,kembalian,id_kartu,type,namaWaiter,waiterId);

                            transactions.add(transaction);
                        }

                    } else {
                        String errorMsg = jObj.getString("error_msg");
                        if (getActivity() != null) {
                            Toast.makeText(getActivity(), errorMsg, Toast.LENGTH_LONG).show();
                        }

                    }
                } catch (JSONException e) {
                    // JSON error
                    e.printStackTrace();

                }

                // Runs after a success, a server error or a parse error alike, so the loading
                // layout is always replaced.
                renderTransactions();

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Skips the dialog and the toast when there is no view or no activity;
                // renderTransactions below still checks isAdded itself.
                if(rootView != null && getActivity() != null){

                    if (showProgress) {
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                    }


                    Log.e("Transaction", "Load transaction Error: " + error.getMessage());
                    Toast.makeText(getActivity(),
                            "Please check your internet connection.", Toast.LENGTH_SHORT).show();


                }

                renderTransactions();
            }

        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("id_waiter", waiterId);
                params.put("id_resto", restoId);
                params.put("tipe_waiter", String.valueOf(waiterFilter));
                params.put("tipe_transaksi", String.valueOf(typeFilter));

                return params;
            }
        };

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, "req_getListTransaction");
    }

    void setupTypeSpinner(){

        ArrayAdapter arrayAdapter = new ArrayAdapter(getActivity(),android.R.layout.simple_spinner_dropdown_item,typeNames);
        typeSpinner.setAdapter(arrayAdapter);

        // The selection is set before the listener is attached. The listener below also ignores
        // the index already stored, so the first selection event after each render does not start
        // another load.
        typeSpinner.setSelection(typeFilter);
        typeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Reloads only on a real change, which also stops each render from triggering a
                // load that would render again.
                if(typeFilter != position) {

                    Log.e("inidia", "triger 2");
                    typeFilter = position;
                    loadTransactions(true);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

    }

    void setupWaiterSpinner(){

        ArrayAdapter arrayAdapter = new ArrayAdapter(getActivity(),android.R.layout.simple_spinner_dropdown_item,waiterNames);
        waiterSpinner.setAdapter(arrayAdapter);

        // The stored index is restored because the spinner is recreated on every render.
        waiterSpinner.setSelection(waiterFilter);
        waiterSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Same guard as the type spinner; a change of waiter scope shows the progress
                // dialog and loads again.
                if(waiterFilter != position) {
                    waiterFilter = position;

                    Log.e("inidia","triger 1");
                    loadTransactions(true);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

    }


}
