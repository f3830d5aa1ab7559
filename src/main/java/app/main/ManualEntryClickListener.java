/*
 * Snackbar action shown for an empty lookup reply; clicking it resets the product picture on the
 * add-product screen reached through the lookup listener.
 */
package app.main;

import android.view.View;

import com.lantevio.bestbefore.AddProductActivity;

public class ManualEntryClickListener implements View.OnClickListener {

	public final ProductLookupResponseListener host;

	public ManualEntryClickListener(ProductLookupResponseListener host) {
		this.host = host;
	}

	@Override
	public void onClick(View v) {
        AddProductActivity.resetPicture(host.owner.activity);
    }
}
