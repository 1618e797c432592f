/*
 * Shows User rows as cards from the card_view layout, each with the row's name, its price text and
 * a photo loaded through Glide, and hides the promo views. Each MenuViewHolder keeps the same list
 * the adapter reads. It registers itself as the context-menu listener on its card, name, price and
 * photo. Only a long press on the card itself builds a menu, which offers Delete and stores the
 * row's position as the item's order.
 */
package app.menu.list;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

import java.util.List;

import net.weldevik.speedresto.R;

public class MenuAdapter extends RecyclerView.Adapter<MenuAdapter.MenuViewHolder> {

    /**
     * Shared by reference with every holder, so any edit to it is seen both by binding and by the
     * context-menu lookup that indexes it by adapter position.
     */
    public List<User> items;
    private Context context;

    public MenuAdapter(Context context, List<User> items){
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

    /* onBindViewHolder digunakan untuk mengatur elemen UI
     dan menyetel konten sesuai dengan posisi di RecyclerView*/
    @Override
    public void onBindViewHolder(MenuViewHolder menuViewHolder, int i) {
        menuViewHolder.menuName.setText(items.get(i).getName());
        menuViewHolder.price.setText(String.valueOf(items.get(i).price));
        // The promo views are hidden on every bind, so a recycled card never keeps promo content
        // from another row.
        menuViewHolder.promo.setVisibility(View.GONE);
        menuViewHolder.promoPrice.setVisibility(View.GONE);
        menuViewHolder.promoDate.setVisibility(View.GONE);

        // Glide.with(context) ties the load to that context's lifecycle. The final into() starts
        // the load into this card's ImageView, and Glide drops any earlier request on that view,
        // so a recycled card gets only the current row's photo.
        RequestBuilder<Drawable> request = Glide.with(context)
                .load(items.get(i).getPhotoUrl());
        // thumbnail(0.5f) asks for a half-size version to show until the full image arrives.
        // DiskCacheStrategy.ALL keeps both the downloaded data and the decoded result on disk.
        request.thumbnail(0.5f);
        request.transition(DrawableTransitionOptions.withCrossFade());
        ((RequestBuilder<Drawable>) request.diskCacheStrategy(DiskCacheStrategy.ALL)).into(menuViewHolder.photo);
    }


    /* OnCreateViewHolder() dipanggil saat RecyclerView.hAdapter
     * ingin menginisiasi sebuah ViewHolder beserta dengan View-nya
     */
    @Override
    public MenuViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // LayoutInflater java class mensintesis tata letak
        // berdasarkan ID resource dari XML dan membuat instance
        // tampilan yang sesuai untuk digunakan dalam aktivitas
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.card_view, parent,false);

        return new MenuViewHolder(view,context, items);
    }

    public static class MenuViewHolder extends RecyclerView.ViewHolder implements View.OnCreateContextMenuListener {

        List<User> items;
        CardView card;
        TextView menuName, promo, price, promoPrice, promoDate;
        ImageView photo;

        MenuViewHolder(View itemView, final Context context, final List<User> items) {
            super(itemView);
            this.items = items;
            card = (CardView) itemView.findViewById(R.id.cv);
            menuName = (TextView) itemView.findViewById(R.id.text_menu_name);
            price = (TextView) itemView.findViewById(R.id.text_menu_price);
            promoPrice = (TextView) itemView.findViewById(R.id.text_menu_price_promo);
            promo = (TextView) itemView.findViewById(R.id.text_menu_promo);
            promoDate = (TextView) itemView.findViewById(R.id.text_menu_promo_date);
            photo = (ImageView) itemView.findViewById(R.id.img_menu_photo);
            ProgressBar progressBar = (ProgressBar) itemView.findViewById(R.id.progressBar);


            // The holder listens on four views, but onCreateContextMenu builds a menu only for a
            // view that is not the name, price or photo, so of these four only the card gets one.
            card.setOnCreateContextMenuListener(this);
            menuName.setOnCreateContextMenuListener(this);
            price.setOnCreateContextMenuListener(this);
            photo.setOnCreateContextMenuListener(this);
        }

        @Override
        public void onCreateContextMenu(ContextMenu menu, View view,
                                        ContextMenu.ContextMenuInfo menuInfo) {
            if(view.getId()!=R.id.text_menu_name && view.getId()!=R.id
                    .text_menu_price && view.getId()!=R.id
                    .img_menu_photo) {
                menu.setHeaderTitle("Action for " + items.get(getAdapterPosition()).getName());
                // The arguments are group 0, item id pilihan_hapus_user and the row's position as
                // the order, so the position travels with the MenuItem and the code handling the
                // selection can read it back with getOrder().
                menu.add(0, R.id.pilihan_hapus_user, getAdapterPosition(), "Delete");
            }
        }
    }
}
