/*
 * Filters a fixed list of presets for an AutoCompleteTextView. presets keeps the full source, and
 * items holds whatever the last filter published; getCount and getItem both read items. Each
 * getFilter call builds a Filter that matches the typed text against every preset's
 * String.valueOf, lower-casing both sides, and hands the matches to publishResults, which swaps
 * items and redraws the list.
 */
package app.sync;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Filter;

import java.util.ArrayList;
import java.util.List;

/**
 * Name suggestions from the presets for an AutoCompleteTextView: the presets whose name contains
 * the typed text, ignoring case. items holds the suggestions being shown, so a clicked position
 * indexes it.
 */
public class PresetAutoCompleteAdapter<T> extends ArrayAdapter<T> {
    public List<T> items;
    private final List<T> presets;

    public PresetAutoCompleteAdapter(Context context, int resource, List<T> presets) {
        super(context, resource, presets);
        this.presets = presets;
        // Until the first filter publishes, items is the same list object as presets, so every
        // preset is offered.
        this.items = presets;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence text) {
                String typed = text == null ? "" : text.toString().toLowerCase();
                List<T> found = new ArrayList<>();
                for (T preset : presets) {
                    // Matching is a substring test on lower-cased text. For example, typed "MIL"
                    // becomes "mil" and matches a preset whose text is "Milk".
                    if (String.valueOf(preset).toLowerCase().contains(typed)) {
                        found.add(preset);
                    }
                }
                FilterResults results = new FilterResults();
                results.values = found;
                results.count = found.size();
                return results;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence text, FilterResults results) {
                // Android's Filter calls publishResults on the UI thread after performFiltering
                // has finished. Replacing items here is what makes getCount and getItem follow the
                // filtered list, while presets stays whole for the next query.
                items = (List<T>) results.values;
                notifyDataSetChanged();
            }
        };
    }
}
