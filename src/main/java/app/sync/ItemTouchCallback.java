package app.sync;

import android.os.Build;
import android.view.View;

import androidx.core.view.ViewCompat;
import androidx.recyclerview.R;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Resets a row's elevation and offsets when interaction with it ends, and lets ItemTouchViewHolder
 * rows leave their active state.
 */
public class ItemTouchCallback extends ItemTouchHelper.Callback {
    public final ItemTouchAdapter adapter;

    public ItemTouchCallback(ItemTouchAdapter adapterA) {
        adapter = adapterA;
    }

    // Rows move up and down; nothing is swiped away
    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        adapter.onItemMove(source.getAdapterPosition(), target.getAdapterPosition());
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        adapter.onItemDismiss(viewHolder.getAdapterPosition());
    }

    // Marks the row that is picked up
    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE && viewHolder instanceof ItemTouchViewHolder) {
            ((ItemTouchViewHolder) viewHolder).onItemSelected();
        }
        super.onSelectedChanged(viewHolder, actionState);
    }

    // Resets the item view once the user interaction with it is over
    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        final View itemView = viewHolder.itemView;
        // Elevation exists only from API 21, so older versions skip restoring it.
        if (Build.VERSION.SDK_INT >= 21) {
            // Restore the elevation to what it was before. The elevation of
            // the itemView can be changed depending on it's position.

            final Object originalElevation = itemView.getTag(R.id.item_touch_helper_previous_elevation);
            // The tag holds the elevation saved before the interaction. Only a Float is restored,
            // and clearing the tag stops a later reset from reapplying a stale value.
            if (originalElevation != null && originalElevation instanceof Float) {
                ViewCompat.setElevation(itemView, (Float) originalElevation);
            }
            itemView.setTag(R.id.item_touch_helper_previous_elevation, null);
        }

        // Zeroing the offsets puts the row back at its layout position, so a recycled view does
        // not keep a drag or swipe offset.
        itemView.setTranslationX(0f);
        itemView.setTranslationY(0f);

        // Other holder types get only the view reset.
        if (viewHolder instanceof ItemTouchViewHolder) {
            // Tell the view holder it's time to restore the idle state
            final ItemTouchViewHolder itemViewHolder = (ItemTouchViewHolder) viewHolder;
            itemViewHolder.onItemClear();
        }
    }
}
