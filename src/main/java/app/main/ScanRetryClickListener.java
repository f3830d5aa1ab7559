/*
 * Snackbar action shown for a reply that could not be parsed; clicking it resets the product
 * picture on the add-product screen.
 */
package app.main;

import android.view.View;

import com.lantevio.bestbefore.AddProductActivity;

public class ScanRetryClickListener implements View.OnClickListener {

	public final ProductLookupResponseListener host;

	public ScanRetryClickListener(ProductLookupResponseListener host) {
		this.host = host;
	}

	@Override
	public void onClick(View v) {
        AddProductActivity.resetPicture(host.owner.activity);
    }
}
