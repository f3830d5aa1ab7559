/*
 * Forwards a click on any view to AddProductActivity.resetPicture, passing the activity held by
 * the BarcodeResultCallback given at construction.
 */
package app.main;

import android.view.View;

import com.lantevio.bestbefore.AddProductActivity;
import com.lantevio.bestbefore.AddProductActivity.BarcodeResultCallback;

public class AddProductClickListener implements View.OnClickListener {

    public final BarcodeResultCallback host;

    public AddProductClickListener(BarcodeResultCallback host) {
        this.host = host;
    }

    @Override
    public void onClick(View v) {
        AddProductActivity.resetPicture(host.activity);
    }
}
