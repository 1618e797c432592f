/*
 * Handles the cashier print button. It disables and greys out all three print buttons, shows a
 * waiting label, and then schedules a PrintRunnable, which does the printing and restores the
 * buttons.
 */
package net.weldevik.speedresto.update.ui.cashier;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.view.View;
import android.widget.Button;

import net.weldevik.speedresto.R;

class PrintClickListener implements View.OnClickListener {
    final HomeCashierActivity activity;
    final Button printButton, customerButton, kitchenButton;

    PrintClickListener(HomeCashierActivity activity,
                       Button printButton, Button customerButton, Button kitchenButton) {
        this.activity = activity;
        this.printButton = printButton;
        this.customerButton = customerButton;
        this.kitchenButton = kitchenButton;
    }


    @SuppressLint("SetTextI18n")
    @Override
    public void onClick(View v) {

        // The buttons are disabled before printing starts so that no second print job can be
        // started while this one is pending.
        printButton.setClickable(false);
        customerButton.setClickable(false);
        kitchenButton.setClickable(false);
        printButton.setBackgroundColor(activity.getResources()
                .getColor(R.color.input_register_hint));
        kitchenButton.setBackgroundColor(activity.getResources()
                .getColor(R.color.input_register_hint));
        customerButton.setBackgroundColor(activity.getResources()
                .getColor(R.color.input_register_hint));
        printButton.setText("Please wait...");

        final Handler handler = new Handler();
        // The Handler is bound to the current thread's looper, here the UI thread. The 100 ms
        // delay lets the greyed buttons and "Please wait..." text draw before the print work runs
        // on that same thread.
        handler.postDelayed(new PrintRunnable(this), 100);

    }
}
