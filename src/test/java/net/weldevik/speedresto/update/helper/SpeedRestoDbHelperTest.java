/*
 * Checks the local SQLite helper's menu table. Three menu entries go in, one of them with a promo.
 * The test reads them back filtered by category, by a name keyword, or by both, checks that the
 * promo fields come back whole, and then checks that deleteMenus leaves nothing.
 */
package net.weldevik.speedresto.update.helper;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import app.model2.MenuEntry;

@RunWith(RobolectricTestRunner.class)
public class SpeedRestoDbHelperTest {

    /**
     * Fixes the promo window and the availability for every entry, so only the id, name, price,
     * category and promo price and status vary between the three inserted rows.
     */
    private static MenuEntry menu(int id, String name, int price, String category, int promoPrice, String promoStatus) {
        MenuEntry m = new MenuEntry();
        m.setId(id);
        m.setName(name);
        m.setPrice(price);
        m.setCategoryId(category);
        m.setPromoPrice(promoPrice);
        m.setPromoStatus(promoStatus);
        m.setPromoStartDate("2026-12-01");
        m.setPromoEndDate("2026-12-31");
        m.setPromoStartTime("10:00");
        m.setPromoEndTime("22:00");
        m.setAvailability("A");
        return m;
    }

    @Test
    public void menusComeBackByCategoryAndNameFilterWithTheirPromo() {
        SpeedRestoDbHelper db = new SpeedRestoDbHelper(RuntimeEnvironment.getApplication());
        db.insertMenu(menu(1, "Nasi Goreng", 25000, "1", 20000, "1"));
        db.insertMenu(menu(2, "Mie Goreng", 22000, "1", 0, "0"));
        db.insertMenu(menu(3, "Es Teh", 5000, "2", 0, "0"));

        // Expects the entry inserted second first in the result, so the order does not follow
        // insertion or id; the promo entry is therefore read at index 1.
        List<MenuEntry> food = db.getMenus("1", 2, "");
        assertEquals(2, food.size());
        assertEquals("Mie Goreng", food.get(0).getName());
        MenuEntry promo = food.get(1);
        assertEquals(20000, promo.getPromoPrice());
        assertEquals("1", promo.getPromoStatus());
        assertEquals("2026-12-01", promo.getPromoStartDate());
        assertEquals("22:00", promo.getPromoEndTime());

        // An empty category means every category; the lower-case keyword matches both names
        // containing "Goreng", so the name match is expected to ignore case.
        List<MenuEntry> found = db.getMenus("", 0, "goreng");
        assertEquals(2, found.size());
        // Category and keyword narrow together: category "2" holds only the drink, which does not
        // match the keyword, so zero rows come back.
        assertEquals(0, db.getMenus("2", 0, "goreng").size());

        // After the delete, an unfiltered query (empty category and keyword) must return nothing.
        db.deleteMenus();
        assertEquals(0, db.getMenus("", 0, "").size());
    }
}
