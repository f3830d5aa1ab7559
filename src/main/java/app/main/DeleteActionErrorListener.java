/*
 * Handles Volley errors for requests made on behalf of AddProductActivity's barcode callback. It
 * shows a short network-error snackbar on the owner's activity, and the snackbar's action,
 * labelled with the delete string, calls AddProductActivity.resetPicture on that activity.
 */
package app.main;

import android.view.View;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.material.snackbar.Snackbar;
import com.lantevio.bestbefore.AddProductActivity;
import com.lantevio.bestbefore.R;

public class DeleteActionErrorListener implements Response.ErrorListener {

    public final AddProductActivity.BarcodeResultCallback owner;

    public DeleteActionErrorListener(AddProductActivity.BarcodeResultCallback barcodeResultCallback) {
        owner = barcodeResultCallback;
    }

    @Override
    public void onErrorResponse(VolleyError e) {
        // android.R.id.content is the activity's root content view, so no layout-specific id is
        // needed.
        Snackbar snackbar = Snackbar.make(owner.activity.findViewById(android.R.id.content),
                owner.activity.getString(R.string.network_error), Snackbar.LENGTH_SHORT);
        snackbar.setAction(owner.activity.getString(R.string.delete), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AddProductActivity.resetPicture(owner.activity);
            }
        });
        snackbar.show();
    }
}
