package net.weldevik.speedresto.update.ui.admin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import net.weldevik.speedresto.Backend;
import net.weldevik.speedresto.R;
import net.weldevik.speedresto.update.helper.SpeedRestoDbHelper;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** A2: the owner adds a category, then renames and hides one; server, SQLite and the result follow. */
@RunWith(RobolectricTestRunner.class)
public class ManageCategoryActivityTest {
    @Rule
    public Backend backend = new Backend();

    /** Asks the stand-in directly, as a second client would. */
    static String post(String path, String query) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("speedresto.api") + path).openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(query.getBytes("UTF-8"));
        }
        try (Scanner s = new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A")) {
            return s.next();
        }
    }

    @Test
    public void categoriesAreAddedRenamedAndHidden() throws Exception {
        new SpeedRestoDbHelper(RuntimeEnvironment.getApplication()).insertAdmin("Warung Uji", "owner@resto.test", "1",
                "2024-01-01 09:00:00", "null", "Jl. Contoh", "resto.jpg", "0812", "warung", "warunguji", "warunguji", "logo.png");
        ManageCategoryActivity a = Robolectric.buildActivity(ManageCategoryActivity.class).setup().get();
        SpeedRestoDbHelper db = new SpeedRestoDbHelper(a);
        Backend.waitFor(() -> db.getCategories().size() == 3);

        a.findViewById(R.id.btn_add_category).performClick();
        AlertDialog add = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) add.findViewById(R.id.et_category_name)).setText("Snacks");
        add.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Backend.waitFor(() -> db.getCategories().size() == 4);
        assertEquals("Snacks", db.getCategories().get(3).getLabel());

        RecyclerView rv = a.findViewById(R.id.rv_category);
        rv.measure(0, 0);
        rv.layout(0, 0, 1000, 2000);
        rv.findViewHolderForAdapterPosition(0).itemView.performClick(); // "Food"
        AlertDialog edit = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) edit.findViewById(R.id.et_category_name)).setText("Meals");
        ((CheckBox) edit.findViewById(R.id.cb_category_hidden)).setChecked(true);
        edit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Backend.waitFor(() -> db.getCategories().get(0).getLabel().equals("Meals"));
        assertEquals(0, db.getCategories().get(0).getSize());

        String list = post("list_category.php", "id_resto=1");
        assertTrue(list, list.contains("\"kategori\":\"Meals\",\"id_kategori\":1,\"status\":0"));
        assertTrue(list, list.contains("Snacks"));
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
    }
}
