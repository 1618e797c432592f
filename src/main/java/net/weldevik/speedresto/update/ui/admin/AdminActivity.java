/*
 * Runs the admin screen of a restaurant app: it hosts one of four fragments under a bottom
 * navigation bar and a toolbar, and keeps the local menu database in step with a server. onCreate
 * reads the restaurant id from the local user record, picks the starting fragment and the visible
 * tabs from the account level, registers the push token, and then calls checkUpdate. Syncing runs
 * as a chain: checkUpdate, then loadCategories when the server reports an update, then
 * loadMenuList, which replaces the stored menu rows and asks the menu fragment to reload.
 * Fragments call back into the public methods such as deleteMenu, deletePromo, editMenu and
 * openBookingDetail. The shared state these rely on (restoId, menuFragment, currentFragment,
 * optionsMenu) is set in onCreate, in onCreateOptionsMenu and by the navigation listener.
 */
package net.weldevik.speedresto.update.ui.admin;

import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import app.model2.MenuEntry;
import app.model2.Category;
import app.model2.Booking;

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
import net.weldevik.speedresto.update.ui.ZoomImageFullscreenActivity;
import net.weldevik.speedresto.update.ui.cashier2.AdminBookingFragment;
import net.weldevik.speedresto.update.ui.cashier2.AdminHomeFragment;
import net.weldevik.speedresto.update.ui.cashier2.AdminProfileFragment;
import net.weldevik.speedresto.update.ui.cashier2.MenuPagerFragment;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdminActivity extends AppCompatActivity {

    /**
     * The fragment last placed in R.id.main_admin; onActivityResult and onCreateOptionsMenu check
     * its type to route results and to decide whether search is shown.
     */
    private Fragment currentFragment;
    /**
     * Assigned only in onCreate, in each of the three account-level branches, so the navigation
     * listener depends on onCreate having run first.
     */
    private FragmentManager fragmentManager;
    BottomNavigationView bottomNav;
    /**
     * Set when the menu tab is chosen, or at start for level "12"; deleteMenu, deletePromo,
     * editMenu, setPromo and the search listener call it directly, so it must be non-null when
     * they run.
     */
    MenuPagerFragment menuFragment;
    AdminProfileFragment profileFragment;
    /**
     * Set only when the booking tab is selected; updateBooking calls it.
     */
    AdminBookingFragment bookingFragment;
    SpeedRestoDbHelper localDb;
    /**
     * A second LoginPrefs on the same context as preferences; it is used only by the push token
     * check in onCreate.
     */
    LoginPrefs tokenPreferences;
    String fcmToken;
    /**
     * Read from the local user record in onCreate; it is sent as id_resto in every request and
     * passed to each fragment factory.
     */
    String restoId;
    /**
     * Shared by loadCategories, which creates it lazily, and by loadMenuList, which dismisses it
     * when the menu list arrives or the request fails.
     */
    ProgressDialog progressDialog;
    String userLevel;
    /**
     * Receives every category parsed by loadCategories; the reference is final, and items are
     * appended to the same list each time.
     */
    final List<Category> categories = new ArrayList<>();
    PrintHelper appHelper;
    LoginPrefs preferences;
    Toolbar toolbar;
    /**
     * Assigned in onCreateOptionsMenu; the navigation listener toggles the search item through it,
     * so the menu must be inflated before a tab is picked.
     */
    Menu optionsMenu;

    String logTag = "admin load";

    /**
     * Final step of the sync chain, called only from loadCategories after the categories are
     * stored. It posts the restaurant id to the menu list URL, and on success empties the local
     * menu table and inserts one MenuEntry per element of the "menu" array.
     */
    private void loadMenuList() {
        StringRequest strReq = new StringRequest(Request.Method.POST,
                ApiUrls.URL_LIST_MENU, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jObj = new JSONObject(response);
                    Log.i("inidia", response);
                    // getBoolean throws JSONException when "error" is missing; the catch below
                    // only prints the trace, so no toast is shown in that case.
                    boolean error = jObj.getBoolean("error");

                    // Check for error node in json
                    if (!error) {

                        //hide progress
                        if (progressDialog != null) {
                            // The dialog is dismissed before parsing, so it closes even if a later
                            // element fails to parse.
                            progressDialog.dismiss();
                        }

                        // menu array
                        JSONArray menuArray = (JSONArray) jObj.get("menu");

                        // delete all offline menu data
                        localDb.deleteMenus();

                        // looping through all the nodes and insert to local db
                        for (int i = 0; i < menuArray.length(); i++) {
                            JSONObject menu = (JSONObject) menuArray.get(i);

                            MenuEntry menuBook = new MenuEntry();

                            menuBook.setId(menu.getInt("id_menu"));
                            menuBook.setName(menu.getString("name"));
                            // price and harga_promo arrive as JSON strings and are turned into
                            // ints, e.g. "15000" becomes 15000.
                            menuBook.setPrice(Integer.parseInt(menu.getString("price")));
                            menuBook.setPhoto(menu.getString("path_photo"));
                            menuBook.setPromoPrice(Integer.parseInt(menu.getString("harga_promo")));
                            menuBook.setPromoStatus(menu.getString("status_promo"));
                            menuBook.setPromoStartDate(menu.getString("tgl_mulai_promo"));
                            menuBook.setPromoEndDate(menu.getString("tgl_akhir_promo"));
                            menuBook.setPromoStartTime(menu.getString("waktu_mulai_promo"));
                            menuBook.setPromoEndTime(menu.getString("waktu_akhir_promo"));
                            menuBook.setAvailability(menu.getString("status"));
                            menuBook.setDescription(menu.getString("description"));
                            menuBook.setCategoryId(menu.getString("id_kategori"));
                            menuBook.setPrintStatus(menu.getString("status_print"));
                            menuBook.setPromoId(menu.getString("id_promo"));

                            // put data to local db
                            localDb.insertMenu(menuBook);
                        }
                        // menuFragment is null until the menu tab has been opened or the level is
                        // "12"; in that case the new rows stay in the database until a menu
                        // fragment loads them.
                        if (menuFragment != null) {
                            Log.e("india", "masuk");
                            Log.e("india size", String.valueOf(menuFragment.getMenuCount()));
                            menuFragment.reloadMenus();
                        }
                    } else {
                        // Error. Get the error message
                        String errorMsg = jObj.getString("error_msg");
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
                // Network failure also dismisses the dialog, so it does not stay on screen after
                // the chain stops.
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                Toast.makeText(getApplicationContext(),
                        "Please check your internet connection.", Toast.LENGTH_SHORT).show();
            }
        }) {

            // Volley calls getParams when it builds the body, so restoId and the current time are
            // read at send time rather than when the request object is created.
            @Override
            protected Map<String, String> getParams() {
                // Posting parameters to menu list url
                Map<String, String> params = new HashMap<>();
                params.put("id_resto", restoId);
                params.put("keyword", "");
                params.put("isFromAdmin", "true");
                // The device's current date and time from appHelper are sent with the request.
                params.put("dateTimeUser", appHelper.currentDateTime());
                return params;
            }

        };

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, "req_getListMenu");
    }

    /**
     * Called once from onCreate. It posts the restaurant id with the stored menu and table update
     * times; each reply's tax, service and disc are saved to preferences, and the "update" flag
     * decides whether loadCategories starts the reload.
     */
    private void checkUpdate() {
        StringRequest strReq = new StringRequest(Request.Method.POST,
                ApiUrls.URL_CHECK_UPDATE, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d("req_ceck_update", "Load check update response: " + response);

                try {
                    JSONObject jObj = new JSONObject(response);

                    // All four keys are read before any preference is written, so a missing key
                    // leaves the stored tax, service and disc unchanged and shows the error toast
                    // instead.
                    boolean update = jObj.getBoolean("update");
                    String tax = jObj.getString("tax");
                    String service = jObj.getString("service");
                    String disc = jObj.getString("disc");

                    // store disc tax service
                    preferences.setDisc(disc);
                    preferences.setTax(tax);
                    preferences.setService(service);

                    // The new time from waktubaru is stored before the reload begins, so the next
                    // check sends it as waktu_menu even if the reload then fails.
                    if (update) {
                        // new updates available
                        String updatedTime = jObj.getString("waktubaru");

                        // save the new update time
                        preferences.setLastMenuUpdate(updatedTime);
                        loadCategories();
                    }

                } catch (JSONException e) {
                    Toast.makeText(getApplicationContext(),
                            "Something went wrong", Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("req_ceck_update", "Load Menu1 Error: " + error.getMessage());

                Toast.makeText(getApplicationContext(),
                        "Please check your internet connection.", Toast.LENGTH_SHORT).show();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                // Posting parameters to update check url
                Map<String, String> params = new HashMap<>();
                params.put("id_resto", restoId);
                Log.e("inidia resto", restoId);

                // send last update times
                params.put("waktu_menu", preferences.getLastMenuUpdate());
                // waktu_meja is read from getLastTableUpdate; this activity never writes that
                // value.
                params.put("waktu_meja", preferences.getLastTableUpdate());

                return params;
            }

        };

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, "req_ceck_update");
    }

    /**
     * Middle step of the sync chain, called from checkUpdate when an update is reported. It
     * replaces the local category table and calls loadMenuList only on success, so menu rows,
     * which carry id_kategori, are stored after their categories.
     */
    private void loadCategories() {
        // The dialog is created once and reused; title and message are set on every call, and
        // loadMenuList dismisses it.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
        }

        progressDialog.setMessage("Updating menu");
        progressDialog.setTitle("please wait");

        StringRequest strReq = new StringRequest(Request.Method.POST,
                ApiUrls.URL_CATEGORY, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d(logTag, "Load category response: " + response);
                try {
                    JSONObject jObj = new JSONObject(response);
                    boolean error = jObj.getBoolean("error");

                    // Check for error node in json
                    if (!error) {

                        // category array
                        JSONArray catArray = (JSONArray) jObj.get("kategori");

                        // delete old categories
                        localDb.deleteCategories();

                        // looping through all the nodes and insert to local db
                        for (int i = 0; i < catArray.length(); i++) {

                            JSONObject catObj = (JSONObject) catArray.get(i);

                            Category category = new Category();

                            // The category name comes from "kategori", id_kategori is stored
                            // through setIndex and status through setSize.
                            category.setLabel(catObj.getString("kategori"));
                            category.setIndex(catObj.getInt("id_kategori"));
                            category.setSize(catObj.getInt("status"));

                            // add item to categories list
                            categories.add(category);

                            // save to local db
                            localDb.insertCategory(category);
                        }

                        loadMenuList();
                    } else {

                        // When the server flags an error the chain stops here and loadMenuList is
                        // not called.
                        Toast.makeText(getApplicationContext(),
                                "Something went wrong", Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(logTag, "Load Menu1 Error: " + error.getMessage());

                Toast.makeText(getApplicationContext(),
                        "Please check your internet connection.", Toast.LENGTH_SHORT).show();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                // Posting parameters to category url
                Map<String, String> params = new HashMap<>();
                params.put("id_resto", restoId);

                return params;
            }

        };

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, "req_getCategory");
    }

    /**
     * Forwards to the menu fragment's full editor; menuFragment must already be set.
     */
    public void addToOtherCategory(MenuEntry menu) {
        menuFragment.openMenuEditorFull(menu);
    }

    /**
     * Shows a non-cancelable dialog, posts idMenu and path_photo, and on success deletes the local
     * row by id and reloads the menu fragment. On a server error or network failure the local row
     * is left as it was.
     */
    public void deleteMenu(final MenuEntry menu) {

        // tag string req
        String cancel_req_tag = "req_delete_menu";
        ProgressDialog progress;

        // Instantiate the progress dialog
        progress = new ProgressDialog(this);
        // Not cancelable, so the user cannot leave the dialog before a response arrives; both
        // listeners dismiss it.
        progress.setCancelable(false);
        progress.setMessage("Deleting menu ...");

        // showing progress
        progress.show();


        StringRequest strReq = new StringRequest(Request.Method.POST,
                ApiUrls.URL_DELETE_MENU, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                // Dismissed first so the dialog closes whether parsing succeeds or throws.
                progress.dismiss();
                Log.d(cancel_req_tag, "Loading delete menu response: " + response);

                try {
                    JSONObject jObj = new JSONObject(response);
                    boolean error = jObj.getBoolean("error");

                    // Check for error node in json
                    if (!error) {

                        // delete from local db
                        localDb.deleteMenu(menu.getId());

                        String menuName = menu.getName();

                        Toast.makeText(getApplicationContext(),
                                "Success deleted " + menuName, Toast.LENGTH_SHORT).show();

                        // refresh menu ui
                        menuFragment.reloadMenus();

                    } else {
                        // Error. Get the error message
                        String errorMsg = jObj.getString("error_msg");
                        Toast.makeText(getApplicationContext(),
                                errorMsg, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(),
                            "Json error: " + e.getMessage(), Toast.LENGTH_LONG).show();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(cancel_req_tag, "Load profile_male error: " + error.getMessage());
                Toast.makeText(getApplicationContext(),
                        "Please check your internet connection.", Toast.LENGTH_SHORT).show();
                progress.dismiss();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                // Posting parameters to menu url
                Map<String, String> params = new HashMap<>();
                // The numeric id is sent as text, e.g. 42 becomes "42".
                params.put("idMenu", String.valueOf(menu.getId()));
                params.put("path_photo", String.valueOf(menu.getPhoto()));

                return params;
            }

        };

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, cancel_req_tag);
    }

    /**
     * Posts only idMenu; on success the local promo fields for that menu are cleared through
     * updateMenuPromo and the menu fragment reloads. Failure paths leave local data unchanged.
     */
    public void deletePromo(final MenuEntry menu) {
        // tag string req
        String cancel_req_tag = "req_delete_promo_menu";
        ProgressDialog progress;

        progress = new ProgressDialog(this);
        progress.setCancelable(false);
        progress.setMessage("Deleting promo ...");
        // Same blocking dialog as deleteMenu, dismissed in both listeners.
        progress.show();


        StringRequest strReq = new StringRequest(Request.Method.POST,
                ApiUrls.URL_DELETE_PROMO, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                progress.dismiss();
                Log.d(cancel_req_tag, "Loading delete promo menu response: " + response);

                try {
                    JSONObject jObj = new JSONObject(response);
                    boolean error = jObj.getBoolean("error");

                    // Check for error node in json
                    if (!error) {

                        // reset promo data
                        MenuEntry item = new MenuEntry();

                        item.setName(menu.getName());
                        item.setPrice(menu.getPrice());
                        item.setId(menu.getId());
                        // Every promo field is reset: status and id to "0", price to 0, dates and
                        // times to empty text.
                        item.setPromoStatus("0");
                        item.setPromoId("0");
                        item.setPromoPrice(0);
                        item.setPromoEndDate("");
                        item.setPromoStartDate("");
                        item.setPromoEndTime("");
                        item.setPromoStartTime("");

                        // update local db
                        localDb.updateMenuPromo(item);

                        String menuName = item.getName();

                        // show notif
                        Toast.makeText(getApplicationContext(),
                                "Promo success deleted " + menuName, Toast.LENGTH_SHORT).show();

                        menuFragment.reloadMenus();

                    } else {
                        // Error. Get the error message
                        String errorMsg = jObj.getString("error_msg");
                        Toast.makeText(getApplicationContext(),
                                errorMsg, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(),
                            "Json error: " + e.getMessage(), Toast.LENGTH_LONG).show();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(cancel_req_tag, "Delete error: " + error.getMessage());
                Toast.makeText(getApplicationContext(),
                        "Please check your internet connection.", Toast.LENGTH_SHORT).show();
                progress.dismiss();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                // Posting parameters to menu url
                Map<String, String> params = new HashMap<>();
                params.put("idMenu", String.valueOf(menu.getId()));

                return params;
            }

        };

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, cancel_req_tag);
    }

    /**
     * Builds a text-only dialog from the entry's promo fields, e.g. price 20000 and promo price
     * 15000 show as "Normal Price : 20000" and "Promo Price  : 15000". It cannot be closed by back
     * or an outside tap, only by OK, whose null listener just dismisses it.
     */
    public void showPromoDetail(MenuEntry menu) {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);

        alert.setTitle("Detail Promo");
        alert.setMessage("Promo for " + menu.getName()
                + "\n \nBegin Date     : " + menu.getPromoStartDate()
                + "\nEnd Date        : " + menu.getPromoEndDate()
                + "\nPromo Time  : " + menu.getPromoStartTime()
                + " - " + menu.getPromoEndTime()
                + "\nNormal Price : " + menu.getPrice()
                + "\nPromo Price  : " + menu.getPromoPrice()
                + "\n \nPromo will automatic deleted if it is due at date."
        );

        alert.setCancelable(false);
        alert.setNegativeButton("OK", null);

        alert.show();
    }

    /**
     * Forwards to the menu fragment's editor; menuFragment must be set.
     */
    public void editMenu(final MenuEntry menu) {
        menuFragment.openMenuEditor(menu);
    }

    /**
     * Needs menuFragment set, like the other menu callbacks.
     */
    public void setPromo(MenuEntry menu) {
        // open the promo editor
        menuFragment.openPromoEditor(menu);
    }

    /**
     * Packs eleven strings into a Bundle and starts HomeAdminHistoryBookingDetailActivity with
     * them. Parameter names differ from keys: totalPay goes under "total", fullname under "name",
     * photoPath under "path_photo" and methodBook under "metode_booking".
     */
    public void openBookingDetail(String booking_id, String code, String totalPay, String fullname, String phone,
                                               String date, String photoPath, String methodBook, String deliveryDate, String deliveryTime, String deliveryAddress) {

        Bundle bundle = new Bundle();
        Intent intent = new Intent(this, HomeAdminHistoryBookingDetailActivity.class);

        bundle.putString("id_booking", booking_id);
        bundle.putString("code", code);
        bundle.putString("total", totalPay);
        bundle.putString("name", fullname);
        bundle.putString("phone", phone);
        bundle.putString("date", date);
        bundle.putString("path_photo", photoPath);
        bundle.putString("metode_booking", methodBook);
        bundle.putString("delivery_date", deliveryDate);
        bundle.putString("delivery_time", deliveryTime);
        bundle.putString("delivery_address", deliveryAddress);

        intent.putExtras(bundle);
        startActivity(intent);
    }

    public void updateBooking(Booking data, int status, int position) {

        // The status int is passed as text, e.g. 2 becomes "2", along with the booking and its
        // list position; bookingFragment is set only through the booking tab.
        bookingFragment.updateBookingStatus(String.valueOf(status), data, position);
    }

    /**
     * Opens ZoomImageFullscreenActivity with the menu name, photo path and description.
     */
    public void openImageFullscreen(String menuName, String photoPath, String description) {

        // set descriptoin
        String desc = "";
        // The literal text "null" is replaced by an empty description; description itself must not
        // be null, or equals throws.
        if (!description.equals("null")) {
            desc = description;
        }

        Intent intent = new Intent(this, ZoomImageFullscreenActivity.class);

        // put parameter
        intent.putExtra("nama_menu", menuName);
        intent.putExtra("path_photo", photoPath);
        intent.putExtra("description", desc);

        // Start the activity with the data
        startActivity(intent);
    }

    /*
    update toolbar title and search item for the selected bottom nav menu, then load its fragment
     */
    private BottomNavigationView.OnNavigationItemSelectedListener navListener = new BottomNavigationView.OnNavigationItemSelectedListener() {
        // Each selection builds a new fragment with newInstance, so a tab's state is not kept
        // across switches. It also updates the toolbar title and the search item for that tab.
        // Returning true marks the item as selected.
        @Override
        public boolean onNavigationItemSelected(MenuItem menuItem) {

            switch (menuItem.getItemId()) {

                case R.id.navigation_dashboard:
                    // optionsMenu must already be inflated; search is shown only for the menu tab.
                    optionsMenu.findItem(R.id.menu_search).setVisible(false);
                    toolbar.setTitle("Dashboard");
                    currentFragment = AdminHomeFragment.newInstance(restoId, "");
                    break;

                case R.id.navigation_menu:
                    optionsMenu.findItem(R.id.menu_search).setVisible(true);
                    toolbar.setTitle("Menu");
                    // Same arguments as the level "12" start in onCreate, and the field is kept so
                    // the menu callbacks and search reach this instance.
                    menuFragment = MenuPagerFragment.newInstance(restoId, "", 1, 0, false);

                    currentFragment = menuFragment;
                    break;

                case R.id.navigation_profile:
                    optionsMenu.findItem(R.id.menu_search).setVisible(false);
                    toolbar.setTitle("Profile");
                    profileFragment = AdminProfileFragment.newInstance(restoId, "");

                    currentFragment = profileFragment;
                    break;

                case R.id.navigation_users:
                    optionsMenu.findItem(R.id.menu_search).setVisible(false);
                    toolbar.setTitle("Booking");
                    bookingFragment = AdminBookingFragment.newInstance(restoId, "");

                    currentFragment = bookingFragment;
                    break;
            }

            // load the fragment
            FragmentTransaction transaction = fragmentManager.beginTransaction();

            // replace removes whatever fragment was in main_admin and puts the new one in its
            // place.
            transaction.replace(R.id.main_admin, currentFragment);
            transaction.commit();

            return true;
        }
    };

    /**
     * Passes the result on only to the fragment that is on screen. The typed fields match
     * currentFragment because the listener and onCreate assign them together.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (currentFragment instanceof AdminProfileFragment) {
            // handle activity result at profileFragment
            profileFragment.onActivityResult(requestCode, resultCode, data);
        }

        // handle activity result at menuPagerFragment
        if (currentFragment instanceof MenuPagerFragment) {
            menuFragment.onActivityResult(requestCode, resultCode, data);
        }

    }

    /**
     * Order matters: restoId must be read from the local database before the token listener and
     * the fragments use it. checkUpdate runs last, after the first fragment is placed.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_admin);

        // bottom nav instance
        bottomNav = findViewById(R.id.navigation);

        // preferences instance
        preferences = new LoginPrefs(this);

        // set toolbar
        toolbar = findViewById(R.id.tool_bar);
        toolbar.setTitle(getResources().getString(R.string.app_name));
        setSupportActionBar(toolbar);

        // local db instance
        localDb = new SpeedRestoDbHelper(getApplicationContext());

        // helper instance
        appHelper = new PrintHelper(this);

        // get app version and set
        String versionName;
        try {
            // Reads the installed version name; if the package lookup fails, a fixed fallback
            // string is used. Either way it is saved to preferences.
            versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            versionName = "1.3.5";
        }

        preferences.setVersion(versionName);

        // get desired data from local db
        HashMap<String, String> resto_detail = localDb.getUser();

        // get restaurant id
        restoId = resto_detail.get("id_restaurant");

        // fcm token preference
        tokenPreferences = new LoginPrefs(this);

        // Runs asynchronously; the listener fires later and sends the token only when
        // isTokenChanged reports that it differs from the stored "resto" token.
        FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(new OnSuccessListener<InstanceIdResult>() {
            @Override
            public void onSuccess(InstanceIdResult result) {
                fcmToken = result.getToken();
                // check preference tokens
                if (tokenPreferences.isTokenChanged("resto", fcmToken)) {
                    appHelper.sendUserToken("resto", restoId, fcmToken);
                }
            }

        });

        // set navigation listener to bottom nav
        bottomNav.setOnNavigationItemSelectedListener(navListener);

        // check user level
        userLevel = preferences.getAccountLevel();

        // Level "11" keeps only dashboard and profile and starts on the dashboard.
        if (userLevel.equals("11")) {
            // remove menu and booking menu for admin
            bottomNav.getMenu().removeItem(R.id.navigation_menu);
            bottomNav.getMenu().removeItem(R.id.navigation_users);

            // load dashboard page by default
            currentFragment = AdminHomeFragment.newInstance(restoId, "");
            fragmentManager = getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.replace(R.id.main_admin, currentFragment);
            transaction.commit();
        } else if (userLevel.equals("12")) {
            // remove dashboard menu for admin staff
            bottomNav.getMenu().removeItem(R.id.navigation_dashboard);

            // load menu page by default
            menuFragment = MenuPagerFragment.newInstance(restoId, "", 1, 0, false);
            currentFragment = menuFragment;
            fragmentManager = getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.replace(R.id.main_admin, menuFragment);
            transaction.commit();
        } else {
            // load dashboard page by default
            currentFragment = AdminHomeFragment.newInstance(restoId, "");
            fragmentManager = getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.replace(R.id.main_admin, currentFragment);
            transaction.commit();
        }


        // check menu update
        checkUpdate();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);

        // Saved so the navigation listener can toggle the search item later.
        optionsMenu = menu;

        // the search view shows only while the menu page is on screen
        menu.findItem(R.id.menu_search).setVisible(currentFragment instanceof MenuPagerFragment);
        // Associate searchable configuration with the SearchView
        // search menu type
        SearchManager searchManager = (SearchManager)
                getSystemService(Context.SEARCH_SERVICE);

        SearchView searchView =
                (SearchView) menu.findItem(R.id.menu_search).getActionView();
        // Binds the SearchView to the activity's searchable configuration through SearchManager.
        searchView.setSearchableInfo(
                searchManager.getSearchableInfo(getComponentName()));
        searchView.setQueryHint("Search Menu ..");

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String query) {
                try {
                    // The query is trimmed and lowercased, e.g. "  Soup " becomes "soup", and
                    // passed to updateData with 0 and false; an exception, such as a null
                    // menuFragment, is caught and logged.
                    String filter = query.trim().toLowerCase();

                    menuFragment.updateData(filter, 0, false);
                } catch (Exception e) {
                    Log.e("error on text change", e.getMessage());
                }
                // Returning true tells the SearchView the text change was handled.
                return true;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                try {
                    // Submit applies the same filter as typing does.
                    String filter = query.trim().toLowerCase();

                    // filter to menu current active filter
                    menuFragment.updateData(filter, 0, false);
                } catch (Exception e) {
                    Log.e("error on submit", e.getMessage());
                }

                // Returning true keeps the SearchView from running its default submit action.
                return true;
            }
        });

        return true;
    }

}
