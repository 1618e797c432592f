/*
 * Handles a tap on the kitchen print button in the bill dialog. It locks and greys all three print
 * buttons and posts KitchenButtonResetTask to undo that after one second. It then either shows a
 * toast when the bill has no kitchen items or hands the whole product list to ReceiptPrinter with
 * the code "2". The fields hold what CashierActivity.showTableDetail passed in.
 */
package net.weldevik.speedresto.update.ui.cashier;

import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import java.util.List;

import net.weldevik.speedresto.R;
import net.weldevik.speedresto.update.helper.ReceiptPrinter;

class KitchenPrintClickListener implements View.OnClickListener
{
   final CashierActivity activity;
   final Button barButton;
   final Button cashierButton;
   final Button kitchenButton;
   /**
    * Set from loadBill's scan: false once any item has print status "1", otherwise true.
    */
   final boolean kitchenEmpty;
   final String tableNo;
   final List products;

   KitchenPrintClickListener(CashierActivity activity, Button barButton, Button cashierButton, Button kitchenButton, boolean kitchenEmpty,
                            String tableNo, List products) {
      this.activity = activity;
      this.barButton = barButton;
      this.cashierButton = cashierButton;
      this.kitchenButton = kitchenButton;
      this.kitchenEmpty = kitchenEmpty;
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
      new Handler().postDelayed(new KitchenButtonResetTask(this),1000);
      if (kitchenEmpty) {
         Toast.makeText(activity, "Kitchen menu is empty", Toast.LENGTH_LONG).show();
      } else {
         // The full product list is passed, including items of other print statuses; this method
         // does no filtering.
         new ReceiptPrinter(activity, activity, activity.cashierId).printDelayed(tableNo, products, "2", false);
      }
   }
}
