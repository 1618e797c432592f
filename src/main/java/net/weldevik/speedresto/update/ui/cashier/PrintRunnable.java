/*
 * Runs the delayed cashier print started by PrintClickListener, using the activity's printer
 * state, and then re-enables the three buttons that PrintClickListener disabled.
 */
package net.weldevik.speedresto.update.ui.cashier;

import android.widget.Toast;

import net.weldevik.speedresto.R;

class PrintRunnable implements Runnable {
    final PrintClickListener listener;

    PrintRunnable(PrintClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        // With no cashier printer configured, the user only gets a toast, and the code still falls
        // through to restoring the buttons.
        if (listener.activity.settings.getPrinterCashier().equals("")) {
            Toast.makeText(listener.activity, "You haven't setting the printer name.",
                    Toast.LENGTH_SHORT).show();
        } else {
            // Any open printer connection is closed before initPrinter so that a fresh connection
            // is made for each print.
            if (listener.activity.connected) {
                listener.activity.closePrinter();
            }

            listener.activity.initPrinter();
            listener.activity.printWhenReady("1");
        }

        // The buttons are restored whether or not printing was attempted, putting back the colour
        // and label PrintClickListener replaced.
        listener.printButton.setClickable(true);
        listener.customerButton.setClickable(true);
        listener.kitchenButton.setClickable(true);
        listener.printButton.setBackgroundColor(listener.activity.getResources().getColor
                (R.color.btn_register));
        listener.kitchenButton.setBackgroundColor(listener.activity.getResources()
                .getColor(R.color.btn_register));
        listener.customerButton.setBackgroundColor(listener.activity.getResources()
                .getColor(R.color.btn_register));
        listener.printButton.setText("PRINT CASHIER");
    }
}
