/*
 * Binds BillItem rows into card views showing table number, German-formatted amount, date and an
 * optional type label. Each bind first resets the label and amount colour, then applies type "2"
 * (Compliment) or "1" (Ledger). The holder shares the adapter's context and list. A tap reads the
 * bill at the holder's current adapter position and passes its code, date and raw amount to the
 * daily-report screen. A long press on the card offers a delete action whose menu order carries
 * that position.
 */
package bills;

import android.content.Context;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.List;
import java.util.Locale;

import net.weldevik.speedresto.R;
import net.weldevik.speedresto.update.ui.admin.HomeAdminDailyReport;

public class BillAdapter extends RecyclerView.Adapter<BillAdapter.BillViewHolder> {

    private Context context;
    public List<BillItem> bills;
    /**
     * German symbols make '.' the grouping mark and ',' the decimal mark, with at most two
     * decimals and no trailing zeros, so 1234567.5 prints as "1.234.567,5" and 12000.0 as
     * "12.000".
     */
    DecimalFormat amountFormat = new DecimalFormat("#,###.##", new DecimalFormatSymbols(Locale.GERMAN));


    public BillAdapter(Context context, List<BillItem> bills) {
        this.context = context;
        this.bills = bills;
    }

    @Override
    public int getItemCount() {
        return bills.size();
    }

    @Override
    public void onBindViewHolder(BillAdapter.BillViewHolder billViewHolder, int position) {
        String amount = amountFormat.format(bills.get(position).getAmount());
        billViewHolder.tableNoText.setText(bills.get(position).getTableNo());
        billViewHolder.amountText.setText(amount);
        billViewHolder.dateText.setText(bills.get(position).getDate());

        String type = bills.get(position).getType();

        // Label and colour start from the plain look each bind, so a recycled view does not keep
        // a previous row's Compliment or Ledger.
        billViewHolder.typeText.setVisibility(View.GONE);
        // The table number's colours serve as the plain amount colour to restore.
        billViewHolder.amountText.setTextColor(billViewHolder.tableNoText.getTextColors());
        // A null type skips both checks and leaves the plain look.
        if (type != null) {

            switch (type) {

                case "2" : {
                    billViewHolder.amountText.setTextColor(context.getResources().getColor(R.color.color_text_idr));
                    billViewHolder.typeText.setVisibility(View.VISIBLE);
                    billViewHolder.typeText.setText("Compliment");
                } break;

                default: {} break;

            }

            // Type "1" falls through the default case above and is handled here; any other value
            // keeps the plain look.
            if (type.equals("1")) {
                billViewHolder.amountText.setTextColor(context.getResources().getColor(R.color.colorPrimary));
                billViewHolder.typeText.setVisibility(View.VISIBLE);
                billViewHolder.typeText.setText("Ledger");
            }

        }


    }

    @Override
    public BillAdapter.BillViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.card_view_bill, viewGroup, false);
        // The holder keeps the same list object, so clicks see later changes to bills without a
        // rebind.
        return new BillViewHolder(v, context, bills);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);

    }

    /**
     * Card, table number, amount and date share one click listener and one context-menu listener;
     * the type label has neither.
     */
    public static class BillViewHolder extends RecyclerView.ViewHolder implements View.OnCreateContextMenuListener, View.OnClickListener {

        CardView card;
        TextView tableNoText, amountText, typeText, dateText;
        Context  context;
        List<BillItem> bills;

        BillViewHolder(View itemView, Context context, List<BillItem> bills) {
            super(itemView);

            this.context = context;
            this.bills = bills;

            card = itemView.findViewById(R.id.cv);
            tableNoText = itemView.findViewById(R.id.text_noTable);
            amountText = itemView.findViewById(R.id.text_bill);
            typeText = itemView.findViewById(R.id.text_type);
            dateText = itemView.findViewById(R.id.text_tgl);

            card.setOnCreateContextMenuListener(this);
            tableNoText.setOnCreateContextMenuListener(this);
            amountText.setOnCreateContextMenuListener(this);
            dateText.setOnCreateContextMenuListener(this);

            card.setOnClickListener(this);
            tableNoText.setOnClickListener(this);
            amountText.setOnClickListener(this);
            dateText.setOnClickListener(this);

        }

        @Override
        public void onClick(View view) {

            // Clicks do nothing unless the adapter was built with the daily-report screen as its
            // context.
            if (context instanceof HomeAdminDailyReport) {
                String code = bills.get(getAdapterPosition()).getCode();
                String date = bills.get(getAdapterPosition()).getDate();
                // The amount goes out as String.valueOf of the double, e.g. 12000.0 gives
                // "12000.0", not the formatted text on the card.
                String amount = String.valueOf(bills.get(getAdapterPosition()).getAmount());
                ((HomeAdminDailyReport) context).openBillDetail(code, date, amount);
            }

        }

        @Override
        public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo contextMenuInfo) {
            // The menu is built only when the pressed view is none of the three text views, that
            // is, the card itself.
            if (view.getId() != R.id.text_noTable && view.getId() != R.id.text_bill && view.getId() != R.id.text_tgl) {

                menu.setHeaderTitle("Action for Table " + bills.get(getAdapterPosition()).getTableNo());

                // The adapter position is stored as the item's order, so the code handling the
                // selection can tell which bill was pressed.
                menu.add(0, R.id.pilihan_hapus_transaksi, getAdapterPosition(), "DELETE");

            }

        }
    }

}
