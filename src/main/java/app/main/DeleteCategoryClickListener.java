/*
 * Handles the delete button on the category editing screen: a default category only gets a
 * snackbar, and any other category opens a confirmation dialog whose Delete button does the work.
 * That work reassigns the category's products to the default category, then deletes or moves its
 * presets as the dialog's checkbox says, then removes the category row itself. It finally closes
 * the screen with a result asking for a sync. When the current user has an e-mail, rows are
 * flagged with is_deleted and is_updated instead of being deleted, with the activity's syncMode
 * field as the switch.
 */
package app.main;

import android.app.Activity;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import android.widget.CheckBox;

import app.data.CategoryDao;
import app.data.PresetDao;
import app.data.ProductDao;
import app.data.UserDao;

import com.google.android.material.snackbar.Snackbar;
import com.lantevio.bestbefore.AddCategoryActivity;
import com.lantevio.bestbefore.R;

/**
 * Keeps the screen it acts on and reads its isDefault, categoryId, context and syncMode fields
 * only when clicked, so they hold their click-time values.
 */
public class DeleteCategoryClickListener implements View.OnClickListener {
    public final AddCategoryActivity activity;

    public DeleteCategoryClickListener(AddCategoryActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // The default category is the target for the moved products and presets, so it is refused
        // before any dialog is built.
        if (activity.isDefault) {
            Snackbar.make(activity.findViewById(android.R.id.content), activity.getResources()
                    .getString(R.string.delete_by_default), Snackbar.LENGTH_LONG).show();
        } else {
            // Inflated with no parent because the dialog hosts it; the Delete handler later reads
            // the delete_presets checkbox from this same view, so it must be final.
            final View dialogView = View.inflate(activity, R.layout.dialog_delete_category, null);
            final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(activity.context.getString(R.string.delete) + " ?");
            builder.setMessage(activity.context.getString(R.string.delete_category_explain));
            builder.setView(dialogView);
            builder.setPositiveButton(activity.context.getString(R.string.delete), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    UserDao userDao = new UserDao(activity.context);
                    userDao.useWritableDatabase();
                    // This handler only raises syncMode to 1; with an empty e-mail the value the
                    // activity already had decides between deleting and flagging.
                    if (!TextUtils.isEmpty(userDao.getCurrentUser().getEmail())) {
                        // user has an e-mail set
                        activity.syncMode = 1;
                    }
                    CategoryDao dbHelper2 = new CategoryDao(activity.context);
                    dbHelper2.open();
                    // Fetched before anything changes so that products and kept presets have a
                    // target; products are reassigned before the category row is touched.
                    long defaultCategoryId = dbHelper2.getDefaultId();
                    ProductDao dbHelper3 = new ProductDao(activity.context);
                    dbHelper3.openWritableDatabase();
                    // Passes the default id first and the deleted category's id second.
                    dbHelper3.changeCategory(defaultCategoryId, activity.categoryId);
                    CheckBox checkBox = (CheckBox) dialogView.findViewById(R.id.delete_presets);
                    PresetDao dbHelper4 = new PresetDao(activity.context);
                    dbHelper4.openWritableDatabase();
                    // Checked means this category's presets are removed, as a row delete when
                    // syncMode is 0 or as flags otherwise; unchecked means they follow the
                    // products to the default category.
                    if (checkBox.isChecked()) {
                        if (activity.syncMode == 0) {
                            dbHelper4.db.delete("preset", "category_id = " + activity.categoryId, null);
                        } else {
                            ContentValues updateParams = new ContentValues();
                            updateParams.put("is_deleted", "1");
                            updateParams.put("is_updated", "1");
                            dbHelper4.db.update("preset", updateParams, "category_id=?", new String[]{String.valueOf(activity.categoryId)});
                        }
                    } else {
                        dbHelper4.moveCategoryPresets(defaultCategoryId, activity.categoryId);
                    }
                    // The category row goes last, once nothing above needs its id; with syncMode 1
                    // the row stays with both flags set to "1".
                    if (activity.syncMode == 0) {
                        dbHelper2.deleteById(activity.categoryId);
                    } else {
                        ContentValues updateParams = new ContentValues();
                        updateParams.put("is_deleted", "1");
                        updateParams.put("is_updated", "1");
                        dbHelper2.database.update("category", updateParams, "_id=?", new String[]{String.valueOf(activity.categoryId)});
                    }
                    // Hands the caller a RESULT_OK intent carrying syncData=true; the transition
                    // call must follow finish() to replace the default exit animation.
                    Intent intent = new Intent();
                    intent.putExtra("syncData", true);
                    activity.setResult(Activity.RESULT_OK, intent);
                    activity.finish();
                    activity.overridePendingTransition(R.anim.activity_prev_in, R.anim.activity_prev_out);
                }
            });
            // Cancel needs no code because AlertDialog buttons dismiss the dialog on click.
            builder.setNegativeButton(activity.context.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            builder.show();
        }
    }
}
