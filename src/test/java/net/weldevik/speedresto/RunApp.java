/*
 * Launches LoginActivity under Robolectric and prints its visible view tree. If an email property
 * is set, it fills in the credentials, clicks login and waits for the requests to be answered. It
 * then builds the screen the login started, with the same intent, and prints that screen, or
 * prints the latest toast if no screen was started.
 */
package net.weldevik.speedresto;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import net.weldevik.speedresto.update.ui.LoginActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The start: runs the app under Robolectric against the back-end stand-in, from LoginActivity as the
 * manifest and AppController join them, and prints what the screen shows. With -Demail and -Dpassword
 * it logs in and prints the role's home once its requests are answered, or the toast of a refused
 * login. Run: mvn -q test -Dtest=RunApp [-Demail=.. -Dpassword=..]
 */
@RunWith(RobolectricTestRunner.class)
public class RunApp {
    @Rule
    public Backend backend = new Backend();

    @Test
    public void run() {
        // setup takes the activity through create, start and resume, so the views are in place
        // before they are filled in.
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        show(login);
        String email = System.getProperty("email");
        // Without -Demail, only the login screen is printed.
        if (email == null) return;
        ((EditText) login.findViewById(R.id.email)).setText(email);
        ((EditText) login.findViewById(R.id.password)).setText(System.getProperty("password", ""));
        login.findViewById(R.id.btnLogin).performClick();
        // Waits until the login request has been answered, so the started screen or the toast is
        // in place.
        Backend.settle();
        Intent next = shadowOf(login).getNextStartedActivity();
        // No started activity means the login was refused or failed, so the latest toast is
        // printed instead.
        if (next == null) {
            String toast = ShadowToast.getTextOfLatestToast();
            System.out.println("== no screen started" + (toast == null ? "" : "; toast: " + toast));
            return;
        }
        try {
            // The class name comes from the started intent, and the same intent is reused so its
            // extras reach the home.
            Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            Activity home = Robolectric.buildActivity(type, next).setup().get();
            // Waits again for the home's own requests, so the printed tree shows their results.
            Backend.settle();
            show(home);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void show(Activity a) {
        View root = a.getWindow().getDecorView();
        // Measuring and laying out at a fixed 480 × 800 gives every view real sizes before the
        // tree is printed.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        System.out.println("== " + a.getClass().getName());
        dump(root, "");
    }

    private static void dump(View v, String indent) {
        // Invisible and gone views are skipped together with all their children.
        if (v.getVisibility() != View.VISIBLE) return;
        String id = v.getId() == View.NO_ID ? "" : " #" + name(v);
        String text = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "";
        System.out.println(indent + v.getClass().getSimpleName() + id + text);
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) dump(g.getChildAt(i), indent + "  ");
        }
    }

    private static String name(View v) {
        try {
            return v.getResources().getResourceEntryName(v.getId());
        } catch (Exception e) {
            // Ids that are not resource entries are printed in hex.
            return Integer.toHexString(v.getId());
        }
    }
}
