/*
 * A sign-up form for a restaurant account whose restaurant id can be typed or filled in by
 * scanning a QR code. onCreate sets up the toolbar, the progress dialog, the fields and two
 * buttons. The scan button starts a ZXing scan through IntentIntegrator, and the result comes back
 * through onActivityResult, which writes it into idRestoField. The register button validates the
 * inputs and passes them to registerUser, which posts them through AppController's queue. Its
 * callbacks hide the dialog and then either finish or show the server's message.
 */
package net.weldevik.speedresto.update.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import java.util.HashMap;
import java.util.Map;

import net.weldevik.speedresto.R;
import net.weldevik.speedresto.app.ApiUrls;
import net.weldevik.speedresto.app.AppController;
import net.weldevik.speedresto.update.helper.BarcodeCaptureActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers a waiter account for a restaurant, whose id is typed or scanned from the restaurant's
 * QR code (ShowBarcodeRestoActivity); on success it closes back to the login.
 */
public class RegisterActivity extends AppCompatActivity {

    /**
     * Tag for the Log.e call in the registration error listener.
     */
    private static final String logTag = RegisterActivity.class.getSimpleName();
    /**
     * Created in onCreate and reused by each request; showProgress and hideProgress check
     * isShowing first.
     */
    ProgressDialog progressDialog;
    /**
     * Kept as a field rather than a local so that onActivityResult, which runs after the scanner
     * returns, can write the scanned id into it.
     */
    EditText idRestoField;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        Toolbar toolbar = findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Register");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        progressDialog = new ProgressDialog(this);
        // Not cancelable, so back cannot close it while registration is in flight.
        progressDialog.setCancelable(false);

        idRestoField = (EditText) findViewById(R.id.etIdResto);
        final EditText nameField = (EditText) findViewById(R.id.etName);
        final EditText emailField = (EditText) findViewById(R.id.etEmail);
        final EditText passwordField = (EditText) findViewById(R.id.etPassword);
        final EditText rePasswordField = (EditText) findViewById(R.id.etRPassword);
        final RadioButton rbFemale = (RadioButton) findViewById(R.id.rbFemale);
        Button btnScanResto = (Button) findViewById(R.id.btnScanResto);
        Button btnRegister = (Button) findViewById(R.id.btnRegister);

        btnScanResto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IntentIntegrator scanIntegrator = new IntentIntegrator(RegisterActivity.this);
                // Limits decoding to QR codes, so other barcode types in view are ignored.
                scanIntegrator.setDesiredBarcodeFormats("QR_CODE");
                scanIntegrator.setPrompt("Scan the restaurant QR code");
                scanIntegrator.setCameraId(0);
                scanIntegrator.setBeepEnabled(true);
                // Only the decoded text is used, so the scanner keeps no image of the code.
                scanIntegrator.setBarcodeImageEnabled(false);
                scanIntegrator.setOrientationLocked(false);
                // The scan runs in BarcodeCaptureActivity instead of the library's default capture
                // screen.
                scanIntegrator.setCaptureActivity(BarcodeCaptureActivity.class);
                // This starts the scanner for a result; the decoded text arrives later in
                // onActivityResult, not here.
                scanIntegrator.initiateScan();
            }
        });

        btnRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The values are trimmed, so whitespace-only entries count as empty; the trimmed
                // values are the ones sent.
                String idResto = idRestoField.getText().toString().trim();
                String name = nameField.getText().toString().trim();
                String email = emailField.getText().toString().trim();
                String password = passwordField.getText().toString().trim();
                String rePassword = rePasswordField.getText().toString().trim();
                // Only the female button is checked. If it is unchecked, including when neither
                // button is selected, the value sent is "M".
                String gender = rbFemale.isChecked() ? "F" : "M";

                // Every field must be non-empty, then the email must pass the format check, then
                // both passwords must match. The first failure stops the click and shows its own
                // message or field error.
                if (idResto.equals("") || name.equals("") || email.equals("")
                        || password.equals("") || rePassword.equals("")) {
                    Toast.makeText(RegisterActivity.this, "Please fill up all fields.", Toast.LENGTH_SHORT).show();
                } else if (!LoginActivity.isValidEmail(email)) {
                    emailField.requestFocus();
                    emailField.setError("Enter valid email address");
                } else if (!password.equals(rePassword)) {
                    rePasswordField.requestFocus();
                    rePasswordField.setError("Not match");
                } else {
                    registerUser(idResto, name, email, password, gender);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // parseActivityResult returns null for results that did not come from the integrator's
        // scan, so other results are ignored.
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        // getContents is null when the user backs out of the scanner, which leaves the field as it
        // was.
        if (result != null && result.getContents() != null) {
            // The scanned text only fills the field; the user can still edit it, and it is checked
            // again when Register is pressed.
            idRestoField.setText(result.getContents().trim());
        }
    }

    private void registerUser(final String idResto, final String name, final String email,
                              final String password, final String gender) {
        progressDialog.setMessage("Registering ...");
        showProgress();

        // Method 1 is Volley's POST, with getParams as the form body.
        StringRequest strReq = new StringRequest(1, ApiUrls.URL_REGISTER, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The dialog is hidden before parsing, so it closes even if the reply is not JSON.
                hideProgress();
                try {
                    JSONObject jObj = new JSONObject(response);
                    // If "error" is missing or not a boolean, getBoolean throws into the catch; so
                    // does a missing "error_msg" in the else branch.
                    if (!jObj.getBoolean("error")) {
                        Toast.makeText(getApplicationContext(),
                                "Account created, please log in.", Toast.LENGTH_LONG).show();
                        // On success the activity closes; if the server reports an error it stays
                        // open so the user can correct the fields.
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
                // Timeouts, failed connections and error HTTP statuses all arrive here and get the
                // same connection hint.
                Log.e(logTag, "Registration Error: " + error.getMessage());
                Toast.makeText(getApplicationContext(),
                        "Please check your internet connection.", Toast.LENGTH_SHORT).show();
                hideProgress();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // This is the typed or scanned restaurant id, sent exactly as trimmed.
                params.put("id_resto", idResto);
                params.put("name", name);
                params.put("email", email);
                params.put("password", password);
                // The value is "F" or "M", as chosen above.
                params.put("gender", gender);
                return params;
            }
        };

        // This returns at once; the result comes later through one of the listeners.
        AppController.getInstance().addToRequestQueue(strReq, "req_register");
    }

    private void hideProgress() {
        if (progressDialog.isShowing()) progressDialog.dismiss();
    }

    private void showProgress() {
        if (!progressDialog.isShowing()) progressDialog.show();
    }
}
