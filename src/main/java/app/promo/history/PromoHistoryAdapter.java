package app.promo.history;

import static com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.text.NumberFormat;
import java.util.List;
import java.util.Locale;

import net.weldevik.speedresto.R;
import net.weldevik.speedresto.app.ApiUrls;
import net.weldevik.speedresto.update.helper.PrintHelper;
import net.weldevik.speedresto.update.ui.admin.HomeAdminPromoTransactionActivity;

/**
 * Adapter for past promos; shows original and promo price, validity period and photo, and opens
 * the promo's transactions on tap.
 */
public class PromoHistoryAdapter extends RecyclerView.Adapter<PromoHistoryAdapter.PromoHistoryViewHolder> {
    private Context context;
    public List<PromoHistoryItem> items;
    PrintHelper dateFormatter;

    // Provide a suitable constructor (depends on the kind of dataset)
    public PromoHistoryAdapter(Context context, List<PromoHistoryItem> items) {
        this.context = context;
        this.items = items;
        // Needs the context for date formatting, so the adapter must be built with a live context.
        dateFormatter = new PrintHelper(context);
    }

    // Create new views (invoked by the layout manager)
    @NonNull
    @Override
    public PromoHistoryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // create a new view
        View layout = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.card_view_promo_history, parent, false);
        return new PromoHistoryViewHolder(layout,context,items);
    }

    // Replace the contents of a view (invoked by the layout manager)
    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull PromoHistoryViewHolder holder, int position) {
        // - get element from your dataset at this position
        // - replace the contents of the view with that element
        holder.nameText.setText(items.get(position).getName());
        // OR keeps existing paint flags and adds strike-through, marking the original price as
        // replaced by the promo price.
        holder.priceText.setPaintFlags(holder.priceText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        // Prices arrive as strings and must be plain integers; "12000" shows "12.000", while
        // "12000.5", an empty string or null throws during bind.
        holder.priceText.setText(String.valueOf(NumberFormat.getIntegerInstance(Locale.GERMAN).format(Integer.parseInt(items.get(position).getPrice()))));
        holder.promoPriceText.setText(String.valueOf(NumberFormat.getIntegerInstance(Locale.GERMAN).format(Integer.parseInt(items.get(position).getPromoPrice()))));
        holder.createdText.setText("Created: " + dateFormatter.formatDateTime(items.get(position).getCreatedAt()));
        holder.dateText.setText("Valid date: " + dateFormatter.formatDate(items.get(position).getStartDate()) + " - " + dateFormatter.formatDate(items.get(position).getEndDate()));
        holder.timeText.setText("Valid time: " + items.get(position).getStartTime() + " - " + items.get(position).getEndTime());
        holder.noteText.setText("Note: " + items.get(position).getNote());

        // The image path is appended to the base URL, so it must be relative.
        RequestBuilder<Drawable> thumbnailRequest = Glide.with(context).load(ApiUrls.IMAGE_BASE_URL + items.get(position).getImageUrl());
        // Loads a half-size version first and shows it until the full image is ready.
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
    public static class PromoHistoryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener {
        CardView cardView;
        ImageView photoView;
        TextView nameText, priceText, promoPriceText, dateText, timeText, createdText, noteText;
        List<PromoHistoryItem> items;
        Context context;

        PromoHistoryViewHolder(View v, Context context, List<PromoHistoryItem> items) {
            super(v);
            this.context = context;
            this.items = items;
            cardView = v.findViewById(R.id.cv);
            RelativeLayout layoutCard = v.findViewById(R.id.layoutCard);
            photoView = v.findViewById(R.id.img_menu_photo);
            nameText = v.findViewById(R.id.text_menu_name);
            priceText = v.findViewById(R.id.text_menu_price);
            promoPriceText = v.findViewById(R.id.text_menu_price_promo);
            createdText = v.findViewById(R.id.text_menu_created);
            dateText = v.findViewById(R.id.text_menu_date);
            timeText = v.findViewById(R.id.text_menu_time);
            noteText = v.findViewById(R.id.text_menu_note);
            cardView.setOnCreateContextMenuListener(this);
            cardView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // Reads the item at the current layout position so a tap opens the promo the row shows
            // at that moment.
            final String id = items.get(getLayoutPosition()).id;

            Intent intent = new Intent(context, HomeAdminPromoTransactionActivity.class);
            // The target screen receives the promo id and the promo price, at which the promo's
            // transactions were sold, under these keys; renaming them breaks the handoff.
            intent.putExtra("id", id);
            intent.putExtra("price",items.get(getLayoutPosition()).getPromoPrice());
            // The context passed in must be able to start activities directly, or the launch
            // fails.
            context.startActivity(intent);

        }

        /**
         * Registered on the card but adds no items, so a long press shows nothing.
         */
        @Override
        public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        }
    }
}
