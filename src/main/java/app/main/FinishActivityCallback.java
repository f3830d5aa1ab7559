package app.main;

import android.app.Activity;
import android.content.Intent;

import com.google.android.material.snackbar.Snackbar;
import com.lantevio.bestbefore.AddProductActivity;
import com.lantevio.bestbefore.R;

/**
 * Finishes the activity with a sync request once the snackbar is dismissed other than through its action.
 */
public class FinishActivityCallback extends Snackbar.Callback {
    public final ConsumeDialogListener listener;
    public final QuantityAdjuster adjuster;

    public FinishActivityCallback(ConsumeDialogListener listener) {
        super();
        this.listener = listener;
        this.adjuster = null;
    }

    public FinishActivityCallback(QuantityAdjuster adjuster) {
        this.listener = null;
        this.adjuster = adjuster;
    }

    @Override
    public void onDismissed(Snackbar transientBottomBar, int event) {
        AddProductActivity activity = listener != null ? listener.owner.activity : adjuster.owner.activity;
        // 1: dismissed through the snackbar action
        if (event != 1) {
            // Prompt for user refresh
            Intent resultIntent = new Intent();
            // The caller receives RESULT_OK with syncData set to true. overridePendingTransition
            // must follow finish() directly to apply to this exit.
            resultIntent.putExtra("syncData", true);
            // Activity finished ok, return the data
            activity.setResult(Activity.RESULT_OK, resultIntent);
            activity.finish();
            // Go back with the transition to the previous screen
            activity.overridePendingTransition(R.anim.activity_prev_in, R.anim.activity_prev_out);
        }
    }
}
