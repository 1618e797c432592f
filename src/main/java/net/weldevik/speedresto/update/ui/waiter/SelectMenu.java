/*
 * Lets a waiter, or a customer in self-order mode, pick menus and returns the picks to the caller
 * as a list of Bundles. onCreate places MenuPagerFragment in the layout. The public methods each
 * take one menu's fields; showQuantityDialog appends one Bundle to chosenLines for each confirmed
 * ADD. Back, Up and the Done button all end in finishWithLines, which returns whatever chosenLines
 * holds. The promo price is used only while the promo dates and times stored in SQLite include the
 * current moment. updateMenuStatus posts a new availability to the server and changes SQLite only
 * after a success answer.
 */
package net.weldevik.speedresto.update.ui.waiter;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import org.json.JSONException;
import org.json.JSONObject;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import app.model2.MenuEntry;
import net.weldevik.speedresto.R;
import net.weldevik.speedresto.app.ApiUrls;
import net.weldevik.speedresto.app.AppController;
import net.weldevik.speedresto.update.helper.SpeedRestoDbHelper;
import net.weldevik.speedresto.update.ui.ZoomImageFullscreenActivity;
import net.weldevik.speedresto.update.ui.cashier2.MenuPagerFragment;

/**
 * Menu picker of the waiter home: the SQLite menus by category tabs (MenuPagerFragment mode 2),
 * a quantity/note dialog per menu, and long press to set a menu available or unavailable. The
 * chosen lines go back as the result: extra "lines", one Bundle per line (id_menu, name, price,
 * promo_price, promo "1"/"0", id_promo, qty, note, photo, description, status_print, status).
 * Extra "self_order" shows the customer's grid and forbids status changes.
 */
public class SelectMenu extends AppCompatActivity {

    /** The last category tab selected. */
    static int categoryIndex = 0;

    MenuPagerFragment menuFragment;
    SpeedRestoDbHelper dbHelper;
    ProgressDialog progressDialog;
    Button doneButton;
    boolean selfOrder;
    /**
     * Grows by one Bundle for each confirmed ADD and is not cleared here, so a menu added twice
     * gives two separate lines.
     */
    ArrayList<Bundle> chosenLines = new ArrayList<>();
    /**
     * The German symbols group thousands with a dot and use a comma as the decimal separator, so a
     * price of 25000 formats as "25.000".
     */
    private DecimalFormat priceFormat = new DecimalFormat("#,###.##", new DecimalFormatSymbols(Locale.GERMAN));

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_menu);
        Toolbar toolbar = findViewById(R.id.tool_bar);
        toolbar.setTitle("Select Menu");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // An absent extra reads as false, so normal waiter use allows status changes; the flag
        // also goes to the fragment.
        selfOrder = getIntent().getBooleanExtra("self_order", false);
        dbHelper = new SpeedRestoDbHelper(this);
        progressDialog = new ProgressDialog(this);
        // The user cannot dismiss the dialog, so only the response and error listeners in
        // updateMenuStatus close it.
        progressDialog.setCancelable(false);

        doneButton = findViewById(R.id.btn_done);
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithLines();
            }
        });

        // The restaurant id comes from the user record stored in SQLite and is handed to the
        // fragment.
        String restoId = dbHelper.getUser().get("id_restaurant");
        menuFragment = MenuPagerFragment.newInstance(restoId, "", 2, 1, selfOrder);
        // replace keeps a single fragment in the container.
        getSupportFragmentManager().beginTransaction().replace(R.id.main_select_menu, menuFragment).commit();
    }

    /** Called by MenuPagerFragment when a category tab is selected. */
    public void setCategoryIndex(int index) {
        // The field is static, so the index outlives this activity and is shared by every instance
        // in the process.
        categoryIndex = index;
    }

    @Override
    public void onBackPressed() {
        // Back returns the picks instead of discarding them with a plain finish.
        finishWithLines();
    }

    @Override
    public boolean onSupportNavigateUp() {
        finishWithLines();
        // Returning true tells the framework that Up was handled.
        return true;
    }

    /** Returns the chosen lines to the home tab (RESULT_CANCELED when none were chosen). */
    void finishWithLines() {
        Intent data = new Intent();
        data.putParcelableArrayListExtra("lines", chosenLines);
        // The extra is always set, so a cancelled result still carries an empty list under
        // "lines".
        setResult(chosenLines.isEmpty() ? RESULT_CANCELED : RESULT_OK, data);
        finish();
    }

    /**
     * A promo menu: asks for the quantity at the promo price while the promo runs (its dates and
     * times), at the normal price otherwise.
     */
    public void validateMenuPromo(String name, int price, int price2, String photo, int promo, int promo2,
                                  String promoStatus, String promoEndDate, String availability, String menuId,
                                  String description, String printStatus, String promoId) {
        // The promo is checked against SQLite rather than the caller's values; if it is not
        // running, promoStatus becomes "0" so the dialog shows and saves the normal price.
        if (!promoRunning(menuId)) {
            Toast.makeText(this, "The promo of " + name + " is not running now, the normal price applies.",
                    Toast.LENGTH_LONG).show();
            promoStatus = "0";
        }
        showQuantityDialog(name, price, price2, photo, promo, promo2, promoStatus, promoEndDate, availability,
                menuId, description, printStatus, promoId);
    }

    /**
     * Quantity and note dialog of one menu; ADD puts the line among the chosen ones. An unavailable
     * menu ("U") cannot be ordered.
     */
    public void showQuantityDialog(final String name, final int price, int price2, final String photo, final int promo,
                                   int promo2, String promoStatus, String promoEndDate, final String availability,
                                   final String menuId, final String description, final String printStatus,
                                   final String promoId) {
        // The comparison is exact and case-sensitive, so any other value, including null, still
        // opens the dialog.
        if ("U".equals(availability)) {
            Toast.makeText(this, "This menu is unavailable.", Toast.LENGTH_SHORT).show();
            return;
        }
        // This is computed once, when the dialog opens, so the title price and the saved line
        // agree even if the promo window closes while the dialog is open.
        final boolean promoOn = "1".equals(promoStatus) && promoRunning(menuId);

        View view = getLayoutInflater().inflate(R.layout.add_order_qty, null);
        final EditText qtyInput = view.findViewById(R.id.qty);
        final EditText noteInput = view.findViewById(R.id.note);
        qtyInput.setText("1");

        // Example: while a promo runs with promo = 25000, the title reads "Chicken Satay
        // (25.000)".
        new AlertDialog.Builder(this)
                .setTitle(name + " (" + priceFormat.format(promoOn ? promo : price) + ")")
                .setView(view)
                .setPositiveButton("ADD", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String qty = qtyInput.getText().toString().trim();
                        // The quantity may have leading zeros, then a nonzero digit and up to
                        // three more digits, which allows 1 to 9999. "007" passes, while "0", "",
                        // "10000" and "-1" fail. A failure only shows a toast; the dialog still
                        // closes and nothing is added.
                        if (!qty.matches("0*[1-9]\\d{0,3}")) {
                            Toast.makeText(SelectMenu.this, "Please fill the quantity.", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        String note = noteInput.getText().toString().trim();
                        Bundle line = new Bundle();
                        line.putString("id_menu", menuId);
                        line.putString("name", name);
                        line.putInt("price", price);
                        // When no promo applies, promo_price holds the normal price, so a reader
                        // can always take this key as the price charged.
                        line.putInt("promo_price", promoOn ? promo : price);
                        line.putString("promo", promoOn ? "1" : "0");
                        // id_promo is "0" when no promo applies.
                        line.putString("id_promo", promoOn ? promoId : "0");
                        // Parsing strips leading zeros, so "007" is stored as "7". The value
                        // cannot overflow because the pattern caps it at 9999.
                        line.putString("qty", String.valueOf(Integer.parseInt(qty)));
                        // An empty note is stored as "-".
                        line.putString("note", note.isEmpty() ? "-" : note);
                        line.putString("photo", photo);
                        line.putString("description", description);
                        line.putString("status_print", printStatus);
                        line.putString("status", availability);
                        chosenLines.add(line);
                        // The label counts lines, not summed quantities.
                        doneButton.setText("Done (" + chosenLines.size() + ")");
                        Toast.makeText(SelectMenu.this, name + " added.", Toast.LENGTH_SHORT).show();
                    }
                })
                .setNegativeButton("CANCEL", null)
                .show();
    }

    /** The promo of the stored menu runs today (start to end date) and now (start to end time). */
    boolean promoRunning(String menuId) {
        // Scans every stored menu. Because the loop does not break, the last entry with a matching
        // id wins, and the match is textual, so "07" does not match id 7.
        MenuEntry menu = null;
        for (MenuEntry m : dbHelper.getMenus("", 0, "")) {
            if (String.valueOf(m.getId()).equals(menuId)) {
                menu = m;
            }
        }
        // The stored promo status must be "1" on its own, whatever status the caller passed.
        if (menu == null || !"1".equals(menu.getPromoStatus())) {
            return false;
        }
        try {
            Calendar now = Calendar.getInstance();
            // Zero-padded yyyy-MM-dd text sorts in date order, so string comparison works. Only
            // the part of a stored date before the first space is compared, which drops any time
            // part.
            String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(now.getTime());
            // Minute of the day, for example 14:30 gives 14 × 60 + 30 = 870.
            int minute = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
            // Both the date range and the time range include their ends. The time range is checked
            // as start ≤ now ≤ end within a single day.
            return today.compareTo(menu.getPromoStartDate().trim().split(" ")[0]) >= 0
                    && today.compareTo(menu.getPromoEndDate().trim().split(" ")[0]) <= 0
                    && minute >= minutes(menu.getPromoStartTime())
                    && minute <= minutes(menu.getPromoEndTime());
        } catch (RuntimeException e) {
            // A null date or time, a time without ":" or a non-numeric part makes the promo count
            // as not running.
            return false;
        }
    }

    /**
     * Converts "HH:mm", ignoring any seconds part, for example "08:15:00" gives 8 × 60 + 15 = 495.
     * It throws on malformed input, which promoRunning catches.
     */
    private static int minutes(String time) {
        String[] parts = time.trim().split(":");
        return Integer.parseInt(parts[0]) * 60 + Integer.parseInt(parts[1]);
    }

    public void openImageFullscreen(String name, String photo, String description) {
        Intent intent = new Intent(this, ZoomImageFullscreenActivity.class);
        intent.putExtra("nama_menu", name);
        intent.putExtra("path_photo", photo);
        // A null description, or the literal text "null", is sent as an empty string.
        intent.putExtra("description", description == null || description.equals("null") ? "" : description);
        startActivity(intent);
    }

    /** Sets a menu available ("A") or unavailable ("U") on the back-end, then in SQLite. */
    public void updateMenuStatus(final MenuEntry item, final String status) {
        // Self order is refused before any request or dialog.
        if (selfOrder) {
            Toast.makeText(this, "Not allowed in self order.", Toast.LENGTH_SHORT).show();
            return;
        }
        progressDialog.setMessage("Loading ...");
        progressDialog.show();
        // Sent as a POST, with form fields taken from getParams.
        StringRequest request = new StringRequest(Request.Method.POST, ApiUrls.URL_UPDATE_MENU_STATUS, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The dialog is dismissed first on both paths, so it never stays up after an
                // answer.
                progressDialog.dismiss();
                try {
                    JSONObject jObj = new JSONObject(response);
                    // If "error" or "error_msg" is absent, a JSONException is thrown and only
                    // logged: nothing changes and no toast appears.
                    if (jObj.getBoolean("error")) {
                        Toast.makeText(getApplicationContext(), jObj.getString("error_msg"), Toast.LENGTH_LONG).show();
                        return;
                    }
                    // Local state changes only after the server succeeds: first the item, then
                    // SQLite, then a fragment refresh that shows the stored state.
                    item.setAvailability(status);
                    dbHelper.updateMenu(item);
                    menuFragment.updateData("", 1, true);
                    Toast.makeText(getApplicationContext(), item.getName()
                            + (status.equals("A") ? " is available." : " is unavailable."), Toast.LENGTH_SHORT).show();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                Toast.makeText(getApplicationContext(), "Please check your internet connection.", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("id_menu", String.valueOf(item.getId()));
                params.put("status", status);
                return params;
            }
        };
        // The request is queued through AppController under the tag "req_update_menu_status".
        AppController.getInstance().addToRequestQueue(request, "req_update_menu_status");
    }
}
