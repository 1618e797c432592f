/*
 * Lets the logged-in user edit their profile. It fills a form from the user row stored in SQLite,
 * checks the input when Save is pressed and posts the changes to the back-end. Only when the
 * back-end reports no error is the SQLite row updated, a typed password stored in login prefs, and
 * the activity finished with RESULT_OK. On any failure the activity stays open with the form as
 * typed, so the user can correct it and save again.
 */
package net.weldevik.speedresto.update.ui.waiter;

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
import net.weldevik.speedresto.update.helper.LoginPrefs;
import net.weldevik.speedresto.update.helper.SpeedRestoDbHelper;
import net.weldevik.speedresto.update.ui.LoginActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Edits the logged-in waiter's name, email, gender and (optionally) password on the back-end and
 * in SQLite; returns RESULT_OK so that ProfileFragment reloads the profile.
 */
public class HomeUserUpdateProfileActivity extends AppCompatActivity {

    private static final String logTag = HomeUserUpdateProfileActivity.class.getSimpleName();
    ProgressDialog progressDialog;
    SpeedRestoDbHelper db;
    LoginPrefs loginPrefs;
    /**
     * Read once from the stored user; it identifies the user both in the request and in the local
     * update.
     */
    String idUser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_user_update_profile);

        Toolbar toolbar = findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);
        // getSupportActionBar is not null here, because setSupportActionBar has just installed the
        // toolbar.
        getSupportActionBar().setTitle("Edit Profile");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        db = new SpeedRestoDbHelper(getApplicationContext());
        loginPrefs = new LoginPrefs(getApplicationContext());

        HashMap<String, String> user = db.getUser();
        idUser = user.get("id_user");

        final EditText nameField = findViewById(R.id.etName);
        final EditText emailField = findViewById(R.id.etEmail);
        final EditText passwordField = findViewById(R.id.etPassword);
        final EditText rePasswordField = findViewById(R.id.etRPassword);
        RadioButton rbMale = findViewById(R.id.rbMale);
        final RadioButton rbFemale = findViewById(R.id.rbFemale);
        Button btnSave = findViewById(R.id.btnSave);

        nameField.setText(user.get("name"));
        emailField.setText(user.get("email"));
        // Any stored gender other than "M", including none, checks Female.
        if ("M".equals(user.get("gender"))) {
            rbMale.setChecked(true);
        } else {
            rbFemale.setChecked(true);
        }

        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String name = nameField.getText().toString().trim();
                String email = emailField.getText().toString().trim();
                String password = passwordField.getText().toString().trim();
                String rePassword = rePasswordField.getText().toString().trim();
                // The gender is "F" only when Female is checked and "M" otherwise.
                String gender = rbFemale.isChecked() ? "F" : "M";

                // Checks run in order and stop at the first failure: empty name or email, then
                // email format via LoginActivity.isValidEmail, then a password mismatch.
                if (name.equals("") || email.equals("")) {
                    Toast.makeText(HomeUserUpdateProfileActivity.this, "Please fill up name and email.", Toast.LENGTH_SHORT).show();
                } else if (!LoginActivity.isValidEmail(email)) {
                    emailField.requestFocus();
                    emailField.setError("Enter valid email address");
                } else if (!password.equals(rePassword)) {
                    rePasswordField.requestFocus();
                    rePasswordField.setError("Not match");
                } else {
                    updateProfile(name, email, gender, password);
                }
            }
        });
    }

    /** An empty password keeps the old one (the back-end only changes the fields it is sent). */
    private void updateProfile(final String name, final String email, final String gender, final String password) {
        progressDialog.setMessage("Saving ...");
        // Goes through showProgress, so a dialog already on screen is not shown twice.
        showProgress();

        StringRequest strReq = new StringRequest(Request.Method.POST, ApiUrls.URL_UPDATE_PROFILE_USER, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The dialog closes before parsing, so it is gone even when the reply is not valid
                // JSON.
                hideProgress();
                try {
                    JSONObject jObj = new JSONObject(response);
                    if (!jObj.getBoolean("error")) {
                        // The local row is changed only after the server accepted the update, so
                        // SQLite never holds values the back-end refused.
                        db.updateUser(name, email, gender, idUser);
                        // An empty password leaves the stored login password unchanged.
                        if (!password.equals("")) {
                            loginPrefs.setPassword(password);
                        }
                        Toast.makeText(getApplicationContext(), "Profile updated.", Toast.LENGTH_SHORT).show();
                        // Tells the caller to reload the profile; a back press returns without
                        // this result.
                        setResult(RESULT_OK);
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
                // The Volley error message is logged; the user only sees the generic connection
                // toast.
                Log.e(logTag, "Update profile Error: " + error.getMessage());
                Toast.makeText(getApplicationContext(),
                        "Please check your internet connection.", Toast.LENGTH_SHORT).show();
                hideProgress();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("id_user", idUser);
                params.put("name", name);
                params.put("email", email);
                params.put("gender", gender);
                params.put("password", password);
                return params;
            }
        };

        AppController.getInstance().addToRequestQueue(strReq, "req_updateProfileUser");
    }

    /**
     * Both helpers check isShowing first, so repeated calls are harmless.
     */
    private void hideProgress() {
        if (progressDialog.isShowing()) progressDialog.dismiss();
    }

    private void showProgress() {
        if (!progressDialog.isShowing()) progressDialog.show();
    }
}
