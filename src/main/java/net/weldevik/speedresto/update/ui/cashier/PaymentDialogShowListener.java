/*
 * Attaches the payment confirmation handler to the dialog's positive button once the dialog is
 * shown. It also holds the activity, the dialog and the three input fields that
 * PaymentConfirmClickListener reads.
 */
package net.weldevik.speedresto.update.ui.cashier;

import android.content.DialogInterface;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

class PaymentDialogShowListener implements DialogInterface.OnShowListener {

    final HomeCashierActivity activity;
    final AlertDialog dialog;
    final EditText cashInput, discountInput, cardInput;

    PaymentDialogShowListener(HomeCashierActivity activity, AlertDialog dialog,
                              EditText cashInput, EditText discountInput
                              , EditText cardInput) {
        this.activity = activity;
        this.dialog = dialog;
        this.cashInput = cashInput;
        this.discountInput = discountInput;
        this.cardInput = cardInput;
    }

    @Override
    public void onShow(DialogInterface dialog) {
        // AlertDialog only creates its buttons once it is shown, which is why the listener is set
        // here. Replacing the default handler stops the dialog from closing automatically on a
        // failed validation.
        Button b = this.dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        b.setOnClickListener(new PaymentConfirmClickListener(this));
    }
}
