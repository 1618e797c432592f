/*
 * Shows the signed-in user's profile from the local SQLite helper, lets the user pick and upload a
 * new profile photo, choose direct or cloud printing, save per-station printer names, contact
 * support and log out. setupViews wires every widget and is run again when the edit-profile screen
 * returns OK. loadProfilePhoto and checkRestoStatus are Volley POST requests whose callbacks
 * update the same views, and uploadPhoto hands the chosen file to the upload service. The fields
 * rootView, db and loginPrefs are set in onCreateView and setupViews before any listener is
 * attached, and every later callback reads them. The isUploading flag links the picker and the
 * upload, so a second pick cannot start while one is in flight.
 */
package net.weldevik.speedresto.update.ui.cashier2;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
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
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import app.ui.ImageTint;
import app.ui.camera.ImagePicker;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import de.hdodenhof.circleimageview.CircleImageView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.weldevik.speedresto.R;
import net.weldevik.speedresto.app.ApiUrls;
import net.weldevik.speedresto.app.AppController;
import net.weldevik.speedresto.update.helper.LoginPrefs;
import net.weldevik.speedresto.update.helper.SpeedRestoDbHelper;
import net.weldevik.speedresto.update.ui.LoginActivity;
import net.weldevik.speedresto.update.ui.waiter.HomeUserUpdateProfileActivity;
import net.weldevik.speedresto.update.ui.waiter.SelfOrderWelcome;
import net.gotev.uploadservice.MultipartUploadRequest;
import net.gotev.uploadservice.ServerResponse;
import net.gotev.uploadservice.UploadInfo;
import net.gotev.uploadservice.UploadNotificationConfig;
import net.gotev.uploadservice.UploadService;
import net.gotev.uploadservice.UploadStatusDelegate;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Created through newInstance with a restaurant id and a user id. The restaurant id gates saving
 * printer names, and the user id keys the stored printer settings.
 */
public class ProfileFragment extends Fragment {
    /** The upload service holds a delegate only weakly; the request keeps its own alive. */
    MultipartUploadRequest upload;
    /**
     * Bundle key for the restaurant id, which onCreate reads back into restoId.
     */
    private static final String ARG_PARAM1 = "param1";
    /**
     * Bundle key for the user id, which onCreate reads back into userId.
     */
    private static final String ARG_PARAM2 = "param2";
    /**
     * When this holds the text "null", saving printer names only shows the no-restaurant toast.
     */
    private String restoId;
    private String userId;

    /**
     * Inflated layout that every findViewById in this class searches, including the lookups inside
     * network callbacks.
     */
    View rootView;
    SpeedRestoDbHelper db;
    CircleImageView profileImage;
    Button changePhotoButton;
    /**
     * Set true when an upload starts and false again in each delegate outcome and in the catch
     * path. While it is true, openImagePicker shows no source dialog.
     */
    boolean isUploading = false;
    ImagePicker imagePicker;
    /**
     * Last photo URL that loadProfilePhoto built from the image base URL and the server path.
     */
    String photoUrl;
    LoginPrefs loginPrefs;
    LinearLayout printSettingContainer;
    Button printMethodButton;
    /**
     * 1 means direct printing with the printer-name fields shown, and 2 means cloud printing with
     * them hidden. It is loaded from loginPrefs and written back to it.
     */
    int printerMethod = 1;
    public ProfileFragment() {
        // Required empty public constructor
    }

    /**
     * param1 becomes restoId and param2 becomes userId. Both are kept as fragment arguments, so
     * onCreate can read them again when the fragment is recreated.
     */
    public static ProfileFragment newInstance(String param1, String param2) {
        ProfileFragment fragment = new ProfileFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, both ids stay null.
        if (getArguments() != null) {
            restoId = getArguments().getString(ARG_PARAM1);
            userId = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_waiter_profile, container, false);
        // Built before setupViews, so the photo click listeners attached there can use it.
        imagePicker = new ImagePicker(requireContext());
        setupViews();
        return rootView;
    }
    void setupViews(){
        // Assigned before any upload can start. setupViews may run more than once, which only
        // reassigns the same value.
        UploadService.NAMESPACE = "net.weldevik.speedresto";

        db = new SpeedRestoDbHelper(getActivity());
        loginPrefs = new LoginPrefs(getActivity());
        // Reads the stored user row. Missing values further down are compared against the text
        // "null", not against a null reference.
        HashMap<String, String> user = db.getUser();
        String name = user.get("name");
        String email = user.get("email");
        String created_at = user.get("created_at");
        String updated_at = user.get("updated_at");
        String gender = user.get("gender");
        String name_resto = user.get("name_restaurant");
        Button btnLogout = (Button) rootView.findViewById(R.id.btnLogout);
        btnLogout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {logout();
            }
        });

        printSettingContainer = rootView.findViewById(R.id.container_print_setting);
        printMethodButton = rootView.findViewById(R.id.bt_print_method);
        // Any stored value other than 1 takes the cloud branch and hides the printer-name section.
        printerMethod = loginPrefs.getPrinterMethod();
        if(printerMethod == 1) {
            printSettingContainer.setVisibility(View.VISIBLE);
            printMethodButton.setText("Direct Bluetooth Print");
        } else {
            printSettingContainer.setVisibility(View.GONE);
            printMethodButton.setText("Cloud Print");
        }
        printMethodButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPrintMethodDialog();
            }
        });


        Button btnEditProfile = (Button) rootView.findViewById(R.id.btnEditProfile);
        btnEditProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openEditProfile();
            }
        });

        profileImage = (CircleImageView) rootView.findViewById(R.id.profile_image);
        profileImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {openImagePicker();}
        });

        changePhotoButton = (Button) rootView.findViewById(R.id.btnChangePhotoUser);
        changePhotoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {openImagePicker();}
        });

        Button btnInstruction = (Button) rootView.findViewById(R.id.btnInstruction);
        btnInstruction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
                builder.setTitle("Instruction");
                builder.setMessage("1. Turn on your bluetooth. \n" +
                        "2. Enter the name your bluetooth printer corresponding print result you want. \n" +
                        "3. Click Save. \n");
                builder.setNegativeButton("OK", null);
                builder.show();
            }
        });


        Button btnSelfOrder = (Button) rootView.findViewById(R.id.btnSelfOrder);
        btnSelfOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), SelfOrderWelcome.class);
                startActivity(intent);
            }
        });
        // Printer names are looked up by userId and prefilled, so the user edits the saved values.
        HashMap<String, String> printer = db.getPrinterSettings(userId);
        String printerCashier = printer.get("printer_cashier");
        String printerKitchen = printer.get("printer_kitchen");
        String printerWaiters = printer.get("printer_waiters");
        String printerBar = printer.get("printer_bar");
        EditText printerCashierInput = (EditText) rootView.findViewById(R.id.etPrinterCashier);
        EditText printerKitchenInput = (EditText) rootView.findViewById(R.id.etPrinterKitchen);
        EditText printerWaitersInput = (EditText) rootView.findViewById(R.id.etPrinterWaiters);
        EditText printerBarInput = (EditText) rootView.findViewById(R.id.etPrinterBar);
        printerCashierInput.setText(printerCashier);
        printerKitchenInput.setText(printerKitchen);
        printerWaitersInput.setText(printerWaiters);
        printerBarInput.setText(printerBar);
        Button btnSaveDefaultPrinter = (Button) rootView.findViewById(R.id.btnSaveDefaultPrinter);
        btnSaveDefaultPrinter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Values are trimmed, so a field holding only spaces counts as empty. Checked case
                // by case, the branches below together cover all fifteen ways of filling at least
                // one of the four fields. For example, cashier and waiters filled with kitchen and
                // bar empty falls to the final bar-empty branch. Only four empty fields reach the
                // else.
                String printCashier = printerCashierInput.getText().toString().trim();
                String printKitchen = printerKitchenInput.getText().toString().trim();
                String printWaiters =  printerWaitersInput.getText().toString().trim();
                String printBar = printerBarInput.getText().toString().trim();
                // Only the combinations of filled printer fields listed below are accepted
                if (!printCashier.equals("") && !printKitchen.equals("") && !printWaiters.equals("") && !printBar.equals("")){
                    // Every accepted branch does the same thing. With a real restaurant id it
                    // starts the server check and returns. With the text "null" it drops out of
                    // the chain to the no-restaurant toast.
                    if(! restoId.equals("null")) {
                        checkRestoStatus(restoId);
                        return;
                    }
                } else if(!printCashier.equals("") && printKitchen.equals("") && printWaiters.equals("") && printBar.equals("")){
                    if(! restoId.equals("null")) {
                        checkRestoStatus(restoId);
                        return;
                    }
                } else if(printCashier.equals("") &&  !printKitchen.equals("") && printWaiters.equals("") && printBar.equals("")){
                    if(! restoId.equals("null")) {
                        checkRestoStatus(restoId);
                        return;
                    }
                } else if(printCashier.equals("") && printKitchen.equals("") &&  !printWaiters.equals("") && printBar.equals("")){
                    if(! restoId.equals("null")) {
                        checkRestoStatus(restoId);
                        return;
                    }
                } else if(printCashier.equals("") && printKitchen.equals("") && printWaiters.equals("") &&  !printBar.equals("")){
                    if(! restoId.equals("null")) {
                        checkRestoStatus(restoId);
                        return;
                    }
                } else if(!printCashier.equals("") && printKitchen.equals("") && printWaiters.equals("") &&  !printBar.equals("")){
                    if(! restoId.equals("null")) {
                        checkRestoStatus(restoId);
                        return;
                    }
                }
                else if(!printCashier.equals("") &&  !printKitchen.equals("") && !printWaiters.equals("") && printBar.equals("")){
                    if(! restoId.equals("null")) {
                        checkRestoStatus(restoId);
                        return;
                    }
                } else if(!printCashier.equals("") &&  !printKitchen.equals("") && printWaiters.equals("") && !printBar.equals("")){
                    if(! restoId.equals("null")) {
                        checkRestoStatus(restoId);
                        return;
                    }
                } else if(!printCashier.equals("") && printKitchen.equals("") &&  !printWaiters.equals("") && !printBar.equals("")){
                    if(! restoId.equals("null")) {
                        checkRestoStatus(restoId);
                        return;
                    }
                }
                else if(printCashier.equals("") &&  !printKitchen.equals("") && !printWaiters.equals("") && !printBar.equals("")){
                    if(! restoId.equals("null")) {
                        checkRestoStatus(restoId);
                        return;
                    }
                } else if(printCashier.equals("") &&  !printKitchen.equals("") && printWaiters.equals("") && !printBar.equals("")){
                    if(! restoId.equals("null")) {
                        checkRestoStatus(restoId);
                        return;
                    }
                } else if(printCashier.equals("") &&  printKitchen.equals("") && !printWaiters.equals("") && !printBar.equals("")){
                    if(! restoId.equals("null")) {
                        checkRestoStatus(restoId);
                        return;
                    }
                } else if(printBar.equals("") && !(printCashier + printKitchen + printWaiters).equals("")){
                    // the pairs of cashier, kitchen and waiters printers without a bar printer
                    if(! restoId.equals("null")) {
                        checkRestoStatus(restoId);
                        return;
                    }
                }
                else {
                    // Reached only when all four fields are empty. It returns, so the
                    // no-restaurant toast below is not also shown.
                    Toast toast = Toast.makeText(getActivity(), "Please fill the fields.", Toast.LENGTH_SHORT);
                    toast.show();
                    return;
                }
                // Reached when a field combination was accepted but restoId is the text "null".
                Toast toast = Toast.makeText(getActivity(), "You have no restaurant yet.", Toast.LENGTH_SHORT);
                toast.show();
            }
        });


        TextView txtName = (TextView) rootView.findViewById(R.id.text_full_name);
        TextView txtEmail = (TextView) rootView.findViewById(R.id.text_email);
        TextView txtCreatedAt = (TextView) rootView.findViewById(R.id.text_createdAt);
        TextView txtUpdatedAt = (TextView) rootView.findViewById(R.id.text_updatedAt);
        TextView txtGender = (TextView) rootView.findViewById(R.id.text_gender);
        TextView txtResto = (TextView) rootView.findViewById(R.id.text_resto);
        TextView text_version = (TextView) rootView.findViewById(R.id.version);
        TextView text_support = (TextView) rootView.findViewById(R.id.support);
        String version = loginPrefs.getVersion();
        text_version.setText("SpeedResto version "+version);

        text_support.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // A number starting with 0 is replaced by the fixed digits below before it is used
                // to build the chat id.
                String phone = "080000000000";
                String firstChar = String.valueOf(phone.charAt(0));
                if(firstChar.equals("0")){
                    phone = "62"+"80000000000";
                }

                // With the chat app installed, its conversation screen opens directly with a jid
                // made of the separator-free number plus the messaging domain. Otherwise a toast
                // is shown and the store page is opened.
                if(isPackageInstalled("com.whatsapp")) {
                    Intent i = new Intent(Intent.ACTION_MAIN);
                    i.setComponent(new ComponentName("com.whatsapp", "com.whatsapp.Conversation"));
                    i.putExtra("jid", PhoneNumberUtils.stripSeparators(phone)+"@s.whatsapp.net");
                    v.getContext().startActivity(i);
                }else{
                    Uri uri = Uri.parse("market://details?id=com.whatsapp");
                    Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                    Toast.makeText(getActivity(), "WhatsApp not Installed", Toast.LENGTH_SHORT).show();
                    v.getContext().startActivity(goToMarket);
                }
            }
        });

        txtName.setText(name);
        txtEmail.setText(email);
        txtCreatedAt.setText(formatDateTime(created_at));
        // A missing update time is stored as the text "null" and is shown as a dash.
        if(updated_at.equals("null")){
            txtUpdatedAt.setText("-");
        }else {
            txtUpdatedAt.setText(formatDateTime(updated_at));
        }
        // Any gender value other than "M" is shown as Female.
        if(gender.equals("M")) {
            txtGender.setText("Male");
        } else {
            txtGender.setText("Female");
        }

        // A user without a restaurant has the text "null" here and is shown a dash.
        if(name_resto.equals("null")) {
            txtResto.setText("-");
        } else {
            txtResto.setText(name_resto);
        }


        // Runs last, so the photo request starts only after every view it touches is bound.
        loadProfilePhoto(email);
    }

    /**
     * Expects "year-month-day hour:minute:second" with a single space between date and time.
     * Seconds are dropped and the month number becomes its English name: a month field "03" parses
     * to 3 and gives day, "March", year, then hour:minute in parentheses. A month outside 1 to 12
     * keeps its digits. A value without the space, dashes or colons throws
     * ArrayIndexOutOfBoundsException, and a non-numeric month throws NumberFormatException.
     */
    private String formatDateTime(String datetime){
        String[] s = datetime.split(" ");
        String date[] = s[0].split("-");
        String time[] = s[1].split(":");
        String day = date[2];
        String month = date[1];
        String year = date[0];
        String hour = time[0];
        String minutes = time[1];

        switch (Integer.parseInt(date[1])){
            case 1:
                month = "January";
                break;
            case 2:
                month = "February";
                break;
            case 3:
                month = "March";
                break;
            case 4:
                month = "April";
                break;
            case 5:
                month = "May";
                break;
            case 6:
                month = "June";
                break;
            case 7:
                month = "July";
                break;
            case 8:
                month = "August";
                break;
            case 9:
                month = "September";
                break;
            case 10:
                month = "October";
                break;
            case 11:
                month = "November";
                break;
            case 12:
                month = "December";
                break;
        }
        return day+" "+month+" "+year+" ("+hour+":"+minutes+")";
    }

    /**
     * Request code 2 is the code onActivityResult checks before running setupViews again to show
     * the edited data.
     */
    private void openEditProfile(){
        Intent intent = new Intent(getActivity(), HomeUserUpdateProfileActivity.class);
        startActivityForResult(intent, 2);
    }
    private void openImagePicker(){
        // Both permission checks must pass. If either fails, nothing happens here, and
        // onRequestPermissionsResult below only calls super.
        if(ImagePicker.checkCameraPermission(requireContext()) && ImagePicker.checkStoragePermission(requireContext())) {
            // Blocks a second pick while uploadPhoto is still running.
            if(!isUploading) {
                imagePicker.showSourceDialog();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // An edited profile (HomeUserUpdateProfileActivity, request 2) is reloaded from SQLite.
        if (requestCode == 2 && resultCode == android.app.Activity.RESULT_OK) {
            setupViews();
            return;
        }
        // All other results go to the picker, which calls one of three callbacks. The first gets a
        // finished bitmap and uri, shows the bitmap at once and uploads the file at the uri's
        // path. The other two both pass their uri to startCropWithAspect with 100 by 100.
        imagePicker.handleActivityResult(requestCode, resultCode, data, (bitmap, uri, self) -> {
            Glide.with(requireContext())
                    .load(bitmap)
                    .centerCrop()
                    .into(this.profileImage);
            uploadPhoto(uri.getPath());
        }, (uri, self) -> {
            imagePicker.startCropWithAspect(uri, 100, 100);
        }, (uri, self) -> {
            imagePicker.startCropWithAspect(uri, 100, 100);
        });
    }

    @SuppressLint("SetTextI18n")
    public void uploadPhoto(String path){
        // Set first, so openImagePicker ignores clicks from this point on.
        isUploading = true;
        // The same progress bar that loadProfilePhoto shows and hides, so the two requests share
        // one spinner.
        ProgressBar progressBar = rootView.findViewById(R.id.progressBar);
        progressBar.setVisibility(View.VISIBLE);
        changePhotoButton.setText(getString(R.string.uploading)+"...");
        // Half opacity marks the preview as not yet saved. Every outcome below clears the tint.
        ImageTint.setOpacity(this.profileImage, 50);

        HashMap<String, String> user = db.getUser();
        String id_user = user.get("id_user");
        String email_user = user.get("email");

        try {
            // A fresh random id for each upload request.
            String uploadId = UUID.randomUUID().toString();
            (upload = new MultipartUploadRequest(requireContext(), uploadId, ApiUrls.uploadUrl))
                    .addFileToUpload(path, "image")
                    .addParameter("name", id_user)
                    .setNotificationConfig(new UploadNotificationConfig())
                    .setMaxRetries(2)
                    .setDelegate(new UploadStatusDelegate() {
                        // Progress is ignored, so the spinner is the only sign of activity.
                        @Override
                        public void onProgress(Context context, UploadInfo uploadInfo) {}
                        // Cancellation resets the controls but keeps the locally picked bitmap on
                        // screen.
                        @Override
                        public void onCancelled(Context context, UploadInfo uploadInfo) {
                            isUploading = false;
                            ImageTint.clearTint(profileImage);
                            progressBar.setVisibility(View.GONE);
                            changePhotoButton.setText(getString(R.string.change_photo));
                        }
                        // On success the picked bitmap stays as the profile image, and nothing is
                        // reloaded from the server.
                        @Override
                        public void onCompleted(Context context, UploadInfo uploadInfo, ServerResponse serverResponse) {
                            isUploading = false;
                            ImageTint.clearTint(profileImage);
                            progressBar.setVisibility(View.GONE);
                            changePhotoButton.setText(getString(R.string.change_photo));
                        }
                        // On error the server photo is loaded over the local preview, so the
                        // screen again shows what the server holds.
                        @Override
                        public void onError(Context context, UploadInfo uploadInfo, ServerResponse serverResponse, Exception exception) {
                            isUploading = false;
                            ImageTint.clearTint(profileImage);
                            progressBar.setVisibility(View.GONE);
                            loadProfilePhoto(email_user);
                            changePhotoButton.setText(getString(R.string.change_photo));
                        }
                    })
                    .startUpload();
        } catch (Exception e){
            // An upload that cannot be made or started ends like a failed one.
            isUploading = false;
            ImageTint.clearTint(profileImage);
            progressBar.setVisibility(View.GONE);
            loadProfilePhoto(email_user);
            changePhotoButton.setText(getString(R.string.change_photo));
        }
    }

    /**
     * Posts the email to the photo endpoint. The response must be JSON with a boolean "error".
     * When that is false, it also carries a user object whose path_photo is either the marker
     * compared below, which gives the default drawable, or a path appended to the image base URL.
     */
    private void loadProfilePhoto(String email){
        final ProgressBar progressBar = rootView.findViewById(R.id.progressBar);
        progressBar.setVisibility(View.VISIBLE);
        StringRequest strReq = new StringRequest(Request.Method.POST, ApiUrls.photoProfileUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(final String response) {
                // Hidden before parsing, so a malformed response does not leave the spinner
                // showing. The JSONException it raises is caught and ignored.
                progressBar.setVisibility(View.GONE);
                try {
                    // Converting response to json object
                    JSONObject jObj = new JSONObject(response);
                    // check for error
                    boolean error = jObj.getBoolean("error");
                    if (!error) {
                        JSONObject userObj = jObj.getJSONObject("user");
                        final String photo = userObj.getString("path_photo");
                        // The response can arrive after the fragment has lost its view or
                        // activity. In that case nothing is drawn.
                        if(rootView == null || getActivity() == null) return;
                        if(photo.equals("belum ada")) {
                            profileImage.setImageResource(R.drawable.profile_male);
                        } else {
                            photoUrl = ApiUrls.imageBaseUrl+photo;
                            // Disk caching is off, so each load fetches the URL again instead of
                            // reading a stored copy. A failed load shows the default drawable.
                            RequestBuilder<Drawable> fullRequest = Glide.with(getActivity())
                                    .load( photoUrl)
                                    .error(R.drawable.profile_male)
                                    .diskCacheStrategy(DiskCacheStrategy.NONE);
                            // Both listener methods return false, so Glide still does its own
                            // handling and puts the image or the error drawable into profileImage.
                            fullRequest.listener(new RequestListener<Drawable>() {
                                @Override
                                public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                    return false;
                                }

                                @Override
                                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                    return false;
                                }
                            });
                            fullRequest.into(profileImage);
                        }
                    } else {
                        // A server-reported error shows the default drawable plus the server's
                        // error_msg.
                        profileImage.setImageResource(R.drawable.profile_male);
                        String errorMsg = jObj.getString("error_msg");
                        Toast.makeText(getActivity(), errorMsg, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {

                }
            }
        }, new Response.ErrorListener() {
            public void onErrorResponse(VolleyError error) {
                // Returns early when the view is gone. The activity check after it guards the
                // toast's context.
                if(rootView == null) return;
                progressBar.setVisibility(View.GONE);
                if(getActivity() == null) return;
                Log.e("load photo", "Load profile_male error: " + error.getMessage());
                Toast.makeText(getActivity(),
                        error.getMessage(), Toast.LENGTH_LONG).show();
            }
        }) {
            // Volley calls this when it builds the request body, which posts the email as a form
            // field.
            protected Map<String, String> getParams() {
                // Posting the user's email
                Map<String, String> params = new HashMap<String, String>();
                params.put("email", email);
                return params;
            }
        };
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, "req_photo_profile");
    }

    /**
     * Asks the server whether this restaurant may save printer names. The value posted as id_resto
     * comes from the stored user's id_restaurant in getParams, which shadows this argument.
     */
    private void checkRestoStatus(final String id_resto){
        StringRequest strReq = new StringRequest(Request.Method.POST, ApiUrls.cekStatusRestoUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("status", "cek status resto response: " + response);
                try {
                    JSONObject jObj = new JSONObject(response);
                    boolean error = jObj.getBoolean("error");
                    if (!error) {
                        JSONObject info = jObj.getJSONObject("info");
                        String status = info.getString("status");
                        final String phone = info.getString("phone");
                        String text = info.getString("pesan");
                        // Status "0" blocks saving and shows the server message with a CALL button
                        // that opens the dialer prefilled with the server's phone number. Any
                        // other status saves the names.
                        if(status.equals("0")){
                            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
                            alertDialogBuilder.setTitle("Warning");
                            alertDialogBuilder
                                    .setMessage(text)
                                    .setIcon(android.R.drawable.ic_dialog_alert)
                                    .setPositiveButton("CALL", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int id) {
                                            Intent sendIntent = new Intent("android.intent.action.DIAL");
                                            sendIntent.setData(Uri.parse("tel:" + phone));
                                            startActivity(sendIntent);
                                        }
                                    })
                                    .setNegativeButton("CANCEL", null)
                                    .show();
                        } else {
                            // The fields are read again when the response arrives, so text edited
                            // while the request was pending is what gets stored.
                            EditText printerCashierInput = (EditText) rootView.findViewById(R.id.etPrinterCashier);
                            EditText printerKitchenInput = (EditText) rootView.findViewById(R.id.etPrinterKitchen);
                            EditText printerWaitersInput = (EditText) rootView.findViewById(R.id.etPrinterWaiters);
                            EditText printerBarInput = (EditText) rootView.findViewById(R.id.etPrinterBar);
                            String printCashier = printerCashierInput.getText().toString().trim();
                            String printKitchen = printerKitchenInput.getText().toString().trim();
                            String printWaiters =  printerWaitersInput.getText().toString().trim();
                            String printBar = printerBarInput.getText().toString().trim();
                            // Stored locally under userId, and the bar printer name is included
                            // here.
                            db.updatePrinter(userId, printCashier, printKitchen, printWaiters, printBar);
                            Toast toast = Toast.makeText(getActivity(), "Saved.", Toast.LENGTH_SHORT);
                            toast.show();

                        }
                    } else {
                        String errorMsg = jObj.getString("error_msg");
                        Toast toast = Toast.makeText(getActivity(), errorMsg, Toast.LENGTH_LONG);
                        toast.show();
                        return;
                    }
                } catch (JSONException e) {
                    // Malformed JSON is only logged, and nothing is saved.
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            // Any network failure shows a connectivity toast and saves nothing.
            public void onErrorResponse(VolleyError error) {
                Log.e("resto status", "get status resto Error: " + error.getMessage());
                Toast.makeText(getActivity(),
                        "Please check your internet connection.", Toast.LENGTH_SHORT).show();
            }
        }) {
            // Volley builds the body when the request is sent, using the stored user row and the
            // current field text. It posts the cashier, kitchen and waiters names.
            protected Map<String, String> getParams() {
                // Posting the restaurant, user and printer names
                HashMap<String, String> user = db.getUser();
                String id_resto = user.get("id_restaurant");
                EditText printerCashierInput = (EditText) rootView.findViewById(R.id.etPrinterCashier);
                EditText printerKitchenInput = (EditText) rootView.findViewById(R.id.etPrinterKitchen);
                EditText printerWaitersInput = (EditText) rootView.findViewById(R.id.etPrinterWaiters);
                String printCashier = printerCashierInput.getText().toString().trim();
                String printKitchen = printerKitchenInput.getText().toString().trim();
                String printWaiters =  printerWaitersInput.getText().toString().trim();
                Map<String, String> params = new HashMap<String, String>();
                params.put("id_resto", id_resto);
                params.put("id_user", userId);
                params.put("printer_cashier", printCashier);
                params.put("printer_kitchen", printKitchen);
                params.put("printer_waiters", printWaiters);
                return params;
            }
        };
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, "req_CekStatusResto");
    }

    private void showPrintMethodDialog() {
        AlertDialog.Builder builder;
        // Lollipop and later versions use the platform Material alert theme, and older ones use
        // the default dialog theme.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            builder = new AlertDialog.Builder(getActivity(), android.R.style.Theme_Material_Dialog_Alert);
        } else {
            builder = new AlertDialog.Builder(getActivity());
        }
        builder.setTitle("Print Method");
        builder.setMessage("If your table far from cashier, kitchen and bar. please select 'Cloud Print'. We will send order data to cashier trough internet\n" +
                "But if your table is near, you can select 'Direct Print' to directly print trough bluetooth");
        // Direct printing sets method 1, shows the printer-name section and persists the choice,
        // so setupViews restores it next time.
        builder.setPositiveButton("Direct Print", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                printerMethod = 1;
                printSettingContainer.setVisibility(View.VISIBLE);
                printMethodButton.setText("Direct Print");
                loginPrefs.setPrinterMethod(printerMethod);
            }
        });
        // Cloud printing sets method 2, hides the printer-name section and persists the choice the
        // same way.
        builder.setNegativeButton("Cloud Print", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                printSettingContainer.setVisibility(View.GONE);
                printerMethod = 2;
                printMethodButton.setText("Cloud Print");
                loginPrefs.setPrinterMethod(printerMethod);
            }
        });
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.show();
    }

    private void logout(){
        // Clears the login state and resets tax and service to "0", so the next login starts from
        // these defaults.
        loginPrefs.setLoggedIn(false);
        loginPrefs.setUserType("");
        loginPrefs.setLastMenuUpdate("");
        loginPrefs.setTax("0");
        loginPrefs.setService("0");
        // Deletes the cached categories, menus and users from SQLite before returning to login.
        db.deleteCategories();
        db.deleteMenus();
        db.deleteUsers();
        Intent loginIntent = new Intent(getActivity(), LoginActivity.class);
        startActivity(loginIntent);
        // Finishing the host activity means Back from the login screen does not return to this
        // profile.
        getActivity().finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // Only delegates to super. The picker's permission checks are not repeated here.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
    /**
     * getPackageInfo throws NameNotFoundException when the package is absent, and that becomes
     * false. GET_ACTIVITIES only affects what package info is fetched.
     */
    private boolean isPackageInstalled(String packagename) {
        PackageManager pm = getActivity().getPackageManager();
        try {
            pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }

    }
}
