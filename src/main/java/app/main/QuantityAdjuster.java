/*
 * Trash button handler of the product confirmation dialog. It marks the activity's product row as
 * trashed and records a history entry stamped with the current time and user. It then shows a
 * brief snackbar. The add_to_list_trash preference, defaulting to true, picks the callback that
 * runs when the snackbar closes: ShoppingSelection or FinishActivityCallback. Both receive this
 * adjuster, which carries the quantity and the owning listener.
 */
package app.main;

import android.content.ContentValues;
import android.content.DialogInterface;

import app.data.HistoricDao;
import app.data.ProductDao;
import app.data.UserDao;
import com.google.android.material.snackbar.Snackbar;
import com.lantevio.bestbefore.R;
import com.lantevio.bestbefore.models.User;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class QuantityAdjuster implements DialogInterface.OnClickListener {

    public final double qty;
    public final TrashClickListener owner;

    public QuantityAdjuster(TrashClickListener owner, double qty) {
        this.owner = owner;
        this.qty = qty;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        HistoricDao historicDao = new HistoricDao(owner.activity.appContext);
        // A new ProductDao replaces whatever productTable the activity held, so later code on the
        // activity uses this one.
        owner.activity.productTable = new ProductDao(owner.activity.appContext);
        owner.activity.productTable.openWritableDatabase();
        // Status 3 marks the product as trashed
        ContentValues values = new ContentValues();
        values.put("status", 3);
        // is_updated is set to 1 in the same update as the status change, so the two always change
        // together.
        values.put("is_updated", 1);
        owner.activity.productTable.db.update("product", values, "_id=?", new String[]{String.valueOf(owner.activity.productId)});
        Calendar c = Calendar.getInstance();
        // The pattern gives minute precision with no seconds, in the device's default time zone.
        SimpleDateFormat s = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        String savedAt = s.format(c.getTime());
        UserDao userDao = new UserDao(owner.activity.appContext);
        userDao.useReadableDatabase();
        // The user is dereferenced below without a check, so a current user must exist at this
        // point.
        User user = userDao.getCurrentUser();
        historicDao.open();
        // Status 3 and the product's original quantity, passed for both quantity arguments, go
        // into the history row.
        historicDao.insertNew(
                owner.activity.productId,
                savedAt,
                3,
                owner.activity.originalQty,
                owner.activity.originalQty,
                user.getUserServerId()
        );

        Snackbar.Callback undoListener;
        Snackbar snackBar;
        // Both branches build the same 750 ms snackbar; only the dismissal callback differs.
        if (owner.activity.prefs.getBoolean("add_to_list_trash", true)) {
            snackBar = Snackbar.make(
                    owner.activity.findViewById(android.R.id.content),
                    owner.activity.getString(R.string.action_trash, owner.activity.productName),
                    750
            );
            undoListener = new ShoppingSelection(this);
        } else {
            snackBar = Snackbar.make(
                    owner.activity.findViewById(android.R.id.content),
                    owner.activity.getString(R.string.action_trash, owner.activity.productName),
                    750
            );
            undoListener = new FinishActivityCallback(this);
        }
        snackBar.show();
        // The callback is added right after show(), so its onDismissed runs when this snackbar
        // goes away.
        snackBar.addCallback(undoListener);
    }
}
