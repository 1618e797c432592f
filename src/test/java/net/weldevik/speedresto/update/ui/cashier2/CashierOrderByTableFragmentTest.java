/*
 * Checks that the by-table fragment and the unpaid-bills fragment each list every row once after
 * their views are rebuilt. Each fragment replaces the cashier home's content and loads its rows.
 * It is then detached and attached again, which rebuilds the view. The row list and the adapter
 * must still hold the same count, not a doubled one.
 */
package net.weldevik.speedresto.update.ui.cashier2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import net.weldevik.speedresto.Backend;
import net.weldevik.speedresto.R;
import net.weldevik.speedresto.update.ui.cashier.CashierActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.function.Supplier;

/** The open bills by table and the unpaid bills: a view made again loads each row once. */
@RunWith(RobolectricTestRunner.class)
public class CashierOrderByTableFragmentTest {
    @Rule
    public Backend backend = new Backend();

    @Test
    public void aRecreatedViewListsEachTableAndEachUnpaidBillOnce() throws Exception {
        CashierActivity home = CashierBillFragmentTest.cashierHome();
        CashierOrderByTableFragment byTable = CashierOrderByTableFragment.newInstance("1", "1");
        // The suppliers read the fragment's current fields after each rebuild, not references
        // taken beforehand.
        listsEachRowOnceWhenRecreated(home, byTable, () -> byTable.tables, () -> byTable.recyclerView);
        CashierUnpaidOrderFragment unpaid = CashierUnpaidOrderFragment.newInstance("1", "1");
        listsEachRowOnceWhenRecreated(home, unpaid, () -> unpaid.bills, () -> unpaid.recyclerView);
    }

    private static void listsEachRowOnceWhenRecreated(CashierActivity home, Fragment f, Supplier<List<?>> rows,
            Supplier<RecyclerView> list) {
        FragmentManager fm = home.getSupportFragmentManager();
        // commitNow runs the transaction at once, so the fragment's view exists before settle
        // waits for its load.
        fm.beginTransaction().replace(R.id.main_cashier, f).commitNow();
        Backend.settle();
        int loaded = rows.get().size();
        // At least one row must load, or an equal count after the rebuild would prove nothing.
        assertTrue(loaded > 0);

        fm.beginTransaction().detach(f).commitNow();
        // Detaching and then attaching destroys and recreates the view while keeping the same
        // fragment instance and its fields.
        fm.beginTransaction().attach(f).commitNow();
        Backend.settle();
        assertEquals(loaded, rows.get().size());
        // The backing list and the adapter must both still hold the first count.
        assertEquals(loaded, list.get().getAdapter().getItemCount());
    }
}
