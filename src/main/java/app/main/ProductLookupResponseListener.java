/*
 * Handles the Open Food Facts reply to a barcode lookup on the add-product screen. A status of 1
 * fills in and focuses the product name. It also loads the small front image through Glide,
 * center-cropped with rounded corners, into a ProductImageTarget that saves it. Any other status
 * logs an analytics event and shows a not-found snackbar. A null parse result or an empty reply
 * shows an internal-error snackbar instead. Each of these snackbars has its own action listener,
 * and every one of those listeners resets the product picture.
 */
package app.main;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;

import com.android.volley.Response;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.lantevio.bestbefore.AddProductActivity;
import com.lantevio.bestbefore.R;
import com.lantevio.bestbefore.models.ProductOpenFoodFacts;
import com.lantevio.bestbefore.models.ResponseOpenFood;

import com.lantevio.bestbefore.tools.GlideApp;
import com.lantevio.bestbefore.tools.GlideRequest;
import com.lantevio.bestbefore.tools.GlideRequests;

public class ProductLookupResponseListener implements Response.Listener<String> {

	public final AddProductActivity.BarcodeResultCallback owner;

	public ProductLookupResponseListener(AddProductActivity.BarcodeResultCallback owner) {
		this.owner = owner;
	}

	@Override
	public void onResponse(String response) {
		Snackbar snackbar;
		String positiveButton;
		View.OnClickListener clickListener;
		if (!TextUtils.isEmpty(response)) {
			Gson gson = new Gson();
			new ResponseOpenFood();
			// Starting from null means malformed JSON falls through to the internal-error branch
			// below.
			ResponseOpenFood jsonResponse = null;
			try {
				jsonResponse = gson.fromJson(response, ResponseOpenFood.class);
			} catch (JsonSyntaxException e) {
				// malformed, do nothing
			}
			if (jsonResponse != null) {
				if (jsonResponse.getStatus() == 1) {
					final ProductOpenFoodFacts product = jsonResponse.getProduct();
					owner.activity.productNameInput.setText(product.getProductName());
					owner.activity.productNameInput.clearFocus();
					// The soft keyboard is kept hidden while the field is filled programmatically.
					owner.activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
					final int productNameMax = owner.activity.getResources().getInteger(
							R.integer.product_name_max);
					// The caret is clamped to product_name_max. For a four-letter name such as
					// "Milk", it lands after character 4; a name longer than the maximum places it
					// exactly at the maximum.
					if (product.getProductName().length() < productNameMax) {
						owner.activity.productNameInput.setSelection(product.getProductName().length());
					} else {
						owner.activity.productNameInput.setSelection(productNameMax);
					}
					// Focus is cleared above and requested again here, so the field is focused
					// with the caret where it was just set.
					owner.activity.productNameInput.requestFocus();
					final GlideRequests repository = GlideApp.with(owner.activity.appContext);
					final GlideRequest<Bitmap> requestBuilder =
							repository.asBitmap();
					requestBuilder.load(product.getImageFrontSmallUrl());
					final GlideRequest<Bitmap> customThumb = requestBuilder.centerCrop().apply(
							RequestOptions.bitmapTransform(new RoundedCorners(16)));
					// The target keeps this listener so it can reach the activity through owner.
					customThumb.into(new ProductImageTarget(ProductLookupResponseListener.this));
				} else {
					try {
						Bundle bundleAnalytics = new Bundle();
						owner.activity.analytics = FirebaseAnalytics.getInstance(owner.activity.appContext);
						owner.activity.analytics.logEvent("barcode_not_found_in_API", bundleAnalytics);
					} catch (Exception e) {
						// if it fails, do nothing
					}
					// The not-found message includes the barcode that was looked up.
					snackbar = Snackbar.make(owner.activity.findViewById(android.R.id.content),
							owner.activity.appContext.getString(R.string.barcode_not_found_open_food_facts, owner.activity.barcodeValue),
							Snackbar.LENGTH_SHORT);
					// All three snackbars use the same action label and differ only in the
					// listener attached to it.
					positiveButton = owner.activity.getString(R.string.delete);
					clickListener = new ScanClickListener(ProductLookupResponseListener.this);
					snackbar.setAction(positiveButton, clickListener);
					snackbar.show();
				}
			} else {
				// This is reached when Gson returned null, including when the JSON was malformed,
				// given the null start above.
				snackbar = Snackbar.make(owner.activity.findViewById(android.R.id.content),
						owner.activity.getString(R.string.internal_error),
						Snackbar.LENGTH_SHORT);
				positiveButton = owner.activity.getString(R.string.delete);
				clickListener = new ScanRetryClickListener(ProductLookupResponseListener.this);
				snackbar.setAction(positiveButton, clickListener);
				snackbar.show();
			}
		} else {
			// An empty reply gets the manual-entry action rather than the scan actions used for
			// replies that have a body.
			snackbar = Snackbar.make(owner.activity.findViewById(android.R.id.content),
					owner.activity.getString(R.string.internal_error),
					Snackbar.LENGTH_SHORT);
			positiveButton = owner.activity.getString(R.string.delete);
			clickListener = new ManualEntryClickListener(ProductLookupResponseListener.this);
			snackbar.setAction(positiveButton, clickListener);
			snackbar.show();
		}
	}
}
