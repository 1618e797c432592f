/*
 * Binds OrderItem rows to order cards that show the name, the price with its quantity, a note and
 * a photo loaded with Glide. A promo line strikes through the regular price and shows the quantity
 * next to the promo price instead. Each holder gets an OrderLongClickListener on its whole card.
 * That listener opens a delete popup and, through OrderMenuClickListener, sends the row position
 * to WaiterActivity.
 */
package app.admin.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.List;
import java.util.Locale;

import app.model2.OrderItem;
import net.weldevik.speedresto.R;
import net.weldevik.speedresto.app.ApiUrls;

/**
 * Lists ordered products. Depending on the promo status, a row shows its price with quantity, or
 * the old price struck through above a promo price.
 */
public class OrderAdapter extends RecyclerView.Adapter<OrderAdapter.OrderViewHolder> {
    private Context context;
    private List<OrderItem> items;
    /**
     * Dot grouping, comma decimals and up to two fractional digits, for example 1234.5 as
     * "1.234,5".
     */
    private DecimalFormat priceFormat = new DecimalFormat("#,###.##", new DecimalFormatSymbols(Locale.GERMAN));

    public OrderAdapter(Context context, List<OrderItem> items) {
        this.context = context;
        this.items = items;
    }



    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public void onBindViewHolder(final OrderViewHolder viewHolder, final int i) {
        // Both branches set every paint flag and visibility, because recycled holders keep the
        // previous row's state. The note line is built the same way in each branch, as "note: "
        // followed by the item's note.
        viewHolder.nameText.setText(items.get(i).getMenuName());
        // A promo status of "1" marks a promo line: the quantity is shown next to the promo price.
        if (items.get(i).getPromoStatus().equals("1")) {
            viewHolder.priceText.setText(priceFormat.format(items.get(i).getPrice()));
            viewHolder.promoText.setVisibility(View.VISIBLE);
            viewHolder.promoPriceText.setVisibility(View.VISIBLE);
            viewHolder.priceText.setPaintFlags(viewHolder.priceText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            // For example, a promo price of 15000 and a quantity of 2 give "15.000 ( x2 )".
            String qty = priceFormat.format(items.get(i).getPromoPrice()) + " ( x" + items.get(i).getQuantity() + " )";
            viewHolder.promoPriceText.setText(qty);
            String note = "note: " + items.get(i).getNote();
            viewHolder.noteText.setText(note);
        } else {
            String qty = priceFormat.format(items.get(i).getPrice()) + " ( x" + items.get(i).getQuantity() + " )";
            viewHolder.priceText.setText(qty);
            viewHolder.priceText.setPaintFlags(viewHolder.priceText.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));
            viewHolder.promoText.setVisibility(View.GONE);
            viewHolder.promoPriceText.setVisibility(View.GONE);
            String note = "note: " + items.get(i).getNote();
            viewHolder.noteText.setText(note);
        }

        // A promo status of "U" strikes through the name; any other value clears the strike again
        // for recycled holders.
        if (items.get(i).getPromoStatus().equals("U")) {
            viewHolder.nameText.setPaintFlags(viewHolder.nameText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        } else {
            viewHolder.nameText.setPaintFlags(viewHolder.nameText.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));
        }

        String urlImage = ApiUrls.PHOTO_URL;
        // DiskCacheStrategy.ALL keeps both the downloaded source and the resized image on disk. No
        // load listener is attached here.
        RequestBuilder<Drawable> requestBuilder = Glide.with(context).load(urlImage + items.get(i).getPhoto())
                .thumbnail(0.5f).transition(DrawableTransitionOptions.withCrossFade())
                .placeholder(R.drawable.default_menu)
                .diskCacheStrategy(DiskCacheStrategy.ALL);

        requestBuilder.into(viewHolder.photo);
    }
    @Override
    public OrderViewHolder onCreateViewHolder(ViewGroup viewGroup, final int viewType) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.card_view_order, viewGroup, false);
        OrderViewHolder holder = new OrderViewHolder(v, context, items);
        return holder;
    }

    /**
     * Only looks up views and wires listeners; the onClick it registers on the photo has an empty
     * body.
     */
    public static class OrderViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        TextView nameText;
        TextView priceText, promoPriceText, promoText, noteText;
        ImageView photo;
        OrderViewHolder(View v, Context context, List<OrderItem> itemList) {
            super(v);
            CardView cardView = (CardView) v.findViewById(R.id.cv);
            nameText = (TextView) v.findViewById(R.id.text_menu_name);
            priceText = (TextView) v.findViewById(R.id.text_menu_price);
            promoPriceText = (TextView) v.findViewById(R.id.text_menu_price_promo);
            promoText = (TextView) v.findViewById(R.id.text_menu_promo);
            noteText = (TextView) v.findViewById(R.id.text_menu_note);
            photo = (ImageView) v.findViewById(R.id.img_menu_photo);
            // The long-click listener keeps this holder so its menu can read the row position
            // later. The card view is both the listener's target and the popup's anchor.
            v.setOnLongClickListener(new OrderLongClickListener(this, context, v));
            photo.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {

        }
    }
}
