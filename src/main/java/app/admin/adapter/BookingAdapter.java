/*
 * Shows bookings as coloured cards and sends touches on them to the hosting AdminActivity. Binding
 * formats the total with German separators and rewrites the stored timestamp as a readable date.
 * For bookings whose xref is "3", binding also colours the card by the status code held in
 * detailTwo. Every view holder shares the adapter's list and context and reads the booking at its
 * current adapter position when touched. Tapping the name opens a WhatsApp chat with the booking's
 * number, other taps open the booking detail, and a long press offers a status menu whose choices
 * go to AdminActivity.updateBooking.
 */
package app.admin.adapter;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.telephony.PhoneNumberUtils;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.List;
import java.util.Locale;

import app.model2.Booking;
import net.weldevik.speedresto.R;
import net.weldevik.speedresto.update.ui.admin.AdminActivity;

public class BookingAdapter extends RecyclerView.Adapter<BookingAdapter.BookingViewHolder> {

    /**
     * Public and shared by reference with every view holder, so holders always act on the list the
     * adapter currently binds from.
     */
    public List<Booking> bookings;
    private Context context;
    /**
     * German symbols put a dot between thousands, and the pattern shows no decimals. For example,
     * 150000 becomes "150.000" and 1234.6 rounds to "1.235".
     */
    DecimalFormat priceFormat = new DecimalFormat("#,###", new DecimalFormatSymbols(Locale.GERMAN));

    public BookingAdapter(Context context, List<Booking> bookings) {
        this.bookings = bookings;
        this.context = context;
    }

    /**
     * Static, so it keeps its own copies of the list and context instead of reaching into the
     * adapter.
     */
    public static class BookingViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

        List<Booking> bookings;
        Context context;
        TextView status;
        TextView total;
        TextView code;
        TextView name;
        TextView date;
        RelativeLayout layout;

        ImageView photo;
        CardView card;

        BookingViewHolder(View itemView, final Context context, final List<Booking> bookings) {
            super(itemView);
            this.context = context;
            this.bookings = bookings;
            card = itemView.findViewById(R.id.cv);
            layout = itemView.findViewById(R.id.layoutCard);
            photo = itemView.findViewById(R.id.img_photo);
            code = itemView.findViewById(R.id.text_code_booking);
            // The font is loaded from assets again for each holder that is created.
            Typeface tf = Typeface.createFromAsset(context.getApplicationContext().getAssets(), "fonts/consolas.ttf");
            code.setTypeface(tf);
            total = itemView.findViewById(R.id.text_total_booking);
            name = itemView.findViewById(R.id.text_name);
            date = itemView.findViewById(R.id.text_date);
            status = itemView.findViewById(R.id.text_status_delivery);

            // A long press on the card, photo, date, code or name leads to the same status menu.
            card.setOnLongClickListener(this);
            photo.setOnLongClickListener(this);
            date.setOnLongClickListener(this);
            code.setOnLongClickListener(this);
            name.setOnLongClickListener(this);

            // The name is left out here because it gets its own listener below, which opens
            // WhatsApp instead of the detail screen.
            card.setOnClickListener(this);
            photo.setOnClickListener(this);
            date.setOnClickListener(this);
            code.setOnClickListener(this);
            name.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The booking's version field is read as the customer's phone number.
                    String phone = bookings.get(getAdapterPosition()).version;
                    // An empty number does nothing. Because the string is non-empty, charAt(0)
                    // below cannot fail.
                    if (!phone.equals("")){
                        // Replace a leading 0 with the country code 62
                        String firstChar = String.valueOf(phone.charAt(0));
                        // For example, "08123" becomes "628123", while a number that already
                        // starts with 62 is left as it is.
                        if (firstChar.equals("0")){
                            phone = "62"+phone.substring(1);
                        }

                        // WhatsApp is opened directly only if its package is found. Otherwise a
                        // toast is shown and the store page is opened.
                        boolean installed = isAppInstalled("com.whatsapp");
                        if (installed){
                            Intent intent = new Intent(Intent.ACTION_MAIN);
                            intent.setComponent(new ComponentName("com.whatsapp", "com.whatsapp.Conversation"));
                            intent.putExtra("jid", PhoneNumberUtils.stripSeparators(phone)+"@s.whatsapp.net");
                            v.getContext().startActivity(intent);
                        }else{
                            Uri uri = Uri.parse("market://details?id=com.whatsapp");
                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                            Toast.makeText(context, "WhatsApp not Installed", Toast.LENGTH_SHORT).show();
                            v.getContext().startActivity(intent);
                        }
                    }
                }

                // getPackageInfo throws NameNotFoundException for a package that is absent, and
                // that exception is the only way this method returns false.
                private boolean isAppInstalled(String packageName) {
                    PackageManager pm = context.getPackageManager();
                    boolean isInstalled = false;

                    try {
                        pm.getPackageInfo(packageName,PackageManager.GET_ACTIVITIES);
                        isInstalled = true;
                    }catch (PackageManager.NameNotFoundException e){
                        isInstalled = false;
                    }

                    return isInstalled;
                }


            });

        }

        /**
         * Handles taps on the card, photo, date and code. Eleven booking fields are passed
         * positionally, so their order must match the parameters of openBookingDetail. Note that
         * remark is taken from the group field.
         */
        @Override
        public void onClick(View v) {

            String reference = bookings.get(getAdapterPosition()).reference;
            String sourceTag = bookings.get(getAdapterPosition()).sourceTag;
            String workflow = bookings.get(getAdapterPosition()).workflow;
            String sortKey = bookings.get(getAdapterPosition()).sortKey;
            String version = bookings.get(getAdapterPosition()).version;
            String uniqueId = bookings.get(getAdapterPosition()).uniqueId;

            String publisher = bookings.get(getAdapterPosition()).publisher;
            String xref = bookings.get(getAdapterPosition()).xref;
            String remark = bookings.get(getAdapterPosition()).group;
            String zone = bookings.get(getAdapterPosition()).zone;
            String detailOne = bookings.get(getAdapterPosition()).detailOne;

            ((AdminActivity)context).openBookingDetail(reference, sourceTag, workflow, sortKey, version, uniqueId, publisher, xref, remark, zone, detailOne);
        }

        @Override
        public boolean onLongClick(View v) {
            // Highlights the row while the menu is open. The dismiss listener and the non-"3"
            // branch below restore it to white.
            itemView.setBackgroundColor(context.getResources().getColor(R.color.color_cardview_report));

            ContextThemeWrapper wrapper = new ContextThemeWrapper(context, R.style.CustomPopupTheme);
            // The popup is anchored to the booking code view, whichever view was long-pressed.
            PopupMenu popupMenu = new PopupMenu(wrapper, code);
            popupMenu.inflate(R.menu.menu_booking_option);
            try {
                // Force the popup's hidden helper to show the menu icons
                Field field = PopupMenu.class.getDeclaredField("mPopup");
                field.setAccessible(true);
                Object menuPopupHelper = field.get(popupMenu);
                Method setForceIcons = menuPopupHelper.getClass().getDeclaredMethod("setForceShowIcon", new Class[] { boolean.class });
                setForceIcons.invoke(menuPopupHelper, true);
            } catch (Exception e) {
                // Without the hidden helper the menu is still shown, only without its icons.
                Log.w("ERROR", "error forcing menu icons to show", e);
            }

            // Runs however the menu closes, whether an item was chosen or not, so the highlight is
            // always cleared.
            popupMenu.setOnDismissListener(new PopupMenu.OnDismissListener() {
                @Override
                public void onDismiss(PopupMenu menu) {
                    itemView.setBackgroundColor(context.getResources().getColor(R.color.white));
                }
            });

            // Maps menu entries to status codes 2 to 6, the same codes onBindViewHolder reads from
            // detailTwo (2 follow up, 3 process, 4 delivery, 5 finished, 6 canceled). Each call
            // passes the booking, the new code and the row position.
            popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {

                    if (item.getItemId() == R.id.follo_up){
                        ((AdminActivity)context).updateBooking(bookings.get(getAdapterPosition()), 2, getAdapterPosition());
                    } else if (item.getItemId() == R.id.process){
                        ((AdminActivity)context).updateBooking(bookings.get(getAdapterPosition()), 3, getAdapterPosition());
                    } else if (item.getItemId() == R.id.delivery){
                        ((AdminActivity)context).updateBooking(bookings.get(getAdapterPosition()), 4, getAdapterPosition());
                    } else if (item.getItemId() == R.id.finish){
                        ((AdminActivity)context).updateBooking(bookings.get(getAdapterPosition()), 5, getAdapterPosition());
                    } else if (item.getItemId() == R.id.cancel){
                        ((AdminActivity)context).updateBooking(bookings.get(getAdapterPosition()), 6, getAdapterPosition());
                    }

                    // Reports every menu click as handled, including ids that match none of the
                    // branches.
                    return true;
                }
            });

            Log.d("inidia", bookings.get(getAdapterPosition()).xref);
            // The menu is built on every long press but only shown for bookings whose xref is "3".
            // The press is still consumed for other bookings, whose row goes back to white.
            if (bookings.get(getAdapterPosition()).xref.equals("3")){
                popupMenu.show();
            } else {
                itemView.setBackgroundColor(context.getResources().getColor(R.color.white));
            }

            // Returning true consumes the long press, so the ordinary click listener does not also
            // fire.
            return true;
        }

    }

    /**
     * Expects "year-month-day hour:minute:second" and returns "day MonthName year (hour:minute)",
     * dropping the seconds. A month of "07" parses to 7 and becomes "July". A number outside 1 to
     * 12 is shown as written. The input needs a space, two dashes and a colon, or indexing fails,
     * and a non-numeric month throws NumberFormatException.
     */
    private String formatDate(String date){
        String month = "";

        String[] split = date.split(" ");
        String tanggal[] = split[0].split("-");
        String waktu[] = split[1].split(":");

        switch (Integer.parseInt(tanggal[1])){
            case 1 : month = "January"; break;
            case 2 : month = "February"; break;
            case 3 : month = "March"; break;
            case 4 : month = "April"; break;
            case 5 : month = "May"; break;
            case 6 : month = "June"; break;
            case 7 : month = "July"; break;
            case 8 : month = "August"; break;
            case 9 : month = "September"; break;
            case 10 : month = "October"; break;
            case 11 : month = "November"; break;
            case 12 : month = "December"; break;
            default : month = tanggal[1]; break;
        }
        return tanggal[2]+" "+month+" "+tanggal[0]+" ("+waktu[0]+":"+waktu[1]+")";
    }

    @Override
    public BookingAdapter.BookingViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_view_history_booking, parent, false);
        BookingViewHolder holder = new BookingViewHolder(itemView, context, bookings);
        return holder;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    @SuppressLint("SetTextI18n")
    public void onBindViewHolder(final BookingViewHolder holder, final int position) {
        holder.code.setText(bookings.get(position).sourceTag);
        // workflow must hold a number, or Double.valueOf throws. For example, "150000" shows as
        // "(TOTAL: 150.000)".
        holder.total.setText("(TOTAL: "+priceFormat.format(Double.valueOf(bookings.get(position).workflow))+")");

        // Shows sortKey alone when there is no phone number, otherwise "sortKey (phone)".
        if (bookings.get(position).version.equals("")){
            holder.name.setText(bookings.get(position).sortKey);
        } else {
            holder.name.setText(bookings.get(position).sortKey+" ("+bookings.get(position).version+")");
        }
        // The underline flag is OR-ed in, so rebinding a recycled holder leaves it set and does
        // not stack anything.
        holder.name.setPaintFlags(holder.name.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        // uniqueId is read as the creation timestamp and must match the format formatDate expects.
        holder.date.setText("Created: "+formatDate(bookings.get(position).uniqueId));

        // Only xref "3" bookings get a status colour and label. Codes 1 to 6 each set the
        // background, all four text colours and the status text together.
        if (bookings.get(position).xref.equals("3")){
            if (bookings.get(position).detailTwo.equals("1")){
                holder.layout.setBackgroundColor(Color.parseColor("#d32f2f"));
                holder.code.setTextColor(Color.parseColor("#ffffff"));
                holder.total.setTextColor(Color.parseColor("#ffffff"));
                holder.name.setTextColor(Color.parseColor("#ffffff"));
                holder.date.setTextColor(Color.parseColor("#ffffff"));
                holder.status.setVisibility(View.VISIBLE);
                holder.status.setText("UNCONFIRM");

            } else if (bookings.get(position).detailTwo.equals("2")){
                holder.layout.setBackgroundColor(Color.parseColor("#ff9800"));
                holder.code.setTextColor(Color.parseColor("#ffffff"));
                holder.total.setTextColor(Color.parseColor("#ffffff"));
                holder.name.setTextColor(Color.parseColor("#ffffff"));
                holder.date.setTextColor(Color.parseColor("#ffffff"));
                holder.status.setVisibility(View.VISIBLE);
                holder.status.setText("FOLLOW UP");

            } else if (bookings.get(position).detailTwo.equals("3")){
                holder.layout.setBackgroundColor(Color.parseColor("#efd934"));
                holder.code.setTextColor(Color.parseColor("#424242"));
                holder.total.setTextColor(Color.parseColor("#424242"));
                holder.name.setTextColor(Color.parseColor("#424242"));
                holder.date.setTextColor(Color.parseColor("#424242"));
                holder.status.setVisibility(View.VISIBLE);
                holder.status.setText("PROCESS");

            } else if (bookings.get(position).detailTwo.equals("4")){
                holder.layout.setBackgroundColor(Color.parseColor("#4caf50"));
                holder.code.setTextColor(Color.parseColor("#ffffff"));
                holder.total.setTextColor(Color.parseColor("#ffffff"));
                holder.name.setTextColor(Color.parseColor("#ffffff"));
                holder.date.setTextColor(Color.parseColor("#ffffff"));
                holder.status.setVisibility(View.VISIBLE);
                holder.status.setText("DELIVERY");

            } else if (bookings.get(position).detailTwo.equals("5")){
                holder.layout.setBackgroundColor(Color.parseColor("#ffffff"));
                holder.code.setTextColor(Color.parseColor("#424242"));
                holder.total.setTextColor(Color.parseColor("#424242"));
                holder.name.setTextColor(Color.parseColor("#424242"));
                holder.date.setTextColor(Color.parseColor("#424242"));
                holder.status.setVisibility(View.VISIBLE);
                holder.status.setText("FINISHED");

            } else if (bookings.get(position).detailTwo.equals("6")){
                holder.layout.setBackgroundColor(Color.parseColor("#ffffff"));
                holder.code.setTextColor(Color.parseColor("#424242"));
                holder.total.setTextColor(Color.parseColor("#424242"));
                holder.name.setTextColor(Color.parseColor("#424242"));
                holder.date.setTextColor(Color.parseColor("#424242"));
                holder.status.setVisibility(View.VISIBLE);
                holder.status.setText("CANCELED");
            }
        } else {
            // Bookings with any other xref get a plain white card with dark text, and the status
            // label is removed from the layout.
            holder.layout.setBackgroundColor(Color.parseColor("#FFFFFF"));
            holder.code.setTextColor(Color.parseColor("#424242"));
            holder.total.setTextColor(Color.parseColor("#424242"));
            holder.name.setTextColor(Color.parseColor("#424242"));
            holder.date.setTextColor(Color.parseColor("#424242"));
            holder.status.setVisibility(View.GONE);
        }

        // publisher is loaded as the photo source. The male profile drawable is shown until the
        // image arrives, and all cached data is kept on disk.
        RequestBuilder<Drawable> request = Glide.with(context).load(bookings.get(position).publisher);
        request.thumbnail(0.5F);
        request.transition(DrawableTransitionOptions.withCrossFade());
        request.placeholder(R.drawable.profile_male)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(holder.photo);
    }

    @Override
    public int getItemCount() {
        return bookings.size();
    }
}
