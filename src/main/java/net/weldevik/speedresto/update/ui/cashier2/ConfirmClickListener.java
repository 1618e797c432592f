package net.weldevik.speedresto.update.ui.cashier2;

import android.view.View;

/**
 * Checks the payment input for the selected method and saves the payment. The dialog is dismissed
 * only after a successful save call.
 */
class ConfirmClickListener implements View.OnClickListener {
    final CashierDialogShowListener parent;

    ConfirmClickListener(CashierDialogShowListener parent) {
        this.parent = parent;
    }

    @Override
    public void onClick(View v) {

        if (parent.outer.paymentMethodSpinner.getSelectedItem().equals("Cash")) {
            String errMessage = "Please fill up this.";
            // When skipInputCheck is 1 the empty check is bypassed, and an empty field counts as 0.
            if (parent.outer.cashInput.getText().toString().trim().equals("") && parent.outer.skipInputCheck != 1) {
                parent.outer.cashInput.requestFocus();
                parent.outer.cashInput.setError(errMessage);
            } else {
                double vCheckCash = amount(parent.outer.cashInput.getText().toString().trim());
                // Cash must cover the grand total unless skipInputCheck is 1.
                if (vCheckCash >= parent.outer.grandTotal || parent.outer.skipInputCheck == 1) {
                    double vCash = amount(parent.outer.cashInput.getText().toString().trim());
                    String discountId = parent.outer.discountInput.getText().toString().trim();
                    parent.outer.savePayment(String.valueOf(parent.outer.subtotal),
                            String.valueOf(parent.outer.discountAmount),
                            String.valueOf(vCash),
                            "0",
                            "0",
                            String.valueOf(parent.outer.taxAmount),
                            String.valueOf(parent.outer.serviceAmount1),
                            "0",
                            "0",
                            discountId);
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
                String codeCard = parent.input.getText().toString().trim();
                // The card amount is read in a dot-grouping, comma-decimal format. Example:
                // "1.250,50" becomes "1250.50".
                codeCard = codeCard.replace(".", "");
                codeCard = codeCard.replace(",", ".");
                double vCodeBill = amount(codeCard);
                int selectedPayMethod = parent.outer.cardTypeSpinner.getSelectedItemPosition();
                // The spinner position is used as an index into cardTypes, so the two must stay in
                // the same order.
                String cardType = parent.outer.cardTypes.get(selectedPayMethod).getId();
                String discountId = parent.outer.discountInput.getText().toString().trim();
                int selectPayMethod = parent.outer.cardTypeSpinner.getSelectedItemPosition();
                String chargeCardId = parent.outer.cardTypes.get(selectPayMethod).getCharge();
                parent.outer.savePayment(String.valueOf(parent.outer.subtotal),
                        String.valueOf(parent.outer.discountAmount),
                        "0",
                        String.valueOf(vCodeBill),
                        cardType,
                        String.valueOf(parent.outer.taxAmount),
                        String.valueOf(parent.outer.serviceAmount1),
                        String.valueOf(parent.outer.cardChargeAmount),
                        chargeCardId,
                        discountId);
                parent.dialog.dismiss();

            }
        } else if (parent.outer.paymentMethodSpinner.getSelectedItem().equals("Cash & Card") || parent.outer.skipInputCheck == 1) {
            if ((parent.input.getText().toString().trim().equals("") ||
                    parent.outer.cashInput.getText().toString().trim().equals("")) && parent.outer.skipInputCheck != 1) {

                if (parent.outer.cashInput.getText().toString().trim().equals("")) {
                    parent.outer.cashInput.requestFocus();
                    parent.outer.cashInput.setError("Please fill up this");
                } else {
                    parent.input.requestFocus();
                    parent.input.setError("Please fill up this");
                }

            } else {
                // changeAmount is computed elsewhere in CashierBillFragment. A negative value
                // means cash plus card falls short.
                if (parent.outer.changeAmount < 0) {
                    parent.input.requestFocus();
                    parent.input.setError("Not enough.");
                } else {
                    int selectedPayMethod = parent.outer.cardTypeSpinner.getSelectedItemPosition();
                    String cardType = parent.outer.cardTypes.get(selectedPayMethod).getId();
                    double vCash = amount(parent.outer.cashInput.getText().toString().trim());
                    String codeCard = parent.input.getText().toString().trim();
                    codeCard = codeCard.replace(".", "");
                    codeCard = codeCard.replace(",", ".");
                    double vCodeBill = amount(codeCard);
                    String discountId = parent.outer.discountInput.getText().toString().trim();
                    int selectPayMethod = parent.outer.cardTypeSpinner.getSelectedItemPosition();
                    String chargeCardId = parent.outer.cardTypes.get(selectPayMethod).getCharge();
                    parent.outer.savePayment(String.valueOf(parent.outer.subtotal),
                            String.valueOf(parent.outer.discountAmount),
                            String.valueOf(vCash),
                            String.valueOf(vCodeBill),
                            cardType,
                            String.valueOf(parent.outer.taxAmount),
                            String.valueOf(parent.outer.serviceAmount1),
                            String.valueOf(parent.outer.cardChargeAmount),
                            chargeCardId,
                            discountId);
                    parent.dialog.dismiss();
                }
            }
        }
    }

    /** An empty field, let through when skipInputCheck is 1, counts as 0. */
    private static double amount(String text) {
        return text.equals("") ? 0 : Double.parseDouble(text);
    }
}
