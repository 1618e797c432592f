/*
 * Handles the cashier print button: it disables and greys all three buttons, shows "Please
 * wait..." and posts a PrintDelayedRunnable 100 ms later on a Handler. That runnable prints and
 * restores the buttons. Because it runs on the same looper after the click returns, the greyed
 * buttons and the wait text can be drawn before printing starts.
 */
package net.weldevik.speedresto.update.ui.cashier2;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.view.View;
import android.widget.Button;

import net.weldevik.speedresto.R;

class PrintButtonClickListener implements View.OnClickListener {
    final CashierBillFragment outer;
    final Button printButton;
    final Button secondaryButton;
    final Button tertiaryButton;

    PrintButtonClickListener(CashierBillFragment outer, Button printButton, Button secondaryButton, Button tertiaryButton) {
        this.outer = outer;
        this.printButton = printButton;
        this.secondaryButton = secondaryButton;
        this.tertiaryButton = tertiaryButton;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onClick(View v) {
        // Making all three unclickable stops a second print or another action from starting while
        // one is pending.
        printButton.setClickable(false);
        secondaryButton.setClickable(false);
        tertiaryButton.setClickable(false);

        printButton.setBackgroundColor(outer.getResources().getColor(R.color.input_register_hint));
        tertiaryButton.setBackgroundColor(outer.getResources().getColor(R.color.input_register_hint));
        secondaryButton.setBackgroundColor(outer.getResources().getColor(R.color.input_register_hint));

        printButton.setText("Please wait...");
        final Handler handler = new Handler();
        handler.postDelayed(new PrintDelayedRunnable(PrintButtonClickListener.this), 100);
    }
}
