/*
 * Binds each BookingLine of the list to an order card: name, price, optional promo price, note and
 * a photo loaded with Glide. The list is kept by reference, so changes the caller makes show only
 * once the adapter is notified.
 */
package app.booking.order;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.List;
import java.util.Locale;

import app.model.BookingLine;
import net.weldevik.speedresto.R;
import net.weldevik.speedresto.app.ApiUrls;

/**
 * The ordered menus of a booking on the admin's booking detail, in the order card layout, as
 * HomeAdminHistoryBookingDetailActivity fills them; a promo status of "1" marks a promo line.
 */
public class BookingLineAdapter extends RecyclerView.Adapter<BookingLineAdapter.LineViewHolder> {
    private final Context context;
    private final List<BookingLine> lines;
    /**
     * German symbols use '.' for grouping and ',' for decimals, and trailing zeros are dropped.
     * Example: 12500 gives "12.500" and 12500.5 gives "12.500,5".
     */
    private final DecimalFormat priceFormat = new DecimalFormat("#,###.##", new DecimalFormatSymbols(Locale.GERMAN));

    public BookingLineAdapter(Context context, List<BookingLine> lines) {
        this.context = context;
        this.lines = lines;
    }

    @Override
    public LineViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new LineViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.card_view_order, parent, false));
    }

    @Override
    public void onBindViewHolder(LineViewHolder holder, int position) {
        BookingLine line = lines.get(position);
        // Example: quantity 2 and subtotal 25000 give " ( x2 ) = 25.000". It goes after the normal
        // price, or after the promo price on a promo line.
        String times = " ( x" + line.quantity + " ) = " + priceFormat.format(line.subtotal);
        boolean promo = "1".equals(line.promoStatus);
        holder.name.setText(line.name);
        holder.price.setText(priceFormat.format(line.price) + (promo ? "" : times));
        // The flag is set or cleared explicitly because holders are reused, and a card recycled
        // from a promo line would otherwise stay struck through.
        holder.price.setPaintFlags(promo ? holder.price.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG
                : holder.price.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
        holder.promo.setVisibility(promo ? View.VISIBLE : View.GONE);
        holder.promoPrice.setVisibility(promo ? View.VISIBLE : View.GONE);
        // Set even when hidden, so the text is current whenever the line becomes a promo.
        holder.promoPrice.setText(priceFormat.format(line.promoPrice) + times);
        // A null note is concatenated as "note: null".
        holder.note.setText("note: " + line.note);
        // The URL is the base plus the photo name. default_menu shows until the image loads.
        Glide.with(context).load(ApiUrls.menuImageUrl + line.photo).placeholder(R.drawable.default_menu)
                .into(holder.photo);
    }

    @Override
    public int getItemCount() {
        return lines.size();
    }

    static class LineViewHolder extends RecyclerView.ViewHolder {
        /**
         * Views are looked up once per inflated card, not on every bind.
         */
        final TextView name, price, promo, promoPrice, note;
        final ImageView photo;

        LineViewHolder(View v) {
            super(v);
            name = v.findViewById(R.id.text_menu_name);
            price = v.findViewById(R.id.text_menu_price);
            promo = v.findViewById(R.id.text_menu_promo);
            promoPrice = v.findViewById(R.id.text_menu_price_promo);
            note = v.findViewById(R.id.text_menu_note);
            photo = v.findViewById(R.id.img_menu_photo);
        }
    }
}
