/*
 * Drives a USB printer that takes ESC/POS bytes, through a UsbDeviceManager that handles
 * permission, connection and writes. bind must come first, since the receiver, initialize and
 * every print method use the bound manager. initialize connects the first matching device already
 * plugged in. usbReceiver follows later attach, detach and permission broadcasts and keeps the two
 * matching product ids in separate fields. The print methods turn text, alignment, feeds, cuts and
 * text drawn as a picture into commands and write them straight through.
 */
package app.printer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.util.Log;

import java.io.Serializable;
import java.util.Iterator;

import app.escpos.EscPosCommands;

public class PrinterDriver implements Serializable {
    private UsbManager usbManager;

    private UsbDevice device;
    /**
     * Holds a device with product id 8213, while device holds one with product id 8211; both need
     * vendor id 1305.
     */
    private UsbDevice secondDevice;
    private UsbDeviceManager listener;
    /**
     * UsbPrinter.connect registers this for attach, detach and the permission action. A device is
     * stored only when it matches the ids and connect succeeds; on detach its field is cleared
     * after disconnect.
     */
    public BroadcastReceiver usbReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(action)) {
                if (PrinterDriver.this.listener.canHandle(intent)) {
                    UsbDevice usbDevice = (UsbDevice) intent.getParcelableExtra("device");
                    if (((usbDevice.getProductId() == 8211 && usbDevice.getVendorId() == 1305) || (usbDevice.getProductId() == 8213 && usbDevice.getVendorId() == 1305)) && PrinterDriver.this.listener.connect(usbDevice)) {
                        if (usbDevice.getProductId() == 8211)
                            device = usbDevice;
                        else
                            secondDevice = usbDevice;
                    }
                }
            } else if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) {
                UsbDevice usbDevice = (UsbDevice) intent.getParcelableExtra("device");
                if ((usbDevice.getProductId() == 8211 && usbDevice.getVendorId() == 1305) || (usbDevice.getProductId() == 8213 && usbDevice.getVendorId() == 1305)) {
                    PrinterDriver.this.listener.disconnect(usbDevice);
                    if (usbDevice.getProductId() == 8211)
                        device = null;
                    else
                        secondDevice = null;
                }
            } else if ("com.usb.sample.USB_PERMISSION".equals(action)) {
                // Locks on the receiver object itself, so permission results pass through this
                // block one at a time.
                synchronized (this) {
                    UsbDevice usbDevice = (UsbDevice) intent.getParcelableExtra("device");
                    if (intent.getBooleanExtra("permission", false)) {
                        if (((usbDevice.getProductId() == 8211 && usbDevice.getVendorId() == 1305) || (usbDevice.getProductId() == 8213 && usbDevice.getVendorId() == 1305)) && PrinterDriver.this.listener.connect(usbDevice)) {
                            if (usbDevice.getProductId() == 8211)
                                device = usbDevice;
                            else
                                secondDevice = usbDevice;
                        }
                    } else
                        Log.e("mUsbReceiver", "permission denied for device " + ((Object) usbDevice));
                }
            }
        }
    };

    /**
     * Draws the text in black on a white bitmap, with bpp as the text size in pixels and the glyph
     * box centred; text wider than nWidth is clipped on both sides.
     */
    private Bitmap renderText(int bpp, int nWidth, int height, String text) {
        Bitmap newBmp = Bitmap.createBitmap(nWidth, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(newBmp);

        Paint clrPaint = new Paint();
        clrPaint.setColor(Color.WHITE);

        canvas.drawRect(0f, 0f, nWidth, height, clrPaint);

        Paint paint = new Paint();
        paint.setColor(Color.BLACK);
        paint.setTextSize(bpp);
        paint.setTextAlign(Paint.Align.LEFT);
        Rect bounds = new Rect();
        canvas.getClipBounds(bounds);
        int cHeight = bounds.height();
        int cWidth = bounds.width();
        paint.setTextAlign(Paint.Align.LEFT);
        paint.getTextBounds(text, 0, text.length(), bounds);
        // Example: on a 570-wide canvas with text bounds 200 wide and left 2, x = 285 - 100 - 2 =
        // 183; y in the same way sets the baseline so the glyph box sits in the vertical middle.
        float x = cWidth / 2f - bounds.width() / 2f - bounds.left;
        float y = cHeight / 2f + bounds.height() / 2f - bounds.bottom;
        canvas.drawText(text, x, y, paint);
        return newBmp;
    }

    public void attachContext(Context context) {
    }

    /**
     * Returns true when already connected. Otherwise it scans the attached devices for the first
     * with vendor 1305 and product 8211 or 8213, and returns false if none is found or permission
     * is not granted. Any exception is logged and the result so far is returned.
     */
    public boolean initialize() {
        boolean connected = false;
        try {
            if(this.listener.isConnected()) {
                connected = true;
            } else {
                Iterator i = this.usbManager.getDeviceList().values().iterator();
                UsbDevice dev;
                do {
                    if(!i.hasNext()) {
                        return connected;
                    }
                    dev = (UsbDevice)i.next();
                } while((dev.getProductId() != 8211 || dev.getVendorId() != 1305) && (dev.getProductId() != 8213 || dev.getVendorId() != 1305));
                connected = this.listener.checkPermission(dev);
                if(connected == false) {
                    return connected;
                }

                connected = this.listener.connect(dev);
                Log.e("mUsbDriver", connected?(dev.getProductId()==8211 ? "Usb Driver success" : "Usb Driver success"):"Usb Driver failed");
            }
        } catch (Exception e) {
            Log.e("mUsbDriver", e.getMessage());
        }

        return connected;
    }

    /**
     * Feeds five lines more than asked, then cuts; feed(2) writes a feed of 7 lines before the cut
     * commands.
     */
    public void feed(int distanceInPix) {
        this.listener.write(EscPosCommands.feedLines(distanceInPix+5));
        this.listener.write(EscPosCommands.cutMode(0));
        this.listener.write(EscPosCommands.cut());
    }

    public void printBitmap(String bp, int bpp) {
        try {

            // Width is fixed at 570 pixels and height leaves 10 pixels over the text size, so bpp
            // 24 gives a 570 by 34 bitmap of 19380 pixels.
            int nWidth = 570;
            int height = (bpp+10);
            Bitmap bitmap = renderText(bpp,nWidth, height, bp);
            if(bitmap != null) {
                int[] pixels = new int[height * nWidth];
                bitmap.getPixels(pixels, 0, nWidth, 0, 0, nWidth, height);
                byte[] command = EscPosCommands.bitmap(pixels, nWidth, height);
                this.listener.write(command);
            } else
                Log.e("Print Photo error", "the file isn't exists");
        } catch (Exception e) {
            Log.e("Bitmap Print", e.getMessage());
        }
    }

    /**
     * Empty text writes nothing and a feedline of zero or less feeds nothing, so printText("", 3)
     * only feeds three lines.
     */
    public void printText(String text, int feedline) {
        if (!text.isEmpty())
            this.listener.write(EscPosCommands.text(text, 0));
        if (feedline>0)
            this.listener.write(EscPosCommands.feedLines(feedline));
    }


    public void setAlignment(int index) {
        this.listener.write(EscPosCommands.align(index));
    }

    /**
     * Stores the manager pair that every other method writes through; UsbPrinter.connect calls
     * this before it registers the receiver.
     */
    public void bind(UsbManager usbManager, UsbDeviceManager listener) {
        this.usbManager = usbManager;
        this.listener = listener;
    }
}
