/*
 * Opens the zoom screen in QR mode ("zoom" set to "1") with a menu name, or an empty or missing
 * one. It checks that the photo view gets a drawable only when there is a name, and that the
 * screen never closes itself either way.
 */
package net.weldevik.speedresto.update.ui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.widget.ImageView;

import net.weldevik.speedresto.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The zoom screen in QR mode: the menu name's QR code, or an empty view when there is no name. */
@RunWith(RobolectricTestRunner.class)
public class ZoomImageFullscreenActivityTest {
    @Test
    public void qrModeShowsTheNamesCodeAndStaysOpenWithoutAName() {
        // A non-empty name yields a drawn code.
        assertNotNull(qr("Chicken Satay").getDrawable());
        // An empty name and a missing extra both leave the view empty.
        assertNull(qr("").getDrawable());
        assertNull(qr(null).getDrawable());
    }

    /**
     * Builds the screen with an explicit intent, asserts it stayed open, and hands back its photo
     * view.
     */
    private static ImageView qr(String menuName) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ZoomImageFullscreenActivity.class)
                .putExtra("zoom", "1").putExtra("nama_menu", menuName);
        ZoomImageFullscreenActivity z = Robolectric.buildActivity(ZoomImageFullscreenActivity.class, intent).setup().get();
        assertFalse(z.isFinishing());
        return z.findViewById(R.id.ivPhoto);
    }
}
