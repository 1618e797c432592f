/*
 * Binds BillItem rows to transaction cards, showing table, formatted total, date and waiter, and
 * always hiding the note field. Each view holder keeps the list it was created with and reads the
 * tapped element at click time. A tap only does something when the context is
 * HomeCashierAddBillActivity; otherwise it is ignored.
 */
package app.core.shared.bill;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.text.NumberFormat;
import java.util.List;
import java.util.Locale;

import net.weldevik.speedresto.R;
import net.weldevik.speedresto.update.helper.PrintHelper;
import net.weldevik.speedresto.update.ui.cashier.HomeCashierAddBillActivity;

/**
 * Lists unpaid bills (table, grand total, date, waiter). When the list is hosted by
 * HomeCashierAddBillActivity, a tap hands the bill to its insertBill, the same call
 * app.cashier.bill.BillAddAdapter makes.
 */
public class BillAdapter extends RecyclerView.Adapter<BillAdapter.BillViewHolder> {

    private Context context;
    public List<BillItem> items;
    /**
     * Built once per adapter and used only to reformat bill dates.
     */
    PrintHelper dateFormatter;

    public BillAdapter(Context context, List<BillItem> items) {
        this.context = context;
        this.items = items;
        dateFormatter = new PrintHelper(context);
    }

    @NonNull
    @Override
    public BillViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_view_transaction_cashier, parent, false);
        return new BillViewHolder(view, context, items);
    }

    @Override
    public void onBindViewHolder(@NonNull BillViewHolder holder, int position) {
        BillItem bill = items.get(position);
        holder.tableView.setText(bill.getTableNo());
        // German grouping: '.' for thousands, ',' for decimals.
        holder.totalView.setText(NumberFormat.getNumberInstance(Locale.GERMAN).format(bill.getTotal()));
        String date = bill.getDate();
        // If formatDateTime throws any RuntimeException, the raw date string is shown.
        try {
            date = dateFormatter.formatDateTime(date);
        } catch (RuntimeException e) {
            // Shown as sent when it is not "yyyy-M-d H:m[:s]".
        }
        holder.dateView.setText(date);
        holder.waiterView.setText(bill.getWaiterName());
        // Hidden on every bind, so no bill ever shows the layout's note field.
        holder.noteView.setVisibility(View.GONE);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class BillViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        /**
         * Kept only to check, on click, which activity hosts the list.
         */
        Context context;
        List<BillItem> items;
        TextView tableView, totalView, dateView, waiterView, noteView;

        BillViewHolder(@NonNull View itemView, Context context, List<BillItem> items) {
            super(itemView);
            this.context = context;
            this.items = items;
            tableView = itemView.findViewById(R.id.text_noTable);
            totalView = itemView.findViewById(R.id.text_bill);
            dateView = itemView.findViewById(R.id.text_tgl);
            waiterView = itemView.findViewById(R.id.tv_waiter);
            noteView = itemView.findViewById(R.id.text_ket);
            // The holder is its own click listener, registered once per inflated card.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // NO_POSITION occurs while the row is being removed or before the adapter has laid it
            // out; such clicks are dropped.
            int position = getAdapterPosition();
            if (position == RecyclerView.NO_POSITION || !(context instanceof HomeCashierAddBillActivity)) {
                return;
            }
            // Arguments follow insertBill's parameter order: service before tax, subtotal before
            // total, the current adapter position first.
            BillItem bill = items.get(position);
            ((HomeCashierAddBillActivity) context).insertBill(position, bill.getId(), bill.getUserId(),
                    bill.getTableNo(), bill.getSubtotal(), bill.getStatus(), bill.getDate(),
                    bill.getService(), bill.getTax(), bill.getDiscount(), bill.getCash(),
                    bill.getCard(), bill.getChange(), bill.getCardId(), bill.getTotal(),
                    bill.getBookingMethod(), bill.getDeliveryDate(), bill.getDeliveryTime(), bill.getDeliveryAddress());
        }
    }
}
