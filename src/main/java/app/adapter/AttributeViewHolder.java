/*
 * Base RecyclerView holder typed by an AttributeComparator subclass; it only passes the row view
 * on to ViewHolder.
 */
package app.adapter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public abstract class AttributeViewHolder<T extends AttributeComparator> extends RecyclerView.ViewHolder {

    public AttributeViewHolder(View itemView) {
        super(itemView);
    }
}
