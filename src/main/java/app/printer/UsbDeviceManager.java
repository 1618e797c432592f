package app.printer;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.util.Log;

/**
 * USB transport for PrinterDriver: one open connection to a printer (vendor 1305, product 8211
 * or 8213), written through its bulk OUT endpoint.
 */
public class UsbDeviceManager {

    static final int VENDOR_ID = 1305;
    /**
     * Must match the action of the PendingIntent given to setPermissionIntent, or canHandle
     * ignores the permission answer.
     */
    static final String ACTION_USB_PERMISSION = "com.usb.sample.USB_PERMISSION";
    /**
     * Caps each bulk transfer at 4096 bytes.
     */
    private static final int CHUNK_SIZE = 4096;
    /**
     * Per-chunk timeout. A stalled printer fails write after about three seconds per chunk.
     */
    private static final int TIMEOUT_MS = 3000;

    private final UsbManager usbManager;
    private PendingIntent permissionIntent;

    private UsbDevice device;
    private UsbDeviceConnection connection;
    private UsbInterface usbInterface;
    private UsbEndpoint endpoint;

    /**
     * context is not kept.
     */
    public UsbDeviceManager(UsbManager usbManager, Context context) {
        this.usbManager = usbManager;
    }

    public void setPermissionIntent(PendingIntent permissionIntent) {
        this.permissionIntent = permissionIntent;
    }

    /**
     * A null device yields false.
     */
    static boolean isPrinter(UsbDevice dev) {
        return dev != null && dev.getVendorId() == VENDOR_ID
                && (dev.getProductId() == 8211 || dev.getProductId() == 8213);
    }

    /**
     * True for an attach, detach or permission broadcast about one of the supported printers.
     */
    public boolean canHandle(Intent intent) {
        String action = intent.getAction();
        if (!UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(action)
                && !UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)
                && !ACTION_USB_PERMISSION.equals(action)) {
            return false;
        }
        // Detach broadcasts carry the device too, so a detached printer also passes.
        return isPrinter((UsbDevice) intent.getParcelableExtra(UsbManager.EXTRA_DEVICE));
    }

    /**
     * Opens the device and claims its first interface that has a bulk OUT endpoint. Any earlier
     * connection is closed first. Returns false when the device cannot be opened (for example
     * without permission) or has no such endpoint.
     */
    public synchronized boolean connect(UsbDevice dev) {
        if (dev == null) {
            return false;
        }
        // The same device is already open, so the connection is kept instead of claimed again.
        if (connection != null && dev.equals(device)) {
            return true;
        }
        // Only one printer is held at a time, so switching devices drops the old connection.
        close();
        for (int i = 0; i < dev.getInterfaceCount(); i++) {
            UsbInterface intf = dev.getInterface(i);
            for (int j = 0; j < intf.getEndpointCount(); j++) {
                UsbEndpoint ep = intf.getEndpoint(j);
                if (ep.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK
                        && ep.getDirection() == UsbConstants.USB_DIR_OUT) {
                    // The device is opened only after a bulk OUT endpoint is found.
                    UsbDeviceConnection conn = usbManager.openDevice(dev);
                    if (conn == null) {
                        return false;
                    }
                    // force=true lets the claim detach a kernel driver already bound to the
                    // interface.
                    if (!conn.claimInterface(intf, true)) {
                        // Closes the unclaimed handle. The fields stay cleared by the earlier
                        // close().
                        conn.close();
                        return false;
                    }
                    device = dev;
                    connection = conn;
                    usbInterface = intf;
                    endpoint = ep;
                    return true;
                }
            }
        }
        Log.e("UsbDeviceManager", "no bulk OUT endpoint on " + dev.getDeviceName());
        return false;
    }

    /**
     * Closes the connection if it is to this device.
     */
    public synchronized void disconnect(UsbDevice dev) {
        if (device != null && device.equals(dev)) {
            close();
        }
    }

    private void close() {
        if (connection != null) {
            // The interface is released while the connection is still open.
            connection.releaseInterface(usbInterface);
            connection.close();
        }
        device = null;
        connection = null;
        usbInterface = null;
        endpoint = null;
    }

    public synchronized boolean isConnected() {
        return connection != null;
    }

    /**
     * True when the app may open the device. Otherwise asks the user (the answer comes back as
     * the permission intent) and returns false.
     */
    public boolean checkPermission(UsbDevice dev) {
        if (usbManager.hasPermission(dev)) {
            return true;
        }
        // Without an intent no request is made, and the caller only gets false.
        if (permissionIntent != null) {
            usbManager.requestPermission(dev, permissionIntent);
        }
        return false;
    }

    /**
     * Sends the bytes to the printer in chunks. Returns false when nothing is connected or a
     * transfer fails.
     */
    public synchronized boolean write(byte[] data) {
        // An empty array skips the loop and returns true without any transfer.
        if (connection == null || data == null) {
            return false;
        }
        int offset = 0;
        while (offset < data.length) {
            int length = Math.min(CHUNK_SIZE, data.length - offset);
            // Offset advances by the count actually sent, so a short transfer resends the
            // remainder. Example: 10000 bytes go out as 4096, 4096 and 1808.
            int sent = connection.bulkTransfer(endpoint, data, offset, length, TIMEOUT_MS);
            // Zero counts as failure too, which stops the loop from spinning on no progress.
            if (sent <= 0) {
                Log.e("UsbDeviceManager", "bulk transfer failed");
                return false;
            }
            offset += sent;
        }
        return true;
    }
}
