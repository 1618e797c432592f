/*
 * Tests the waiter's profile tab under Robolectric against the in-process server of the Backend
 * rule. Each test logs in through WaiterHomeFragmentTest.login, opens the tab with profileTab and
 * then drives the real views. A photo change runs through the camera-or-gallery dialog, a camera
 * or gallery result, the CropImageActivity run by crop, and an UploadService started by hand; the
 * server's users rows are then checked. Printer names go in through setPrinters and are read back
 * from SpeedRestoDbHelper for restaurant "1", and the print method is read from LoginPrefs.
 */
package net.weldevik.speedresto.update.ui.cashier2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.theartofdev.edmodo.cropper.CropImageActivity;

import net.gotev.uploadservice.UploadService;
import net.weldevik.speedresto.Backend;
import net.weldevik.speedresto.R;
import net.weldevik.speedresto.app.ApiUrls;
import net.weldevik.speedresto.update.helper.LoginPrefs;
import net.weldevik.speedresto.update.helper.SpeedRestoDbHelper;
import net.weldevik.speedresto.update.ui.waiter.HomeUserUpdateProfileActivity;
import net.weldevik.speedresto.update.ui.waiter.WaiterActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Map;

/** W6: the waiter's profile: details, a new photo, the printer names (restaurant status permitting). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h1400dp")
public class ProfileFragmentTest {
    /**
     * Gives each test a fresh server with seed data; tests read and change its tables directly
     * through backend.server.
     */
    @Rule
    public Backend backend = new Backend();

    @Test
    public void detailsNewPhotoAndPrinterNames() throws Exception {
        // The login intent comes from LoginActivityTest, so the home starts as waiter 1 of
        // restaurant 1, the same ids the server rows and printer settings are looked up with
        // below.
        WaiterActivity home = Robolectric.buildActivity(WaiterActivity.class, WaiterHomeFragmentTest.login()).setup().get();
        ProfileFragment profile = profileTab(home);
        assertEquals("Wawan Waiter", text(home, R.id.text_full_name));
        assertEquals("waiter@resto.test", text(home, R.id.text_email));
        assertEquals("Male", text(home, R.id.text_gender));
        assertEquals("Warung Uji", text(home, R.id.text_resto));
        // The photo URL is filled in later than the text views, so the test polls for it rather
        // than asserting it at once.
        Backend.waitFor(() -> (ApiUrls.imageBaseUrl + "waiter1.jpg").equals(profile.photoUrl));

        // The dialog only appears once these permissions are granted, so they are set before the
        // button is tapped.
        shadowOf(home.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        home.findViewById(R.id.btnChangePhotoUser).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick(); // Gallery
        // The gallery intent may be started after the click returns, so the test waits for it
        // before taking it off the queue.
        Backend.waitFor(() -> shadowOf(home).peekNextStartedActivityForResult() != null);
        Intent gallery = shadowOf(home).getNextStartedActivityForResult().intent;
        // Feeds back a file Uri to a real PNG written by picture, which the cropper must be able
        // to decode.
        shadowOf(home).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture())));
        crop(home);
        // Once a crop result arrives, the button label switches to the upload state before any
        // upload has run.
        assertEquals("Uploading...", ((Button) home.findViewById(R.id.btnChangePhotoUser)).getText().toString());
        // The fragment only enqueues the upload; Robolectric records the service intent, and the
        // test starts the service itself.
        Intent upload = shadowOf(home.getApplication()).getNextStartedService();
        System.gc(); // the service keeps the app's upload delegate only weakly
        Robolectric.buildService(UploadService.class, upload).create().startCommand(0, 1);
        // Both conditions must hold: the server row for user 1 has a new path, and the button is
        // back to its idle label after the upload completes.
        Backend.waitFor(() -> !photoOfWaiter().equals("waiter1.jpg")
                && "Change Photo".equals(((Button) home.findViewById(R.id.btnChangePhotoUser)).getText().toString()));

        ProfileFragment again = profileTab(home); // shown again from the back-end
        // The reopened tab builds photoUrl as the image base URL plus the stored path, so it must
        // match the new server value.
        Backend.waitFor(() -> (ApiUrls.imageBaseUrl + photoOfWaiter()).equals(again.photoUrl));

        setPrinters(home, "Cashier-BT", "Kitchen-BT", "Waiter-BT", "Bar-BT");
        // Saving is polled through the local database because the bar printer is the last field to
        // arrive there.
        Backend.waitFor(() -> "Bar-BT".equals(new SpeedRestoDbHelper(home).getPrinterSettings("1").get("printer_bar")));
        Map<String, String> saved = new SpeedRestoDbHelper(home).getPrinterSettings("1");
        // Joining the three values with spaces checks cashier, kitchen and waiter printers in one
        // assertion; a wrong one shows in the message.
        assertEquals("Cashier-BT Kitchen-BT Waiter-BT", saved.get("printer_cashier") + " " + saved.get("printer_kitchen")
                + " " + saved.get("printer_waiters"));

        setPrinters(home, "Cashier-BT", "Kitchen-BT", "", ""); // two printers, no bar printer
        // Blank fields are stored as empty strings, replacing the earlier names rather than
        // keeping them.
        Backend.waitFor(() -> "".equals(new SpeedRestoDbHelper(home).getPrinterSettings("1").get("printer_bar")));
        assertEquals("Kitchen-BT", new SpeedRestoDbHelper(home).getPrinterSettings("1").get("printer_kitchen"));
    }

    @Test
    public void blockedRestaurantKeepsThePrinterNamesAndOffersACall() throws Exception {
        // Setting status "0" on the first restaurant before the activity is built means login
        // already sees it blocked.
        backend.server.rows("restaurants").get(0).put("status", "0");
        WaiterActivity home = Robolectric.buildActivity(WaiterActivity.class, WaiterHomeFragmentTest.login()).setup().get();
        profileTab(home);
        setPrinters(home, "Cashier-BT", "", "", "");
        // The warning is shown asynchronously, so the test waits until the latest dialog is an
        // AlertDialog whose message view carries this exact text.
        Backend.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().findViewById(android.R.id.message) != null
                && "Your subscription has ended, please call us.".equals(((TextView) ShadowDialog.getLatestDialog()
                .findViewById(android.R.id.message)).getText().toString()));
        AlertDialog warning = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Warning", ((TextView) warning.findViewById(R.id.alertTitle)).getText().toString());
        warning.getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // CALL
        Backend.waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
        Intent call = shadowOf(home).getNextStartedActivity();
        // Action and data are joined so that one assertion checks both the dial action and the
        // number.
        assertEquals(Intent.ACTION_DIAL + " tel:080000000000", call.getAction() + " " + call.getData());
        // The typed cashier name was never stored while the restaurant is blocked; the saved value
        // stays empty.
        assertEquals("", new SpeedRestoDbHelper(home).getPrinterSettings("1").get("printer_cashier"));

        // In the print-method dialog, the negative button picks Cloud and the positive button
        // picks Direct.
        home.findViewById(R.id.bt_print_method).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick(); // Cloud
        Backend.waitFor(() -> true);
        // Cloud print hides the printer name fields; the stored method value is 2 for Cloud and 1
        // for Direct.
        assertEquals(View.GONE, home.findViewById(R.id.container_print_setting).getVisibility());
        assertEquals(2, new LoginPrefs(home).getPrinterMethod());
        // Reopening the tab rebuilds the button label from LoginPrefs, which shows the choice
        // outlived the fragment.
        profileTab(home); // the choice is kept
        assertEquals("Cloud Print", ((Button) home.findViewById(R.id.bt_print_method)).getText().toString());
        home.findViewById(R.id.bt_print_method).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // Direct
        Backend.waitFor(() -> true);
        assertEquals(View.VISIBLE, home.findViewById(R.id.container_print_setting).getVisibility());
        assertEquals(1, new LoginPrefs(home).getPrinterMethod());
    }

    @Test
    public void cameraPhotoEditedProfileInstructionsAndSupport() throws Exception {
        WaiterActivity home = Robolectric.buildActivity(WaiterActivity.class, WaiterHomeFragmentTest.login()).setup().get();
        profileTab(home);
        // Android 13 and later never grant the write permission; the photo goes to the app's own files.
        shadowOf(home.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        // Registers a fake camera activity so that an ACTION_IMAGE_CAPTURE intent resolves on the
        // shadow package manager and the fragment can start it.
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.android.camera";
        camera.activityInfo.name = "Camera";
        shadowOf(home.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        // Tapping the profile image opens the same camera-or-gallery dialog as the change-photo
        // button.
        home.findViewById(R.id.profile_image).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // Camera
        Backend.waitFor(() -> shadowOf(home).peekNextStartedActivityForResult() != null);
        Intent shot = shadowOf(home).getNextStartedActivityForResult().intent;
        // The fragment passes its own output Uri in EXTRA_OUTPUT; only its last path segment is
        // used to locate the file under the app's external Pictures directory.
        Uri output = shot.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        File shotFile = new File(home.getExternalFilesDir(Environment.DIRECTORY_PICTURES), output.getLastPathSegment());
        try (OutputStream out = new FileOutputStream(shotFile)) { // the camera writes where the Uri points
            Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The result intent is null because a camera writing to EXTRA_OUTPUT returns no data; the
        // fragment has to read the file itself.
        shadowOf(home).receiveResult(shot, Activity.RESULT_OK, null);
        crop(home);
        Robolectric.buildService(UploadService.class, shadowOf(home.getApplication()).getNextStartedService())
                .create().startCommand(0, 1);
        Backend.waitFor(() -> !photoOfWaiter().equals("waiter1.jpg"));

        home.findViewById(R.id.btnEditProfile).performClick();
        // Edit profile is started for a result, so its intent is taken from the for-result queue
        // and later answered with receiveResult.
        Intent edit = shadowOf(home).getNextStartedActivityForResult().intent;
        HomeUserUpdateProfileActivity form = Robolectric.buildActivity(HomeUserUpdateProfileActivity.class, edit).setup().get();
        ((EditText) form.findViewById(R.id.etName)).setText("Wawan Baru");
        form.findViewById(R.id.btnSave).performClick();
        // Save posts to the server and finishes the form only when the reply arrives, so the test
        // waits for isFinishing before copying the result.
        Backend.waitFor(form::isFinishing);
        shadowOf(home).receiveResult(edit, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
        Backend.waitFor(() -> true);
        // The full name on the profile changes only after the form's result has been handed back
        // to the home.
        assertEquals("Wawan Baru", text(home, R.id.text_full_name));

        home.findViewById(R.id.btnInstruction).performClick();
        assertEquals("Instruction", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.alertTitle)).getText().toString());

        home.findViewById(R.id.support).performClick(); // no WhatsApp: its store page
        // Without the package installed, support opens a market: Uri for com.whatsapp.
        assertEquals("market://details?id=com.whatsapp", shadowOf(home).getNextStartedActivity().getData().toString());
        PackageInfo whatsApp = new PackageInfo();
        whatsApp.packageName = "com.whatsapp";
        // Once the package is installed, the next support tap opens a conversation component with
        // a jid extra instead of the store page.
        shadowOf(home.getPackageManager()).installPackage(whatsApp);
        home.findViewById(R.id.support).performClick();
        Intent chat = shadowOf(home).getNextStartedActivity();
        assertEquals("com.whatsapp.Conversation", chat.getComponent().getClassName());
        assertEquals("6280000000000@s.whatsapp.net", chat.getStringExtra("jid"));
    }

    @Test
    public void aPhotoThatCannotBeUploadedLetsAnotherBePicked() throws Exception {
        WaiterActivity home = Robolectric.buildActivity(WaiterActivity.class, WaiterHomeFragmentTest.login()).setup().get();
        ProfileFragment profile = profileTab(home);
        shadowOf(home.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // Calls the fragment's upload method directly with a bare relative name so that the upload
        // fails on the spot.
        profile.uploadPhoto("gone.png"); // a picked path the upload cannot read (neither a file path nor content://)
        Backend.settle();
        assertEquals("Change Photo", ((Button) home.findViewById(R.id.btnChangePhotoUser)).getText().toString());
        // After the failure the label and progress bar both return to idle, so a new pick can
        // start.
        assertEquals(View.GONE, home.findViewById(R.id.progressBar).getVisibility());
        home.findViewById(R.id.btnChangePhotoUser).performClick();
        // The next tap reopening the chooser dialog shows that the failed upload left no state
        // that blocks a new pick.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing()); // camera or gallery
    }

    /**
     * Taps the bottom navigation item and waits until the main_waiter container holds a
     * ProfileFragment whose view is inflated; a repeated call returns whichever fragment instance
     * is current.
     */
    static ProfileFragment profileTab(WaiterActivity home) {
        home.findViewById(R.id.navigation_profile).performClick();
        Backend.waitFor(() -> home.getSupportFragmentManager().findFragmentById(R.id.main_waiter) instanceof ProfileFragment
                && home.findViewById(R.id.text_full_name) != null);
        return (ProfileFragment) home.getSupportFragmentManager().findFragmentById(R.id.main_waiter);
    }

    /** Runs the crop screen the home started and hands its result back. */
    static void crop(WaiterActivity home) {
        // Consumes the next for-result intent, so it must follow the step that started the cropper
        // and nothing else in between.
        Intent crop = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(CropImageActivity.class.getName(), crop.getComponent().getClassName());
        // Builds the real cropper from that intent and waits for it to finish by itself; its
        // result code and data are then passed back unchanged.
        Activity cropper = Robolectric.buildActivity(CropImageActivity.class, crop).setup().get();
        Backend.waitFor(cropper::isFinishing);
        shadowOf(home).receiveResult(crop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
    }

    /**
     * Writes a 60 by 40 PNG to a new temporary file, so that each call returns a separate readable
     * image.
     */
    static File picture() throws Exception {
        File picture = File.createTempFile("photo", ".png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return picture;
    }

    /**
     * Scans the users rows for id_user "1" and returns its path_photo; it returns "" if that row
     * is missing, which also makes the "not waiter1.jpg" checks pass.
     */
    String photoOfWaiter() {
        for (Map<String, String> u : backend.server.rows("users")) {
            if ("1".equals(u.get("id_user"))) return u.get("path_photo");
        }
        return "";
    }

    /**
     * Fills all four printer fields, blank ones included, then taps save; the argument order is
     * cashier, kitchen, waiters, bar.
     */
    static void setPrinters(WaiterActivity home, String cashier, String kitchen, String waiters, String bar) {
        ((EditText) home.findViewById(R.id.etPrinterCashier)).setText(cashier);
        ((EditText) home.findViewById(R.id.etPrinterKitchen)).setText(kitchen);
        ((EditText) home.findViewById(R.id.etPrinterWaiters)).setText(waiters);
        ((EditText) home.findViewById(R.id.etPrinterBar)).setText(bar);
        home.findViewById(R.id.btnSaveDefaultPrinter).performClick();
    }

    /**
     * The view behind the id must be a TextView; its text is returned as a plain String.
     */
    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
