/*
 * Shows categories in a RecyclerView and supports drag reordering and swipe removal through the
 * ItemTouchAdapter callbacks. Touching a row's handle hands its holder to
 * dragListener.onHolderAction through HolderTouchListener. Each move step reorders the shared list
 * in place and rewrites the full id order into CategoryFragment.prefsEditor under
 * "order_category". Holders show the accent colour while selected. When cleared, they re-enable
 * the fragment's refreshLayout, so actionListener must be a CategoryFragment.
 */
package app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.main.CategoryFragment;
import app.sync.ActionCallback;
import app.sync.ItemTouchAdapter;
import app.sync.ItemTouchViewHolder;

import com.google.gson.Gson;
import com.lantevio.bestbefore.R;
import com.lantevio.bestbefore.models.CategoryList;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CategoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements ItemTouchAdapter {

    /**
     * Held by reference: moves and dismisses change the caller's list itself.
     */
    public List<CategoryList> categories;
    public Context context;
    public ActionCallback dragListener;
    public CategoryActionListener actionListener;

    @Override
    public void onItemDismiss(int position) {
        // Removal is only in memory; the stored "order_category" list is not rewritten here.
        categories.remove(position);
        notifyItemRangeRemoved(position, 1);
    }

    @Override
    public void onItemMove(int fromPosition, int toPosition) {
        // Moves by adjacent swaps so the rows in between shift by one. For example, moving from 1
        // to 4 swaps (1,2), (2,3) and (3,4): the item ends at 4 and the old items 2 to 4 move up
        // to 1 to 3.
        if (fromPosition < toPosition) {
            for (int i = fromPosition; i < toPosition; i++) {
                Collections.swap(categories, i, i + 1);
            }
        } else {
            for (int i = fromPosition; i > toPosition; i--) {
                Collections.swap(categories, i, i - 1);
            }
        }
        // Persist the new category order as a JSON list of ids
        ArrayList<Long> ids = new ArrayList<>();
        // The whole order is rebuilt after every move step, so during a drag the preference always
        // matches the current list. apply() writes asynchronously.
        for (CategoryList category : categories) {
            ids.add(category.getIdCategory());
        }
        String order = new Gson().toJson(ids);
        CategoryFragment.prefsEditor.putString("order_category", order);
        CategoryFragment.prefsEditor.apply();
        // Called after the list is already reordered, so the adapter's animation matches the data.
        notifyItemMoved(fromPosition, toPosition);
    }

    public CategoryAdapter(List<CategoryList> categories, Context context, ActionCallback dragListener, CategoryActionListener actionListener) {
        super();
        this.categories = categories;
        this.context = context;
        this.dragListener = dragListener;
        this.actionListener = actionListener;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        CategoryViewHolder categoryViewHolder = (CategoryViewHolder) viewHolder;
        // Below, the colour string is stored without '#' and is parsed as hex, e.g. "FF5722"
        // becomes "#FF5722". A null colour falls back to R.color.primary. A malformed string makes
        // Color.parseColor throw, and colorView's background must be a GradientDrawable.
        categoryViewHolder.nameView.setText(categories.get(i).getName());
        ((GradientDrawable) categoryViewHolder.colorView.getBackground()).setColor(categories.get(i).getColor() != null ?
                Color.parseColor("#" + categories.get(i).getColor()) : ContextCompat.getColor(context, R.color.primary));
        categoryViewHolder.countView.setText(String.valueOf(categories.get(i).getCountProduct()));
        // A new listener is set on every bind, so a recycled holder never keeps a listener for its
        // old row.
        categoryViewHolder.handle.setOnTouchListener(new HolderTouchListener(this, categoryViewHolder));
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // attachToRoot is false because RecyclerView adds the row to the parent itself.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_category, viewGroup, false);
        return new CategoryViewHolder(view, context);
    }


    /**
     * Implements ItemTouchViewHolder to give visual feedback while a row is picked up and
     * released.
     */
    public class CategoryViewHolder extends RecyclerView.ViewHolder implements ItemTouchViewHolder {
        public final ImageView handle;
        public final TextView nameView;
        public final TextView countView;
        public final LinearLayout colorView;
        public Context context;

        public CategoryViewHolder(View itemView, Context context) {
            super(itemView);
            this.context = context;
            handle = (ImageView) itemView.findViewById(R.id.handle);
            CardView cv = (CardView) itemView.findViewById(R.id.cv);
            nameView = (TextView) itemView.findViewById(R.id.category_name);
            countView = (TextView) itemView.findViewById(R.id.category_nb_products);
            colorView = (LinearLayout) itemView.findViewById(R.id.category_color);
        }

        @Override
        public void onItemSelected() {
            itemView.setBackgroundColor(ContextCompat.getColor(context, R.color.accent));
        }

        @Override
        public void onItemClear() {
            // Zero is fully transparent, which removes the highlight set in onItemSelected.
            itemView.setBackgroundColor(0);
            // Re-enables the fragment's refreshLayout only when hasAccount is set. The cast fails
            // unless actionListener is a CategoryFragment.
            if (((CategoryFragment) actionListener).hasAccount) {
                ((CategoryFragment) actionListener).refreshLayout.setEnabled(true);
            }
        }

    }

    /**
     * Marker interface with no methods; here it is only used by the cast in onItemClear.
     */
    public interface CategoryActionListener {

    }
}
