/*
 * Binds a list of Account objects to RecyclerView rows and hands a tapped row's Account to the
 * hosting GroupAdminActivity through editUser. The adapter passes its own context and list into
 * every view holder. When a row is tapped, its click listener reads the list at the holder's
 * current adapter position. The context must be a GroupAdminActivity, or the cast in the click
 * listener fails.
 */
package app.admin.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

import app.model2.Account;
import net.weldevik.speedresto.R;
import net.weldevik.speedresto.update.ui.admin.GroupAdminActivity;

/**
 * Each row shows one Account: label as the name, value as the username, note as the account
 * type and extra as the active flag.
 */
public class AccountAdapter extends RecyclerView.Adapter<AccountAdapter.AccountViewHolder>  {

    /**
     * Held by reference, so the holders and the adapter always read the same list instance.
     */
    List<Account> items;
    Context context;

    /**
     * The context is kept for resource lookups while binding and for the activity call made on
     * click.
     */
    public AccountAdapter(Context context, List<Account> items) {
        this.items = items;
        this.context = context;
    }

    @Override
    public AccountViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_account_list, parent, false);
        AccountViewHolder holder = new AccountViewHolder(itemView, context, items);
        return holder;
    }

    @Override
    public void onBindViewHolder(AccountViewHolder holder, int i) {
        // label and value are set on every bind, so a recycled row never keeps text from an
        // earlier row.
        holder.name.setText(items.get(i).label);
        holder.username.setText(items.get(i).value);

        // Only notes "11" and "12" set the type text, and only "13" changes the photo. Both are
        // cleared first, so a recycled holder shows nothing from an earlier row.
        holder.type.setText("");
        holder.photo.setImageDrawable(null);
        if (items.get(i).note.equals("11")){
            holder.type.setText("Accounting");
        } else if (items.get(i).note.equals("12")){
            holder.type.setText("Operational");
        } else if (items.get(i).note.equals("13")){
            holder.photo.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_marketing));
        }

        // An extra of exactly "0" greys the card, and any other value turns it white. Both
        // branches set a colour, so recycled cards are always repainted. note and extra must not
        // be null, since equals is called on them.
        if (items.get(i).extra.equals("0")){
            holder.card.setCardBackgroundColor(context.getResources().getColor(R.color.abu));
        } else {
            holder.card.setCardBackgroundColor(context.getResources().getColor(R.color.white));
        }
    }

    @Override
    public int getItemCount() {
        // Logs the size at error level on every call, and RecyclerView asks for the count often.
        Log.e("inidia cat size", String.valueOf(items.size()));
        return items.size();
    }

    class AccountViewHolder extends RecyclerView.ViewHolder {

        TextView name, username, type;
        CircleImageView photo;
        CardView card;

        /**
         * Receives the adapter's own list, so a tap edits whichever Account sits at the holder's
         * position at the time of the tap.
         */
        AccountViewHolder(View itemView, final Context context, final List<Account> items) {
            super(itemView);
            name = itemView.findViewById(R.id.text_name);
            username = itemView.findViewById(R.id.text_username);
            type = itemView.findViewById(R.id.text_type);
            photo = itemView.findViewById(R.id.img_photo);
            card = itemView.findViewById(R.id.cv);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((GroupAdminActivity)context).editUser(items.get(getAdapterPosition()));
                }
            });
        }
    }
}
