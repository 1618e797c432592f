package net.weldevik.speedresto.update.ui;

import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.app.b;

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

        b.a dialogBuilder = new b.a(loginActivity);
        dialogBuilder.p("Enter email");
        dialogBuilder.q(dialogView);
        dialogBuilder.m("SUBMIT", null);
        dialogBuilder.j("CANCEL", null);

        final b alertDialog = dialogBuilder.a();
        alertDialog.setOnShowListener(new ForgotPasswordDialogShowListener(this, alertDialog, dialogView));
        alertDialog.show();
    }
}
