// Stand-in for com.theartofdev.edmodo.cropper.CropImageView (Android-Image-Cropper), which no
// package registry serves. The app uses this class only for its option enums and for the crop
// result, so this stand-in is not a View: it holds just those members.
package com.theartofdev.edmodo.cropper;

import android.net.Uri;

public final class CropImageView {

    private CropImageView() {
    }

    /** When to show the crop guidelines (only the value the app passes). */
    public enum Guidelines {
        ON
    }

    /** The crop window's shape (only the value the app passes). */
    public enum CropShape {
        RECTANGLE
    }

    /** What the crop screen handed back: the Uri of the cropped JPEG, or null if none. */
    public static class CropResult {
        private final Uri uri;

        CropResult(Uri uri) {
            this.uri = uri;
        }

        public Uri getUri() {
            return uri;
        }
    }
}
