package app.main;

import android.view.View;

import com.google.android.material.snackbar.Snackbar;
import com.lantevio.bestbefore.AddProductActivity;
import com.lantevio.bestbefore.R;

public class DeleteActionErrorListener implements c.a.c.p.a_2 {

    public final AddProductActivity.BarcodeResultCallback owner;

    public DeleteActionErrorListener(AddProductActivity.BarcodeResultCallback barcodeResultCallback) {
        owner = barcodeResultCallback;
    }

    /**
     * Shows the network error. A click listener is paired with the delete string, and tapping it
     * calls resetPicture on the owner's activity. The snackbar is shown only after that listener
     * is attached.
     */
    @Override
    public void a(c.a.c.t e) {
        Snackbar snackbar = Snackbar.k(owner.activity.findViewById(android.R.id.content),
                owner.activity.getString(R.string.network_error), Snackbar.LENGTH_SHORT);
        snackbar.l(owner.activity.getString(R.string.delete), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AddProductActivity.resetPicture(owner.activity);
            }
        });
        snackbar.m();
    }
}
