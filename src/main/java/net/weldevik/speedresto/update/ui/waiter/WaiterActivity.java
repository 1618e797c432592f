/*
 * Hosts the waiter or self-order screen: a bottom navigation bar swaps home, transaction, profile
 * and booking fragments in one container, and activity results are routed to the matching
 * fragment. On creation it reads the stored user, optionally reloads tables after login, and asks
 * the server whether menus or tables changed. A table update reloads tables, and any other update
 * fetches categories and then menus into the local database, storing the new update time when the
 * refresh completes. In self-order mode the transaction and profile tabs are removed, and going
 * back requires the password dialog handled by the listener classes.
 */
package net.weldevik.speedresto.update.ui.waiter;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import app.model2.Category;
import app.model2.MenuEntry;
import app.model2.Table;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.weldevik.speedresto.R;
import net.weldevik.speedresto.app.ApiUrls;
import net.weldevik.speedresto.app.AppController;
import net.weldevik.speedresto.update.helper.LoginPrefs;
import net.weldevik.speedresto.update.helper.PrintHelper;
import net.weldevik.speedresto.update.helper.SpeedRestoDbHelper;
import net.weldevik.speedresto.update.ui.admin.ManageTableActivity;
import net.weldevik.speedresto.update.ui.cashier2.BookingCodeFragment;
import net.weldevik.speedresto.update.ui.cashier2.ProfileFragment;
import net.weldevik.speedresto.update.ui.cashier2.TransactionFragment;
import net.weldevik.speedresto.update.ui.cashier2.WaiterHomeFragment;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WaiterActivity extends AppCompatActivity {

    WaiterHomeFragment homeFragment;
    ProfileFragment profileFragment;
    TransactionFragment transactionFragment;
    BookingCodeFragment bookingFragment;
    BottomNavigationView bottomNavigation;
    Toolbar toolbar;
    String userName, userId;
    private Fragment currentFragment;
    private FragmentManager fragmentManager;
    SpeedRestoDbHelper localStore;
    String restaurantId;
    private ProgressDialog progressDialog;
    PrintHelper versionHelper;
    LoginPrefs settings;
    /**
     * Set from the self_order extra in onCreate. It decides which tabs are removed, the toolbar
     * title, the home fragment's argument and whether back is password-guarded.
     */
    boolean selfOrder = false;
    boolean passwordChecked;
    /**
     * Sent as allow_edit to each transaction detail screen. Its value comes from the last
     * setAllowEdit call.
     */
    boolean allowEdit=false;
    /**
     * Each category fetched by fetchCategories is appended here in server order, in addition to
     * being stored locally.
     */
    List<Category> categories = new ArrayList<>();

    /**
     * Home and profile fragments are built anew on every selection. Transaction and booking
     * fragments are built once and reused, so they keep their state across tab switches and
     * onActivityResult can still reach them.
     */
    private BottomNavigationView.OnNavigationItemSelectedListener navigationListener = new BottomNavigationView.OnNavigationItemSelectedListener() {
        @Override
        public boolean onNavigationItemSelected(MenuItem item) {
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            switch (item.getItemId()) {
                case R.id.navigation_home:
                    homeFragment = WaiterHomeFragment.newInstance(restaurantId, userId, selfOrder);
                    currentFragment = homeFragment;
                    break;
                case R.id.navigation_transaction:
                    if(transactionFragment==null){
                        transactionFragment = TransactionFragment.newInstance(restaurantId,userId,"1");
                    }
                    currentFragment = transactionFragment;
                    break;
                case R.id.navigation_profile:
                    profileFragment = ProfileFragment.newInstance(restaurantId,userId);
                    currentFragment = profileFragment;
                    break;
                case R.id.navigation_booking:
                    if(bookingFragment == null){
                        bookingFragment = BookingCodeFragment.newInstance(restaurantId,userId);
                    }
                    currentFragment = bookingFragment;
                    break;
            }
            // An item id not matched above leaves currentFragment at its previous value, and that
            // value is put back into the container.
            fragmentTransaction.replace(R.id.main_waiter, currentFragment);
            fragmentTransaction.commit();
            // Returning true marks the tapped item as selected in the bar.
            return true;
        }
    };

    /**
     * Sends results back to the fragments that need them: the profile fragment while it is
     * displayed, the transaction list after the detail screen, and scanned codes to the booking
     * fragment.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // currentFragment is not set in onCreate, so results that arrive before any tab has been
        // tapped are not forwarded here.
        if (currentFragment instanceof ProfileFragment) {
            profileFragment.onActivityResult(requestCode,resultCode,intent);
        }
        // Request code 4 is the one used by openTransactionDetail; returning from that screen
        // reloads transactions. A recreated activity has no transaction fragment yet; the tab
        // loads its list when it is opened.
        if(requestCode ==4 && transactionFragment != null){
            transactionFragment.loadTransactions(true);
        }
        // The scanner integration returns null for request codes that are not its own, so
        // unrelated results end here.
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
        if (result != null) {
            // Null contents mean the scanner closed without reading a code.
            if (result.getContents() == null) {
                Toast.makeText(this, "Scanning canceled.", Toast.LENGTH_SHORT).show();
            } else {
                // The booking fragment is created only when its tab is first opened, so a scan
                // before that is dropped.
                if(bookingFragment!=null){
                    bookingFragment.checkBookingCode(result.getContents());
                }
            }
        }
    }

    /**
     * Goes back without asking for the password
     */
    void backWithoutPassword() {
        // Calls the superclass directly, which bypasses the self-order check in onBackPressed.
        // OkButtonListener calls this after a correct password.
        super.onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // The dialog's OK button later finishes the back navigation through backWithoutPassword.
        if (selfOrder) {
            showPasswordDialog();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_waiter);
        settings = new LoginPrefs(this);
        toolbar = (Toolbar) findViewById(R.id.tool_bar);
        bottomNavigation = (BottomNavigationView) findViewById(R.id.navigation);
        Bundle extras = getIntent().getExtras();
        localStore = new SpeedRestoDbHelper(getApplicationContext());
        versionHelper = new PrintHelper(this);
        versionHelper.checkVersion("1.3.6");
        // The stored user supplies the restaurant and user ids used in every request and fragment.
        HashMap<String, String> user = localStore.getUser();
        restaurantId = user.get("id_restaurant");
        userName = user.get("name");
        userId = user.get("id_user");
        // Without extras, neither mode applies: the title is left as it is and no table fetch
        // runs.
        if (extras != null) {
            if (extras.getBoolean("self_order")) {
                selfOrder = true;
                // Removing these items means the transaction and profile fragments cannot be
                // opened from the bar in self-order mode.
                bottomNavigation.getMenu().removeItem(R.id.navigation_transaction);
                bottomNavigation.getMenu().removeItem(R.id.navigation_profile);
                toolbar.setTitle("Self Order");
            } else {
                if (extras.getBoolean("just_login")) {
                    // Passing null makes fetchTables skip storing a table update time, so the next
                    // update check still sends the earlier one.
                    fetchTables(null);
                }
                toolbar.setTitle(userName);
            }
        }
        setSupportActionBar(toolbar);
        // The listener uses fragmentManager, which is assigned a few lines below. This order works
        // because the listener only runs when a tab is tapped after onCreate.
        bottomNavigation.setOnNavigationItemSelectedListener(navigationListener);
        // The initial home fragment is committed directly without setting currentFragment, so
        // currentFragment stays null until a tab is selected.
        homeFragment = WaiterHomeFragment.newInstance(restaurantId, userId, selfOrder);
        fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.main_waiter, homeFragment);
        transaction.commit();
        // Created but not shown here. The update-check callbacks dismiss it only if it is showing.
        progressDialog = new ProgressDialog(this);
        // The update check is skipped when the stored restaurant id is the literal text "null".
        if (!restaurantId.equals("null")) {
            checkForUpdate();
        }
    }

    /**
     * Replaces all locally stored menus with the server list. Called only after categories have
     * been saved, so each menu's category id can refer to a stored category. The menu update time
     * is stored only once the menus are saved.
     */
    private void fetchMenu(final String newTime){
        StringRequest getListMenuReq = new StringRequest(Request.Method.POST, ApiUrls.URL_LIST_MENU, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonRootObject = new JSONObject(response);
                    boolean error = jsonRootObject.getBoolean("error");
                    if (!error) {
                        // Old menus are deleted only after the reply parsed with error false, so a
                        // failed request keeps them. A JSON error inside the loop leaves only the
                        // menus inserted so far and stores no new time.
                        JSONArray jsonArray = (JSONArray) jsonRootObject.get("menu");
                        localStore.deleteMenus();
                        for (int j = 0; j < jsonArray.length(); j++) {
                            JSONObject jsonObject = (JSONObject) jsonArray.get(j);
                            MenuEntry menu = new MenuEntry();
                            menu.setId(jsonObject.getInt("id_menu"));
                            menu.setName(jsonObject.getString("name"));
                            // Prices arrive as strings and are parsed to int, so for example
                            // "15000" becomes 15000.
                            menu.setPrice(Integer.parseInt(jsonObject.getString("price")));
                            menu.setPhoto(jsonObject.getString("path_photo"));
                            menu.setPromoPrice(Integer.parseInt(jsonObject.getString("harga_promo")));
                            menu.setPromoStatus(jsonObject.getString("status_promo"));
                            menu.setPromoStartDate(jsonObject.getString("tgl_mulai_promo"));
                            menu.setPromoEndDate(jsonObject.getString("tgl_akhir_promo"));
                            menu.setPromoStartTime(jsonObject.getString("waktu_mulai_promo"));
                            menu.setPromoEndTime(jsonObject.getString("waktu_akhir_promo"));
                            menu.setAvailability(jsonObject.getString("status"));
                            menu.setDescription(jsonObject.getString("description"));
                            menu.setCategoryId(jsonObject.getString("id_kategori"));
                            menu.setPrintStatus(jsonObject.getString("status_print"));
                            menu.setPromoId(jsonObject.getString("id_promo"));
                            localStore.insertMenu(menu);
                        }
                        // Stored last, so the next update check sends this time as waktu_menu only
                        // after every menu was saved.
                        settings.setLastMenuUpdate(newTime);
                    } else {
                        // Get the error message
                        String errorMsg = jsonRootObject.getString("error_msg");
                        Toast.makeText(getApplicationContext(),
                                errorMsg, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(getApplicationContext(),
                        "Please check your internet connection.", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Posting parameters to server url
                Map<String, String> params = new HashMap<String, String>();
                // Asks for the full menu list of this restaurant: an empty keyword, isFromAdmin
                // set to true and the device's current date-time from PrintHelper.
                params.put("id_resto", restaurantId);
                params.put("keyword", "");
                params.put("isFromAdmin", "true");
                params.put("dateTimeUser",versionHelper.currentDateTime());
                return params;
            }
        };
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(getListMenuReq, "req_getListMenu");
    }
    /**
     * Posts the stored menu and table update times. Tax, service and discount settings from the
     * reply are saved on every successful parse, whether or not an update is reported.
     */
    private void checkForUpdate() {
        StringRequest updateRequest = new StringRequest(Request.Method.POST, ApiUrls.URL_CHECK_UPDATE, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {

                try {
                    JSONObject jsonRootObject = new JSONObject(response);
                    boolean update = jsonRootObject.getBoolean("update");
                    // If tax, service or disc is missing, getString throws. The catch below then
                    // skips update handling and shows the generic error.
                    String tax = jsonRootObject.getString("tax");
                    String service = jsonRootObject.getString("service");
                    String disc = jsonRootObject.getString("disc");
                    settings.setDisc(disc);
                    settings.setTax(tax);
                    settings.setService(service);
                    if (update) {
                        // Both times are read before the update type is checked, so a reply
                        // missing either field fails even when only the other kind of update
                        // applies.
                        String newTime = jsonRootObject.getString("waktubaru");
                        String tableUp = jsonRootObject.getString("meja_up");
                        // Only one kind of update is applied per check: a "meja" type refreshes
                        // tables, and any other type refreshes categories followed by menus. The
                        // new time is stored once that refresh is saved.
                        if (jsonRootObject.getString("update_type").equals("meja")) {
                            fetchTables(tableUp);
                        } else {
                            fetchCategories(newTime);
                        }
                    }
                } catch (JSONException e) {
                    // Dismissed only if it is showing. Nothing in this class shows it.
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    Toast.makeText(getApplicationContext(), "Something went wrong", Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                Toast.makeText(getApplicationContext(),
                        "Please check your internet connection.", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Posting parameters to server url
                Map<String, String> params = new HashMap<>();
                params.put("id_resto", restaurantId);
                // These are the times fetchMenu and fetchTables store after a successful refresh.
                params.put("waktu_menu", settings.getLastMenuUpdate());
                params.put("waktu_meja", settings.getLastTableUpdate());
                return params;
            }

        };
        AppController.getInstance().addToRequestQueue(updateRequest, "req_ceck_update");
    }



    private void showPasswordDialog() {
        // A separate LoginPrefs built from this activity is handed to the dialog listener instead
        // of the settings field.
        final LoginPrefs prefs = new LoginPrefs(this);
        LayoutInflater layoutInflaterAndroid = LayoutInflater.from(this);

        final View mView = layoutInflaterAndroid.inflate(R.layout.ask_password, null);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        final EditText passwordInput = (EditText) mView.findViewById(R.id.etPassword);

        alertDialogBuilder.setView(mView);
        alertDialogBuilder.setTitle("Enter Password To Back");
        // Null handlers only make the dialog create the buttons. Their clicks are wired later in
        // PasswordDialogListener.onShow.
        alertDialogBuilder.setPositiveButton("OK", null);
        alertDialogBuilder.setNegativeButton("CANCEL", null);
        final AlertDialog alertDialog = alertDialogBuilder.create();

        alertDialog.setOnShowListener(new PasswordDialogListener(this,alertDialog, passwordInput, prefs));

        //shows the keyboard automatically
        passwordInput.post(() -> {
            // Posting to the view's queue delays focusing and the keyboard request until after
            // show() below has put the view on screen.
            passwordInput.requestFocusFromTouch();
            passwordInput.selectAll();
            InputMethodManager lManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            lManager.showSoftInput(passwordInput, 0);
        });

        alertDialog.show();
    }

    /**
     * Replaces the stored categories with the server list, then passes the same new time to
     * fetchMenu. If the reply reports an error or the request fails, fetchMenu is not called and
     * the menu time stays unchanged, so the next check sends the old time again.
     */
    private void fetchCategories(final String newTime){
        StringRequest fetchCategories = new StringRequest(Request.Method.POST, ApiUrls.URL_CATEGORY,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonRootObject = new JSONObject(response);
                            //save to local storage
                            boolean error = jsonRootObject.getBoolean("error");
                            if (!error) {
                                JSONArray jsonArray = (JSONArray) jsonRootObject.get("kategori");
                                localStore.deleteCategories();
                                for (int j = 0; j < jsonArray.length(); j++) {
                                    JSONObject jsonObject = (JSONObject) jsonArray.get(j);
                                    Category cat = new Category();
                                    cat.setLabel(jsonObject.getString("kategori"));
                                    cat.setIndex(jsonObject.getInt("id_kategori"));
                                    categories.add(cat);
                                    localStore.insertCategory(cat);
                                }
                                // Chained from this callback, so menus are requested only after
                                // every category has been inserted.
                                fetchMenu(newTime);
                            } else {
                                Toast.makeText(getApplicationContext(), "Something went wrong", Toast.LENGTH_LONG).show();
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
                // Posting parameters to server url
                Map<String, String> params = new HashMap<>();
                params.put("id_resto", restaurantId);
                return params;
            }

        };
        AppController.getInstance().addToRequestQueue(fetchCategories, "req_getCategory");
    }
    /**
     * Replaces the locally stored tables with the server list for this restaurant, then stores
     * the table update time given (none right after login).
     */
    private void fetchTables(final String tableUp) {
        StringRequest request = new StringRequest(Request.Method.POST, ApiUrls.URL_TABLE, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonRootObject = new JSONObject(response);
                    //save to local storage
                    boolean error = jsonRootObject.getBoolean("error");
                    if (!error) {
                        // Tables are deleted before the array is read. A reply with error false
                        // but no Table array therefore empties the local tables and then throws
                        // JSONException.
                        localStore.deleteTables();
                        JSONArray jsonArray = (JSONArray) jsonRootObject.get("Table");
                        for (int j = 0; j < jsonArray.length(); j++) {
                            JSONObject jsonObject = (JSONObject) jsonArray.get(j);
                            Table table = new Table();
                            table.setName(jsonObject.getString("nama_table"));
                            table.setId(jsonObject.getString("id_table"));
                            table.setStatus(jsonObject.getString("status"));
                            localStore.insertTable(table);
                        }
                        if (tableUp != null) settings.setLastTableUpdate(tableUp);
                        // The home fragment reloads from the local store, so it shows the tables
                        // just inserted.
                        if (homeFragment != null) homeFragment.reloadTables();
                    } else {
                        Toast.makeText(getApplicationContext(), "Something went wrong", Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(getApplicationContext(),
                        "Please check your internet connection.", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Posting parameters to server url
                Map<String, String> params = new HashMap<>();
                params.put("id_resto", restaurantId);
                return params;
            }

        };
        AppController.getInstance().addToRequestQueue(request, "req_getTable");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_meja, menu);
        return true;
    }

    /**
     * Delegates to whichever home fragment instance is current. After a home-tab tap, that is the
     * newly built one.
     */
    public void refreshHomeFragment(int position) {
        if (homeFragment != null) {
            homeFragment.removeItem(position);
        }
    }

    public boolean isSelfOrder() {
        return selfOrder;
    }

    /**
     * Opens the transaction detail screen with request code 4, which onActivityResult uses to
     * reload the transaction list on return. Percentages go in as int extras (disc, tax, service),
     * and computed amounts as Double extras (tax_amaunt, service_amaunt).
     */
    public void openTransactionDetail(String id, String date, String jenis, String noTable, String tunai, String discNote, String grandTotalBeforeVoid, Double tax, Double service, String status, String totalBill,
                                      String idWaiter, int discount, int taxPercent, int servicePercent, String paymentType){

        Intent intent = new Intent(this, HomeUserDetailTransaction.class);
        intent.putExtra("id_transaction", id);
        intent.putExtra("date", date);
        intent.putExtra("allow_edit", allowEdit);
        intent.putExtra("id_waiter", idWaiter);
        intent.putExtra("type_payment",paymentType);
        intent.putExtra("id_resto", restaurantId);
        intent.putExtra("disc", discount);
        intent.putExtra("tax", taxPercent);
        intent.putExtra("service", servicePercent);
        intent.putExtra("tax_amaunt",tax);
        intent.putExtra("service_amaunt",service);
        intent.putExtra("jenis", jenis);
        intent.putExtra("total_bill", totalBill);
        intent.putExtra("noTable", noTable);
        intent.putExtra("status", status);
        intent.putExtra("tunai", tunai);
        intent.putExtra("disc_nota", discNote);
        intent.putExtra("grandTotal_sebelumVoid", grandTotalBeforeVoid);
        startActivityForResult(intent, 4);
    }

    /**
     * Setting the selected id runs navigationListener, which builds a fresh home fragment instead
     * of reusing the old one.
     */
    public void selectHomeTab(){
        bottomNavigation.setSelectedItemId(R.id.navigation_home);
    }


    /**
     * Opens table management in non-admin mode. Every item, matched or not, is reported as
     * handled.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.menu_table) {
            Intent intent = new Intent(this, ManageTableActivity.class);
            intent.putExtra("is_admin", false);
            startActivity(intent);
        }
        return true;
    }

    /**
     * Passes the table index to the home fragment, if one exists.
     */
    public void notifyHomeChanged(final int i) {
        if (homeFragment != null){
            homeFragment.selectTable(i);
        }
    }

    public void setAllowEdit(boolean allowEdit){
        this.allowEdit = allowEdit;
    }
}
