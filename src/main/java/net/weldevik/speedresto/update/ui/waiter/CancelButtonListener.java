/*
 * Handles the cancel button of the back-password dialog: instead of going back, it opens
 * SelfOrderWelcome from the dialog's activity and finishes that activity, which closes the waiter
 * screen.
 */
package net.weldevik.speedresto.update.ui.waiter;

import android.content.Intent;
import android.view.View;

class CancelButtonListener implements View.OnClickListener {
    final PasswordDialogListener dialogListener;

    CancelButtonListener(PasswordDialogListener dialogListener) {
        this.dialogListener = dialogListener;
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent(dialogListener.activity, SelfOrderWelcome.class);
        dialogListener.activity.startActivity(intent);
        dialogListener.activity.finish();
    }
}
