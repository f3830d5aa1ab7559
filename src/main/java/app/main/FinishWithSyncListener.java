package app.main;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import com.lantevio.bestbefore.R;

/**
 * Closes the dialog and finishes the activity with RESULT_OK and syncData=true.
 */
public class FinishWithSyncListener implements DialogInterface.OnClickListener {
    public final ShoppingSelection owner;

    public FinishWithSyncListener(ShoppingSelection owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        owner.owner.host.activity.alertDialog.dismiss();
        Intent returnIntent = new Intent();
        returnIntent.putExtra("syncData", true);
        owner.owner.host.activity.setResult(Activity.RESULT_OK, returnIntent);
        owner.owner.host.activity.finish();
        // Called after finish() so the exit uses the backward transition animations.
        owner.owner.host.activity.overridePendingTransition(R.anim.activity_prev_in, R.anim.activity_prev_out);
    }
}
