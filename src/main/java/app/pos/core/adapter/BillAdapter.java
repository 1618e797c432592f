/*
 * Shows each bill line of the given list as a card with the menu photo, name and quantity. The
 * adapter reads the list it was given on every bind and count, so changes to items show only after
 * the RecyclerView is told through the adapter's notify calls; it offers no click handling.
 */
package app.pos.core.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

import java.util.List;

import net.weldevik.speedresto.R;
import net.weldevik.speedresto.app.ApiUrls;

/**
 * Lists the menu lines of one table's bill (photo, name, quantity) in the cashier's table
 * dialog. Display only.
 */
public class BillAdapter extends RecyclerView.Adapter<BillAdapter.BillViewHolder> {

    /**
     * Context used for the Glide loads, held for the adapter's lifetime.
     */
    private Context context;
    public List<BillItem> items;

    public BillAdapter(Context context, List<BillItem> items) {
        this.context = context;
        this.items = items;
    }

    @NonNull
    @Override
    public BillViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated without attaching to parent, because RecyclerView adds the row view itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_view_detail_bill, parent, false);
        return new BillViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull BillViewHolder holder, int position) {
        holder.nameText.setText(items.get(position).getName());
        // The quantity is shown as the server's text, e.g. "Quantity : 2".
        holder.quantityText.setText("Quantity : " + items.get(position).getQuantity());

        RequestBuilder<Drawable> request = Glide.with(context)
                .load(ApiUrls.MENU_PHOTO_URL + items.get(position).getPhoto());
        request.thumbnail(0.5f);
        request.transition(DrawableTransitionOptions.withCrossFade());
        request.placeholder(R.drawable.default_menu)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(holder.image);
    }

    @Override
    public int getItemCount() {
        // Must match items so that the positions passed to onBindViewHolder stay valid.
        return items.size();
    }

    static class BillViewHolder extends RecyclerView.ViewHolder {

        ImageView image;
        TextView nameText, quantityText;

        BillViewHolder(@NonNull View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.img_menu_photo);
            nameText = itemView.findViewById(R.id.tvMenuName);
            quantityText = itemView.findViewById(R.id.tvQty);
        }
    }
}
