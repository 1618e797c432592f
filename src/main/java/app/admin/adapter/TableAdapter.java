/*
 * Draws Table cells in a grid whose colours and tap behaviour depend on the hosting activity. In
 * ManageTableActivity, status codes "1", "2" and "3" pick the colours. There, a tap opens the edit
 * dialog or the status dialog depending on editable, and a long press goes to
 * ItemLongClickListener. In WaiterActivity and HomeUserViewBookingDetailActivity the grid acts as
 * a single selection: status "100" marks the chosen table and selectedPosition remembers it. A tap
 * there tells the activity the position, then moves the marker and redraws. The tables list is
 * shared with every holder and changed in place.
 */
package app.admin.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import app.model2.Table;
import net.weldevik.speedresto.R;
import net.weldevik.speedresto.update.ui.admin.ManageTableActivity;
import net.weldevik.speedresto.update.ui.waiter.HomeUserViewBookingDetailActivity;
import net.weldevik.speedresto.update.ui.waiter.WaiterActivity;

public class TableAdapter extends RecyclerView.Adapter<TableAdapter.ViewHolder>{
    Context context;
    List<Table> tables;
    /**
     * A quarter of the screen width in pixels, from integer division before widening: 1080 pixels
     * gives 270.0.
     */
    public double columnWidth;
    /**
     * Starts at 0, so in the selection screens the first tap resets item 0's status to "0" before
     * marking the tapped table.
     */
    int selectedPosition = 0;
    /**
     * true lets a tap open the edit dialog and a long press offer deletion; false makes both open
     * the status dialog instead.
     */
    boolean editable = true;
    public TableAdapter(Context act, List<Table> tables, boolean editable){
        this.context = act;
        this.tables = tables;
        // act must be an Activity, since the cast below needs its WindowManager to measure the
        // display.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((Activity) act)
                .getWindowManager()
                .getDefaultDisplay()
                .getMetrics(displayMetrics);
        int screenWidth = displayMetrics.widthPixels;
        this.columnWidth = screenWidth / 4;
        this.editable = editable;
    }

    /**
     * Scales by densityDpi / 160: 25 dp at 480 dpi gives 75 px.
     */
    static float dpToPx(float dp, Context context){
        float px = dp * (context.getResources().getDisplayMetrics().densityDpi / 160f);
        return px;
    }

    /**
     * The position is fixed when the dialog opens. The chosen status ("1" cleaned, "2" dirty, "3"
     * booked) matches the colours onBindViewHolder uses outside the selection screens.
     */
    final void showStatusDialog(final int position){
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("Select table status");
        builder.setItems(new CharSequence[]
                        {"Available (Cleaned)", "Dirty", "Booked"},
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // All three items share one path; context must be a ManageTableActivity
                        // and the table id must parse as an integer, or Integer.valueOf throws
                        // NumberFormatException.
                        switch (which){
                            case 0:
                            case 1:
                            case 2:
                                // status codes are the item index + 1
                                Table t = tables.get(position);
                                ((ManageTableActivity)context).updateTableStatus(Integer.valueOf(t.getId()), t.getName(), String.valueOf(which + 1));
                                break;

                        }

                    }
                });
        builder.show();
    }

    @Override
    public int getItemCount() {
        return tables.size();
    }

    @Override
    public void onBindViewHolder(@NonNull TableAdapter.ViewHolder holder, final int position) {
        holder.nameView.setText(tables.get(position).getName());
        // Each bind builds fresh layout params: columnWidth wide and 25 dp high in pixels.
        RelativeLayout.LayoutParams param = new
                RelativeLayout.LayoutParams((int)columnWidth, (int) dpToPx(25, context));
        holder.nameView.setLayoutParams(param);
        // Colours are reset to the unselected look on every bind before the "100" check, so a
        // recycled cell never keeps a previous selection colour.
        if(context instanceof WaiterActivity || context instanceof HomeUserViewBookingDetailActivity){
            holder.rowBackground.setBackgroundColor(context.getResources().getColor(R.color.white));
            holder.cardView.setCardBackgroundColor(context.getResources().getColor(R.color.color_text_profile));
            holder.nameView.setTextColor(context.getResources().getColor(R.color.color_text_profile));

            // "100" marks the currently selected table
            if(tables.get(position).getStatus().equals("100")){
                holder.rowBackground.setBackgroundColor(context.getResources().getColor(R.color.colorPrimary));
                holder.cardView.setCardBackgroundColor(context.getResources().getColor(R.color.colorPrimaryDark));
                holder.nameView.setTextColor(context.getResources().getColor(R.color.white));
            }
        } else{
            // Statuses other than "1", "2" and "3" set no colour here, so such a cell keeps
            // whatever colours its view already had.
            if(tables.get(position).getStatus().equals("1")){
                holder.rowBackground.setBackgroundColor(context.getResources().getColor(R.color.color_cardview_report));
                holder.cardView.setCardBackgroundColor(context.getResources().getColor(R.color.green));
                holder.nameView.setTextColor(context.getResources().getColor(R.color.green));
            } else if(tables.get(position).getStatus().equals("2")){
                holder.rowBackground.setBackgroundColor(context.getResources().getColor(R.color.kuning));
                holder.cardView.setCardBackgroundColor(context.getResources().getColor(R.color.orange));
                holder.nameView.setTextColor(context.getResources().getColor(R.color.orange));
            } else if(tables.get(position).getStatus().equals("3")){
                holder.rowBackground.setBackgroundColor(context.getResources().getColor(R.color.abu));
                holder.cardView.setCardBackgroundColor(context.getResources().getColor(R.color.color_text_profile));
                holder.nameView.setTextColor(context.getResources().getColor(R.color.color_text_profile));
            }
        }
    }

    @NonNull
    @Override
    public TableAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_table_item, parent, false);
        // The adapter's context is passed on, so the instanceof checks in the holder see the
        // activity given to the constructor.
        return new ViewHolder(v, context, tables);
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView nameView;
        RelativeLayout rowBackground;
        CardView cardView;
        ViewHolder(View view, final Context context, final List<Table> tables){
            super(view);
            // Each holder gets its own long-press listener, which reaches this adapter through
            // adapter().
            view.setOnLongClickListener(new ItemLongClickListener(this, TableAdapter.this, tables, context));
            this.cardView = view.findViewById(R.id.cv_border);
            this.rowBackground = view.findViewById(R.id.rl_bg);
            this.nameView = view.findViewById(R.id.tv_cat);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The manage screen returns before the selection code, so its taps never
                    // change statuses to "0" or "100".
                    if(context instanceof ManageTableActivity){
                        if(editable)
                            ((ManageTableActivity)context).openEditDialog(tables.get(getAdapterPosition()));
                        else
                            showStatusDialog(getAdapterPosition());
                        return;
                    } else if(context instanceof WaiterActivity){
                        ((WaiterActivity)context).notifyHomeChanged(getAdapterPosition());
                    }
                    else if(context instanceof HomeUserViewBookingDetailActivity){
                        ((HomeUserViewBookingDetailActivity)context).selectTable(getAdapterPosition());
                    }
                    else return;
                    // move the selection marker to the tapped table
                    tables.get(selectedPosition).setStatus("0");
                    // The activity callback above has already run, so it sees the statuses as they
                    // were before the marker moves.
                    tables.get(getAdapterPosition()).setStatus("100");
                    adapter().selectedPosition = getAdapterPosition();
                    // Rebinding every cell redraws both the old and the new selection in one pass.
                    TableAdapter.this.notifyDataSetChanged();
                }
            });
        }

        /**
         * ViewHolder is an inner class, so this hands the outer adapter to the listener classes,
         * which read its context, editable and showStatusDialog.
         */
        final TableAdapter adapter() { return TableAdapter.this; }
    }
}
