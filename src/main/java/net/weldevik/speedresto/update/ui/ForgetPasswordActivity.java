/*
 * A reset screen that checks three inputs locally, then posts them with the email from the
 * launching intent to the reset endpoint and reports what comes back. onCreate reads the intent
 * extra and sets up the toolbar, a progress dialog and the button listener. A valid click hands
 * the trimmed code and password to resetPassword, which shows the dialog and queues a Volley
 * request on AppController's queue. The callbacks then hide the dialog, parse the JSON reply and
 * either finish or show a message. The email and progressDialog fields are shared between onCreate
 * and the request callbacks.
 */
package net.weldevik.speedresto.update.ui;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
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
 * Second step of "forgot password": the back-end mailed a 4-digit code to the address in the extra
 * "email"; the user types that code and a new password, which the back-end checks and stores.
 * On success the screen closes back to the login.
 */
public class ForgetPasswordActivity extends AppCompatActivity {

    /**
     * Tag for the Log.e call in the network error listener, taken from the class name.
     */
    private static final String logTag = ForgetPasswordActivity.class.getSimpleName();
    /**
     * Built once in onCreate and reused by every request; the show and hide helpers check
     * isShowing, so repeated calls neither stack nor throw.
     */
    ProgressDialog progressDialog;
    /**
     * Set once in onCreate; getParams reads this field when Volley builds the request body.
     */
    String email;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_password);

        email = getIntent().getStringExtra("email");

        Toolbar toolbar = findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);
        // getSupportActionBar is not null here because setSupportActionBar has just installed the
        // toolbar.
        getSupportActionBar().setTitle("Reset Password");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The toolbar's up arrow calls onBackPressed, so it behaves like the system back button.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        progressDialog = new ProgressDialog(this);
        // Not cancelable, so back cannot close it while a request is in flight; only hideProgress
        // closes it.
        progressDialog.setCancelable(false);

        TextView tvEmail = (TextView) findViewById(R.id.tvEmail);
        tvEmail.setText("Enter the code sent to " + email);

        final EditText codeField = (EditText) findViewById(R.id.etCode);
        final EditText passwordField = (EditText) findViewById(R.id.etPassword);
        final EditText rePasswordField = (EditText) findViewById(R.id.etRPassword);
        Button btnResetPassword = (Button) findViewById(R.id.btnResetPassword);

        btnResetPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Trimming makes whitespace-only input count as empty in the check below, and the
                // trimmed password is the one that gets sent.
                String code = codeField.getText().toString().trim();
                String password = passwordField.getText().toString().trim();
                String rePassword = rePasswordField.getText().toString().trim();

                // Checks run in order and the first failure stops the click. For example, code
                // "1234" with passwords "abc" and "abd" passes this check and fails the next,
                // which marks the repeat field.
                if (code.equals("") || password.equals("") || rePassword.equals("")) {
                    Toast.makeText(ForgetPasswordActivity.this, "Please fill up all fields.", Toast.LENGTH_SHORT).show();
                } else if (!password.equals(rePassword)) {
                    rePasswordField.requestFocus();
                    rePasswordField.setError("Not match");
                } else {
                    // Reached only when all three fields are non-empty and both password entries
                    // are equal.
                    resetPassword(code, password);
                }
            }
        });
    }

    /** Posts the email, the code and the new password; closes when the server answers error false. */
    private void resetPassword(final String code, final String password) {
        progressDialog.setMessage("Saving ...");
        showProgress();

        // Method 1 is Volley's POST, so getParams is form-encoded as the request body.
        StringRequest strReq = new StringRequest(1, ApiUrls.URL_RESET_PASSWORD, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The dialog is hidden before parsing, so it closes even when the reply is not
                // valid JSON.
                hideProgress();
                try {
                    JSONObject jObj = new JSONObject(response);
                    // If "error" is missing or not a boolean, getBoolean throws and control goes
                    // to the catch below; a missing "error_msg" in the else branch does the same.
                    if (!jObj.getBoolean("error")) {
                        Toast.makeText(getApplicationContext(),
                                "Password changed, please log in.", Toast.LENGTH_LONG).show();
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
                // Volley sends timeouts, no-connection failures and error HTTP statuses here, and
                // they all get the same connection hint.
                Log.e(logTag, "Reset password Error: " + error.getMessage());
                Toast.makeText(getApplicationContext(),
                        "Please check your internet connection.", Toast.LENGTH_SHORT).show();
                hideProgress();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // These keys must match what the reset endpoint reads. code and password are the
                // final parameters captured by this anonymous class.
                Map<String, String> params = new HashMap<>();
                params.put("email", email);
                params.put("code", code);
                params.put("password", password);
                return params;
            }
        };

        // This returns at once; one of the two listeners above runs when the request completes.
        AppController.getInstance().addToRequestQueue(strReq, "req_resetPassword");
    }

    private void hideProgress() {
        if (progressDialog.isShowing()) progressDialog.dismiss();
    }

    private void showProgress() {
        if (!progressDialog.isShowing()) progressDialog.show();
    }
}
