/*
 * Shows the restaurant's tables in a four-column grid and lets the user change them through server
 * calls. The "is_admin" extra controls two things: whether the add button and hint appear, and
 * what the adapter allows. Every change goes through post. A success there calls loadTables, which
 * wipes the local table list, refills it from the server and redraws the grid, so the screen
 * always shows the server's state rather than a locally patched one. restoId comes from the stored
 * user and must be set before any request, because the add, edit and load parameters read it.
 */
package net.weldevik.speedresto.update.ui.admin;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

import app.admin.adapter.TableAdapter;
import app.model2.Table;
import net.weldevik.speedresto.R;
import net.weldevik.speedresto.app.ApiUrls;
import net.weldevik.speedresto.app.AppController;
import net.weldevik.speedresto.update.helper.SpeedRestoDbHelper;

/**
 * The table grid of the restaurant. Opened from the admin profile (extra "is_admin" true) a tap
 * renames a table or changes its status, a long press deletes it, and tables can be added; opened
 * from the waiter menu a tap or long press only changes the status. Status codes: "1" available,
 * "2" dirty, "3" booked. After every change the server list is written again to the local meja
 * table, which the waiter home reads.
 */
public class ManageTableActivity extends AppCompatActivity {

    /**
     * Tag for the change-response log line.
     */
    private static final String logTag = ManageTableActivity.class.getSimpleName();
    SpeedRestoDbHelper dbHelper;
    RecyclerView tableGrid;
    /**
     * False unless the caller passed "is_admin" true, so any other caller gets the waiter mode.
     */
    boolean isAdmin;
    String restoId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manage_table);
        isAdmin = getIntent().getBooleanExtra("is_admin", false);

        Toolbar toolbar = findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Manage Tables");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        dbHelper = new SpeedRestoDbHelper(this);
        // Needed by saveTable and loadTables, which both send it as id_resto.
        restoId = dbHelper.getUser().get("id_restaurant");

        tableGrid = findViewById(R.id.rv_table);
        // Four tables per row.
        tableGrid.setLayoutManager(new GridLayoutManager(this, 4));
        // Shows the local copy before the server list arrives.
        showTables();

        Button addButton = findViewById(R.id.btn_add_table);
        // Waiters cannot add tables, so the button is hidden for them; its listener is attached
        // either way.
        addButton.setVisibility(isAdmin ? View.VISIBLE : View.GONE);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTableDialog(null);
            }
        });
        if (isAdmin) {
            ((TextView) findViewById(R.id.tv_table_hint)).setText(
                    "Tap a table to rename it or change its status, long press to delete it.");
        }

        // Refreshes from the server; on failure the local grid stays as it was.
        loadTables();
    }

    /** The grid shows the local tables; the adapter edits when opened by the admin. */
    private void showTables() {
        // A new adapter on each redraw, given the freshly read list and the mode.
        tableGrid.setAdapter(new TableAdapter(this, dbHelper.getTables(), isAdmin));
    }

    /** Called by TableAdapter when the admin taps a table. */
    public void openEditDialog(Table table) {
        showTableDialog(table);
    }

    /** One dialog for both: table null adds a table, otherwise renames it and sets its status. */
    private void showTableDialog(final Table table) {
        View view = getLayoutInflater().inflate(R.layout.dialog_table, null);
        final EditText nameField = view.findViewById(R.id.et_table_name);
        final RadioGroup statusGroup = view.findViewById(R.id.rg_table_status);
        if (table != null) {
            nameField.setText(table.getName());
            // "2" selects dirty and "3" booked; any other value, including null, selects
            // available, because the string literal is the receiver of equals.
            statusGroup.check("2".equals(table.getStatus()) ? R.id.rb_status_dirty
                    : "3".equals(table.getStatus()) ? R.id.rb_status_booked : R.id.rb_status_available);
        }

        new AlertDialog.Builder(this)
                .setTitle(table == null ? "Add Table" : "Edit Table")
                .setView(view)
                .setPositiveButton("Save", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String name = nameField.getText().toString().trim();
                        if (name.isEmpty()) {
                            Toast.makeText(ManageTableActivity.this, "Please fill the table name.", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        int checked = statusGroup.getCheckedRadioButtonId();
                        // Any other id, such as -1 when no button is checked, gives status "1".
                        // For example, picking booked sends "3".
                        String status = checked == R.id.rb_status_dirty ? "2" : checked == R.id.rb_status_booked ? "3" : "1";
                        // A null id makes saveTable use the add endpoint.
                        saveTable(table == null ? null : table.getId(), name, status);
                    }
                })
                .setNegativeButton("Cancel", null)
                .show();
    }

    /** Called by TableAdapter's status dialog with "1", "2" or "3". */
    public void updateTableStatus(int id, String name, String status) {
        // The int id becomes text, so this always takes the edit path with the current name.
        saveTable(String.valueOf(id), name, status);
    }

    /** Called by DeleteClickListener once the deletion is confirmed. */
    public void deleteTable(final String id) {
        // Deletion sends only id_table, with no restaurant id.
        Map<String, String> params = new HashMap<>();
        params.put("id_table", id);
        post(ApiUrls.URL_DELETE_TABLE, params, "Table deleted.");
    }

    /** Adds a table when id is null, otherwise changes its name and status. */
    private void saveTable(String id, String name, String status) {
        Map<String, String> params = new HashMap<>();
        params.put("id_resto", restoId);
        // Adds carry no id; edits name the table to change.
        if (id != null) params.put("id_table", id);
        params.put("nama_table", name);
        params.put("status", status);
        // Add and edit share the same parameters apart from id_table.
        post(id == null ? ApiUrls.URL_ADD_TABLE : ApiUrls.URL_EDIT_TABLE, params, "Table saved.");
    }

    /** Posts a change; on success the tables are reloaded from the server. */
    private void post(String url, final Map<String, String> params, final String doneMessage) {
        // The same path serves add, edit, status change and delete; only the URL, parameters and
        // success text differ.
        StringRequest strReq = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d(logTag, "Table change response: " + response);
                try {
                    JSONObject jObj = new JSONObject(response);
                    if (!jObj.getBoolean("error")) {
                        Toast.makeText(getApplicationContext(), doneMessage, Toast.LENGTH_SHORT).show();
                        // Reloads the whole list from the server instead of patching the local
                        // row.
                        loadTables();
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
                Toast.makeText(getApplicationContext(), "Please check your internet connection.", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Returns the map built by the caller, captured when the request was created.
                return params;
            }
        };
        AppController.getInstance().addToRequestQueue(strReq, "req_changeTable");
    }

    /** Replaces the local meja table with the server's list, then redraws the grid. */
    private void loadTables() {
        StringRequest strReq = new StringRequest(Request.Method.POST, ApiUrls.URL_GET_TABLE, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jObj = new JSONObject(response);
                    if (!jObj.getBoolean("error")) {
                        // The array key is "Table", with a capital T.
                        JSONArray tableArray = jObj.getJSONArray("Table");
                        // Cleared only after the array was found; a bad row later in the loop
                        // leaves a partly filled table and no redraw.
                        dbHelper.deleteTables();
                        for (int i = 0; i < tableArray.length(); i++) {
                            JSONObject tableObj = tableArray.getJSONObject(i);
                            Table table = new Table();
                            table.setId(tableObj.getString("id_table"));
                            table.setName(tableObj.getString("nama_table"));
                            // Status is kept as text ("1", "2" or "3"), the form the dialog
                            // compares against.
                            table.setStatus(tableObj.getString("status"));
                            dbHelper.insertTable(table);
                        }
                        // Redraws from the rewritten local table.
                        showTables();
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
                Toast.makeText(getApplicationContext(), "Please check your internet connection.", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("id_resto", restoId);
                return params;
            }
        };
        AppController.getInstance().addToRequestQueue(strReq, "req_getTable");
    }
}
