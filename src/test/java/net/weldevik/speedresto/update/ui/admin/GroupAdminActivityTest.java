/*
 * Robolectric tests drive the owner's management-account screen and the waiter list against the
 * test backend held by the Backend rule. The static helpers act on whatever form
 * GroupAdminActivity.accountDialog holds, so a form must first be opened by fab_add or by a row
 * click, and the add flows call chooseType before submit. After each UI step, role and the logsIn
 * and post helpers of HomeAdminCashierActivityTest check the server side directly. A change in the
 * size or labels of users marks the moment an asynchronous reload has landed.
 */
package net.weldevik.speedresto.update.ui.admin;

import static net.weldevik.speedresto.update.ui.admin.HomeAdminCashierActivityTest.logsIn;
import static net.weldevik.speedresto.update.ui.admin.HomeAdminCashierActivityTest.post;
import static net.weldevik.speedresto.update.ui.cashier2.AdminHomeFragmentTest.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import net.weldevik.speedresto.Backend;
import net.weldevik.speedresto.R;
import net.weldevik.speedresto.update.helper.LoginPrefs;
import net.weldevik.speedresto.update.ui.LoginActivityTest;
import net.weldevik.speedresto.update.ui.cashier2.AdminHomeFragmentTest;
import net.weldevik.speedresto.update.ui.cashier2.AdminProfileFragmentTest;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** A6: the owner's management accounts (add with a type, edit, deactivate) and waiters (delete). */
@RunWith(RobolectricTestRunner.class)
public class GroupAdminActivityTest {
    /**
     * JUnit builds a new test instance for each method, so each test gets its own Backend rule
     * object.
     */
    @Rule
    public Backend backend = new Backend();

    /** Picks a type in the account-type chooser of the open form and confirms its access note. */
    static void chooseType(GroupAdminActivity a, int type) {
        // The three steps run in order: open the type chooser, pick the list row whose position
        // and id are both type, then press the positive button of whichever dialog is latest after
        // the pick.
        a.accountDialog.findViewById(R.id.bt_select_user).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, type, type);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the tasks the dialogs posted to the main looper, so the form shows the chosen type
        // before the caller reads it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Fills the open account form (null keeps a field) and submits it. */
    static void submit(GroupAdminActivity a, String name, String username, String password) {
        // A field is set only when a value is given, so null leaves what the form already shows,
        // such as the loaded username when editing; an empty string still overwrites.
        if (name != null) ((EditText) a.accountDialog.findViewById(R.id.fullname)).setText(name);
        if (username != null) ((EditText) a.accountDialog.findViewById(R.id.username)).setText(username);
        if (password != null) ((EditText) a.accountDialog.findViewById(R.id.password)).setText(password);
        // A refused submit leaves the dialog open, so the same form can be filled and submitted
        // again, as the validation test does.
        a.accountDialog.findViewById(R.id.btnSubmit).performClick();
    }

    /**
     * Logs in through login.php and returns status_user on success or error_msg on failure, so one
     * string covers both a role check and a refusal such as an inactive account; neither value is
     * URL-encoded.
     */
    static String role(String login, String password) throws Exception {
        JSONObject reply = new JSONObject(post("login.php", "email=" + login + "&password=" + password));
        return reply.getBoolean("error") ? reply.getString("error_msg") : reply.getString("status_user");
    }

    @Test
    public void ownerManagesAccountsAndWaitersFromTheProfile() throws Exception {
        // Reaches the account screen the way a user does: log in, open the profile tab, press
        // manage user, then next returns the activity that the click started.
        AdminActivity admin = AdminHomeFragmentTest.logIn("owner@resto.test", "owner123");
        AdminProfileFragmentTest.profileTab(admin);

        admin.findViewById(R.id.btn_manage_user).performClick();
        GroupAdminActivity a = next(admin, GroupAdminActivity.class);
        // Two accounts exist before anything is added, so a size of 3 later marks the add as done.
        Backend.waitFor(() -> a.users.size() == 2);
        a.findViewById(R.id.fab_add).performClick();
        // Picks position 1 of the chooser; the button-label check below shows which type that is.
        chooseType(a, 1); // Accounting Account
        assertEquals("Accounting Account", ((android.widget.Button) a.accountDialog.findViewById(R.id.bt_select_user)).getText());
        submit(a, "Andi Akuntan", "andi", "andi123");
        Backend.waitFor(() -> a.users.size() == 3);
        // The new account can log in at once, and the server reports its role string.
        assertEquals("Keuangan", role("andi", "andi123"));

        RecyclerView rv = a.findViewById(R.id.rv_user);
        // Measuring and laying out the list creates the row views; without this step
        // findViewHolderForAdapterPosition returns null.
        rv.measure(0, 0);
        rv.layout(0, 0, 1000, 2000);
        // Row 2 is the account just added, and a plain click opens it in the edit form.
        rv.findViewHolderForAdapterPosition(2).itemView.performClick(); // edit: rename, deactivate
        // An active account opens with cb_hide checked, and clearing it is what deactivates the
        // account, as the refused login below shows.
        assertTrue(((CheckBox) a.accountDialog.findViewById(R.id.cb_hide)).isChecked());
        ((CheckBox) a.accountDialog.findViewById(R.id.cb_hide)).setChecked(false);
        // Only the name changes; a null username and password keep the loaded username and type no
        // new password.
        submit(a, "Andi A", null, null);
        Backend.waitFor(() -> a.users.get(2).label.equals("Andi A"));
        // After the save, the row's extra reads 0 and its note reads 11, joined here with a space.
        assertEquals("0 11", a.users.get(2).extra + " " + a.users.get(2).note);
        assertEquals("This account is not active", role("andi", "andi123"));

        // The waiter button sits on the same profile tab, and its label is checked before it is
        // used.
        assertEquals("Waiters", ((android.widget.Button) admin.findViewById(R.id.btn_waiter)).getText().toString());
        admin.findViewById(R.id.btn_waiter).performClick();
        HomeAdminHistoryBookingActivity w = next(admin, HomeAdminHistoryBookingActivity.class);
        // The waiter list's rv is only found once loading is done, so the lookup waits for it to
        // be non-null.
        Backend.waitFor(() -> w.findViewById(R.id.rv) != null);
        // Row 1 with menu item 0 is a delete in this list, and the positive button then confirms
        // it.
        HomeAdminCashierActivityTest.pick(w.findViewById(R.id.rv), 1, 0); // Delete Wati Waiter
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // One waiter remains; the deleted waiter can no longer log in, while the other one still
        // can.
        Backend.waitFor(() -> w.findViewById(R.id.rv) != null && ((RecyclerView) w.findViewById(R.id.rv)).getAdapter().getItemCount() == 1);
        assertEquals("Success deleted Wati Waiter", ShadowToast.getTextOfLatestToast());
        assertFalse(logsIn("waiter2@resto.test", "waiter123"));
        assertTrue(logsIn("waiter@resto.test", "waiter123"));
    }

    @Test
    public void theAccountFormRefusesMissingTypeLongUsernameAndNoPassword() throws Exception {
        // Seeds the owner through the cashier test's setup and opens the screen directly, skipping
        // the login flow.
        new HomeAdminCashierActivityTest().ownerIsSignedIn();
        GroupAdminActivity a = Robolectric.buildActivity(GroupAdminActivity.class).setup().get();
        Backend.waitFor(() -> a.users.size() == 2);

        a.findViewById(R.id.fab_add).performClick();
        // A submit made before any type is picked is refused with a toast.
        submit(a, "Budi", "budi", "budi123");
        assertEquals("Please select account type", ShadowToast.getTextOfLatestToast());
        chooseType(a, 0); // Operational Account
        // budiman12 has nine characters and is refused; budiman1 below has eight and passes that
        // check.
        submit(a, null, "budiman12", null);
        assertEquals("username must bellow 8 character", ShadowToast.getTextOfLatestToast());
        // An empty password is refused for a new account; the form stays open and the server still
        // lists two managers, so none of the refused submits reached it.
        submit(a, null, "budiman1", "");
        assertEquals("Please enter your password", ShadowToast.getTextOfLatestToast());
        assertTrue(a.accountDialog.isShowing());
        assertEquals(2, new JSONObject(post("list_manager.php", "id_resto=1")).getJSONArray("userManajemen").length());

        // Only the password is filled in now, while the type and username stay from the earlier
        // attempts.
        submit(a, null, null, "budi123");
        Backend.waitFor(() -> a.users.size() == 3);
        assertEquals("Operasional", role("budiman1", "budi123"));

        RecyclerView rv = a.findViewById(R.id.rv_user);
        rv.measure(0, 0);
        rv.layout(0, 0, 1000, 2000);
        // The edit form shows the stored username, and a submit with no password leaves the old
        // one valid, as the later login with budi123 proves.
        rv.findViewHolderForAdapterPosition(2).itemView.performClick(); // no new password: it is kept
        assertEquals("budiman1", ((EditText) a.accountDialog.findViewById(R.id.username)).getText().toString());
        submit(a, "Budi Baru", null, null);
        Backend.waitFor(() -> a.users.get(2).label.equals("Budi Baru"));

        // The new account logs in through the login screen with its username.
        assertEquals(AdminActivity.class.getName(),
                LoginActivityTest.logIn("budiman1", "budi123").getComponent().getClassName());
        // A login with the username stores the account level and the management name in
        // LoginPrefs, and the operational type gives level 12.
        assertEquals("12", new LoginPrefs(a).getAccountLevel());
        assertEquals("Budi Baru", new LoginPrefs(a).getManagementName());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void aRecycledAccountRowShowsOnlyItsOwnTypeAndPhoto() throws Exception {
        new HomeAdminCashierActivityTest().ownerIsSignedIn();
        // Adds a third account straight through the server API, without using the form.
        post("save_manager.php", "id_resto=1&id_group=13&nama=Mira&username=mira&password=mira123&status=1");
        GroupAdminActivity a = Robolectric.buildActivity(GroupAdminActivity.class).setup().get();
        Backend.waitFor(() -> a.users.size() == 3);
        RecyclerView rv = a.findViewById(R.id.rv_user);
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = (RecyclerView.Adapter<RecyclerView.ViewHolder>) rv.getAdapter();
        // One holder is bound to several positions in turn, as when a scrolled row is reused, so
        // anything a bind leaves set shows up on the next bind.
        RecyclerView.ViewHolder row = adapter.createViewHolder(rv, 0);
        adapter.bindViewHolder(row, 0); // Accounting, then the marketing account in the same row
        adapter.bindViewHolder(row, 2);
        // The row bound to position 2 must show an empty type, not the text left there by position
        // 0.
        assertEquals("", ((TextView) row.itemView.findViewById(R.id.text_type)).getText().toString());
        adapter.bindViewHolder(row, 0);
        // Rebinding position 0 must clear the photo rather than keep the one from position 2.
        assertNull(((ImageView) row.itemView.findViewById(R.id.img_photo)).getDrawable());
    }
}
