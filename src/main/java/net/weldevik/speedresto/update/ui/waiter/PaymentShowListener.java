/*
 * Waits until the payment dialog is shown, then sets PayButtonListener on its PAY button, so PAY
 * closes the dialog only when the payment is accepted. It carries the activity, the dialog, the
 * table name and the transaction id for that listener.
 */
package net.weldevik.speedresto.update.ui.waiter;

import android.content.DialogInterface;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;

// Custom DialogInterface.OnShowListener to run code after the dialog is shown
class PaymentShowListener implements DialogInterface.OnShowListener {
    final AlertDialog dialog;
    final HomeUserViewBookingDetailActivity activity;
    final String tableName;
    final String transactionId;

    PaymentShowListener(HomeUserViewBookingDetailActivity activity, AlertDialog dialog, String tableName, String transactionId) {
        this.activity = activity;
        this.dialog = dialog;
        this.tableName = tableName;
        this.transactionId = transactionId;
    }

    @Override
    public void onShow(DialogInterface dialog) {
        Button positiveButton = this.dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        positiveButton.setOnClickListener(new PayButtonListener(this));
    }
}
