/*
 * Validates the payment dialog by the method chosen in the fragment's payment spinner, then calls
 * savePayment with ten string arguments and dismisses the dialog. When a check fails it focuses a
 * field, sets an error on it and leaves the dialog open. Fragment state is read through
 * parent.outer and the card amount field through parent.input; skipInputCheck equal to 1 relaxes
 * the empty-field and cash-total checks.
 */
package net.weldevik.speedresto.update.ui.cashier2;

import android.view.View;

class ConfirmClickListener implements View.OnClickListener {
    final CashierDialogShowListener parent;

    ConfirmClickListener(CashierDialogShowListener parent) {
        this.parent = parent;
    }

    @Override
    public void onClick(View v) {

        // Methods are matched by the spinner's item text, so the labels "Cash", "Card" and "Cash &
        // Card" must match the spinner entries exactly.
        if (parent.outer.paymentMethodSpinner.getSelectedItem().equals("Cash")) {
            String errMessage = "Please fill up this.";
            // When skipInputCheck is 1 the empty check is bypassed, and an empty field counts as 0.
            if (parent.outer.cashInput.getText().toString().trim().equals("") && parent.outer.skipInputCheck != 1) {
                parent.outer.cashInput.requestFocus();
                parent.outer.cashInput.setError(errMessage);
            } else {
                // The cash text is parsed as is, without the separator handling used for card
                // amounts, so "150000" gives 150000.0 but "150.000" gives 150.0.
                double cash = amount(parent.outer.cashInput.getText().toString().trim());
                // Cash must cover grandTotal unless skipInputCheck is 1; for example with
                // grandTotal 103950, cash 100000 gets the error and 105000 is accepted.
                if (cash >= parent.outer.grandTotal || parent.outer.skipInputCheck == 1) {
                    String discountText = parent.outer.discountInput.getText().toString().trim();
                    // Arguments in order: subtotal, discount amount, cash, card amount, card id,
                    // tax amount, service amount, card charge amount, card charge percent and the
                    // raw discount text; a cash payment sends "0" for each card field.
                    parent.outer.savePayment(String.valueOf(parent.outer.subtotal),
                            String.valueOf(parent.outer.discountAmount),
                            String.valueOf(cash),
                            "0",
                            "0",
                            String.valueOf(parent.outer.taxAmount),
                            String.valueOf(parent.outer.serviceAmount1),
                            "0",
                            "0",
                            discountText);
                    parent.dialog.dismiss();

                } else {
                    errMessage = "Must greater or equal than Grand Total";
                    parent.outer.cashInput.requestFocus();
                    parent.outer.cashInput.setError(errMessage);
                }
            }
        } else if (parent.outer.paymentMethodSpinner.getSelectedItem().equals("Card")) {
            if (parent.input.getText().toString().trim().equals("") && parent.outer.skipInputCheck != 1) {
                parent.input.requestFocus();
                parent.input.setError("Please fill up this.");
            } else {
                String cardText = parent.input.getText().toString().trim();
                // Dots are dropped as thousands separators and the comma becomes the decimal
                // point: "1.250.000,50" becomes "1250000.50", that is 1250000.5.
                cardText = cardText.replace(".", "");
                cardText = cardText.replace(",", ".");
                double cardAmount = amount(cardText);
                // The spinner position indexes cardTypes, so the spinner and the list must hold
                // the same card types in the same order.
                int cardPosition = parent.outer.cardTypeSpinner.getSelectedItemPosition();
                String cardId = parent.outer.cardTypes.get(cardPosition).getId();
                String discountText = parent.outer.discountInput.getText().toString().trim();
                String chargePercent = parent.outer.cardTypes.get(cardPosition).getCharge();
                parent.outer.savePayment(String.valueOf(parent.outer.subtotal),
                        String.valueOf(parent.outer.discountAmount),
                        "0",
                        String.valueOf(cardAmount),
                        cardId,
                        String.valueOf(parent.outer.taxAmount),
                        String.valueOf(parent.outer.serviceAmount1),
                        String.valueOf(parent.outer.cardChargeAmount),
                        chargePercent,
                        discountText);
                parent.dialog.dismiss();

            }
        } else if (parent.outer.paymentMethodSpinner.getSelectedItem().equals("Cash & Card") || parent.outer.skipInputCheck == 1) {
            if ((parent.input.getText().toString().trim().equals("") ||
                    parent.outer.cashInput.getText().toString().trim().equals("")) && parent.outer.skipInputCheck != 1) {

                // When both fields are empty the cash field gets the error first.
                if (parent.outer.cashInput.getText().toString().trim().equals("")) {
                    parent.outer.cashInput.requestFocus();
                    parent.outer.cashInput.setError("Please fill up this");
                } else {
                    parent.input.requestFocus();
                    parent.input.setError("Please fill up this");
                }

            } else {
                // changeAmount is kept by the outer fragment; a negative value means cash plus
                // card falls short, and this check applies even when skipInputCheck is 1.
                if (parent.outer.changeAmount < 0) {
                    parent.input.requestFocus();
                    parent.input.setError("Not enough.");
                } else {
                    int cardPosition = parent.outer.cardTypeSpinner.getSelectedItemPosition();
                    String cardId = parent.outer.cardTypes.get(cardPosition).getId();
                    double cash = amount(parent.outer.cashInput.getText().toString().trim());
                    String cardText = parent.input.getText().toString().trim();
                    cardText = cardText.replace(".", "");
                    cardText = cardText.replace(",", ".");
                    double cardAmount = amount(cardText);
                    String discountText = parent.outer.discountInput.getText().toString().trim();
                    String chargePercent = parent.outer.cardTypes.get(cardPosition).getCharge();
                    parent.outer.savePayment(String.valueOf(parent.outer.subtotal),
                            String.valueOf(parent.outer.discountAmount),
                            String.valueOf(cash),
                            String.valueOf(cardAmount),
                            cardId,
                            String.valueOf(parent.outer.taxAmount),
                            String.valueOf(parent.outer.serviceAmount1),
                            String.valueOf(parent.outer.cardChargeAmount),
                            chargePercent,
                            discountText);
                    parent.dialog.dismiss();
                }
            }
        }
    }

    /** An empty field, let through when skipInputCheck is 1, counts as 0. */
    private static double amount(String text) {
        // parseDouble throws NumberFormatException for text that is not a number.
        return text.equals("") ? 0 : Double.parseDouble(text);
    }
}
