/*
 * Handles a ProductAdapter row's menu action: delete after confirmation, or edit through
 * AddProductActivity. On delete, the product and its history rows are removed outright when the
 * current user has no email, and only marked deleted otherwise. Then the row is dropped from
 * owner.items at the holder's current position, the list is refreshed and four tab update flags
 * are set to 1 in the default preferences. owner.context must be an Activity for the edit path.
 */
package app.adapter;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import app.data.HistoricDao;
import app.data.ProductDao;
import app.data.UserDao;

import com.lantevio.bestbefore.AddProductActivity;
import com.lantevio.bestbefore.R;

public class ProductMenuClickHandler implements ProductAdapter.ProductViewHolder.ClickListener {
    public final ProductAdapter owner;
    public final String productName;
    public final long productId;
    public final AttributeViewHolder holder;

    @Override
    public void onProductClick(View v, int position, boolean delete) {
        // delete picks the confirmation dialog; false opens the edit screen.
        if (delete) {
            AlertDialog.Builder alert = new AlertDialog.Builder(owner.context);
            StringBuilder builder = new StringBuilder();
            builder.append(owner.context.getString(R.string.delete));
            builder.append(" ?");
            // The title is the delete string followed by " ?".
            alert.setTitle(builder.toString());
            alert.setMessage(owner.context.getString(R.string.delete_product_inventory, productName));
            alert.setPositiveButton(owner.context.getString(R.string.delete), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            UserDao userDao = new UserDao(owner.context);
                            userDao.useWritableDatabase();
                            // An empty or null email counts as a local-only user. getCurrentUser
                            // must not return null here.
                            boolean remote = !TextUtils.isEmpty(userDao.getCurrentUser().getEmail());
                            ProductDao productDao = new ProductDao(owner.context);
                            productDao.openWritableDatabase();
                            // Without an account, rows are deleted; with one, they are only
                            // flagged as deleted.
                            if (!remote) {
                                productDao.deleteProduct(productId);
                            } else {
                                productDao.markProductDeleted(productId);
                            }

                            HistoricDao historicDao = new HistoricDao(owner.context);
                            historicDao.open();
                            if (!remote) {
                                historicDao.deleteByProduct(productId);
                            } else {
                                historicDao.markDeletedByProductId(productId);
                            }

                            // The list entry is removed using holder.getAdapterPosition(), not the position
                            // argument passed to onItemAction.
                            int position = holder.getAdapterPosition();
                            // getAdapterPosition returns -1 when the holder is no longer bound. In
                            // that case no item is removed, but the list is still refreshed.
                            if (position >= 0) {
                                owner.items.remove(position);
                            }
                            // Redraws the whole list instead of animating a single removal.
                            owner.notifyDataSetChanged();

                            //Update listCategoryFragment for counter product list
                            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(owner.context).edit();
                            // Every tab flag is set, whichever tab shows this product.
                            editor.putInt("updateTabOne", 1); // Storing integer
                            editor.putInt("updateTabTwo", 1); // Storing integer
                            editor.putInt("updateTabThree", 1); // Storing integer
                            editor.putInt("updateTabFour", 1); // Storing integer
                            editor.apply();
                        }
                    });
            alert.setNegativeButton(owner.context.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            //nothing
                        }
                    });
            alert.show();
        } else {
            //show add product activity
            Intent intent = new Intent(owner.context, AddProductActivity.class);
            // EDIT_MODE "yes" with PRODUCT_ID opens the existing product. The result comes back
            // with request code 25, and owner.context must be an Activity for the casts below.
            intent.putExtra("EDIT_MODE", "yes");
            intent.putExtra("PRODUCT_ID", productId);
            ((Activity) owner.context).startActivityForResult(intent, 25);
            ((Activity) owner.context).overridePendingTransition(R.anim.activity_next_in, R.anim.activity_next_out);
        }
    }

    public ProductMenuClickHandler(ProductAdapter owner, String productName, long productId, AttributeViewHolder holder) {
        this.owner = owner;
        this.productName = productName;
        this.productId = productId;
        this.holder = holder;
    }
}
