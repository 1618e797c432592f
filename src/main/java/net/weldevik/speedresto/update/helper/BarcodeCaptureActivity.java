/*
 * Hosts a zxing scanner view and passes each lifecycle step, key event and permission result to
 * one CaptureManager, which drives the camera and the decoding. onCreate builds the view through
 * setupBarcodeView and then binds the manager to it. The later callbacks assume both fields are
 * already set.
 */
package net.weldevik.speedresto.update.helper;

import android.os.Bundle;
import android.view.KeyEvent;

import androidx.appcompat.app.AppCompatActivity;

import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.journeyapps.barcodescanner.CaptureManager;

import net.weldevik.speedresto.R;

/**
 * Scans a barcode using the zxing_capture layout; the capture manager
 * also handles the camera permission result.
 */
public class BarcodeCaptureActivity extends AppCompatActivity {

    private DecoratedBarcodeView barcodeView;
    private CaptureManager captureManager;

    /**
     * Override to use a different layout.
     *
     * @return the barcode view of the layout.
     */
    protected DecoratedBarcodeView setupBarcodeView() {
        setContentView(R.layout.zxing_capture);
        return (DecoratedBarcodeView) findViewById(R.id.zxing_barcode_scanner);
    }

    @Override
    protected void onCreate(Bundle instanceState) {
        super.onCreate(instanceState);

        // The view must exist before the manager is built, because the manager is bound to it.
        barcodeView = setupBarcodeView();

        captureManager = new CaptureManager(this, barcodeView);
        // Reads the scan options from the launching intent and restores any saved state before
        // decode starts scanning.
        captureManager.initializeFromIntent(getIntent(), instanceState);
        captureManager.decode();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        captureManager.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The scanner view gets each key first. Only keys it does not consume reach the default
        // activity handling.
        return barcodeView.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        captureManager.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Passed to the manager without calling super, so only the manager reacts to the camera
        // permission answer.
        captureManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onResume() {
        super.onResume();
        captureManager.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Lets the manager store its state so that initializeFromIntent can restore it when the
        // activity is recreated.
        captureManager.onSaveInstanceState(outState);
    }
}
