/*
 * Shows storage locations as reorderable cards, each with a name, a color dot and a product count.
 * Pressing a card's drag handle pauses the fragment's swipe refresh and passes the holder to
 * touchDragStarter, and onItemClear turns refresh back on when the drag ends. Each move reorders
 * the shared list in place by adjacent swaps and then saves the resulting id order to preferences.
 * orderListener must be a LocationFragment, because both the drag start and the drag end cast it
 * to that type.
 */
package app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.main.LocationFragment;
import app.sync.ActionCallback;
import app.sync.ItemTouchAdapter;
import app.sync.ItemTouchViewHolder;

import com.google.gson.Gson;
import com.lantevio.bestbefore.R;
import com.lantevio.bestbefore.models.LocationList;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LocationAdapter extends RecyclerView.Adapter<LocationAdapter.LocationViewHolder> implements ItemTouchAdapter {

    /**
     * Declares no methods; the adapter only keeps this reference and casts it to LocationFragment
     * to reach its refresh state.
     */
    public interface OrderChangeListener {}

    /**
     * Holds the list passed to the constructor itself rather than a copy, so moves and dismissals
     * change the caller's list in place.
     */
    public List<LocationList> locations = new ArrayList<>();
    public Context context;
    /**
     * Receives the holder whose handle was pressed down, so that row can start being dragged.
     */
    public ActionCallback touchDragStarter;
    public OrderChangeListener orderListener;

    public class LocationViewHolder extends RecyclerView.ViewHolder implements ItemTouchViewHolder {

        public TextView nameView, countView;
        public LinearLayout colorView;
        public final ImageView handleView;
        public Context context;

        public LocationViewHolder(View itemView, Context mContext) {
            super(itemView);
            context = mContext;
            handleView = (ImageView) itemView.findViewById(R.id.handle);
            CardView cv = (CardView) itemView.findViewById(R.id.cv);
            nameView = (TextView) itemView.findViewById(R.id.location_name);
            countView = (TextView) itemView.findViewById(R.id.location_nb_products);
            colorView = (LinearLayout) itemView.findViewById(R.id.location_color);
        }

        /**
         * Highlights the row with the accent color; onItemClear later sets the background to 0,
         * which is fully transparent.
         */
        @Override
        public void onItemSelected() {
            itemView.setBackgroundColor(ContextCompat.getColor(context, R.color.accent));
        }

        @Override
        public void onItemClear() {
            itemView.setBackgroundColor(0);
            // Allow requests to be sent after re-ordering
            LocationFragment fragment = (LocationFragment) orderListener;
            // Uses the same receiverRegistered check as the touch listener that disabled refresh,
            // so refresh is only re-enabled where it was turned off.
            if (fragment.receiverRegistered) {
                fragment.swipeRefresh.setEnabled(true);
            }
        }
    }

    public LocationAdapter(List<LocationList> locations, Context context, ActionCallback touchDragStarter, OrderChangeListener orderListener) {
        this.locations = locations;
        this.context = context;
        this.touchDragStarter = touchDragStarter;
        this.orderListener = orderListener;
    }

    @Override
    public int getItemCount() {
        return locations.size();
    }

    @Override
    public LocationViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_location, viewGroup, false);
        return new LocationViewHolder(v, context);
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onBindViewHolder(LocationViewHolder holder, int position) {
        holder.nameView.setText(locations.get(position).getName());
        // The color view's background must be a GradientDrawable; stored colors have no leading
        // '#', so one is added before parsing, and a null color falls back to the primary color.
        GradientDrawable circle = (GradientDrawable) holder.colorView.getBackground();
        if (locations.get(position).getColor() != null) {
            circle.setColor(Color.parseColor("#" + locations.get(position).getColor()));
        } else {
            circle.setColor(ContextCompat.getColor(context, R.color.primary));
        }

        holder.countView.setText(String.valueOf(locations.get(position).getCountProduct()));

        // A new listener is set on every bind so it captures this holder; returning false leaves
        // the touch unconsumed after the drag has been requested.
        holder.handleView.setOnTouchListener((view, motionEvent) -> {
            if (motionEvent.getAction() ==
                    MotionEvent.ACTION_DOWN) {
                // Prevent request from sending during re-ordering
                LocationFragment fragment = (LocationFragment) orderListener;
                if (fragment.receiverRegistered) {
                    fragment.swipeRefresh.setEnabled(false);
                }
                touchDragStarter.onHolderAction(holder);
            }
            return false;
        });
    }

    @Override
    public void onItemDismiss(int position) {
        // Removing from the list before notifying means getItemCount already reports the smaller
        // size when the removal animates.
        locations.remove(position);
        notifyItemRemoved(position);
    }

    @Override
    public void onItemMove(int fromPosition, int toPosition) {
        // Moves the item one slot at a time with adjacent swaps; e.g. moving 1 to 3 swaps (1,2)
        // then (2,3), so the item ends at 3 and the former items 2 and 3 shift up to 1 and 2.
        if (fromPosition < toPosition) {
            for (int i = fromPosition; i < toPosition; i++) {
                Collections.swap(this.locations, i, i + 1);
            }
        } else {
            for (int i = fromPosition; i > toPosition; i--) {
                Collections.swap(this.locations, i, i - 1);
            }
        }

        // Save the new order of location ids as JSON
        ArrayList<Long> locationIds = new ArrayList<>();
        // Runs after every single move and writes the full id sequence as a JSON array under
        // order_location; apply() saves in the background without blocking the drag.
        for (LocationList location : this.locations) {
            locationIds.add(location.getIdLocation());
        }
        String orderJson = new Gson().toJson(locationIds);
        LocationFragment.preferencesEditor.putString("order_location", orderJson);
        LocationFragment.preferencesEditor.apply();

        // Notified only after the list is reordered, so rebinding reads the new positions.
        notifyItemMoved(fromPosition, toPosition);
    }
}
