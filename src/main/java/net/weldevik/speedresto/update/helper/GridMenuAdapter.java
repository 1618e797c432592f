/*
 * Supplies a grid with one tile per label. getView inflates grid_view_custom, colours the tile's
 * background by its position, and fills it with the label and icon at that same index. labels and
 * iconIds are read as parallel arrays, so iconIds needs at least as many entries as labels.
 */
package net.weldevik.speedresto.update.helper;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.weldevik.speedresto.R;

public class GridMenuAdapter extends BaseAdapter {
    private Context context;
    private String[] labels;
    private int[] iconIds;

    public GridMenuAdapter(Context context, String[] labels, int[] iconIds) {
        this.context = context;
        this.labels = labels;
        this.iconIds = iconIds;
    }

    @Override
    public int getCount() {
        Log.e("inidia", String.valueOf(labels.length));
        // The tile count comes from labels alone, and iconIds is then indexed by the same
        // positions.
        return labels.length;
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, boxed as an Integer, rather than the label at that
        // position.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // A new tile is inflated on every call and convertView is not used.
        View gridViewAndroid = inflater.inflate(R.layout.grid_view_custom, null);

        LinearLayout layoutGridView = gridViewAndroid.findViewById(R.id.layoutGridView);
        // Positions 0 to 6 get fixed colours, with 3 and 6 sharing one. Any later position keeps
        // the background set by the layout.
        switch (position){
            case 0: layoutGridView.setBackgroundColor(Color.parseColor("#1976D2")); break;
            case 1: layoutGridView.setBackgroundColor(Color.parseColor("#009688")); break;
            case 2: layoutGridView.setBackgroundColor(Color.parseColor("#FF5252")); break;
            case 3: layoutGridView.setBackgroundColor(Color.parseColor("#01579B")); break;
            // The eight-digit form is read by parseColor as alpha first, then red, green and blue.
            case 4: layoutGridView.setBackgroundColor(Color.parseColor("#FFD97E00")); break;
            case 5: layoutGridView.setBackgroundColor(Color.parseColor("#1986D2")); break;
            case 6: layoutGridView.setBackgroundColor(Color.parseColor("#01579B")); break;
        }

        TextView textView = gridViewAndroid.findViewById(R.id.grid_text);
        ImageView imageView = gridViewAndroid.findViewById(R.id.grid_image);
        textView.setText(labels[position]);
        Log.e("inidia", labels[6]);


        imageView.setImageResource(iconIds[position]);

        return gridViewAndroid;
    }

}
