package app.report.monthly;

import android.content.Context;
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

import net.weldevik.speedresto.R;

/**
 * Adapter for the monthly report list; each card shows a month name and its money totals.
 */
public class MonthlyReportAdapter extends RecyclerView.Adapter<MonthlyReportAdapter.MonthlyReportViewHolder> {
    private Context context;
    public List<MonthlyReport> reports;
    /**
     * Shared across binds and only overwritten for codes 1 to 12, so an unknown code shows the
     * previous row's month.
     */
    String monthName = "";
    /**
     * German symbols give dot grouping and comma decimals, up to two decimals; 1234567.5 shows as
     * "1.234.567,5".
     */
    DecimalFormat formatter = new DecimalFormat("#,###.##", new DecimalFormatSymbols(Locale.GERMAN));

    // Provide a suitable constructor (depends on the kind of dataset)
    public MonthlyReportAdapter(Context context, List<MonthlyReport> reports) {
        this.context = context;
        this.reports = reports;
    }

    // Create new views (invoked by the layout manager)
    @NonNull
    @Override
    public MonthlyReportViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // create a new view
        View layout = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.card_view_monthly_report, parent, false);
        return new MonthlyReportViewHolder(layout,context,reports);
    }

    /**
     * Maps the string code "1" to "12" onto an English month name; codes like "01" match no case
     * and leave the field unchanged.
     */
    private void resolveMonthName(int index){
        switch (reports.get(index).getMonthCode()) {
            case "1":
                monthName = "January";
                break;
            case "2":
                monthName ="February";
                break;
            case "3":
                monthName ="March";
                break;
            case "4":
                monthName ="April";
                break;
            case "5":
                monthName ="May";
                break;
            case "6":
                monthName ="June";
                break;
            case "7":
                monthName ="July";
                break;
            case "8":
                monthName ="August";
                break;
            case "9":
                monthName ="September";
                break;
            case "10":
                monthName ="October";
                break;
            case "11":
                monthName ="November";
                break;
            case "12":
                monthName ="December";
                break;
        }
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(@NonNull MonthlyReportViewHolder holder, int position) {

        // - get element from your dataset at this position
        // - replace the contents of the view with that element
        resolveMonthName(position);
        holder.monthText.setText(monthName);
        holder.grantTotalText.setText("Grant Total : " + formatter.format(reports.get(position).getGrantTotal()));
        holder.totalText.setText("Total : " + formatter.format(reports.get(position).getTotal()));
        holder.taxText.setText("Tax : " + formatter.format(reports.get(position).getTax()));
        holder.serviceText.setText("Service : " + formatter.format(reports.get(position).getService()));
        // Shows both discount kinds as one figure, e.g. 1000 plus 250 shows "1.250".
        holder.discountText.setText("Discount : " + formatter.format(reports.get(position).getDiscount()+reports.get(position).getDiscountPromo()));
        holder.chargeText.setText("Charge : " + formatter.format(reports.get(position).getCharge()));
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        return reports.size();
    }

    // Provide a reference to the views for each data item
    // Complex data items may need more than one view per item, and
    // you provide access to all the views for a data item in a view holder
    public static class MonthlyReportViewHolder extends RecyclerView.ViewHolder {

        TextView monthText;
        TextView grantTotalText;
        TextView totalText;
        TextView taxText;
        TextView serviceText;
        TextView discountText;
        TextView chargeText;


        MonthlyReportViewHolder(View v, Context context, List<MonthlyReport> reports) {
            super(v);
            CardView cardView = v.findViewById(R.id.cv);
            monthText = v.findViewById(R.id.tvMonth);
            grantTotalText = v.findViewById(R.id.tvGrantTotal);
            totalText = v.findViewById(R.id.tvTotal);
            taxText = v.findViewById(R.id.tvTax);
            serviceText = v.findViewById(R.id.tvService);
            discountText = v.findViewById(R.id.tvDisc);
            chargeText = v.findViewById(R.id.tvCharge);

        }
    }
}
