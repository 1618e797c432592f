package app.cashier;

import android.content.Context;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import net.weldevik.speedresto.R;

/**
 * Adapter for the admin cashier list; each row shows one cashier's name and email and offers Edit
 * and Delete on long press.
 */
public class CashierAdapter extends RecyclerView.Adapter<CashierAdapter.CashierViewHolder> {
    private Context context;
    /**
     * Held by reference and shared with every view holder, so whoever changes this list must
     * notify the adapter or rows and context menus go out of step.
     */
    public List<CashierItem> cashiers;

    // Provide a suitable constructor (depends on the kind of dataset)
    public CashierAdapter(Context context, List<CashierItem> cashiers) {
        this.context = context;
        this.cashiers = cashiers;
    }

    // Create new views (invoked by the layout manager)
    @NonNull
    @Override
    public CashierViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // create a new view
        View layout = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.card_view_cashier_admin, parent, false);
        // The holder gets the same list instance, so its context menu reads current data rather
        // than a copy taken at creation.
        return new CashierViewHolder(layout,context,cashiers);
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(@NonNull CashierViewHolder holder, int position) {
        // - get element from your dataset at this position
        // - replace the contents of the view with that element
        holder.nameText.setText(cashiers.get(position).getName());
        holder.emailText.setText(cashiers.get(position).getEmail());


    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        // Throws if the list was passed in as null; an empty list simply shows no rows.
        return cashiers.size();
    }

    // Provide a reference to the views for each data item
    // Complex data items may need more than one view per item, and
    // you provide access to all the views for a data item in a view holder
    public static class CashierViewHolder extends RecyclerView.ViewHolder implements View.OnCreateContextMenuListener  {
        CardView cardView;
        TextView nameText, emailText;
        List<CashierItem> cashiers;

        /**
         * Registers the card for a long-press context menu; the card id must exist in the inflated
         * layout or the listener call fails on null.
         */
        CashierViewHolder(View v, Context context, List<CashierItem> cashiers) {
            super(v);
            this.cashiers = cashiers;
            cardView = v.findViewById(R.id.cv);
            nameText = v.findViewById(R.id.text_name_cashier);
            emailText = v.findViewById(R.id.text_email_cashier);
            // Popup action shown when item in recycler view is long pressed
            cardView.setOnCreateContextMenuListener(this);
        }

        @Override
        public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
            // Uses the layout position, so the header names whichever cashier the row shows at
            // press time; a position outside the list throws.
            menu.setHeaderTitle("Action for " + cashiers.get(getLayoutPosition()).getName());
            // The row position is passed as the menu item order, so the handler can read it back
            // from the item to know which cashier was chosen.
            menu.add(0, R.id.pilihan_edit_cashier, getLayoutPosition(), "Edit");
            menu.add(0, R.id.pilihan_hapus_cashier, getLayoutPosition(), "Delete");
        }


    }
}
