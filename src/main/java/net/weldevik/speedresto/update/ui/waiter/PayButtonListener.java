/*
 * Handles the PAY button of the payment dialog, reading and writing the activity's package-visible
 * fields directly. The cash text must contain a digit; the payment is then accepted when the type
 * is Ledger or when cash covers grandTotal, such as 50000 against 48000. On acceptance it stores
 * cashPaid, calls savePayment and closes the dialog. A refusal puts an error on the cash field and
 * keeps the dialog open.
 */
package net.weldevik.speedresto.update.ui.waiter;

import android.view.View;

class PayButtonListener implements View.OnClickListener {
    final PaymentShowListener listener;
    PayButtonListener(PaymentShowListener listener) {
        this.listener = listener;
    }
    @Override
    public void onClick(View v) {
        // cash must be filled in with a number
        if (!listener.activity.isCashEmpty()) {
            boolean enough = listener.activity.paymentType == 1
                    || (Double.parseDouble(listener.activity.cashInput.getText().toString().trim()) >= listener.activity.grandTotal);

            if (enough) {
                listener.activity.cashPaid = Double.parseDouble(listener.activity.cashInput.getText().toString().trim());
                String noteDisc = listener.activity.discountInput.getText().toString().trim();
                // disc is the typed discount plus the booking discount, so 4500 + 10000 is sent as
                // "14500.0".
                listener.activity.savePayment(listener.tableName,
                        listener.transactionId,
                        String.valueOf(listener.activity.total),
                        String.valueOf(listener.activity.typedDiscountAmount + listener.activity.discountAmount),
                        String.valueOf(listener.activity.cashPaid),
                        "0",
                        "0",
                        String.valueOf(listener.activity.taxAmount),
                        String.valueOf(listener.activity.serviceAmount),
                        "0",
                        "0",
                        noteDisc);

                listener.dialog.dismiss();
            } else {
                listener.activity.cashInput.requestFocus();
                listener.activity.cashInput.setError("Must greater or equal than Grand Total");
            }
        } else {
            listener.activity.cashInput.requestFocus();
            listener.activity.cashInput.setError("Please fill up this.");
        }
    }
}
