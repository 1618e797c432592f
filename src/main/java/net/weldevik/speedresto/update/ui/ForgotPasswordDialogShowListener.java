/*
 * Runs once the forgot-password dialog is shown, the earliest point at which getButton returns its
 * positive button, and swaps that button's handler for the submit listener, which gets this object
 * to reach the dialog, its view and the activity.
 */
package net.weldevik.speedresto.update.ui;

import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;

class ForgotPasswordDialogShowListener implements DialogInterface.OnShowListener {
    final ForgotPasswordClickListener clickListener;
    final AlertDialog dialog;
    final View dialogView;

    ForgotPasswordDialogShowListener(ForgotPasswordClickListener listener, AlertDialog alertDialog, View view) {
        clickListener = listener;
        dialog = alertDialog;
        dialogView = view;
    }

    @Override
    public void onShow(DialogInterface dialogInterface) {
        Button positiveButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        positiveButton.setOnClickListener(new ForgotPasswordSubmitClickListener(this));
    }
}
