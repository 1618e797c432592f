/*
 * Tests the waiter's menu picker: a category tab far from the current one can be opened, and a
 * forced reload shows menus inserted into SQLite after the picker opened. The test adds an empty
 * Snacks category and opens the picker. It then copies Fried Rice under a new id in the same
 * category and marks the original unavailable, which reloads the first page, so the copy shows up
 * there. Next it opens the last tab, whose page is empty. It adds a menu to that category and
 * calls updateData with its last argument true. The empty view must then give way to a list with
 * exactly that one item.
 */
package net.weldevik.speedresto.update.ui.cashier2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.PopupMenu;

import com.google.android.material.tabs.TabLayout;

import app.model2.MenuEntry;
import app.model2.Category;

import net.weldevik.speedresto.Backend;
import net.weldevik.speedresto.R;
import net.weldevik.speedresto.update.helper.SpeedRestoDbHelper;
import net.weldevik.speedresto.update.ui.waiter.SelectMenu;
import net.weldevik.speedresto.update.ui.waiter.WaiterActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPopupMenu;

/** A category page of the menu picker: a far tab opens, and a forced reload shows the menus SQLite holds now. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h1400dp")
public class MenuListFragmentTest {
    @Rule
    public Backend backend = new Backend();

    @Test
    public void aForcedReloadShowsMenusAddedSinceAlsoOnAPageThatWasEmpty() {
        WaiterActivity home = Robolectric.buildActivity(WaiterActivity.class, WaiterHomeFragmentTest.login()).setup().get();
        SpeedRestoDbHelper db = new SpeedRestoDbHelper(home);
        // Waits until SQLite holds all seven seeded menus, then settles the rest of the back-end's
        // work.
        Backend.waitFor(() -> db.getMenus("", 0, "").size() == 7);
        Backend.settle();
        Category snacks = new Category(); // a fourth category, with no menu yet
        snacks.setIndex(9);
        snacks.setLabel("Snacks");
        snacks.setSize(1);
        // Snacks is inserted before the picker opens, so the pager builds a page for it.
        db.insertCategory(snacks);
        SelectMenu menu = Robolectric.buildActivity(SelectMenu.class).setup().get();
        MenuPagerFragment pager = (MenuPagerFragment) menu.getSupportFragmentManager().findFragmentById(R.id.main_select_menu);
        MenuListFragment first = pager.menuFragments.get(0);
        // Looks up the Fried Rice card on the first page before its item count is read.
        WaiterHomeFragmentTest.cardOf(menu, "Fried Rice");
        int shown = first.adapter.getItemCount();

        copy(db, "Fried Rice", 98, "Fried Rice Special", "1"); // reaches SQLite while the picker is open
        WaiterHomeFragmentTest.cardOf(menu, "Fried Rice").performLongClick(); // marking it unavailable reloads the page
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.set_unavailable));
        Backend.settle();
        // The reload from marking Fried Rice unavailable also picks up the copy: one item more
        // than before.
        assertEquals(shown + 1, first.adapter.getItemCount());

        TabLayout tabs = menu.findViewById(R.id.tab);
        tabs.getTabAt(tabs.getTabCount() - 1).select(); // Snacks, three tabs away
        shadowOf(Looper.getMainLooper()).idle();
        MenuListFragment last = pager.menuFragments.get(tabs.getTabCount() - 1);
        // The Snacks page has no menu yet, so its empty view is showing.
        assertEquals(View.VISIBLE, last.emptyView.getVisibility());
        // Peanuts is put in category 9, the index given to Snacks.
        copy(db, "Fried Rice", 97, "Peanuts", "9");
        // The final true makes this a forced reload, which must refresh the Snacks page even
        // though it was empty.
        pager.updateData("", 1, true);
        assertEquals(View.VISIBLE, last.recyclerView.getVisibility());
        assertEquals(View.GONE, last.emptyView.getVisibility());
        // A list that was empty when created must get a layout manager as well as its adapter
        // before it can show the new item.
        assertNotNull(last.recyclerView.getLayoutManager());
        assertEquals(1, last.recyclerView.getAdapter().getItemCount());
    }

    /**
     * Reads the first menu matching the name, gives it a new id, name and category, and inserts it
     * as a new row, so the original stays.
     */
    private static void copy(SpeedRestoDbHelper db, String name, int id, String newName, String category) {
        MenuEntry m = db.getMenus("", 0, name).get(0);
        m.setId(id);
        m.setName(newName);
        m.setCategoryId(category);
        db.insertMenu(m);
    }
}
