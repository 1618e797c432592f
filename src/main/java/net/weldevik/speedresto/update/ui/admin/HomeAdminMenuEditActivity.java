/*
 * Edits an existing menu item or adds a new one, starting from a form filled with intent extras.
 * onCreate reads id, name, price, photo path, category, status, description and print target from
 * the extras, loads categories from the local SpeedRestoDbHelper and shows the server photo
 * through Glide. The save button validates the form, then picks a path from isUpdate and
 * photoChanged: updateMenuWithPhoto together with updateMenuPhoto, addMenu, updateMenu or
 * addMenuDelayedClose. The success paths of updateMenu, updateMenuWithPhoto, addMenu and
 * addMenuDelayedClose write the row to the local database and finish with RESULT_OK. Fields such
 * as categoryId, selectedCategoryIndex, photoFilePath and photoChanged are written by dialogs and
 * activity results and read when the user saves.
 */
package net.weldevik.speedresto.update.ui.admin;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import app.model2.MenuEntry;
import app.model2.Category;
import app.ui.camera.ImagePicker;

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

/**
 * Its state lives in plain fields shared by onCreate, the category dialog, onActivityResult and
 * the network callbacks. The save button reads them at click time, so they hold whatever the last
 * dialog or picker result left there.
 */
public class HomeAdminMenuEditActivity extends AppCompatActivity {
    /** The upload service holds a delegate only weakly; the request keeps its own alive. */
    MultipartUploadRequest upload;

    /**
     * Bound in onCreate. Saving reads the text fields again rather than trusting the name, price
     * and description fields.
     */
    EditText nameInput, priceInput, descriptionInput;
    RadioButton foodRadio, availableRadio, unavailableRadio, kitchenRadio, barRadio;
    Button addMenuButton, addPhotoButton;

    Bundle extras;
    private Toolbar toolbar;
    /**
     * menuId and price come from the extras "id_menu" and "price_i". price only prefills
     * priceInput, and saving parses the field text instead.
     */
    int menuId, price;
    /**
     * After onCreate, photoFileName holds only the last path segment. categoryId holds a category
     * index as text and is rewritten whenever the dialog picks an item. status is "A" for
     * available. statusPrint is "1" for kitchen or "2" for bar.
     */
    String name, description, photoFileName, categoryId, status, statusPrint;
    private ProgressDialog progressDialog;
    /**
     * photoChanged becomes true only when the picker returns a bitmap, and it is cleared if a
     * multipart upload cannot start. changed becomes true when ManageCategoryActivity returns OK
     * and is sent back so the caller knows categories changed. isUpdate is true when the extra
     * "type" is "1".
     */
    boolean photoChanged, changed = false, isUpdate = false;

    /**
     * Local path of the picked and cropped image. Both upload methods read this field directly
     * when building the multipart request.
     */
    String photoFilePath;
    ImageView photoImage;
    ImagePicker imagePicker;
    SpeedRestoDbHelper menuDatabase;

    /**
     * Stored photo name from the server reply to the edit upload, used for the local row.
     */
    String uploadedPhotoName;

    /**
     * categoryNames and categories are parallel by position. selectedCategoryIndex is a position
     * into both, and -1 means no item is selected.
     */
    Button categoryButton;
    String[] categoryNames;
    List<Category> categories = new ArrayList<>();
    int selectedCategoryIndex = -1;

    /**
     * Reloads categories from the local database into both the list and the dialog names, then
     * selects the entry whose index equals categoryId. If nothing matches, nothing is selected.
     */
    private void loadCategories() {

        // Guards against a null helper, since this also runs from onActivityResult.
        if (menuDatabase == null)
            menuDatabase = new SpeedRestoDbHelper(this);

        List<String> categoryNameList = new ArrayList<>();

        // Replacing the list makes any earlier selectedCategoryIndex stale, which is why the
        // position is recomputed below.
        categories = menuDatabase.getCategories();
        for (int i = 0; i < categories.size(); i++) {
            categoryNameList.add(categories.get(i).getLabel());
        }

        // The array is sized to the list, so toArray fills it in place, in the same order as
        // categories.
        categoryNames = new String[categoryNameList.size()];
        categoryNames = categoryNameList.toArray(categoryNames);

        // The button label comes from a direct lookup of categoryId. It can show a label even when
        // the loop below finds no matching position.
        Category category = menuDatabase.getCategory(categoryId);
        categoryButton.setText(category.getLabel());

        // Example: for category indices 3, 7 and 9 and categoryId "7", the loop leaves
        // selectedCategoryIndex at 1. If two entries share an index, the last one wins. A
        // non-numeric categoryId makes Integer.valueOf throw NumberFormatException.
        selectedCategoryIndex = -1;
        for (int i = 0; i < categories.size(); i++) {
            if (categories.get(i).getIndex() == Integer.valueOf(categoryId))
                selectedCategoryIndex = i;
        }

    }

    /**
     * Shows the category names as a single-choice list, plus a button that opens category
     * management.
     */
    private void showCategoryDialog() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle("Select Category");
        // The current position is pre-checked. With -1 no item is checked.
        dialog.setSingleChoiceItems(categoryNames, selectedCategoryIndex, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                // Position, categoryId and button label are updated together, so saving and a
                // later loadCategories agree on the choice.
                selectedCategoryIndex = item;
                categoryId = String.valueOf(categories.get(item).getIndex());
                categoryButton.setText(categoryNames[selectedCategoryIndex]);
                dialog.dismiss();
            }
        });


        dialog.setPositiveButton("Manage Category", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // Request code 2 is matched in onActivityResult, which reloads categories when the
                // screen returns RESULT_OK.
                startActivityForResult(new Intent(HomeAdminMenuEditActivity.this, ManageCategoryActivity.class), 2);
            }
        });

        AlertDialog alert = dialog.create();

        alert.show();
    }

    /**
     * Posts an edit of type "update_photo" to URL_EDIT_MENU with the given photo value. It shows
     * no progress, writes nothing locally and never finishes. A success reply is ignored, and an
     * error reply only shows error_msg. The save button calls it right after updateMenuWithPhoto,
     * passing "default_food.png" as the photo.
     */
    private void updateMenuPhoto(final String menuId, final String name, final String price,
                                final String category, final String status, final String photo, final String description, final String print) {

        StringRequest strReq = new StringRequest(Request.Method.POST,
                ApiUrls.URL_EDIT_MENU, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {

                try {
                    JSONObject jObj = new JSONObject(response);
                    boolean error = jObj.getBoolean("error");

                    if (!error) {


                    } else {
                        String errorMsg = jObj.getString("error_msg");
                        Toast.makeText(getApplicationContext(), errorMsg, Toast.LENGTH_LONG).show();
                    }

                } catch (JSONException e) {
                    // A reply that is not valid JSON, or that lacks "error", only prints a stack
                    // trace, and the user sees nothing.
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(getApplicationContext(),
                        "Please check your internet connection.", Toast.LENGTH_SHORT).show();

            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("name", name);
                params.put("price", price);
                // The category value goes under both "id_kategori" and "category", as in every
                // request here.
                params.put("id_kategori", category);
                params.put("category", category);
                params.put("status", status);
                params.put("path_photo", photo);
                params.put("id_menu", menuId);
                params.put("type", "update_photo");
                params.put("description", description);
                params.put("print", print);
                Log.e("name", name);
                Log.e("price", price);
                Log.e("id_kategori", category);
                Log.e("path_photo", photo);
                Log.e("description", description);
                Log.e("print", print);
                return params;
            }

        };

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, "req_editMenu");
    }

    /**
     * Sends an update of type "no_update_photo" that keeps the current photoFileName. On success
     * it mirrors the fields into the local MenuEntry row and closes with RESULT_OK.
     */
    private void updateMenu(final String menuId, final String name, final String price,
                           final String category, final String status, final String description, final String print) {
        String tag_string_req = "req_editMenu";
        // The message is set before showing, because the same dialog is reused with other messages
        // by the add paths.
        progressDialog.setMessage("Updating menu ...");
        showProgress();

        // Creating string request
        StringRequest strReq = new StringRequest(Request.Method.POST,
                ApiUrls.URL_EDIT_MENU, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                dismissProgress();

                try {
                    JSONObject jObj = new JSONObject(response);
                    boolean error = jObj.getBoolean("error");

                    if (!error) {
                        // The local row takes the photo name the server returns, which may differ
                        // from the photoFileName that was sent.
                        String path_photo = jObj.getString("nama_foto");
                        MenuEntry menu = new MenuEntry();
                        menu.setName(name);
                        // Integer.valueOf cannot fail here, because the click handler only lets
                        // through 1 to 9 digits.
                        menu.setPrice(Integer.valueOf(price));
                        menu.setCategoryId(category);
                        menu.setAvailability(status);
                        menu.setPhoto(path_photo);
                        menu.setId(Integer.valueOf(menuId));
                        menu.setDescription(description);
                        menu.setPrintStatus(print);
                        menuDatabase.updateMenu(menu);
                        Toast.makeText(getApplicationContext(), "Successfully update menu", Toast.LENGTH_LONG).show();
                        Intent i = new Intent();

                        // The extra is true only if categories were managed during this screen's
                        // life, and false otherwise.
                        i.putExtra("changed", changed);
                        setResult(AppCompatActivity.RESULT_OK, i);
                        finish();

                    } else {
                        String errorMsg = jObj.getString("error_msg");
                        Toast.makeText(getApplicationContext(), errorMsg, Toast.LENGTH_LONG).show();
                    }

                } catch (JSONException e) {
                    // On a parse failure the progress is already dismissed and the activity stays
                    // open for another try.
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(getApplicationContext(),
                        "Please check your internet connection.", Toast.LENGTH_SHORT).show();
                dismissProgress();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("name", name);
                params.put("price", price);
                params.put("id_kategori", category);
                params.put("category", category);
                params.put("status", status);
                // Uses the field photoFileName, which is the bare file name trimmed in onCreate.
                params.put("path_photo", photoFileName);
                params.put("id_menu", menuId);
                params.put("type", "no_update_photo");
                params.put("description", description);
                params.put("print", print);
                Log.e("name", name);
                Log.e("price", price);
                Log.e("id_kategori", category);
                Log.e("path_photo", photoFileName);
                Log.e("description", description);
                Log.e("print", print);
                return params;
            }

        };

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, tag_string_req);


    }

    /**
     * Uploads the picked image with the menu id and, once the server replies, writes every form
     * value and the returned photo name to the local row, then finishes. Progress is shown from
     * the start until the upload completes or fails.
     */
    public void updateMenuWithPhoto(String menuId, final String name, final String price,
                                    final String category, final String status, String filePath, final String description, final String print) {

        // The id comes from the activity field, which holds the same value the click handler
        // passes as menuId.
        final String mMenuId = String.valueOf(HomeAdminMenuEditActivity.this.menuId);
        progressDialog.setMessage("Updating menu ...");
        showProgress();

        // Each upload gets a fresh random id, so repeated saves do not collide in the upload
        // service.
        String uploadId = UUID.randomUUID().toString();
        try {
            (upload = new MultipartUploadRequest(this, uploadId, ApiUrls.URL_UPLOAD_MENU_PHOTO))
                    .addFileToUpload(photoFilePath, "image")
                    .addParameter("name", mMenuId)
                    .setNotificationConfig(new UploadNotificationConfig())
                    .setMaxRetries(2)
                    .setDelegate(new UploadStatusDelegate() {
                        @Override
                        public void onProgress(Context context, UploadInfo uploadInfo) {

                        }

                        @Override
                        public void onCancelled(Context context, UploadInfo uploadInfo) {

                        }

                        @Override
                        public void onCompleted(Context context, UploadInfo uploadInfo, ServerResponse serverResponse) {
                            dismissProgress();

                            // The reply body must be JSON with "nama_foto", and that name becomes
                            // the local photo. Any parse failure leaves the activity open with
                            // progress dismissed.
                            String jsonStr = serverResponse.getBodyAsString();
                            Log.e("inidia response upload", jsonStr);
                            // Parse String as JSON Object
                            try {
                                JSONObject jObj = new JSONObject(jsonStr);
                                uploadedPhotoName = jObj.getString("nama_foto");

                                MenuEntry menu = new MenuEntry();
                                menu.setName(name);
                                menu.setPrice(Integer.valueOf(price));
                                menu.setCategoryId(category);
                                menu.setAvailability(status);
                                menu.setPhoto(uploadedPhotoName);
                                // Integer.valueOf on the int field's text gives back the same id.
                                menu.setId(Integer.valueOf(HomeAdminMenuEditActivity.this.menuId));
                                menu.setDescription(description);
                                menu.setPrintStatus(print);
                                menuDatabase.updateMenu(menu);

                                Toast.makeText(getApplicationContext(), "Successfully update menu", Toast.LENGTH_LONG).show();
                                Intent i = new Intent();

                                i.putExtra("changed", changed);
                                setResult(AppCompatActivity.RESULT_OK, i);
                                finish();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onError(Context context, UploadInfo uploadInfo, ServerResponse serverResponse, Exception exception) {
                            dismissProgress();
                            // The failure toast shows the server's response body as its text, or a
                            // connection hint when no reply came.
                            Toast.makeText(getApplicationContext(), serverResponse == null ? "Please check your internet connection." : serverResponse.getBodyAsString(), Toast.LENGTH_LONG).show();
                        }
                    })
                    .startUpload();
        } catch (Exception exc) {
            // If the upload cannot be started, the photo change is dropped, the error is shown and
            // the server's current image is reloaded into the view.
            dismissProgress();
            Toast.makeText(getApplicationContext(), "The photo could not be uploaded.", Toast.LENGTH_LONG).show();
            // With photoChanged false, the next save takes the path without a photo.
            photoChanged = false;

            RequestBuilder<Drawable> requestBuilder = Glide.with(getApplicationContext())
                    .load(ApiUrls.URL_MENU_PHOTO + photoFileName);
            requestBuilder.thumbnail(0.5f);
            // Caching is turned off so the current server image is fetched again, not an old copy.
            requestBuilder.diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).into(photoImage);

        }

    }

    /**
     * Adds a new menu through the with-photo endpoint, inserts the returned id_menu locally,
     * uploads the new photo under that id and closes once the upload has ended.
     */
    private void addMenu(final String name, final String price,
                         final String category, final String image, final String restaurant, final String description, final String print) {

        // The endpoint is URL_ADD_MENU_WITH_PHOTO, and path_photo carries the current photo name
        // until the upload replaces it.
        Log.e("inidia id cat", category);
        String tag_string_req = "req_addMenu";
        progressDialog.setMessage("Adding menu ...");
        showProgress();

        // Creating string request
        StringRequest strReq = new StringRequest(Request.Method.POST,
                ApiUrls.URL_ADD_MENU_WITH_PHOTO, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                dismissProgress();

                try {
                    JSONObject jObj = new JSONObject(response);
                    boolean error = jObj.getBoolean("error");

                    if (!error) {
                        // The new id from the reply is used for both the local row and the photo
                        // upload.
                        int id_menu = jObj.getInt("id_menu");
                        String path_photo = jObj.getString("nama_foto");
                        Toast.makeText(getApplicationContext(), "Successfully added new menu", Toast.LENGTH_LONG).show();
                        MenuEntry menu = new MenuEntry();
                        menu.setName(name);
                        menu.setPrice(Integer.parseInt(price));
                        menu.setCategoryId(category);
                        // Availability comes from the status field set from extras in onCreate,
                        // since this method has no status parameter.
                        menu.setAvailability(status);
                        menu.setPhoto(path_photo);
                        menu.setId(id_menu);
                        menu.setDescription(description);
                        menu.setPrintStatus(print);
                        //for properties not available use dummy's
                        menu.setPromoStatus("0");
                        menu.setPromoId("0");
                        menu.setPromoPrice(0);
                        menu.setPromoEndDate("");
                        menu.setPromoStartDate("");
                        menu.setPromoEndTime("");
                        menu.setPromoStartTime("");
                        // The row is inserted before the upload so that uploadPhoto's later
                        // updateMenu targets an existing row.
                        menuDatabase.insertMenu(menu);
                        // Progress was dismissed at the start of onResponse, so it is shown again
                        // for the upload and dismissed in the callback.
                        showProgress();
                        uploadPhoto(menu, () -> {
                            dismissProgress();
                            Intent i = new Intent();

                            // The "changed" extra is added only when it is true, so the caller may
                            // find no extra at all.
                            if (changed)
                                i.putExtra("changed", changed);
                            setResult(AppCompatActivity.RESULT_OK, i);
                            finish();
                        });

                    } else {
                        String errorMsg = jObj.getString("error_msg");
                        Toast.makeText(getApplicationContext(), errorMsg, Toast.LENGTH_LONG).show();
                    }

                } catch (JSONException e) {
                    // If "error" is missing or the reply is not JSON, nothing is inserted, no
                    // upload starts and the activity stays open.
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(getApplicationContext(),
                        "Please check your internet connection.", Toast.LENGTH_SHORT).show();
                dismissProgress();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("name", name);
                params.put("price", price);
                params.put("id_kategori", category);
                params.put("category", category);
                params.put("path_photo", image);
                params.put("id_restaurant", restaurant);
                params.put("description", description);
                params.put("print", print);

                return params;
            }

        };

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, tag_string_req);
    }

    /**
     * Adds a menu without uploading a photo, through URL_ADD_MENU. On success it inserts the local
     * row with empty promotion fields and finishes one second later.
     */
    private void addMenuDelayedClose(final String name, final String price,
                                     final String category, final String image, final String restaurant, final String description, final String print) {

        Log.e("inidia id cat", category);
        String tag_string_req = "req_addMenu";
        progressDialog.setMessage("Adding menu ...");
        showProgress();
        StringRequest strReq = new StringRequest(Request.Method.POST,
                ApiUrls.URL_ADD_MENU, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                dismissProgress();
                try {
                    JSONObject jObj = new JSONObject(response);
                    boolean error = jObj.getBoolean("error");

                    if (!error) {
                        int id_menu = jObj.getInt("id_menu");
                        String path_photo = jObj.getString("nama_foto");
                        MenuEntry menu = new MenuEntry();
                        menu.setName(name);
                        menu.setPrice(Integer.parseInt(price));
                        menu.setCategoryId(category);
                        // As in addMenu, availability is taken from the status field rather than
                        // from the form.
                        menu.setAvailability(status);
                        menu.setPhoto(path_photo);
                        menu.setId(id_menu);
                        menu.setDescription(description);
                        menu.setPrintStatus(print);
                        menu.setPromoStatus("0");
                        menu.setPromoId("0");
                        menu.setPromoPrice(0);
                        menu.setPromoEndDate("");
                        menu.setPromoStartDate("");
                        menu.setPromoEndTime("");
                        menu.setPromoStartTime("");
                        menuDatabase.insertMenu(menu);
                        Toast.makeText(getApplicationContext(), "Successfully added new menu", Toast.LENGTH_LONG).show();

                        // The Handler is created on the thread that runs this callback, and finish
                        // runs 1000 ms after the insert and toast.
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            public void run() {

                                Intent i = new Intent();
                                setResult(AppCompatActivity.RESULT_OK, i);
                                i.putExtra("changed", changed);

                                finish();
                            }
                        }, 1000);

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
                Toast.makeText(getApplicationContext(),
                        "Please check your internet connection.", Toast.LENGTH_SHORT).show();
                dismissProgress();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("name", name);
                params.put("price", price);
                params.put("id_kategori", category);
                params.put("category", category);
                params.put("path_photo", image);
                params.put("id_restaurant", restaurant);
                params.put("description", description);
                params.put("print", print);
                Log.e("name", name);
                Log.e("price", price);
                Log.e("id_kategori", category);
                Log.e("path_photo", image);
                Log.e("description", description);
                Log.e("id_restaurant", restaurant);
                Log.e("print", print);

                return params;
            }

        };

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, tag_string_req);
    }


    /**
     * Both helpers check isShowing, so repeated calls, such as addMenu's second showProgress,
     * neither re-show nor dismiss a hidden dialog.
     */
    private void showProgress() {
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    private void dismissProgress() {
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Code 2 is the ManageCategoryActivity launch from the category dialog. Reloading picks up
        // added or renamed categories and recomputes the selected position.
        if (requestCode == 2) {
            if (resultCode == RESULT_OK) {
                changed = true;
                loadCategories();
            }
        }

        // Every result, including code 2, is also passed to imagePicker, which calls back only
        // into whichever listener matches the result.
        imagePicker.handleActivityResult(requestCode, resultCode, data, new ImagePicker.OnBitmapLoaded() {
                    @Override
                    public void onBitmapLoaded(Bitmap bitmap, Uri filePath, int requestCode) {
                        // Storing the path and setting photoChanged switches the next save to one
                        // of the photo paths.
                        photoFilePath = filePath.getPath();
                        photoChanged = true;

                        Glide.with(HomeAdminMenuEditActivity.this).load(bitmap).fitCenter().into(photoImage);
                    }
                },
                new ImagePicker.OnCameraCaptured() {
                    @Override
                    public void onCameraCaptured(Uri filePath, int requestCode) {
                        // Camera captures and picked files both go to a crop with a 100 by 100
                        // aspect, which makes the image square.
                        imagePicker.startCropWithAspect(filePath, 100, 100);
                    }
                },
                new ImagePicker.OnFileSelected() {
                    @Override
                    public void onFileSelected(Uri filePath, int requestCode) {
                        imagePicker.startCropWithAspect(filePath, 100, 100);
                    }
                });
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Without a category change the default result is left untouched. The toolbar arrow calls
        // super.onBackPressed directly and skips this block.
        if (changed) {
            Intent i = new Intent();
            i.putExtra("changed", changed);
            setResult(AppCompatActivity.RESULT_OK, i);
        }
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_admin_menu_edit);

        // The upload service namespace is set before any MultipartUploadRequest can be built.
        UploadService.NAMESPACE = "net.weldevik.speedresto";

        categoryButton = findViewById(R.id.bt_category);
        categoryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCategoryDialog();
            }
        });

        menuDatabase = new SpeedRestoDbHelper(this);
        imagePicker = new ImagePicker(this);

        toolbar = findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);
        // getSupportActionBar is not null here, because setSupportActionBar has just installed the
        // toolbar.
        getSupportActionBar().setTitle("Edit menu");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HomeAdminMenuEditActivity.super.onBackPressed();
            }
        });

        progressDialog = new ProgressDialog(this);
        // Not cancelable, so the user cannot dismiss progress while a request or upload is still
        // running.
        progressDialog.setCancelable(false);

        photoChanged = false;

        // The launching intent must carry extras. Missing string extras such as "category",
        // "type", "status", "description", "status_print" or "path_photo" throw
        // NullPointerException where they are first used below.
        extras = getIntent().getExtras();
        menuId = extras.getInt("id_menu");
        name = extras.getString("name");
        price = extras.getInt("price_i");
        photoFileName = extras.getString("path_photo");
        categoryId = extras.getString("category");
        Log.e("inidia cat", categoryId);

        // This must run after categoryButton and menuDatabase are set and categoryId is read,
        // because it uses all three.
        loadCategories();

        nameInput = findViewById(R.id.name);
        priceInput = findViewById(R.id.price);
        descriptionInput = findViewById(R.id.etDescription);
        foodRadio = findViewById(R.id.food);
        RadioButton beverageRadio = findViewById(R.id.beverage);
        RadioButton otherRadio = findViewById(R.id.other);
        availableRadio = findViewById(R.id.available);
        unavailableRadio = findViewById(R.id.unavailable);
        kitchenRadio = findViewById(R.id.radioKitchen);
        barRadio = findViewById(R.id.radioBar);
        photoImage = findViewById(R.id.img_photo_menu);
        addMenuButton = findViewById(R.id.btnAddMenu);
        addPhotoButton = findViewById(R.id.btnAddPhoto);

        // "type" equal to "1" means edit. Any other value means add mode, which opens the category
        // dialog at once.
        if (extras.get("type").equals("1")) {
            isUpdate = true;
        } else {
            showCategoryDialog();
            addMenuButton.setText("Add Menu");
            toolbar.setTitle("Add menu to another Category");
        }

        status = extras.getString("status");
        description = extras.getString("description");
        statusPrint = extras.getString("status_print");
        // A literal text "null" in the extra is treated as an empty description.
        if (description.equals("null"))
            description = "";

        nameInput.setText(name);
        priceInput.setText(String.valueOf(price));
        descriptionInput.setText(description);


        // Any status other than "A" checks the unavailable radio.
        if (status.equals("A"))
            availableRadio.setChecked(true);
        else
            unavailableRadio.setChecked(true);

        // With any other value neither print radio is checked, and saving then sends an empty
        // print value.
        if (statusPrint.equals("1")) {
            kitchenRadio.setChecked(true);
        } else if (statusPrint.equals("2")) {
            barRadio.setChecked(true);
        }

        // Keeps only the text after the last slash, so "uploads/menu/12.png" becomes "12.png". A
        // name without a slash is unchanged.
        String[] pathSegments = photoFileName.split("/");
        photoFileName = pathSegments[pathSegments.length - 1];

        RequestBuilder<Drawable> requestBuilder = Glide.with(getApplicationContext())
                .load(ApiUrls.URL_MENU_PHOTO + photoFileName);

        requestBuilder.thumbnail(0.5f);
        requestBuilder.transition(DrawableTransitionOptions.withCrossFade());

        // Both caches are skipped so a photo replaced under the same name is loaded fresh.
        requestBuilder.diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).into(photoImage);

        addMenuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                String nameTrim = nameInput.getText().toString().trim();
                String priceTrim = priceInput.getText().toString().trim();
                String descriptionTrim = descriptionInput.getText().toString().trim();
                // This needs selectedCategoryIndex to point into categories. It is -1 when
                // loadCategories finds no match and the user has not picked an item.
                if (selectedCategoryIndex == -1) {
                    Toast.makeText(getApplicationContext(), "Please select category", Toast.LENGTH_LONG).show();
                    return;
                }
                // The category sent is read from the list position, not from categoryId, though
                // the dialog keeps both in step.
                String categoryTrim = String.valueOf(categories.get(selectedCategoryIndex).getIndex());
                String availTrim = availableRadio.isChecked() ? "A" : "U";
                // Kitchen gives "1", bar gives "2", and neither gives an empty string.
                String printTrim = kitchenRadio.isChecked() ? "1" : (barRadio.isChecked() ? "2" : "");


                if (menuDatabase == null)
                    menuDatabase = new SpeedRestoDbHelper(HomeAdminMenuEditActivity.this);
                // The restaurant id from the stored user is used only by the two add paths.
                HashMap<String, String> user = menuDatabase.getUser();
                String id_restaurant = user.get("id_restaurant");

                // Name must be non-empty and price a whole number that fits an int, as it is later
                // parsed with Integer.valueOf or parseInt in the success callback.
                if (!nameTrim.isEmpty() && priceTrim.matches("\\d{1,9}")) {
                    // The outcome is a four-way choice. With a photo, edits go to
                    // updateMenuWithPhoto plus updateMenuPhoto and adds go to addMenu. Without a
                    // photo, edits go to updateMenu and adds go to addMenuDelayedClose.
                    if (photoChanged) {
                        Log.i("tes", "ubah photo");
                        if (isUpdate) {
                            // Both requests are sent at once: the multipart upload, then a
                            // separate edit post of type "update_photo" with "default_food.png" as
                            // its photo.
                            updateMenuWithPhoto(String.valueOf(menuId), nameTrim, priceTrim, categoryTrim, availTrim, photoFilePath, descriptionTrim, printTrim);
                            updateMenuPhoto(String.valueOf(menuId), nameTrim, priceTrim, categoryTrim, availTrim, "default_food.png", descriptionTrim, printTrim);
                        } else {
                            // The menu is added with the current photoFileName, and addMenu then
                            // uploads the new photo under the new menu's id.
                            addMenu(nameTrim, priceTrim, categoryTrim, photoFileName, id_restaurant, descriptionTrim, printTrim);
                        }
                    } else {
                        Log.i("tes", "TIDAK ubah photo");

                        if (isUpdate)
                            updateMenu(String.valueOf(menuId), nameTrim, priceTrim, categoryTrim, availTrim, descriptionTrim, printTrim);
                        else
                            addMenuDelayedClose(nameTrim, priceTrim, categoryTrim, photoFileName, id_restaurant, descriptionTrim, printTrim);
                    }
                } else {
                    // Example: a price of "15000" passes, while "15.000", "-5" or "1234567890"
                    // fall through to this message.
                    Toast.makeText(getApplicationContext(),
                            "Please enter menu details!", Toast.LENGTH_LONG).show();
                }
            }
        });

        addPhotoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If permission is not yet held, a request is shown and the source dialog does not
                // open, so the user must tap again.
                if (checkStoragePermission()) {
                    imagePicker.showSourceDialog();
                }
            }
        });

        foodRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                foodRadio.isChecked();
            }
        });

    }

    /**
     * Returns true when writing to storage is already allowed or, from API 33, not needed.
     * Otherwise it asks for permission with request code 1 and returns false, so the user must tap
     * again after granting.
     */
    public boolean checkStoragePermission() {
        // Only ask for these permissions on runtime when running Android 6.0 up to 12; from 13 on
        // the write permission is never granted and not needed for the app's own files
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {

            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                return true;

            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                return false;
            }
        } else { //permission is automatically granted on sdk<23 upon installation
            return true;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result is checked, and the request code is ignored. Denial shows a
        // message, and a grant does nothing further.
        if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
            Toast.makeText(this, "Aplication require storage permision to upload photo", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Starts a multipart upload of photoFilePath, with the new menu's id as "name", to the menu
     * photo endpoint. Once it has ended, the local row takes the stored photo name and afterUpload
     * runs; a failed upload is told. If the upload cannot be built, photoChanged is cleared.
     */
    public void uploadPhoto(final MenuEntry menu, final Runnable afterUpload) {
        try {
            String uploadId = UUID.randomUUID().toString();

            (upload = new MultipartUploadRequest(this, uploadId, ApiUrls.URL_UPLOAD_MENU_PHOTO))
                    .addFileToUpload(photoFilePath, "image")
                    .addParameter("name", String.valueOf(menu.getId()))
                    .setNotificationConfig(new UploadNotificationConfig())
                    .setMaxRetries(2)
                    .setDelegate(new UploadStatusDelegate() {
                        @Override
                        public void onProgress(Context context, UploadInfo uploadInfo) {
                        }

                        @Override
                        public void onError(Context context, UploadInfo uploadInfo, ServerResponse serverResponse, Exception exception) {
                            // afterUpload runs before the toast. The toast uses the application
                            // context, so it still appears after finish.
                            afterUpload.run();
                            Toast.makeText(getApplicationContext(), "The photo could not be uploaded.", Toast.LENGTH_LONG).show();
                        }

                        @Override
                        public void onCompleted(Context context, UploadInfo uploadInfo, ServerResponse serverResponse) {
                            try {
                                // The row takes the server's photo name only if the body parses.
                                // Otherwise it keeps the name from the add reply. In both cases
                                // afterUpload runs next.
                                menu.setPhoto(new JSONObject(serverResponse.getBodyAsString()).getString("nama_foto"));
                                menuDatabase.updateMenu(menu);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            afterUpload.run();
                        }

                        @Override
                        public void onCancelled(Context context, UploadInfo uploadInfo) {
                        }
                    })
                    .startUpload();
        } catch (Exception exc) {

            // afterUpload still runs, so the new menu is kept and the activity closes without the
            // new photo.
            photoChanged = false;
            afterUpload.run();
            Toast.makeText(getApplicationContext(), "The photo could not be uploaded.", Toast.LENGTH_LONG).show();
        }
    }
}
