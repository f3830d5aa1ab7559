package app.main;

import android.app.Activity;
import android.content.Intent;

import com.google.android.material.snackbar.Snackbar;
import com.lantevio.bestbefore.R;

/**
 * Finishes the activity with a sync request once the snackbar is dismissed other than through its action.
 */
public class ExitActivityCallback extends Snackbar.Callback {
    public final ConsumeDialogListener listener;

    public ExitActivityCallback(ConsumeDialogListener listener) {
        super();
        this.listener = listener;
    }

    @Override
    public void onDismissed(Snackbar transientBottomBar, int event) {
        // 1: dismissed through the snackbar action
        if (event != 1) {
            // Prompt for user refresh
            Intent resultIntent = new Intent();
            // The caller receives RESULT_OK with syncData set to true. The transition override
            // takes effect only right after finish(), so keep these calls in this order.
            resultIntent.putExtra("syncData", true);
            // Activity finished ok, return the data
            this.listener.owner.activity.setResult(Activity.RESULT_OK, resultIntent);
            this.listener.owner.activity.finish();
            // Go back with the transition to the previous screen
            this.listener.owner.activity.overridePendingTransition(R.anim.activity_prev_in, R.anim.activity_prev_out);
        }
    }
}
