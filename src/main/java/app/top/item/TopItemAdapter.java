package app.top.item;

import static com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.List;

import net.weldevik.speedresto.R;
import net.weldevik.speedresto.app.ApiUrls;
import net.weldevik.speedresto.update.ui.admin.HomeAdminTopItemActivity;

/**
 * Adapter for best-selling menu items; shows name, order count and photo, and tapping the photo
 * opens it fullscreen.
 */
public class TopItemAdapter extends RecyclerView.Adapter<TopItemAdapter.TopItemViewHolder> {
    private Context context;
    public List<TopItem> items;

    // Provide a suitable constructor (depends on the kind of dataset)
    public TopItemAdapter(Context context, List<TopItem> items) {
        this.context = context;
        this.items = items;
    }

    // Create new views (invoked by the layout manager)
    @NonNull
    @Override
    public TopItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // create a new view
        View layout = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.card_view_top_item, parent, false);
        return new TopItemViewHolder(layout,context,items);
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(@NonNull TopItemViewHolder holder, int position) {
        // - get element from your dataset at this position
        // - replace the contents of the view with that element
        holder.nameText.setText(items.get(position).getName());
        // Shows the count with an "x" suffix; an order count of 5 reads "Ordered : 5x".
        holder.orderedText.setText("Ordered : " + items.get(position).getOrdered() + "x");

        // The photo path is appended to the base URL, so it must be relative.
        RequestBuilder<Drawable> thumbnailRequest = Glide.with(context).load(ApiUrls.IMAGE_BASE_URL + items.get(position).getPhotoUrl());
        // Shows a half-size version while the full image loads.
        thumbnailRequest.thumbnail(0.5f);
        thumbnailRequest.transition(withCrossFade());
        thumbnailRequest
                .placeholder(R.drawable.default_menu)
                .diskCacheStrategy(DiskCacheStrategy.ALL) //cache both original & resized image
                .into(holder.photoView);
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        return items.size();
    }

    // Provide a reference to the views for each data item
    // Complex data items may need more than one view per item, and
    // you provide access to all the views for a data item in a view holder
    public static class TopItemViewHolder extends RecyclerView.ViewHolder {

        ImageView photoView;
        TextView nameText;
        TextView orderedText;

        TopItemViewHolder(View v, Context context, List<TopItem> items) {
            super(v);
            CardView cardView = v.findViewById(R.id.cv);
            nameText = v.findViewById(R.id.text_menu_name);
            orderedText = v.findViewById(R.id.text_ordered);
            photoView = v.findViewById(R.id.img_menu_photo);
            // The listener captures the shared list and reads it at the current layout position
            // when tapped, not when the holder is created.
            photoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    String menuName = items.get(getLayoutPosition()).getName();
                    String menuImageUrl = items.get(getLayoutPosition()).getPhotoUrl();
                    String menuDescription = items.get(getLayoutPosition()).getDescription();
                    ((HomeAdminTopItemActivity)context).openImageFullscreen(menuName, menuImageUrl, menuDescription);
                }
            });
        }
    }
}
