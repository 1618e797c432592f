/*
 * Collects a new waiter's name, email, password and gender, checks them on the device and posts
 * them with the restaurant id from the local user row. The button handler validates in a fixed
 * order and calls addUser only when every check passes. addUser shows the progress dialog; its
 * listener either finishes the screen or leaves the form open with the server's message.
 */
package net.weldevik.speedresto.update.ui.admin;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

import net.weldevik.speedresto.R;
import net.weldevik.speedresto.app.ApiUrls;
import net.weldevik.speedresto.app.AppController;
import net.weldevik.speedresto.update.helper.SpeedRestoDbHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Form for adding a waiter (name, email, password, gender) to the signed-in restaurant. Started
 * for result by the waiter list (HomeAdminHistoryBookingActivity, request 3) with no extras; on
 * success it returns RESULT_OK so the list reloads.
 */
public class HomeAdminUserAddActivity extends AppCompatActivity {

    private static final String logTag = HomeAdminUserAddActivity.class.getSimpleName();
    ProgressDialog progressDialog;
    Toolbar toolbar;
    /**
     * Read from the local user row in onCreate, so the waiter is always added to the signed-in
     * restaurant.
     */
    String idResto;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_admin_user_add);

        idResto = new SpeedRestoDbHelper(this).getUser().get("id_restaurant");

        toolbar = findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Add Waiter");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);

        final EditText nameField = findViewById(R.id.etName);
        final EditText emailField = findViewById(R.id.etEmail);
        final EditText passwordField = findViewById(R.id.etPassword);
        final EditText rePasswordField = findViewById(R.id.etRPassword);
        // Only the male button is read; any other state, including no button checked, sends "F".
        final RadioButton maleRadio = findViewById(R.id.rbMale);
        Button btnAddUser = findViewById(R.id.btnAddUser);

        btnAddUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String name = nameField.getText().toString().trim();
                String email = emailField.getText().toString().trim();
                String password = passwordField.getText().toString().trim();
                // Both passwords are trimmed before the comparison, so "abc " and "abc" count as a
                // match and "abc" is what gets sent.
                String rePassword = rePasswordField.getText().toString().trim();
                // The server keeps "M" for male and anything else reads as female in the list.
                String gender = maleRadio.isChecked() ? "M" : "F";

                // Same order of checks as the cashier form: all filled, email format, passwords.
                if (name.equals("") || email.equals("") || password.equals("") || rePassword.equals("")) {
                    Toast.makeText(HomeAdminUserAddActivity.this, "Please fill up all fields.", Toast.LENGTH_SHORT).show();
                } else if (!HomeAdminCashierAddActivity.isValidEmail(email)) {
                    // Focus moves to the field carrying the error so the user lands on it.
                    emailField.requestFocus();
                    emailField.setError("Enter valid email address");
                } else if (!password.equals(rePassword)) {
                    rePasswordField.requestFocus();
                    rePasswordField.setError("Not match");
                } else {
                    // addUser is reached only after all three checks pass; each failing check
                    // stops at its own message.
                    addUser(name, email, password, gender);
                }
            }
        });
    }

    /**
     * Posts the new waiter for this restaurant; the screen closes with RESULT_OK only when the
     * server answers with error false, otherwise its message is shown.
     */
    private void addUser(final String name, final String email, final String password, final String gender) {
        progressDialog.setMessage("Adding ...");
        showProgress();

        StringRequest strReq = new StringRequest(Request.Method.POST, ApiUrls.URL_ADD_USER, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d(logTag, "Add waiter response: " + response);
                // Hidden before parsing, so a body that fails to parse still frees the screen and
                // leaves the form open.
                hideProgress();
                try {
                    JSONObject jObj = new JSONObject(response);
                    if (!jObj.getBoolean("error")) {
                        Toast.makeText(getApplicationContext(), "Success added waiter.", Toast.LENGTH_SHORT).show();
                        setResult(RESULT_OK);
                        finish();
                    } else {
                        // On an error answer the form keeps what was typed, so the user can
                        // correct it and press the button again.
                        Toast.makeText(getApplicationContext(), jObj.getString("error_msg"), Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(logTag, "Add waiter error: " + error.getMessage());
                Toast.makeText(getApplicationContext(),
                        "Please check your internet connection.", Toast.LENGTH_SHORT).show();
                // A network failure also leaves the form open with its values.
                hideProgress();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Volley reads these values when it builds the POST body; they are the ones
                // captured at the button click.
                Map<String, String> params = new HashMap<>();
                params.put("id_resto", idResto);
                params.put("name", name);
                params.put("email", email);
                params.put("password", password);
                params.put("gender", gender);
                return params;
            }
        };

        AppController.getInstance().addToRequestQueue(strReq, "req_addUserAdmin");
    }

    private void hideProgress() {
        // The check makes a repeated hide harmless.
        if (progressDialog.isShowing()) progressDialog.dismiss();
    }

    private void showProgress() {
        // The check keeps a second click during a request from showing the dialog twice.
        if (!progressDialog.isShowing()) progressDialog.show();
    }
}
