/*
 * On a long click, opens a delete popup anchored at the order card and hands its item clicks to
 * OrderMenuClickListener, which reads the holder and context kept here.
 */
package app.admin.adapter;

import android.content.Context;
import android.view.View;

import androidx.appcompat.widget.PopupMenu;

import net.weldevik.speedresto.R;

class OrderLongClickListener implements View.OnLongClickListener {
    final OrderAdapter.OrderViewHolder holder;
    final Context context;
    final View anchor;

    OrderLongClickListener(OrderAdapter.OrderViewHolder holder, Context context, View anchor) {
        this.holder = holder;
        this.context = context;
        this.anchor = anchor;
    }

    @Override
    public boolean onLongClick(View v) {
        PopupMenu popup = new PopupMenu(context, anchor);
        //inflating menu from xml resource
        popup.getMenuInflater().inflate(R.menu.menu_delete, popup.getMenu());
        //registering popup with OnMenuItemClickListener
        popup.setOnMenuItemClickListener(new OrderMenuClickListener(this));
        popup.show();
        // Returning false leaves the long click unconsumed.
        return false;
    }
}
