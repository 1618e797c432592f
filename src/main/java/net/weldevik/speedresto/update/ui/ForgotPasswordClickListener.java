/*
 * Opens the forgot-password dialog when its view is clicked: it inflates the email layout, builds
 * an AlertDialog for the login activity and attaches a show listener that hooks up the submit
 * button once the dialog appears.
 */
package net.weldevik.speedresto.update.ui;

import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import net.weldevik.speedresto.R;

class ForgotPasswordClickListener implements View.OnClickListener {
    final LoginActivity loginActivity;

    ForgotPasswordClickListener(LoginActivity activity) {
        loginActivity = activity;
    }

    @Override
    public void onClick(View v) {
        final View dialogView = LayoutInflater.from(loginActivity)
                .inflate(R.layout.layout_forget_password, null);

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(loginActivity);
        dialogBuilder.setTitle("Enter email");
        dialogBuilder.setView(dialogView);
        // With a null listener the button would still dismiss the dialog, but the show listener
        // replaces its click handler so invalid input keeps it open.
        dialogBuilder.setPositiveButton("SUBMIT", null);
        dialogBuilder.setNegativeButton("CANCEL", null);

        final AlertDialog alertDialog = dialogBuilder.create();
        alertDialog.setOnShowListener(new ForgotPasswordDialogShowListener(this, alertDialog, dialogView));
        alertDialog.show();
    }
}
