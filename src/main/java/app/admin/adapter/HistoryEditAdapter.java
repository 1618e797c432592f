/*
 * Lists HistoryEdit entries by edit number and formatted date. Tapping an entry hands it to
 * HistoryEditActivity.loadDetail. The adapter builds one PrintHelper, which it uses only to format
 * each row's date. Each holder reads the shared list at its current adapter position, and the
 * context must be a HistoryEditActivity for the cast to succeed.
 */
package app.admin.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import app.model2.HistoryEdit;
import net.weldevik.speedresto.R;
import net.weldevik.speedresto.update.helper.PrintHelper;
import net.weldevik.speedresto.update.ui.HistoryEditActivity;

public class HistoryEditAdapter extends RecyclerView.Adapter<HistoryEditAdapter.HistoryEditViewHolder> {

    List<HistoryEdit> items;
    Context context;
    /**
     * Created once in the constructor and reused for every bind, instead of once per row.
     */
    PrintHelper helper;

    public HistoryEditAdapter(Context context, List<HistoryEdit> items) {
        helper = new PrintHelper(context);
        this.context = context;
        this.items = items;
    }

    @NonNull
    @Override
    public HistoryEditViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_history_edit_list, parent, false);
        HistoryEditViewHolder holder = new HistoryEditViewHolder(view, context, items);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull HistoryEditViewHolder holder, int position) {
        holder.editNumber.setText(items.get(position).getEditNumber());
        // The raw date from getDate() is shown only after PrintHelper.formatDateTime has
        // reformatted it.
        holder.date.setText(helper.formatDateTime(items.get(position).getDate()));
    }

    @Override
    public int getItemCount() {
        // Logs the count at error level on each call.
        Log.e("inidia cat size", String.valueOf(items.size()));
        return items.size();
    }

    class HistoryEditViewHolder extends RecyclerView.ViewHolder{

        TextView editNumber, date;

        HistoryEditViewHolder(@NonNull View itemView, final Context context, final List<HistoryEdit> items) {
            super(itemView);

            editNumber = itemView.findViewById(R.id.tv_edit_number);
            date = itemView.findViewById(R.id.tv_date);

            // The tap reads the list when it happens, so it opens the entry that currently sits at
            // this row's position.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((HistoryEditActivity)context).loadDetail(items.get(getAdapterPosition()));
                }
            });
        }
    }
}
