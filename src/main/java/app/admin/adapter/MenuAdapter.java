/*
 * Binds a list of MenuEntry rows to menu cards: it formats prices with German separators, shows
 * promo prices and validity dates, strikes through unavailable names and loads photos with Glide.
 * The constructor fixes viewMode and, for grid modes 1 and 2, a square photo size.
 * onCreateViewHolder picks the layout from that mode and hands the size to each new holder. The
 * holder keeps the adapter's own list, so it reads entries by adapter position when a click comes
 * in. Clicks and long clicks go to the host activity when the context is SelectMenu or
 * AdminActivity, which receive the entry's fields or the MenuEntry itself.
 */
package app.admin.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.lang.reflect.Field;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.List;
import java.util.Locale;

import app.model2.MenuEntry;
import net.weldevik.speedresto.R;
import net.weldevik.speedresto.app.ApiUrls;
import net.weldevik.speedresto.update.ui.admin.AdminActivity;
import net.weldevik.speedresto.update.ui.waiter.SelectMenu;

/**
 * Lists MenuEntry rows as menu cards; viewMode 1 and 2 use the booking layout with square
 * photos, any other mode uses the plain card layout.
 */
public class MenuAdapter extends RecyclerView.Adapter<MenuAdapter.MenuViewHolder> {
    private Context context;
    private List<MenuEntry> items;
    /**
     * German symbols make the grouping separator a dot and the decimal separator a comma, with at
     * most two fractional digits, so 12500 formats as "12.500" and 1234.5 as "1.234,5".
     */
    private DecimalFormat priceFormat = new DecimalFormat("#,###.##", new DecimalFormatSymbols(Locale.GERMAN));
    /**
     * Pixel edge of the square photo in grid modes; it stays 0 in other modes. It is read only
     * when a holder is created, so a later change affects only holders created afterwards.
     */
    public double itemWidth;
    /**
     * Chooses the layout, photo path and click behaviour; it is read at holder creation, at each
     * bind and inside each holder.
     */
    public int viewMode = 0;

    public MenuAdapter(Context context, List<MenuEntry> items, int viewMode, int columnSize) {
        this.context = context;
        this.viewMode = viewMode;
        this.items = items;
        // modes 1 and 2 show a grid whose photo size follows the screen width
        if (viewMode == 1 || viewMode == 2) {
            // In modes 1 and 2 the context must be an Activity for this cast to succeed; other
            // modes never touch the window manager.
            WindowManager wm = ((Activity) context).getWindowManager();
            Display display = wm.getDefaultDisplay();
            DisplayMetrics metrics = new DisplayMetrics();
            display.getMetrics(metrics);
            // The division is between ints before widening to double, so the remainder is dropped:
            // 1080 pixels over 3 columns gives 360.0, and 1000 over 3 gives 333.0. A columnSize of
            // 0 throws ArithmeticException here.
            itemWidth = metrics.widthPixels / columnSize;
        }
    }

    /**
     * Turns "year-month-day time" into "day Mon year" by cutting at the first space and then
     * splitting on dashes. Day and year stay exactly as written, so a zero-padded day keeps its
     * zero. Input without two dashes throws ArrayIndexOutOfBoundsException, and a non-numeric
     * month throws NumberFormatException.
     */
    private String formatDate(String str) {
        String[] splittedDate1 = str.split(" ");
        String date1 = splittedDate1[0];
        String[] splittedDate2 = date1.split("-");
        String year = splittedDate2[0];
        String month = splittedDate2[1];
        String day = splittedDate2[2];

        // Only the month is converted; with no default case, a month outside 1 to 12 keeps its
        // original digits, for example "13".
        switch (Integer.parseInt(splittedDate2[1])) {
            case 1:
                month = "Jan";
                break;

            case 2:
                month = "Feb";
                break;

            case 3:
                month = "Mar";
                break;

            case 4:
                month = "Apr";
                break;

            case 5:
                month = "May";
                break;

            case 6:
                month = "Jun";
                break;

            case 7:
                month = "Jul";
                break;

            case 8:
                month = "Aug";
                break;

            case 9:
                month = "Sep";
                break;

            case 10:
                month = "Oct";
                break;

            case 11:
                month = "Nov";
                break;

            case 12:
                month = "Dec";
                break;
        }
        str = day + " " + month + " " + year;
        return str;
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
    public void onBindViewHolder(final MenuViewHolder viewHolder, final int position) {
        // Every paint flag and visibility below is set in both branches because holders are
        // recycled: otherwise a strike-through or a visible promo line from an earlier row would
        // carry over.
        viewHolder.nameText.setText(items.get(position).getName());
        // A promo status of "1" marks a promo row: the regular price is struck through and the promo
        // price and validity text are shown.
        if (items.get(position).getPromoStatus().equals("1")) {
            viewHolder.priceText.setText(priceFormat.format(items.get(position).getPrice()));
            // OR-ing the flag keeps the other paint flags; the else branch clears only this bit
            // with AND NOT.
            viewHolder.priceText.setPaintFlags(viewHolder.priceText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            viewHolder.promoPriceText.setText(priceFormat.format(items.get(position).getPromoPrice()));
            // The validity line shows the promo's start and end dates, then its times.
            String dateTxt = "Valid: " + formatDate(String.valueOf(items.get(position).getPromoStartDate())) + " - " + formatDate(String.valueOf(items.get(position).getPromoEndDate())) + " ("+items.get(position).getPromoStartTime()+" - "+items.get(position).getPromoEndTime()+")";
            viewHolder.promoDateText.setText(dateTxt);
            viewHolder.promoText.setVisibility(View.VISIBLE);
            viewHolder.promoPriceText.setVisibility(View.VISIBLE);
            viewHolder.promoDateText.setVisibility(View.VISIBLE);
        } else {
            viewHolder.priceText.setText(priceFormat.format(items.get(position).getPrice()));
            viewHolder.priceText.setPaintFlags(viewHolder.priceText.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));
            viewHolder.promoText.setVisibility(View.GONE);
            viewHolder.promoPriceText.setVisibility(View.GONE);
            viewHolder.promoDateText.setVisibility(View.GONE);
        }

        // An availability of "U" marks the item as unavailable, shown by striking through its name;
        // the flag is cleared again for available rows.
        if (items.get(position).getAvailability().equals("U")) {
            viewHolder.nameText.setPaintFlags(viewHolder.nameText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        } else {
            viewHolder.nameText.setPaintFlags(viewHolder.nameText.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));
        }

        Log.e("inidia cat",items.get(position).getCategoryId());

        // Grid modes load from the booking photo path; other modes use the plain photo path. The
        // photo name is appended as the file name.
        String urlImage = ApiUrls.PHOTO_URL;
        if (viewMode == 1 || viewMode == 2) {
            urlImage = ApiUrls.BOOKING_PHOTO_URL;
        }
        Log.e("photoUrl", urlImage + items.get(position).getPhoto());

        // thumbnail(0.5f) first shows the image at half resolution, and default_menu is shown
        // while loading and again if the load fails.
        RequestBuilder<Drawable> requestBuilder = Glide.with(context).load(urlImage + items.get(position).getPhoto())
                .thumbnail(0.5f)
                .placeholder(R.drawable.default_menu)
                .transition(DrawableTransitionOptions.withCrossFade())
                .error(R.drawable.default_menu);

       // Both callbacks hide the row's progress bar and return false, so Glide still puts the
       // loaded image or error drawable on the ImageView itself.
       requestBuilder.listener(new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                viewHolder.progressBar.setVisibility(View.GONE);
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable drawable, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                viewHolder.progressBar.setVisibility(View.GONE);
                return false;
            }
        });
        // into() replaces any earlier request on this recycled ImageView, so an image still
        // loading for a previous row does not land on this one.
        requestBuilder.into(viewHolder.photo);

        // This replaces the card click listener set in the view holder and hands the click to the
        // holder's onClick, so a card click gets the unavailable check and the promo validation.
        viewHolder.cardView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                viewHolder.onClick(v);
            }
        });

    }

    @Override
    public MenuViewHolder onCreateViewHolder(ViewGroup viewGroup, final int viewType) {
        View v;
        // Modes 1 and 2 inflate the booking card, which must contain btnAddCart for the holder.
        // Both layouts must provide the card, name, price, promo, photo and progress bar views,
        // since bind and holder use them without null checks.
        if(viewMode==1 || viewMode==2){
            v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.card_view_make_booking,viewGroup,false);
        }else{
            v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.card_view, viewGroup, false);
        }
        // The holder receives the adapter's own list reference and its mode and width, so it looks
        // up entries by position when a click arrives.
        MenuViewHolder pvh = new MenuViewHolder(v, context, items, viewMode, itemWidth);
        return pvh;
    }

    /**
     * Holds one row's views and handles that row's clicks and long clicks. It keeps the context,
     * list and mode so its callbacks can fetch the entry at getAdapterPosition() when the event
     * happens.
     */
    public static class MenuViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        CardView cardView;
        TextView nameText;
        TextView priceText, promoPriceText, promoText, promoDateText;
        ImageView photo;
        Button addCartButton;
        ProgressBar progressBar;
        List<MenuEntry> items;
        Context context;
        int viewMode;

        MenuViewHolder(View v, Context context, List<MenuEntry> items, int viewMode, double itemWidth) {
            super(v);
            this.context = context;
            this.items = items;
            this.viewMode = viewMode;
            cardView = v.findViewById(R.id.cv);
            nameText = v.findViewById(R.id.text_menu_name);
            priceText = v.findViewById(R.id.text_menu_price);
            promoPriceText = v.findViewById(R.id.text_menu_price_promo);
            promoText = v.findViewById(R.id.text_menu_promo);
            promoDateText = v.findViewById(R.id.text_menu_promo_date);
            photo = v.findViewById(R.id.img_menu_photo);
            progressBar = v.findViewById(R.id.progressBar);

            // Mode 1 sizes the photo to an itemWidth square and routes the add-to-cart button into
            // onClick. Mode 2 uses the same square but hides that button.
            if (viewMode == 1) {
                // New RelativeLayout params replace the ones from the XML, so any rules or margins
                // set on the photo there no longer apply.
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                        (int) itemWidth, (int) itemWidth
                );
                photo.setLayoutParams(lp);
                addCartButton = v.findViewById(R.id.btnAddCart);
                addCartButton.setOnClickListener(this);

            } else if(viewMode==2) {
                this.addCartButton = v.findViewById(R.id.btnAddCart);
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                        (int) itemWidth, (int) itemWidth
                );
                photo.setLayoutParams(lp);
                addCartButton.setVisibility(View.GONE);

            }
            // These listeners are set once per holder. onBindViewHolder later replaces the card's
            // click listener with one that also ends in onClick.
            cardView.setOnLongClickListener(this);
            photo.setOnClickListener(this);
            cardView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v){
            Log.e("click!", "OK");
            if (context instanceof SelectMenu) {
                Log.e("showPopUpQty", "OK");
                if (v == photo) {
                    ((SelectMenu) context).openImageFullscreen(items.get(getAdapterPosition()).getName(), items.get(getAdapterPosition()).getPhoto(), items.get(getAdapterPosition()).getDescription());
                } else if (!items.get(getAdapterPosition()).getAvailability().equals("U")) {
                    String menuId = String.valueOf(items.get(getAdapterPosition()).getId());
                    String name = items.get(getAdapterPosition()).getName();
                    int price = items.get(getAdapterPosition()).getPrice();
                    String photo = items.get(getAdapterPosition()).getPhoto();
                    int promoPrice = items.get(getAdapterPosition()).getPromoPrice();
                    String promoStatus = items.get(getAdapterPosition()).getPromoStatus();
                    String promoEndDate = items.get(getAdapterPosition()).getPromoEndDate();
                    String availability = items.get(getAdapterPosition()).getAvailability();
                    String description = items.get(getAdapterPosition()).getDescription();
                    String printStatus = items.get(getAdapterPosition()).getPrintStatus();
                    String promoId = items.get(getAdapterPosition()).getPromoId();
                    // A promo item, marked by promo status "1", goes through promo validation instead of
                    // going straight to the quantity dialog. Price and promo are each passed
                    // twice.
                    if (promoStatus.equals("1")) {
                        ((SelectMenu) context).validateMenuPromo(name, price, price, photo, promoPrice,promoPrice, promoStatus, promoEndDate, availability,menuId,description,printStatus,promoId);
                    } else {
                        ((SelectMenu) context).showQuantityDialog(name, price, price, photo, promoPrice,promoPrice, promoStatus, promoEndDate, availability,menuId,description,printStatus,promoId);
                    }
                }else{
                    Toast.makeText(context, "This menu is unavailable." , Toast.LENGTH_SHORT).show();
                }
            } else if(context instanceof AdminActivity) {
                ((AdminActivity) context).openImageFullscreen(items.get(getAdapterPosition()).getName(), items.get(getAdapterPosition()).getPhoto(), items.get(getAdapterPosition()).getDescription());
            }else{
                // Outside both activities, only mode 1 gives visible feedback, a toast for an
                // unavailable row; mode 2 and other modes show nothing.
                if(viewMode==1) {
                    String menuId = String.valueOf(items.get(getAdapterPosition()).getId());
                    String name = items.get(getAdapterPosition()).getName();
                    int price = items.get(getAdapterPosition()).getPrice();
                    String photo = items.get(getAdapterPosition()).getPhoto();
                    int promoPrice = items.get(getAdapterPosition()).getPromoPrice();
                    String itemId = String.valueOf(items.get(getAdapterPosition()));
                    String promoPriceText = String.valueOf(items.get(getAdapterPosition()).getPromoPrice());
                    String promoStatus = items.get(getAdapterPosition()).getPromoStatus();
                    String promoEndDate = items.get(getAdapterPosition()).getPromoEndDate();
                    String availability = items.get(getAdapterPosition()).getAvailability();
                    String promoId = items.get(getAdapterPosition()).getPromoId();
                    if (!items.get(getAdapterPosition()).getAvailability().equals("U")) {
                        Log.e("showPopUpQty", "OK");
                    }else{
                        Toast.makeText(context, "This menu is unavailable." , Toast.LENGTH_SHORT).show();
                    }
                }else if(viewMode==2) {
                    String description = String.valueOf(items.get(getAdapterPosition()).getDescription());
                    String name = items.get(getAdapterPosition()).getName();
                    String photo = items.get(getAdapterPosition()).getPhoto();
                }
            }
        }

        @Override
        public boolean onLongClick(View v) {
            // The row is tinted while its popup is open; each dismiss listener below sets it back
            // to white. The popup is anchored at the name text.
            itemView.setBackgroundColor(context.getResources().getColor(R.color.color_cardview_report));
            Context wrapper = new ContextThemeWrapper(context, R.style.CustomPopupTheme);
            PopupMenu menu = new PopupMenu(wrapper, nameText);
            // Admins get the promo menu or the plain menu depending on promo status. Each item id
            // then calls the matching AdminActivity method with the MenuEntry.
            if (context instanceof AdminActivity) {
                if (items.get(getAdapterPosition()).getPromoStatus().equals("1")) {
                    menu.inflate(R.menu.menu_admin_menu_promo);
                }else{
                    menu.inflate(R.menu.menu_admin_menu);
                }
                // force the popup to show the menu item icons
                try {
                    // Reflection reaches PopupMenu's internal popup helper to force icons. If the
                    // field or method is missing, the exception is only logged and the menu shows
                    // without icons.
                    Field mFieldPopup=PopupMenu.class.getDeclaredField("mPopup");
                    mFieldPopup.setAccessible(true);
                    Object mPopup = mFieldPopup.get(menu);
                    mPopup.getClass()
                            .getDeclaredMethod("setForceShowIcon",
                                    boolean.class)
                            .invoke(mPopup, true);
                } catch (Exception e) {
                    Log.w("ERROR", "error forcing menu icons to show", e);
                }
                menu.setOnDismissListener(new PopupMenu.OnDismissListener() {
                    @Override
                    public void onDismiss(PopupMenu popupMenu) {
                        itemView.setBackgroundColor(context.getResources().getColor(R.color.white));
                    }
                });
                menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    public boolean onMenuItemClick(MenuItem item) {
                        // The position is read when an item is picked, not when the popup opened.
                        if (item.getItemId()==R.id.edit_menu) {
                            ((AdminActivity) context).editMenu(items.get(getAdapterPosition()));
                        } else if (item.getItemId() ==R.id.add_to_other_cat) {
                            ((AdminActivity) context).addToOtherCategory(items.get(getAdapterPosition()));
                        } else if (item.getItemId()  ==R.id.set_promo) {
                            ((AdminActivity) context).setPromo(items.get(getAdapterPosition()));
                        } else if (item.getItemId() ==R.id.delete_menu) {
                            ((AdminActivity) context).deleteMenu(items.get(getAdapterPosition()));
                        }  else if (item.getItemId() ==R.id.detail_promo) {
                            ((AdminActivity) context).showPromoDetail(items.get(getAdapterPosition()));
                        }  else if (item.getItemId() ==R.id.delete_promo) {
                            ((AdminActivity) context).deletePromo(items.get(getAdapterPosition()));
                        }
                        // Returns true for every item, including ids not matched above.
                        return true;
                    }
                });
            }else if (context instanceof SelectMenu) {
                // SelectMenu offers the opposite of the current state: an unavailable row can be
                // set to "A", and any other row to "U".
                if (items.get(getAdapterPosition()).getAvailability().equals("U")) {
                    menu.inflate(R.menu.menu_set_available);
                }else {
                    menu.inflate(R.menu.menu_set_unavailable);
                }
                // force the popup to show the menu item icons
                try {
                    Field mFieldPopup=PopupMenu.class.getDeclaredField("mPopup");
                    mFieldPopup.setAccessible(true);
                    Object mPopup = mFieldPopup.get(menu);
                    mPopup.getClass()
                            .getDeclaredMethod("setForceShowIcon",
                                    boolean.class)
                            .invoke(mPopup, true);
                } catch (Exception e) {
                    Log.w("ERROR", "error forcing menu icons to show", e);
                }
                menu.setOnDismissListener(new PopupMenu.OnDismissListener() {
                    @Override
                    public void onDismiss(PopupMenu popupMenu) {
                        itemView.setBackgroundColor(context.getResources().getColor(R.color.white));
                    }
                });
                menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    public boolean onMenuItemClick(MenuItem item) {
                        if (item.getItemId() == R.id.set_available) {
                            ((SelectMenu) context).updateMenuStatus(items.get(getAdapterPosition()), "A");
                        } else if (item.getItemId() == R.id.set_unavailable) {
                            ((SelectMenu) context).updateMenuStatus(items.get(getAdapterPosition()), "U");
                        }
                        return true;
                    }
                });
            } else {
                // Other contexts show no popup but still consume the long click.
                return true;
            }
            menu.show();
            // Returning true consumes the long click, so no ordinary click fires when the finger
            // is released.
            return true;
        }

    }
}
