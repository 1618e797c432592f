/*
 * Once the payment dialog is shown, hands its positive button a ConfirmClickListener; getButton
 * returns the button only after show, and this replacement keeps the dialog open until
 * ConfirmClickListener dismisses it.
 */
package net.weldevik.speedresto.update.ui.cashier2;

import android.content.DialogInterface;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

class CashierDialogShowListener implements DialogInterface.OnShowListener {
    final CashierBillFragment outer;
    final EditText input;
    final AlertDialog dialog;

    CashierDialogShowListener(CashierBillFragment outer, AlertDialog dialog, EditText input) {
        this.outer = outer;
        this.dialog = dialog;
        this.input = input;
    }

    @Override
    public void onShow(DialogInterface dialogInterface) {
        // The listener receives this object, so it reaches the fragment, the dialog and the card
        // amount field through it.
        Button btn = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        btn.setOnClickListener(new ConfirmClickListener(this));
    }
}
