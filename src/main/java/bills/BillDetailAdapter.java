/*
 * Lists the menu items of one bill with name, quantity and a photo that Glide loads from the menu
 * photo base URL plus the item's photo name. Tapping a photo opens a zoomed view of that item on
 * the detail-bill screen, which the holder reaches through the adapter's context. The holder reads
 * the item from the shared list at its current adapter position.
 */
package bills;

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
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

import java.util.List;

import net.weldevik.speedresto.R;
import net.weldevik.speedresto.app.ApiUrls;
import net.weldevik.speedresto.update.ui.admin.HomeAdminDetailBill;

public class BillDetailAdapter extends RecyclerView.Adapter<BillDetailAdapter.BillDetailViewHolder> {

    private Context context;
    public List<BillMenuItem> items;

    public BillDetailAdapter(Context context, List<BillMenuItem> items) {

        this.context = context;
        this.items = items;

    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull BillDetailViewHolder billDetailViewHolder, int i) {

        billDetailViewHolder.nameText.setText(items.get(i).getName());
        // Quantity is shown as a label prefix plus the raw value, e.g. "Quantity : 3".
        billDetailViewHolder.quantityText.setText("Quantity : " + items.get(i).getQuantity());

        // The address is the base URL string with the stored photo name appended directly, with no
        // separator added. Results are cached on disk, so a later bind of the same address can be
        // served without a new download.
        RequestBuilder<Drawable> request = Glide.with(context)
                .load(ApiUrls.MENU_PHOTO_URL + items.get(i).getPhoto());
        request.thumbnail(0.5f);
        request.transition(DrawableTransitionOptions.withCrossFade());
        // The default_menu drawable is set here via the placeholder call.
        request.placeholder(R.drawable.default_menu)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(billDetailViewHolder.image);

    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    public static class BillDetailViewHolder extends RecyclerView.ViewHolder {

        ImageView image;
        TextView  nameText,
                  quantityText;

        /**
         * Only the image gets a click listener; taps on the card, name or quantity do nothing.
         */
        BillDetailViewHolder(View itemView, final Context context, final List<BillMenuItem> items) {
            super(itemView);

            CardView card = itemView.findViewById(R.id.cv);
            image = itemView.findViewById(R.id.img_menu_photo);
            nameText = itemView.findViewById(R.id.tvMenuName);
            quantityText = itemView.findViewById(R.id.tvQty);

            // ON CLICK
            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The context must be the detail-bill screen, or the cast below fails with
                    // ClassCastException when the image is tapped.
                    String name = items.get(getAdapterPosition()).getName();
                    String photo = items.get(getAdapterPosition()).getPhoto();
                    String description = items.get(getAdapterPosition()).getDescription();
                    ((HomeAdminDetailBill) context).openZoomImage(name, photo, description);
                }
            });

        }
    }

    @Override
    public BillDetailViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {

        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.card_view_detail_bill, viewGroup, false);

        return new BillDetailViewHolder(view, context, items);

    }

}
