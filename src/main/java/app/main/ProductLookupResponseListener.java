package app.main;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;

import c.d.b.a.i.h.k8;

import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.lantevio.bestbefore.AddProductActivity;
import com.lantevio.bestbefore.R;
import com.lantevio.bestbefore.models.ProductOpenFoodFacts;
import com.lantevio.bestbefore.models.ResponseOpenFood;

import app.sync.ProductRepository;
import app.main.sync.ProductRequestBuilder;

/**
 * Handles a barcode lookup reply. Status 1 fills in the product name and loads the front image.
 * Every other outcome shows a snackbar whose action resets the picture.
 */
public class ProductLookupResponseListener implements c.a.c.p.b_2 {

	public final AddProductActivity.BarcodeResultCallback owner;

	public ProductLookupResponseListener(AddProductActivity.BarcodeResultCallback owner) {
		this.owner = owner;
	}

	@Override
	public void a(Object o) {
		String response = (String) o;
		Snackbar snackbar;
		String positiveButton;
		View.OnClickListener clickListener;
		if (!TextUtils.isEmpty(response)) {
			c.d.e.k gson = new c.d.e.k();
			new ResponseOpenFood();
			// Stays null when parsing throws, which leads to the internal-error snackbar below.
			ResponseOpenFood jsonResponse = null;
			try {
				jsonResponse = gson.b(response, ResponseOpenFood.class);
			} catch (c.d.e.y e) {
				// malformed, do nothing
			}
			if (jsonResponse != null) {
				if (jsonResponse.getStatus() == 1) {
					final ProductOpenFoodFacts product = jsonResponse.getProduct();
					owner.activity.productNameInput.setText(product.getProductName());
					owner.activity.productNameInput.clearFocus();
					owner.activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
					final int productNameMax = owner.activity.getResources().getInteger(
							R.integer.product_name_max);
					// The cursor goes to the end of the name but never past product_name_max. With
					// a max of 50, a 70-character name puts the cursor at 50.
					if (product.getProductName().length() < productNameMax) {
						owner.activity.productNameInput.setSelection(product.getProductName().length());
					} else {
						owner.activity.productNameInput.setSelection(productNameMax);
					}
					owner.activity.productNameInput.requestFocus();
					final ProductRepository repository = k8.R(owner.activity.appContext);
					final ProductRequestBuilder requestBuilder =
							(ProductRequestBuilder) repository.i(Bitmap.class).E_2(c.b.a.j.m);
					// The small front-image URL is loaded as a bitmap, and the result is handed to
					// ProductImageTarget.
					requestBuilder.G = product.getImageFrontSmallUrl();
					requestBuilder.J = true;
					final c.b.a.i customThumb = requestBuilder.d().N(
							c.b.a.r.e.D(new c.b.a.n.w.c.y(16)));
					customThumb.H(new ProductImageTarget(ProductLookupResponseListener.this), null,
							customThumb, c.b.a.t.e.a);
				} else {
					try {
						Bundle bundleAnalytics = new Bundle();
						owner.activity.analytics = FirebaseAnalytics.getInstance(owner.activity.appContext);
						owner.activity.analytics.a("barcode_not_found_in_API", bundleAnalytics);
					} catch (Exception e) {
						// if it fails, do nothing
					}
					// The not-found message includes the activity's pendingNote.
					snackbar = Snackbar.k(owner.activity.findViewById(android.R.id.content),
							owner.activity.appContext.getString(R.string.barcode_not_found_open_food_facts, owner.activity.pendingNote),
							Snackbar.LENGTH_SHORT);
					// All three snackbars use the delete label for their action. They differ only
					// in the listener class, and each listener resets the picture.
					positiveButton = owner.activity.getString(R.string.delete);
					clickListener = new ScanClickListener(ProductLookupResponseListener.this);
					snackbar.l(positiveButton, clickListener);
					snackbar.m();
				}
			} else {
				snackbar = Snackbar.k(owner.activity.findViewById(android.R.id.content),
						owner.activity.getString(R.string.internal_error),
						Snackbar.LENGTH_SHORT);
				positiveButton = owner.activity.getString(R.string.delete);
				clickListener = new ScanRetryClickListener(ProductLookupResponseListener.this);
				snackbar.l(positiveButton, clickListener);
				snackbar.m();
			}
		} else {
			snackbar = Snackbar.k(owner.activity.findViewById(android.R.id.content),
					owner.activity.getString(R.string.internal_error),
					Snackbar.LENGTH_SHORT);
			positiveButton = owner.activity.getString(R.string.delete);
			clickListener = new ManualEntryClickListener(ProductLookupResponseListener.this);
			snackbar.l(positiveButton, clickListener);
			snackbar.m();
		}
	}
}
