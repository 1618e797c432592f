/*
 * Shows promotion transactions as cards with a formatted date, a service type, a quantity and an
 * income figure. Dates are formatted by one PrintHelper built from the adapter's context. Type
 * codes "1", "2" and "3" map to In Resto, Take Away and Delivery.
 */
package promotions;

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

public class PromoAdapter extends RecyclerView.Adapter<PromoAdapter.PromoViewHolder> {

    private Context context;
    private PrintHelper helper;
    private List<PromoTransaction> transactions;

    public PromoAdapter(Context context, List<PromoTransaction> transactions) {
        this.context = context;
        this.helper = new PrintHelper(context);
        this.transactions = transactions;
    }

    /**
     * As a non-static inner class, each holder keeps a reference to its adapter.
     */
    public class PromoViewHolder extends RecyclerView.ViewHolder {

        TextView date,
                type,
                quantity,
                income;

        public PromoViewHolder(@NonNull View itemView, Context context,List<PromoTransaction> transactions) {
            super(itemView);

            this.date = itemView.findViewById(R.id.tv_date);
            this.type = itemView.findViewById(R.id.tv_type);
            this.quantity = itemView.findViewById(R.id.tv_qty);
            this.income = itemView.findViewById(R.id.tv_income);

        }
    }

    @Override
    public int getItemCount() {
        return transactions.size();
    }

    @Override
    public void onBindViewHolder(@NonNull PromoAdapter.PromoViewHolder holder, int position) {

        holder.date.setText(helper.formatDateTime(this.transactions.get(position).date));

        // ini code : String
        String type = "In Resto";

        // Codes other than "1", "2" and "3" keep the In Resto default, and a null code makes the
        // switch throw NullPointerException.
        switch (this.transactions.get(position).type) {
            case "1" : {type = "In Resto";} break;
            case "2" : {type = "Take Away";} break;
            case "3" : {type = "Delivery";} break;
        }

        holder.type.setText(type);


        // Income must be a whole number within int range, or parseInt throws
        // NumberFormatException; German grouping turns 1500000 into "1.500.000".
        holder.income.setText(String.valueOf(NumberFormat.getIntegerInstance(Locale.GERMAN).format(Integer.parseInt(this.transactions.get(position).income))));
        String quantity = "Quantity : " + this.transactions.get(position).quantity;
        holder.quantity.setText(quantity);

    }

    @Override
    public PromoAdapter.PromoViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_view_promo_transaction, parent, false);
        return new PromoViewHolder(v, context, transactions);
    }
}
