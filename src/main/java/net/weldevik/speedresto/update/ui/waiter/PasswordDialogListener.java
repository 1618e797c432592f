/*
 * Wires the back-password dialog once it appears: it replaces the click handling of the OK and
 * CANCEL buttons with OkButtonListener and CancelButtonListener. Those two listeners reach the
 * activity, stored prefs and input field through this object's fields.
 */
package net.weldevik.speedresto.update.ui.waiter;

import android.content.DialogInterface;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import net.weldevik.speedresto.update.helper.LoginPrefs;

class PasswordDialogListener implements DialogInterface.OnShowListener {
    final WaiterActivity activity;
    final AlertDialog dialog;
    final LoginPrefs settings;
    final EditText passwordInput;

    PasswordDialogListener(WaiterActivity activity,
                           AlertDialog alertDialog, EditText passwordInput,
                           LoginPrefs prefs) {
        this.activity = activity;
        this.dialog = alertDialog;
        this.passwordInput = passwordInput;
        this.settings = prefs;
    }

    @Override
    public void onShow(DialogInterface dialogInterface) {

        // The dialog's buttons can be fetched only after it is shown, so this runs in onShow. A
        // click listener set directly on a button replaces the dialog's own handling, so the
        // dialog is not dismissed automatically after a wrong password.
        Button button = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        button.setOnClickListener(new OkButtonListener(this));

        Button negativeButton = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        negativeButton.setOnClickListener(new CancelButtonListener(this));
    }
}
