/*
 * Shows customers as cards with name, phone, a formatted join date and a photo, and turns a tap
 * anywhere on a card into a WhatsApp chat with that customer. On a tap the holder reads the phone
 * from the shared list at its adapter position and rewrites a leading 0 to the 62 prefix. If
 * WhatsApp is installed it opens the conversation screen directly. Otherwise it shows a toast and
 * sends the user to the market listing.
 */
package customers;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.telephony.PhoneNumberUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

import java.util.List;

import net.weldevik.speedresto.R;

public class CustomerAdapter extends RecyclerView.Adapter<CustomerAdapter.CustomerViewHolder> {

    private final Context context;
    public final List<Customer> customers;

    public CustomerAdapter(Context context, List<Customer> customers) {
        this.context = context;
        this.customers = customers;
    }

    public static class CustomerViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        final TextView        name,
                              phone,
                              date;
        final ImageView       photo;
        final CardView        card;
        final List<Customer>  customers;
        final Context         context;

        CustomerViewHolder(final View itemView, Context context, List<Customer> customers) {
            super(itemView);

            this.context  = context;
            this.customers = customers;

            this.card  = itemView.findViewById(R.id.cv);
            this.name  = itemView.findViewById(R.id.text_name);
            this.phone = itemView.findViewById(R.id.text_phone);
            this.date  = itemView.findViewById(R.id.text_date);
            this.photo = itemView.findViewById(R.id.img_photo);

            this.card.setOnClickListener(this);
            this.name.setOnClickListener(this);
            this.phone.setOnClickListener(this);
            this.date.setOnClickListener(this);
            this.photo.setOnClickListener(this);

        }

        @Override
        public void onClick(View view) {

            String phone = customers.get(getAdapterPosition()).getPhone();

            // An empty phone stops here, which also keeps charAt(0) below from throwing.
            if (phone.isEmpty()) return;

            // ganti awalan 0 dengan 62
            if (String.valueOf(phone.charAt(0)).equals("0")) {
                // For example "0812…" becomes "62812…"; numbers that start with any other
                // character are kept as they are.
                phone = "62" + phone.substring(1);
            }

            if (isWhatsAppInstalled()) {

                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.setComponent(new ComponentName("com.whatsapp", "com.whatsapp.Conversation"));
                // stripSeparators drops spaces, dashes and similar separators, and the remaining
                // digits are joined with the WhatsApp user suffix to form the chat id.
                intent.putExtra("jid", PhoneNumberUtils.stripSeparators(phone) + "@s.whatsapp.net");//phone number without "+" prefix

                // The activity starts from the tapped view's context rather than the stored one.
                view.getContext().startActivity(intent);

            } else {
                Uri uri = Uri.parse("market://details?id=com.whatsapp");
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);

                Toast.makeText(context, "WhatsApp not Installed", Toast.LENGTH_SHORT).show();
                // The toast is shown just before the market link opens.
                view.getContext().startActivity(goToMarket);

            }
        }

        private boolean isWhatsAppInstalled() {

            PackageManager pm = context.getPackageManager();

            try {

                // getPackageInfo throws NameNotFoundException for a package that is not installed,
                // and that is the only path to false.
                pm.getPackageInfo("com.whatsapp", PackageManager.GET_ACTIVITIES);

                return true;

            } catch (PackageManager.NameNotFoundException e) {
                return false;
            }

        }
    }

    @Override
    public int getItemCount() {
        return customers.size();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(CustomerAdapter.CustomerViewHolder customerViewHolder, int i) {
        customerViewHolder.name.setText(customers.get(i).getName());
        customerViewHolder.phone.setText(customers.get(i).getPhone());
        // The stored date goes through formatDate, so it must be in the form that formatDate
        // splits.
        customerViewHolder.date.setText("Join: " + formatDate(customers.get(i).getDate()));

        RequestBuilder<Drawable> url = Glide.with(context)
                .load(customers.get(i).getPhoto());
        url.thumbnail(0.5f);
        url.transition(DrawableTransitionOptions.withCrossFade());
        // Both caches are skipped, so each bind fetches the photo again and a photo replaced at
        // the same address shows up at once.
        url.diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true)
                .into(customerViewHolder.photo);
    }

    @Override
    public CustomerViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.card_view_list_customers, viewGroup, false);
        return new CustomerViewHolder(v, context, customers);
    }

    /**
     * Expects a string whose first space-separated token is year-month-day, and returns day,
     * English month name and year. A first token "YYYY-03-DD" gives "DD March YYYY", since "03"
     * parses as 3. A month outside 1 to 12 keeps its numeric text. Fewer than three dash parts
     * throws ArrayIndexOutOfBoundsException, and a non-numeric month throws NumberFormatException.
     */
    private String formatDate(String date) {

        String[] dateNow = date.split(" ");
        String[] dateSplit = dateNow[0].split("-");
        String date_    = dateSplit[2];
        String month_   = dateSplit[1];
        String year_    = dateSplit[0];

        switch (Integer.parseInt(dateSplit[1])) {
            case 1 : {month_="January";} break;
            case 2 : {month_="February";} break;
            case 3 : {month_="March";} break;
            case 4 : {month_="April";} break;
            case 5 : {month_="May";} break;
            case 6 : {month_="June";} break;
            case 7 : {month_="July";} break;
            case 8 : {month_="August";} break;
            case 9 : {month_="September";} break;
            case 10 : {month_="October";} break;
            case 11 : {month_="November";} break;
            case 12 : {month_="December";} break;
        }

        return date_ + " " +month_ + " " + year_;
    }

}
