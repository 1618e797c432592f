/*
 * Shows the items of one transaction as cards from card_view_transaction_detail_user, with the
 * name, quantity, note and a photo fetched under ApiUrls.IMAGE_URL. When a row has an earlier
 * quantity, binding puts the name in bold with the signed change and labels the quantity as new.
 * Tapping a photo calls back into the hosting HomeUserDetailTransaction with the row's name, photo
 * URL and description, and tapping the edit button passes the row's position. The edit button is
 * hidden when the adapter is built as not editable.
 */
package app.transaction.detail;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

import java.util.List;

import net.weldevik.speedresto.R;
import net.weldevik.speedresto.app.ApiUrls;
import net.weldevik.speedresto.update.ui.waiter.HomeUserDetailTransaction;

public class DetailUserAdapter extends RecyclerView.Adapter<DetailUserAdapter.DetailViewHolder>{

    public List<TransactionDetail> items;
    private Context context;
    /**
     * Fixed for the adapter's life; when false, each card it binds hides its edit-quantity button.
     */
    private boolean editable;

    public DetailUserAdapter(Context context, List<TransactionDetail> items, boolean editable){
        this.context = context;
        this.editable = editable;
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
    public void onBindViewHolder(DetailViewHolder DetailViewHolder, int i) {

        DetailViewHolder.menuName.setText(this.items.get(i).getName());
        DetailViewHolder.quantity.setText("Quantity : " + this.items.get(i).getQty());
        DetailViewHolder.note.setText("Note: " + this.items.get(i).getNote());

        // Photo paths here get ApiUrls.IMAGE_URL as a prefix. The default_menu placeholder shows
        // until the image loads, and stays if the load fails.
        RequestBuilder<Drawable> request = Glide.with(context)
                .load(ApiUrls.IMAGE_URL+this.items.get(i).getPhotoUrl());
        request.thumbnail(0.5f);
        request.transition(DrawableTransitionOptions.withCrossFade());
        ((RequestBuilder<Drawable>) ((RequestBuilder<Drawable>) request
                .placeholder(R.drawable.default_menu))
                .diskCacheStrategy(DiskCacheStrategy.ALL))
                .into(DetailViewHolder.menuPhoto);

        // The button is only ever hidden, never shown again here, which holds because editable
        // cannot change after construction.
        if (!this.editable){
            DetailViewHolder.editQtyButton.setVisibility(View.GONE);
        }

        // A null or empty oldQty means there is no earlier quantity, so the name and Quantity
        // texts set above stay as they are.
        if (this.items.get(i).getOldQty() != null && !this.items.get(i).getOldQty().equals("")){
            // Both quantities are stored as strings and parsed here, so a non-numeric value throws
            // NumberFormatException during binding.
            int oldQty = Integer.valueOf(this.items.get(i).getOldQty());
            int newQty = Integer.valueOf(this.items.get(i).getQty());
            // For example, oldQty 2 and qty 5 give +3, so the name reads Soup (+3), while 5 and 2
            // give -3. Equal values leave diff empty and the name ends with ().
            String diff = "";
            if (oldQty < newQty){
                diff = "+"+ String.valueOf(newQty - oldQty);
            } else if (newQty < oldQty) {
                diff = "-"+ String.valueOf(oldQty - newQty);
            }

            DetailViewHolder.menuName.setTypeface(null, Typeface.BOLD);
            DetailViewHolder.menuName.setText(this.items.get(i).getName() + " (" + diff + ")");
            DetailViewHolder.quantity.setText("New Qty : " + this.items.get(i).getQty());
        }
    }

    @Override
    public DetailViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // LayoutInflater java class mensintesis tata letak
        // berdasarkan ID resource dari XML dan membuat instance
        // tampilan yang sesuai untuk digunakan dalam aktivitas
        Context context = parent.getContext();
        LayoutInflater inf = LayoutInflater.from(context);
        View view = inf.inflate(R.layout.card_view_transaction_detail_user, parent, false);
        // Holders get the adapter's context for the casts to HomeUserDetailTransaction in their
        // click listeners; the parent's context only serves the inflater.
        return new DetailViewHolder(view, this.context,this.items);
    }

    public static class DetailViewHolder extends RecyclerView.ViewHolder {


        TextView menuName, quantity, note;
        ImageView menuPhoto;
        Button editQtyButton;

        DetailViewHolder(View itemView, final Context context, final List<TransactionDetail> items) {
            super(itemView);
            CardView card = (CardView) itemView.findViewById(R.id.cv);
            menuPhoto = (ImageView) itemView.findViewById(R.id.img_menu_photo);
            menuName = (TextView) itemView.findViewById(R.id.tvMenuName);
            quantity = (TextView) itemView.findViewById(R.id.tvQty);
            note = (TextView) itemView.findViewById(R.id.tvNote);
            editQtyButton = (Button) itemView.findViewById(R.id.btnEditQty);

            // The cast requires the context to be a HomeUserDetailTransaction; any other host
            // makes the tap throw ClassCastException.
            menuPhoto.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // getAdapterPosition() gives the row's position at tap time, so the lookup follows items moved
                    // since binding.
                    String menuName = items.get(getAdapterPosition()).getName();
                    String menuUrl = items.get(getAdapterPosition()).getPhotoUrl();
                    String description = items.get(getAdapterPosition()).getDescription();
                    ((HomeUserDetailTransaction) context).openZoomImage(menuName, menuUrl, description);
                }
            });

            // Only the row's position goes to showEditQtyDialog; the row object itself is not
            // passed.
            editQtyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((HomeUserDetailTransaction) context).showEditQtyDialog(getAdapterPosition());
                }
            });
        }



    }

}
