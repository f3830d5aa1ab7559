/*
 * Handles the delete button on the location editing screen: a default location only gets a
 * snackbar, and any other location opens a confirmation dialog. Confirming reassigns the
 * location's products and presets to the default location, then deletes the location row, or flags
 * it with is_deleted and is_updated when the current user has an e-mail. It then closes the screen
 * with a RESULT_OK intent carrying syncData=true. The activity's pendingSelection field serves as
 * the delete-or-flag switch.
 */
package app.main;

import android.app.Activity;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import app.data.LocationDao;
import app.data.PresetDao;
import app.data.ProductDao;
import app.data.UserDao;

import com.google.android.material.snackbar.Snackbar;
import com.lantevio.bestbefore.AddLocationActivity;
import com.lantevio.bestbefore.R;

public class DeleteLocationClickListener implements View.OnClickListener {
    public final AddLocationActivity activity;

    public DeleteLocationClickListener(AddLocationActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Refused up front because the default location is where products and presets are sent.
        if (activity.isDefault) {
            Snackbar.make(activity.findViewById(android.R.id.content), activity.getResources()
                    .getString(R.string.delete_by_default), Snackbar.LENGTH_LONG).show();
        } else {
            final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(activity.context.getString(R.string.delete) + " ?");
            builder.setMessage(activity.context.getString(R.string.delete_location_explain));
            builder.setPositiveButton(activity.context.getString(R.string.delete), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    UserDao userDao = new UserDao(activity.context);
                    userDao.useWritableDatabase();
                    // Only raises pendingSelection to 1; with an empty e-mail the activity's
                    // existing value decides.
                    if (!TextUtils.isEmpty(userDao.getCurrentUser().getEmail())) {
                        // user has an e-mail set
                        activity.pendingSelection = 1;
                    }
                    LocationDao dbHelper2 = new LocationDao(activity.context);
                    dbHelper2.openWritable();
                    // Read before anything changes; both the product and preset calls pass this
                    // default id first and locationId second.
                    long defaultLocationId = dbHelper2.getDefaultId();
                    ProductDao dbHelper3 = new ProductDao(activity.context);
                    dbHelper3.openWritableDatabase();
                    dbHelper3.changeLocation(defaultLocationId, activity.locationId);
                    PresetDao dbHelper4 = new PresetDao(activity.context);
                    dbHelper4.openWritableDatabase();
                    // Unlike the category screen, presets are never deleted here; they always go
                    // to the default location along with the products.
                    dbHelper4.moveLocationPresets(defaultLocationId, activity.locationId);
                    dbHelper2.openWritable();
                    // A pendingSelection of 0 deletes the row; any other value keeps it with both
                    // flags set to "1".
                    if (activity.pendingSelection == 0) {
                        dbHelper2.deleteById(activity.locationId);
                    } else {
                        ContentValues updateParams = new ContentValues();
                        updateParams.put("is_deleted", "1");
                        updateParams.put("is_updated", "1");
                        dbHelper2.database.update("location", updateParams, "_id=?", new String[]{String.valueOf(activity.locationId)});
                    }
                    Intent intent = new Intent();
                    intent.putExtra("syncData", true);
                    activity.setResult(Activity.RESULT_OK, intent);
                    activity.finish();
                    activity.overridePendingTransition(R.anim.activity_prev_in, R.anim.activity_prev_out);
                }
            });
            // Cancel has no body because the dialog dismisses itself on any button.
            builder.setNegativeButton(activity.context.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            builder.show();
        }
    }
}
