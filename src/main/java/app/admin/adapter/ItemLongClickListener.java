package app.admin.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;

import java.util.List;

import app.model2.Table;

/**
 * On a long press, shows the status dialog for a read-only adapter, or otherwise offers a delete
 * option that leads to a confirmation dialog.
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
