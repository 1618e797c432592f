/*
 * Binds each EditDetail to a view_edit_detail row, labelling the quantities "Before : " and "After
 * : ". The list is kept by reference, and rows have no click handling.
 */
package app.detail;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import net.weldevik.speedresto.R;

/**
 * Lines of one saved edit in the HistoryEditActivity detail dialog: menu, quantity before and
 * after, and the note (hidden when empty or "-").
 */
public class EditDetailAdapter extends RecyclerView.Adapter<EditDetailAdapter.EditDetailViewHolder> {

    List<EditDetail> items;
    Context context;

    public EditDetailAdapter(Context context, List<EditDetail> items) {
        this.context = context;
        this.items = items;
    }

    @NonNull
    @Override
    public EditDetailViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_edit_detail, parent, false);
        return new EditDetailViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull EditDetailViewHolder holder, int position) {
        EditDetail item = items.get(position);
        holder.menu.setText(item.getMenu());
        holder.initialQty.setText("Before : " + item.getInitialQty());
        // If setFinalQty was never called, this shows "After : null".
        holder.finalQty.setText("After : " + item.getFinalQty());
        String note = item.getNote();
        // Hidden for null, blank, "-" or the literal text "null"; visibility is set in both
        // branches because rows are recycled. Example: "  " is hidden, "extra spicy" shows "Note :
        // extra spicy".
        if (note == null || note.trim().isEmpty() || note.equals("-") || note.equals("null")) {
            holder.note.setVisibility(View.GONE);
        } else {
            holder.note.setText("Note : " + note);
            holder.note.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class EditDetailViewHolder extends RecyclerView.ViewHolder {

        /**
         * Looked up once per inflated row.
         */
        TextView menu, initialQty, finalQty, note;

        EditDetailViewHolder(@NonNull View itemView) {
            super(itemView);
            menu = itemView.findViewById(R.id.tv_menu);
            initialQty = itemView.findViewById(R.id.tv_initial_qty);
            finalQty = itemView.findViewById(R.id.tv_final_qty);
            note = itemView.findViewById(R.id.tv_note);
        }
    }
}
