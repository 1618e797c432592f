/*
 * Puts a white color filter of chosen strength on an ImageView, or removes it.
 */
package app.ui;

import android.graphics.Color;
import android.widget.ImageView;

public class ImageTint {

    public static void setOpacity(ImageView imageView, int opacity) {
        // Maps a 0 to 100 percentage to alpha 0 to 255. For example, 50 gives 127.5, which rounds
        // to 128.
        int alpha = Math.round((opacity / 100.0f) * 255);
        imageView.setColorFilter(Color.argb(alpha, 255, 255, 255));
    }

    public static void clearTint(ImageView imageView) {
        imageView.setColorFilter(null);
    }
}
