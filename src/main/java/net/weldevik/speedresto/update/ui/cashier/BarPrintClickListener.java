/*
 * Handles a tap on the bar print button in the bill dialog. It disables and greys all three print
 * buttons and posts BarButtonResetTask to restore them after 1000 ms. It then either shows a toast
 * when the bill has no bar items or hands the whole product list to ReceiptPrinter with the code
 * "4". The fields hold what CashierActivity.showTableDetail passed in, so the reset task reaches
 * the same buttons.
 */
package net.weldevik.speedresto.update.ui.cashier;

import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import java.util.List;

import net.weldevik.speedresto.R;
import net.weldevik.speedresto.update.helper.ReceiptPrinter;

class BarPrintClickListener implements View.OnClickListener
{
   final CashierActivity activity;
   final Button barButton;
   final Button cashierButton;
   final Button kitchenButton;
   /**
    * Computed by loadBill: true unless some item in the bill has print status "2".
    */
   final boolean barEmpty;
   final String tableNo;
   final List products;

   BarPrintClickListener(CashierActivity activity, Button barButton, Button cashierButton, Button kitchenButton, boolean barEmpty,
                         String tableNo, List products) {
      this.activity = activity;
      this.barButton = barButton;
      this.cashierButton = cashierButton;
      this.kitchenButton = kitchenButton;
      this.barEmpty = barEmpty;
      this.tableNo = tableNo;
      this.products = products;
   }

   @Override
   public void onClick(View view) {
      barButton.setClickable(false);
      cashierButton.setClickable(false);
      kitchenButton.setClickable(false);
      barButton.setBackgroundColor(activity.getResources().getColor(R.color.input_register_hint));
      cashierButton.setBackgroundColor(activity.getResources().getColor(R.color.input_register_hint));
      kitchenButton.setBackgroundColor(activity.getResources().getColor(R.color.input_register_hint));
      // The reset is posted before the empty check, so the buttons are locked for one second on
      // both paths.
      new Handler().postDelayed(new BarButtonResetTask(this),1000);
      if (barEmpty) {
         Toast.makeText(activity, "Bar menu is empty", Toast.LENGTH_LONG).show();
      } else {
         new ReceiptPrinter(activity, activity, activity.cashierId).printDelayed(tableNo, products, "4", false);
      }
   }
}
