package net.weldevik.speedresto.update.ui;

import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.b;

class ForgotPasswordDialogShowListener implements DialogInterface.OnShowListener {
    final ForgotPasswordClickListener clickListener;
    final b dialog;
    final View dialogView;

    ForgotPasswordDialogShowListener(ForgotPasswordClickListener listener, b alertDialog, View view) {
        clickListener = listener;
        dialog = alertDialog;
        dialogView = view;
    }

    @Override
    public void onShow(DialogInterface dialogInterface) {
        Button positiveButton = dialog.e(DialogInterface.BUTTON_POSITIVE);
        positiveButton.setOnClickListener(new ForgotPasswordSubmitClickListener(this));
    }
}
