/*
 * Handles a press of the quantity dialog's DONE button. It reads the trimmed quantity and note
 * from the fields held by QtyDialogShowListener, looks up the cart item at that dialog's position,
 * and hands everything to editPaidItemQty, which closes the dialog only after the server replies.
 */
package net.weldevik.speedresto.update.ui.waiter;

import android.view.View;

/**
 * Rejects an empty quantity. A non-numeric value still reaches parseInt in the edit request. The
 * id_promo is read from the item's promoId field.
 */
class QtyConfirmClickListener implements View.OnClickListener {
    final QtyDialogShowListener dialogListener;

    QtyConfirmClickListener(QtyDialogShowListener listener) {
        this.dialogListener = listener;
    }

    public void onClick(View view) {
        // This listener replaces the button's default click handling, so a rejected entry keeps
        // the dialog open with the error shown.
        if (this.dialogListener.qtyEdit.getText().toString().trim().equals("")) {
            this.dialogListener.qtyEdit.requestFocus();
            this.dialogListener.qtyEdit.setError("Cannot empty");
        } else {
            String qty=this.dialogListener.qtyEdit.getText().toString().trim();
            String note=this.dialogListener.noteEdit.getText().toString().trim();
            String id=this.dialogListener.activity.cartItems.get(this.dialogListener.position).getId();
            String promoId=this.dialogListener.activity.cartItems.get(this.dialogListener.position).getPromoId();

            this.dialogListener.activity.editPaidItemQty(id,qty,note, this.dialogListener.position, this.dialogListener.dialog,promoId,this.dialogListener.position);
        }
    }
}
