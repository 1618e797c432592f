/*
 * Lists cashier bills as cards from card_view_transaction_cashier, each showing the table number,
 * the total formatted with German separators, a reworded date and the waiter. A long press on a
 * card opens a popup built from menu_set_unpaid. Choosing its item hands the row to the hosting
 * screen, either directly as a CashierTransaction or as a menu item whose order is the row's
 * position. The adapter passes its context and its bill list to every holder for that hand-off, so
 * positions index the same rows.
 */
package app.transaction.cashier;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.List;
import java.util.Locale;

import net.weldevik.speedresto.R;
import net.weldevik.speedresto.update.ui.cashier.CashierActivity;
import net.weldevik.speedresto.update.ui.cashier.HomeCashierActivity;

public class CashierAdapter extends RecyclerView.Adapter<CashierAdapter.CashierViewHolder>{

    public List<CashierTransaction> bills;
    private Context context;
    /**
     * GERMAN symbols group digits with dots and use a comma for decimals, and the pattern keeps at
     * most two decimals and drops trailing zeros: 1234567.5 prints as 1.234.567,5 and 1500.0
     * prints as 1.500.
     */
    DecimalFormat format = new DecimalFormat("#,###.##",new DecimalFormatSymbols(Locale.GERMAN));

    public CashierAdapter(Context context, List<CashierTransaction> bills){
        this.context = context;
        this.bills = bills;
    }

    @Override
    public int getItemCount() {
        return bills.size();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    /**
     * Expects the pattern YYYY-MM-DD hh:mm:ss, with a space between date and time; seconds and
     * anything after them are dropped. Day and year are copied as written, so a leading zero
     * stays, and only the month becomes an English name. A string with no space, or with too few
     * dash or colon parts, throws ArrayIndexOutOfBoundsException, and a non-numeric month throws
     * NumberFormatException.
     */
    private String formatDate(String date) {

        String[] dateAndTime = date.split(" ");

        String[] justDate = dateAndTime[0].split("-");
        String[] justTime = dateAndTime[1].split(":");
        String day = justDate[2];
        String month = justDate[1];
        String year = justDate[0];

        String hour = justTime[0];
        String minute = justTime[1];

        // Parsing makes 03 and 3 both give March. A number outside 1 to 12 matches no case, so the
        // month keeps its original digits.
        switch (Integer.parseInt(justDate[1])){
            case 1 :
                month = "January";
                break;
            case 2 :
                month = "February";
                break;
            case 3 :
                month = "March";
                break;
            case 4 :
                month = "April";
                break;
            case 5 :
                month = "May";
                break;
            case 6 :
                month = "June";
                break;
            case 7 :
                month = "July";
                break;
            case 8 :
                month = "August";
                break;
            case 9 :
                month = "September";
                break;
            case 10 :
                month = "October";
                break;
            case 11 :
                month = "November";
                break;
            case 12 :
                month = "December";
                break;
        }

        return day + " " + month + " " + year + " (" + hour + ":" + minute + ")";
    }

    /* onBindViewHolder digunakan untuk mengatur elemen UI
     dan menyetel konten sesuai dengan posisi di RecyclerView*/
    @Override
    public void onBindViewHolder(CashierViewHolder cashierViewHolder, int i) {

        String totalRp = format.format(this.bills.get(i).getTotal());
        cashierViewHolder.tableNo.setText(this.bills.get(i).getTableNo());
        cashierViewHolder.billTotal.setText(totalRp);
        cashierViewHolder.date.setText(formatDate(this.bills.get(i).getDate()));
        cashierViewHolder.waiter.setText(this.bills.get(i).getWaiter());

    }

    @Override
    public CashierViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // LayoutInflater java class mensintesis tata letak
        // berdasarkan ID resource dari XML dan membuat instance
        // tampilan yang sesuai untuk digunakan dalam aktivitas
        Context context = parent.getContext();
        LayoutInflater inf = LayoutInflater.from(context);
        View view = inf.inflate(R.layout.card_view_transaction_cashier, parent, false);
        // The holder gets the adapter's context, not the parent's, because the popup listener
        // tests it against the two cashier activity classes. The local context only serves the
        // inflater.
        return new CashierViewHolder(view, this.context,this.bills);
    }

    public static class CashierViewHolder extends RecyclerView.ViewHolder {


        TextView tableNo, billTotal, date, waiter;


        CashierViewHolder(View itemView, final Context context, final List<CashierTransaction> items) {
            super(itemView);
            CardView card = (CardView) itemView.findViewById(R.id.cv);
            tableNo = (TextView) itemView.findViewById(R.id.text_noTable);
            billTotal = (TextView) itemView.findViewById(R.id.text_bill);
            date = (TextView) itemView.findViewById(R.id.text_tgl);
            waiter = (TextView) itemView.findViewById(R.id.tv_waiter);
            // Made visible once when the holder is built; binding only changes its text.
            waiter.setVisibility(View.VISIBLE);

            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {

                    // A new popup is built on each long press, anchored to the pressed card and
                    // created with the adapter's context.
                    PopupMenu popup = new PopupMenu(context, itemView);
                    MenuInflater inflater = popup.getMenuInflater();
                    inflater.inflate(R.menu.menu_set_unpaid, popup.getMenu());
                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            // Only a CashierActivity or HomeCashierActivity gets the confirmation.
                            // getAdapterPosition() is read at click time, so it gives the row's
                            // current position, not the one it had when bound.
                            if(context instanceof CashierActivity) {
                                ((CashierActivity) context).confirmUnpaid(items.get(getAdapterPosition()));
                            } else if(context instanceof HomeCashierActivity) {
                                // That screen's own confirmation reads the row from the item's order.
                                ((HomeCashierActivity) context).onContextItemSelected(popup.getMenu().add(0,
                                        R.id.pilihan_unpaid_transaction_cashier, getAdapterPosition(), item.getTitle()));
                            }

                            return true;
                        }
                    });
                    popup.show();

                    // Returning false leaves the long click unconsumed, so the view's default
                    // long-press handling can still run after the popup is shown.
                    return false;
                }
            });

        }



    }

}
