/*
 * Handles the choice made in a table's long-press menu. Item 0 opens a yes/no dialog naming the
 * table, which was captured when the menu opened. Yes hands off to DeleteClickListener; no only
 * closes the dialog.
 */
package app.admin.adapter;

import android.app.AlertDialog;
import android.content.DialogInterface;

import app.model2.Table;

class DeleteConfirmListener implements DialogInterface.OnClickListener {
    final ItemLongClickListener longClickListener;
    /** The table pressed, taken at the long press so that a refresh of the list cannot change it. */
    final Table table;
    DeleteConfirmListener(ItemLongClickListener l){
        this.longClickListener = l;
        table = l.tables.get(l.holder.getAdapterPosition());
    }
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // which is the index of the tapped menu item; index 0 is the only item offered, and other
        // values do nothing.
        switch (which){
            case 0:
                new AlertDialog.Builder(longClickListener.holder.adapter().context)
                        .setTitle("Confirm")
                        .setMessage("Are you sure want to delete table " +
                                table.getName() + "?")
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setPositiveButton(android.R.string.yes, new DeleteClickListener(this))
                        .setNegativeButton(android.R.string.no, null).show();
                break;
        }

    }
}
