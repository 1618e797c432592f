/*
 * Tests the profile tab of the manager home: the details shown, the discount/tax/service form,
 * photo and logo uploads through a crop screen and the upload service, profile editing, and the
 * support link. It also checks that leaving the tab while requests are still pending causes no
 * failure, and that an accounting user gets a read-only tab. profileTab opens the tab and waits
 * for the percentages to load. cropAndUpload plays out the crop activity and then runs the upload
 * service that it started. server reads the saved values straight from the back end.
 */
package net.weldevik.speedresto.update.ui.cashier2;

import static net.weldevik.speedresto.update.ui.cashier2.AdminHomeFragmentTest.logIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;

import com.bumptech.glide.Glide;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import net.gotev.uploadservice.UploadService;
import net.weldevik.speedresto.Backend;
import net.weldevik.speedresto.R;
import net.weldevik.speedresto.update.ui.LoginActivity;
import net.weldevik.speedresto.update.ui.admin.AdminActivity;
import net.weldevik.speedresto.update.ui.admin.HomeAdminUpdateProfileActivity;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

/** A5: the owner's Profile tab: details, discount/tax/service, photo and logo upload, edit profile, support. */
@RunWith(RobolectricTestRunner.class)
public class AdminProfileFragmentTest {
    @Rule
    public Backend backend = new Backend();

    final Application app = RuntimeEnvironment.getApplication();

    /**
     * Runs every task queued on the main looper, so that posted work such as fragment transactions
     * takes effect before the next step.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the Profile tab of the manager home and waits for its percentages. */
    public static AdminProfileFragment profileTab(AdminActivity admin) {
        ((BottomNavigationView) admin.findViewById(R.id.navigation)).setSelectedItemId(R.id.navigation_profile);
        idle();
        AdminProfileFragment f = (AdminProfileFragment) admin.getSupportFragmentManager().findFragmentById(R.id.main_admin);
        // Waits for the tax field to fill, which shows that the percentages have been loaded from
        // the server.
        Backend.waitFor(() -> !f.taxEdit.getText().toString().isEmpty());
        return f;
    }

    static String post(String path, String query) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("speedresto.api") + path).openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(query.getBytes("UTF-8"));
        try (Scanner s = new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A")) {
            return s.next();
        }
    }

    static JSONObject server(String path, String query, String key) throws Exception {
        return new JSONObject(post(path, query)).getJSONObject(key);
    }

    /** A picture file as a camera or the gallery would leave it. */
    static void picture(File file, int color) throws Exception {
        // A 160 by 120 bitmap in one flat colour; PNG is lossless, so the quality argument of 100
        // has no effect.
        Bitmap b = Bitmap.createBitmap(160, 120, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** Runs the crop screen the app started and hands its result back; then runs the started upload. */
    static void cropAndUpload(AdminActivity admin) {
        // The crop screen must be the activity started for a result; it runs until it finishes,
        // and its code and data go back to the admin under the same intent.
        ShadowActivity.IntentForResult crop = shadowOf(admin).getNextStartedActivityForResult();
        assertEquals(CropImageActivity.class.getName(), crop.intent.getComponent().getClassName());
        CropImageActivity c = Robolectric.buildActivity(CropImageActivity.class, crop.intent).setup().get();
        Backend.waitFor(c::isFinishing);
        shadowOf(admin).receiveResult(crop.intent, shadowOf(c).getResultCode(), shadowOf(c).getResultIntent());
        // Cropping must have started the upload service, which is then created and given one start
        // command by hand.
        Intent upload = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(UploadService.class.getName(), upload.getComponent().getClassName());
        System.gc(); // the service keeps the app's upload delegate only weakly
        Robolectric.buildService(UploadService.class, upload).create().startCommand(0, 1);
    }

    @Test
    public void ownerKeepsTheRestaurantProfile() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        ComponentName camera = new ComponentName("com.example.camera", "com.example.camera.Capture");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(camera);
        IntentFilter capture = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        capture.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(camera, capture);

        AdminActivity admin = logIn("owner@resto.test", "owner123");
        AdminProfileFragment f = profileTab(admin);
        // The tab starts with discount 0, tax 10 and service 5.
        assertEquals("Warung Uji Owner owner@resto.test 081234567890 0 10 5", String.join(" ",
                f.fullNameText.getText(), f.ownerRoleText.getText(), f.emailText.getText(), f.phoneText.getText(),
                f.discountEdit.getText(), f.taxEdit.getText(), f.serviceEdit.getText()));

        f.discountEdit.setText("5");
        f.taxEdit.setText("11");
        // The padded value is saved trimmed as "100", and 100 itself is accepted as the upper
        // bound.
        f.serviceEdit.setText(" 100 ");
        f.saveDiscountButton.performClick();
        Backend.waitFor(() -> "Saved".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("100", f.serviceEdit.getText().toString());
        assertEquals("{\"disc\":\"5\",\"tax\":\"11\",\"service\":\"100\"}",
                server("get_discount.php", "id_resto=1", "info").toString());

        // Photo from the camera, cropped, uploaded.
        f.changePhotoButton.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // Camera
        idle();
        ShadowActivity.IntentForResult shot = shadowOf(admin).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.intent.getAction());
        // Writes the picture to the path the picker handed to the camera, as a camera would, then
        // returns RESULT_OK without data.
        picture(new File(f.imagePicker.getImagePath()), Color.RED);
        shadowOf(admin).receiveResult(shot.intent, Activity.RESULT_OK, null);
        cropAndUpload(admin);
        Backend.waitFor(() -> !f.uploadingPhoto);
        // The button label returns to "Change Photo" once the upload has ended.
        assertEquals("Change Photo", f.changePhotoButton.getText().toString());
        String photo = server("get_profile_photo.php", "email=owner%40resto.test", "user").getString("path_photo");
        // The server names the stored file upload_ followed by digits, and the logo below must get
        // a different name.
        assertTrue(photo, photo.matches("upload_\\d+\\.jpg"));

        // Logo from the gallery after its rules, cropped, uploaded.
        f.changeLogoButton.performClick();
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        ShadowActivity.IntentForResult gallery = shadowOf(admin).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, gallery.intent.getAction());
        File picked = new File(app.getCacheDir(), "logo.png");
        picture(picked, Color.BLACK);
        // Unlike the camera path, the gallery result carries the picked file as its data Uri.
        shadowOf(admin).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        cropAndUpload(admin);
        Backend.waitFor(() -> !f.uploadingLogo);
        String logo = server("get_profile_photo.php", "email=owner%40resto.test", "user").getString("logo");
        assertTrue(logo, logo.matches("upload_\\d+\\.jpg") && !logo.equals(photo));

        // Edit profile, then the tab shows the new details.
        f.editProfileButton.performClick();
        Intent edit = shadowOf(admin).getNextStartedActivity();
        assertEquals(HomeAdminUpdateProfileActivity.class.getName(), edit.getComponent().getClassName());
        HomeAdminUpdateProfileActivity form = Robolectric.buildActivity(HomeAdminUpdateProfileActivity.class, edit).setup().get();
        ((EditText) form.findViewById(R.id.etName)).setText("Warung Baru");
        ((EditText) form.findViewById(R.id.etPhone)).setText("0899");
        form.findViewById(R.id.btnSaveProfile).performClick();
        Backend.waitFor(form::isFinishing);
        // The form's result code is passed back to the admin; after idle, the tab shows the new
        // name and phone.
        shadowOf(admin).receiveResult(edit, shadowOf(form).getResultCode(), null);
        idle();
        assertEquals("Warung Baru 0899", f.fullNameText.getText() + " " + f.phoneText.getText());

        // Support: WhatsApp is not installed, so its store page opens.
        admin.findViewById(R.id.support).performClick();
        assertEquals("WhatsApp not Installed", ShadowToast.getTextOfLatestToast());
        // Because the messaging app is not installed, a toast is shown and its store page is
        // opened instead.
        assertEquals("market://details?id=com.whatsapp", shadowOf(admin).getNextStartedActivity().getDataString());
    }

    @Test
    public void leavingTheProfileBeforeItsPhotoArrivesIsQuiet() throws Exception {
        AdminActivity admin = logIn("owner@resto.test", "owner123");
        BottomNavigationView nav = admin.findViewById(R.id.navigation);
        nav.setSelectedItemId(R.id.navigation_profile);
        // Opening the tab sends its requests; switching back before they return must leave the
        // home fragment in place without any failure.
        admin.getSupportFragmentManager().executePendingTransactions(); // its requests are sent
        nav.setSelectedItemId(R.id.navigation_dashboard);
        admin.getSupportFragmentManager().executePendingTransactions(); // and the tab left before they return
        Backend.settle();
        assertTrue(admin.getSupportFragmentManager().findFragmentById(R.id.main_admin) instanceof AdminHomeFragment);

        // A photo upload that ends after the tab is left.
        File picked = new File(app.getCacheDir(), "me.png");
        picture(picked, Color.RED);
        // Starts a photo upload from the tab, then leaves the tab before the upload service runs;
        // the wait ends when no upload task remains.
        profileTab(admin).uploadProfilePhoto(picked.getPath());
        nav.setSelectedItemId(R.id.navigation_dashboard);
        admin.getSupportFragmentManager().executePendingTransactions();
        Robolectric.buildService(UploadService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        Backend.waitFor(() -> UploadService.getTaskList().isEmpty());

        // The photo's name came while the tab was shown; the picture fails only after it is left.
        backend.server.rows("restaurants").get(0).put("path_photo", "owner.png");
        // Paused image requests keep the picture from loading until after the tab has been left
        // and the server stopped.
        Glide.with(admin).pauseRequests();
        AdminProfileFragment f = profileTab(admin);
        Backend.settle();
        nav.setSelectedItemId(R.id.navigation_dashboard);
        admin.getSupportFragmentManager().executePendingTransactions();
        backend.server.stop();
        Glide.with(admin).resumeRequests();
        // With the server stopped the picture load fails, and the view still receives the error
        // drawable.
        Backend.waitFor(() -> f.profileImage.getDrawable() != null); // the error picture
    }

    @Test
    public void percentagesOver100OrEmptyAreRefusedAndAccountingOnlyReads() throws Exception {
        AdminActivity admin = logIn("owner@resto.test", "owner123");
        AdminProfileFragment f = profileTab(admin);
        f.taxEdit.setText("101");
        f.saveDiscountButton.performClick();
        // A value above 100 is refused with a toast.
        assertEquals("Maximum discount, tax, and service is 100%.", ShadowToast.getTextOfLatestToast());
        f.taxEdit.setText("12");
        f.discountEdit.setText("");
        f.saveDiscountButton.performClick();
        assertEquals("Discount, Tax, Service can not be empty.", ShadowToast.getTextOfLatestToast());
        // Both refused saves left the server's tax at 10.
        assertEquals("10", server("get_discount.php", "id_resto=1", "info").getString("tax"));

        admin.findViewById(R.id.btnLogout).performClick();
        // Logout starts the login screen.
        assertEquals(LoginActivity.class.getName(), shadowOf(admin).getNextStartedActivity().getComponent().getClassName());
        AdminActivity accounting = logIn("accounting@resto.test", "account123");
        AdminProfileFragment g = profileTab(accounting);
        assertEquals("Ani Accounting (Accounting)", g.ownerRoleText.getText().toString());
        // For the accounting user, every editing and management control is hidden and the tax
        // field cannot take focus.
        for (View hidden : new View[]{g.saveDiscountButton, g.changePhotoButton, g.changeLogoButton, g.editProfileButton,
                g.manageUserButton, g.cashierButton, g.cardButton}) {
            assertEquals(View.GONE, hidden.getVisibility());
        }
        assertFalse(g.taxEdit.isFocusable());
        g.logoImage.performClick(); // nothing to pick
        // Tapping the logo must not show an appcompat picker dialog.
        assertFalse(ShadowDialog.getLatestDialog() instanceof androidx.appcompat.app.AlertDialog
                && ShadowDialog.getLatestDialog().isShowing());
    }
}
