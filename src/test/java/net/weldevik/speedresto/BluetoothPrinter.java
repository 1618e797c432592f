package net.weldevik.speedresto;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.util.Set;
import java.util.UUID;

/**
 * The one bonded Bluetooth printer, under a name: what the app writes to its socket is the slip.
 * Robolectric hands every device one shared socket that stays closed after a print, so each slip
 * gets a fresh socket; call again for the next slip once the previous one is printed.
 */
public final class BluetoothPrinter {
    private BluetoothPrinter() {
    }

    /**
     * Grants BLUETOOTH_CONNECT, enables the adapter and bonds a single device, so the name is all
     * the app can match it by. The returned buffer fills as the app writes to the socket.
     */
    public static StringBuffer named(String name) throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice printer = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(printer).setName(name);
        shadowOf(adapter).setBondedDevices(Set.of(printer));
        // This has to happen before createRfcommSocketToServiceRecord; otherwise that call returns
        // the socket the previous slip closed.
        ReflectionHelpers.setStaticField(ShadowBluetoothDevice.class, "bluetoothSocket", null);
        BluetoothSocket socket = printer.createRfcommSocketToServiceRecord(
                UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
        return readAll(shadowOf(socket).getOutputStreamSink());
    }

    /** What gets written to the sink, read on a background thread until the writer ends. */
    public static StringBuffer readAll(InputStream sink) {
        // A StringBuffer is used because the reader thread appends to it while the test thread
        // reads it.
        StringBuffer written = new StringBuffer();
        Thread reader = new Thread(() -> {
            try {
                // Each byte becomes one char, so only single-byte text reads back as written.
                // Reading stops at -1 or at any exception.
                for (int b; (b = sink.read()) != -1; ) written.append((char) b);
            } catch (Exception ignored) {
                // the print thread ended
            }
        });
        // As a daemon, a reader still blocked on the sink cannot keep the JVM running.
        reader.setDaemon(true);
        reader.start();
        return written;
    }
}
