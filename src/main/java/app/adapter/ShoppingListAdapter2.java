/*
 * Shows the shopping lists by name with a shared marker, and lets the user reorder them by
 * dragging the handle. A touch on the handle passes the row's holder to the drag callback; each
 * step of the drag then calls onItemMove, which moves the item in the backing list, saves the
 * whole order as ids through the managing fragment's preferences editor and tells the view. Rows
 * are tinted while held and cleared when let go. A dismissed row is only removed from the list in
 * memory; the saved order is left as it was.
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

import app.main.ManageShoppingFragment;
import app.sync.ActionCallback;
import app.sync.ItemTouchAdapter;
import app.sync.ItemTouchViewHolder;

import com.google.gson.Gson;
import com.lantevio.bestbefore.R;
import com.lantevio.bestbefore.models.ShoppingList;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The shopping lists that can be reordered by dragging. The visible order is saved to preferences
 * under "order_shopping_list", which the list picker follows.
 */
public class ShoppingListAdapter2 extends RecyclerView.Adapter<ShoppingListAdapter2.ListViewHolder> implements ItemTouchAdapter {

    public List<ShoppingList> shoppingLists;
    public Context context;
    public ItemActionListener actionListener;
    public ActionCallback dragListener;

    public ShoppingListAdapter2(List<ShoppingList> shoppingLists, Context context, ItemActionListener actionListener, ActionCallback dragListener) {
        this.shoppingLists = shoppingLists;
        this.context = context;
        this.actionListener = actionListener;
        this.dragListener = dragListener;
    }

    @Override
    public void onItemDismiss(int position) {
        shoppingLists.remove(position);
        notifyItemRemoved(position);
    }

    @Override
    public void onItemMove(int fromPosition, int toPosition) {
        // Moving one place at a time shifts every item in between by one: from 1 to 3 in [A, B, C,
        // D] gives [A, C, B, D] then [A, C, D, B], matching what notifyItemMoved describes.
        if (fromPosition < toPosition) {
            for (int i = fromPosition; i < toPosition; i++) {
                Collections.swap(shoppingLists, i, i + 1);
            }
        } else {
            for (int i = fromPosition; i > toPosition; i--) {
                Collections.swap(shoppingLists, i, i - 1);
            }
        }
        // Persist the new order of the lists as a JSON list of ids
        ArrayList<Long> ids = new ArrayList<>();
        for (ShoppingList shoppingList : shoppingLists) {
            ids.add(shoppingList.getIdShopping());
        }
        // Rewritten on every step of a drag; the static editor must already be set by the
        // fragment, and apply saves without blocking.
        ManageShoppingFragment.prefsEditor.putString("order_shopping_list", new Gson().toJson(ids));
        ManageShoppingFragment.prefsEditor.apply();
        notifyItemMoved(fromPosition, toPosition);
    }

    @Override
    public void onBindViewHolder(final ListViewHolder holder, int position) {
        holder.nameView.setText(shoppingLists.get(position).getName());
        // Only a value of exactly 1 shows the marker; any other value hides it.
        holder.sharedView.setVisibility(shoppingLists.get(position).getIsShared() == 1 ? View.VISIBLE : View.GONE);
        holder.handle.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // The drag begins as soon as the finger lands on the handle; returning false
                // leaves the event to the handle's own handling.
                if (motionEvent.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    dragListener.onHolderAction(holder);
                }
                return false;
            }
        });
    }

    @Override
    public int getItemCount() {
        return shoppingLists.size();
    }

    @Override
    public ListViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_shopping, viewGroup, false);
        return new ListViewHolder(view);
    }

    public class ListViewHolder extends RecyclerView.ViewHolder implements ItemTouchViewHolder {
        public final TextView nameView;
        public final ImageView sharedView;
        public final ImageView handle;

        public ListViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.shopping_list_name);
            sharedView = itemView.findViewById(R.id.img_sync);
            handle = itemView.findViewById(R.id.handle);
        }

        @Override
        public void onItemSelected() {
            itemView.setBackgroundColor(ContextCompat.getColor(context, R.color.accent));
        }

        @Override
        public void onItemClear() {
            // Colour 0 is fully transparent, which removes the highlight.
            itemView.setBackgroundColor(0);
        }
    }

    public interface ItemActionListener {
    }
}
