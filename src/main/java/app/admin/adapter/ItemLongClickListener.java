package app.admin.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;

import java.util.List;

import app.model2.Table;
import net.weldevik.speedresto.update.ui.admin.ManageTableActivity;

/**
 * On a long press in ManageTableActivity, shows the status dialog for a read-only adapter, or
 * otherwise offers a delete option that leads to a confirmation dialog; elsewhere it does nothing.
 */
class ItemLongClickListener implements View.OnLongClickListener {
    final TableAdapter.ViewHolder holder;
    final List<Table> tables;
    final Context context;
    ItemLongClickListener(TableAdapter.ViewHolder holder, TableAdapter adapter, List<Table> tables, Context context){
        this.holder = holder;
        this.tables = tables;
        this.context = context;
    }
    @Override
    public boolean onLongClick(View v) {
        final TableAdapter adapter = holder.adapter();
        // Only the manage screen changes or deletes tables; elsewhere a long press does nothing.
        if(!(adapter.context instanceof ManageTableActivity)){
            return true;
        }
        if(!adapter.editable){
            adapter.showStatusDialog(holder.getAdapterPosition());
            // Consumed, so the row's tap action does not fire as well when the finger lifts.
            return true;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(adapter.context);
        builder.setItems(new CharSequence[]
                        {"Delete"},
                new DeleteConfirmListener(this));
        builder.show();
        return true;
    }
}
