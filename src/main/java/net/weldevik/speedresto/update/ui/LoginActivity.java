/*
 * Signs users in against a back-end login endpoint and sends each account type to its own screen.
 * onCreate skips the form when saved preferences already mark a session, and otherwise wires the
 * login, register and forgot-password controls. login posts the credentials with Volley, and its
 * response handler writes session values to LoginPrefs, copies the profile into the local database
 * helper and starts the matching activity. The forgot-password listener classes call back into
 * sendPasswordResetEmail and the package-private forgotPasswordEmailField, and admin-type logins
 * also register a Firebase instance token for the restaurant.
 */
package net.weldevik.speedresto.update.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import java.util.HashMap;
import java.util.Map;

import net.weldevik.speedresto.R;
import net.weldevik.speedresto.app.ApiUrls;
import net.weldevik.speedresto.app.AppController;
import net.weldevik.speedresto.update.helper.LoginPrefs;
import net.weldevik.speedresto.update.helper.PrintHelper;
import net.weldevik.speedresto.update.helper.SpeedRestoDbHelper;
import net.weldevik.speedresto.update.ui.admin.AdminActivity;
import net.weldevik.speedresto.update.ui.cashier.CashierActivity;
import net.weldevik.speedresto.update.ui.waiter.WaiterActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Both requests share one progressDialog, so showProgressDialog and hideProgressDialog check its
 * state before acting.
 */
public class LoginActivity extends AppCompatActivity {
    private EditText emailField;
    private EditText passwordField;
    private ProgressDialog progressDialog;
    private LoginPrefs sessionPrefs;
    /**
     * Receives the profile and printer rows written after a successful login; opened with the
     * application context.
     */
    private SpeedRestoDbHelper userDatabase;

    /**
     * Written only by the submit listener on each submit click; null until the first submit.
     */
    EditText forgotPasswordEmailField;

    /**
     * Built in onCreate; registerFcmToken hands the instance token to it.
     */
    PrintHelper fcmTokenRegistrar;

    /**
     * Posts email and password to the login URL; Volley calls exactly one of the two listeners on
     * the main thread, and each hides the progress dialog shown here.
     */
    private void login(final String email, final String password) {
        progressDialog.setMessage("Logging in ...");
        showProgressDialog();

        // Method code 1 is Volley's POST, so the map from getParams below is sent as the
        // form-encoded body.
        StringRequest strReq = new StringRequest(1,
                ApiUrls.URL_LOGIN, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Hidden before parsing so the dialog closes even when the reply is not valid
                // JSON.
                hideProgressDialog();

                try {
                    JSONObject jObj = new JSONObject(response);
                    // getBoolean and getString throw JSONException for a missing key, so any
                    // absent profile field jumps to the catch block and no screen is started.
                    boolean error = jObj.getBoolean("error");

                    if (!error) {

                        // bagian start session
                        sessionPrefs.setLoggedIn(true);

                        // This value picks one branch; e.g. "Keuangan" lands in the management
                        // branch and is saved with user type "admin".
                        String status_user = jObj.getString("status_user");

                        if (status_user.equals("user")) {
                            sessionPrefs.setLoggedIn(true);
                            sessionPrefs.setUserType("user");
                            Log.i("ts", "masuk ke user");

                            JSONObject user = jObj.getJSONObject("user");
                            String id_user = user.getString("id_user");
                            String name = user.getString("name");
                            String email = user.getString("email");
                            String created_at = user.getString("created_at");
                            String updated_at = user.getString("updated_at");
                            String gender = user.getString("gender");
                            String path_photo = user.getString("path_photo");

                            // data restaurant dari table user
                            String id_restaurant = user.getString("id_restaurant");
                            String name_restaurant = user.getString("name_restaurant");
                            String address = user.getString("address");
                            String ig = user.getString("ig");
                            String fb = user.getString("fb");
                            String logo = user.getString("logo");

                            // need to create a printer table for waiters/cashiers when nothing is yet there
                            if (userDatabase.countPrinters(id_user) < 1) {
                                userDatabase.insertPrinter(id_user, "", "", "", "");
                            }

                            userDatabase.insertUser(name, email, id_user,
                                    created_at, updated_at, gender, path_photo,
                                    id_restaurant, name_restaurant, address, ig, fb, logo);

                            // just_login is true on this fresh sign-in and false on the
                            // saved-session path in onCreate.
                            Intent intent = new Intent(LoginActivity.this, WaiterActivity.class);
                            intent.putExtra("just_login", true);
                            startActivity(intent);


                        } else if (status_user.equals("admin") || status_user.equals("Operasional") || status_user.equals("Keuangan")) {
                            // bagian start session
                            sessionPrefs.setLoggedIn(true);
                            // All three management statuses share the "admin" user type, which is
                            // what onCreate switches on at later launches.
                            sessionPrefs.setUserType("admin");

                            JSONObject user = jObj.getJSONObject("user");

                            // management accounts other than admin
                            if (!status_user.equals("admin")) {
                                sessionPrefs.setAccountLevel(user.getString("id_group"));
                                sessionPrefs.setIdManajemen(user.getString("id_manajemen"));
                                sessionPrefs.setManagementName(user.getString("nama_user"));
                            }

                            // bagian addToDatabase
                            String id_restaurant = user.getString("id_restaurant");
                            String name = user.getString("name");
                            String email = user.getString("email");
                            String created_at = user.getString("created_at");
                            String updated_at = user.getString("updated_at");
                            String address = user.getString("address");
                            String path_photo = user.getString("path_photo");
                            String phone = user.getString("phone");
                            String keyword = user.getString("keyword");
                            String ig = user.getString("ig");
                            String fb = user.getString("fb");
                            String logo = user.getString("logo");
                            String notif_on = user.getString("isOrderNotifOn");
                            String allowEdit = user.getString("allow");

                            userDatabase.insertAdmin(name, email, id_restaurant, created_at, updated_at, address,
                                    path_photo, phone, keyword, ig, fb, logo);

                            // The server sends these flags as strings; only exactly "1" turns one
                            // on, so "0", "true" or any other text gives false.
                            if(notif_on.equals("1")){
                                sessionPrefs.setNotifOn(true);
                            }else{
                                sessionPrefs.setNotifOn(false);
                            }

                            if(allowEdit.equals("1")){
                                sessionPrefs.setAllowEdit(true);
                            }else{
                                sessionPrefs.setAllowEdit(false);
                            }

                            // register the FCM instance token for this restaurant
                            registerFcmToken(id_restaurant);

                            // registerFcmToken is asynchronous, so this screen starts without
                            // waiting for the token to be sent.
                            Intent intent = new Intent(LoginActivity.this, AdminActivity.class);
                            startActivity(intent);

                        } else if (jObj.getString("status_user").equals("customer")) {
                            // Saves the customer locally and starts no activity here; at a later
                            // launch onCreate sends a saved customer session to CashierActivity.
                            sessionPrefs.setLoggedIn(true);
                            sessionPrefs.setUserType("customer");

                            JSONObject user = jObj.getJSONObject("user");
                            String id_customer = user.getString("id_customer");
                            String name = user.getString("name");
                            String email = user.getString("email");
                            String created_at = user.getString("created_at");
                            String phone = user.getString("phone");
                            String path_photo = user.getString("path_photo");

                            userDatabase.insertCustomer(id_customer,
                                    name, email, created_at, phone, path_photo);

                        } else if (jObj.getString("status_user").equals("cashier")) {
                            sessionPrefs.setLoggedIn(true);
                            sessionPrefs.setUserType("cashier");

                            JSONObject user = jObj.getJSONObject("user");
                            String id_cashier = user.getString("id_cashier");
                            String id_restaurant = user.getString("id_restaurant");
                            String name_restaurant = user.getString("name_restaurant");
                            String name = user.getString("name");
                            String address = user.getString("address");
                            String email = user.getString("email");
                            String created_at = user.getString("created_at");

                            String ig = user.getString("ig");
                            String fb = user.getString("fb");
                            String logo = user.getString("logo");

                            // need to create a printer table for waiters/cashiers when nothing is yet there
                            if (userDatabase.countPrinters(id_cashier) < 1) {
                                userDatabase.insertPrinter(id_cashier, "", "", "", "");
                            }

                            userDatabase.insertCashier(id_cashier, id_restaurant, name_restaurant,
                                    name, email, created_at, address, ig, fb, logo);

                            Intent intent = new Intent(LoginActivity.this, CashierActivity.class);
                            startActivity(intent);

                        } else if (jObj.getString("status_user").equals("Operasional")) {

                        }

                        // store the password in the preferences
                        sessionPrefs.setPassword(password);

                        // Runs for every reply with error false, whichever branch matched, so the
                        // login screen leaves the back stack.
                        finish();
                    } else {
                        // When error is true the server's error_msg text is shown as it is.
                        String errorMsg = jObj.getString("error_msg");
                        Toast.makeText(getApplicationContext(),
                                errorMsg, Toast.LENGTH_LONG).show();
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
                // Network failures, timeouts and HTTP error codes all reach this listener and get
                // the same connection message.
                Log.e("onErrorResponse", "Login Error: " + error.getMessage());
                Toast.makeText(getApplicationContext(),
                        "Please check your internet connection.", Toast.LENGTH_SHORT).show();
                hideProgressDialog();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                // Posting parameters to post url
                Map<String, String> params = new HashMap<>();
                // email and password are the trimmed values captured from the login call, read
                // when Volley builds the body.
                params.put("email", email);
                params.put("password", password);

                return params;
            }
        };

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, "req_login");
    }

    /**
     * Dismisses only when showing, so calling it when nothing is shown does nothing.
     */
    private void hideProgressDialog() {
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * TextUtils.isEmpty covers null and zero length; otherwise the whole sequence must match the
     * platform email pattern, so leading or trailing spaces fail and callers trim first.
     */
    public static boolean isValidEmail(CharSequence target) {
        if (TextUtils.isEmpty(target)) {
            return false;
        } else {
            return Patterns.EMAIL_ADDRESS.matcher(target).matches();
        }
    }

    /**
     * Posts the email to the reset endpoint; a reply with error false opens ForgetPasswordActivity
     * carrying the email as an extra, and any error reply, bad JSON or network failure ends in a
     * toast.
     */
    final void sendPasswordResetEmail(final String email) {
        progressDialog.setMessage("Sending email ...");
        showProgressDialog();

        Request<String> strReq = new StringRequest(1,
                ApiUrls.URL_FORGET_PASSWORD, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                hideProgressDialog();

                try {
                    JSONObject jObj = new JSONObject(response);
                    boolean error = jObj.getBoolean("error");

                    if (!error) {
                        // The email travels as the "email" extra, the same address that was
                        // posted.
                        Intent intent = new Intent(LoginActivity.this, ForgetPasswordActivity.class);
                        intent.putExtra("email", email);
                        startActivity(intent);

                    } else {
                        String errorMsg = jObj.getString("error_msg");
                        Toast.makeText(getApplicationContext(),
                                errorMsg, Toast.LENGTH_LONG).show();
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
                Toast.makeText(getApplicationContext(),
                        "Please check your internet connection.", Toast.LENGTH_SHORT).show();
                hideProgressDialog();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                // Posting parameters to post url
                Map<String, String> params = new HashMap<>();
                params.put("email", email);
                params.put("key", "YOUR_API_KEY");

                return params;
            }
        };

        // First attempt waits up to 50000 ms; on timeout the single retry's timeout grows by 50000
        // × 1.0 to 100000 ms, so the progress dialog can stay up about 150 seconds.
        strReq.setRetryPolicy(new DefaultRetryPolicy(
                50000,
                1,
                1.0f));

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, "req_ForgetPassword");
    }

    /**
     * Skips show when already visible; since the dialog is non-cancelable, only hideProgressDialog
     * closes it.
     */
    private void showProgressDialog() {
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    /**
     * Fetches the Firebase instance id asynchronously and, once the task succeeds, passes its
     * token with the "resto" label and the restaurant id to fcmTokenRegistrar; a failed task is
     * dropped with no retry or message.
     */
    public void registerFcmToken(final String restoId) {
        FirebaseInstanceId
                .getInstance()
                .getInstanceId()
                .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                    @Override
                    public void onComplete(Task<InstanceIdResult> task) {
                        // send the instance token once it is available
                        if (!task.isSuccessful()) {
                            return;
                        }

                        String token = task.getResult().getToken();
                        fcmTokenRegistrar.sendUserToken("resto", restoId, token);
                    }
                });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Starts the home screen instead of calling super, so back sends the app to the background and
     * this activity is not finished.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        emailField = (EditText) findViewById(R.id.email);
        passwordField = (EditText) findViewById(R.id.password);
        Button btnLogin = (Button) findViewById(R.id.btnLogin);
        TextView tvForgetPassword = (TextView) findViewById(R.id.tvForgetPassword);
        Button btnLinkToRegisterScreen = (Button) findViewById(R.id.btnLinkToRegisterScreen);
        Button btnLinkToRegisterRestoScreen = (Button) findViewById(R.id.btnLinkToRegisterRestoScreen);

        // Created before anything can call showProgressDialog; non-cancelable so back or outside
        // taps cannot close it while a request runs.
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);

        // These helpers must exist before the saved-session check below and before any request
        // listener can use them.
        fcmTokenRegistrar = new PrintHelper(this);
        userDatabase = new SpeedRestoDbHelper(getApplicationContext());
        sessionPrefs = new LoginPrefs(getApplicationContext());

        sessionPrefs.setVersion("1.3.6");

        // A saved session skips the form: the stored user type picks the screen and finish drops
        // the login screen; a type matching no case leaves the user here.
        if (sessionPrefs.isLoggedIn()) {
            Intent intent = null;
            switch (sessionPrefs.getUserType()) {
                case "user":
                    intent = new Intent(LoginActivity.this, WaiterActivity.class);
                    intent.putExtra("just_login", false);
                    startActivity(intent);
                    finish();

                    break;
                case "admin":
                    intent = new Intent(LoginActivity.this, AdminActivity.class);
                    startActivity(intent);
                    finish();

                    break;

                case "cashier":
                // customer shares the cashier screen on this path.
                case "customer":
                    intent = new Intent(LoginActivity.this, CashierActivity.class);
                    startActivity(intent);
                    finish();

                    break;
            }
        }

        // The listener keeps this activity so the dialog it builds can call sendPasswordResetEmail
        // and set forgotPasswordEmailField.
        tvForgetPassword.setOnClickListener(new ForgotPasswordClickListener(this));

        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String email = emailField.getText().toString().trim();
                String password = passwordField.getText().toString().trim();

                // Both fields are trimmed first, so whitespace-only input counts as empty and
                // never reaches login.
                if (!email.isEmpty() && !password.isEmpty()) {
                    login(email, password);
                } else {
                    Toast.makeText(getApplicationContext(),
                            "Please enter the credentials!", Toast.LENGTH_LONG).show();
                }
            }
        });

        // Plain navigation: this screen stays under RegisterActivity in the back stack.
        btnLinkToRegisterScreen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(getApplicationContext(),
                        RegisterActivity.class);
                startActivity(i);
            }
        });

        btnLinkToRegisterRestoScreen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(getApplicationContext(),
                        RegisterRestoActivity.class);
                startActivity(i);
            }
        });
    }
}
