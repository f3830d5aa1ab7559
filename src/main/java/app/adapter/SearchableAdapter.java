/*
 * Base for RecyclerView adapters that are also Filterable and must supply their own Filter;
 * ItemActionListener reports a group toggle with its category flag, id and hide state.
 */
package app.adapter;

import android.widget.Filter;
import android.widget.Filterable;

import androidx.recyclerview.widget.RecyclerView;

public abstract class SearchableAdapter<T extends AttributeComparator, U extends AttributeViewHolder>
        extends RecyclerView.Adapter<U> implements Filterable {

    @Override
    public abstract Filter getFilter();

    public interface ItemActionListener {
        void onGroupToggled(final boolean isCategory, final long id, final boolean hide);
    }
}
