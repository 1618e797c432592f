/*
 * Lists per-table bill totals for one restaurant. onCreateView binds the views, shows the empty
 * state and creates the progress dialog, then loadTables posts id_resto to the list-bill-by-table
 * endpoint and rebuilds tables from the DataTrByTable array. showTables then either attaches a
 * TransactionAdapter and registers the RecyclerView for a context menu, or shows the empty text.
 * progressDialog is shared by showProgress and dismissProgress, and both create it on demand.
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

import app.admin.adapter.TransactionAdapter;
import app.model2.Table;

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

public class CashierOrderByTableFragment extends Fragment {

    /**
     * Handed to the TransactionAdapter in showTables; loadTables clears and refills this same
     * list.
     */
    List<Table> tables = new ArrayList<>();
    private String restoId;
    ProgressDialog progressDialog;
    RecyclerView recyclerView;
    TextView emptyView;
    View rootView;

    public CashierOrderByTableFragment() {
        // Required empty public constructor
    }

    /**
     * Each successful response clears tables and fills it again, so a reload shows every table
     * once.
     */
    private void loadTables() {

        // progressDialog must already exist here; onCreateView creates it just before calling
        // this.
        progressDialog.setMessage("Load table ...");
        showProgress();

        StringRequest postRequest = new StringRequest(Request.Method.POST, ApiUrls.URL_LIST_BILL_BY_TABLE,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        Log.d("req_getListBill", "Load bill response: " + response);

                        // Dismissed before parsing, so the dialog closes even when the JSON fails.
                        dismissProgress();
                        try {
                            JSONObject jObj = new JSONObject(response);
                            boolean error = jObj.getBoolean("error");
                            if (!error) {

                                tables.clear();
                                JSONArray tableArray = (JSONArray) jObj.get("DataTrByTable");
                                for (int i = 0; i < tableArray.length(); i++) {
                                    JSONObject tableObj = (JSONObject) tableArray.get(i);
                                    // no_table is stored as the table's name and total is kept as
                                    // the server's string, unparsed.
                                    String table_id = tableObj.getString("id_table");
                                    String table_no = tableObj.getString("no_table");
                                    String total = tableObj.getString("total");

                                    Table table = new Table();
                                    table.setId(table_id);
                                    table.setName(table_no);
                                    table.setTotal(total);
                                    tables.add(table);
                                }

                            } else {

                                // Get the error message
                                String errorMsg = jObj.getString("error_msg");
                                // On an error reply tables is left as it was, so the later
                                // showTables call redraws the previous list.
                                Toast.makeText(getActivity(),
                                        errorMsg, Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            // JSON error
                            e.printStackTrace();
                        }

                        // Runs for success, error reply and JSON failure alike; if parsing fails
                        // partway, the tables added before the failure are the ones shown.
                        showTables();

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // A network failure neither changes tables nor calls showTables, so the screen
                // keeps what it showed.
                Log.e("req_getListBill", "Load bill Error: " + error.getMessage());
                Toast.makeText(getActivity(),
                        "Please check your internet connection.", Toast.LENGTH_SHORT).show();
                dismissProgress();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                // Posting parameters
                Map<String, String> params = new HashMap<>();
                params.put("id_resto", restoId);
                return params;
            }

        };
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(postRequest, "req_getListBill");
    }

    /**
     * Does nothing before onCreateView has set rootView; otherwise it creates the dialog if needed
     * and dismisses it.
     */
    private void dismissProgress() {
        if (rootView != null) {
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(getActivity());
            }

            progressDialog.dismiss();
        }
    }

    public static CashierOrderByTableFragment newInstance(String param1, String param2) {
        CashierOrderByTableFragment fragment = new CashierOrderByTableFragment();
        Bundle args = new Bundle();
        args.putString("param1", param1);
        args.putString("param2", param2);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * A fresh adapter is set on each call with data; with an empty list only the empty view is
     * made visible, and any adapter set earlier stays on the RecyclerView.
     */
    private void showTables() {
        if (tables.size() > 0) {
            LinearLayoutManager llm = new LinearLayoutManager(getActivity());
            recyclerView.setLayoutManager(llm);

            TransactionAdapter adapter = new TransactionAdapter(getActivity(), tables);
            recyclerView.setAdapter(adapter);
            // The RecyclerView is registered for a context menu through the Fragment API.
            registerForContextMenu(recyclerView);
            emptyView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Creates the dialog on demand from the current activity before showing it.
     */
    private void showProgress() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(getActivity());
        }

        progressDialog.show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // param1 is the restaurant id posted as id_resto; without arguments it stays null.
        if (getArguments() != null) {
            restoId = getArguments().getString("param1");
            String param2 = getArguments().getString("param2");
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                   Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_cashier_order_by_table, container, false);

        emptyView = rootView.findViewById(R.id.tv_empty);
        recyclerView = rootView.findViewById(R.id.rv);

        // On a first creation tables is empty, so this shows the empty text until the response
        // arrives.
        showTables();


        // A new dialog per view creation ties it to the current activity, and it must exist before
        // loadTables sets its message.
        progressDialog = new ProgressDialog(getActivity());
        loadTables();

        return rootView;
    }

}
