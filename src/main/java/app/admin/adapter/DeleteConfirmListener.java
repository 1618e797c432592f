package app.admin.adapter;

import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * Handles the single-item "Delete" menu; index 0 opens a yes or no confirmation naming the table.
 */
class DeleteConfirmListener implements DialogInterface.OnClickListener {
    final ItemLongClickListener longClickListener;
    DeleteConfirmListener(ItemLongClickListener l){
        this.longClickListener = l;
    }
    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (which){
            case 0:
                // The position is read again here, so the name shown is for whatever row the
                // holder points to now.
                new AlertDialog.Builder(longClickListener.holder.adapter().context)
                        .setTitle("Confirm")
                        .setMessage("Are you sure want to delete table " +
                                longClickListener.tables.get(longClickListener.holder.getAdapterPosition()).getName() + "?")
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setPositiveButton(android.R.string.yes, new DeleteClickListener(this))
                        .setNegativeButton(android.R.string.no, null).show();
                break;
        }

    }
}
