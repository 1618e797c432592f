/*
 * Undoes the one-second lockout that BarPrintClickListener puts on a bill dialog's three print
 * buttons, reaching the buttons and the activity through that listener; it is posted to run on the
 * main thread one second after the click.
 */
package net.weldevik.speedresto.update.ui.cashier;

import net.weldevik.speedresto.R;

class BarButtonResetTask implements Runnable
{
   final BarPrintClickListener listener;

   BarButtonResetTask(BarPrintClickListener listener){
      this.listener = listener;
   }

   @Override
   public void run() {
      listener.barButton.setBackgroundColor(listener.activity.getResources().getColor(R.color.btn_register));
      listener.cashierButton.setBackgroundColor(listener.activity.getResources().getColor(R.color.btn_register));
      listener.kitchenButton.setBackgroundColor(listener.activity.getResources().getColor(R.color.btn_register));
      // Colours are restored before clickability, but both happen in the same main-thread task, so
      // no click is handled between the two steps.
      listener.barButton.setClickable(true);
      listener.cashierButton.setClickable(true);
      listener.kitchenButton.setClickable(true);
   }
}
