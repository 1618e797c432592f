/*
 * Lists, adds, edits and deletes the restaurant's payment cards on the back-end. The only copy
 * kept on the device is the in-memory list. onCreate reads the restaurant id from the local user
 * row, binds the RecyclerView to the shared cards list and starts loadCards. Every change runs the
 * same cycle: a dialog or confirmation, then a POST through the app-wide Volley queue behind one
 * non-cancelable progress dialog, then a fresh loadCards on success. The list is therefore rebuilt
 * to mirror the server rather than patched in place. Context-menu choices are resolved by position
 * against the same list the adapter draws.
 */
package net.weldevik.speedresto.update.ui.admin;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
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

import app.admin.card.CardAdminAdapter;
import app.admin.card.CardModel;
import net.weldevik.speedresto.R;
import net.weldevik.speedresto.app.ApiUrls;
import net.weldevik.speedresto.app.AppController;
import net.weldevik.speedresto.update.helper.SpeedRestoDbHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The restaurant's payment cards, the ones the cashier's pay dialogs offer (read from the same
 * URL_CARD_TAX_SERVICE list). The FAB adds a card; a long press offers Edit and Delete. Name and
 * charge percentage are entered in one dialog for both add and edit.
 */
public class HomeAdminCardActivity extends AppCompatActivity {

    private static final String TAG = HomeAdminCardActivity.class.getSimpleName();

    Toolbar toolbar;
    ProgressDialog progressDialog;
    TextView emptyText;
    /**
     * Restaurant id from the local user row, read once in onCreate; the list and save requests
     * send it, the delete request does not.
     */
    String idResto;
    /** Shared with the adapter, which reads context-menu rows from it. */
    final List<CardModel> cards = new ArrayList<>();
    CardAdminAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_admin_card);

        idResto = new SpeedRestoDbHelper(this).getUser().get("id_restaurant");

        toolbar = findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Cards");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // One progress dialog serves every request and only its message changes; being
        // non-cancelable, it blocks the screen until a listener or error listener hides it.
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        emptyText = findViewById(R.id.tvEmpty);

        RecyclerView recyclerView = findViewById(R.id.rv);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter holds this same list object, so loadCards clears and refills it in place and
        // then notifies the adapter.
        adapter = new CardAdminAdapter(this, cards);
        recyclerView.setAdapter(adapter);

        FloatingActionButton fab = findViewById(R.id.fab_add_card);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Null selects add mode: the dialog opens empty and saveCard later posts to the
                // add URL without an id.
                showCardDialog(null);
            }
        });

        loadCards();
    }

    /**
     * Replaces the list with the restaurant's cards. With no card the server sends one entry whose
     * id is "null" (it still carries the tax and service); that entry is skipped.
     */
    private void loadCards() {
        progressDialog.setMessage("Load cards ...");
        showProgress();
        StringRequest strReq = new StringRequest(Request.Method.POST, ApiUrls.URL_CARD_TAX_SERVICE, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d(TAG, "Load card response: " + response);
                // The progress dialog is hidden before parsing, so even a body that fails to parse
                // frees the screen; such a body only prints a stack trace and leaves the list as
                // it was.
                hideProgress();
                try {
                    JSONObject jObj = new JSONObject(response);
                    if (!jObj.getBoolean("error")) {
                        // Cleared only after the server reports success, so an error answer keeps
                        // the previous rows on screen.
                        cards.clear();
                        JSONArray arr = jObj.getJSONArray("kartu");
                        for (int i = 0; i < arr.length(); i++) {
                            JSONObject obj = arr.getJSONObject(i);
                            String id = obj.getString("id_kartu");
                            // An empty id is skipped like "null"; an array holding only the
                            // placeholder entry leaves cards empty, and the empty text is shown
                            // below.
                            if (id.equals("null") || id.equals("")) continue;
                            cards.add(new CardModel(id, obj.getString("nama_kartu"), obj.getString("charge")));
                        }
                        adapter.notifyDataSetChanged();
                        emptyText.setVisibility(cards.isEmpty() ? View.VISIBLE : View.GONE);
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
                Log.e(TAG, "Load card error: " + error.getMessage());
                // Any network or HTTP failure ends here; the list keeps its previous rows and
                // nothing is retried.
                Toast.makeText(getApplicationContext(),
                        "Please check your internet connection.", Toast.LENGTH_SHORT).show();
                hideProgress();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Volley calls getParams when it builds the POST body, so idResto is read at that
                // moment.
                Map<String, String> params = new HashMap<>();
                params.put("id_resto", idResto);
                return params;
            }
        };
        AppController.getInstance().addToRequestQueue(strReq, "req_listCardAdmin");
    }

    /**
     * Add (card null) or edit dialog. The SAVE button is replaced after show() so that a wrong
     * input keeps the dialog open.
     */
    private void showCardDialog(final CardModel card) {
        // Inflated without a parent because the dialog supplies the container through setView.
        View view = LayoutInflater.from(this).inflate(R.layout.view_add_card, null);
        final EditText nameField = view.findViewById(R.id.etCardName);
        final EditText chargeField = view.findViewById(R.id.etCharge);
        if (card != null) {
            nameField.setText(card.getName());
            // In edit mode the fields start with the card's stored name and charge text as the
            // server sent them.
            chargeField.setText(card.getCharge());
        }
        // The SAVE listener passed here is null and the real one is set below, since getButton
        // only returns the button once show() has run.
        final AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle(card == null ? "Add Card" : "Edit Card")
                .setView(view)
                .setPositiveButton("SAVE", null)
                .setNegativeButton("CANCEL", null)
                .show();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = nameField.getText().toString().trim();
                String charge = chargeField.getText().toString().trim();
                double rate;
                try {
                    // Unparsable text, including an empty field, becomes -1 so the range check
                    // rejects it; "2.5" gives 2.5 and passes, while "abc" gives -1 and "150" gives
                    // 150, and both fail.
                    rate = Double.parseDouble(charge);
                } catch (NumberFormatException e) {
                    rate = -1;
                }
                // Name is checked before charge, so at most one field error is set per click.
                if (name.equals("")) {
                    nameField.setError("Enter the card name");
                } else if (rate < 0 || rate > 100) {
                    chargeField.setError("Charge must be 0 to 100");
                } else {
                    // The dialog closes before the request starts, leaving the progress dialog as
                    // the only one on screen.
                    dialog.dismiss();
                    // The trimmed charge text is sent, not the parsed number, so "2.50" reaches
                    // the server as typed.
                    saveCard(card == null ? null : card.getId(), name, charge);
                }
            }
        });
    }

    /** Adds a card when id is null, otherwise changes that card; reloads the list on success. */
    private void saveCard(final String id, final String name, final String charge) {
        progressDialog.setMessage("Saving card ...");
        showProgress();
        // The same null test that picks the URL also decides in getParams whether id_kartu is
        // posted.
        String url = id == null ? ApiUrls.URL_ADD_CARD : ApiUrls.URL_EDIT_CARD;
        StringRequest strReq = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d(TAG, "Save card response: " + response);
                hideProgress();
                try {
                    JSONObject jObj = new JSONObject(response);
                    if (!jObj.getBoolean("error")) {
                        Toast.makeText(getApplicationContext(), "Card saved", Toast.LENGTH_SHORT).show();
                        // A successful save reloads the whole list rather than inserting or
                        // updating one row, so the rows match what the server stored.
                        loadCards();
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
                Log.e(TAG, "Save card error: " + error.getMessage());
                Toast.makeText(getApplicationContext(),
                        "Please check your internet connection.", Toast.LENGTH_SHORT).show();
                hideProgress();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("id_resto", idResto);
                // Only an edit carries the card id; an add leaves the key out entirely.
                if (id != null) params.put("id_kartu", id);
                params.put("nama_kartu", name);
                params.put("charge", charge);
                return params;
            }
        };
        AppController.getInstance().addToRequestQueue(strReq, "req_saveCardAdmin");
    }

    private void deleteCard(final CardModel card) {
        progressDialog.setMessage("Deleting card ...");
        showProgress();
        StringRequest strReq = new StringRequest(Request.Method.POST, ApiUrls.URL_DELETE_CARD, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d(TAG, "Delete card response: " + response);
                hideProgress();
                try {
                    JSONObject jObj = new JSONObject(response);
                    if (!jObj.getBoolean("error")) {
                        // The name comes from the model captured when the menu item was chosen,
                        // not from the reloaded list.
                        Toast.makeText(getApplicationContext(), "Success deleted " + card.getName(), Toast.LENGTH_SHORT).show();
                        loadCards();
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
                Log.e(TAG, "Delete card error: " + error.getMessage());
                Toast.makeText(getApplicationContext(),
                        "Please check your internet connection.", Toast.LENGTH_SHORT).show();
                hideProgress();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // Only the card id is posted; the restaurant id is not sent for a delete.
                params.put("id_kartu", card.getId());
                return params;
            }
        };
        AppController.getInstance().addToRequestQueue(strReq, "req_deleteCardAdmin");
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // CardAdminAdapter puts the row position in the item's order.
        int position = item.getOrder();
        // A position outside the list falls through to the default handling; this happens, for
        // example, when a reload shrank the list between the long press and the choice.
        if (position < 0 || position >= cards.size()) return super.onContextItemSelected(item);
        // The model is captured now, so the confirmation text and the later delete refer to this
        // card even if the list is reloaded meanwhile.
        final CardModel card = cards.get(position);
        if (item.getItemId() == R.id.pilihan_edit_card) {
            showCardDialog(card);
            return true;
        } else if (item.getItemId() == R.id.pilihan_hapus_card) {
            new AlertDialog.Builder(this)
                    .setTitle("Confirm")
                    .setMessage("Are you sure delete card " + card.getName() + "?")
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            deleteCard(card);
                        }
                    })
                    .setNegativeButton(android.R.string.no, null)
                    .show();
            return true;
        }
        // Menu items with other ids go to the default handling.
        return super.onContextItemSelected(item);
    }

    private void hideProgress() {
        // The isShowing check makes an extra hide harmless, for example the error listener after
        // the dialog has already closed.
        if (progressDialog.isShowing()) progressDialog.dismiss();
    }

    private void showProgress() {
        // The check avoids showing twice when a request starts while another still holds the
        // dialog, as in a save followed by its reload.
        if (!progressDialog.isShowing()) progressDialog.show();
    }
}
