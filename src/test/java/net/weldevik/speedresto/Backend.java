package net.weldevik.speedresto;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.rules.ExternalResource;

import com.android.volley.RequestQueue;

import net.weldevik.speedresto.app.AppController;

import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import backend.RestoBackend;

/**
 * Starts the back-end stand-in (stubs/backend) with its seed for each test, on the one free port that
 * ApiUrls is pointed at for the whole test run; waits for the app's Volley answers on the main looper.
 */
public class Backend extends ExternalResource {
    static {
        // The URL is chosen once per JVM and kept in a system property, so every test class uses
        // the same port; a value given from outside with -Dspeedresto.api is left as it is.
        if (System.getProperty("speedresto.api") == null) {
            // Port 0 lets the system pick a free port, and the socket is closed at once so the
            // back-end can bind that port.
            try (ServerSocket s = new ServerSocket(0)) {
                System.setProperty("speedresto.api", "http://127.0.0.1:" + s.getLocalPort() + "/");
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
    }

    public RestoBackend server;

    /** The app's requests queued and not yet delivered. */
    private static final AtomicInteger inFlight = new AtomicInteger();

    @Override
    protected void before() throws Throwable {
        inFlight.set(0);
        // The counter rises when a request is queued and falls when it finishes, so zero means
        // nothing is pending; settle() waits on exactly that.
        AppController.getInstance().getRequestQueue().addRequestEventListener((request, event) -> {
            if (event == RequestQueue.RequestEvent.REQUEST_QUEUED) inFlight.incrementAndGet();
            if (event == RequestQueue.RequestEvent.REQUEST_FINISHED) inFlight.decrementAndGet();
        });
        // Each test has its own files dir, and FileProvider keeps the roots of the first one it saw.
        Field roots = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((HashMap<?, ?>) roots.get(null)).clear();
        String url = System.getProperty("speedresto.api");
        int port = Integer.parseInt(url.substring(url.lastIndexOf(':') + 1, url.length() - 1));
        // The port may still be held by the previous test's server, so binding is tried up to 52
        // times, 100 ms apart (about 5 s), and then the BindException is thrown.
        for (int i = 0; server == null; i++) {
            try {
                server = RestoBackend.start(port);
            } catch (java.net.BindException e) {
                if (i > 50) throw e;
                Thread.sleep(100);
            }
        }
    }

    @Override
    protected void after() {
        server.stop();
    }

    /** Waits until every request the app has sent is answered and delivered. */
    public static void settle() {
        waitFor(() -> inFlight.get() == 0);
    }

    /** Runs the main looper until the condition holds (answers arrive from Volley's threads). */
    public static void waitFor(BooleanSupplier condition) {
        // After 30 s the test fails instead of hanging.
        long end = System.currentTimeMillis() + 30_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            // Volley delivers answers by posting to the main looper, so each round runs those
            // posts and then sleeps to let the network threads move on.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        // A last run delivers anything posted by the answer that made the condition true.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
