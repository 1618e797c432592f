package net.weldevik.speedresto.update.helper;

import android.graphics.Bitmap;

import app.escpos.EscPosCommands;

/**
 * Turns a bitmap into ESC/POS raster bytes for the Bluetooth printer.
 */
public class BitmapUtil {

    /**
     * GS v 0 raster image of the bitmap: black where a pixel's luminance is below 128, each row
     * padded to a multiple of 8 dots.
     */
    public static byte[] bitmapToBytes(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        // A stride equal to width packs the rows back to back, so row y starts at index y * width
        // of pixels.
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        return EscPosCommands.bitmap(pixels, width, height);
    }
}
