package app.main;

import android.app.Activity;
import android.content.Intent;

import com.google.android.material.snackbar.Snackbar;
import com.lantevio.bestbefore.R;

public class FinishActivityCallback extends Snackbar.b_2 {
    public final QuantityAdjuster adjuster;

    public FinishActivityCallback(QuantityAdjuster adjuster) {
        this.adjuster = adjuster;
    }

    @Override
    public void a(Object snackbar, int undoListener) {
        if (undoListener != 1) {
            Intent data = new Intent();
            data.putExtra("syncData", true);
            adjuster.owner.activity.setResult(Activity.RESULT_OK, data);
            adjuster.owner.activity.finish();
            adjuster.owner.activity.overridePendingTransition(R.anim.activity_prev_in, R.anim.activity_prev_out);
        }
    }
}
