/*
 * Binds a list of Booking entries to order cards showing a menu photo, name, price, quantity and
 * note, and switches each card between normal and promo display. Prices are parsed from strings as
 * integers and formatted with German symbols, and the menu image is loaded by Glide from a base
 * URL plus the entry's publisher value. Every holder shares the adapter's list and context:
 * tapping the photo asks the hosting booking-detail screen to open it fullscreen, and a context
 * menu offers Delete with the row position as the item's order.
 */
package app.booking.order;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.ContextMenu;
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

import app.model2.Booking;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.List;
import java.util.Locale;

import net.weldevik.speedresto.R;
import net.weldevik.speedresto.app.ApiUrls;
import net.weldevik.speedresto.update.ui.waiter.HomeUserViewBookingDetailActivity;

public class OrderMenuAdapter extends RecyclerView.Adapter<OrderMenuAdapter.OrderViewHolder> {
    private Context context;
    public List<Booking> items;
    /**
     * German symbols group thousands with a dot and mark decimals with a comma, so 12500 formats
     * as "12.500".
     */
    DecimalFormat priceFormat = new DecimalFormat("#,###.##", new DecimalFormatSymbols(Locale.GERMAN));

    public OrderMenuAdapter(Context context, List<Booking> items) {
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
    public void onBindViewHolder(OrderViewHolder orderViewHolder, int i) {
        // Each branch below sets every view it touches, both visibility and strike-through,
        // because recycled holders keep whatever the previous row left.
        orderViewHolder.nameView.setText(items.get(i).title);
        // "1" marks a promo: the normal price is struck through and the promo price shown
        if (items.get(i).language.equals("1")) {
            // subtitle must hold a whole number; a value like "12.5" or an empty string makes
            // Integer.parseInt throw.
            orderViewHolder.priceView.setText(String.valueOf(priceFormat.format(Integer.parseInt(items.get(i).subtitle))));
            orderViewHolder.promoView.setVisibility(View.VISIBLE);
            orderViewHolder.promoPriceView.setVisibility(View.VISIBLE);
            orderViewHolder.priceView.setPaintFlags(orderViewHolder.priceView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            // With isbn "10000" and author "2" this reads "10.000 ( x2 )"; the quantity follows
            // the promo price, not the struck normal price.
            orderViewHolder.promoPriceView.setText(priceFormat.format(Integer.parseInt(items.get(i).isbn)) + " ( x"+items.get(i).author+" )");
            orderViewHolder.noteView.setText("note: " + items.get(i).year);
        } else {
            orderViewHolder.priceView.setText(priceFormat.format(Integer.parseInt(items.get(i).subtitle)) + " ( x"+items.get(i).author+" )");
            // The strike-through flag is cleared explicitly since a reused holder may still carry
            // it from a promo row.
            orderViewHolder.priceView.setPaintFlags(orderViewHolder.priceView.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
            orderViewHolder.promoView.setVisibility(View.GONE);
            orderViewHolder.promoPriceView.setVisibility(View.GONE);
            orderViewHolder.noteView.setText("note: " + items.get(i).year);
        }
        // An edition of "U" strikes through the item name; any other value clears it.
        if (items.get(i).edition.equals("U")) {
            orderViewHolder.nameView.setPaintFlags(orderViewHolder.nameView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        } else {
            orderViewHolder.nameView.setPaintFlags(orderViewHolder.nameView.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
        }
        // thumbnail(0.5) first shows the image at half size while the full image loads, then
        // cross-fades to it.
        RequestBuilder<Drawable> requestBuilder = Glide.with(context)
                .load(ApiUrls.menuImageUrl + items.get(i).publisher).thumbnail((float) 0.5).transition(DrawableTransitionOptions.withCrossFade());
        // The placeholder appears until loading finishes, and DiskCacheStrategy.ALL keeps both the
        // original and the resized image on disk.
        requestBuilder.placeholder(R.drawable.default_menu).diskCacheStrategy(DiskCacheStrategy.ALL).into(orderViewHolder.photoView);
    }

    @Override
    public OrderViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.card_view_order, viewGroup,false);
        OrderViewHolder holder = new OrderViewHolder(v, context,items);
        return holder;
    }

    /**
     * Holds the views of one order card and acts as both the context-menu and the click listener
     * for them.
     */
    public static class OrderViewHolder extends RecyclerView.ViewHolder implements View.OnCreateContextMenuListener, View.OnClickListener {
        Context context;
        List<Booking> items;
        CardView cardView;
        TextView nameView, priceView, promoPriceView, promoView, noteView;
        ImageView photoView;

        OrderViewHolder(View itemView, Context ctx, List<Booking> items) {
            super(itemView);
            context = ctx;
            this.items = items;
            cardView = (CardView)itemView.findViewById(R.id.cv);
            nameView = (TextView)itemView.findViewById(R.id.text_menu_name);
            priceView = (TextView)itemView.findViewById(R.id.text_menu_price);
            promoPriceView = (TextView)itemView.findViewById(R.id.text_menu_price_promo);
            promoView = (TextView)itemView.findViewById(R.id.text_menu_promo);
            noteView = (TextView)itemView.findViewById(R.id.text_menu_note);
            photoView = (ImageView) itemView.findViewById(R.id.img_menu_photo);
            // Registering the child views as well means a long-press on them reaches
            // onCreateContextMenu with their own id, which the filter there uses.
            cardView.setOnCreateContextMenuListener(this);
            nameView.setOnCreateContextMenuListener(this);
            priceView.setOnCreateContextMenuListener(this);
            noteView.setOnCreateContextMenuListener(this);
            photoView.setOnCreateContextMenuListener(this);
            promoPriceView.setOnCreateContextMenuListener(this);
            promoPriceView.setOnCreateContextMenuListener(this);
            // Only the photo responds to a tap.
            photoView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The fullscreen request is sent only when the holder's context is that activity;
            // elsewhere a tap on the photo does nothing.
            if (context instanceof HomeUserViewBookingDetailActivity) {
                ((HomeUserViewBookingDetailActivity) context).openImageFullscreen(
                        items.get(getAdapterPosition()).title,
                        items.get(getAdapterPosition()).publisher,
                        items.get(getAdapterPosition()).format
                );
            }
        }

        @Override
        public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
            // Menus opened from the name, price, note or photo views get no items, so only the
            // card itself and the promo price view offer Delete.
            if (view.getId() != R.id.text_menu_name &&
                    view.getId() != R.id.text_menu_price &&
                    view.getId() != R.id.text_menu_note &&
                    view.getId() != R.id.img_menu_photo) {
                menu.setHeaderTitle("Action for "+items.get(getAdapterPosition()).title);
                // The row position is passed as the item's order so the selection handler can find
                // the order to remove.
                menu.add(0, R.id.pilihan_hapus_order_dari_booking, getAdapterPosition(), "Delete");
            }
        }
    }
}
