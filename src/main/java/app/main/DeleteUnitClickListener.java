/*
 * Deletes a custom unit from the unit editor after the user confirms. Default units are refused
 * with a snackbar and no dialog is shown. On confirmation, products and presets are first passed
 * the default unit id together with this unit's id. The unit row is then removed outright when no
 * user is signed in, or flagged as deleted and updated when one is. The activity then finishes
 * with RESULT_OK and a syncData extra.
 */
package app.main;

import android.app.Activity;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.snackbar.Snackbar;
import com.lantevio.bestbefore.AddUnitActivity;
import com.lantevio.bestbefore.R;

import app.data.PresetDao;
import app.data.ProductDao;
import app.data.UnitDao;
import app.data.UserDao;

public class DeleteUnitClickListener implements View.OnClickListener {

    public final AddUnitActivity activity;

    public DeleteUnitClickListener(AddUnitActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // The refusal message is shown instead of the dialog, so the database is never touched for
        // a default unit.
        if (activity.isDefault) {
            Snackbar snackbar = Snackbar.make(
                    activity.findViewById(android.R.id.content),
                    activity.getResources().getString(R.string.delete_by_default),
                    Snackbar.LENGTH_LONG);
            snackbar.show();
        } else {
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
            // The title is the localized delete string followed by " ?", for example "Delete ?".
            StringBuilder title = new StringBuilder();
            title       .append(activity.context.getString(R.string.delete))
                        .append(" ?");
            dialogBuilder.setTitle(title.toString());
            dialogBuilder.setMessage(activity.context.getString(R.string.delete_unit_explain));
            dialogBuilder.setPositiveButton(activity.context.getString(R.string.delete),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            UserDao userDao = new UserDao(activity.context);
                            userDao.useWritableDatabase();
                            // An empty current email counts as signed out, and that choice decides
                            // between a hard delete and a flag for later sync.
                            final boolean userIsNull = TextUtils.isEmpty(userDao.getCurrentUser().getEmail());

                            final UnitDao unitDao = new UnitDao(activity.context);
                            unitDao.open();
                            // The default unit id is read before any row changes, because it is
                            // passed to both product and preset updates.
                            final long defaultUnitId = unitDao.getDefaultUnitId();
                            final ProductDao productDao = new ProductDao(activity.context);
                            productDao.openWritableDatabase();
                            // Products and presets are handled before the unit row is deleted or
                            // flagged.
                            productDao.changeUnit(defaultUnitId, activity.unitId);
                            PresetDao presetDao = new PresetDao(activity.context);
                            presetDao.openWritableDatabase();
                            presetDao.moveUnitPresets(defaultUnitId, activity.unitId);
                            unitDao.open();
                            if (userIsNull) {
                                unitDao.deleteById(activity.unitId);
                            } else {
                                // a signed-in user only marks the unit, so the deletion can be synced
                                final long unit = activity.unitId;
                                ContentValues contentValues = new ContentValues();
                                // Both flags are stored as the string "1".
                                contentValues.put("is_deleted", "1");
                                contentValues.put("is_updated", "1");
                                unitDao.db.update("unit", contentValues, "_id=?",
                                        new String[]{String.valueOf(unit)});
                            }
                            // The result intent carries syncData set to true, so the caller
                            // receiving RESULT_OK can tell that data changed.
                            final Intent intent = new Intent();
                            intent.putExtra("syncData", true);
                            activity.setResult(Activity.RESULT_OK, intent);
                            activity.finish();
                            // The back-style transition runs right after finish, which the
                            // platform requires for the animation to apply.
                            activity.overridePendingTransition(R.anim.activity_prev_in, R.anim.activity_prev_out);
                        }
                    });
            // Cancel only closes the dialog and leaves every table unchanged.
            dialogBuilder.setNegativeButton(activity.context.getString(R.string.cancel),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {}
                    });
            dialogBuilder.show();
        }
    }
}
