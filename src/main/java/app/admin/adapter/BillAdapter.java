/*
 * Shows one card per Transaction with its table number, grand total, a reworded date and the
 * waiter name, and colours each card by its status and arrival codes. The adapter and every
 * ViewHolder share the same bills list, context and mode. onBindViewHolder reads the list by
 * position to draw a card. A tap reads the same list at the holder's current position and hands
 * that transaction's fields to the hosting activity that mode selects.
 */
package app.admin.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.List;
import java.util.Locale;

import app.model2.Transaction;
import net.weldevik.speedresto.R;
import net.weldevik.speedresto.update.ui.cashier.CashierActivity;
import net.weldevik.speedresto.update.ui.waiter.WaiterActivity;

/**
 * Bill cards of transactions; the card shows the grand total.
 */
public class BillAdapter extends RecyclerView.Adapter<BillAdapter.ViewHolder> {
    /**
     * Used to look up colours and, in the holders, cast to the hosting activity on a tap, so it
     * must be a WaiterActivity when mode is 1 and a CashierActivity when mode is 3.
     */
    private Context context;
    /**
     * Held by reference and handed to every ViewHolder, so binding, clicks and getItemCount all
     * read the same list.
     */
    public List<Transaction> bills;
    /**
     * German symbols make '.' the grouping separator and ',' the decimal mark, with at most two
     * fraction digits and no forced zeros: 1234567.5 becomes "1.234.567,5" and 12000.0 becomes
     * "12.000".
     */
    DecimalFormat formatter = new DecimalFormat("#,###.##", new DecimalFormatSymbols(Locale.GERMAN));
    /**
     * Chooses the tap target: 1 opens the waiter transaction detail, 3 the cashier table
     * selection, and any other value makes a tap do nothing.
     */
    int mode;
    /**
     * Passed to each holder at creation; true makes the waiter name visible, false leaves the
     * layout's own visibility as it is.
     */
    boolean showWaiter = false;

    public BillAdapter(Context context, List<Transaction> bills, int mode, boolean showWaiter){
        this.context = context;
        this.mode = mode;
        this.showWaiter = showWaiter;
        this.bills = bills;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        String bill = formatter.format(bills.get(position).getGrandTotal());
        holder.noTableView.setText(bills.get(position).getTableNo());
        holder.billView.setText(bill);
        // The stored date text goes through formatDate, which throws if the text lacks the
        // expected day-month-year and time parts.
        holder.dateView.setText(formatDate(bills.get(position).getDate()));
        holder.waiterView.setText(bills.get(position).getWaiterName());
        Log.e("inidia status", bills.get(position).getStatus());
        // "U" gives a white card; other codes set the note and colour based on arrival. The note
        // and colour are reset first, so a recycled view keeps nothing of a compliment or ledger.
        holder.billView.setTextColor(context.getResources().getColor(R.color.color_text_idr));
        holder.noteView.setVisibility(View.GONE);
        // getStatus must not return null, since equals is called on it; any status other than "U"
        // takes the else branch.
        if (bills.get(position).getStatus().equals("U")){
            holder.cardView.setCardBackgroundColor(context.getResources().getColor(R.color.white));
        }else{
            // A null arrival skips the code checks and leaves the default bill colour with the
            // note hidden.
            if (bills.get(position).getArrival()!=null){
                // Arrival values other than "2" or "1" keep the reset note and bill colour.
                if (bills.get(position).getArrival().equals("2")){
                    holder.noteView.setVisibility(View.VISIBLE);
                    holder.billView.setTextColor(context.getResources().getColor(R.color.color_text_idr));
                    holder.noteView.setText("Compliment");
                }else if (bills.get(position).getArrival().equals("1")){
                    holder.billView.setTextColor(context.getResources().getColor(R.color.colorPrimary));
                    holder.noteView.setVisibility(View.VISIBLE);
                    holder.noteView.setText("Ledger");
                }
            }else{
                holder.billView.setTextColor(context.getResources().getColor(R.color.color_text_idr));
                holder.noteView.setVisibility(View.GONE);
            }
            // Set after the arrival checks, so every non-"U" card gets the report background
            // whatever its arrival code.
            holder.cardView.setCardBackgroundColor(context.getResources().getColor(R.color.color_cardview_report));

        }
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public int getItemCount() {
        return bills.size();
    }

    @Override
    public BillAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated against the parent for its layout params but not attached, because RecyclerView
        // adds the view itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_view_transaction_cashier, parent, false);
        // Holders get the adapter's context rather than parent.getContext(), so the cast in
        // onClick targets the activity given to the constructor.
        BillAdapter.ViewHolder holder = new BillAdapter.ViewHolder(v, context, bills, mode, showWaiter);
        return holder;
    }

    /**
     * A static nested class, so it keeps its own references to the adapter's context, list and
     * mode instead of reaching the adapter instance.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        CardView cardView;
        TextView noTableView;
        TextView billView;
        TextView dateView;
        Context context;
        int mode;
        TextView waiterView;
        TextView noteView;
        List<Transaction> bills;
        ViewHolder(View itemView, Context context, List<Transaction> bills, int mode, boolean showWaiter) {
            super(itemView);
            this.context = context;
            this.mode = mode;
            this.bills = bills;
            cardView = itemView.findViewById(R.id.cv);
            noTableView = itemView.findViewById(R.id.text_noTable);
            billView = itemView.findViewById(R.id.text_bill);
            dateView = itemView.findViewById(R.id.text_tgl);
            waiterView = itemView.findViewById(R.id.tv_waiter);
            noteView = itemView.findViewById(R.id.text_ket);
            // Only ever makes the waiter view visible; no branch hides it again.
            if(showWaiter) waiterView.setVisibility(View.VISIBLE);

            // The card, table number, bill and date pass taps to onClick; the waiter and note
            // views get no listener here.
            cardView.setOnClickListener(this);
            noTableView.setOnClickListener(this);
            billView.setOnClickListener(this);
            dateView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // Every value is read from the row at the holder's current adapter position when the
            // tap happens, not from what was bound.
            String id = bills.get(getAdapterPosition()).getId();
            String date = bills.get(getAdapterPosition()).getDate();
            Double tax = bills.get(getAdapterPosition()).getTax();
            Double service = bills.get(getAdapterPosition()).getService();
            String type = bills.get(getAdapterPosition()).getType();
            String tableNo = bills.get(getAdapterPosition()).getTableNo();
            String cash = bills.get(getAdapterPosition()).getCash();
            // Price, bill discount and grand total are turned into text with String.valueOf before
            // being passed on.
            String utg = String.valueOf(bills.get(getAdapterPosition()).getPrice());
            String billDiscount = String.valueOf(bills.get(getAdapterPosition()).getBillDiscount());
            String grandTotal = String.valueOf(bills.get(getAdapterPosition()).getGrandTotal());
            String status = bills.get(getAdapterPosition()).getStatus();
            int infant = bills.get(getAdapterPosition()).getInfants();
            int adult = bills.get(getAdapterPosition()).getAdults();
            int child = bills.get(getAdapterPosition()).getChildren();

            // The cashier call gets eleven values and none of the waiter id, guest counts or
            // arrival; those go only to the waiter detail.
            if(mode==1)
                ((WaiterActivity)context).openTransactionDetail(id,date,type,tableNo,cash,billDiscount,grandTotal,tax,service,status,utg,
                        bills.get(getAdapterPosition()).getWaiterId(),
                        infant, adult,child,bills.get(getAdapterPosition()).getArrival());
            else if (mode ==3)
                ((CashierActivity)context).onTableSelected(id,date,type,tableNo,cash,billDiscount,grandTotal,tax,service,status,utg);
        }
    }

    /**
     * Expects "day-month-year hour:minute", optionally with seconds, split on one space. For
     * example "DD-03-YYYY hh:mm:ss" becomes "YYYY March DD (hh:mm)" and the seconds are dropped.
     * Text with no space, or too few '-' or ':' parts, throws ArrayIndexOutOfBoundsException.
     */
    private String formatDate(String date){
        String[] dateTime = date.split(" ");
        String calender = dateTime[0];
        String clockTime = dateTime[1];
        String[] calenderComp = calender.split("-");
        String[] clockComp = clockTime.split(":");

        String year = calenderComp[2];
        String month = calenderComp[1];
        String day = calenderComp[0];
        String hour = clockComp[0];
        String min = clockComp[1];

        // parseInt accepts leading zeros, so "03" gives 3. A month outside 1–12 keeps its numeric
        // text, and a non-numeric month throws NumberFormatException.
        switch (Integer.parseInt(calenderComp[1])){
            case 1:
                month = "January";
                break;
            case 2:
                month = "February";
                break;
            case 3:
                month = "March";
                break;
            case 4:
                month = "April";
                break;
            case 5:
                month = "May";
                break;
            case 6:
                month = "June";
                break;
            case 7:
                month ="July";
                break;
            case 8:
                month = "August";
                break;
            case 9:
                month = "September";
                break;
            case 10:
                month = "October";
                break;
            case 11:
                month = "November";
                break;
            case 12:
                month = "December";
                break;

        }



        return year + " " + month + " " + day + " (" + hour + ":" + min +")";
    }


}
