/*
 * Lists the sales of one promotion and totals their income and quantity. onCreate reads the
 * promotion id and unit price from the launching intent, then loadTransactions posts the id. Each
 * returned row's quantity is multiplied by that price, added to the running total fields and
 * stored in the transactions list. After a reply, showTotals fills the summary card and
 * showTransactions switches between the list, empty and loading containers. A network failure
 * hides all three and offers a retry through a snackbar.
 */
package net.weldevik.speedresto.update.ui.admin;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import promotions.PromoAdapter;
import promotions.PromoTransaction;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.snackbar.Snackbar;

import java.text.NumberFormat;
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

public class HomeAdminPromoTransactionActivity extends AppCompatActivity {

    Toolbar toolbar;
    List<PromoTransaction> transactions;
    RecyclerView recyclerView;
    String promoId;
    /**
     * Unit price from the intent, multiplied by each row's quantity. It stays 0 when the intent
     * has no extras.
     */
    int price;
    LinearLayout emptyContainer, loadingContainer;
    CardView totalCard;
    /**
     * Running sum across all rows of the latest reply, reset at the start of each load.
     */
    int totalIncome;
    int totalQuantity = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without extras, promoId stays null and price stays 0. With extras, a price extra that is
        // missing or not a whole number makes Integer.valueOf throw NumberFormatException here in
        // onCreate.
        if(getIntent().getExtras() != null) {
            promoId = getIntent().getStringExtra("id");
            price = Integer.valueOf(getIntent().getStringExtra("price"));
        }
        transactions = new ArrayList<>();
        setContentView(R.layout.activity_home_admin_promo_transaction);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        totalCard = (CardView) findViewById(R.id.card_total);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Transaction List");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        emptyContainer = findViewById(R.id.empty_container);
        loadingContainer = findViewById(R.id.loading_container);
        recyclerView = findViewById(R.id.rv);
        loadTransactions();
    }

    private void loadTransactions(){
        // Totals restart from zero on every load, including a retry, so they reflect only the
        // reply being parsed.
        totalIncome = 0;
        totalQuantity = 0;
        loadingContainer.setVisibility(View.VISIBLE);
        StringRequest strReq = new StringRequest(
                Request.Method.POST,
                ApiUrls.URL_PROMO_HISTORY,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        Log.d("result", "Load promo response: " + response);
                        try {
                            JSONObject jObj = new JSONObject(response);
                            boolean error = jObj.getBoolean("error");
                            if (!error) {
                                JSONArray transactionArray = (JSONArray) jObj.get("transaction");
                                for(int i=0; i <transactionArray.length(); i++){
                                    JSONObject obj = (JSONObject) transactionArray.get(i);
                                    // The subtotal is the intent price times this row's quantity;
                                    // for example, price 15000 and qty 3 give 45000. It is added
                                    // to totalIncome and stored as text in the row.
                                    int subTotal = price * obj.getInt("qty");
                                    totalIncome = totalIncome + subTotal;
                                    totalQuantity = totalQuantity + obj.getInt("qty");
                                    transactions.add(new PromoTransaction(
                                            obj.getString("id_transaction"),
                                            obj.getString("qty"),
                                            obj.getString("created"),
                                            String.valueOf(subTotal),
                                            obj.getString("type")
                                    ));
                                }
                                // The summary card appears only after a reply without an error
                                // flag; an error reply leaves it in its previous state.
                                showTotals();
                            } else {
                                String errorMsg = jObj.getString("error_msg");
                                Toast.makeText(getApplicationContext(),
                                        errorMsg, Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Runs after every reply, even an error or a parse failure, so the loading
                        // view is hidden and either the list or the empty view is shown.
                        showTransactions();
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(getApplicationContext(),
                        "Please check your internet connection.", Toast.LENGTH_SHORT).show();
                // All three containers are hidden so that only the snackbar remains. RETRY calls
                // loadTransactions, which shows the loading view again.
                loadingContainer.setVisibility(View.GONE);
                recyclerView.setVisibility(View.GONE);
                emptyContainer.setVisibility(View.GONE);
                // Indefinite length keeps the retry action available until the user taps it.
                Snackbar snackbar = Snackbar.make(findViewById(R.id.container),
                        "Something wrong happen", Snackbar.LENGTH_INDEFINITE);
                snackbar.setAction("RETRY", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        loadTransactions();
                    }
                });
                snackbar.getView().setBackgroundColor(getResources().getColor(R.color.colorPrimaryDark));
                snackbar.setActionTextColor(getResources().getColor(R.color.white));
                snackbar.show();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                // Posting parameters to the promo history url
                Map<String, String> params = new HashMap<String, String>();
                // promoId is null when the intent had no extras.
                params.put("id_promo", promoId);
                return params;
            }
        };
        AppController.getInstance().addToRequestQueue(strReq, "req_getPromoHistory");
    }

    /**
     * Chooses between the list and the empty message by the list's size, and hides the loading
     * view in both cases. A new adapter and layout manager are set on every call.
     */
    private void showTransactions(){
        if(transactions.size() > 0){
            recyclerView.setVisibility(View.VISIBLE);
            emptyContainer.setVisibility(View.GONE);
            loadingContainer.setVisibility(View.GONE);
            PromoAdapter promoAdapter = new PromoAdapter(this, transactions);
            RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
            recyclerView.setLayoutManager(mLayoutManager);
            recyclerView.setAdapter(promoAdapter);
        }else{
            recyclerView.setVisibility(View.GONE);
            emptyContainer.setVisibility(View.VISIBLE);
            loadingContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Income is formatted with German digit grouping, so 1234567 shows as 1.234.567. Quantity is
     * shown as plain text after a label.
     */
    private void showTotals(){
        totalCard.setVisibility(View.VISIBLE);
        TextView income = (TextView)findViewById(R.id.tv_income);
        TextView quantity = (TextView)findViewById(R.id.tv_qty);

        income.setText(String.valueOf(NumberFormat.getIntegerInstance(Locale.GERMAN)
                .format(totalIncome)));

        quantity.setText("Total quantity  : " + String.valueOf(totalQuantity));
    }

}
