/*
 * Barcode scanner screen with a toolbar, a flash toggle and a button that leaves the screen. A
 * CaptureManager bound to the layout's scanner view runs the camera and the decoding and receives
 * the lifecycle calls. The activity also listens to the view's torch events so it can relabel the
 * flash button. When the device reports no camera flash, the flash button is hidden and never gets
 * a click handler, so toggling happens only on devices that have a flash.
 */
package net.weldevik.speedresto.update.helper;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.journeyapps.barcodescanner.CaptureManager;

import net.weldevik.speedresto.R;

public class BarcodeScannerActivity2 extends AppCompatActivity implements DecoratedBarcodeView.TorchListener {

    private DecoratedBarcodeView barcodeView;
    private Button flashButton;
    private Button searchButton;
    private CaptureManager captureManager;
    /**
     * Records the state this screen last asked for, not the state the camera reports. It starts
     * off and flips on each press.
     */
    private boolean torchOn = false;

    private boolean hasFlashlight() {
        // Asks the package manager whether the device declares the camera flash feature.
        return getApplicationContext().getPackageManager()
                .hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
    }

    public void toggleTorch() {
        torchOn = !torchOn;
        if (torchOn) {
            barcodeView.setTorchOn();
        } else {
            barcodeView.setTorchOff();
        }
    }

    @Override
    public void onTorchOff() {
        // Called by the scanner view when the torch turns off, so the label follows the actual
        // torch change rather than the button press.
        flashButton.setText("Turn On Flash");
    }

    @Override
    public void onTorchOn() {
        flashButton.setText("Turn Off Flash");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_barcode_scanner2);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Calls the base class back handling directly, which closes this screen.
                BarcodeScannerActivity2.super.onBackPressed();
            }
        });

        barcodeView = findViewById(R.id.zxing_barcode_scanner);
        // Registers this activity to receive onTorchOn and onTorchOff.
        barcodeView.setTorchListener(this);

        flashButton = findViewById(R.id.switch_flashlight);
        searchButton = findViewById(R.id.bt_search_resto);

        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Works the same as the toolbar arrow: the search button only closes the scanner.
                BarcodeScannerActivity2.super.onBackPressed();
            }
        });

        // if the device does not have flashlight in its camera,
        // then remove the switch flashlight button...
        if (!hasFlashlight()) {
            flashButton.setVisibility(View.GONE);
        }else{
            flashButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleTorch();
                }
            });
        }

        captureManager = new CaptureManager(this, barcodeView);
        // Reads the scan options from the intent and any saved state before decoding begins.
        captureManager.initializeFromIntent(getIntent(), savedInstanceState);
        captureManager.decode();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        captureManager.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Key events go to the scanner view first and fall through to the default handling when
        // the view does not consume them.
        return barcodeView.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        captureManager.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        captureManager.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        captureManager.onSaveInstanceState(outState);
    }

}
