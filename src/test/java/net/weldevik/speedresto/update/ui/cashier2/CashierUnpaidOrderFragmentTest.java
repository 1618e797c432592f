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

/** The unpaid bills: a view made again lists each bill once. */
@RunWith(RobolectricTestRunner.class)
public class CashierUnpaidOrderFragmentTest {
    @Rule
    public Backend backend = new Backend();

    @Test
    public void aRecreatedViewListsEachBillOnce() throws Exception {
        CashierActivity home = CashierBillFragmentTest.cashierHome();
        CashierUnpaidOrderFragment f = CashierUnpaidOrderFragment.newInstance("1", "1");
        FragmentManager fm = home.getSupportFragmentManager();
        fm.beginTransaction().replace(R.id.main_cashier, f).commitNow();
        Backend.settle();
        int bills = f.bills.size();
        assertTrue(bills > 0);

        fm.beginTransaction().detach(f).commitNow();
        fm.beginTransaction().attach(f).commitNow();
        Backend.settle();
        assertEquals(bills, f.bills.size());
        assertEquals(bills, f.recyclerView.getAdapter().getItemCount());
    }
}
