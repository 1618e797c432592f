/*
 * Lets the admin edit the restaurant profile. onCreate fills the form from the local SQLite user
 * row. The save button checks the four required fields and the email format, then updateProfile
 * posts everything to the back-end. Only when the server answers with error false are the same
 * values written to SQLite and the screen finished with RESULT_OK, so a rejected or failed save
 * changes nothing locally. The logo is not on the form; it is read in onCreate and written back
 * unchanged.
 */
package net.weldevik.speedresto.update.ui.admin;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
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
import net.weldevik.speedresto.update.helper.SpeedRestoDbHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Edits the restaurant's profile (name, email, phone, address, keyword) and its social links
 * (Instagram, Facebook). The form is prefilled from the local user row; a save goes to the
 * back-end first and, once accepted, to SQLite, then RESULT_OK makes the profile tab reload.
 */
public class HomeAdminUpdateProfileActivity extends AppCompatActivity {

    private static final String TAG = HomeAdminUpdateProfileActivity.class.getSimpleName();
    ProgressDialog progressDialog;
    Toolbar toolbar;
    SpeedRestoDbHelper db;
    /**
     * The logo is held only to be passed back unchanged to updateRestaurantSocial after a
     * successful save.
     */
    String idResto, logo;
    EditText nameField, emailField, phoneField, addressField, keywordField, igField, fbField;

    /** The back-end sends unset fields as the text "null"; the form shows them empty. */
    private static String clean(String value) {
        // A real null from the map is treated the same way, so every setText below gets a string;
        // for example "null" becomes "" and "Cafe" stays "Cafe".
        return value == null || value.equals("null") ? "" : value;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_admin_update_profile);

        toolbar = findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);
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

        nameField = findViewById(R.id.etName);
        emailField = findViewById(R.id.etEmail);
        phoneField = findViewById(R.id.etPhone);
        addressField = findViewById(R.id.etAddress);
        keywordField = findViewById(R.id.etKeyword);
        igField = findViewById(R.id.etInstagram);
        fbField = findViewById(R.id.etFacebook);

        // The helper is kept as a field because the response listener writes the saved values
        // through it.
        db = new SpeedRestoDbHelper(this);
        HashMap<String, String> user = db.getUser();
        idResto = user.get("id_restaurant");
        logo = clean(user.get("logo"));
        nameField.setText(clean(user.get("name")));
        emailField.setText(clean(user.get("email")));
        phoneField.setText(clean(user.get("phone")));
        addressField.setText(clean(user.get("address")));
        keywordField.setText(clean(user.get("keyword")));
        igField.setText(clean(user.get("ig")));
        fbField.setText(clean(user.get("fb")));

        Button saveButton = findViewById(R.id.btnSaveProfile);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = nameField.getText().toString().trim();
                String email = emailField.getText().toString().trim();
                String phone = phoneField.getText().toString().trim();
                String address = addressField.getText().toString().trim();
                // Keyword, Instagram and Facebook may be left empty; only name, email, phone and
                // address are required, and they are checked before the email format.
                if (name.equals("") || email.equals("") || phone.equals("") || address.equals("")) {
                    Toast.makeText(HomeAdminUpdateProfileActivity.this, "Name, email, phone and address cannot be empty.", Toast.LENGTH_SHORT).show();
                } else if (!HomeAdminCashierAddActivity.isValidEmail(email)) {
                    emailField.requestFocus();
                    emailField.setError("Enter valid email address");
                } else {
                    // All seven values are trimmed, and the same strings go to the server and then
                    // to SQLite.
                    updateProfile(name, email, phone, address, keywordField.getText().toString().trim(),
                            igField.getText().toString().trim(), fbField.getText().toString().trim());
                }
            }
        });
    }

    private void updateProfile(final String name, final String email, final String phone, final String address,
                               final String keyword, final String ig, final String fb) {
        progressDialog.setMessage("Saving ...");
        showProgress();
        StringRequest strReq = new StringRequest(Request.Method.POST, ApiUrls.URL_UPDATE_PROFILE_RESTO, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d(TAG, "Update profile response: " + response);
                // Hidden before parsing, so a body that fails to parse still frees the screen; in
                // that case the form stays open and SQLite is not touched.
                hideProgress();
                try {
                    JSONObject jObj = new JSONObject(response);
                    if (!jObj.getBoolean("error")) {
                        // The profile row first, then the social links (the logo is kept).
                        db.updateRestaurant(name, email, address, idResto, keyword, phone, ig, fb);
                        db.updateRestaurantSocial(idResto, ig, fb, logo);
                        Toast.makeText(getApplicationContext(), "Profile saved", Toast.LENGTH_SHORT).show();
                        // setResult must come before finish for the caller to receive RESULT_OK.
                        setResult(RESULT_OK);
                        finish();
                    } else {
                        // On an error answer the form stays open with the entered values and the
                        // local row keeps its old data.
                        Toast.makeText(getApplicationContext(), jObj.getString("error_msg"), Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "Update profile error: " + error.getMessage());
                Toast.makeText(getApplicationContext(),
                        "Please check your internet connection.", Toast.LENGTH_SHORT).show();
                // A network failure also leaves both the form and the local row as they were.
                hideProgress();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // The logo is not posted; the server gets only the restaurant id, the text fields
                // and the two links.
                params.put("id_restaurant", idResto);
                params.put("name", name);
                params.put("email", email);
                params.put("phone", phone);
                params.put("address", address);
                params.put("keyword", keyword);
                params.put("ig", ig);
                params.put("fb", fb);
                return params;
            }
        };
        AppController.getInstance().addToRequestQueue(strReq, "req_updateProfileResto");
    }

    private void hideProgress() {
        // The check makes a repeated hide harmless.
        if (progressDialog.isShowing()) progressDialog.dismiss();
    }

    private void showProgress() {
        // The check keeps a second click during a save from showing the dialog twice.
        if (!progressDialog.isShowing()) progressDialog.show();
    }
}
