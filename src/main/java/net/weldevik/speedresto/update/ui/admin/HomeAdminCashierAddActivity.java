/*
 * Collects a new cashier's name, email and password for the restaurant whose id comes in the
 * "id_resto" extra, checks them on the device, and posts them to the add-cashier endpoint through
 * the shared Volley queue held by AppController. A click on the button runs the checks in a fixed
 * order: all four fields filled, then email format, then equal passwords. Only when all three pass
 * does it call addCashier, which shows the progress dialog until a reply or a network error
 * arrives. When the reply's "error" is false the screen sets RESULT_OK and closes so the launching
 * screen can react; otherwise it stays open and shows the server's message.
 */
package net.weldevik.speedresto.update.ui.admin;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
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

import org.json.JSONException;
import org.json.JSONObject;

public class HomeAdminCashierAddActivity extends AppCompatActivity {

    /**
     * Tag for the Log calls made on the response and on the network error.
     */
    private static final String logTag = HomeAdminCashierAddActivity.class.getSimpleName();
    ProgressDialog progressDialog;
    Toolbar toolbar;
    /**
     * Read later inside getParams, so the request carries whatever onCreate stored here.
     */
    String idResto;

    public static final boolean isValidEmail(CharSequence target) {
        if (TextUtils.isEmpty(target)) {
            return false;
        } else {
            return Patterns.EMAIL_ADDRESS.matcher(target).matches();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_admin_cashier_add);

        // getStringExtra yields null when the launching intent has no "id_resto" extra.
        idResto = getIntent().getStringExtra("id_resto");

        // toolbar
        toolbar = findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Add Cashier");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                                                 @Override
                                                 public void onClick(View v) {
                                                     onBackPressed();
                                                 }
                                             }
        );

        // One dialog is reused for every request; showProgress and hideProgress check isShowing so
        // repeated calls neither stack nor dismiss twice.
        progressDialog = new ProgressDialog(this);

        final EditText nameField = (EditText) findViewById(R.id.etName);
        final EditText emailField = (EditText) findViewById(R.id.etEmail);
        final EditText passwordField = (EditText) findViewById(R.id.etPassword);
        final EditText rePasswordField = (EditText) findViewById(R.id.etRPassword);
        Button btnAddCashier = (Button) findViewById(R.id.btnAddCashier);

        btnAddCashier.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Input is trimmed, so a field holding only spaces counts as empty below, and a
                // password with leading or trailing spaces is sent without them.
                name = nameField.getText().toString().trim();
                email = emailField.getText().toString().trim();
                password = passwordField.getText().toString().trim();
                rePassword = rePasswordField.getText().toString().trim();

                // The checks stop at the first failure; for example a bad email together with
                // mismatched passwords only marks the email field.
                if (name.equals("") || email.equals("") || password.equals("") || rePassword.equals("")) {
                    Toast.makeText(HomeAdminCashierAddActivity.this, "Please fill up all fields.", Toast.LENGTH_SHORT).show();
                } else {
                    if (isValidEmail(email)) {
                        if (password.equals(rePassword)) {
                            // The only path in this screen that sends anything to the server.
                            addCashier(name, email, password);
                        } else {
                            rePasswordField.requestFocus();
                            rePasswordField.setError("Not match");
                        }
                    } else {
                        emailField.requestFocus();
                        emailField.setError("Enter valid email address");
                    }
                }
            }
        });
    }

    /**
     * Hold the input from the most recent click; addCashier receives the values as parameters
     * rather than reading these fields.
     */
    String name;
    String email;
    String password;
    String rePassword;


    /**
     * Volley calls getParams when it builds the POST body, which reads the final parameters of
     * this method together with the idResto field.
     */
    private void addCashier(final String name, final String email, final String password) {
        progressDialog.setMessage("Adding ...");
        showProgress();

        StringRequest strReq = new StringRequest(Request.Method.POST, ApiUrls.URL_ADD_CASHIER, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d(logTag, "Add cashier response: " + response);
                hideProgress();
                try {
                    JSONObject jObj = new JSONObject(response);
                    // A body that is not JSON or lacks "error" lands in the catch below, which
                    // leaves the screen open and shows the parse error.
                    boolean error = jObj.getBoolean("error");

                    if (!error) {
                        // The result is set before finish so the caller receives RESULT_OK when
                        // this screen closes.
                        setResult(RESULT_OK);
                        Toast.makeText(HomeAdminCashierAddActivity.this, "Success added cashier.", Toast.LENGTH_SHORT).show();
                        finish();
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
            public void onErrorResponse(VolleyError error) {
                Log.e(logTag, "add cashier Error: " + error.getMessage());
                Toast.makeText(getApplicationContext(),
                        "Please check your internet connection.", Toast.LENGTH_SHORT).show();
                hideProgress();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                // Posting parameters to url
                Map<String, String> params = new HashMap<>();

                params.put("id_resto", idResto);
                params.put("name", name);
                params.put("email", email);
                params.put("password", password);
                return params;
            }
        };

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, "req_addCashierAdmin");
    }


    /**
     * The progress dialog closes on both the response path and the network-error path, so the
     * screen never stays blocked after a reply.
     */
    private void hideProgress() {
        if (progressDialog.isShowing()) progressDialog.dismiss();
    }

    private void showProgress() {
        if (!progressDialog.isShowing()) progressDialog.show();
    }
}
