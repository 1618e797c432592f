/*
 * Shows a restaurant's management accounts, loaded from a server, and lets the user add or edit
 * them through a form dialog. onCreate reads the restaurant id from the local session helper and
 * calls loadAccounts, which posts that id, rebuilds the users list from the JSON reply and passes
 * it to showUserList to fill the RecyclerView. The floating button and editUser both open
 * showAccountDialog, whose submit handler checks the fields and calls addAccount or editAccount;
 * each successful save reloads the list. The accountType field is shared by the form, its type
 * picker and the submit check, and one non-cancelable progress dialog covers every request.
 */
package net.weldevik.speedresto.update.ui.admin;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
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
import com.google.android.material.snackbar.Snackbar;

import androidx.appcompat.view.ContextThemeWrapper;

import app.admin.adapter.AccountAdapter;
import app.model2.Account;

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

public class GroupAdminActivity extends AppCompatActivity {

    Toolbar toolbar;
    ProgressDialog progressDialog;
    /**
     * Used only in onCreate, to read the stored user map that supplies restaurantId.
     */
    SpeedRestoDbHelper session;
    /**
     * Sent as id_resto with every request; it stays null if the session map has no "id_restaurant"
     * entry.
     */
    String restaurantId;
    FloatingActionButton addButton;
    RecyclerView userList;
    /**
     * Filled only by loadAccounts, and the same list object is handed to each AccountAdapter built
     * in showUserList.
     */
    List<Account> users = new ArrayList<>();
    /**
     * Kept as a field so the submit handler can dismiss the form after queuing a request; each
     * call to showAccountDialog replaces it.
     */
    Dialog accountDialog;
    /**
     * Group code for the open form: empty until a type is picked for a new account, or preloaded
     * from the account when editing. Submit refuses an empty value.
     */
    String accountType = "";
    /**
     * Text for the confirmation dialog, set together with accountType when a type is picked.
     */
    String accessDescription;

    /**
     * Posts a new account with status 1 for active or 0 otherwise. A reply with error false toasts
     * and reloads the list; error true shows the server's error_msg. A network failure only toasts
     * and hides the progress dialog, so the list is left unchanged.
     */
    private void addAccount(final String fullname, final String username, final String password, final int statusInt, final String accountGroup) {
        String tag_string_req = "req_addMenu" ;
        progressDialog.setMessage("Adding account ...");
        // Calls show() directly rather than showProgress. The dialog is not cancelable, so the
        // hideProgress call in a listener is the only thing that closes it.
        progressDialog.show();
        // A POST, so getParams below is sent as the form body.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, ApiUrls.ADD_ACCOUNT_URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("inidia", "Adding cat response: " + response.toString());
                hideProgress();
                try {
                    JSONObject jObj = new JSONObject(response);
                    // The reply must carry a boolean "error" key; if it is missing, a
                    // JSONException is thrown and handled by the catch below.
                    boolean error = jObj.getBoolean("error");

                    if (!error) {
                        Toast.makeText(getApplicationContext(), "Successfully added new account", Toast.LENGTH_LONG).show();
                        loadAccounts();
                    } else {
                        String errorMsg = jObj.getString("error_msg");
                        Toast.makeText(getApplicationContext(), errorMsg, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), "Json error: " + e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Log.e("inidia", "Adding Menu1 Error: " + volleyError.getMessage());
                Toast.makeText(getApplicationContext(),
                        "Please check your internet connection.", Toast.LENGTH_SHORT).show();
                hideProgress();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("id_resto", restaurantId);
                params.put("id_group", accountGroup);
                params.put("nama", fullname);
                params.put("username", username);
                params.put("password", password);
                params.put("status", String.valueOf(statusInt));
                return params;
            }
        };
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(stringRequest, tag_string_req);
    }

    /**
     * Sends the same fields as addAccount plus id_manajemen, to the edit URL. The form only
     * demands a password for new accounts, so an edit left blank posts an empty password field.
     */
    private void editAccount(final String id, final String fullname, final String username, final String password, final int statusInt, final String accountGroup) {
        String tag_string_req = "req_addMenu" ;
        progressDialog.setMessage("Editing account ...");
        progressDialog.show();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, ApiUrls.EDIT_ACCOUNT_URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("inidia", "Adding cat response: " + response);
                hideProgress();
                try {
                    JSONObject jObj = new JSONObject(response);
                    boolean error = jObj.getBoolean("error");
                    if (!error) {
                        Toast.makeText(getApplicationContext(), "Successfully edit this account", Toast.LENGTH_LONG).show();
                        loadAccounts();
                    } else {
                        String errorMsg = jObj.getString("error_msg");
                        Toast.makeText(getApplicationContext(), errorMsg, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    // A malformed reply here is only logged, with no toast as in addAccount; the
                    // progress dialog was already hidden above.
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Log.e("inidia", "Adding Menu1 Error: " + volleyError.getMessage());
                Toast.makeText(getApplicationContext(),
                        "Please check your internet connection.", Toast.LENGTH_SHORT).show();
                hideProgress();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("id_resto", restaurantId);
                params.put("id_group", accountGroup);
                params.put("nama", fullname);
                params.put("username", username);
                params.put("password", password);
                params.put("status", String.valueOf(statusInt));
                params.put("id_manajemen", String.valueOf(id));
                Log.e("inidia id", String.valueOf(id));
                return params;
            }
        };

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(stringRequest, tag_string_req);
    }

    /**
     * Builds a new LinearLayoutManager and AccountAdapter on every call. With an empty list it
     * leaves the RecyclerView as it was and shows a Snackbar that stays until dismissed.
     */
    private void showUserList() {
        if (users.size() > 0) {
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getApplicationContext());
            userList.setLayoutManager(linearLayoutManager);
            AccountAdapter userAdapter = new AccountAdapter(this, users);
            userList.setAdapter(userAdapter);

            // Registers the list so a long press on it can open a context menu.
            registerForContextMenu(userList);
        } else {
            Snackbar.make(findViewById(R.id.root), "Add group admin by clicking '+' button", Snackbar.LENGTH_INDEFINITE).show();
        }

    }

    /**
     * Posts only the restaurant id. On success it replaces the contents of users with one Account
     * per entry of the "userManajemen" array, then redraws.
     */
    private void loadAccounts() {
        String tag_string_req = "req_getCashierAdmin";
        progressDialog.setMessage("Load cashier ...");
        // Goes through showProgress, so a call made from an add or edit callback reopens the
        // dialog that callback just closed.
        showProgress();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, ApiUrls.LOAD_CASHIER_URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("group user", "Load cashier response: " + response);
                hideProgress();
                try {
                    JSONObject jObj = new JSONObject(response);
                    boolean error = jObj.getBoolean("error");

                    // Check for error node in json
                    if (!error) {
                        // Cleared only when error is false. A reply with error true keeps the
                        // earlier entries, and showUserList below still runs on them.
                        users.clear();
                        JSONArray json = (JSONArray) jObj.get("userManajemen");
                        // An array of three objects gives three Accounts in server order. If one
                        // entry lacks a key, the JSONException stops the loop and users keeps the
                        // entries added before it.
                        for (int i = 0; i < json.length(); i++) {
                            JSONObject c = (JSONObject) json.get(i);
                            String idManajemen = c.getString("id_manajemen");
                            String nama = c.getString("nama");
                            String username = c.getString("username");
                            String status = c.getString("status");
                            String idGroup = c.getString("id_group");
                            users.add(new Account(idManajemen, nama, username, status, idGroup));
                        }
                    } else {
                        String errorMsg = jObj.getString("error_msg");
                        Toast.makeText(getApplicationContext(),
                                errorMsg, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Runs after success, after an error reply and after a parse failure alike; the
                // network error listener below does not call it.
                showUserList();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Log.e("group user", "Load cashier Error: " + volleyError.getMessage());
                Toast.makeText(getApplicationContext(),
                        "Please check your internet connection.", Toast.LENGTH_SHORT).show();
                hideProgress();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("id_resto", restaurantId);
                return params;
            }
        };
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(stringRequest, tag_string_req);
    }

    /**
     * Both add/edit and load show and hide the same dialog. Since a successful add or edit calls
     * loadAccounts, the dialog is dismissed and then shown again.
     */
    private void hideProgress() {
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    private void showProgress() {
        // The guard avoids calling show() on a dialog that is already visible, for example when
        // loadAccounts follows an add request that is still showing it.
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }


    /**
     * Builds the add or edit form. new_data picks the mode: edit mode prefills the name, username
     * and type label and renames the title and button. is_active decides the checkbox.
     */
    private void showAccountDialog(String fullname, final boolean new_data, final String current_username, String current_password, String
            management_group, final String accountId, String is_public, int is_active) {
        // Preloads the account's group, so an edit saved without opening the picker keeps the same
        // group code.
        accountType = management_group;
        View parent = LayoutInflater.from(this).inflate(R.layout.view_add_group_user, null);
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setView(parent);

        TextView title = (TextView) parent.findViewById(R.id.tv_title);
        final EditText username = (EditText) parent.findViewById(R.id.username);
        final EditText full_name = (EditText) parent.findViewById(R.id.fullname);
        final EditText password = (EditText) parent.findViewById(R.id.password);
        final CheckBox activeBox = parent.findViewById(R.id.cb_hide);
        final Button submit = (Button) parent.findViewById(R.id.btnSubmit);
        final Button selectUser = (Button) parent.findViewById(R.id.bt_select_user);
        // Opens a picker with two types. Tapping one sets accountType and accessDescription at
        // once, then shows a confirmation listing that type's access; the button label changes
        // only when Ok is pressed there.
        selectUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder selectAccount = new AlertDialog.Builder(new ContextThemeWrapper(GroupAdminActivity.this, R.style.AlertDialogCustom));

                selectAccount.setTitle("Select Account type");

                final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(new ContextThemeWrapper(GroupAdminActivity.this, R.style.AlertDialogCustom), android.R.layout.select_dialog_singlechoice);
                arrayAdapter.add("Operational Account");
                arrayAdapter.add("Accounting Account");

                selectAccount.setNegativeButton("cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                selectAccount.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // group codes: "12" operational, "11" accounting
                        if (which == 0) {
                            accountType = "12";
                            accessDescription = "-Manage menu\n" +
                                                "-Manage Promotion\n" +
                                                "-Manage Waiter\n" +
                                                "-Manage Card\n" +
                                                "-Manage Cashier\n" +
                                                "-Manage Tax, Service and Booking Disc";
                        } else if (which == 1) {
                            accountType = "11";
                            accessDescription = "-See Timely Report\n" +
                                                "-See Daily Report\n" +
                                                "-See Monthly Report\n" +
                                                "-Download Recap and Detail Report";
                        }
                        // which is 0 or 1 here and indexes the two items added above.
                        final String strName = arrayAdapter.getItem(which);
                        AlertDialog.Builder builderInner = new AlertDialog.Builder(new ContextThemeWrapper(GroupAdminActivity.this, R.style.AlertDialogCustom));
                        builderInner.setMessage(accessDescription);
                        builderInner.setTitle(strName + " Can access:");
                        builderInner.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                selectUser.setText(strName);
                                dialog.dismiss();
                            }
                        });
                        builderInner.show();
                    }
                });
                selectAccount.show();
            }
        });

        // New accounts hide the active box. The floating button passes is_active 1, so the box is
        // still checked and a new account is always sent with status 1.
        if (new_data) {
            activeBox.setVisibility(View.GONE);
        } else {
            // Code "13" gets a "Marketing" label although the picker offers only 11 and 12. Any
            // other code leaves the button with its layout text.
            if (accountType.equals("11")) {
                selectUser.setText("Accounting");
            } else if (accountType.equals("12")) {
                selectUser.setText("Operational");
            } else if (accountType.equals("13")) {
                selectUser.setText("Marketing");
            }
            title.setText("Edit");
            username.setText(current_username);
            password.setHint("type to change password");
            submit.setText("Edit");
            full_name.setText(fullname);
        }
        // Any value other than 1 leaves the box in its layout default state.
        if (is_active == 1) {
            activeBox.setChecked(true);
        }
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String strUser = username.getText().toString();
                String strName= full_name.getText().toString();
                String strPass= password.getText().toString();
                int status = 0;
                if (activeBox.isChecked()) {
                    status = 1;
                }
                // Checks run in order; the first one that fails toasts, and the form stays open. A
                // 9-character username such as "abcdefghi" fails the length check, while 8
                // characters pass. An empty password blocks only new accounts.
                if (accountType.equals("")){
                    Toast.makeText(GroupAdminActivity.this, "Please select account type", Toast.LENGTH_LONG).show();
                } else if (strName.equals("")) {
                    full_name.requestFocus();
                    Toast.makeText(GroupAdminActivity.this, "Please enter your Full Name", Toast.LENGTH_LONG).show();
                } else if (strUser.equals("")) {
                    username.requestFocus();
                    Toast.makeText(GroupAdminActivity.this, "Please enter username", Toast.LENGTH_LONG).show();
                } else if (strUser.length() > 8) {
                    username.requestFocus();
                    Toast.makeText(GroupAdminActivity.this, "username must bellow 8 character", Toast.LENGTH_LONG).show();
                } else if (strPass.equals("") && new_data) {
                    password.requestFocus();
                    Toast.makeText(GroupAdminActivity.this, "Please enter your password", Toast.LENGTH_LONG).show();
                } else {
                    if (new_data) {
                        addAccount(strName, strUser, strPass, status, accountType);
                    } else {
                        editAccount(accountId, strName, strUser, strPass, status, accountType);
                    }
                    // Dismissed as soon as the request is queued, before the server answers; the
                    // outcome appears only as a toast.
                    accountDialog.dismiss();
                }
            }
        });
        accountDialog = alert.create();
        accountDialog.show();
    }

    /**
     * Opens the form in edit mode: label becomes the full name, value the username, note the group
     * code and key the account id. extra is parsed with Integer.valueOf as the active flag, which
     * throws NumberFormatException if it is not an integer string.
     */
    public void editUser(Account user) {
        showAccountDialog(user.label,
                false,
                user.value,
                "",
                user.note,
                user.key,
                "",
                Integer.valueOf(user.extra));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_admin);

        toolbar = (Toolbar) findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);
        // getSupportActionBar is non-null here only because setSupportActionBar was just called
        // with the toolbar.
        getSupportActionBar().setTitle("Manage Account Access");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // The progress dialog must exist before loadAccounts runs at the end of onCreate, since
        // every request and its listeners use it.
        progressDialog = new ProgressDialog(this);
        // Not cancelable, so the back button cannot close it while a request is pending.
        progressDialog.setCancelable(false);
        session = new SpeedRestoDbHelper(getApplicationContext());

        // fetching user details
        HashMap<String, String> user = session.getUser();

        // Read once here; every later request reuses this value.
        restaurantId = user.get("id_restaurant");

        userList = (RecyclerView) findViewById(R.id.rv_user);
        addButton = (FloatingActionButton) findViewById(R.id.fab_add);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Empty strings give a blank new-account form. is_active 1 keeps the hidden active
                // box checked.
                showAccountDialog("", true, "", "", "", "", "", 1);
            }
        });

        // Initial fetch. The list stays empty, and no Snackbar appears, until the reply arrives.
        loadAccounts();
    }
}
