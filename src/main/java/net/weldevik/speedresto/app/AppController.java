package net.weldevik.speedresto.app;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import e.a.a.k;
import e.a.a.l;
import e.a.a.t.j;

public class AppController extends Application {


    public static final String TAG = AppController.class
            .getSimpleName();

    private l requestQueue;

    private static AppController instance;

    @Override
    public void onCreate() {
        super.onCreate();
        // The singleton exists only after the Application is created; getInstance returns null
        // before that.
        instance = this;
    }

    public static synchronized AppController getInstance() {
        return instance;
    }

    /**
     * Created lazily and once per process, from the application context so it outlives any
     * activity.
     */
    public l getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = j.a(getApplicationContext());
        }

        return requestQueue;
    }

    public <T> void addToRequestQueue(k<T> req, String tag) {
        Log.d("Req update", tag);
        // An empty or null tag falls back to the class name, so every request carries a non-empty
        // tag.
        req.O(TextUtils.isEmpty(tag) ? TAG : tag);
        getRequestQueue().a(req);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        d.o.a.l(this);
    }
}
