/*
 * Snackbar action shown when the barcode is not found; clicking it resets the product picture on
 * the add-product screen.
 */
package app.main;

import android.view.View;

import com.lantevio.bestbefore.AddProductActivity;

public class ScanClickListener implements View.OnClickListener {

	public final ProductLookupResponseListener host;

	public ScanClickListener(ProductLookupResponseListener host) {
		this.host = host;
	}

	@Override
	public void onClick(View v) {
        AddProductActivity.resetPicture(host.owner.activity);
    }
}
