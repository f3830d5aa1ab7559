/*
 * Responds to a tap on a preset row. The delete path asks for confirmation, then either removes
 * the preset or, when the current user has an email, sets is_deleted and is_updated on its row.
 * The other path opens AddPresetActivity in edit mode. After a delete, the row is dropped from
 * adapter.filteredPresets at the holder's current position, and the host activity is asked to
 * sync.
 */
package app.adapter;

import android.app.Activity;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import app.data.PresetDao;
import app.data.UserDao;

import com.lantevio.bestbefore.AddPresetActivity;
import com.lantevio.bestbefore.R;
import com.lantevio.bestbefore.models.User;

/**
 * Handles clicks on a preset: delete it, or open it for editing.
 */
public class PresetItemHandler implements PresetAdapter.PresetViewHolder.PresetClickListener {

    public final PresetAdapter adapter;
    public final String itemName;
    public final long itemId;
    /**
     * The holder is kept so the row's position is read when the delete is confirmed, not when the
     * row was bound.
     */
    public final PresetAdapter.PresetViewHolder itemHolder;


    public PresetItemHandler(PresetAdapter adapter, String itemName, long itemId, PresetAdapter.PresetViewHolder itemHolder) {
        this.adapter = adapter;
        this.itemName = itemName;
        this.itemId = itemId;
        this.itemHolder = itemHolder;
    }

    @Override
    public void onItemAction(View itemView, int pos, boolean delete) {
        if (delete) {
            AlertDialog.Builder builder = new AlertDialog.Builder(adapter.context);
            builder.setTitle(new StringBuilder().append(adapter.context.getString(R.string.delete)).append(" ?").toString())
                    .setMessage(adapter.context.getString(R.string.delete_preset, itemName))
                    .setPositiveButton(adapter.context.getString(R.string.delete),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {

                                    // A current user with a non-empty email counts as logged in.
                                    // Logged-in users get the preset flagged instead of removed.
                                    boolean isLogged = false;
                                    UserDao userDao = new UserDao(adapter.context);
                                    userDao.useWritableDatabase();
                                    User userFromDb = userDao.getCurrentUser();
                                    if (!TextUtils.isEmpty(userFromDb.getEmail())) {
                                        isLogged = true;
                                    } else {
                                        isLogged = false;
                                    }

                                    PresetDao presetDao = new PresetDao(adapter.context);
                                    presetDao.openWritableDatabase();
                                    if (!isLogged) {
                                        presetDao.deletePreset(itemId);
                                    } else {
                                        long presetId = itemId;
                                        // Both flags are written as the string "1" on the preset
                                        // row with this _id.
                                        ContentValues values = new ContentValues();
                                        values.put("is_deleted", "1");
                                        values.put("is_updated", "1");
                                        presetDao.db.update("preset", values, "_id=?", new String[]{String.valueOf(presetId)});
                                    }


                                    // getAdapterPosition returns -1 when the holder is no longer
                                    // bound. In that case the database change still stands, but
                                    // nothing is removed from the filtered list.
                                    int position = itemHolder.getAdapterPosition();
                                    if (position >= 0) {
                                        adapter.filteredPresets.remove(position);
                                    }
                                    adapter.notifyDataSetChanged();
                                    adapter.hostActivity.onSyncRequested();
                                }
                            })
                    .setNegativeButton(adapter.context.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {

                        }
                    })
                    .show();
        } else {
            // The editor gets EDIT_MODE "yes" and the preset id. Request code 25 comes back to the
            // activity's onActivityResult, which requires adapter.context to be an Activity for
            // the cast.
            Intent intent = new Intent(adapter.context, AddPresetActivity.class);
            intent.putExtra("EDIT_MODE", "yes");
            intent.putExtra("PRESET_ID", itemId);
            ((Activity) adapter.context).startActivityForResult(intent, 25);
            ((Activity) adapter.context).overridePendingTransition(R.anim.activity_next_in, R.anim.activity_next_out);
        }
    }
}
