/*
 * Handles a tap on the cashier print button of the bill dialog. It disables and greys all three
 * print buttons, posts CashierButtonResetTask to restore them after 1000 ms, and passes the full
 * product list to ReceiptPrinter with the code "5". Unlike the bar and kitchen listeners, it has
 * no empty flag, so it calls the printer even when loadBill found no items.
 */
package net.weldevik.speedresto.update.ui.cashier;

import android.os.Handler;
import android.view.View;
import android.widget.Button;

import java.util.List;

import net.weldevik.speedresto.R;
import net.weldevik.speedresto.update.helper.ReceiptPrinter;

class CashierPrintClickListener implements View.OnClickListener
{
   final CashierActivity activity;
   final Button barButton;
   final Button cashierButton;
   final Button kitchenButton;
   final String tableNo;
   final List products;

   CashierPrintClickListener(CashierActivity activity, Button barButton, Button cashierButton, Button kitchenButton, String tableNo,
                                   List products) {
      this.activity = activity;
      this.barButton = barButton;
      this.cashierButton = cashierButton;
      this.kitchenButton = kitchenButton;
      this.tableNo = tableNo;
      this.products = products; 
   }

   @Override
   public void onClick(View view)
   {
      barButton.setClickable(false);
      cashierButton.setClickable(false);
      kitchenButton.setClickable(false);
      barButton.setBackgroundColor(activity.getResources().getColor(R.color.input_register_hint));
      cashierButton.setBackgroundColor(activity.getResources().getColor(R.color.input_register_hint));
      kitchenButton.setBackgroundColor(activity.getResources().getColor(R.color.input_register_hint));
      new Handler().postDelayed(new CashierButtonResetTask(this),1000);
      // activity.cashierId is read at click time, so it holds the id set from the stored user in
      // onCreate.
      new ReceiptPrinter(activity, activity, activity.cashierId).printDelayed(tableNo, products, "5", false);
   }
}
