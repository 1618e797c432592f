package net.weldevik.speedresto.update.ui.cashier;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.view.View;
import android.widget.Button;

import net.weldevik.speedresto.R;

/**
 * Locks the print buttons and shows a wait label, then hands the work to PrintRunnable.
 */
class PrintClickListener implements View.OnClickListener {
    final HomeCashierActivity activity;
    final Button printButton, secondButton, thirdButton;

    PrintClickListener(HomeCashierActivity activity,
                       Button printButton, Button secondButton, Button thirdButton) {
        this.activity = activity;
        this.printButton = printButton;
        this.secondButton = secondButton;
        this.thirdButton = thirdButton;
    }


    @SuppressLint("SetTextI18n")
    @Override
    public void onClick(View v) {

        printButton.setClickable(false);
        secondButton.setClickable(false);
        thirdButton.setClickable(false);
        printButton.setBackgroundColor(activity.getResources()
                .getColor(R.color.input_register_hint));
        thirdButton.setBackgroundColor(activity.getResources()
                .getColor(R.color.input_register_hint));
        secondButton.setBackgroundColor(activity.getResources()
                .getColor(R.color.input_register_hint));
        printButton.setText("Please wait...");

        final Handler handler = new Handler();
        // The 100 ms delay lets the disabled state and new label render before the print work runs
        // on the same thread.
        handler.postDelayed(new PrintRunnable(this), 100);

    }
}
