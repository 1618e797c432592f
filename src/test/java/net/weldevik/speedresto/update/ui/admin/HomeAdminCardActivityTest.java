/*
 * A Robolectric test takes the owner's payment-card list through add, edit and delete against the
 * test backend. It then reads card_tax_service.php to show that the server list read by the pay
 * dialogs holds the same result. save fills and confirms whichever dialog is latest, so each call
 * must follow the click that opened that dialog.
 */
package net.weldevik.speedresto.update.ui.admin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import net.weldevik.speedresto.Backend;
import net.weldevik.speedresto.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** A7: the owner adds, edits and deletes payment cards; the cashier's card list follows. */
@RunWith(RobolectricTestRunner.class)
public class HomeAdminCardActivityTest {
    @Rule
    public Backend backend = new Backend();

    /** Fills the card dialog that is showing and presses SAVE (or the confirm dialog's yes). */
    static void save(String name, String charge) {
        // Takes the latest dialog, so it serves both the card form and the delete confirmation;
        // null skips a field, and the confirmation is given nulls because it has no fields.
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        if (name != null) ((EditText) d.findViewById(R.id.etCardName)).setText(name);
        if (charge != null) ((EditText) d.findViewById(R.id.etCharge)).setText(charge);
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void cardsAreAddedEditedAndDeleted() throws Exception {
        new HomeAdminCashierActivityTest().ownerIsSignedIn();
        HomeAdminCardActivity a = Robolectric.buildActivity(HomeAdminCardActivity.class).setup().get();
        // One card exists before the test adds any.
        Backend.waitFor(() -> a.cards.size() == 1);
        RecyclerView rv = a.findViewById(R.id.rv);

        a.findViewById(R.id.fab_add_card).performClick();
        save("Visa", "3");
        Backend.waitFor(() -> a.cards.size() == 2);

        // Row 1 is the card just added, menu item 0 is edit, and only the charge changes.
        HomeAdminCashierActivityTest.pick(rv, 1, 0); // Edit
        save(null, "2.5");
        Backend.waitFor(() -> a.cards.get(1).getCharge().equals("2.5"));

        // Row 0 is the card that was there from the start, and menu item 1 deletes it; save(null,
        // null) then only presses yes.
        HomeAdminCashierActivityTest.pick(rv, 0, 1); // Delete "Debit BCA"
        save(null, null);
        Backend.waitFor(() -> a.cards.size() == 1);

        // The pay dialogs read the same list.
        String cards = HomeAdminCashierActivityTest.post("card_tax_service.php", "id_resto=1");
        // Checks the raw JSON text, so the exact stored strings are compared, including a charge
        // of 2.5; the body serves as the failure message.
        assertTrue(cards, cards.contains("\"nama_kartu\":\"Visa\"") && cards.contains("\"charge\":\"2.5\""));
        assertTrue(cards, !cards.contains("Debit BCA"));
        assertEquals("Visa", a.cards.get(0).getName());
    }
}
