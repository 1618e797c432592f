/*
 * Shows the restaurant's menu categories from the local database, lets the user add one or rename
 * or hide one through a single dialog, and fetches the server's list to replace the local copy.
 * Each change is posted to the server first. Only a success response writes the change to the
 * local table, and then the list is redrawn from that table. restoId is read once in onCreate from
 * the stored user and is sent as id_resto by every request, so it must be set before any request
 * is queued. A stored status of 0 marks a hidden category and 1 a visible one.
 */
package net.weldevik.speedresto.update.ui.admin;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.admin.adapter.CategoryAdapter;
import app.model2.Category;
import net.weldevik.speedresto.R;
import net.weldevik.speedresto.app.ApiUrls;
import net.weldevik.speedresto.app.AppController;
import net.weldevik.speedresto.update.helper.SpeedRestoDbHelper;

/**
 * Lists the menu categories of the restaurant, adds one, and renames or hides one (status "0").
 * The local category table follows every change, and RESULT_OK tells the menu screens to reload.
 */
public class ManageCategoryActivity extends AppCompatActivity {

    /**
     * Tag for the save-response log line.
     */
    private static final String logTag = ManageCategoryActivity.class.getSimpleName();
    SpeedRestoDbHelper dbHelper;
    RecyclerView categoryList;
    /**
     * The list last read from the local table; showCategories replaces it on every redraw.
     */
    List<Category> categories;
    /**
     * Read once from the stored user; each request's getParams sends it as id_resto.
     */
    String restoId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manage_category);

        Toolbar toolbar = findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);
        // Not null here, because setSupportActionBar has just installed the toolbar.
        getSupportActionBar().setTitle("Menu Categories");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        dbHelper = new SpeedRestoDbHelper(this);
        // Set before loadCategories below, since that request's getParams reads it.
        restoId = dbHelper.getUser().get("id_restaurant");

        categoryList = findViewById(R.id.rv_category);
        categoryList.setLayoutManager(new LinearLayoutManager(this));
        // Draws the local copy at once, so the list shows before the server answers;
        // loadCategories then overwrites it.
        showCategories();

        Button addButton = findViewById(R.id.btn_add_category);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCategoryDialog(null);
            }
        });

        // Refreshes from the server; on a network error the local copy stays on screen.
        loadCategories();
    }

    /** A new adapter each time, so no recycled row keeps the grey of a hidden category. */
    private void showCategories() {
        // Re-reads the table so changes written by saveCategory or loadCategories appear.
        categories = dbHelper.getCategories();
        categoryList.setAdapter(new CategoryAdapter(this, categories));
    }

    /** Called by CategoryAdapter when a row is tapped. */
    public void openEditDialog(Category item) {
        showCategoryDialog(item);
    }

    /** One dialog for both: item null adds a category, otherwise renames or hides that one. */
    private void showCategoryDialog(final Category item) {
        // Inflated without a parent because the AlertDialog supplies the container.
        View view = getLayoutInflater().inflate(R.layout.dialog_category, null);
        final EditText nameField = view.findViewById(R.id.et_category_name);
        final CheckBox hiddenBox = view.findViewById(R.id.cb_category_hidden);
        if (item == null) {
            // The hidden checkbox stays unchecked, so a new category is always saved with status
            // 1.
            hiddenBox.setVisibility(View.GONE);
        } else {
            nameField.setText(item.getLabel());
            // A category counts as hidden only when its size field is 0; any other value, such as
            // 1, leaves the box clear.
            hiddenBox.setChecked(item.getSize() == 0);
        }

        new AlertDialog.Builder(this)
                .setTitle(item == null ? "Add Category" : "Edit Category")
                .setView(view)
                .setPositiveButton("Save", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Trimming makes a name of only spaces count as empty.
                        String name = nameField.getText().toString().trim();
                        if (name.isEmpty()) {
                            Toast.makeText(ManageCategoryActivity.this, "Please fill the category name.", Toast.LENGTH_SHORT).show();
                            // The dialog still closes on Save, so the typed name is dropped and
                            // nothing is posted.
                            return;
                        }
                        // Checked gives status 0 (hidden) and unchecked gives 1; for example, an
                        // unchecked box saves "Drinks" with status 1.
                        saveCategory(item, name, hiddenBox.isChecked() ? 0 : 1);
                    }
                })
                .setNegativeButton("Cancel", null)
                .show();
    }

    /**
     * Posts the category (with id_kategori when editing) and, once the server agrees, writes it
     * to the local table and marks the result as changed.
     */
    private void saveCategory(final Category item, final String name, final int status) {
        // A null item means add, so there is no id yet; otherwise the edit endpoint is used.
        StringRequest strReq = new StringRequest(Request.Method.POST,
                item == null ? ApiUrls.URL_ADD_CATEGORY : ApiUrls.URL_EDIT_CATEGORY, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d(logTag, "Save category response: " + response);
                try {
                    JSONObject jObj = new JSONObject(response);
                    if (!jObj.getBoolean("error")) {
                        // When editing, the same object held in categories is changed in place,
                        // and showCategories then reloads it from the table.
                        Category saved = item == null ? new Category() : item;
                        saved.setLabel(name);
                        saved.setSize(status);
                        if (item == null) {
                            // A new category takes the id the server assigned. If id_kategori is
                            // missing, a JSONException skips the insert and the result code.
                            saved.setIndex(jObj.getInt("id_kategori"));
                            dbHelper.insertCategory(saved);
                        } else {
                            dbHelper.updateCategory(saved);
                        }
                        // Stays RESULT_OK for the rest of the screen's life, even if later saves
                        // fail.
                        setResult(RESULT_OK);
                        showCategories();
                        Toast.makeText(getApplicationContext(), "Category saved.", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getApplicationContext(), jObj.getString("error_msg"), Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    // A response that is not valid JSON is only logged; the user sees no message.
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
                // Only edits carry id_kategori, which tells the server which row to change.
                if (item != null) params.put("id_kategori", String.valueOf(item.getIndex()));
                params.put("kategori", name);
                params.put("status", String.valueOf(status));
                return params;
            }
        };
        // The tag names this request in the app's shared Volley queue.
        AppController.getInstance().addToRequestQueue(strReq, "req_saveCategory");
    }

    /** Replaces the local categories with the server's list, then redraws it. */
    private void loadCategories() {
        StringRequest strReq = new StringRequest(Request.Method.POST, ApiUrls.URL_CATEGORY, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jObj = new JSONObject(response);
                    if (!jObj.getBoolean("error")) {
                        // Read before the local rows are deleted, so a response without "kategori"
                        // leaves the local table untouched.
                        JSONArray catArray = jObj.getJSONArray("kategori");
                        // From here a bad row throws mid-loop, leaving the rows before it inserted
                        // and the screen not redrawn.
                        dbHelper.deleteCategories();
                        for (int i = 0; i < catArray.length(); i++) {
                            JSONObject catObj = catArray.getJSONObject(i);
                            Category item = new Category();
                            item.setLabel(catObj.getString("kategori"));
                            item.setIndex(catObj.getInt("id_kategori"));
                            // The server's status, 0 or 1, is kept in the size field, which the
                            // dialog reads back.
                            item.setSize(catObj.getInt("status"));
                            dbHelper.insertCategory(item);
                        }
                        showCategories();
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
        AppController.getInstance().addToRequestQueue(strReq, "req_getCategory");
    }
}
