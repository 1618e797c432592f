/*
 * Lists bills in a RecyclerView as cards with table number, total and a readable date, using
 * BillItem as the row data. A tap, when the host is HomeCashierAddBillActivity, copies every field
 * of the row into that activity's insertBill along with the row index. A long-press opens a popup
 * menu whose selection is forwarded to CashierActivity or HomeCashierActivity to remove the bill
 * at the holder's current position. The adapter, holders and nested listeners all share the
 * adapter's list and context.
 */
package app.cashier.bill;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import java.text.NumberFormat;
import java.util.List;
import java.util.Locale;

import net.weldevik.speedresto.R;
import net.weldevik.speedresto.update.ui.cashier.CashierActivity;
import net.weldevik.speedresto.update.ui.cashier.HomeCashierActivity;
import net.weldevik.speedresto.update.ui.cashier.HomeCashierAddBillActivity;

public class BillAddAdapter extends RecyclerView.Adapter<BillAddAdapter.BillViewHolder> {
    private Context context;
    public List<BillItem> items;

    public BillAddAdapter(Context mContext, List<BillItem> items) {
        this.context = mContext;
        this.items = items;
    }

    // Turns "yyyy-MM-dd HH:mm..." into "dd Month yyyy (HH:mm)"
    private String formatBillDate(String rawDate){
        // Expects a space between date and time; a string with no space makes the
        // fragmentDateAndTime[1] lookup throw, and a missing "-" or ":" part fails the same way.
        String[] fragmentDateAndTime = rawDate.split(" ");
        String[] fragmentDate = fragmentDateAndTime[0].split("-");
        String[] fragmentTime = fragmentDateAndTime[1].split(":");
        String dateString = fragmentDate[2];
        String monthString = fragmentDate[1];
        String yearString = fragmentDate[0];
        String hourString = fragmentTime[0];
        String minuteString = fragmentTime[1];
        // The month digits are parsed as an int, so "03" becomes 3 and then "March"; a number
        // outside 1 to 12 leaves the original digits in place, and non-numeric text throws.
        switch (Integer.parseInt(fragmentDate[1])){
            case 1: monthString = "January"; break;
            case 2: monthString = "February"; break;
            case 3: monthString = "March"; break;
            case 4: monthString = "April"; break;
            case 5: monthString = "May"; break;
            case 6: monthString = "June"; break;
            case 7: monthString = "July"; break;
            case 8: monthString = "August"; break;
            case 9: monthString = "September"; break;
            case 10: monthString = "October"; break;
            case 11: monthString = "November"; break;
            case 12: monthString = "December"; break;
        }
        // Only hours and minutes are kept; any seconds after the second colon are dropped.
        return dateString+" "+monthString+" "+yearString+" ("+hourString+":"+minuteString+")";
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public void onBindViewHolder(BillViewHolder billViewHolder, int i) {
        // The double total is grouped German style, so 125000.5 shows as "125.000,5".
        String total = NumberFormat.getNumberInstance(Locale.GERMAN).format(items.get(i).getTotal());
        billViewHolder.tableView.setText(items.get(i).getTableNo());
        billViewHolder.totalView.setText(total);
        billViewHolder.dateView.setText(formatBillDate(items.get(i).getDate()));
    }

    @Override
    public BillViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.card_view_add_bill_cashier, viewGroup,false);
        BillViewHolder holder = new BillViewHolder(v, context,items);
        return holder;
    }

    public static class BillViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        Context context;
        List<BillItem> items;
        CardView cardView;
        TextView tableView, totalView, dateView;

        BillViewHolder(View itemView, Context ctx, List<BillItem> items) {
            super(itemView);
            context = ctx;
            this.items = items;
            // The view ids come from card_view_add_bill_cashier, the layout inflated in
            // onCreateViewHolder.
            cardView = itemView.findViewById(R.id.cv);
            tableView = itemView.findViewById(R.id.text_noTable);
            totalView = itemView.findViewById(R.id.grand_bill);
            dateView = itemView.findViewById(R.id.text_tgl);
            // Long-press opens the remove menu; a tap adds the bill in HomeCashierAddBillActivity.
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(new RemoveBillLongClickListener(this, context, itemView));
        }

        @Override
        public void onClick(View v) {
            if (context instanceof HomeCashierAddBillActivity) {
                // The position is read once for the index but again for each field; all reads
                // happen in the same click, so they agree.
                int currentIndex = getAdapterPosition();
                String billId = items.get(getAdapterPosition()).getId();
                String userId = items.get(getAdapterPosition()).getUserId();
                String tableNo = items.get(getAdapterPosition()).getTableNo();
                double subtotal = items.get(getAdapterPosition()).getSubtotal();
                String status = items.get(getAdapterPosition()).getStatus();
                String date = items.get(getAdapterPosition()).getDate();
                double service = items.get(getAdapterPosition()).getService();
                double tax = items.get(getAdapterPosition()).getTax();
                double discount = items.get(getAdapterPosition()).getDiscount();
                String cash = items.get(getAdapterPosition()).getCash();
                String card = items.get(getAdapterPosition()).getCard();
                String change = items.get(getAdapterPosition()).getChange();
                String cardId = items.get(getAdapterPosition()).getCardId();
                double total = items.get(getAdapterPosition()).getTotal();
                String bookingMethod = items.get(getAdapterPosition()).getBookingMethod();
                String deliveryDate = items.get(getAdapterPosition()).getDeliveryDate();
                String deliveryTime = items.get(getAdapterPosition()).getDeliveryTime();
                String deliveryAddress = items.get(getAdapterPosition()).getDeliveryAddress();
                ((HomeCashierAddBillActivity) context).insertBill(currentIndex, billId, userId, tableNo, subtotal, status, date, service, tax, discount, cash,card, change, cardId, total, bookingMethod, deliveryDate, deliveryTime, deliveryAddress);
            }
        }

        /**
         * An inner class of the holder, created once per holder and given the holder, context and
         * item view so the popup can be anchored to the card.
         */
        class RemoveBillLongClickListener implements View.OnLongClickListener {
            final BillViewHolder holder;
            final Context context;
            final View anchor;
            PopupMenu popup;

            RemoveBillLongClickListener(BillViewHolder holder, Context context, View anchor) {
                this.holder = holder;
                this.context = context;
                this.anchor = anchor;
            }

            @Override
            public boolean onLongClick(View v) {
                // A new popup is built on every long-press and stored in the field so the menu
                // listener can reach its menu later.
                popup = new PopupMenu(context, anchor);
                popup.getMenuInflater().inflate(R.menu.menu_cashier_remove_bill, popup.getMenu());
                popup.setOnMenuItemClickListener(new RemoveBillMenuListener(this));
                popup.show();
                // Returning false reports the long click as not consumed.
                return false;
            }

            class RemoveBillMenuListener implements PopupMenu.OnMenuItemClickListener {
                final RemoveBillLongClickListener listener;

                RemoveBillMenuListener(RemoveBillLongClickListener listener) {
                    this.listener = listener;
                }

                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    // Logs at error level on every menu selection.
                    Log.e("indiai", "init");
                    // The removal is sent only when the context is a CashierActivity or
                    // HomeCashierActivity; elsewhere the menu closes and nothing happens.
                    if (listener.context instanceof CashierActivity) {
                        // CashierActivity receives only the holder's current position and runs its
                        // own removal confirmation.
                        Log.e("indiai", "called");
                        ((CashierActivity) listener.context).confirmRemoveBill(listener.holder.getAdapterPosition());
                    } else if (listener.context instanceof HomeCashierActivity) {
                        // That screen's own confirmation reads the row from the item's order.
                        ((HomeCashierActivity) listener.context).onContextItemSelected(listener.popup.getMenu().add(0,
                                R.id.pilihan_hapus_list_bill_cashier, listener.holder.getAdapterPosition(), item.getTitle()));
                    }
                    // Returns true for every item, whether or not a removal was forwarded.
                    return true;
                }
            }
        }
    }
}
