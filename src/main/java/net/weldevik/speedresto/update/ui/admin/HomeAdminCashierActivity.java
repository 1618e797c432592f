/*
 * Lists the restaurant's cashiers from the back-end and deletes them; adding and editing happen in
 * separate form screens started for result. onCreate reads the restaurant id from the local user
 * row, binds the RecyclerView to the shared cashiers list and loads it. Every change ends with
 * loadCashiers rebuilding the list from the server. That happens directly after a successful
 * delete, or in onActivityResult when a form returns RESULT_OK. All requests go through the
 * app-wide Volley queue behind one non-cancelable progress dialog.
 */
package net.weldevik.speedresto.update.ui.admin;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.cashier.CashierAdapter;
import app.cashier.CashierItem;
import net.weldevik.speedresto.R;
import net.weldevik.speedresto.app.ApiUrls;
import net.weldevik.speedresto.app.AppController;
import net.weldevik.speedresto.update.helper.SpeedRestoDbHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The restaurant's cashiers. The FAB opens HomeAdminCashierAddActivity (request 1); a long press
 * offers Edit (HomeAdminCashierEditActivity, request 2) and Delete. The list is reloaded from the
 * server after a delete and whenever a form returns RESULT_OK.
 */
public class HomeAdminCashierActivity extends AppCompatActivity {

    private static final String TAG = HomeAdminCashierActivity.class.getSimpleName();
    /**
     * The two request codes are told apart only to check that a result came from one of this
     * screen's forms; both lead to the same reload.
     */
    static final int REQUEST_ADD_CASHIER = 1;
    static final int REQUEST_EDIT_CASHIER = 2;

    Toolbar toolbar;
    ProgressDialog progressDialog;
    TextView emptyText;
    /**
     * Restaurant id from the local user row, read once; the list request and the add form get it,
     * the delete request does not.
     */
    String idResto;
    /** Shared with the adapter, which reads context-menu rows from it. */
    final List<CashierItem> cashiers = new ArrayList<>();
    CashierAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_admin_cashier);

        idResto = new SpeedRestoDbHelper(this).getUser().get("id_restaurant");

        toolbar = findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Cashiers");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        emptyText = findViewById(R.id.tvEmpty);

        RecyclerView recyclerView = findViewById(R.id.rv);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter draws this same list, so loadCashiers refills it in place and then notifies.
        adapter = new CashierAdapter(this, cashiers);
        recyclerView.setAdapter(adapter);

        FloatingActionButton fab = findViewById(R.id.fab_add_cashier);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(HomeAdminCashierActivity.this, HomeAdminCashierAddActivity.class);
                // The add form receives the restaurant id as an extra.
                intent.putExtra("id_resto", idResto);
                startActivityForResult(intent, REQUEST_ADD_CASHIER);
            }
        });

        loadCashiers();
    }

    /** Replaces the list with the server's cashiers of this restaurant. */
    private void loadCashiers() {
        progressDialog.setMessage("Load cashiers ...");
        showProgress();
        StringRequest strReq = new StringRequest(Request.Method.POST, ApiUrls.URL_LIST_CASHIER, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d(TAG, "Load cashier response: " + response);
                // Hidden before parsing, so a body that fails to parse still frees the screen; the
                // list is then left as it was.
                hideProgress();
                try {
                    JSONObject jObj = new JSONObject(response);
                    if (!jObj.getBoolean("error")) {
                        // The old rows are dropped only after the server reports success.
                        cashiers.clear();
                        JSONArray arr = jObj.getJSONArray("cashier");
                        for (int i = 0; i < arr.length(); i++) {
                            JSONObject obj = arr.getJSONObject(i);
                            cashiers.add(new CashierItem(obj.getString("id_cashier"),
                                    obj.getString("name"), obj.getString("email")));
                        }
                        adapter.notifyDataSetChanged();
                        // An empty array shows the empty text instead of a blank list.
                        emptyText.setVisibility(cashiers.isEmpty() ? View.VISIBLE : View.GONE);
                    } else {
                        Toast.makeText(getApplicationContext(), jObj.getString("error_msg"), Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "Load cashier error: " + error.getMessage());
                Toast.makeText(getApplicationContext(),
                        "Please check your internet connection.", Toast.LENGTH_SHORT).show();
                // On failure the list keeps its previous rows and nothing is retried.
                hideProgress();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("id_resto", idResto);
                return params;
            }
        };
        AppController.getInstance().addToRequestQueue(strReq, "req_listCashierAdmin");
    }

    private void deleteCashier(final CashierItem cashier) {
        progressDialog.setMessage("Deleting cashier ...");
        showProgress();
        StringRequest strReq = new StringRequest(Request.Method.POST, ApiUrls.URL_DELETE_CASHIER, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d(TAG, "Delete cashier response: " + response);
                hideProgress();
                try {
                    JSONObject jObj = new JSONObject(response);
                    if (!jObj.getBoolean("error")) {
                        Toast.makeText(getApplicationContext(), "Success deleted " + cashier.getName(), Toast.LENGTH_SHORT).show();
                        // The list is rebuilt from the server after a delete rather than removing
                        // the row locally.
                        loadCashiers();
                    } else {
                        Toast.makeText(getApplicationContext(), jObj.getString("error_msg"), Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "Delete cashier error: " + error.getMessage());
                Toast.makeText(getApplicationContext(),
                        "Please check your internet connection.", Toast.LENGTH_SHORT).show();
                hideProgress();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // Only the cashier id is posted for a delete.
                params.put("id_cashier", cashier.getId());
                return params;
            }
        };
        AppController.getInstance().addToRequestQueue(strReq, "req_deleteCashierAdmin");
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // CashierAdapter puts the row position in the item's order.
        int position = item.getOrder();
        // A position outside the list, such as after a reload shrank it before the choice was
        // made, falls through to the default handling.
        if (position < 0 || position >= cashiers.size()) return super.onContextItemSelected(item);
        // The item is captured now, so the confirmation and the delete use this cashier even if
        // the list reloads meanwhile.
        final CashierItem cashier = cashiers.get(position);
        if (item.getItemId() == R.id.pilihan_edit_cashier) {
            Intent intent = new Intent(this, HomeAdminCashierEditActivity.class);
            // The edit form receives the row's current id, name and email as extras.
            intent.putExtra("id_cashier", cashier.getId());
            intent.putExtra("name", cashier.getName());
            intent.putExtra("email", cashier.getEmail());
            startActivityForResult(intent, REQUEST_EDIT_CASHIER);
            return true;
        } else if (item.getItemId() == R.id.pilihan_hapus_cashier) {
            new AlertDialog.Builder(this)
                    .setTitle("Confirm")
                    .setMessage("Are you sure delete cashier " + cashier.getName() + "?")
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            deleteCashier(cashier);
                        }
                    })
                    .setNegativeButton(android.R.string.no, null)
                    .show();
            return true;
        }
        // Menu items with other ids go to the default handling.
        return super.onContextItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A form left with back or the toolbar arrow gives RESULT_CANCELED, so the list is not
        // reloaded.
        if ((requestCode == REQUEST_ADD_CASHIER || requestCode == REQUEST_EDIT_CASHIER) && resultCode == RESULT_OK) {
            loadCashiers();
        }
    }

    private void hideProgress() {
        // The check makes a repeated hide harmless.
        if (progressDialog.isShowing()) progressDialog.dismiss();
    }

    private void showProgress() {
        // The check avoids showing the dialog twice, for example when a delete's reload starts
        // right after the delete.
        if (!progressDialog.isShowing()) progressDialog.show();
    }
}
