/*
 * Single-method callback that hands a RecyclerView view holder to its implementer.
 */
package app.sync;

import androidx.recyclerview.widget.RecyclerView;

public interface ActionCallback {
    void onHolderAction(RecyclerView.ViewHolder viewHolder);
}
