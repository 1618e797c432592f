/*
 * Treats any item picked in the order popup the same way. When the context is WaiterActivity, it
 * asks that activity to refresh its home fragment with the row's current adapter position; in
 * other contexts it only marks the click handled.
 */
package app.admin.adapter;

import android.view.MenuItem;

import androidx.appcompat.widget.PopupMenu;

import net.weldevik.speedresto.update.ui.waiter.WaiterActivity;

class OrderMenuClickListener implements PopupMenu.OnMenuItemClickListener {
    final OrderLongClickListener longClickListener;

    OrderMenuClickListener(OrderLongClickListener longClickListener) {
        this.longClickListener = longClickListener;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        if (longClickListener.context instanceof WaiterActivity) {
            ((WaiterActivity) longClickListener.context).refreshHomeFragment(longClickListener.holder.getAdapterPosition());
        }
        return true;
    }
}
