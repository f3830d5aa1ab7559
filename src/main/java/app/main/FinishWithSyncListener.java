/*
 * Closes the activity's dialog and finishes the activity reached through
 * owner.adjuster.owner.activity, returning RESULT_OK with a syncData extra of true.
 */
package app.main;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import com.lantevio.bestbefore.R;

public class FinishWithSyncListener implements DialogInterface.OnClickListener {
    public final ShoppingSelection owner;

    public FinishWithSyncListener(ShoppingSelection owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        owner.adjuster.owner.activity.alertDialog.dismiss();
        Intent returnIntent = new Intent();
        returnIntent.putExtra("syncData", true);
        owner.adjuster.owner.activity.setResult(Activity.RESULT_OK, returnIntent);
        owner.adjuster.owner.activity.finish();
        // Calling overridePendingTransition right after finish makes this exit use the backward
        // slide animations.
        owner.adjuster.owner.activity.overridePendingTransition(R.anim.activity_prev_in, R.anim.activity_prev_out);
    }
}
