/*
 * Shows a restaurant admin profile screen. It fills the text views from the cached user row in
 * SpeedRestoDbHelper and the role in LoginPrefs, hides controls by role, then sends three Volley
 * POSTs for the discount, tax and service values, the profile photo and the logo. An image change
 * runs picker, then crop, then onActivityResult, which shows a preview and starts a multipart
 * upload; that upload's delegate callbacks restore the view state when it ends. Shared fields
 * carry values between these steps: email and the server image URLs go from loading to saving and
 * upload recovery, and the uploading flags block a second pick. onCreateView must bind every view
 * before loadProfile runs.
 */
package net.weldevik.speedresto.update.ui.cashier2;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.PhoneNumberUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.signature.ObjectKey;

import de.hdodenhof.circleimageview.CircleImageView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import app.ui.ImageTint;
import app.ui.camera.ImagePicker;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.weldevik.speedresto.R;
import net.weldevik.speedresto.app.ApiUrls;
import net.weldevik.speedresto.app.AppController;
import net.weldevik.speedresto.update.helper.LoginPrefs;
import net.weldevik.speedresto.update.helper.SpeedRestoDbHelper;
import net.weldevik.speedresto.update.ui.LoginActivity;
import net.weldevik.speedresto.update.ui.admin.GroupAdminActivity;
import net.weldevik.speedresto.update.ui.admin.HomeAdminCardActivity;
import net.weldevik.speedresto.update.ui.admin.HomeAdminCashierActivity;
import net.weldevik.speedresto.update.ui.admin.HomeAdminHistoryBookingActivity;
import net.weldevik.speedresto.update.ui.admin.HomeAdminUpdateProfileActivity;
import net.weldevik.speedresto.update.ui.admin.ManageCategoryActivity;
import net.weldevik.speedresto.update.ui.admin.ManageTableActivity;
import net.weldevik.speedresto.update.ui.admin.PromoHistoryActivity;
import net.weldevik.speedresto.update.ui.admin.ShowBarcodeRestoActivity;
import net.gotev.uploadservice.MultipartUploadRequest;
import net.gotev.uploadservice.ServerResponse;
import net.gotev.uploadservice.UploadInfo;
import net.gotev.uploadservice.UploadNotificationConfig;
import net.gotev.uploadservice.UploadService;
import net.gotev.uploadservice.UploadStatusDelegate;

import org.json.JSONException;
import org.json.JSONObject;

public class AdminProfileFragment extends Fragment {

    /**
     * Inflated once per onCreateView; every view lookup in this fragment goes through it.
     */
    View rootView;
    /**
     * Shared by loadDiscount and saveDiscount. Each one shows it with its own message, and its
     * response or error handler dismisses it.
     */
    ProgressDialog progressDialog;
    ProgressBar progressBar, logoProgressBar;
    /**
     * Source of the account level, management name and app version that loadProfile and
     * onCreateView read.
     */
    LoginPrefs restoSession;
    /**
     * getUser returns the cached user row as a string map (name, email, id_restaurant and others).
     * It is read again on each call, so different taps see the current row.
     */
    SpeedRestoDbHelper dbHelper;
    CircleImageView logoImage, profileImage;

    /**
     * Created in onCreateView. Ids 1 and 2 passed to it come back in onBitmapLoaded to tell a
     * profile photo from a logo.
     */
    ImagePicker imagePicker;

    EditText discountEdit, taxEdit, serviceEdit;
    Button saveDiscountButton, promoHistoryButton, cashierButton, cardButton, changePhotoButton, changeLogoButton, editProfileButton, manageUserButton, bookingHistoryButton, menuCategoriesButton;
    TextView fullNameText, ownerRoleText, phoneText, emailText, createdAtText, updatedAtText, addressText, keywordText, instagramText, facebookText;
    /**
     * discount, tax and service are set by the save click after trimming, then read by
     * saveDiscount's params and success handler. photoUrl and logoUrl come from the last server
     * reply and are reloaded when an upload is cancelled or fails. email is set in loadProfile and
     * sent by saveDiscount.
     */
    String discount, tax, service, photoUrl, logoUrl, email;
    /**
     * Each flag is true from the start of its upload until a delegate callback resets it. The pick
     * methods return early while it is set.
     */
    boolean uploadingPhoto = false, uploadingLogo = false;
    /** The upload service holds a delegate only weakly; these requests keep theirs alive. */
    MultipartUploadRequest photoUpload, logoUpload;

    /**
     * Read from the "param1" argument and passed on as the "id_resto" extra. It stays null if the
     * fragment has no arguments.
     */
    private String restoId;

    /**
     * Shows the logo rules first and opens the gallery only after OK. Picker request id 2 marks
     * the result as a logo in onActivityResult.
     */
    private void showLogoPickerDialog(){
        // The visibility test also blocks a tap on the logo image itself once loadProfile has
        // hidden the button for the accounting role.
        if(uploadingLogo || changeLogoButton.getVisibility() != View.VISIBLE)
            return;

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

        builder.setTitle("Info");
        // Three numbered lines are built from string resources, for example
        // "1.<black_white_only>." on the first line.
        builder.setMessage("1."+getString(R.string.black_white_only)+".\n" +
                "2."+getString(R.string.res_50_50)+".\n" +
                "3."+getString(R.string.under_100kb)+".\n");
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int i) {
                // When the storage check returns false, the dialog closes without opening the
                // gallery.
                if(ImagePicker.checkStoragePermission(getContext()))
                    imagePicker.openGalleryWithSize(2);
            }
        });
        builder.setNegativeButton("CANCEL", null);

        builder.show();
    }

    /**
     * Picker request id 1 marks the result as a profile photo in onActivityResult. Both camera
     * and storage permission are needed, because the chooser can offer either source.
     */
    private void pickProfilePhoto(){
        // As for the logo: an upload in progress, or a button hidden by role, stops taps on the
        // image as well as on the button.
        if(uploadingPhoto || changePhotoButton.getVisibility() != View.VISIBLE)
            return;

        // The source dialog opens only when both checks return true in the same tap.
        if(ImagePicker.checkCameraPermission(getContext()))
            if(ImagePicker.checkStoragePermission(getContext()))
                imagePicker.showSourceDialogWithSize(1);

    }

    /**
     * Turns "year-month-day hour:min:sec" text into "day MonthName year (hour:min)". It splits on
     * the space, then on dashes and colons, and drops the seconds. The input needs a space, three
     * date parts and at least two time parts; otherwise indexing throws.
     */
    private String formatDateTime(String date){
        String[] dtSplit = date.split(" ");
        String[] dSplit = dtSplit[0].split("-");
        String[] tSplit = dtSplit[1].split(":");

        String day = dSplit[2];
        String month = dSplit[1];
        String year = dSplit[0];
        String hour = tSplit[0];
        String min = tSplit[1];


        // parseInt turns a zero-padded month such as "05" into 5, so it becomes "May". A number
        // outside 1..12 matches no case, and the digits are kept as they are.
        switch (Integer.parseInt(dSplit[1])){
            case 1:
                month = "January"; break;
            case 2:
                month = "February"; break;
            case 3:
                month = "March"; break;
            case 4:
                month = "April"; break;
            case 5:
                month = "May"; break;
            case 6:
                month = "June"; break;
            case 7:
                month = "July"; break;
            case 8:
                month = "August"; break;
            case 9:
                month = "September"; break;
            case 10:
                month = "October"; break;
            case 11:
                month = "November"; break;
            case 12:
                month = "December"; break;
        }
        return day + " " + month + " " + year + " (" + hour + ":" + min +")";
    }

    @SuppressLint("SetTextI18n")
    private void loadProfile() {
        // The row is read once per call. Its values are strings, so an absent value can appear as
        // the text "null".
        HashMap<String, String> user = dbHelper.getUser();
        String name = user.get("name");
        email = user.get("email");
        String created_at = user.get("created_at");
        String updated_at = user.get("updated_at");
        String address = user.get("address");
        String phone = user.get("phone");
        String keyword = user.get("keyword");
        String ig = user.get("ig");
        String fb = user.get("fb");

        fullNameText.setText(name);
        phoneText.setText(phone);
        createdAtText.setText(formatDateTime(created_at));
        // The literal text "null" marks a row that was never updated. created_at gets no such
        // check, so it must always hold a parseable timestamp.
        if(updated_at.equals("null")){
            updatedAtText.setText("-");
        } else {
            updated_at = formatDateTime(updated_at);
            updatedAtText.setText(updated_at);
        }
        addressText.setText(address);
        // Only an empty keyword shows "-", while ig and fb below also treat "null" as empty.
        if(!keyword.equals(""))
            keywordText.setText(keyword);
        else
            keywordText.setText("-");

        if(ig.equals("null") || ig.equals(""))
            instagramText.setText("-");
        else
            instagramText.setText(ig);

        if(fb.equals("null") || fb.equals(""))
            facebookText.setText("-");
        else
            facebookText.setText(fb);

        // Role "12" is operational staff, "11" is accounting staff
        if(restoSession.getAccountLevel().equals("12")){
            ownerRoleText.setText(restoSession.getManagementName() + " (Operational)");
            manageUserButton.setVisibility(View.GONE);
            emailText.setText("-");
        }
        else if(restoSession.getAccountLevel().equals("11")){
            ownerRoleText.setText(restoSession.getManagementName() + " (Accounting)");
            editProfileButton.setVisibility(View.GONE);
            promoHistoryButton.setVisibility(View.GONE);
            changeLogoButton.setVisibility(View.GONE);
            changePhotoButton.setVisibility(View.GONE);
            emailText.setText("-");
            manageUserButton.setVisibility(View.GONE);
            cashierButton.setVisibility(View.GONE);
            saveDiscountButton.setVisibility(View.GONE);
            bookingHistoryButton.setVisibility(View.GONE);

            // Not focusable means the three fields can't be edited, though loadDiscount still
            // fills them for display.
            discountEdit.setFocusable(false);
            serviceEdit.setFocusable(false);
            taxEdit.setFocusable(false);

            cardButton.setVisibility(View.GONE);
        } else {
            // Only the owner branch shows the real email; the other two roles show "-".
            emailText.setText(email);
            ownerRoleText.setText("Owner");
        }

        // All three loads use the email from the cached row, whatever the role. They go onto the
        // Volley queue together, so their replies can arrive in any order.
        loadDiscount(email);
        loadProfilePhoto(email);
        loadLogo(email);
    }

    private void loadLogo(final String userEmail) {
        // Hidden again by the Glide listener, by the no-logo branch or by the network error
        // handler.
        logoProgressBar.setVisibility(View.VISIBLE);

        StringRequest strReq = new StringRequest(Request.Method.POST, ApiUrls.URL_GET_LOGO, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                // A reply that arrives after the fragment is detached has no context to show it.
                if (getContext() == null) return;
                try {
                    JSONObject jObj = new JSONObject(response);
                    // The reply is expected to carry an "error" boolean, then either a "user"
                    // object with "logo" or an "error_msg" string.
                    boolean error = jObj.getBoolean("error");

                    if (!error) {
                        JSONObject user = jObj.getJSONObject("user");
                        String path = user.getString("logo");
                        // Kept even when the path means the default logo, because the upload
                        // callbacks reload logoUrl later.
                        logoUrl = ApiUrls.URL_LOGO_IMAGES + path;

                        // "logo.png" and an empty path both mean no custom logo. The bundled
                        // drawable is shown and no image is fetched.
                        if (!path.equals("logo.png") && !path.equals(""))  {
                            RequestBuilder<Drawable> thumbnailRequest = Glide.with(getActivity())
                                    .load(logoUrl);

                            // thumbnail(0.5f) first shows a half-size version decoded from the
                            // same URL, then the full image.
                            float thumbnailSize = 0.5f;
                            RequestBuilder<Drawable> finalRequest = thumbnailRequest.thumbnail(thumbnailSize);

                            // With disk caching off and the memory cache skipped, every load
                            // fetches from the server, so a newly uploaded logo shows on the next
                            // load.
                            finalRequest
                                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                                    .skipMemoryCache(true)
                                    .listener(new RequestListener<Drawable>() {
                                        @Override
                                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                            logoProgressBar.setVisibility(View.GONE);
                                            logoImage.setImageResource(R.drawable.default_logo_resto);
                                            return false;
                                        }

                                        @Override
                                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                            logoProgressBar.setVisibility(View.GONE);
                                            return false;
                                        }
                                    })
                                    .signature(new ObjectKey(String.valueOf(System.currentTimeMillis() / (3600000))))
                                    .into(logoImage);
                        } else {
                            logoImage.setImageResource(R.drawable.default_logo_resto);
                            logoProgressBar.setVisibility(View.GONE);
                        }

                    } else {
                        logoImage.setImageResource(R.drawable.default_logo_resto);
                        String error_msg = jObj.getString("error_msg");
                        // Shows the server's own message after the default logo has been set.
                        Toast.makeText(getActivity(), error_msg, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    // Malformed responses are ignored
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (getContext() == null) return;
                logoProgressBar.setVisibility(View.GONE);
                Toast.makeText(getActivity(),"Please check your internet connection.", Toast.LENGTH_SHORT).show();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // The server looks the logo up by email alone.
                params.put("email", userEmail);
                return params;
            }
        };

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, "req_photo_logo");
    }

    private void loadProfilePhoto(final String userEmail) {
        progressBar.setVisibility(View.VISIBLE);

        StringRequest strReq = new StringRequest(Request.Method.POST, ApiUrls.URL_GET_PROFILE_PHOTO, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                // A reply that arrives after the fragment is detached has no context to show it.
                if (getContext() == null) return;
                try {
                    JSONObject jObj = new JSONObject(response);
                    boolean error = jObj.getBoolean("error");

                    if (!error) {
                        JSONObject user = jObj.getJSONObject("user");
                        // "path_photo" is read before the checks below. A missing key throws
                        // JSONException, and the reply is then dropped by the catch.
                        String path = user.getString("path_photo");
                        photoUrl = ApiUrls.URL_PROFILE_PHOTO_IMAGES + path;

                        // Any of these values means no uploaded photo: the bundled image is shown
                        // with a toast and no fetch is made.
                        if (path.equals("belum ada") || path == null || path.equals("null") || path.equals(""))  {
                            profileImage.setImageResource(R.drawable.profileresto);
                            Toast.makeText(getContext(), R.string.no_photo, Toast.LENGTH_SHORT).show();

                        } else {
                            // Unlike the logo, the decoded photo is cached on disk. With the
                            // hourly signature, a cached copy is reused for the rest of the hour,
                            // then fetched again under a new key.
                            RequestBuilder<Drawable> requestBuilder = Glide.with(getContext())
                                    .load(photoUrl).diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                                    .signature(new ObjectKey(String.valueOf(System.currentTimeMillis() / (3600000))))
                                    .error(R.drawable.profileresto);

                            requestBuilder.listener(new RequestListener<Drawable>() {
                                @Override
                                public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                    // The load can fail after the tab is left, with no context to show it.
                                    if (getContext() == null) return false;
                                    Toast.makeText(getContext(), getString(R.string.con_failed), Toast.LENGTH_SHORT).show();
                                    return false;
                                }

                                @Override
                                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {

                                    return false;
                                }
            });
        requestBuilder.into(profileImage);
    }
} else {
    profileImage.setImageResource(R.drawable.profileresto);
    String error_msg = jObj.getString("error_msg");
    Toast.makeText(getActivity(), error_msg, Toast.LENGTH_LONG).show();
}
                } catch(JSONException e) {
        // Malformed responses are ignored
                }
                // Runs after the success branch, the error branch and a JSON error alike. It is
                // skipped only when the detach guard at the top returned.
                progressBar.setVisibility(View.GONE);
                }
                }, new Response.ErrorListener() {
@Override
public void onErrorResponse(VolleyError error) {
        if (getContext() == null) return;
        progressBar.setVisibility(View.GONE);
                // A network failure falls back to the bundled photo, so a half-loaded state is
                // never left showing.
                profileImage.setImageResource(R.drawable.profileresto);
                Toast.makeText(getContext(),"Please check your internet connection.", Toast.LENGTH_SHORT).show();
                }
                }) {

@Override
protected Map<String, String> getParams() {
        Map<String, String> params = new HashMap<>();
        params.put("email", userEmail);
        return params;
        }
        };

// Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, "req_photo_profile");
        }

private void logout() {
        // Each session value is reset before the login flag is cleared below.
        restoSession.setEmail("");
        restoSession.setManagementName("");
        restoSession.setRestaurantId("0");
        restoSession.setUserId("0");
        restoSession.setAccountLevel("");
        // The local tables are cleared below, so the next login must load the menus again.
        restoSession.setLastMenuUpdate("");
        dbHelper.deleteUsers();
        dbHelper.deleteUsers();

        restoSession.setLoggedIn(false);

        // clearAll wipes the local tables, which is why the last menu update was reset above.
        dbHelper.clearAll();

        startActivity(new Intent(getActivity(), LoginActivity.class));
        // Finishing the host activity keeps Back on the login screen from returning here.
        getActivity().finish();
        }

/**
 * Only "param1" is read back, in onCreate, as restoId. "param2" is stored but not read here.
 */
public static AdminProfileFragment newInstance(String param1, String param2) {
        AdminProfileFragment fragment = new AdminProfileFragment();
        Bundle args = new Bundle();
        args.putString("param1", param1);
        args.putString("param2", param2);
        fragment.setArguments(args);
        return fragment;
        }

/**
 * Request code 2 makes onActivityResult call loadProfile on return, so edits show without
 * rebuilding the fragment.
 */
private void openEditProfile(){
        Intent intent = new Intent(getActivity(), HomeAdminUpdateProfileActivity.class);
        startActivityForResult(intent, 2);
        }

private boolean isWhatsappInstalled() {
        // getPackageInfo throws NameNotFoundException when the package is absent, and that
        // exception is the only "not installed" signal used.
        PackageManager packageManager = getActivity().getPackageManager();
        boolean whatsappInstalled;
        try {
        packageManager.getPackageInfo("com.whatsapp", PackageManager.GET_ACTIVITIES);
        whatsappInstalled = true;
        } catch (PackageManager.NameNotFoundException e) {
        whatsappInstalled = false;
        }
        return whatsappInstalled;
        }

public void loadDiscount(final String userEmail) {
        // The dialog covers the screen until the response or error handler dismisses it.
        progressDialog.setMessage("Loading...");
        progressDialog.show();

        StringRequest strReq = new StringRequest(Request.Method.POST, ApiUrls.URL_GET_DISCOUNT, new Response.Listener<String>() {

@Override
public void onResponse(String response) {
        // Dismissed first, so every outcome of the reply closes the dialog.
        progressDialog.dismiss();
        try {
        JSONObject jObj = new JSONObject(response);
        boolean error = jObj.getBoolean("error");

        // Check for error node in json
        if (!error) {
        // The "info" object's disc, tax and service strings go straight into the three fields,
        // with no checking.
        JSONObject discount = jObj.getJSONObject("info");
        String disc = discount.getString("disc");
        String tax = discount.getString("tax");
        String service = discount.getString("service");

        discountEdit.setText(disc);
        taxEdit.setText(tax);
        serviceEdit.setText(service);

        } else {
        // Get the error message
        String errorMsg = jObj.getString("error_msg");
        Toast.makeText(getActivity(), errorMsg, Toast.LENGTH_LONG).show();
        }
        } catch (JSONException e) {
        progressDialog.dismiss();
        // JSON error
        e.printStackTrace();
        Toast.makeText(getActivity(), "Json error: " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
        }
        }, new Response.ErrorListener() {
@Override
public void onErrorResponse(VolleyError error) {
        Toast.makeText(getActivity(),"Please check your internet connection.", Toast.LENGTH_SHORT).show();
        progressDialog.dismiss();
        }
        }) {

@Override
protected Map<String, String> getParams() {
        // Volley calls getParams when it builds the body, so id_restaurant is read from the cached
        // row at send time, not when loadDiscount is called.
        String id_restaurant = dbHelper.getUser().get("id_restaurant");
        Map<String, String> params = new HashMap<>();
        params.put("email", userEmail);
        params.put("id_resto", id_restaurant);
        return params;
        }
        };

// Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, "req_getDisc");
        }
/**
 * Sends the discount, tax and service fields as the save click last set them. It depends on that
 * click's validation having run first.
 */
public void saveDiscount() {
        progressDialog.setMessage("Saving...");
        progressDialog.show();

        StringRequest strReq = new StringRequest(Request.Method.POST, ApiUrls.URL_UPDATE_DISCOUNT, new Response.Listener<String>() {

@Override
public void onResponse(String response) {
        progressDialog.dismiss();
        try {
        JSONObject jObj = new JSONObject(response);
        boolean error = jObj.getBoolean("error");

        // Check for error node in json
        if (!error) {
        // On success the trimmed values are written back, so the fields show exactly what was
        // sent; for example " 10 " becomes "10".
        discountEdit.setText(discount);
        taxEdit.setText(tax);
        serviceEdit.setText(service);

        Toast.makeText(getActivity(), "Saved", Toast.LENGTH_SHORT).show();

        } else {
        progressDialog.dismiss();
        // Get the error message
        String errorMsg = jObj.getString("error_msg");
        Toast.makeText(getActivity(), errorMsg, Toast.LENGTH_LONG).show();
        }
        } catch (JSONException e) {
        progressDialog.dismiss();
        e.printStackTrace();
        Toast.makeText(getActivity(), "Json error: " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
        }
        }, new Response.ErrorListener() {
@Override
public void onErrorResponse(VolleyError error) {

        Toast.makeText(getActivity(),"Please check your internet connection.", Toast.LENGTH_SHORT).show();
        progressDialog.dismiss();
        }
        }) {

@Override
protected Map<String, String> getParams() {
        Map<String, String> params = new HashMap<>();
        // The row is found by email only, unlike loadDiscount, which also sends id_resto.
        params.put("email", email);
        params.put("discount", discount);
        params.put("tax", tax);
        params.put("service", service);

        return params;
        }
        };

// Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, "req_updateDisc");
        }

@SuppressLint("SetTextI18n")
public void uploadLogo(final String path){

        // Set before anything else, so a second pick is refused until a delegate callback resets
        // the flag.
        uploadingLogo = true;
        logoProgressBar.setVisibility(View.VISIBLE);
        // White at alpha 100 of 255, about 39 percent, is laid over the logo while the upload
        // runs.
        logoImage.setColorFilter(Color.argb(100, 255, 255, 255));
        changeLogoButton.setText(getString(R.string.uploading)+"...");

        HashMap<String, String>  user = dbHelper.getUser();
        String id = user.get("id_restaurant");
        try {
        // A random UUID gives each upload its own id in the upload service.
        final String uploadId = UUID.randomUUID().toString();
        MultipartUploadRequest multiPartUploadRequest = new MultipartUploadRequest(getContext(), uploadId, ApiUrls.URL_UPLOAD_LOGO);
            // The file goes as multipart part "image", with the restaurant id in parameter "name".
            // The upload is retried up to 2 times before onError.
            multiPartUploadRequest
        .addFileToUpload(path, "image")
                .addParameter("name", id)
                .setNotificationConfig(new UploadNotificationConfig())
        .setMaxRetries(2)
        .setDelegate(new UploadStatusDelegate() {
@Override
public void onProgress(Context context, UploadInfo uploadInfo) {
        }

@Override
public void onCancelled(Context context, UploadInfo uploadInfo) {
        if (getContext() == null) return; // the tab was left while uploading
        uploadingLogo = false;
        logoProgressBar.setVisibility(View.GONE);
        logoImage.setColorFilter(null);

        // Cancelling reloads the server copy from logoUrl over the preview. If that load fails,
        // the default logo and a toast are shown.
        RequestBuilder<Drawable> requestBuilder = Glide.with(getContext())
                .load(logoUrl).diskCacheStrategy(DiskCacheStrategy.RESOURCE);

        requestBuilder.listener(new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                logoImage.setImageResource(R.drawable.default_logo_resto);
                if (getContext() == null) return false;
                Toast.makeText(getContext(), R.string.no_logo, Toast.LENGTH_SHORT).show();
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {

                return false;
            }
        });

        requestBuilder.into(logoImage);

        changeLogoButton.setText(getString(R.string.change_logo));
        }

@Override
public void onCompleted(Context context, UploadInfo uploadInfo, ServerResponse serverResponse) {
        if (getContext() == null) return; // the tab was left while uploading
        uploadingLogo = false;
        logoProgressBar.setVisibility(View.GONE);
        changeLogoButton.setText(getString(R.string.change_logo));
        logoImage.setColorFilter(null);

        // On completion the server URL is reloaded, so the logo shows what the server now holds
        // rather than the local preview.
        RequestBuilder<Drawable> requestBuilder = Glide.with(getContext())
                .load(logoUrl).diskCacheStrategy(DiskCacheStrategy.RESOURCE);

        requestBuilder.into(logoImage);
        }

@Override
public void onError(Context context, UploadInfo uploadInfo, ServerResponse serverResponse, Exception exception) {
        if (getContext() == null) return; // the tab was left while uploading
        // On failure the server copy is shown again, so the preview set in onActivityResult is
        // replaced by whatever the server still has.
        logoImage.setColorFilter(null);
        uploadingLogo = false;
        logoProgressBar.setVisibility(View.GONE);
        changeLogoButton.setText(getString(R.string.change_logo));

        RequestBuilder<Drawable> requestBuilder = Glide.with(getContext())
                .load(logoUrl).diskCacheStrategy(DiskCacheStrategy.RESOURCE);

        requestBuilder.listener(new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                logoImage.setImageResource(R.drawable.default_logo_resto);
                if (getContext() == null) return false;
                Toast.makeText(getContext(), R.string.no_logo, Toast.LENGTH_SHORT).show();
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {

                return false;
            }
        });

        requestBuilder.into(logoImage);
        }
        });
        logoUpload = multiPartUploadRequest;
        logoUpload.startUpload();
        }
        catch (Exception exc) {
        // Upload failures are ignored
        }
        }

@SuppressLint("SetTextI18n")
public void uploadProfilePhoto(final String path){
        // ImageTint.setOpacity marks the photo with 50 while uploading; every delegate callback
        // undoes it with clearTint.
        ImageTint.setOpacity(profileImage, 50);
        uploadingPhoto = true;
        changePhotoButton.setText(getString(R.string.uploading)+"...");


        HashMap<String, String>  user = dbHelper.getUser();
        String id = user.get("id_restaurant");
        try {
final String uploadId = UUID.randomUUID().toString();
        MultipartUploadRequest multiPartUploadRequest = new MultipartUploadRequest(getContext(), uploadId, ApiUrls.URL_UPLOAD_PROFILE_PHOTO);
        multiPartUploadRequest
        .addFileToUpload(path, "image")
        .addParameter("name", id)
        .setNotificationConfig(new UploadNotificationConfig())
        .setMaxRetries(2)
        .setDelegate(new UploadStatusDelegate() {
@Override
public void onProgress(Context context, UploadInfo uploadInfo) {
        }

@Override
public void onCancelled(Context context, UploadInfo uploadInfo) {
        if (getContext() == null) return; // the tab was left while uploading
        uploadingPhoto = false;
        ImageTint.clearTint(profileImage);
        RequestBuilder<Drawable> requestBuilder = Glide.with(getContext())
                .load(photoUrl).diskCacheStrategy(DiskCacheStrategy.RESOURCE);

        requestBuilder.listener(new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                profileImage.setImageResource(R.drawable.profileresto);
                if (getContext() == null) return false;
                Toast.makeText(getContext(), R.string.no_photo, Toast.LENGTH_SHORT).show();
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {

                return false;
            }
        });

        requestBuilder.into(profileImage);

        changePhotoButton.setText(getString(R.string.change_photo));
        }

@Override
public void onCompleted(Context context, UploadInfo uploadInfo, ServerResponse serverResponse) {
        if (getContext() == null) return; // the tab was left while uploading
        Log.e("onCompleted", "uploading");
        uploadingPhoto = false;
        changePhotoButton.setText(getString(R.string.change_photo));
        ImageTint.clearTint(profileImage);
        RequestBuilder<Drawable> requestBuilder = Glide.with(getContext())
                .load(path).diskCacheStrategy(DiskCacheStrategy.RESOURCE);

        requestBuilder.into(profileImage);
        }

@Override
public void onError(Context context, UploadInfo uploadInfo, ServerResponse serverResponse, Exception exception) {
        if (getContext() == null) return; // the tab was left while uploading
        ImageTint.clearTint(profileImage);
        uploadingPhoto = false;
        changePhotoButton.setText(getString(R.string.change_photo));
        // On failure the server copy is loaded over the preview from onActivityResult. If it too
        // fails, the bundled photo and a toast are shown.
        RequestBuilder<Drawable> requestBuilder = Glide.with(getContext())
                .load(photoUrl).diskCacheStrategy(DiskCacheStrategy.RESOURCE);

        requestBuilder.listener(new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                profileImage.setImageResource(R.drawable.profileresto);
                if (getContext() == null) return false;
                Toast.makeText(getContext(), R.string.no_photo, Toast.LENGTH_SHORT).show();
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {

                return false;
            }
        });

        requestBuilder.into(profileImage);
        }
        });
        photoUpload = multiPartUploadRequest;
        // startUpload is called only after the delegate is set, so no status callback can be
        // missed.
        photoUpload.startUpload();
        }
        catch (Exception exc) {
        // Upload failures are ignored
        }
        }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 2 comes from both openEditProfile and the menu categories button, so returning from
        // either one reloads the profile.
        if(requestCode == 2){
            loadProfile();
        }

        // Every result is also passed to the picker. Its three callbacks below drive the chain
        // from pick to crop to preview and upload.
        imagePicker.handleActivityResult(requestCode, resultCode, data, new ImagePicker.OnBitmapLoaded() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Uri uri, int id) {
                // Ids 1 and 2 match the ids passed to showSourceDialogWithSize and
                // openGalleryWithSize. The cropped bitmap is shown at once as a preview, and the
                // file path is then uploaded.
                if(id == 1){
                    // The cropped bitmap is shown at once as the preview, while the upload below
                    // runs in the background.
                    RequestBuilder<Drawable> res = Glide.with(getContext()).load(bitmap).diskCacheStrategy(DiskCacheStrategy.RESOURCE);
                    res.into(profileImage);
                    // uri.getPath() gives the cropped file's path, which the multipart request
                    // reads from disk.
                    uploadProfilePhoto(uri.getPath());

                } else if(id == 2){
                    RequestBuilder<Drawable> res = Glide.with(getContext()).load(bitmap).diskCacheStrategy(DiskCacheStrategy.RESOURCE);
                    res.into(logoImage);
                    uploadLogo(uri.getPath());
                }
            }
        }, new ImagePicker.OnCameraCaptured() {
            @Override
            public void onCameraCaptured(Uri uri, int id) {
                // Camera and file picks are both cropped to 100 x 100 first. The cropped result
                // comes back through onBitmapLoaded, so only cropped images are ever uploaded.
                imagePicker.startCropWithAspect(uri, 100, 100);
            }
        }, new ImagePicker.OnFileSelected() {
            @Override
            public void onFileSelected(Uri uri, int id) {
                imagePicker.startCropWithAspect(uri, 100, 100);
            }
        });
    }

@Override
public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
        // Null when the fragment was built without newInstance. The extras below then carry null
        // for "id_resto".
        restoId = getArguments().getString("param1");
        }
        }

@SuppressLint("SetTextI18n")
@Override
public View onCreateView(LayoutInflater inflater, final ViewGroup container,
        Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_admin_profile, container, false);
        // The upload library's namespace is set here, before any pick can start an upload.
        UploadService.NAMESPACE = "net.weldevik.speedresto";
        progressDialog = new ProgressDialog(getActivity());
        restoSession = new LoginPrefs(getActivity());
        // User Session Manager
        dbHelper = new SpeedRestoDbHelper(getActivity());
        imagePicker = new ImagePicker(getContext());
        progressBar = (ProgressBar)rootView.findViewById(R.id.progressBar);
        logoProgressBar = (ProgressBar)rootView.findViewById(R.id.progressBarLogoImage);

        discountEdit = (EditText)rootView.findViewById(R.id.etDisc);
        taxEdit = (EditText)rootView.findViewById(R.id.etTax);
        serviceEdit = (EditText)rootView.findViewById(R.id.etService);
        saveDiscountButton = (Button)rootView.findViewById(R.id.btnSave);
        saveDiscountButton.setOnClickListener(new View.OnClickListener() {
@Override
public void onClick(View v) {

        discount = discountEdit.getText().toString().trim();
        tax = taxEdit.getText().toString().trim();
        service = serviceEdit.getText().toString().trim();
        // An empty value in any field stops the save with a toast before anything is parsed.
        if(discount.equals("") || tax.equals("") ||  service.equals("")){
        Toast.makeText(getActivity(), "Discount, Tax, Service can not be empty.", Toast.LENGTH_SHORT).show();
        } else if(Integer.parseInt(discount) > 100 || Integer.parseInt(tax) > 100 || Integer.parseInt(service) > 100){
        Toast.makeText(getActivity(), "Maximum discount, tax, and service is 100%.", Toast.LENGTH_SHORT).show();
        } else {
        saveDiscount();
        }
        }
        });

        Button buttonLogout = (Button) rootView.findViewById(R.id.btnLogout);

        // Logging out the user. Will clear session and redirect to login
        buttonLogout.setOnClickListener(new View.OnClickListener() {
@Override
public void onClick(View v) {
        logout();
        }
        });

        editProfileButton = (Button) rootView.findViewById(R.id.btnEditProfile);
        editProfileButton.setOnClickListener(new View.OnClickListener() {
@Override
public void onClick(View v) {
        openEditProfile();
        }
        });

        promoHistoryButton = (Button) rootView.findViewById(R.id.btnPromoHistory);
        promoHistoryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), PromoHistoryActivity.class);
                intent.putExtra("id_resto", restoId);
                startActivity(intent);
            }
        });

        menuCategoriesButton = (Button) rootView.findViewById(R.id.btnMenuCategories);
        menuCategoriesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), ManageCategoryActivity.class);
                // Uses request code 2, the same as openEditProfile, so onActivityResult reloads
                // the profile when this activity returns.
                startActivityForResult(intent, 2);
            }
        });

        manageUserButton = (Button) rootView.findViewById(R.id.btn_manage_user);
        manageUserButton.setOnClickListener(new View.OnClickListener() {
@Override
public void onClick(View v) {
        Intent intent = new Intent(getActivity(), GroupAdminActivity.class);
        intent.putExtra("id_resto", restoId);
        startActivity(intent);
        }
        });

        profileImage = (CircleImageView) rootView.findViewById(R.id.profile_image);
        profileImage.setOnClickListener(new View.OnClickListener() {
@Override
public void onClick(View v) {

        pickProfilePhoto();
        }
        });

        changePhotoButton = (Button) rootView.findViewById(R.id.btnChangePhotoResto);
        changePhotoButton.setOnClickListener(new View.OnClickListener() {
@Override
public void onClick(View v) {

        pickProfilePhoto();
        }
        });

        logoImage = (CircleImageView) rootView.findViewById(R.id.logo_image);
        logoImage.setOnClickListener(new View.OnClickListener() {
@Override
public void onClick(View v) {

        showLogoPickerDialog();
        }
        });

        changeLogoButton = (Button) rootView.findViewById(R.id.btnChangeLogoResto);
        changeLogoButton.setOnClickListener(new View.OnClickListener() {
@Override
public void onClick(View v) {

        showLogoPickerDialog();
        }
        });

        bookingHistoryButton = (Button) rootView.findViewById(R.id.btn_waiter);
        bookingHistoryButton.setOnClickListener(new View.OnClickListener() {
@Override
public void onClick(View v) {
        Intent intent = new Intent(getActivity(), HomeAdminHistoryBookingActivity.class);
        startActivity(intent);
        }
        });



        cardButton = (Button) rootView.findViewById(R.id.btnCard);
        cardButton.setOnClickListener(new View.OnClickListener() {
@Override
public void onClick(View v) {
        Intent intent = new Intent(getActivity(), HomeAdminCardActivity.class);
        startActivity(intent);
        }
        });

        cashierButton = (Button)rootView.findViewById(R.id.btnCashier);
        cashierButton.setOnClickListener(new View.OnClickListener() {
@Override
public void onClick(View v) {
        Intent intent = new Intent(getActivity(), HomeAdminCashierActivity.class);
        startActivity(intent);
        }
        });
        Button tableButton = (Button) rootView.findViewById(R.id.btn_table);
        // Forced visible for every role, and the activity is opened with "is_admin" set to true.
        tableButton.setVisibility(View.VISIBLE);
        tableButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), ManageTableActivity.class);
                startActivity(intent.putExtra("is_admin", true));
            }
        });
        Button showBarcodeButton = (Button) rootView.findViewById(R.id.btnShowBarcode);
        showBarcodeButton.setOnClickListener(new View.OnClickListener() {
@Override
public void onClick(View v) {
        // The cached row is read at tap time, so the barcode screen gets the name, address and
        // phone stored then.
        HashMap<String, String> user = dbHelper.getUser();
        String restoName = user.get("name");
        String restoAddress = user.get("address");
        String restoPhone = user.get("phone");

        Intent intent = new Intent(getActivity(), ShowBarcodeRestoActivity.class);
        intent.putExtra("resto_name", restoName);
        intent.putExtra("resto_address", restoAddress);
        intent.putExtra("resto_phone", restoPhone);
        intent.putExtra("id_resto", restoId);

        startActivity(intent);
        }
        });

        // Fullname text view
        emailText = (TextView) rootView.findViewById(R.id.text_email);
        ownerRoleText = (TextView)rootView.findViewById(R.id.text_full_name2);
        fullNameText = (TextView)rootView.findViewById(R.id.text_full_name);
        createdAtText = (TextView)rootView.findViewById(R.id.text_createdAt);
        updatedAtText = (TextView)rootView.findViewById(R.id.text_updatedAt);
        addressText = (TextView)rootView.findViewById(R.id.text_address);
        phoneText = (TextView)rootView.findViewById(R.id.text_phone);
        keywordText = (TextView)rootView.findViewById(R.id.text_keyword);
        instagramText = (TextView)rootView.findViewById(R.id.text_ig);
        facebookText = (TextView)rootView.findViewById(R.id.text_fb);

        TextView versionText = (TextView)rootView.findViewById(R.id.version);
        TextView supportText = (TextView)rootView.findViewById(R.id.support);
        // The version text comes from the session prefs, not from the package manager.
        versionText.setText("SpeedResto version "+restoSession.getVersion());

        supportText.setOnClickListener(new View.OnClickListener() {
@Override
public void onClick(View v) {
        String phoneNumber = "080000000000";
        // A leading "0" is replaced by "62"; for example, "0123" becomes "62123". Other first
        // digits are kept as they are.
        String firstPhoneChar = String.valueOf(phoneNumber.charAt(0));
        if(firstPhoneChar.equals("0")){
        phoneNumber = "62" + phoneNumber.substring(1);
        }
        if(isWhatsappInstalled()) {

        // WhatsApp application is installed in your device
        Intent sendIntent = new Intent("android.intent.action.MAIN");
        // The conversation screen is opened directly by component name. The "jid" is the number
        // with separators removed by stripSeparators, followed by "@s.whatsapp.net".
        sendIntent.setComponent(new ComponentName("com.whatsapp", "com.whatsapp.Conversation"));
        sendIntent.putExtra("jid", PhoneNumberUtils.stripSeparators(phoneNumber)+"@s.whatsapp.net"); // phone number without "+" prefix
        v.getContext().startActivity(sendIntent);
        } else {

        // Whatsapp not installed.
        Uri uri = Uri.parse("market://details?id=com.whatsapp");
        // When the app is absent, a market: URI opens its store listing instead.
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        Toast.makeText(getActivity(),"WhatsApp not Installed",Toast.LENGTH_SHORT).show();
        v.getContext().startActivity(goToMarket);
        }
        }
        });


        // Called last because loadProfile touches almost every view field, and each must be bound
        // first.
        loadProfile();

        return rootView;
        }

@Override
public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Adds nothing to the base handling. Within this fragment, the pick methods continue only
        // when their permission checks return true at tap time.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }

}
