/*
 * Validates the payment dialog's inputs for the selected method and hands the amounts to the
 * cashier activity's savePayment. It reads the dialog inputs through the PaymentDialogShowListener
 * it was built with, and reads totals, spinners and the card list from that listener's activity.
 * The dialog is dismissed only after a successful save call, so a validation error leaves it open
 * with an error shown on the offending field.
 */
package net.weldevik.speedresto.update.ui.cashier;

import android.view.View;
import android.widget.EditText;

class PaymentConfirmClickListener implements View.OnClickListener {
    final PaymentDialogShowListener listener;

    PaymentConfirmClickListener(PaymentDialogShowListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View view) {
        // The method is chosen by comparing the spinner's selected text, so these three strings
        // must match the spinner entries exactly; any other selection does nothing.
        if(listener.activity.paymentMethodSpinner.getSelectedItem().equals("Cash")) {

            if(listener.cashInput.getText().toString().trim().equals("")) {
                listener.cashInput.requestFocus();
                listener.cashInput.setError("Please fill up this.");
            } else {
                double cashPaid = Double.parseDouble(
                        listener.cashInput.getText().toString().trim());

                // The negated comparison rejects cash below the grand total and also rejects NaN.
                // For example, with a grand total of 50000, cash of 45000 is rejected and 50000 is
                // accepted.
                if(!(cashPaid >= listener.activity.grandTotal)) {
                    listener.cashInput.requestFocus();
                    listener.cashInput.setError("Must greater or equal than Grand Total");
                } else {
                    double paidAmount = Double.parseDouble(
                            listener.cashInput.getText().toString().trim());

                    String discountPercent = listener.discountInput.getText()
                            .toString().trim();

                    // Cash-only payment: the card amount is 0, the card id is "0", the card charge
                    // is "0" and the card name is "0", with the cash entered passed as the paid
                    // amount.
                    listener.activity.savePayment(
                            String.valueOf(listener.activity.subtotal),
                            String.valueOf(listener.activity.discountAmount),
                            String.valueOf(paidAmount),
                            String.valueOf(0),
                            "0",
                            String.valueOf(listener.activity.taxAmount),
                            String.valueOf(listener.activity.serviceAmount),
                            "0",
                            "0",
                            discountPercent
                    );

                    listener.dialog.dismiss();
                }
            }
        } else if(listener.activity.paymentMethodSpinner.getSelectedItem().equals("Card")) {

            if(listener.cardInput.getText().toString().trim().equals("")) {
                listener.cardInput.requestFocus();
                listener.cardInput.setError("Please fill up this.");
            } else {
                // The card field is read in dotted-thousands, comma-decimal format: "1.250,50"
                // becomes "1250,50", then "1250.50", giving 1250.5. The cash field, by contrast,
                // is parsed as typed.
                double cardAmount = Double.parseDouble(
                        listener.cardInput.getText().toString().trim()
                                .replace(".", "")
                                .replace(",", "."));

                // The card is looked up by the spinner's position, so activity.cards must be in
                // the same order as the card type spinner's entries.
                String cardName = listener.activity.cards.get(
                        listener.activity.cardTypeSpinner.getSelectedItemPosition())
                        .getName();
                String discountPercent = listener.discountInput.getText()
                        .toString().trim();
                String cardId = listener.activity.cards.get(
                        listener.activity.cardTypeSpinner.getSelectedItemPosition())
                        .getId();

                listener.activity.savePayment(
                        String.valueOf(listener.activity.subtotal),
                        String.valueOf(listener.activity.discountAmount),
                        String.valueOf(0),
                        String.valueOf(cardAmount),
                        cardId,
                        String.valueOf(listener.activity.taxAmount),
                        String.valueOf(listener.activity.serviceAmount),
                        String.valueOf(listener.activity.cardChargeAmount),
                        cardName,
                        discountPercent
                );

                listener.dialog.dismiss();
            }
        } else if(listener.activity.paymentMethodSpinner.getSelectedItem().equals("Cash & Card")) {

            if(listener.cardInput.getText().toString().trim().equals("")
                    || listener.cashInput.getText().toString().trim().equals("")) {
                // When both fields are empty, the cash field gets the error and the focus first.
                if(listener.cashInput.getText().toString().trim().equals("")) {
                    listener.cashInput.requestFocus();
                    listener.cashInput.setError("Please fill up this");
                } else {
                    listener.cardInput.requestFocus();
                    listener.cardInput.setError("Please fill up this");
                }
            } else {
                // changeAmount is computed by the activity from the entered amounts; a negative
                // value means cash plus card does not cover the bill, and the error is shown on
                // the card field.
                if (listener.activity.changeAmount < 0) {
                    listener.cardInput.requestFocus();
                    listener.cardInput.setError("Not enough.");
                } else {
                    double cardAmount = Double.parseDouble(
                            listener.cardInput.getText().toString().trim()
                                    .replace(".", "")
                                    .replace(",", "."));
                    double cashPaid = Double.parseDouble(
                            listener.cashInput.getText().toString().trim());

                    String cardName = listener.activity.cards.get(
                            listener.activity.cardTypeSpinner.getSelectedItemPosition())
                            .getName();
                    String discountPercent = listener.discountInput.getText()
                            .toString().trim();
                    String cardId = listener.activity.cards.get(
                            listener.activity.cardTypeSpinner.getSelectedItemPosition())
                            .getId();

                    // Mixed payment passes both the cash and the card amount, together with the
                    // selected card's id, name and charge.
                    listener.activity.savePayment(
                            String.valueOf(listener.activity.subtotal),
                            String.valueOf(listener.activity.discountAmount),
                            String.valueOf(cashPaid),
                            String.valueOf(cardAmount),
                            cardId,
                            String.valueOf(listener.activity.taxAmount),
                            String.valueOf(listener.activity.serviceAmount),
                            String.valueOf(listener.activity.cardChargeAmount),
                            cardName,
                            discountPercent
                    );

                    listener.dialog.dismiss();
                }
            }
        }

    }
}
