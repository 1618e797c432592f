/*
 * Posted by CashierPrintClickListener one second after a cashier print click, this task gives the
 * bill dialog's three print buttons back the register colour and makes them clickable, using the
 * buttons and activity held by that listener.
 */
package net.weldevik.speedresto.update.ui.cashier;

import net.weldevik.speedresto.R;

class CashierButtonResetTask implements Runnable
{
   final CashierPrintClickListener listener;

   CashierButtonResetTask(CashierPrintClickListener listener) {
      this.listener = listener;
   }

   @Override
   public void run(){
      listener.barButton.setBackgroundColor(listener.activity.getResources().getColor(R.color.btn_register));
      listener.cashierButton.setBackgroundColor(listener.activity.getResources().getColor(R.color.btn_register));
      listener.kitchenButton.setBackgroundColor(listener.activity.getResources().getColor(R.color.btn_register));
      listener.barButton.setClickable(true);
      listener.cashierButton.setClickable(true);
      listener.kitchenButton.setClickable(true);     
   }
}
