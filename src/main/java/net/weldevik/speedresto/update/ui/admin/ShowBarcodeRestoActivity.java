/*
 * Shows a restaurant's name, address and phone, all taken from the launching Intent, next to a 700
 * by 700 QR code that encodes the restaurant id. The screen is full screen and is kept on.
 */
package net.weldevik.speedresto.update.ui.admin;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.journeyapps.barcodescanner.BarcodeEncoder;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import net.weldevik.speedresto.R;

public class ShowBarcodeRestoActivity extends AppCompatActivity {
    TextView nameView, addressView, phoneView;
    ImageView barcodeImage;

    String restoId, restoName, restoAddress, restoPhone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // requestWindowFeature has to come before setContentView; calling it afterwards makes
        // Android throw.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_show_barcode_resto);
        restoId = getIntent().getStringExtra("id_resto");
        restoName = getIntent().getStringExtra("resto_name");
        restoAddress = getIntent().getStringExtra("resto_address");
        restoPhone = getIntent().getStringExtra("resto_phone");

        nameView = (TextView) findViewById(R.id.tvRestoName);
        addressView = (TextView) findViewById(R.id.tvRestoAddress);
        phoneView = (TextView) findViewById(R.id.tvRestoPhone);
        barcodeImage = (ImageView) findViewById(R.id.ivBarcode);

        nameView.setText(restoName);
        addressView.setText(restoAddress);
        phoneView.setText(restoPhone);

        MultiFormatWriter multiFormatWriter = new MultiFormatWriter();
        Bitmap bmp = null;
        try {
            // ZXing first builds a module matrix at the requested 700x700 pixel size, and
            // BarcodeEncoder then turns it into a black-and-white Bitmap.
            BitMatrix bitMatrix = multiFormatWriter.encode(restoId, BarcodeFormat.QR_CODE,700,700);
            BarcodeEncoder barcodeEncoder = new BarcodeEncoder();
            bmp = barcodeEncoder.createBitmap(bitMatrix);
        } catch (WriterException e) {
            e.printStackTrace();
        }

        // If encoding failed, bmp is still null and the ImageView is left without an image.
        barcodeImage.setImageBitmap(bmp);
    }
}
