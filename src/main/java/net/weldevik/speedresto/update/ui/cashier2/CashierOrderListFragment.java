/*
 * Shows a restaurant's orders in a swipe-to-refresh list, fetched by a POST request that sends the
 * restaurant id. The id comes in through the newInstance arguments and is read in onCreate.
 * onCreateView binds the views, turns the refresh spinner on and starts the first load, and each
 * later swipe calls onRefresh, which reloads. Each reply is parsed into Transaction objects kept
 * in the shared orders list. A new BillAdapter over that list is then set on the RecyclerView
 * after every reply, whether or not parsing succeeded.
 */
package net.weldevik.speedresto.update.ui.cashier2;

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
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import app.admin.adapter.BillAdapter;
import app.model2.Transaction;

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

/**
 * Acts as its own refresh listener, registered on the SwipeRefreshLayout in onCreateView.
 */
public class CashierOrderListFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    /**
     * Sent as id_resto; it stays null when the fragment was built without arguments, because
     * onCreate only sets it from a non-null Bundle.
     */
    private String restoId;

    SwipeRefreshLayout refreshLayout;
    RecyclerView recyclerView;
    TextView statusText;
    /**
     * Set in onCreateView; both response handlers check it against null before touching any view.
     */
    View rootView;
    /**
     * Reused across loads and cleared only on a successful reply, so after an error flag the
     * adapter is rebuilt over the previous orders, and a parse failure partway through leaves only
     * the rows read before it.
     */
    List<Transaction> orders = new ArrayList<>();

    public CashierOrderListFragment() {
        // Required empty public constructor
    }

    @Override
    public void onRefresh() {
        loadOrders();
    }

    /**
     * Queues the request and returns at once; all view updates happen in the Volley callbacks,
     * which Volley delivers on the main thread.
     */
    private void loadOrders(){

        StringRequest strReq = new StringRequest(Request.Method.POST,ApiUrls.ORDER_LIST_URL, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                // Like the error handler, skips all work once the view or context is gone, so a late
                // reply does not touch a detached fragment.
                if (rootView == null || getContext() == null) {
                    return;
                }
                // Stops the spinner started in onCreateView or by the swipe gesture.
                refreshLayout.setRefreshing(false);
                // Hides the loading or error text; it is shown again below only when the order
                // array is empty.
                statusText.setVisibility(View.GONE);

                try {
                    Log.i("req_getListOrder",   response);

                    JSONObject jObj = new JSONObject(response);
                    boolean error = jObj.getBoolean("error");

                    // Check for error node in json
                    if (!error) {
                        orders.clear();
                        JSONArray orderArray = (JSONArray) jObj.get("transaction");
                        // An empty array still reaches the adapter code below, which then gets the
                        // just-cleared list.
                        if(orderArray.length() == 0){
                            statusText.setText("Empty Order");
                            statusText.setVisibility(View.VISIBLE);
                        }
                        for (int i = 0; i < orderArray.length(); i++) {
                            JSONObject orderObj = (JSONObject) orderArray.get(i);

                            String id = orderObj.getString("id_transaction");
                            String userid = orderObj.getString("id_user");
                            String noTable = orderObj.getString("noTable");
                            // Money fields arrive as strings and go through Double.parseDouble. A
                            // non-numeric value throws NumberFormatException, which is caught
                            // below like a JSON error.
                            double tax = Double.parseDouble(orderObj.getString("tax"));
                            double serviceVal = Double.parseDouble(orderObj.getString("service"));
                            double discount = Double.parseDouble(orderObj.getString("disc"));
                            String ondate = orderObj.getString("date");
                            double charge = Double.parseDouble(orderObj.getString("charge"));
                            // Keeps the raw total_bill, before discount, service, tax and charge
                            // are applied.
                            double totalbeforetax = Double.parseDouble(orderObj.getString("total_bill"));
                            // Example: total_bill 100000, disc 5000, service 10000, tax 9500 and
                            // charge 0 give 100000 - 5000 + 10000 + 9500 + 0 = 114500.
                            double totalbill = Double.parseDouble(orderObj.getString("total_bill")) - discount + serviceVal + tax + charge;
                            String status = orderObj.getString("status");
                            String waiter_name = orderObj.getString("nama_waiter");
                            String id_waiter = orderObj.getString("id_waiter");
                            Transaction order = new Transaction();
                            order.setDetails(id,userid,noTable, totalbeforetax,totalbill,status,ondate
                                    ,tax,serviceVal,discount,0,"","","","","",
                                    waiter_name,id_waiter);

                            orders.add(order);
                        }
                    } else {
                        // Get the error message
                        String errorMsg = jObj.getString("error_msg");
                        Toast.makeText(getContext(),
                                errorMsg, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException | NumberFormatException e) {
                    // JSON error
                    e.printStackTrace();
                }


                // Runs after every reply, including error flags and parse failures, so the list
                // shows the current contents of orders; a new adapter and layout manager are built
                // each time rather than updating an existing one.
                BillAdapter rcAdapter = new BillAdapter(getContext(), orders, 3,true);
                RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getContext());
                recyclerView.setLayoutManager(layoutManager);
                recyclerView.setAdapter(rcAdapter);
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                if(rootView != null && getContext() != null){
                    refreshLayout.setRefreshing(false);
                    statusText.setVisibility(View.VISIBLE);
                    statusText.setText("Something went wrong");
                    Log.e("Transaction", "Load transaction Error: " + error.getMessage());
                    Toast.makeText(getContext(),
                            "Please check your internet connection."
                            ,Toast.LENGTH_SHORT).show();
                }

            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();

                // Sends the id that onCreate read from the arguments.
                params.put("id_resto", restoId);
                return params;
            }

        };

        // Adding request to request queue

        AppController.getInstance().addToRequestQueue(strReq, "req_getListOrder");
    }

    /**
     * Stores the restaurant id under the key param1, which onCreate reads back into restoId;
     * unlike a constructor argument, the arguments Bundle is kept when the system re-creates the
     * fragment.
     */
    public static CashierOrderListFragment newInstance(String param1) {
        CashierOrderListFragment fragment = new CashierOrderListFragment();
        Bundle args = new Bundle();
        args.putString("param1", param1);

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            restoId = getArguments().getString("param1");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_cashier_order_list, container, false);
        refreshLayout = rootView.findViewById(R.id.srl);
        refreshLayout.setOnRefreshListener(this);
        recyclerView = rootView.findViewById(R.id.rv);
        statusText = rootView.findViewById(R.id.tv_status);

        // The spinner and the text are set before loadOrders, so they stay visible until a
        // callback clears them.
        refreshLayout.setRefreshing(true);
        statusText.setText("Loading order..");

        loadOrders();

        return rootView;
    }

}
