/*
 * Fetches the promo history of the logged-in user's restaurant from the server and shows it as a
 * list or as an empty-state screen. onCreate sets up the toolbar, a non-cancelable progress dialog
 * and the local database helper, then calls resetContent. resetContent empties both content
 * containers and the shared promoList before loadPromoHistory posts the restaurant id. The Volley
 * success callback turns each JSON entry into a PromoHistoryItem appended to promoList. Both the
 * success and error callbacks hide the progress dialog and end in showList, which picks a layout
 * based on how many items were collected.
 */
package net.weldevik.speedresto.update.ui.admin;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import app.promo.history.PromoHistoryAdapter;
import app.promo.history.PromoHistoryItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.weldevik.speedresto.R;
import net.weldevik.speedresto.app.ApiUrls;
import net.weldevik.speedresto.app.AppController;
import net.weldevik.speedresto.update.helper.SpeedRestoDbHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PromoHistoryActivity extends AppCompatActivity {
    private static final String TAG = PromoHistoryActivity.class.getSimpleName();

    /**
     * Holds dynamically added views; it is only cleared here, never filled.
     */
    LinearLayout contentLinear;
    /**
     * Receives whichever section layout showList inflates, either the list or the empty state.
     */
    RelativeLayout contentRelative;

    ProgressDialog progressDialog;
    private SpeedRestoDbHelper dbHelper;
    /**
     * Shared between the response callback, which fills it, and showList, which reads its size and
     * hands it to the adapter.
     */
    List<PromoHistoryItem> promoList;
    RecyclerView recyclerView;

    Toolbar toolbar;

    /**
     * Clearing both the views and the list first means a repeated call does not stack a second
     * section layout or duplicate entries from the previous load.
     */
    private void resetContent() {
        contentLinear.removeAllViews();
        contentRelative.removeAllViews();
        promoList.clear();

        loadPromoHistory();
    }

    /**
     * A single fetched entry is enough for the RecyclerView layout; zero entries, including after
     * a failed request or a parse error before the first item, give the empty-state layout.
     */
    private void showList() {
        if(promoList.size() > 0) {
            LayoutInflater inflater = (LayoutInflater) getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            // The include container is passed only so the inflated root gets proper layout params;
            // attachToRoot is false, so the view is added explicitly below.
            View sectionView = inflater.inflate(R.layout.activity_home_admin_promo_history_not_empty, findViewById(R.id.layout_include_promo_history), false);
            sectionView.setLayoutParams(new RecyclerView.LayoutParams(
                    RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.MATCH_PARENT
            ));
            contentRelative.addView(sectionView);

            // The RecyclerView lives inside the section just inflated, so the activity-wide lookup
            // only finds it after addView above.
            recyclerView = findViewById(R.id.rv);
            LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
            recyclerView.setLayoutManager(layoutManager);

            PromoHistoryAdapter adapter = new PromoHistoryAdapter(this, promoList);
            recyclerView.setAdapter(adapter);
            // Long presses on rows open a context menu for this activity to handle.
            registerForContextMenu(recyclerView);
        } else {
            LayoutInflater inflater = (LayoutInflater) getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            View sectionView = inflater.inflate(R.layout.activity_home_admin_promo_history_empty, findViewById(R.id.layout_include_promo_history), false);
            sectionView.setLayoutParams(new RecyclerView.LayoutParams(
                    RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.MATCH_PARENT
            ));
            contentRelative.addView(sectionView);
        }
    }

    /**
     * The restaurant id comes from the user map in the local database; the request is
     * asynchronous, so the list is drawn later from inside the callbacks.
     */
    private void loadPromoHistory() {
        HashMap<String, String> user = dbHelper.getUser();
        final String idResto = user.get("id_restaurant");
        progressDialog.setMessage("Loading ...");
        showProgress();

        StringRequest formPostRequest = new StringRequest(Request.Method.POST, ApiUrls.URL_GET_LIST_PROMO_HISTORY,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG, "Load response: " + response);
                        hideProgress();
                        try {
                            JSONObject jObj = new JSONObject(response);
                            // A missing or non-boolean "error" key throws JSONException, which
                            // skips straight to the catch and then to showList with an empty list.
                            boolean error = jObj.getBoolean("error");

                            if (!error) {
                                // Every entry must carry all twelve string fields; a missing one
                                // throws midway, so entries parsed before it stay in promoList and
                                // the rest are dropped.
                                JSONArray promoHistories = (JSONArray) jObj.get("promo_history");
                                for(int i = 0; i < promoHistories.length(); i++) {
                                    JSONObject promoHistory = (JSONObject) promoHistories.get(i);
                                    String id_promo_history = promoHistory.getString("id_promo_history");
                                    String id_menu = promoHistory.getString("id_menu");
                                    String created = promoHistory.getString("created");
                                    String price_awal = promoHistory.getString("price_awal");
                                    String price_promo = promoHistory.getString("price_promo");
                                    String note_promo = promoHistory.getString("note_promo");
                                    String tgl_mulai_promo = promoHistory.getString("tgl_mulai_promo");
                                    String tgl_akhir_promo = promoHistory.getString("tgl_akhir_promo");
                                    String waktu_mulai_promo = promoHistory.getString("waktu_mulai_promo");
                                    String waktu_akhir_promo = promoHistory.getString("waktu_akhir_promo");
                                    String path_photo = promoHistory.getString("path_photo");
                                    String name_menu = promoHistory.getString("name_menu");

                                    promoList.add(new PromoHistoryItem(
                                            id_promo_history,
                                            id_menu,
                                            created,
                                            price_awal,
                                            price_promo,
                                            note_promo,
                                            tgl_mulai_promo,
                                            tgl_akhir_promo,
                                            waktu_mulai_promo,
                                            waktu_akhir_promo,
                                            path_photo,
                                            name_menu
                                    ));
                                }
                            } else {
                                // When the server reports an error, the user sees a generic
                                // connection message and the list stays empty.
                                String errorMsg = jObj.getString("error_msg");
                                Toast.makeText(getApplicationContext(),
                                        "Please check your internet connection.", Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Runs after success, server error and parse failure alike, so the screen
                        // always ends with either the list or the empty state.
                        showList();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network or HTTP failures also fall through to showList, which then shows the
                // empty state because the list was cleared before the request.
                Log.e(TAG, "Load Error: " + error.getMessage());
                Toast.makeText(getApplicationContext(),
                        "Please check your internet connection.", Toast.LENGTH_SHORT).show();
                hideProgress();
                showList();
            }
        }) {
            // Sent as form-encoded POST body parameters, using the id captured when the request
            // was built.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("id_resto", idResto);
                return params;
            }
        };
        // The tag identifies this request in the app-wide queue.
        AppController.getInstance().addToRequestQueue(formPostRequest, "req_getListPromoHistory");
    }

    /**
     * The isShowing check lets both callbacks call this without dismissing twice.
     */
    private void hideProgress() {
        if (progressDialog.isShowing())
            progressDialog.dismiss();
    }

    private void showProgress() {
        if (!progressDialog.isShowing())
            progressDialog.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_promo_history);

        toolbar = findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Promo History");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Calls the superclass back handling directly, so the toolbar arrow closes the
                // screen the same way the system back button does.
                PromoHistoryActivity.super.onBackPressed();
            }
        });

        progressDialog = new ProgressDialog(this);
        // Non-cancelable, so the user cannot dismiss the loading dialog while the request is still
        // in flight.
        progressDialog.setCancelable(false);

        dbHelper = new SpeedRestoDbHelper(getApplicationContext());

        HashMap<String, String> user = dbHelper.getUser();
        final String idResto = user.get("id_restaurant");

        // Must exist before resetContent below, which clears it, and before any response arrives.
        promoList = new ArrayList<>();
        contentLinear = findViewById(R.id.content_dinamic_linear);
        contentRelative = findViewById(R.id.content_dinamic_relative);

        resetContent();
    }
}
