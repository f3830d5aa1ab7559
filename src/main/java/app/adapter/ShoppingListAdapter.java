package app.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.main.ShoppingListFragment;
import app.sync.ActionCallback;
import app.sync.ItemTouchAdapter;
import app.sync.ItemTouchViewHolder;

import com.google.gson.Gson;
import com.lantevio.bestbefore.R;
import com.lantevio.bestbefore.models.ProductList;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The items of one shopping list: a tap ticks an item bought, the cross removes it, and the handle
 * drags it to another place. The visible order is saved to preferences under
 * "order_product_shopping_" plus the list id. What the rows change is done by the fragment through
 * the callbacks it sets.
 */
public class ShoppingListAdapter extends RecyclerView.Adapter<ShoppingListAdapter.ItemViewHolder> implements ItemTouchAdapter {

    public List<ProductList> products;
    public long shoppingId;
    public int isJustList;
    public long currentUserId;
    public String userName;
    public boolean showUserNames;
    public Context context;
    public Host host;
    public ActionCallback dragListener;
    public Reloader reloader;
    public Refresher refresher;
    public Dragger dragger;
    public Selector selector;
    public Remover remover;
    public NumberFormat numberFormat = NumberFormat.getInstance();

    public ShoppingListAdapter(List<ProductList> products, long shoppingId, int isJustList, long currentUserId, Context context,
                               Host host, ActionCallback dragListener) {
        this.products = products;
        this.shoppingId = shoppingId;
        this.isJustList = isJustList;
        this.currentUserId = currentUserId;
        this.context = context;
        this.host = host;
        this.dragListener = dragListener;
    }

    @Override
    public void onItemDismiss(int position) {
        remover.onRemove(position);
    }

    @Override
    public void onItemMove(int fromPosition, int toPosition) {
        if (fromPosition < toPosition) {
            for (int i = fromPosition; i < toPosition; i++) {
                Collections.swap(products, i, i + 1);
            }
        } else {
            for (int i = fromPosition; i > toPosition; i--) {
                Collections.swap(products, i, i - 1);
            }
        }
        // Persist the new order of the list as a JSON list of ids
        ArrayList<Long> ids = new ArrayList<>();
        for (ProductList product : products) {
            ids.add(product.getIdProduct());
        }
        ShoppingListFragment.prefsEditor.putString("order_product_shopping_" + shoppingId, new Gson().toJson(ids));
        ShoppingListFragment.prefsEditor.apply();
        notifyItemMoved(fromPosition, toPosition);
    }

    @Override
    public void onBindViewHolder(final ItemViewHolder holder, int position) {
        ProductList product = products.get(position);
        boolean bought = product.getBuy() == 1;
        holder.nameView.setText(product.getName());
        holder.nameView.setPaintFlags(bought ? holder.nameView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG
                : holder.nameView.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
        holder.qtyView.setText(numberFormat.format(product.getQty()).replace(',', '.'));
        holder.checkBox.setChecked(bought);
        // Names show only when the fragment asks for them and the item has one
        if (showUserNames && !TextUtils.isEmpty(product.getUserName())) {
            holder.userNameView.setVisibility(View.VISIBLE);
            holder.userNameView.setText(product.getUserName());
        } else {
            holder.userNameView.setVisibility(View.GONE);
        }
        View.OnClickListener select = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The fragment ticks or unticks the item. True means rows moved and the saved
                // order is read again; otherwise the rows are only drawn again.
                if (selector.onSelect(view, holder.getAdapterPosition())) {
                    reloader.reload();
                } else {
                    refresher.refresh();
                }
            }
        };
        holder.itemView.setOnClickListener(select);
        holder.checkBox.setOnClickListener(select);
        holder.removeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                remover.onRemove(holder.getAdapterPosition());
            }
        });
        holder.handle.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    dragger.onDrag(holder);
                }
                return false;
            }
        });
        // A long press anywhere on the row also picks it up
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                dragListener.onHolderAction(holder);
                return true;
            }
        });
    }

    @Override
    public int getItemCount() {
        return products.size();
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_shopping_product, viewGroup, false);
        return new ItemViewHolder(view);
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder implements ItemTouchViewHolder {
        public final CheckBox checkBox;
        public final TextView nameView;
        public final TextView qtyView;
        public final TextView userNameView;
        public final ImageView removeView;
        public final ImageView handle;

        public ItemViewHolder(View itemView) {
            super(itemView);
            checkBox = itemView.findViewById(R.id.product_bought);
            nameView = itemView.findViewById(R.id.product_name);
            qtyView = itemView.findViewById(R.id.product_qty);
            userNameView = itemView.findViewById(R.id.product_username);
            removeView = itemView.findViewById(R.id.delete);
            handle = itemView.findViewById(R.id.handle);
        }

        @Override
        public void onItemSelected() {
            itemView.setBackgroundColor(ContextCompat.getColor(context, R.color.accent));
        }

        @Override
        public void onItemClear() {
            itemView.setBackgroundColor(0);
            // Pull-to-refresh comes back after the drag only with an account
            ShoppingListFragment fragment = (ShoppingListFragment) host;
            if (fragment.hasAccount) {
                fragment.swipeRefresh.setEnabled(true);
            }
        }
    }

    /** The screen showing the list. */
    public interface Host {
    }

    /** Reads the list's items again from the database. */
    public interface Reloader {
        void reload();
    }

    /** Draws the rows again. */
    public interface Refresher {
        void refresh();
    }

    /** Starts dragging a row by its handle. */
    public interface Dragger {
        void onDrag(RecyclerView.ViewHolder viewHolder);
    }

    /** Ticks or unticks the item at position; true when the rows moved. */
    public interface Selector {
        boolean onSelect(View v, int position);
    }

    /** Removes the item at position from the list. */
    public interface Remover {
        void onRemove(int position);
    }
}
