package net.weldevik.speedresto.update.ui.waiter;

import android.view.View;

/**
 * Rejects an empty quantity. A non-numeric value still reaches parseInt in the edit request. The
 * id_promo is read from the item's createdAt field.
 */
class QtyConfirmClickListener implements View.OnClickListener {
    final QtyDialogShowListener dialogListener;

    QtyConfirmClickListener(QtyDialogShowListener listener) {
        this.dialogListener = listener;
    }

    public void onClick(View view) {
        if (this.dialogListener.qtyEdit.getText().toString().trim().equals("")) {
            this.dialogListener.qtyEdit.requestFocus();
            this.dialogListener.qtyEdit.setError("Cannot empty");
        } else {
            String qty=this.dialogListener.qtyEdit.getText().toString().trim();
            String note=this.dialogListener.noteEdit.getText().toString().trim();
            QtyDialogShowListener listener = this.dialogListener;
            String id=listener.transaction.cartItems.get(this.dialogListener.position).getId();
            String id_promo=listener.transaction.cartItems.get(this.dialogListener.position).getCreatedAt();

            listener.transaction.editPaidItemQty(id,qty,note, this.dialogListener.position, this.dialogListener.dialog,id_promo,this.dialogListener.position);
        }
    }
}
