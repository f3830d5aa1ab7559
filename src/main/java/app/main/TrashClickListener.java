/*
 * Click handler for the trash action on the product screen. It reads the qty_increase preference
 * as a double, defaulting to "1". It then opens a confirmation dialog whose trash button hands
 * that quantity to QuantityAdjuster; the cancel button adds nothing beyond the dialog's own
 * dismissal.
 */
package app.main;

import android.content.DialogInterface;
import android.view.View;

import com.lantevio.bestbefore.AddProductActivity;
import com.lantevio.bestbefore.R;

import androidx.appcompat.app.AlertDialog;

public class TrashClickListener implements View.OnClickListener {

    public final AddProductActivity activity;

    public TrashClickListener(AddProductActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        double qty;
        // A stored value that is not numeric throws NumberFormatException here, before any dialog
        // is built.
        qty = Double.parseDouble(activity.prefs.getString("qty_increase", "1"));
        AlertDialog.Builder trashDialog = new AlertDialog.Builder(activity);
        StringBuilder trashQuantityTitleBuilder = new StringBuilder();
        // The title reads as the trash string, a space, then a question mark.
        trashQuantityTitleBuilder.append(activity.appContext.getString(R.string.trash)).append(" ").append("?");
        trashDialog.setTitle(trashQuantityTitleBuilder.toString());
        trashDialog.setPositiveButton(activity.appContext.getString(R.string.trash), new QuantityAdjuster(this, qty));
        // The empty handler still shows a cancel button, and the dialog closes itself on that
        // press.
        trashDialog.setNegativeButton(activity.appContext.getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        trashDialog.show();

    }

}
