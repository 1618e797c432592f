/*
 * Shows a list of CardModel entries in a RecyclerView, one card per entry with its name and
 * charge, and gives each card a context menu offering Edit and Delete. The adapter hands its own
 * list reference to every holder it creates, so both read the same entries. Each menu item carries
 * the row's adapter position as its order, so whoever handles the selection can find the card it
 * was opened on.
 */
package app.admin.card;

import android.content.Context;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import net.weldevik.speedresto.R;

public class CardAdminAdapter extends RecyclerView.Adapter<CardAdminAdapter.CardViewHolder> {
    private Context context;
    /**
     * Public and shared by reference with every holder; after changing it, the adapter must be
     * notified so bound rows and menu positions stay in step.
     */
    public List<CardModel> items;
    public CardAdminAdapter(Context mContext, List<CardModel> items) {
        this.context = mContext;
        this.items = items;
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
    public void onBindViewHolder(CardViewHolder cardViewHolder, int i) {
        cardViewHolder.nameView.setText(items.get(i).getName());
        // The charge string is shown as is between a fixed prefix and a percent sign, so a charge
        // of "5" reads "Charge : 5%".
        cardViewHolder.chargeView.setText("Charge : "+items.get(i).getCharge()+"%");
    }

    @Override
    public CardViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.card_view_card_admin, viewGroup, false);
        CardViewHolder holder = new CardViewHolder(v, context, items);
        return holder;
    }
    public static class CardViewHolder extends RecyclerView.ViewHolder implements View.OnCreateContextMenuListener {
        List<CardModel> items;
        CardView cardView;
        TextView nameView, chargeView;

        CardViewHolder(View itemView, Context ctx, List<CardModel> items) {
            super(itemView);
            this.items = items;
            cardView = (CardView)itemView.findViewById(R.id.cv);
            nameView = (TextView)itemView.findViewById(R.id.text_name_card);
            chargeView = (TextView)itemView.findViewById(R.id.text_charge);
            // Only the card view gets the menu listener, so a long-press anywhere on the card
            // opens the same menu.
            cardView.setOnCreateContextMenuListener(this);
        }

        @Override
        public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
            // The position is read when the menu opens, so the header and both items refer to the
            // row as it stands at that moment.
            menu.setHeaderTitle("Action for "+items.get(getAdapterPosition()).getName());
            menu.add(0, R.id.pilihan_edit_card, getAdapterPosition(),"Edit");
            menu.add(0, R.id.pilihan_hapus_card, getAdapterPosition(),"Delete");

        }
    }
}
