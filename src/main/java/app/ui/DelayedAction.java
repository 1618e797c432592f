/*
 * Runs a callback once after a delay, on the thread that built the object.
 */
package app.ui;

import android.os.Handler;

public class DelayedAction {

    // Default delay: 500ms
    public DelayedAction(Callback callback) {
        // The nested instance does the scheduling; this one only supplies the 500 ms default.
        new DelayedAction(500, callback);
    }

    // Custom delay
    public DelayedAction(int delayMillis, Callback callback) {
        // The no-arg Handler binds to the calling thread's Looper, so construction must happen on
        // a thread that has one.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (callback != null) callback.onComplete();
            }
        }, delayMillis);
    }

    public interface Callback {
        void onComplete();
    }
}
