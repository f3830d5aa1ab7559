/*
 * Supplies the rows of a spinner. The closed spinner and its drop-down get the same kind of row.
 * Each row shows the string at its position and shows the sync icon only when the matching entry
 * in the parallel selected list is true. Because items and selected are read with the same index,
 * selected must be at least as long as items.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lantevio.bestbefore.R;

import java.util.ArrayList;

public class ActionBarSpinnerAdapter extends ArrayAdapter<String> {

    public LayoutInflater inflater;
    public ArrayList<String> items;
    public ArrayList<Boolean> selected;

    public ActionBarSpinnerAdapter(Context context, ArrayList<String> items, ArrayList<Boolean> selected) {
        super(context, R.layout.item_action_bar_spinner, items);
        this.items = items;
        this.selected = selected;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Inflates a new row on every call and never reuses convertView. setSelected(true) is what
     * lets a TextView set up for marquee ellipsizing scroll its text.
     */
    public final View createRowView(int position, ViewGroup parent) {
        View view = inflater.inflate(R.layout.item_action_bar_spinner, parent, false);
        ImageView imgSync = (ImageView) view.findViewById(R.id.img_sync);
        TextView name = (TextView) view.findViewById(R.id.shopping_list_name);
        name.setText(items.get(position));
        name.setSelected(true);
        // selected.get returns a Boolean that is unboxed here, so a null entry throws a
        // NullPointerException.
        if (selected.get(position)) {
            imgSync.setVisibility(View.VISIBLE);
        } else {
            imgSync.setVisibility(View.GONE);
        }
        return view;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return createRowView(position, parent);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return createRowView(position, parent);
    }
}
