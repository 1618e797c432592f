/*
 * Checks the text typed in the back-password dialog against the password stored in LoginPrefs. A
 * match runs the activity's plain back navigation, while an empty or wrong entry sets
 * passwordChecked to false and shows an error on the field, leaving the dialog open.
 */
package net.weldevik.speedresto.update.ui.waiter;

import android.view.View;

class OkButtonListener implements View.OnClickListener {
    final PasswordDialogListener dialogListener;

    OkButtonListener(PasswordDialogListener dialogListener) {
        this.dialogListener = dialogListener;
    }

    @Override
    public void onClick(View view) {
        if (!dialogListener.passwordInput.getText().toString().trim().equals("")) {
            String passwordHash = dialogListener.settings.getPassword();
            // Only the emptiness test trims. This comparison uses the raw text, so an entry with
            // surrounding spaces does not match the stored value.
            if (dialogListener.passwordInput.getText().toString().equals(passwordHash)) {
                dialogListener.activity.backWithoutPassword();
            } else {
                dialogListener.activity.passwordChecked = false;
                dialogListener.passwordInput.setError("Incorrect password");
            }
        } else {
            dialogListener.activity.passwordChecked = false;
            dialogListener.passwordInput.setError("Enter password");
        }
    }
}
