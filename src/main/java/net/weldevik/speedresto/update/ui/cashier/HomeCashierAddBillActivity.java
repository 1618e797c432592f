/*
 * Lets the cashier choose bills to collect and hands them back to the calling screen. Two tabs
 * host fragments that list either tables with open bills or unpaid bills. A table tap calls
 * loadBillsByTable, which fills tableBills and swaps the fragment container for a panel listing
 * that table's bills. Whether one bill is tapped or "add all" is used, addBills sends the bills
 * one at a time to URL_ADD_BILL_TMP. Each bill the server accepts is collected in picked. When the
 * sequence ends or a network error stops it, returnPicked packs picked into the result intent and
 * closes the screen. The progress dialog stays up for the whole sequence.
 */
package net.weldevik.speedresto.update.ui.cashier;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.cashier.bill.BillAddAdapter;
import app.cashier.bill.BillItem;
import net.weldevik.speedresto.R;
import net.weldevik.speedresto.app.ApiUrls;
import net.weldevik.speedresto.app.AppController;
import net.weldevik.speedresto.update.helper.SpeedRestoDbHelper;
import net.weldevik.speedresto.update.ui.cashier2.CashierOrderByTableFragment;
import net.weldevik.speedresto.update.ui.cashier2.CashierUnpaidOrderFragment;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The cashier picks the bills to collect: open bills by table (a tap lists that table's bills) or
 * the unpaid list. Each picked bill is put in the cashier's bill list on the server
 * (URL_ADD_BILL_TMP), which the next payment settles, and is returned to the caller: result 545454
 * with single extras for one bill, 545455 with String[] extras for several.
 */
public class HomeCashierAddBillActivity extends AppCompatActivity {

    /**
     * Result code for exactly one accepted bill, sent with scalar extras.
     */
    public static final int RESULT_ONE_BILL = 545454;
    /**
     * Result code for two or more accepted bills, each extra being an array with one entry per
     * bill.
     */
    public static final int RESULT_SEVERAL_BILLS = 545455;

    /**
     * Read from the stored user in onCreate; both are sent with every request.
     */
    String cashierId, restaurantId;
    /**
     * Not cancelable, so it stays until a response handler or returnPicked dismisses it.
     */
    ProgressDialog progressDialog;
    /**
     * container hosts the tab fragment and tablePanel lists one table's bills; the code shows one
     * of the two at a time.
     */
    View container, tablePanel;
    TextView tableText;
    RecyclerView tableBillList;
    Button addAllButton;

    /** Open bills of the table tapped last, shown with BillAddAdapter. */
    final List<BillItem> tableBills = new ArrayList<>();
    /** Bills the server accepted into the cashier's list, returned on finish. */
    final List<BillItem> picked = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_cashier_add_bill);

        Toolbar toolbar = findViewById(R.id.tool_bar);
        toolbar.setTitle("Add Bill");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        HashMap<String, String> user = new SpeedRestoDbHelper(getApplicationContext()).getUser();
        restaurantId = user.get("id_restaurant");
        cashierId = user.get("id_cashier");

        progressDialog = new ProgressDialog(this);
        // Back cannot dismiss it while a request is pending.
        progressDialog.setCancelable(false);

        container = findViewById(R.id.container);
        tablePanel = findViewById(R.id.layout_table_bills);
        tableText = findViewById(R.id.tv_table);
        tableBillList = findViewById(R.id.rv_table_bills);
        tableBillList.setLayoutManager(new LinearLayoutManager(this));
        addAllButton = findViewById(R.id.btn_add_all);
        addAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes a copy, so a later loadBillsByTable clearing tableBills cannot change the
                // bills being added.
                addBills(new ArrayList<>(tableBills));
            }
        });

        TabLayout tabs = findViewById(R.id.tabs);
        // Tab order matches showTab: position 0 is by table, 1 is unpaid.
        tabs.addTab(tabs.newTab().setText("By Table"));
        tabs.addTab(tabs.newTab().setText("Unpaid"));
        tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                showTab(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                // Reselecting reloads the tab with a new fragment and closes any open table panel.
                showTab(tab.getPosition());
            }
        });
        // The first addTab selected tab 0 before the listener existed, so the first fragment is
        // shown here.
        showTab(0);
    }

    /** Tab 0: tables with open bills; tab 1: the unpaid list. A fresh fragment each time. */
    private void showTab(int position) {
        // Switching tabs always returns from a table panel to the fragment view.
        tablePanel.setVisibility(View.GONE);
        container.setVisibility(View.VISIBLE);
        Fragment fragment = position == 0
                ? CashierOrderByTableFragment.newInstance(restaurantId, cashierId)
                : CashierUnpaidOrderFragment.newInstance(restaurantId, cashierId);
        // Replace, not add, so only one fragment is ever in the container.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
    }

    /**
     * Lists the open bills of one table (called by TransactionAdapter on a table tap): the unpaid
     * bills this cashier may take, filtered by the table id.
     */
    public void loadBillsByTable(final String tableId) {
        progressDialog.setMessage("Load bill ...");
        progressDialog.show();

        // The server returns every unpaid bill for this cashier; the table filter is applied
        // locally below.
        StringRequest strReq = new StringRequest(Request.Method.POST, ApiUrls.BILL_LIST_URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("add bill", "Load table bills response: " + response);
                // Dismissed before parsing, so a malformed response cannot leave the dialog up.
                progressDialog.dismiss();
                try {
                    JSONObject jObj = new JSONObject(response);
                    if (jObj.getBoolean("error")) {
                        Toast.makeText(getApplicationContext(), jObj.getString("error_msg"), Toast.LENGTH_LONG).show();
                        return;
                    }
                    // Cleared only after the error check, so a server error keeps the previous
                    // table's bills.
                    tableBills.clear();
                    JSONArray rows = jObj.getJSONArray("transaction");
                    for (int i = 0; i < rows.length(); i++) {
                        JSONObject row = rows.getJSONObject(i);
                        // optString yields "" for a row without id_table, so such a row never
                        // matches a non-empty tableId.
                        if (tableId.equals(row.optString("id_table"))) {
                            tableBills.add(toBill(row));
                        }
                    }
                    showTableBills();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("add bill", "Load table bills Error: " + error.getMessage());
                Toast.makeText(getApplicationContext(), "Please check your internet connection.", Toast.LENGTH_SHORT).show();
                progressDialog.dismiss();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("id_resto", restaurantId);
                params.put("id_cashier", cashierId);
                return params;
            }
        };
        AppController.getInstance().addToRequestQueue(strReq, "req_getTableBills");
    }

    /** A BILL_LIST_URL row in the field order CashierBillFragment gives BillItem. */
    private static BillItem toBill(JSONObject row) throws JSONException {
        // Any missing key throws, which stops the loop in loadBillsByTable with tableBills partly
        // filled and the panel not shown. The constructor takes tax before service.
        return new BillItem(row.getString("id_transaction"), row.getString("id_user"), row.getString("noTable"),
                row.getDouble("total_bill"), row.getString("status"), row.getString("date"),
                row.getDouble("tax"), row.getDouble("service"), row.getDouble("disc"),
                row.getString("tunai"), row.getString("kartu"), row.getString("kembali"), row.getString("id_kartu"),
                row.getDouble("grand_bill"), row.getString("metode_booking"), row.getString("delivery_date"),
                row.getString("delivery_time"), row.getString("delivery_address"));
    }

    private void showTableBills() {
        // With no match, the fragment stays visible and only a message appears.
        if (tableBills.isEmpty()) {
            Toast.makeText(getApplicationContext(), "This table has no open bill.", Toast.LENGTH_SHORT).show();
            return;
        }
        // Takes the table number from the first bill, since all rows were filtered to the same
        // table id.
        tableText.setText("Table " + tableBills.get(0).getTableNo() + ": " + tableBills.size()
                + " bill(s). Tap a bill to add it.");
        // BillAddAdapter calls insertBill when a row is tapped.
        tableBillList.setAdapter(new BillAddAdapter(this, tableBills));
        container.setVisibility(View.GONE);
        tablePanel.setVisibility(View.VISIBLE);
    }

    /**
     * Adds one bill (a tap in BillAddAdapter or in the unpaid list's BillAdapter). The values come
     * in BillItem's order; idx is the tapped row.
     */
    public void insertBill(int idx, String id, String userId, String tableNo, double subtotal, String status,
                           String date, double service, double tax, double discount, String cash,
                           String card, String change, String cardId, double total, String bookingMethod,
                           String deliveryDate, String deliveryTime, String deliveryAddress) {
        // A list of one, so a single bill follows the same sequential path as "add all".
        List<BillItem> one = new ArrayList<>();
        // insertBill receives service before tax, and the two are swapped here to match the
        // constructor order.
        one.add(new BillItem(id, userId, tableNo, subtotal, status, date, tax, service, discount,
                cash, card, change, cardId, total, bookingMethod, deliveryDate, deliveryTime, deliveryAddress));
        addBills(one);
    }

    /** Puts the bills in the cashier's list on the server one after the other, then returns them. */
    private void addBills(List<BillItem> bills) {
        // Cleared so bills from an earlier run are not returned again.
        picked.clear();
        progressDialog.setMessage("Adding bill ...");
        progressDialog.show();
        addNext(bills, 0);
    }

    /**
     * Sends bill number index, then calls itself from the response, so only one request is pending
     * and bills go in list order. For example, with three bills where the second is rejected,
     * picked ends with the first and third, and the result is 545455 with two-entry arrays.
     */
    private void addNext(final List<BillItem> bills, final int index) {
        // Past the end of the list, whatever was accepted is returned.
        if (index >= bills.size()) {
            returnPicked();
            return;
        }
        final BillItem bill = bills.get(index);
        StringRequest strReq = new StringRequest(Request.Method.POST, ApiUrls.URL_ADD_BILL_TMP, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("add bill", "Add bill response: " + response);
                try {
                    JSONObject jObj = new JSONObject(response);
                    if (!jObj.getBoolean("error")) {
                        // Only bills the server accepted are returned.
                        picked.add(bill);
                    } else {
                        Toast.makeText(getApplicationContext(), "Table " + bill.getTableNo() + ": "
                                + jObj.getString("error_msg"), Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Continues after a rejection or a parse error; only a network error ends the
                // sequence early.
                addNext(bills, index + 1);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("add bill", "Add bill Error: " + error.getMessage());
                Toast.makeText(getApplicationContext(), "Please check your internet connection.", Toast.LENGTH_SHORT).show();
                // Bills already accepted are in the server's list, so they are still returned.
                returnPicked();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("id_cashier", cashierId);
                params.put("id_transaction", bill.getId());
                return params;
            }
        };
        AppController.getInstance().addToRequestQueue(strReq, "req_addBillTmp");
    }

    /** Result 545454 with single extras for one bill, 545455 with String[] extras for several. */
    private void returnPicked() {
        // Dismissed in every case, including when nothing was accepted.
        progressDialog.dismiss();
        // If no bill was accepted, the screen stays open and no result is set.
        if (picked.isEmpty()) {
            return;
        }
        Intent data = new Intent();
        if (picked.size() == 1) {
            BillItem b = picked.get(0);
            data.putExtra("id_transaction", b.getId());
            data.putExtra("id_user", b.getUserId());
            data.putExtra("noTable", b.getTableNo());
            // The subtotal goes under total_bill and the total under grand_bill, the same keys the
            // server rows use.
            data.putExtra("total_bill", b.getSubtotal());
            data.putExtra("status", b.getStatus());
            data.putExtra("date", b.getDate());
            data.putExtra("tax", b.getTax());
            data.putExtra("service", b.getService());
            data.putExtra("disc", b.getDiscount());
            data.putExtra("tunai", b.getCash());
            data.putExtra("kartu", b.getCard());
            data.putExtra("kembali", b.getChange());
            data.putExtra("id_kartu", b.getCardId());
            data.putExtra("grand_bill", b.getTotal());
            data.putExtra("metode_booking", b.getBookingMethod());
            data.putExtra("delivery_date", b.getDeliveryDate());
            data.putExtra("delivery_time", b.getDeliveryTime());
            // Spelled as the callers read it.
            data.putExtra("deliviery_address", b.getDeliveryAddress());
            // One bill: every value keeps its own type, so the double fields stay doubles.
            setResult(RESULT_ONE_BILL, data);
        } else {
            int n = picked.size();
            // Laid out field by bill: columns[k][i] is field k of bill i, so one array per key can
            // be put in the intent.
            String[][] columns = new String[18][n];
            for (int i = 0; i < n; i++) {
                BillItem b = picked.get(i);
                // Doubles become text here; for example 15000.0 becomes "15000.0", so receivers
                // must parse them.
                String[] row = {b.getId(), b.getUserId(), b.getTableNo(), String.valueOf(b.getSubtotal()),
                        b.getStatus(), b.getDate(), String.valueOf(b.getTax()), String.valueOf(b.getService()),
                        String.valueOf(b.getDiscount()), b.getCash(), b.getCard(), b.getChange(),
                        b.getCardId(), String.valueOf(b.getTotal()), b.getBookingMethod(), b.getDeliveryDate(),
                        b.getDeliveryTime(), b.getDeliveryAddress()};
                for (int k = 0; k < row.length; k++) {
                    // Transposes one bill's row into the column arrays; with two bills, columns[0]
                    // becomes both transaction ids.
                    columns[k][i] = row[k];
                }
            }
            // Same order as row above; here the address key is delivery_address, unlike the
            // single-bill extra.
            String[] keys = {"id_transaction", "id_user", "noTable", "total_bill", "status", "date", "tax",
                    "service", "disc", "tunai", "kartu", "kembali", "id_kartu", "grand_bill", "metode_booking",
                    "delivery_date", "delivery_time", "delivery_address"};
            for (int k = 0; k < keys.length; k++) {
                data.putExtra(keys[k], columns[k]);
            }
            setResult(RESULT_SEVERAL_BILLS, data);
        }
        // Closes the screen only when at least one bill was accepted.
        finish();
    }

    @Override
    public void onBackPressed() {
        // From a table's bills, back returns to the table list.
        if (tablePanel.getVisibility() == View.VISIBLE) {
            // Shows the tab fragment again without leaving the screen.
            tablePanel.setVisibility(View.GONE);
            container.setVisibility(View.VISIBLE);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The toolbar's up arrow follows the same rule as back.
        onBackPressed();
        return true;
    }
}
