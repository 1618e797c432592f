/*
 * A sign-up form that creates a restaurant from six text inputs. onCreate sets up the toolbar, a
 * progress dialog and the register button. A click trims all six fields and checks that none is
 * empty, that the email passes LoginActivity's format check and that both passwords match. Only
 * then does registerResto post name, address, phone, email and password through AppController's
 * queue. Its callbacks hide the dialog and then either finish or show the server's message.
 */
package net.weldevik.speedresto.update.ui;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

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

/**
 * Registers a restaurant; its email and password are the owner's login. On success it closes
 * back to the login.
 */
public class RegisterRestoActivity extends AppCompatActivity {

    /**
     * Tag for the Log.e call in the registration error listener.
     */
    private static final String logTag = RegisterRestoActivity.class.getSimpleName();
    /**
     * Created in onCreate and reused for each request; the two helpers below check isShowing
     * first, so repeated calls do nothing.
     */
    ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_resto);

        Toolbar toolbar = findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Register Restaurant");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        progressDialog = new ProgressDialog(this);
        // Not cancelable, so back cannot close it during a request; hideProgress closes it from
        // either callback.
        progressDialog.setCancelable(false);

        final EditText nameField = (EditText) findViewById(R.id.etName);
        final EditText addressField = (EditText) findViewById(R.id.etAddress);
        final EditText phoneField = (EditText) findViewById(R.id.etPhone);
        final EditText emailField = (EditText) findViewById(R.id.etEmail);
        final EditText passwordField = (EditText) findViewById(R.id.etPassword);
        final EditText rePasswordField = (EditText) findViewById(R.id.etRPassword);
        Button btnRegister = (Button) findViewById(R.id.btnRegister);

        btnRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Trimming makes whitespace-only entries count as empty in the check below, and
                // the trimmed values are the ones sent.
                String name = nameField.getText().toString().trim();
                String address = addressField.getText().toString().trim();
                String phone = phoneField.getText().toString().trim();
                String email = emailField.getText().toString().trim();
                String password = passwordField.getText().toString().trim();
                String rePassword = rePasswordField.getText().toString().trim();

                // Address and phone only need to be non-empty here; phone has no format check. For
                // example, name "Cafe", address "Main St", phone "x", a valid email and matching
                // passwords all pass.
                if (name.equals("") || address.equals("") || phone.equals("") || email.equals("")
                        || password.equals("") || rePassword.equals("")) {
                    Toast.makeText(RegisterRestoActivity.this, "Please fill up all fields.", Toast.LENGTH_SHORT).show();
                } else if (!LoginActivity.isValidEmail(email)) {
                    emailField.requestFocus();
                    emailField.setError("Enter valid email address");
                } else if (!password.equals(rePassword)) {
                    rePasswordField.requestFocus();
                    rePasswordField.setError("Not match");
                } else {
                    registerResto(name, address, phone, email, password);
                }
            }
        });
    }

    private void registerResto(final String name, final String address, final String phone,
                               final String email, final String password) {
        progressDialog.setMessage("Registering ...");
        showProgress();

        // Method 1 is Volley's POST, with getParams sent as the form body.
        StringRequest strReq = new StringRequest(1, ApiUrls.URL_REGISTER_RESTO, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The dialog is hidden before parsing, so it closes even when the reply cannot be
                // parsed.
                hideProgress();
                try {
                    JSONObject jObj = new JSONObject(response);
                    // If "error" is missing or not a boolean, getBoolean throws into the catch
                    // below, as does a missing "error_msg" in the else branch.
                    if (!jObj.getBoolean("error")) {
                        Toast.makeText(getApplicationContext(),
                                "Restaurant registered, please log in.", Toast.LENGTH_LONG).show();
                        // Only a reply whose error flag is false closes the screen.
                        finish();
                    } else {
                        Toast.makeText(getApplicationContext(),
                                jObj.getString("error_msg"), Toast.LENGTH_LONG).show();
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
                // Timeouts, failed connections and error HTTP statuses all arrive here and get one
                // generic hint.
                Log.e(logTag, "Registration Error: " + error.getMessage());
                Toast.makeText(getApplicationContext(),
                        "Please check your internet connection.", Toast.LENGTH_SHORT).show();
                hideProgress();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // These keys must match what the restaurant-registration endpoint reads; the
                // values are the final parameters captured by this class.
                Map<String, String> params = new HashMap<>();
                params.put("name", name);
                params.put("address", address);
                params.put("phone", phone);
                params.put("email", email);
                params.put("password", password);
                return params;
            }
        };

        // This returns at once; one of the two listeners above runs when the request completes.
        AppController.getInstance().addToRequestQueue(strReq, "req_registerResto");
    }

    /**
     * This is safe to call when the dialog is already closed, because it dismisses only a dialog
     * that is showing.
     */
    private void hideProgress() {
        if (progressDialog.isShowing()) progressDialog.dismiss();
    }

    private void showProgress() {
        if (!progressDialog.isShowing()) progressDialog.show();
    }
}
