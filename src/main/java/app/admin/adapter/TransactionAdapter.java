/*
 * Lists tables with their totals, formatted with German separators, for the cashier's add-bill
 * screen. The adapter and each holder share one items list. A tap on a row passes that table's id
 * to HomeCashierAddBillActivity.loadBillsByTable, so the hosting context must be that activity.
 */
package app.admin.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.List;
import java.util.Locale;

import app.model2.Table;
import net.weldevik.speedresto.R;
import net.weldevik.speedresto.update.ui.cashier.HomeCashierAddBillActivity;

public class TransactionAdapter extends RecyclerView.Adapter<TransactionAdapter.ViewHolder> {
    Context context;
    List<Table> items;
    /**
     * '.' groups thousands and ',' marks decimals, with at most two fraction digits: 250000.0
     * shows as "250.000" and 1500.25 as "1.500,25".
     */
    private DecimalFormat formatter = new DecimalFormat("#,###.##", new DecimalFormatSymbols(Locale.GERMAN));

    public TransactionAdapter(Context context, List<Table> items){
        this.context = context;
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull TransactionAdapter.ViewHolder holder, final int position) {
        holder.nameView.setText(items.get(position).getName());
        // getTotal returns text that is parsed here; null throws NullPointerException and
        // non-numeric text throws NumberFormatException.
        holder.totalView.setText(formatter.format(Double.parseDouble(items.get(position).getTotal())));

    }

    @NonNull
    @Override
    public TransactionAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_table_transaction, parent, false);
        return new ViewHolder(v, context, items);
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView nameView;
        TextView totalView;
        /**
         * Clicks read items at the holder's current adapter position, so they follow the same
         * shared list the adapter binds.
         */
        ViewHolder(View view, final Context context, final List<Table> items){
            super(view);
            this.totalView = view.findViewById(R.id.tv_total) ;
            this.nameView = view.findViewById(R.id.tv_cat);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((HomeCashierAddBillActivity)context).loadBillsByTable(items.get(getAdapterPosition()).getId());

                }
            });
        }


    }
}
