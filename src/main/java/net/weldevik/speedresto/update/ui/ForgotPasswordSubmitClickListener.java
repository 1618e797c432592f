/*
 * Checks the email typed into the forgot-password dialog and either starts the reset request or
 * marks the field with an error, reaching the dialog, its view and the login activity through the
 * listeners it was built from.
 */
package net.weldevik.speedresto.update.ui;

import android.view.View;
import android.widget.EditText;

import net.weldevik.speedresto.R;

class ForgotPasswordSubmitClickListener implements View.OnClickListener {
    final ForgotPasswordDialogShowListener dialogShowListener;

    ForgotPasswordSubmitClickListener(ForgotPasswordDialogShowListener listener) {
        dialogShowListener = listener;
    }

    @Override
    public void onClick(View v) {
        // check validation
        EditText emailField = (EditText) dialogShowListener.dialogView.findViewById(R.id.etEmailForgetPassword);
        // Stored on the activity on each click so the error branches below act on this same field.
        dialogShowListener.clickListener.loginActivity.forgotPasswordEmailField = emailField;

        String emailInput = emailField.getText()
                .toString().trim();

        // not empty
        if (!emailInput.equals("")) {
            if (LoginActivity.isValidEmail(emailInput)) {
                // launch the send request here; the back-end makes the reset code and mails it
                dialogShowListener.clickListener.loginActivity
                        .sendPasswordResetEmail(emailInput);

                // Dismissed right after queuing, so progress and result show on the activity.
                dialogShowListener.dialog.dismiss();

            } else {
                dialogShowListener.clickListener.loginActivity
                        .forgotPasswordEmailField.requestFocus();

                dialogShowListener.clickListener.loginActivity
                        .forgotPasswordEmailField.setError("Please input valid email format");
            }

        } else {
            dialogShowListener.clickListener.loginActivity
                    .forgotPasswordEmailField.requestFocus();

            dialogShowListener.clickListener.loginActivity
                    .forgotPasswordEmailField.setError("Please input your registered email");
        }
    }
}
