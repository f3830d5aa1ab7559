/*
 * Shows each parsed item as a row whose check box holds its name and whether it is selected, with
 * its quantity beside it. The adapter works on the caller's list itself, so a tap on a box writes
 * the new state straight into that item and the caller reads the choices back from the same list.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lantevio.bestbefore.R;
import com.lantevio.bestbefore.models.ProductToPaste;

import java.text.NumberFormat;
import java.util.List;

/**
 * The items read from a pasted list, each with a box that says whether it is added.
 */
public class ProductPasteAdapter extends RecyclerView.Adapter<ProductPasteAdapter.PasteViewHolder> {

    /**
     * Kept by reference, so selection changes made here are seen by whoever passed the list in.
     */
    public List<ProductToPaste> products;
    public Context context;
    public NumberFormat numberFormat = NumberFormat.getInstance();

    public ProductPasteAdapter(List<ProductToPaste> products, Context context) {
        this.products = products;
        this.context = context;
    }

    @Override
    public void onBindViewHolder(final PasteViewHolder holder, int position) {
        ProductToPaste product = products.get(position);
        holder.selectedView.setText(product.getName());
        holder.selectedView.setChecked(product.getIsSelected());
        holder.selectedView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The box has already toggled when the click arrives, so its checked state is the
                // new value; the position is read at click time because the holder may have been
                // bound to another row since.
                products.get(holder.getAdapterPosition()).setSelected(holder.selectedView.isChecked());
            }
        });
        // A comma from the locale's format becomes a dot, so 1.5 shown as "1,5" in a comma-decimal
        // locale reads "1.5".
        holder.qtyView.setText(numberFormat.format(product.getQty()).replace(',', '.'));
    }

    @Override
    public int getItemCount() {
        return products.size();
    }

    @Override
    public PasteViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_product_paste, viewGroup, false);
        return new PasteViewHolder(view);
    }

    public static class PasteViewHolder extends RecyclerView.ViewHolder {
        public final CheckBox selectedView;
        public final TextView qtyView;

        public PasteViewHolder(View itemView) {
            super(itemView);
            selectedView = itemView.findViewById(R.id.paste_selected);
            qtyView = itemView.findViewById(R.id.paste_qty);
        }
    }
}
