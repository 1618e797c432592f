/*
 * Shows the waiters of the logged-in user's restaurant and lets an admin delete one or open the
 * add-waiter screen. reloadUsers clears the container views and the shared users list, then
 * loadUsers sends a POST and fills users from the JSON reply. populateList then inflates either
 * the list layout or the empty layout into contentRelativeLayout. Deleting starts from a
 * long-press context menu and a confirm dialog, and a successful delete or add calls reloadUsers
 * again. The one progressDialog is shown and hidden around every request.
 */
package net.weldevik.speedresto.update.ui.admin;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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

import net.weldevik.speedresto.R;
import net.weldevik.speedresto.app.ApiUrls;
import net.weldevik.speedresto.app.AppController;
import net.weldevik.speedresto.update.helper.SpeedRestoDbHelper;
import app.menu.list.MenuAdapter;
import app.menu.list.User;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeAdminHistoryBookingActivity extends AppCompatActivity {

    private static final String TAG = HomeAdminHistoryBookingActivity.class.getSimpleName();
    Toolbar toolbar;
    ProgressDialog progressDialog;
    LinearLayout contentLinearLayout;
    RelativeLayout contentRelativeLayout;
    RecyclerView recyclerView;
    /**
     * Holds the session whose user map gives the "id_restaurant" value sent with each list
     * request.
     */
    private SpeedRestoDbHelper session;
    /**
     * Filled only by the list response and emptied only in reloadUsers; the adapter, the delete
     * request and the context menu all index into this same list by position.
     */
    private List<User> users;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_admin_history_booking);
        toolbar = findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Waiters");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toolbar's Up arrow acts exactly like the back button.
                HomeAdminHistoryBookingActivity.super.onBackPressed();
            }
        });
        progressDialog = new ProgressDialog(this);
        // Not cancelable, so the user can't close it while a request runs; only hideProgress in
        // the request callbacks closes it.
        progressDialog.setCancelable(false);
        session = new SpeedRestoDbHelper(getApplicationContext());
        HashMap<String, String> user = session.getUser();
        String idResto = user.get("id_restaurant");
        users = new ArrayList<>();
        contentLinearLayout = (LinearLayout) findViewById(R.id.content_dinamic_linear);
        contentRelativeLayout = (RelativeLayout) findViewById(R.id.content_dinamic_relative);
        // Starts the first load, with an empty keyword.
        reloadUsers();
    }

    /**
     * Sends id_resto and keyword, appends one User per reply entry, then renders. If the request
     * itself fails, the error listener skips populateList, so the container stays empty.
     */
    private void loadUsers(final String keyword) {
        HashMap<String, String> user = session.getUser();
        // Read again on each call so the request uses the session's current restaurant id; final
        // so getParams can capture it.
        final String idResto = user.get("id_restaurant");
        progressDialog.setMessage("Load waiters ...");
        showProgress();
        StringRequest strReq = new StringRequest(Request.Method.POST,
                ApiUrls.URL_GET_LIST_USER, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d(TAG, "Load user response: " + response);
                hideProgress();

                try {
                    JSONObject jObj = new JSONObject(response);
                    // Turns the boolean into 1 or 0. A missing "error" key throws JSONException,
                    // which skips straight to populateList.
                    int err = jObj.getBoolean("error")? 1:0;
                    // Check for error node in json
                    if (err == 0) {
                        JSONArray usrJson = (JSONArray) jObj.get("user");
                        for (int i = 0; i < usrJson.length(); i++) {
                            JSONObject obj = (JSONObject) usrJson.get(i);
                            // id_user arrives as a string and goes through Integer.parseInt, so it
                            // must hold plain decimal digits.
                            int id = Integer.parseInt(obj.getString("id_user"));
                            String name = obj.getString("name");
                            String photo = obj.getString("path_photo");
                            String gender = obj.getString("gender");
                            String email = obj.getString("email");
                            // Only an exact "M" gives "Male"; anything else, including "m" or an
                            // empty string, gives "Female".
                            String genderLabel = (gender.equals("M")? "Male" : "Female");
                            // The stored photo is a full URL, BASE_URL_PHOTO followed by the
                            // relative path_photo.
                            users.add(new User(id, name, ApiUrls.BASE_URL_PHOTO+photo, genderLabel, email));
                        }
                    } else {
                        String errMsg = jObj.getString("error_msg");
                        Toast.makeText(getApplicationContext(),
                                errMsg, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    // JSON error
                    e.printStackTrace();
                }
                // Sits outside the try, so a layout is drawn even after a server error or a parse
                // failure. Users added before a parse failure still appear in the list.
                populateList();
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "Load User Error: " + error.getMessage());
                Toast.makeText(getApplicationContext(),
                        "Please check your internet connection.", Toast.LENGTH_SHORT).show();
                // populateList is not called here, so the views reloadUsers removed stay removed.
                hideProgress();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("id_resto", idResto);
                params.put("keyword", keyword);
                return params;
            }

        };
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, "req_getListUser");
    }

    /**
     * Clearing first is required: loadUsers appends to users and populateList adds one more view,
     * so without it a reload would duplicate rows and stack layouts.
     */
    private void reloadUsers() {
        setTitle("Waiters");
        contentLinearLayout.removeAllViews();
        contentRelativeLayout.removeAllViews();
        users.clear();
        loadUsers("");
    }

    /**
     * position indexes users as it stood when the confirm dialog opened; the server gets that
     * user's id as idUser.
     */
    private void deleteUser(final int position) {
        progressDialog.setMessage("Deleting user ...");
        showProgress();
        StringRequest strReq = new StringRequest(Request.Method.POST,
                ApiUrls.URL_DELETE_USER, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                hideProgress();
                Log.d(TAG, "Loading delete user response: " + response);
                try {
                    JSONObject jObj = new JSONObject(response);
                    boolean err = jObj.getBoolean("error");
                    if (!err) {
                        // The name is read before reloadUsers on the next line empties users.
                        Toast.makeText(getApplicationContext(), "Success deleted " + users.get(position).getName(), Toast.LENGTH_SHORT).show();
                        reloadUsers();
                    } else {
                        String errMsg = jObj.getString("error_msg");
                        Toast.makeText(getApplicationContext(), errMsg, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    // JSON error
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), "Json error: " + e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "Delete user from resto error: " + error.getMessage());
                Toast.makeText(getApplicationContext(),
                        "Please check your internet connection.", Toast.LENGTH_SHORT).show();
                hideProgress();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // Runs when Volley builds the request, so it reads users as it is at that moment,
                // not when deleteUser was called.
                params.put("idUser", String.valueOf(users.get(position).getId()));
                return params;
            }
        };
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, "req_delete_user");
    }

    /**
     * Picks the list layout when users has entries and the empty layout otherwise. Both wire the
     * add button to the add screen with request code 3, which onActivityResult matches.
     */
    private void populateList() {
        if (users.size() > 0) {
            LayoutInflater layoutInflater = (LayoutInflater)this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // attachToRoot is false, so the parent only supplies layout params and addView
            // attaches the view below.
            View v = layoutInflater.inflate(R.layout.activity_home_admin_user,
                    (ViewGroup)findViewById(R.id.layout_include_user_admin), false);
            // Makes the inflated view fill the container in both directions.
            androidx.recyclerview.widget.RecyclerView.LayoutParams layoutPart = new androidx.recyclerview.widget.RecyclerView.LayoutParams(androidx.recyclerview.widget.RecyclerView.LayoutParams.MATCH_PARENT, androidx.recyclerview.widget.RecyclerView.LayoutParams.MATCH_PARENT);
            v.setLayoutParams(layoutPart);
            contentRelativeLayout.addView(v);

            // This lookup finds the button only because the inflated view was just added to the
            // activity's hierarchy.
            FloatingActionButton fab = findViewById(R.id.fab_add_user);
            fab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent addUserIntent = new Intent(HomeAdminHistoryBookingActivity.this, HomeAdminUserAddActivity.class);
                    startActivityForResult(addUserIntent, 3);
                }
            });

            recyclerView = (RecyclerView) findViewById(R.id.rv);
            LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
            recyclerView.setLayoutManager(layoutManager);
            // The adapter gets the same users list object, not a copy made here.
            MenuAdapter adapter = new MenuAdapter(getApplicationContext(), users);
            recyclerView.setAdapter(adapter);
            // Registration makes long-press menu selections reach onContextItemSelected.
            registerForContextMenu(recyclerView);
        } else {
            LayoutInflater layoutInflater = (LayoutInflater)this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View v = layoutInflater.inflate(R.layout.activity_home_admin_user_empty,
                    (ViewGroup)findViewById(R.id.layout_include_user_admin), false);
            androidx.recyclerview.widget.RecyclerView.LayoutParams layoutPart = new androidx.recyclerview.widget.RecyclerView.LayoutParams(androidx.recyclerview.widget.RecyclerView.LayoutParams.MATCH_PARENT, androidx.recyclerview.widget.RecyclerView.LayoutParams.MATCH_PARENT);
            v.setLayoutParams(layoutPart);
            contentRelativeLayout.addView(v);

            FloatingActionButton fab = findViewById(R.id.fab_add_user);
            fab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent addUserIntent = new Intent(HomeAdminHistoryBookingActivity.this, HomeAdminUserAddActivity.class);
                    startActivityForResult(addUserIntent, 3);
                }
            });
        }
    }

    /**
     * Dismisses only a showing dialog, so calling this twice does no harm.
     */
    private void hideProgress() {
        if (progressDialog.isShowing())
            progressDialog.dismiss();
    }

    /**
     * Skips show when the dialog is already up, for example when a reload starts while it is still
     * showing.
     */
    private void showProgress() {
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // request 3 is the add-user screen; reload the list when it succeeded
        if (requestCode == 3) {
            if (resultCode == RESULT_OK) {
                reloadUsers();
            }
        }
    }

    @Override
    public boolean onContextItemSelected(final MenuItem item) {
        // The menu item's order is used as the index into users, so the item must be created with
        // its order set to the adapter position.
        final int position = item.getOrder();
        switch (item.getItemId()) {
            case R.id.pilihan_hapus_user:
                AlertDialog.Builder builder = new AlertDialog.Builder(HomeAdminHistoryBookingActivity.this);
                builder.setTitle("Confirm");
                builder.setMessage("Are you sure delete waiter " + users.get(position).getName() + "?");
                builder.setIcon(android.R.drawable.ic_dialog_alert);
                builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // delete
                        deleteUser(position);
                    }
                });
                // A null listener means "No" just closes the dialog.
                builder.setNegativeButton(android.R.string.no, null);
                builder.show();
                break;
        }
        // Returns the superclass result for every item, handled or not.
        return super.onContextItemSelected(item);
    }

}
