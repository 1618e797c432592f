/*
 * Drives the menu add form with the owner signed in and one extra category written to SQLite,
 * pressing the add button after each field is filled and reading the newest toast. The form checks
 * name, price, description and category in that order, so a press only reaches the next message
 * once every earlier field passes. With all fields filled, the back-end refuses the chosen
 * category, the form stays open and the server holds no menu named Soup.
 */
package net.weldevik.speedresto.update.ui.admin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import net.weldevik.speedresto.Backend;
import net.weldevik.speedresto.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** A1 rules: the add form asks for name, a whole price, description and category; the back-end's refusal is shown. */
@RunWith(RobolectricTestRunner.class)
public class HomeAdminMenuAddActivityTest {
    @Rule
    public Backend backend = new Backend();

    /**
     * Clicks the add button and returns the newest toast's text; if the click shows no toast, the
     * earlier message comes back.
     */
    private static String press(HomeAdminMenuAddActivity f) {
        f.findViewById(R.id.btnAddMenu).performClick();
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void addFormAsksForEachFieldAndShowsTheRefusal() throws Exception {
        new HomeAdminCashierActivityTest().ownerIsSignedIn();
        new net.weldevik.speedresto.update.helper.SpeedRestoDbHelper(org.robolectric.RuntimeEnvironment.getApplication())
                .insertCategory(category());
        HomeAdminMenuAddActivity f = Robolectric.buildActivity(HomeAdminMenuAddActivity.class).setup().get();

        assertEquals("Please enter menu names!", press(f));
        AdminMenuTabTest.fill(f, R.id.name, "Soup");
        assertEquals("Please enter menu prices!", press(f));
        AdminMenuTabTest.fill(f, R.id.price, "12.5");
        // The price must parse as a whole int: a decimal gets the same refusal as an empty field,
        // and so does the next value, which an int cannot hold.
        assertEquals("Please enter menu prices!", press(f));
        AdminMenuTabTest.fill(f, R.id.price, "3000000000"); // past an int
        assertEquals("Please enter menu prices!", press(f));
        AdminMenuTabTest.fill(f, R.id.price, "12000");
        assertEquals("Please enter menu descriptions!", press(f));
        AdminMenuTabTest.fill(f, R.id.etDescription, "Chicken soup");
        assertEquals("Please select category", press(f));

        f.findViewById(R.id.bt_category).performClick();
        // Picks the first listed category. The refusal now comes back from the back-end later, so
        // the test waits for that toast instead of reading it right away.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        f.findViewById(R.id.btnAddMenu).performClick();
        Backend.waitFor(() -> "Choose a category of this restaurant".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(f.isFinishing());
        assertNull(AdminMenuTabTest.server("Soup"));
    }

    /**
     * Builds a visible category whose index the restaurant on the back-end does not own, so a menu
     * filed under it is refused.
     */
    private static app.model2.Category category() {
        app.model2.Category food = new app.model2.Category();
        food.setIndex(9); // not one of the restaurant's
        food.setLabel("Food");
        food.setSize(1);
        return food;
    }
}
