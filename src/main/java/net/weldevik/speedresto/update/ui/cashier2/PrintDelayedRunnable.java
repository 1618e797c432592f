/*
 * Runs the cashier print posted by PrintButtonClickListener. With no cashier printer name set it
 * only shows a toast; otherwise it closes and reconnects the printer and sends print command "1".
 * On both paths it then re-enables the three buttons and restores their colour and the "PRINT
 * CASHIER" label.
 */
package net.weldevik.speedresto.update.ui.cashier2;

import android.widget.Toast;

import net.weldevik.speedresto.R;

class PrintDelayedRunnable implements Runnable {
    final PrintButtonClickListener parent;

    PrintDelayedRunnable(PrintButtonClickListener parent) {
        this.parent = parent;
    }

    @Override
    public void run() {
        if (parent.outer.printerSettings.getPrinterCashier().equals("")) {
            Toast.makeText(parent.outer.getActivity(), "You haven't setting the printer name.",
                    Toast.LENGTH_SHORT).show();
        } else {
            // Closing first makes each print start on a new connection rather than one left from
            // an earlier print.
            parent.outer.closePrinter();
            parent.outer.connectPrinter();
            parent.outer.handlePrintCommand("1");
        }

        parent.printButton.setClickable(true);
        parent.secondaryButton.setClickable(true);
        parent.tertiaryButton.setClickable(true);

        parent.printButton.setBackgroundColor(parent.outer.getResources().getColor(R.color.btn_register));
        parent.tertiaryButton.setBackgroundColor(parent.outer.getResources().getColor(R.color.btn_register));
        parent.secondaryButton.setBackgroundColor(parent.outer.getResources().getColor(R.color.btn_register));

        parent.printButton.setText("PRINT CASHIER");
    }
}
