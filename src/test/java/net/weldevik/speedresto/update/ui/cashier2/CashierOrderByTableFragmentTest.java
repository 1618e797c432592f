package net.weldevik.speedresto.update.ui.cashier2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.fragment.app.FragmentManager;

import net.weldevik.speedresto.Backend;
import net.weldevik.speedresto.R;
import net.weldevik.speedresto.update.ui.cashier.CashierActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The open bills by table: a view made again loads each table once. */
@RunWith(RobolectricTestRunner.class)
public class CashierOrderByTableFragmentTest {
    @Rule
    public Backend backend = new Backend();

    @Test
    public void aRecreatedViewListsEachTableOnce() throws Exception {
        CashierActivity home = CashierBillFragmentTest.cashierHome();
        CashierOrderByTableFragment f = CashierOrderByTableFragment.newInstance("1", "1");
        FragmentManager fm = home.getSupportFragmentManager();
        fm.beginTransaction().replace(R.id.main_cashier, f).commitNow();
        Backend.settle();
        int tables = f.tables.size();
        assertTrue(tables > 0);

        fm.beginTransaction().detach(f).commitNow();
        fm.beginTransaction().attach(f).commitNow();
        Backend.settle();
        assertEquals(tables, f.tables.size());
        assertEquals(tables, f.recyclerView.getAdapter().getItemCount());
    }
}
