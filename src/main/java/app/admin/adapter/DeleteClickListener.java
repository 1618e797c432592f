package app.admin.adapter;

import android.content.DialogInterface;

import net.weldevik.speedresto.update.ui.admin.ManageTableActivity;

/**
 * Confirms deletion by asking ManageTableActivity to delete the table that was long pressed; any
 * other context throws ClassCastException.
 */
class DeleteClickListener implements DialogInterface.OnClickListener {
    final DeleteConfirmListener confirmListener;
    DeleteClickListener(DeleteConfirmListener l){
        confirmListener = l;
    }
    @Override
    public void onClick(DialogInterface dialog, int which) {
        ((ManageTableActivity)confirmListener.longClickListener.context).deleteTable(
                confirmListener.table.getId()
        );
    }
}
