// Stand-in for com.theartofdev.edmodo.cropper.CropImageActivity (Android-Image-Cropper), which
// no package registry serves. It has no interactive crop window: it decodes the source picture,
// crops the largest centred rectangle of the asked aspect ratio (or keeps the whole picture when
// the ratio is not fixed), writes it as a JPEG into the cache dir and returns RESULT_OK with the
// file's Uri, read back by CropImage.getActivityResult(data).getUri(). On failure it returns
// RESULT_CANCELED.
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.ProgressBar;

import androidx.exifinterface.media.ExifInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class CropImageActivity extends Activity {

    private static final String TAG = "CropImageActivity";
    /** Pictures are decoded at most about this many pixels on their longer side. */
    private static final int MAX_SIDE = 2048;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new ProgressBar(this));

        Intent intent = getIntent();
        final Uri source = intent.getParcelableExtra(CropImage.EXTRA_SOURCE);
        final int aspectX = intent.getIntExtra(CropImage.EXTRA_ASPECT_X, 1);
        final int aspectY = intent.getIntExtra(CropImage.EXTRA_ASPECT_Y, 1);
        final boolean fixAspectRatio = intent.getBooleanExtra(CropImage.EXTRA_FIX_ASPECT_RATIO, false);

        new Thread(new Runnable() {
            @Override
            public void run() {
                Uri result = null;
                try {
                    result = crop(source, aspectX, aspectY, fixAspectRatio);
                } catch (Exception e) {
                    Log.e(TAG, "crop failed", e);
                }
                final Uri resultUri = result;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (resultUri == null) {
                            // The library reports a failed crop with result code 204 and the
                            // error; this stub returns a plain cancel with no data.
                            setResult(RESULT_CANCELED);
                        } else {
                            Intent data = new Intent();
                            data.putExtra(CropImage.EXTRA_RESULT, resultUri);
                            setResult(RESULT_OK, data);
                        }
                        finish();
                    }
                });
            }
        }).start();
    }

    private Uri crop(Uri source, int aspectX, int aspectY, boolean fixAspectRatio) throws IOException {
        if (source == null) {
            return null;
        }
        Bitmap bitmap = decode(source);
        if (bitmap == null) {
            return null;
        }
        bitmap = rotateByExif(source, bitmap);

        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int cropWidth = width;
        int cropHeight = height;
        if (fixAspectRatio && aspectX > 0 && aspectY > 0) {
            // the widest rectangle of the ratio, or the tallest when that would not fit
            cropHeight = (int) ((long) width * aspectY / aspectX);
            if (cropHeight > height) {
                cropHeight = height;
                cropWidth = (int) ((long) height * aspectX / aspectY);
            }
            cropWidth = Math.max(1, cropWidth);
            cropHeight = Math.max(1, cropHeight);
        }
        Bitmap cropped = Bitmap.createBitmap(bitmap, (width - cropWidth) / 2, (height - cropHeight) / 2,
                cropWidth, cropHeight);

        File out = new File(getCacheDir(), "cropped_" + System.currentTimeMillis() + ".jpg");
        FileOutputStream stream = new FileOutputStream(out);
        try {
            cropped.compress(Bitmap.CompressFormat.JPEG, 90, stream);
        } finally {
            stream.close();
        }
        return Uri.fromFile(out);
    }

    private Bitmap decode(Uri source) throws IOException {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        InputStream in = getContentResolver().openInputStream(source);
        try {
            BitmapFactory.decodeStream(in, null, bounds);
        } finally {
            if (in != null) in.close();
        }
        int sampleSize = 1;
        while (Math.max(bounds.outWidth, bounds.outHeight) / (sampleSize * 2) >= MAX_SIDE) {
            sampleSize *= 2;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        in = getContentResolver().openInputStream(source);
        try {
            return BitmapFactory.decodeStream(in, null, options);
        } finally {
            if (in != null) in.close();
        }
    }

    /** Camera pictures are often stored sideways with an EXIF rotation; this turns them upright. */
    private Bitmap rotateByExif(Uri source, Bitmap bitmap) {
        int degrees = 0;
        try {
            InputStream in = getContentResolver().openInputStream(source);
            if (in != null) {
                try {
                    degrees = new ExifInterface(in).getRotationDegrees();
                } finally {
                    in.close();
                }
            }
        } catch (Exception e) {
            degrees = 0;
        }
        if (degrees == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
}
