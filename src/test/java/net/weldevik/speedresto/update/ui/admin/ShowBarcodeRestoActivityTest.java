/*
 * Opens the owner's QR screen from the profile tab and checks it end to end. It checks the
 * restaurant name label and that the image view holds a bitmap 700 pixels wide. It then reads the
 * bitmap's pixels back through ZXing's QR reader and expects the text "1", the seeded restaurant
 * id.
 */
package net.weldevik.speedresto.update.ui.admin;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import net.weldevik.speedresto.Backend;
import net.weldevik.speedresto.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A9: the owner shows the restaurant's QR code from the profile; it reads back as the restaurant's id. */
@RunWith(RobolectricTestRunner.class)
public class ShowBarcodeRestoActivityTest {
    @Rule
    public Backend backend = new Backend();

    @Test
    public void qrCodeEncodesTheRestaurantId() throws Exception {
        AdminActivity a = AdminMenuTabTest.login("owner@resto.test", "owner123");
        a.findViewById(R.id.navigation_profile).performClick();
        Backend.waitFor(() -> a.findViewById(R.id.btnShowBarcode) != null);
        a.findViewById(R.id.btnShowBarcode).performClick();
        ShowBarcodeRestoActivity s = Robolectric.buildActivity(ShowBarcodeRestoActivity.class, shadowOf(a).getNextStartedActivity())
                .setup().get();

        assertEquals("Warung Uji", ((TextView) s.findViewById(R.id.tvRestoName)).getText().toString());
        // Casts the drawable to BitmapDrawable; the test fails with a ClassCastException if the
        // screen sets any other kind of drawable.
        Bitmap qr = ((BitmapDrawable) ((ImageView) s.findViewById(R.id.ivBarcode)).getDrawable()).getBitmap();
        assertEquals(700, qr.getWidth());
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        // Copies every ARGB pixel row by row, with the stride equal to the width, into the flat
        // array that RGBLuminanceSource expects.
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        // HybridBinarizer turns the luminance into black and white modules for the reader.
        BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)));
        // decode throws NotFoundException when it finds no QR code, so an unreadable image fails
        // here as well as a wrong id.
        assertEquals("1", new QRCodeReader().decode(image).getText());
    }
}
