/*
 * Runs a waiter's order screen. It shows a grid of tables loaded from SQLite and a cart filled
 * with lines returned by SelectMenu, and it recomputes the totals on every cart change. Sending
 * follows a chain. sendOrder checks the cart and the table choice, and checkTable asks the
 * back-end whether the table is free, with a PROCEED override. saveTransaction then posts a
 * snapshot of the cart, and on success printOrder prints slips locally or asks the back-end to
 * print. The totals fields are written by showCart and read when the request body is built, and
 * selectedTable indexes into tables and goes back to -1 whenever tables is reloaded.
 */
package net.weldevik.speedresto.update.ui.cashier2;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import org.json.JSONException;
import org.json.JSONObject;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import app.admin.adapter.OrderAdapter;
import app.admin.adapter.TableAdapter;
import app.model2.OrderItem;
import app.model2.Table;
import net.weldevik.speedresto.R;
import net.weldevik.speedresto.app.ApiUrls;
import net.weldevik.speedresto.app.AppController;
import net.weldevik.speedresto.update.helper.LoginPrefs;
import net.weldevik.speedresto.update.helper.PrintHelper;
import net.weldevik.speedresto.update.helper.ReceiptPrinter;
import net.weldevik.speedresto.update.helper.SpeedRestoDbHelper;
import net.weldevik.speedresto.update.ui.waiter.SelectMenu;

/**
 * Waiter home tab: the table grid (SQLite tables), the cart of chosen lines (menus picked in
 * SelectMenu) and the order: saved on the back-end for the chosen table, then printed to the
 * kitchen and bar. Self-order mode works the same for a customer at a table.
 */
public class WaiterHomeFragment extends Fragment {

    /**
     * Argument keys: newInstance writes them and onCreate reads them back.
     */
    private static final String ARG_RESTO = "id_resto";
    private static final String ARG_USER = "id_user";
    private static final String ARG_SELF_ORDER = "self_order";
    /**
     * Request code passed to startActivityForResult for SelectMenu; onActivityResult ignores any
     * other code.
     */
    static final int REQUEST_MENU = 21;

    String restoId, userId;
    boolean selfOrder;
    SpeedRestoDbHelper dbHelper;
    LoginPrefs prefs;
    RecyclerView tableList, orderList;
    TextView tableText, emptyText, totalText;
    EditText noteInput;
    Button orderButton;
    ProgressDialog progressDialog;
    List<Table> tables = new ArrayList<>();
    List<OrderItem> cart = new ArrayList<>();
    OrderAdapter orderAdapter;
    /**
     * Position in tables of the chosen table, or -1 when none is chosen; reloadTables resets it
     * because old positions may point at a different table.
     */
    int selectedTable = -1;
    /**
     * Written only by showCart and read by saveTransaction's request parameters, so they always
     * describe the whole current cart.
     */
    double subtotal, serviceAmount, taxAmount, grandTotal;
    /**
     * German symbols make '.' the grouping separator and ',' the decimal mark, with at most two
     * decimals: 12500.5 shows as "12.500,5" and 46200 as "46.200".
     */
    private DecimalFormat priceFormat = new DecimalFormat("#,###.##", new DecimalFormatSymbols(Locale.GERMAN));

    /**
     * The values go into the fragment arguments rather than fields, so the framework hands them
     * back to onCreate when it recreates the fragment.
     */
    public static WaiterHomeFragment newInstance(String restoId, String userId, boolean selfOrder) {
        WaiterHomeFragment fragment = new WaiterHomeFragment();
        Bundle args = new Bundle();
        args.putString(ARG_RESTO, restoId);
        args.putString(ARG_USER, userId);
        args.putBoolean(ARG_SELF_ORDER, selfOrder);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments (not built through newInstance) the ids stay null and selfOrder stays
        // false.
        if (getArguments() != null) {
            restoId = getArguments().getString(ARG_RESTO);
            userId = getArguments().getString(ARG_USER);
            selfOrder = getArguments().getBoolean(ARG_SELF_ORDER);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_waiter_home, container, false);
        dbHelper = new SpeedRestoDbHelper(getActivity());
        prefs = new LoginPrefs(getActivity());
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setCancelable(false);

        tableText = rootView.findViewById(R.id.tv_table);
        emptyText = rootView.findViewById(R.id.tv_empty);
        totalText = rootView.findViewById(R.id.tv_total);
        noteInput = rootView.findViewById(R.id.et_des);
        tableList = rootView.findViewById(R.id.rv_table);
        orderList = rootView.findViewById(R.id.rv_order);
        // Tables are laid out four per row.
        tableList.setLayoutManager(new GridLayoutManager(getActivity(), 4));
        orderList.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The adapter is given the cart list itself, so showCart's notifyDataSetChanged reflects
        // in-place edits; cart must never be reassigned or the list would go stale.
        orderAdapter = new OrderAdapter(getActivity(), cart);
        orderList.setAdapter(orderAdapter);

        rootView.findViewById(R.id.btn_add_menu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), SelectMenu.class);
                // SelectMenu receives the same self-order flag this fragment was created with.
                intent.putExtra("self_order", selfOrder);
                startActivityForResult(intent, REQUEST_MENU);
            }
        });
        orderButton = rootView.findViewById(R.id.btn_order);
        orderButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendOrder();
            }
        });

        // showCart runs after the adapter and prefs exist, since it needs both to draw the list
        // and compute service and tax.
        reloadTables(rootView);
        showCart();
        return rootView;
    }

    /**
     * Back on the home, e.g. from ManageTableActivity, which stores the tables in SQLite again: the
     * grid is drawn again when the tables changed, and keeps the chosen table otherwise.
     */
    @Override
    public void onResume() {
        // On the first resume right after onCreateView the lists match, so nothing is redrawn and
        // no selection is lost.
        super.onResume();
        List<Table> stored = dbHelper.getTables();
        // Any difference in count, or in id or name at the same position, counts as a change; a
        // reorder of the same tables also triggers a reload, which clears the selection.
        boolean changed = stored.size() != tables.size();
        for (int i = 0; !changed && i < stored.size(); i++) {
            changed = !stored.get(i).getId().equals(tables.get(i).getId())
                    || !stored.get(i).getName().equals(tables.get(i).getName());
        }
        if (changed) {
            reloadTables(getView());
        }
    }

    /** Shows the SQLite tables again (WaiterActivity calls it after syncing them). */
    public void reloadTables() {
        // The activity may call this while the fragment is detached or before its view exists;
        // then the call does nothing and onResume picks up the change later.
        if (isAdded() && getView() != null) {
            reloadTables(getView());
        }
    }

    private void reloadTables(View rootView) {
        tables = dbHelper.getTables();
        selectedTable = -1;
        // The grid gets a new adapter over the new list, so positions from the old list are no
        // longer valid.
        tableList.setAdapter(new TableAdapter(getActivity(), tables, false));
        tableText.setText(tables.isEmpty() ? "No table yet" : "Select a table");
    }

    /** A tap on the table grid (TableAdapter → WaiterActivity.notifyHomeChanged). */
    public void selectTable(int position) {
        // Positions outside the current list are ignored, leaving the previous selection and label
        // unchanged.
        if (position >= 0 && position < tables.size()) {
            selectedTable = position;
            tableText.setText("Table " + tables.get(position).getName());
        }
    }

    /** The delete popup of a cart line (OrderAdapter → WaiterActivity.refreshHomeFragment). */
    public void removeItem(int position) {
        // An out-of-range position is ignored, so a stale popup cannot remove the wrong line or
        // throw.
        if (position >= 0 && position < cart.size()) {
            cart.remove(position);
            showCart();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or a missing result leaves the cart as it was.
        if (requestCode == REQUEST_MENU && resultCode == Activity.RESULT_OK && data != null) {
            // Each Bundle is one picked line; they are appended to the lines already in the cart,
            // not substituted for them.
            ArrayList<Bundle> lines = data.getParcelableArrayListExtra("lines");
            if (lines != null) {
                for (Bundle b : lines) {
                    // Same fields as the booking screen's cart.
                    cart.add(new OrderItem(b.getString("name"), b.getInt("price"), b.getString("qty"),
                            b.getString("photo"), b.getString("note"), b.getInt("promo_price"), b.getString("promo"),
                            "", b.getString("status"), b.getString("id_menu"), b.getString("description"),
                            b.getString("status_print"), b.getString("id_promo")));
                }
            }
            // Runs even when no lines came back, which redraws with unchanged totals.
            showCart();
        }
    }

    /** Refreshes the cart list and its totals (discount, then service, then tax, as elsewhere). */
    void showCart() {
        orderAdapter.notifyDataSetChanged();
        emptyText.setVisibility(cart.isEmpty() ? View.VISIBLE : View.GONE);
        subtotal = 0;
        // A quantity that is not an integer string makes parseInt throw, so lines must carry
        // numeric quantities.
        for (OrderItem line : cart) {
            // Promo status "1" selects the promo price. For example, one line at 20000 with
            // quantity "2", service 5 and tax 10 gives subtotal 40000, service 2000, tax (42000 ×
            // 10 / 100) = 4200 and grand total 46200.
            double price = "1".equals(line.getPromoStatus()) ? line.getPromoPrice() : line.getPrice();
            subtotal += price * Integer.parseInt(line.getQuantity());
        }
        serviceAmount = subtotal * percent(prefs.getService()) / 100;
        // Tax is charged on subtotal plus service, not on the subtotal alone.
        taxAmount = (subtotal + serviceAmount) * percent(prefs.getTax()) / 100;
        grandTotal = subtotal + serviceAmount + taxAmount;
        totalText.setText("Total: " + priceFormat.format(subtotal) + "   Grand total: " + priceFormat.format(grandTotal));
    }

    /**
     * Turns a stored percentage into a number; a null or unparsable value throws a
     * RuntimeException and counts as 0 percent.
     */
    private static double percent(String value) {
        try {
            return Double.parseDouble(value);
        } catch (RuntimeException e) {
            return 0;
        }
    }

    void sendOrder() {
        // Checks run in order: an empty cart stops first, then a restaurant without stored tables
        // asks for a typed number, then a missing selection stops.
        if (cart.isEmpty()) {
            Toast.makeText(getActivity(), "Please add a menu first.", Toast.LENGTH_SHORT).show();
        } else if (tables.isEmpty()) {
            showTableNumberDialog();
        } else if (selectedTable < 0) {
            Toast.makeText(getActivity(), "Please select a table", Toast.LENGTH_SHORT).show();
        } else {
            checkTable(tables.get(selectedTable));
        }
    }

    /** Without tables in SQLite the table number is typed, as on the booking screen. */
    private void showTableNumberDialog() {
        // The dialog layout is inflated without a parent, because AlertDialog attaches it through
        // setView.
        View view = getLayoutInflater().inflate(R.layout.activity_home_user_select_table, null);
        final EditText input = view.findViewById(R.id.text_noTable);
        new AlertDialog.Builder(getActivity())
                .setTitle("Table number")
                .setView(view)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // A blank number only shows a toast; the dialog still closes, so the
                        // waiter presses Order again to retry.
                        if (input.getText().toString().trim().isEmpty()) {
                            Toast.makeText(getActivity(), "Please fill table number!", Toast.LENGTH_SHORT).show();
                        } else {
                            // No table id exists here, so an empty id is sent with the typed
                            // number as the table name.
                            saveTransaction("", input.getText().toString().trim());
                        }
                    }
                })
                .setNegativeButton("Cancel", null)
                .show();
    }

    /** A table that is not free (or already has an order) needs PROCEED, as on the booking screen. */
    private void checkTable(final Table table) {
        StringRequest request = new StringRequest(Request.Method.POST, ApiUrls.URL_CHECK_TABLE, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The reply can arrive after the fragment was detached, when getActivity would be
                // null; it is then dropped.
                if (!isAdded()) return;
                try {
                    JSONObject jObj = new JSONObject(response);
                    if (!jObj.getBoolean("error")) {
                        // A free table goes straight to saving with no dialog.
                        saveTransaction(table.getId(), table.getName());
                        return;
                    }
                    String errorMsg = jObj.getString("error_msg");
                    // Only the exact text "This table have transaction" picks the already-ordered
                    // message; any other error text gets the not-available message.
                    String message = errorMsg.equals("This table have transaction")
                            ? "This table already have transaction. To add another other order from this table, please select 'PROCEED'"
                            : "This table not available. you can skip by select 'PROCEED'";
                    new AlertDialog.Builder(getActivity())
                            .setTitle(errorMsg)
                            .setMessage(message)
                            .setPositiveButton("PROCEED", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    saveTransaction(table.getId(), table.getName());
                                }
                            })
                            .setNegativeButton("CANCEL", null)
                            .show();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (isAdded()) {
                    Toast.makeText(getActivity(), "Please check your internet connection.", Toast.LENGTH_SHORT).show();
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("id_meja", table.getId());
                return params;
            }
        };
        // Queued under the tag "req_check_table" on the app-wide request queue.
        AppController.getInstance().addToRequestQueue(request, "req_check_table");
    }

    /** Saves the cart as an order of the table (same endpoint and fields as the booking screen). */
    private void saveTransaction(final String idTable, final String noTable) {
        // A copy of the cart, so what is sent, printed and later removed is exactly the lines
        // present at this moment.
        final List<OrderItem> lines = new ArrayList<>(cart);
        final String note = noteInput.getText().toString().trim();
        // The Order button stays disabled while the request is pending; both listeners enable it
        // again.
        orderButton.setEnabled(false);
        progressDialog.setMessage("Loading ...");
        progressDialog.show();
        StringRequest request = new StringRequest(Request.Method.POST, ApiUrls.URL_SAVE_TRANSACTION, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (!isAdded()) return;
                progressDialog.dismiss();
                orderButton.setEnabled(true);
                try {
                    JSONObject jObj = new JSONObject(response);
                    if (jObj.getBoolean("error")) {
                        Toast.makeText(getActivity(), jObj.getString("error_msg"), Toast.LENGTH_LONG).show();
                    } else if (jObj.getString("status").equals("1")) {
                        printOrder(jObj.getString("id_tr"), noTable, lines);
                        // Removes only the lines that were sent, matched by equals, rather than
                        // clearing the whole cart.
                        cart.removeAll(lines);
                        noteInput.setText("");
                        showCart();
                        Toast.makeText(getActivity(), selfOrder ? "Your order is sent. Please wait for your order."
                                : "Order for table " + noTable + " is sent.", Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(getActivity(), "Json error: " + e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (!isAdded()) return;
                progressDialog.dismiss();
                orderButton.setEnabled(true);
                Toast.makeText(getActivity(), "Please check your internet connection.", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Volley builds this body when it sends the request, so the totals are read at
                // that time from the fields showCart last wrote.
                Map<String, String> params = new HashMap<>();
                params.put("idUser", userId);
                params.put("id_booking", "");
                params.put("idTable", idTable);
                params.put("noTable", noTable);
                // totalBill is the subtotal before service and tax; the two amounts and their
                // percentages go in separate fields.
                params.put("totalBill", String.valueOf(subtotal));
                params.put("ketTable", note);
                params.put("tax", String.valueOf(taxAmount));
                params.put("service", String.valueOf(serviceAmount));
                params.put("disc", "0");
                params.put("idResto", restoId);
                params.put("id_cust", "");
                params.put("metode_booking", "1");
                params.put("delivery_date", "");
                params.put("delivery_time", "");
                params.put("delivery_address", "");
                StringBuilder menus = new StringBuilder(), qtys = new StringBuilder(), notes = new StringBuilder(),
                        prices = new StringBuilder(), promos = new StringBuilder();
                // The lines become parallel lists in the same order. For example, menus 5 and 8
                // with quantities 2 and 1 give id_menu "5,8" and qty_menu "2,1". Notes are joined
                // with "[]" instead of a comma.
                for (int i = 0; i < lines.size(); i++) {
                    OrderItem line = lines.get(i);
                    if (i > 0) {
                        menus.append(",");
                        qtys.append(",");
                        notes.append("[]");
                        prices.append(",");
                        promos.append(",");
                    }
                    menus.append(line.getMenuId());
                    qtys.append(line.getQuantity());
                    notes.append(line.getNote());
                    // Sends the same effective unit price showCart used, as a whole number.
                    prices.append((int) ("1".equals(line.getPromoStatus()) ? line.getPromoPrice() : line.getPrice()));
                    promos.append(line.getPromoId());
                }
                params.put("id_menu", menus.toString());
                params.put("qty_menu", qtys.toString());
                params.put("price_menu", prices.toString());
                params.put("note_menu", notes.toString());
                params.put("id_promo", promos.toString());
                params.put("persen_disc", "0");
                params.put("persen_tax", prefs.getTax());
                params.put("persen_service", prefs.getService());
                return params;
            }
        };
        // The timeout is 50 seconds, with one retry and a backoff multiplier of 1.
        request.setRetryPolicy(new DefaultRetryPolicy(50000, 1, 1.0f));
        AppController.getInstance().addToRequestQueue(request, "req_transaction");
    }

    /**
     * Kitchen slip for the kitchen lines (print station "1"), bar slip for the bar lines ("2");
     * with Cloud Print (print method 2) the back-end is asked to print the order instead.
     */
    private void printOrder(String idTr, String noTable, List<OrderItem> lines) {
        // Every print method other than 1 goes to the back-end print request, not only method 2.
        if (prefs.getPrinterMethod() != 1) {
            new PrintHelper(getActivity()).sendPrintRequest(idTr, restoId, "", "0");
            return;
        }
        boolean kitchen = false, bar = false;
        // Print status "1" marks a kitchen line and "2" a bar line; other values set neither flag,
        // and a flag stays true once any line sets it.
        for (OrderItem line : lines) {
            kitchen |= "1".equals(line.getPrintStatus());
            bar |= "2".equals(line.getPrintStatus());
        }
        ReceiptPrinter printer = new ReceiptPrinter(getActivity(), getActivity(), userId);
        boolean isUserRole = prefs.getUserType().equals("user");
        if (kitchen) {
            // The full line list is passed for each slip, with code "2" for the kitchen and "4"
            // for the bar.
            printer.printDelayed(noTable, lines, "2", isUserRole);
        }
        if (bar) {
            printer.printDelayed(noTable, lines, "4", isUserRole);
        }
    }
}
