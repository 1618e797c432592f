/*
 * Lets an admin edit one cashier. The launching intent supplies the cashier id and the current
 * name and email, which fill the form. A click compares the trimmed input with those old values,
 * and if nothing changed and both password fields are blank the screen closes with RESULT_CANCELED
 * without sending anything. Otherwise it validates and picks one of two POST requests: one that
 * sets a new password when both password fields are filled, or one without a password when both
 * are blank. Each request sends the old email next to the new one, plus the cashier id, and on a
 * reply whose "error" is false sets RESULT_OK and closes.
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

public class HomeAdminCashierEditActivity extends AppCompatActivity {

    /**
     * Tag for the Log calls in both request callbacks.
     */
    static final String logTag = HomeAdminCashierEditActivity.class.getSimpleName();
    ProgressDialog progressDialog;
    Toolbar toolbar;
    /**
     * Taken from the intent extras; oldName and oldEmail serve as the form's initial text and as
     * the baseline for detecting changes, and oldEmail is also posted as "old_email".
     */
    String cashierId;
    String oldName;
    String oldEmail;
    /**
     * Trimmed input from the most recent click.
     */
    String name;
    String newEmail;
    String newPassword;
    String rNewPassword;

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
        setContentView(R.layout.activity_home_admin_cashier_edit);

        cashierId = getIntent().getStringExtra("id_cashier");
        oldName = getIntent().getStringExtra("name");
        oldEmail = getIntent().getStringExtra("email");
        getIntent().getStringExtra("password");

        // toolbar
        toolbar = findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Edit Cashier");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                                                 @Override
                                                 public void onClick(View v) {
                                                     onBackPressed();
                                                 }
                                             }
        );

        progressDialog = new ProgressDialog(this);
        // With cancelling off, the back key cannot close the dialog while a request is running; it
        // closes only through hideProgress in one of the callbacks.
        progressDialog.setCancelable(false);

        final EditText nameField = (EditText) findViewById(R.id.etName);
        final EditText emailField = (EditText) findViewById(R.id.etEmail);
        final EditText newPasswordField = (EditText) findViewById(R.id.etNPassword);
        final EditText rNewPasswordField = (EditText) findViewById(R.id.etRNPassword);
        Button btnEditCashier = (Button) findViewById(R.id.btnEditCashier);

        // Because the form starts with the old values, leaving it untouched makes the comparison
        // below match. A stored name with trailing spaces is the exception: "Ana " is read back as
        // "Ana" and counts as changed.
        nameField.setText(oldName);
        emailField.setText(oldEmail);

        btnEditCashier.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                name = nameField.getText().toString().trim();
                newEmail = emailField.getText().toString().trim();
                newPassword = newPasswordField.getText().toString().trim();
                rNewPassword = rNewPasswordField.getText().toString().trim();

                // This is the no-change case: the same name and email with both password fields
                // blank. For example, the name "Budi" left as "Budi", the email unchanged and the
                // passwords empty closes the screen with no request.
                if (name.equals(oldName)
                        && newEmail.equals(oldEmail)
                        && newPassword.equals("")
                        && rNewPassword.equals("")) {
                    setResult(RESULT_CANCELED);
                    finish();
                } else {
                    // Name and email must stay non-empty once anything has changed; the password
                    // fields may be blank.
                    if (name.equals("") || newEmail.equals("")) {
                        Toast.makeText(HomeAdminCashierEditActivity.this, "Name and email cannot be empty.", Toast.LENGTH_SHORT).show();
                    } else {
                        // The four password cases: both filled means check the email, then check
                        // the match, then send the request with the password; only the retype
                        // field filled marks the new-password field; only the new password filled
                        // marks the retype field; both blank means check the email and send the
                        // request without a password.
                        if (!newPassword.isEmpty() && !rNewPassword.isEmpty()) {
                            // The email is checked before the match, so a bad email combined with
                            // mismatched passwords only marks the email field.
                            if (isValidEmail(newEmail)) {
                                if (newPassword.equals(rNewPassword)) {
                                    updateCashierWithPassword(name, newEmail, newPassword);
                                } else {
                                    rNewPasswordField.requestFocus();
                                    rNewPasswordField.setError("Not match");
                                }
                            } else {
                                emailField.requestFocus();
                                emailField.setError("Input correct email format.");
                            }
                        } else {
                            // The retype field has text but the new-password field is empty, so
                            // focus moves to the field that still needs input.
                            if (!rNewPassword.isEmpty() && newPassword.isEmpty()) {
                                newPasswordField.requestFocus();
                                newPasswordField.setError("Please create new password");
                            } else {
                                // The opposite case: a new password was typed without retyping it.
                                if (!newPassword.isEmpty() && rNewPassword.isEmpty()) {
                                    rNewPasswordField.requestFocus();
                                    rNewPasswordField.setError("Retype New Password");
                                } else {
                                    // Both password fields are blank here, so only the name and
                                    // email can be updated.
                                    if (isValidEmail(newEmail)) {
                                        updateCashierWithoutPassword(name, newEmail);
                                    } else {
                                        emailField.requestFocus();
                                        emailField.setError("Enter correct email.");
                                    }
                                }
                            }
                        }
                    }

                }
            }
        });
    }


    /**
     * Volley calls getParams when it builds the body, which reads this method's final parameters
     * together with the oldEmail and cashierId fields; the progress dialog stays up until one of
     * the two callbacks hides it.
     */
    private void updateCashierWithPassword(final String name, final String email, final String password) {
        progressDialog.setMessage("Updating ...");
        showProgress();

        StringRequest strReq = new StringRequest(Request.Method.POST, ApiUrls.URL_UPDATE_CASHIER_WITH_PASSWORD, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d(logTag, "Update cashier response: " + response.toString());
                hideProgress();
                try {
                    JSONObject jObj = new JSONObject(response);
                    boolean error = jObj.getBoolean("error");

                    if (!error) {
                        Toast.makeText(getApplicationContext(), "Success updating cashier!", Toast.LENGTH_LONG).show();
                        // RESULT_OK is set before finish so the caller receives it when the screen
                        // closes.
                        setResult(RESULT_OK);
                        finish();
                    } else {
                        // Server-reported failures keep the screen open with the typed values so
                        // they can be corrected and sent again.
                        String errorMsg = jObj.getString("error_msg");
                        Toast.makeText(getApplicationContext(), errorMsg, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(logTag, "Update cashier error: " + error.getMessage());
                Toast.makeText(getApplicationContext(),
                        "Please check your internet connection.", Toast.LENGTH_SHORT).show();
                hideProgress();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                // Posting parameters to url post
                Map<String, String> params = new HashMap<>();

                params.put("name", name);
                params.put("new_email", email);
                // The old email is always sent next to the new one, even when the two are equal.
                params.put("old_email", oldEmail);
                params.put("new_pass", password);
                params.put("id_cashier", cashierId);

                return params;
            }
        };

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, "req_update_cashier_with_password");
    }


    /**
     * Same flow as updateCashierWithPassword but against a different URL, and the body has no
     * "new_pass" key.
     */
    private void updateCashierWithoutPassword(final String name, final String email) {
        progressDialog.setMessage("Updating ...");
        showProgress();

        StringRequest strReq = new StringRequest(Request.Method.POST, ApiUrls.URL_UPDATE_CASHIER_WITHOUT_PASSWORD, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d(logTag, "Update cashier response: " + response.toString());
                hideProgress();
                try {
                    JSONObject jObj = new JSONObject(response);
                    boolean error = jObj.getBoolean("error");

                    if (!error) {
                        Toast.makeText(getApplicationContext(), "Success updating cashier!", Toast.LENGTH_LONG).show();
                        setResult(RESULT_OK);
                        finish();
                    } else {
                        String errorMsg = jObj.getString("error_msg");
                        Toast.makeText(getApplicationContext(), errorMsg, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(logTag, "Update cashier error: " + error.getMessage());
                Toast.makeText(getApplicationContext(),
                        "Please check your internet connection.", Toast.LENGTH_SHORT).show();
                hideProgress();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                // Posting parameters to url
                Map<String, String> params = new HashMap<>();

                // Same keys as the password request except "new_pass".
                params.put("name", name);
                params.put("new_email", email);
                params.put("old_email", oldEmail);
                params.put("id_cashier", cashierId);

                return params;
            }
        };

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, "req_update_cashier_without_password");
    }


    /**
     * Called from both the response and error callbacks of each request, so the guard keeps a
     * second call harmless.
     */
    private void hideProgress() {
        if (progressDialog.isShowing()) progressDialog.dismiss();
    }

    private void showProgress() {
        if (!progressDialog.isShowing()) progressDialog.show();
    }
}
