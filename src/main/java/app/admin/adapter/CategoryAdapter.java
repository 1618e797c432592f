/*
 * Lists Category labels and opens ManageCategoryActivity's edit dialog for a tapped category.
 * Empty categories are drawn in grey. Every other category gets back the text colours the label
 * had when its holder was created, so recycled rows are restored correctly. The click listener
 * reads the shared list at the holder's current adapter position, and the context must be a
 * ManageCategoryActivity.
 */
package app.admin.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import app.model2.Category;
import net.weldevik.speedresto.R;
import net.weldevik.speedresto.update.ui.admin.ManageCategoryActivity;

public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.CategoryViewHolder>{

    Context context;
    List<Category> items;

    public CategoryAdapter(Context context, List<Category> items) {
        this.context = context;
        this.items = items;
    }

    @NonNull
    @Override
    public CategoryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_category, parent, false);
        CategoryViewHolder holder = new CategoryViewHolder(view, context, items);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull CategoryViewHolder holder, int position) {
        holder.label.setText(items.get(position).getLabel());

        // Only empty categories are greyed; a recycled view gets its own colour back for a
        // non-empty category.
        if (items.get(position).getSize() == 0){
            // getSize() of exactly 0 selects grey, and any other size keeps the original colours.
            holder.label.setTextColor(context.getResources().getColor(R.color.abu));
        } else {
            holder.label.setTextColor(holder.labelColors);
        }

    }

    @Override
    public int getItemCount() {
        // Logs the count at error level on each call.
        Log.e("inidia cat size", String.valueOf(items.size()));
        return items.size();
    }

    class CategoryViewHolder extends RecyclerView.ViewHolder{

        TextView label;
        /**
         * Captured once from the inflated layout before anything is bound, so it holds the label's
         * original colours rather than the grey.
         */
        ColorStateList labelColors;

        public CategoryViewHolder(@NonNull View itemView, final Context context, final List<Category> items) {
            super(itemView);
            label = itemView.findViewById(R.id.tv_cat);
            labelColors = label.getTextColors();

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((ManageCategoryActivity)context).openEditDialog(items.get(getAdapterPosition()));
                }
            });
        }
    }
}
