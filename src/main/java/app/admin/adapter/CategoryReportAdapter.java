/*
 * Fills report rows with a menu image, a name, a quantity and five formatted amounts taken from
 * CategoryReportItem fields. Each amount is parsed from text and printed with German separators
 * and up to two decimals. The image URL is the menu-image base from ApiUrls followed by the item's
 * file name. The rows are display-only, with no click handling.
 */
package app.admin.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.List;
import java.util.Locale;

import app.model2.CategoryReportItem;
import net.weldevik.speedresto.R;
import net.weldevik.speedresto.app.ApiUrls;

/**
 * Each CategoryReportItem row carries report figures in its address-named fields: street is the name,
 * city the quantity, phone the image file, and state, email, zip, country and fax are the amounts.
 */
public class CategoryReportAdapter extends RecyclerView.Adapter<CategoryReportAdapter.CategoryReportViewHolder> {

    List<CategoryReportItem> items;
    Context context;
    /**
     * German symbols use a dot for thousands and a comma for decimals. At most two decimals are
     * shown, and trailing zeros are dropped: 1234.5 becomes "1.234,5" and 1000 becomes "1.000".
     */
    private DecimalFormat priceFormat = new DecimalFormat("#,###.##", new DecimalFormatSymbols(Locale.GERMAN));


    public CategoryReportAdapter(Context context, List<CategoryReportItem> items) {
        this.context = context;
        this.items = items;
    }

    @NonNull
    @Override
    public CategoryReportViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_category_report, parent, false);
        CategoryReportViewHolder holder = new CategoryReportViewHolder(view, context, items);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull CategoryReportViewHolder holder, int position) {
        holder.name.setText(items.get(position).street);
        // For example, a city of "3" shows as "x3".
        holder.quantity.setText("x"+items.get(position).city);

        // Every amount field must parse as a number, or Double.parseDouble throws while binding
        // and the list cannot show. The three discount rows carry two spaces after the colon,
        // while total and grand total carry one.
        holder.total.setText(": "+priceFormat.format(Double.parseDouble(items.get(position).state)));
        holder.discMenu.setText(":  "+priceFormat.format(Double.parseDouble(items.get(position).email)));
        holder.discBook.setText(":  "+priceFormat.format(Double.parseDouble(items.get(position).zip)));
        holder.discPay.setText(":  "+priceFormat.format(Double.parseDouble(items.get(position).country)));
        holder.grandTotal.setText(": "+priceFormat.format(Double.parseDouble(items.get(position).fax)));

        // The base URL is joined directly to the file name in phone, with no separator added.
        String path = ApiUrls.menuImageUrl;

        // The default menu drawable is shown while loading and also on failure, so a missing image
        // leaves the default instead of a blank.
        Glide.with(context)
                .load(path+items.get(position).phone)
                .transition(DrawableTransitionOptions.withCrossFade())
                .placeholder(R.drawable.default_menu)
                .error(R.drawable.default_menu)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(holder.image);
    }

    @Override
    public int getItemCount() {
        Log.e("inidia cat size", String.valueOf(items.size()));
        return items.size();
    }

    class CategoryReportViewHolder extends RecyclerView.ViewHolder{

        TextView name, quantity, total,
                discMenu, discBook, discPay,
                grandTotal;

        ImageView image;

        /**
         * Only looks up the seven views. The context and list it receives are not stored.
         */
        public CategoryReportViewHolder(@NonNull View itemView, Context context, List<CategoryReportItem> items) {
            super(itemView);

            name = itemView.findViewById(R.id.tv_name);
            quantity = itemView.findViewById(R.id.tv_qty);
            total = itemView.findViewById(R.id.tv_total);
            discMenu = itemView.findViewById(R.id.tv_disc_menu);
            discBook = itemView.findViewById(R.id.tv_disc_book);
            discPay = itemView.findViewById(R.id.tv_disc_pay);
            grandTotal = itemView.findViewById(R.id.tv_grand_total);
            image = itemView.findViewById(R.id.iv_menu);
        }
    }
}
