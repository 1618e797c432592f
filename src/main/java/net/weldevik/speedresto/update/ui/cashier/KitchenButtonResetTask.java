/*
 * Posted by KitchenPrintClickListener one second after a kitchen print click. It resets the
 * dialog's three print buttons to the register colour and re-enables them, ending the lockout that
 * the listener started.
 */
package net.weldevik.speedresto.update.ui.cashier;

import net.weldevik.speedresto.R;

class KitchenButtonResetTask implements Runnable
{
   final KitchenPrintClickListener listener;

   KitchenButtonResetTask(KitchenPrintClickListener listener){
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
