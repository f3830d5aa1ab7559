/*
 * Shows the units by name and lets the user reorder them by dragging the handle. A touch on the
 * handle hands the row's holder to the drag callback; each step of the drag then calls onItemMove,
 * which moves the unit in the backing list, stores the full order of unit ids through the unit
 * fragment's static preferences editor and notifies the view. While held a row is tinted; when
 * released the tint goes and pull-to-refresh is turned back on for a signed-in user.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.main.UnitListFragment;
import app.sync.ActionCallback;
import app.sync.ItemTouchAdapter;
import app.sync.ItemTouchViewHolder;

import com.google.gson.Gson;
import com.lantevio.bestbefore.R;
import com.lantevio.bestbefore.models.UnitList;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Unit list that can be reordered by dragging. The visible order is saved to preferences under
 * "order_unit".
 */
public class UnitListAdapter extends RecyclerView.Adapter<UnitListAdapter.UnitViewHolder> implements ItemTouchAdapter {

    public List<UnitList> units;
    public Context context;
    public ActionCallback dragListener;
    /**
     * Also used as the fragment itself when a drag ends, so it must be a UnitListFragment.
     */
    public UnitSelectionListener selectionListener;

    public UnitListAdapter(List<UnitList> units, Context context, ActionCallback dragListener, UnitSelectionListener selectionListener) {
        this.units = units;
        this.context = context;
        this.dragListener = dragListener;
        this.selectionListener = selectionListener;
    }

    @Override
    public void onItemDismiss(int position) {
        // Only the in-memory list changes; the stored order keeps the removed id until the next
        // move.
        units.remove(position);
        notifyItemRemoved(position);
    }

    @Override
    public void onItemMove(int fromPosition, int toPosition) {
        // Swapping neighbours one step at a time moves the unit and shifts the rest: from 3 to 0
        // in [A, B, C, D] gives [A, B, D, C], [A, D, B, C], then [D, A, B, C].
        if (fromPosition < toPosition) {
            for (int i = fromPosition; i < toPosition; i++) {
                Collections.swap(units, i, i + 1);
            }
        } else {
            for (int i = fromPosition; i > toPosition; i--) {
                Collections.swap(units, i, i - 1);
            }
        }
        // Persist the new unit order as a JSON list of ids
        ArrayList<Long> ids = new ArrayList<>();
        for (UnitList unit : units) {
            ids.add(unit.getIdUnit());
        }
        // Written again on every step of a drag, as JSON such as [4,2,7]; apply stores it in the
        // background.
        UnitListFragment.prefsEditor.putString("order_unit", new Gson().toJson(ids));
        UnitListFragment.prefsEditor.apply();
        notifyItemMoved(fromPosition, toPosition);
    }

    @Override
    public void onBindViewHolder(final UnitViewHolder holder, int position) {
        holder.nameView.setText(units.get(position).getName());
        holder.handle.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Starting on the first touch lets the drag begin without a long press; false is
                // returned so the event is not consumed here.
                if (motionEvent.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    dragListener.onHolderAction(holder);
                }
                return false;
            }
        });
    }

    @Override
    public int getItemCount() {
        return units.size();
    }

    @Override
    public UnitViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_unit, viewGroup, false);
        return new UnitViewHolder(view);
    }

    public class UnitViewHolder extends RecyclerView.ViewHolder implements ItemTouchViewHolder {
        public final ImageView handle;
        public final TextView nameView;

        public UnitViewHolder(View itemView) {
            super(itemView);
            handle = itemView.findViewById(R.id.handle);
            nameView = itemView.findViewById(R.id.unit_name);
        }

        @Override
        public void onItemSelected() {
            itemView.setBackgroundColor(ContextCompat.getColor(context, R.color.accent));
        }

        @Override
        public void onItemClear() {
            itemView.setBackgroundColor(0);
            // Pull-to-refresh comes back after the drag only with an account
            UnitListFragment fragment = (UnitListFragment) selectionListener;
            if (fragment.hasAccount) {
                fragment.refreshLayout.setEnabled(true);
            }
        }
    }

    public interface UnitSelectionListener {
    }
}
