/*
 * Lets an Activity get an image from the gallery, the camera or the cropper's chooser, optionally
 * crop it, and pass the result to caller callbacks. Each source is started with
 * startActivityForResult under its own request code: 1234 for the gallery, 1379 for the camera,
 * 200 for the chooser and 203 for the crop screen. The Activity must pass its onActivityResult
 * arguments to handleActivityResult on the same instance, because the camera file path and maxSize
 * are instance state set before launch and read on return. The Context must be an Activity, since
 * launches and permission requests cast it.
 */
package app.ui.camera;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ImagePicker {


    /**
     * createImageFile sets this just before the camera launches, and result 1379 reads it back as
     * the photo's location. It is empty until then.
     */
    public String imagePath = "";
    private final Context context;
    private Bitmap selectedBitmap = null;
    /**
     * Only passed on to the callbacks as a size value; nothing in this class scales the image by
     * it.
     */
    private int maxSize = 0;

    public ImagePicker(Context context) {
        this.context = context;
    }

    public static boolean checkCameraPermission(Context context) {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        // Requests the permission and returns false at once. The answer reaches the Activity's
        // onRequestPermissionsResult under code 1001, so the caller must try again after a grant.
        ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.CAMERA}, 1001);
        return false;
    }

    private File createImageFile() throws IOException {
        File storageDir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        // createTempFile adds random characters between the timestamp prefix and .jpg, so two
        // captures in the same second still get separate files in the app's own Pictures
        // directory.
        File image = File.createTempFile(createDefaultImageName(), ".jpg", storageDir);
        imagePath = image.getAbsolutePath();
        return image;
    }

    public static boolean checkStoragePermission(Context context) {
        // Below API 23 permissions are granted at install time, and from API 33 the write
        // permission is never granted and not needed for the app's own files, so this returns true.
        if (Build.VERSION.SDK_INT >= 23 && Build.VERSION.SDK_INT < 33) {
            if (context.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                return true;
            }
            ((Activity) context).requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1002);
            // The request under code 1002 is asynchronous, so false here means the permission is
            // still missing, not that it was refused.
            return false;
        }
        return true;
    }

    public static String createDefaultImageName() {
        return createImageName("");
    }

    public static String createImageName(String extra) {
        String timestamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        // For example, extra "_small" yields img_, then the yyyyMMdd_HHmmss timestamp, then
        // _small. The default name uses an empty extra.
        return "img_" + timestamp + extra;
    }

    public static void startCrop(Context context, Uri imageUri) {
        CropImage.ActivityBuilder cropImage = CropImage.activity(imageUri);
        cropImage.setGuidelines(CropImageView.Guidelines.ON);
        cropImage.setCropShape(CropImageView.CropShape.RECTANGLE);
        cropImage.setFixAspectRatio(true);
        // The crop screen returns its result to the Activity, and handleActivityResult picks it up
        // under request code 203.
        cropImage.start((Activity) context);
    }

    public void showSourceDialog() {
        showSourceDialogWithSize(0);
    }

    public void showSourceDialogWithSize(int size) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
        alertDialog.setTitle("Select Pictures");

        alertDialog.setNegativeButton("Gallery", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // A size of 0 leaves maxSize as it was, so a size from an earlier call stays in
                // effect.
                if (size != 0) maxSize = size;
                openGallery();
            }
        });

        alertDialog.setPositiveButton("Camera", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (size != 0) maxSize = size;
                openCamera();
            }
        });
        alertDialog.show();
    }

    public void openCamera() {
        // Storage is checked first. If that check starts a permission request, the method returns
        // before the camera check, so granting both can take two attempts.
        if (!checkStoragePermission(context)) {
            Toast.makeText(context, "Storage permission didn't granted, please activate!", Toast.LENGTH_SHORT).show();
            return;
        }
        if (!checkCameraPermission(context)) {
            Toast.makeText(context, "Camera permission didn't granted, please activate!", Toast.LENGTH_SHORT).show();
            return;
        }

        Intent takePictureIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
        // If no app can handle the capture intent, nothing is launched and no message is shown.
        if (takePictureIntent.resolveActivity(context.getPackageManager()) != null) {
            File photoFile = null;
            try {
                // An IOException leaves photoFile null, and then the launch below is skipped
                // without a message.
                photoFile = createImageFile();
            } catch (IOException ex) {
            }
            if (photoFile != null) {
                // The authority must match a FileProvider declared in the manifest whose paths
                // cover the app's external Pictures directory. The camera app writes the photo
                // through this Uri.
                Uri photoURI = FileProvider.getUriForFile(context, "net.weldevik.speedresto.fileprovider", photoFile);
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                ((Activity) context).startActivityForResult(takePictureIntent, 1379);
            }
        }
    }

    public String getImagePath() {
        return this.imagePath;
    }

    /**
     * Each branch tests a different request code, so at most one runs per call, and results
     * without RESULT_OK are ignored. For gallery and chooser picks, an OnFileSelected listener
     * takes priority over OnBitmapLoaded, and then no bitmap is decoded.
     */
    public void handleActivityResult(int requestCode, int resultCode, Intent data,
                                     OnBitmapLoaded callback, OnCameraCaptured cameraLoad, OnFileSelected bitmapError) {
        Log.e("onActivityResult", "requestCode=" + requestCode + "");
        // Picture chosen from the gallery
        if (requestCode == 1234 && resultCode == Activity.RESULT_OK && null != data) {
            Uri fileUri = data.getData();
            // If the Uri needs read access, the permission is requested under code 201 and the
            // picked Uri is dropped, so the user has to pick again. Below API 23 this branch does
            // nothing.
            if (CropImage.isReadExternalStoragePermissionsRequired(context, fileUri)) {
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                    ((Activity) context).requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 201);
                }
            } else {
                if (bitmapError != null) {
                    bitmapError.onFileSelected(data.getData(), maxSize);
                } else if (callback != null) {
                    try {
                        // Decodes the whole image at full size on the calling thread. If decoding
                        // fails, the error is only printed and no callback fires.
                        selectedBitmap = MediaStore.Images.Media.getBitmap(context.getContentResolver(), data.getData());
                        callback.onBitmapLoaded(selectedBitmap, data.getData(), maxSize);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        // Photo taken with the camera
        if (requestCode == 1379 && resultCode == Activity.RESULT_OK) {
            // The camera wrote to the file at imagePath because of EXTRA_OUTPUT, so data is not
            // read here.
            if (cameraLoad != null) {
                cameraLoad.onCameraCaptured(Uri.fromFile(new File(getImagePath())), maxSize);
            } else {
                try {
                    Uri imgUri = Uri.fromFile(new File(getImagePath()));
                    selectedBitmap = MediaStore.Images.Media.getBitmap(context.getContentResolver(), imgUri);
                    if (callback != null) {
                        callback.onBitmapLoaded(selectedBitmap, imgUri, maxSize);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Result of the crop screen
        if (requestCode == 203 && resultCode == Activity.RESULT_OK) {
            CropImageView.CropResult result = CropImage.getActivityResult(data);
            // With null data this branch does nothing and no callback fires.
            if (data != null) {
                Uri imgUri = result.getUri();
                try {
                    selectedBitmap = MediaStore.Images.Media.getBitmap(context.getContentResolver(), imgUri);

                    if (callback != null) {
                        callback.onBitmapLoaded(selectedBitmap, imgUri, maxSize);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }


        // Picture chosen from the cropper's image chooser
        if (requestCode == 200 && resultCode == Activity.RESULT_OK) {
            // Turns the chooser result, either a picked image or a camera capture, into one image
            // Uri.
            Uri imageUri = CropImage.getPickImageResultUri(context, data);
            if (CropImage.isReadExternalStoragePermissionsRequired(context, imageUri)) {
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                    ((Activity) context).requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 201);
                }
            } else {
                if (bitmapError != null) {
                    bitmapError.onFileSelected(imageUri, maxSize);
                } else {
                    // Without a file listener, the pick goes straight to the crop screen, whose
                    // result comes back under code 203.
                    startCrop(context, imageUri);
                }
            }
        }
    }

    public void startCropWithAspect(Uri imageUri, int aspectX, int aspectY) {
        CropImage.ActivityBuilder cropImage = CropImage.activity(imageUri);
        cropImage.setGuidelines(CropImageView.Guidelines.ON);
        // For example, 16 and 9 set the crop box to 16:9, and the fixed ratio stops the user from
        // changing it.
        cropImage.setAspectRatio(aspectX, aspectY);
        cropImage.setCropShape(CropImageView.CropShape.RECTANGLE);
        cropImage.setFixAspectRatio(true);
        cropImage.start((Activity) context);
    }


    public void openGallery() {
        Intent galleryIntent = new Intent(Intent.ACTION_PICK);
        // Picks any image type through a system chooser; the result comes back under code 1234.
        galleryIntent.setType("image/*");
        ((Activity) context).startActivityForResult(Intent.createChooser(galleryIntent, "Select picture From Gallery"), 1234);
    }


    public void openGalleryWithSize(int size) {
        // Unlike the dialog, this sets maxSize even when size is 0.
        this.maxSize = size;
        openGallery();
    }

    public interface OnBitmapLoaded {
        /**
         * bitmap is the full decoded image, and imageUri is where it came from: the gallery, the
         * camera file or the crop output.
         */
        void onBitmapLoaded(Bitmap bitmap, Uri imageUri, int maxSize);
    }

    public interface OnCameraCaptured {
        /**
         * Receives the file Uri of the captured photo without decoding it.
         */
        void onCameraCaptured(Uri imageUri, int maxSize);
    }

    public interface OnFileSelected {
        /**
         * Receives a picked Uri before any crop or decode, leaving the image to the listener.
         */
        void onFileSelected(Uri imageUri, int maxSize);
    }


}
