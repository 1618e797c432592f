/*
 * Collects a new menu item's name, price, description, category, print station and optional photo,
 * posts it to the server with Volley, copies the saved item into the local database through
 * dbHelper and closes with RESULT_OK. The add button validates input and picks addMenu or
 * addMenuWithPhoto by hasPhoto; the photo path then hands the new menu to uploadPhoto and finishes
 * in its callback. categories, categoryNames and selectedCategory are kept in step by
 * loadCategories, the category dialog and onActivityResult, while the image picker's callback
 * fills photoPath and hasPhoto. The changed flag is passed back to the caller in the result
 * intent.
 */
package net.weldevik.speedresto.update.ui.admin;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;

import app.model2.MenuEntry;
import app.model2.Category;
import app.ui.camera.ImagePicker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.weldevik.speedresto.R;
import net.weldevik.speedresto.app.ApiUrls;
import net.weldevik.speedresto.app.AppController;
import net.weldevik.speedresto.update.helper.SpeedRestoDbHelper;
import net.gotev.uploadservice.MultipartUploadRequest;
import net.gotev.uploadservice.ServerResponse;
import net.gotev.uploadservice.UploadInfo;
import net.gotev.uploadservice.UploadNotificationConfig;
import net.gotev.uploadservice.UploadService;
import net.gotev.uploadservice.UploadStatusDelegate;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeAdminMenuAddActivity extends AppCompatActivity {
    /** The upload service holds a delegate only weakly; the request keeps its own alive. */
    MultipartUploadRequest upload;

    private Toolbar toolbar;

    /**
     * Shared by both add paths and the photo upload; showProgress and hideProgress check
     * isShowing, so repeated calls in either direction have no further effect.
     */
    private ProgressDialog progressDialog;

    private static final String TAG = HomeAdminMenuAddActivity.class.getSimpleName();

    /**
     * Created in onCreate before loadCategories, which reads from it; also used to read the
     * logged-in admin and to insert and update menu rows.
     */
    private SpeedRestoDbHelper dbHelper;

    EditText etName, etPrice, etDescription;
    Button  btnAddMenu, btnAddPhoto, btnCategory;

    RadioButton radioFood, radioKitchen, radioBar;

    ImagePicker imagePicker;

    ImageView imgPhotoMenu;

    /**
     * Filesystem path of the image delivered to onBitmapLoaded; uploadPhoto sends this file, so it
     * only holds a value once hasPhoto is true.
     */
    String photoPath;

    /**
     * Parallel to categoryNames: position i in both refers to the same category, which lets a
     * dialog position be stored in selectedCategory and later turned back into a category id.
     */
    List<Category> categories = new ArrayList<>();
    String[] categoryNames;

    boolean hasPhoto = false;

    String printType = "";
    /**
     * A position in categories, not a category id; -1 means none chosen, which blocks the add
     * click and also makes the single-choice dialog check no item.
     */
    int selectedCategory = -1;

    /**
     * Becomes true only when the category screen returns RESULT_OK; onBackPressed and both add
     * paths report it to the caller as the "changed" extra.
     */
    boolean changed = false;
    private static  int REQUEST_MANAGE_CATEGORY = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_admin_menu_add);

        // The upload library needs this namespace set before any upload starts; setting it here
        // puts it ahead of every call to uploadPhoto.
        UploadService.NAMESPACE = "net.weldevik.speedresto";

        toolbar = findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Add menu");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HomeAdminMenuAddActivity.super.onBackPressed();
            }
        });

        // Built once per activity; its results come back through onActivityResult, which hands
        // each one to handleActivityResult.
        imagePicker = new ImagePicker(this);

        btnCategory = findViewById(R.id.bt_category);
        btnCategory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showCategoryDialog();
            }
        });


        etName = findViewById(R.id.name);
        etPrice = findViewById(R.id.price);
        etDescription = findViewById(R.id.etDescription);

        radioFood = findViewById(R.id.food);
        RadioButton beverage = findViewById(R.id.beverage);
        RadioButton other = findViewById(R.id.other);

        btnAddMenu = findViewById(R.id.btnAddMenu);
        btnAddPhoto = findViewById(R.id.btnAddPhoto);
        imgPhotoMenu = findViewById(R.id.img_photo_menu);
        radioKitchen = findViewById(R.id.radioKitchen);
        radioBar = findViewById(R.id.radioBar);

        // Defaults let a form be sent without touching the radios; with kitchen checked the click
        // handler sets printType to "1".
        radioFood.setChecked(true);
        radioKitchen.setChecked(true);

        etName.requestFocus();

        dbHelper = new SpeedRestoDbHelper(getApplicationContext());

        // Must run after dbHelper is created; it fills categories and categoryNames before the
        // category button can open its dialog.
        loadCategories();

        // Progress dialog
        progressDialog = new ProgressDialog(this);
        // Not cancelable, so the back key does not close it while a request is running; only
        // hideProgress dismisses it.
        progressDialog.setCancelable(false);

        hasPhoto = false;

        btnAddMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming makes input of only spaces count as empty. For example a price of "
                // 12000 " becomes "12000" and passes the one-to-nine-digit check below, while
                // "12.5", "-3" or "1234567890" fail it.
                String name = etName.getText().toString().trim();
                String price = etPrice.getText().toString().trim();
                String description = etDescription.getText().toString().trim();

                // All three fields must be non-empty after trimming, and the price a whole number
                // that fits an int. The else branch reports only the first wrong field, in the
                // order name, price, description.
                if (!name.isEmpty() && price.matches("\\d{1,9}") && !description.isEmpty()) {
                    // Checked only after the fields pass, so a form with a bad field reports that
                    // field first even when no category is chosen.
                    if (selectedCategory != -1) {

                        // The server gets the category's own id from getIndex, not its list
                        // position; position 0 holding a category whose index is 5 sends "5".
                        String category = String.valueOf(categories.get(selectedCategory).getIndex());
                        HashMap<String, String> admin = dbHelper.getUser();

                        // print type 1 = kitchen, 2 = bar
                        if (radioKitchen.isChecked()) printType = "1";
                        else if (radioBar.isChecked()) printType = "2";

                        // Restaurant id taken from the logged-in admin row in the local database
                        // and sent as id_restaurant.
                        String restaurantId = admin.get("id_restaurant");

                        // With a photo, the menu is added first and addMenuWithPhoto then uploads the
                        // photo under the new menu's id.
                        if (hasPhoto) {
                            // Both calls send "default_food.png" as path_photo; the local row's
                            // photo name is taken from the server's nama_foto reply instead.
                            addMenuWithPhoto(name, price, category, "default_food.png", restaurantId, description, printType);
                        } else {
                            addMenu(name, price, category, "default_food.png", restaurantId, description, printType);
                        }
                    } else {
                        Toast.makeText(getApplicationContext(),
                                "Please select category", Toast.LENGTH_LONG).show();
                    }
                } else {
                    if (name.isEmpty()) {
                        Toast.makeText(HomeAdminMenuAddActivity.this,
                                "Please enter menu names!", Toast.LENGTH_LONG).show();
                    } else if (!price.matches("\\d{1,9}")) {
                        Toast.makeText(HomeAdminMenuAddActivity.this,
                                "Please enter menu prices!", Toast.LENGTH_LONG).show();
                    } else if (description.isEmpty()) {
                        Toast.makeText(HomeAdminMenuAddActivity.this,
                                "Please enter menu descriptions!", Toast.LENGTH_LONG).show();
                    }
                }
                
            }
        });

        btnAddPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (checkStoragePermission()) {
                    imagePicker.showSourceDialog();
                }
            }
        });
    }

    /**
     * Posts the menu to the photo endpoint and, on success, mirrors it into the local menu table,
     * uploads the photo under the new id and closes with RESULT_OK once that upload has ended.
     */
    private void addMenuWithPhoto(final String name, final String price, final String category, final String photo, final String id_restaurant, final String description, final String print) {

        // Tag used to cancel the request
        String tag_string_req = "req_addMenu";

        progressDialog.setMessage("Adding menu ...");
        showProgress();

        StringRequest strReq = new StringRequest(Request.Method.POST,
                ApiUrls.URL_ADD_MENU_WITH_PHOTO, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {

                Log.d(TAG, "Adding menu response: " + response);
                // Hidden as soon as any reply arrives; on success it is shown again before the
                // upload, so the spinner stays up until afterUpload runs.
                hideProgress();

                try {
                    JSONObject jObj = new JSONObject(response);
                    // getBoolean throws JSONException if "error" is missing or not a boolean;
                    // that, like a missing id_menu or nama_foto, lands in the catch below, which
                    // only prints the trace and leaves the activity open with the dialog already
                    // closed.
                    boolean error = jObj.getBoolean("error");

                    // Check for error node in json
                    if (!error) {

                        // Id assigned by the server; uploadPhoto sends it as the "name" parameter,
                        // which ties the uploaded file to this menu.
                        int id = jObj.getInt("id_menu");

                        String photoName = jObj.getString("nama_foto");

                        MenuEntry menu = new MenuEntry();
                        menu.setName(name);
                        // Cannot throw here: the click handler lets through only one to nine
                        // digits, at most 999999999, which is below Integer.MAX_VALUE.
                        menu.setPrice(Integer.parseInt(price));
                        menu.setCategoryId(category);
                        menu.setAvailability("A");
                        menu.setPhoto(photoName);
                        menu.setId(id);
                        menu.setDescription(description);
                        menu.setPrintStatus(print);
                        // The promo fields get the same fixed values as in addMenu, so rows from
                        // both paths are stored alike.
                        menu.setPromoStatus("0");
                        menu.setPromoId("0");
                        menu.setPromoPrice(0);
                        menu.setPromoEndDate("");
                        menu.setPromoStartDate("");
                        menu.setPromoEndTime("");
                        menu.setPromoStartTime("");

                        // Inserting row in menu table
                        dbHelper.insertMenu(menu);

                        // The row is already in the local table at this point, before the upload
                        // starts; onCompleted later updates this same MenuEntry with the uploaded
                        // file's name.
                        Toast.makeText(getApplicationContext(), "Successfully added new menu", Toast.LENGTH_LONG).show();

                        showProgress();
                        // The lambda runs on completion, on upload error or when the request
                        // cannot be built, so the activity closes in each of those cases.
                        uploadPhoto(menu, () -> {
                            hideProgress();
                            Intent intent = new Intent();

                            // Here the extra is absent unless the category screen returned OK,
                            // whereas addMenu always puts it.
                            if (changed) {
                                intent.putExtra("changed", changed);
                            }

                            setResult(Activity.RESULT_OK, intent);

                            // Finishes once the upload has ended, unlike addMenu, which
                            // waits one second.
                            finish();
                        });

                    } else {
                        // Error occurred while adding the menu. Get the error
                        // message
                        String errorMsg = jObj.getString("error_msg");
                        Toast.makeText(getApplicationContext(),
                                errorMsg, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Volley reports network failures, timeouts and HTTP error statuses through this
                // listener, and all of them show the same connection message.
                Log.e(TAG, "Adding Menu1 Error: " + error.getMessage());
                Toast.makeText(getApplicationContext(),
                        "Please check your internet connection."
                        , Toast.LENGTH_SHORT).show();
                hideProgress();
            }
        }) {

            // Volley calls getParams while building the request body and sends the map as
            // form-encoded POST fields.
            @Override
            protected Map<String, String> getParams() {
                // Posting parameters to add menu url
                Map<String, String> params = new HashMap<String, String>();
                params.put("name", name);
                params.put("price", price);
                params.put("id_kategori", category);
                params.put("path_photo", photo);
                params.put("id_restaurant", id_restaurant);
                params.put("description", description);
                params.put("print", print);

                return params;
            }

        };

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, tag_string_req);
    }

    /**
     * Posts a menu without a photo to the plain add endpoint, stores the returned row locally with
     * the server's id and photo name, then closes with RESULT_OK after a one-second delay. Errors
     * from the server or from Volley leave the activity open for another try.
     */
    private void addMenu(final String name, final String price, final String category, final String photo, final String id_restaurant, final String description, final String print) {
        // Tag used to cancel the request
        String tag_string_req = "req_addMenu";

        Log.e("inidia id cat", category);

        progressDialog.setMessage("Adding menu ...");
        showProgress();

        StringRequest strReq = new StringRequest(Request.Method.POST,
                ApiUrls.URL_ADD_MENU, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d(TAG, "Adding menu response: " + response.toString());
                hideProgress();

                try {
                    JSONObject jObj = new JSONObject(response);
                    boolean error = jObj.getBoolean("error");

                    // Check for error node in json
                    if (!error) {

                        // As in addMenuWithPhoto, any missing key ends in the catch below without
                        // closing the activity.
                        String photoName = jObj.getString("nama_foto");
                        int id = jObj.getInt("id_menu");

                        MenuEntry menu = new MenuEntry();
                        menu.setName(name);
                        menu.setPrice(Integer.valueOf(price));
                        menu.setCategoryId(category);
                        menu.setAvailability("A");
                        menu.setPhoto(photoName);
                        menu.setId(id);
                        menu.setDescription(description);
                        menu.setPrintStatus(print);
                        menu.setPromoStatus("0");
                        menu.setPromoId("0");
                        menu.setPromoPrice(0);
                        menu.setPromoEndDate("");
                        menu.setPromoStartDate("");
                        menu.setPromoEndTime("");
                        menu.setPromoStartTime("");

                        // Inserting row in menu table
                        dbHelper.insertMenu(menu);

                        Toast.makeText(getApplicationContext(), "Successfully added new menu", Toast.LENGTH_LONG).show();

                        // Return the result and close after a short delay
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // Runs 1000 ms later on the looper of the thread that created the
                                // Handler; Volley delivers responses on the main thread, so finish
                                // is called on the UI thread.
                                Intent intent = new Intent();
                                setResult(Activity.RESULT_OK, intent);
                                // The intent is the same object already passed to setResult, so
                                // the extra put after it is still part of the result.
                                intent.putExtra("changed", changed);
                                finish();
                            }
                        }, 1000);

                    } else {
                        // Error occurred while adding the menu. Get the error
                        // message
                        String errorMsg = jObj.getString("error_msg");
                        Toast.makeText(getApplicationContext(),
                                errorMsg, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "Adding Menu1 Error: " + error.getMessage());
                Toast.makeText(getApplicationContext(),
                        "Please check your internet connection."
                        , Toast.LENGTH_SHORT).show();
                hideProgress();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                // Posting parameters to add menu url
                Map<String, String> params = new HashMap<String, String>();
                params.put("name", name);
                params.put("price", price);
                params.put("id_kategori", category);
                params.put("category", category);
                params.put("path_photo", photo);
                params.put("id_restaurant", id_restaurant);
                params.put("description", description);
                params.put("print", print);

                Log.e("name", name);
                Log.e("price", price);
                Log.e("id_kategori", category);
                Log.e("path_photo", photo);
                Log.e("description", description);
                Log.e("id_restaurant", id_restaurant);
                Log.e("print", print);

                return params;
            }

        };

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, tag_string_req);
    }


    /**
     * Does nothing if the dialog is already closed, so both the reply and the error listeners can
     * call it.
     */
    private void hideProgress() {
        if (progressDialog.isShowing())
            progressDialog.dismiss();
    }

    /**
     * Replaces both the list and the name array from the local table, keeping them the same length
     * and order; an empty table gives an empty array, so the dialog lists no categories but still
     * offers Manage Category.
     */
    private void loadCategories() {
        ArrayList<String> names = new ArrayList<>();
        categories = dbHelper.getCategories();

        for (int i = 0; i < categories.size(); i++) {
            names.add(categories.get(i).getLabel());
        }
        categoryNames = new String[names.size()];
        categoryNames = names.toArray(categoryNames);
    }

    /**
     * Picking an item stores its position, shows its name on the button and closes the dialog;
     * passing selectedCategory pre-checks the current choice, and -1 checks none.
     */
    private void showCategoryDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Select Category");

        builder.setSingleChoiceItems(categoryNames, selectedCategory, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                selectedCategory = i;
                btnCategory.setText(categoryNames[i]);
                dialogInterface.dismiss();
            }
        });
        builder.setPositiveButton("Manage Category", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // The result comes back to onActivityResult under this request code, where
                // categories are reloaded and the choice is looked up again.
                startActivityForResult(new Intent(HomeAdminMenuAddActivity.this, ManageCategoryActivity.class), REQUEST_MANAGE_CATEGORY);
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Called again between the add reply and the upload, so the isShowing check keeps the dialog
     * from being shown twice.
     */
    private void showProgress() {
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    /**
     * Below API 23, permissions are granted at install time, and from API 33 the write permission
     * is never granted and not needed for the app's own files, so true is returned. Otherwise a
     * denied permission starts the request and returns false. The picker is not reopened by this
     * class when the user grants it; the button must be pressed again.
     */
    public boolean checkStoragePermission() {
        // Only API 23 to 32 check the permission at runtime.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            if (checkSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                Log.v(TAG, "Permission is granted");
                return true;
            } else {

                Log.v(TAG, "Permission is revoked");
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                return false;
            }
        } else {
            Log.v(TAG, "Permission is granted");
            return true;
        }
    }

    /**
     * Sends the file as the "image" part, with the menu's id as "name", to the menu photo endpoint
     * under a random upload id. The upload service runs it in the background with up to 2 retries.
     * Once it has ended, the local row takes the stored photo name and afterUpload runs; a failed
     * upload, or one that cannot be built, is told.
     */
    public void uploadPhoto(final MenuEntry menu, final Runnable afterUpload) {
        try {
            // A new random id on each call keeps every upload separate within the service.
            String uploadId = UUID.randomUUID().toString();

            //Creating a multi part request
            (upload = new MultipartUploadRequest(this, uploadId, ApiUrls.URL_UPLOAD_MENU_PHOTO))
                    .addFileToUpload(photoPath, "image")
                    .addParameter("name", String.valueOf(menu.getId())) //Adding text parameter to the request
                    .setNotificationConfig(new UploadNotificationConfig())
                    .setDelegate(new UploadStatusDelegate() {
                        @Override
                        public void onProgress(Context context, UploadInfo uploadInfo) {
                        }

                        @Override
                        public void onError(Context context, UploadInfo uploadInfo, ServerResponse serverResponse, Exception exception) {
                            // afterUpload runs first and may finish the activity; the toast uses
                            // the application context, so it still shows.
                            afterUpload.run();
                            Toast.makeText(getApplicationContext(), "The photo could not be uploaded.", Toast.LENGTH_LONG).show();
                        }

                        @Override
                        public void onCompleted(Context context, UploadInfo uploadInfo, ServerResponse serverResponse) {
                            try {
                                // The upload reply's nama_foto replaces the name saved at insert;
                                // if the body is not JSON or lacks that key, the row keeps its
                                // earlier name but afterUpload still runs.
                                menu.setPhoto(new JSONObject(serverResponse.getBodyAsString()).getString("nama_foto"));
                                dbHelper.updateMenu(menu);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            afterUpload.run();
                        }

                        @Override
                        public void onCancelled(Context context, UploadInfo uploadInfo) {
                        }
                    })
                    .setMaxRetries(2)
                    .startUpload();
        } catch (Exception exc) {
            // Any exception while building or starting the request takes the same path as onError:
            // the activity closes and the failure is shown.
            afterUpload.run();
            Toast.makeText(getApplicationContext(), "The photo could not be uploaded.", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_MANAGE_CATEGORY && resultCode == RESULT_OK) {
            changed = true;
            // Rebuilding replaces both categories and categoryNames, so the chosen category is
            // looked up again by its id; a category that is gone leaves nothing chosen.
            int chosenId = selectedCategory == -1 ? -1 : categories.get(selectedCategory).getIndex();
            // For example, if position 2 held id 7 and after the reload id 7 sits at position 1,
            // selectedCategory becomes 1 and the button shows its current name; if id 7 is gone it
            // stays -1.
            loadCategories();
            selectedCategory = -1;
            for (int i = 0; i < categories.size(); i++) {
                if (categories.get(i).getIndex() == chosenId) selectedCategory = i;
            }
            btnCategory.setText(selectedCategory == -1 ? "Select Category" : categoryNames[selectedCategory]);
        }

        // Every result, including the category screen's, is also handed to the picker with three
        // callbacks: loaded bitmap, captured photo and chosen file.
        imagePicker.handleActivityResult(requestCode, resultCode, data, new ImagePicker.OnBitmapLoaded() {
            @Override
            public void onBitmapLoaded(Bitmap src, Uri fileUri, int code) {
                // getPath gives the file path that uploadPhoto sends; hasPhoto now routes the next
                // add click to addMenuWithPhoto.
                photoPath = fileUri.getPath();
                hasPhoto = true;
                Glide.with(HomeAdminMenuAddActivity.this).load(src).centerCrop().into(imgPhotoMenu);
            }
        }, new ImagePicker.OnCameraCaptured() {
            @Override
            public void onCameraCaptured(Uri uri, int code) {
                // Captured and chosen images are not used directly; both go to startCropWithAspect
                // with a 100 by 100 aspect, and only onBitmapLoaded sets the photo.
                imagePicker.startCropWithAspect(uri, 100, 100);
            }
        }, new ImagePicker.OnFileSelected() {
            @Override
            public void onFileSelected(Uri uri, int i) {
                imagePicker.startCropWithAspect(uri, 100, 100);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Without changed no result is set here, so the caller receives the default
        // RESULT_CANCELED.
        if (changed) {
            Intent intent = new Intent();
            intent.putExtra("changed", changed);
            setResult(RESULT_OK, intent);
        }
        super.onBackPressed();
    }
}
