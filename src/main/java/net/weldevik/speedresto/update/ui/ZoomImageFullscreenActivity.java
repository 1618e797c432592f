/*
 * Shows one image full screen: either a photo fetched from the server by the path in the launching
 * intent or, when the intent carries a "zoom" extra, a QR code generated from the "nama_menu"
 * text. onCreate reads the extras, fills the title and description, and then takes one of those
 * two paths. Tapping the image flips controlsVisible and calls hideControls or showControls. Both
 * share one Handler: each cancels the other's pending runnable and posts its own after 300 ms, so
 * only the last tap's change takes effect.
 */
package net.weldevik.speedresto.update.ui;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.journeyapps.barcodescanner.BarcodeEncoder;

import net.weldevik.speedresto.R;
import net.weldevik.speedresto.app.ApiUrls;

public class ZoomImageFullscreenActivity extends AppCompatActivity {

    /**
     * Relative path appended to ApiUrls.URL_PHOTO when loading the photo; it is not used in QR
     * mode.
     */
    String photoPath;

    private View photoView;
    private View controlsView;
    /**
     * Set to the requested state at once, while the system bar change on hide, or the action bar
     * and controls on show, follows 300 ms later.
     */
    private boolean controlsVisible;
    /**
     * Built with the no-argument constructor, so it posts to the looper of the thread that
     * constructs the activity, the main thread, where view calls are allowed.
     */
    private final Handler hideHandler = new Handler();
    private final Runnable hideRunnable = new Runnable() {
        @Override
        @SuppressLint("InlinedApi")
        public void run() {
            // Hides the status and navigation bars; IMMERSIVE_STICKY lets a swipe show them
            // briefly without clearing these flags, so the screen stays full screen.
            photoView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    };
    private final Runnable showRunnable = new Runnable() {
        @Override
        public void run() {
            // Delayed display of UI elements
            androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.show();
            }
            controlsView.setVisibility(View.VISIBLE);
        }
    };

    /**
     * Hides the action bar, toolbar and controls at once, then hides the system bars 300 ms later.
     * A pending showRunnable is removed first so that a show requested just before cannot bring
     * the controls back after this hide.
     */
    private void hideControls() {
        androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
        toolbar.setVisibility(View.GONE);
        controlsView.setVisibility(View.GONE);
        controlsVisible = false;
        hideHandler.removeCallbacks(showRunnable);
        hideHandler.postDelayed(hideRunnable, 300);
    }

    @SuppressLint("InlinedApi")
    private void showControls() {
        // Replacing the flags with only the layout flags drops FULLSCREEN and HIDE_NAVIGATION, so
        // the system bars return right away while content stays laid out behind them.
        photoView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
        controlsVisible = true;
        // A pending hide must be cancelled here, or it would reapply the full-screen flags after
        // this show.
        hideHandler.removeCallbacks(hideRunnable);
        hideHandler.postDelayed(showRunnable, 300);
    }

    /**
     * Toggle the visibility of the controls.
     */
    private void toggleControls() {
        if (controlsVisible) {
            hideControls();
        } else {
            showControls();
        }
    }

    String menuName;
    String description;
    Toolbar toolbar;
    ImageView imageView;
    TextView descriptionView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_zoom_image_fullscreen);

        controlsVisible = true;
        controlsView = findViewById(R.id.fullscreen_content_controls);

        photoView = findViewById(R.id.ivPhoto);

        // Set up the user interaction to manually show or hide the system UI.
        photoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleControls();
            }
        });

        // Each extra may be null; a null description simply leaves the text view empty.
        menuName = getIntent().getStringExtra("nama_menu");
        photoPath = getIntent().getStringExtra("path_photo");
        description = getIntent().getStringExtra("description");

        // Only presence is tested, so any non-null "zoom" value switches to QR mode and the photo
        // is not loaded.
        if(getIntent().getStringExtra("zoom") != null){
            showQrCode = true;
        }

        imageView = (ImageView) findViewById(R.id.ivPhoto);
        ProgressBar progressBar = findViewById(R.id.progressBar);

        descriptionView = findViewById(R.id.tvDescription);

        descriptionView.setText(description);

        toolbar = (Toolbar) findViewById(R.id.tool_bar);
        // setSupportActionBar must run before setTitle and getSupportActionBar so the title goes
        // to this toolbar and the action bar exists.
        setSupportActionBar(toolbar);
        setTitle(menuName);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ZoomImageFullscreenActivity.super.onBackPressed();
            }
        });

        // The request chain passed to into() turns off both disk and memory caching, so the photo
        // is downloaded again each time this screen opens.
        if(!showQrCode) {
            RequestBuilder requestBuilder;
            requestBuilder = com.bumptech.glide.Glide.with(this.getApplicationContext())
                    .load(ApiUrls.URL_PHOTO + photoPath);
            requestBuilder.thumbnail(0.5f);
            requestBuilder.transition(com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade());
            RequestBuilder imageViewTarget = ((RequestBuilder) requestBuilder
                    .diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true));
            imageViewTarget.into(imageView);
        }
        else {
            MultiFormatWriter multiFormatWriter = new MultiFormatWriter();
            try {
                // The QR matrix is 2000 by 2000 pixels. If menuName is null or empty, encode is
                // given no content and throws, and the error is only logged, leaving the image
                // view empty.
                BitMatrix bitMatrix = multiFormatWriter.encode(menuName, BarcodeFormat.QR_CODE,2000,2000);
                BarcodeEncoder barcodeEncoder = new BarcodeEncoder();
                Bitmap bitmap = barcodeEncoder.createBitmap(bitMatrix);
                imageView.setImageBitmap(bitmap);
            } catch (WriterException | IllegalArgumentException | NullPointerException e) {
                e.printStackTrace();
            }
        }

    }

    boolean showQrCode = false;

}
