/*
 * Attaches the DONE handler once the quantity dialog is shown, because AlertDialog creates its
 * buttons only then. It holds the activity, dialog, fields and cart index that
 * QtyConfirmClickListener reads. Replacing the button's listener stops the dialog from closing on
 * invalid input.
 */
package net.weldevik.speedresto.update.ui.waiter;

import android.content.DialogInterface;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

class QtyDialogShowListener implements DialogInterface.OnShowListener {
    final HomeUserDetailTransaction activity;
    final AlertDialog dialog;
    final EditText qtyEdit;
    final EditText noteEdit;
    final int position;

    QtyDialogShowListener(HomeUserDetailTransaction activity, AlertDialog dialog, EditText qtyEdit, EditText noteEdit, int position) {
        this.activity = activity;
        this.dialog = dialog;
        this.qtyEdit = qtyEdit;
        this.noteEdit = noteEdit;
        this.position = position;
    }

    public void onShow(DialogInterface dialogInterface) {
        this.dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new QtyConfirmClickListener(this));
    }
}
