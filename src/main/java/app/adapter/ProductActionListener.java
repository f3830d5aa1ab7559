/*
 * Handles the delete and edit actions chosen on a product row of ProductAdapter2. Delete asks for
 * confirmation first. It then removes the product and its historic records: a guest (current user
 * with no email) has the rows deleted outright, while a signed-in user has them only marked
 * deleted. Afterwards it drops the row from the adapter's list, raises the update flag of all four
 * tabs in the default shared preferences and asks the host's callback for a sync. Edit opens
 * AddProductActivity in edit mode for this product id.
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
import common.helpers.ContentValuesFactory;

import com.lantevio.bestbefore.AddProductActivity;
import com.lantevio.bestbefore.R;

public class ProductActionListener implements ProductAdapter2.ProductViewHolder.ProductClickListener {
    public final String productName;
    public final long productId;
    public final ProductAdapter2.ProductViewHolder item;
    public final ProductAdapter2 host;

    public ProductActionListener(ProductAdapter2 host,
                                 String productName, long productId,
                                 ProductAdapter2.ProductViewHolder item) {
        this.host = host;
        this.productName = productName;
        this.productId = productId;
        this.item = item;
    }

    @Override
    public void onActionSelected(View view, int position, boolean isDelete) {
        if (isDelete) {
            AlertDialog.Builder ad = new AlertDialog.Builder(host.context);
            // title and message of the dialog
            ad.setTitle(ContentValuesFactory.appendResourceString(host.context, R.string.delete, new StringBuilder(), " ?"));
            ad.setMessage(host.context.getString(R.string.delete_product_inventory, productName));
            ad.setPositiveButton(host.context.getString(R.string.delete), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    UserDao userDao = new UserDao(host.context);
                    userDao.useWritableDatabase();
                    // TextUtils.isEmpty treats both null and "" as empty, so either marks the user
                    // as a guest.
                    boolean isGuest = true;
                    if (!TextUtils.isEmpty(userDao.getCurrentUser().getEmail())) {
                        isGuest = false;
                    }
                    ProductDao productDao = new ProductDao(host.context);
                    productDao.openWritableDatabase();
                    // The same guest check decides both the product and the historic records, so
                    // the two stay consistent.
                    if (isGuest) {
                        productDao.deleteProduct(productId);
                    } else {
                        productDao.markProductDeleted(productId);
                    }
                    HistoricDao historicDao = new HistoricDao(host.context);
                    historicDao.open();
                    if (isGuest) {
                        historicDao.deleteByProduct(productId);
                    } else {
                        historicDao.markDeletedByProductId(productId);
                    }
                    // The position is read when Delete is pressed, not when the listener was
                    // created. A value of -1 means the holder is no longer bound, and the list is
                    // then left unchanged.
                    int position = item.getAdapterPosition();
                    if (position >= 0) {
                        host.products.remove(position);
                    }
                    // notifies the adapter's observers that the data changed
                    host.notifyDataSetChanged();
                    SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(
                            host.context);
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    // All four tab flags are set to 1; apply saves them without blocking the
                    // dialog click.
                    editor.putInt("updateTabOne", 1);
                    editor.putInt("updateTabTwo", 1);
                    editor.putInt("updateTabThree", 1);
                    editor.putInt("updateTabFour", 1);
                    editor.apply();
                    // The sync is requested only after the local deletes and preference flags are
                    // written.
                    host.callback.onSyncRequested();
                }
            });

            ad.setNegativeButton(host.context.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {

                }
            });
            ad.show();
        } else {
            // The edit path passes EDIT_MODE "yes" and the product id to AddProductActivity.
            Intent intent = new Intent(host.context, AddProductActivity.class);
            intent.putExtra("EDIT_MODE", "yes");
            intent.putExtra("PRODUCT_ID", productId);
            ((Activity) host.context).startActivityForResult(intent, 25);
            ((Activity) host.context).overridePendingTransition(R.anim.activity_next_in, R.anim.activity_next_out);
        }
    }


}
