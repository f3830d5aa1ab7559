package com.lantevio.bestbefore;

import android.text.TextUtils;

import app.main.AddProductClickListener;
import app.main.DeleteActionErrorListener;
import app.main.ProductLookupResponseListener;
import app.main.UserAgentRequest;

import b.y.b_2;

import c.a.c.o;
import c.d.b.a.m.d;
import c.d.d.m.b.c.a_2;

import com.google.android.material.snackbar.Snackbar;

import java.util.List;

/**
 * Takes detection results for AddProductActivity and starts a product lookup for the scanned
 * value.
 */
public class BarcodeResultCallback implements d {

    public final AddProductActivity activity;

    public BarcodeResultCallback(AddProductActivity activity) {
        this.activity = activity;
    }

    @Override
    public void a(Object barcodeDetected) {
        List<a_2> barcodes = (List) barcodeDetected;

        if (barcodes.size() > 0) {
            // Each barcode overwrites the value, so the last one in the list wins.
            for (a_2 barcode: barcodes) {
                activity.barcodeValue = barcode.a.a();
            }
            // Search API for product data
            if (!TextUtils.isEmpty(activity.barcodeValue)) {
                o productLookupQueue = b_2.V(activity.context);
                // Asks Open Food Facts only for the product name and the small front image URL.
                // The value goes into the path exactly as scanned.
                String barcodeLookupUrl = "https://world.openfoodfacts.org/api/v0/product/" + activity.barcodeValue + ".json?fields=product_name,image_front_small_url";
                UserAgentRequest productLookupRequest = new UserAgentRequest(
                        this,
                        1,
                        barcodeLookupUrl,
                        new ProductLookupResponseListener(this),
                        new DeleteActionErrorListener(this)
                );
                productLookupQueue.a(productLookupRequest);
            }
        } else {
            // An empty list means nothing was recognized in the picture.
            final Snackbar deleteSnackbar = Snackbar.k(activity.findViewById(android.R.id.content), activity.getString(R.string.barcode_not_picture), Snackbar.LENGTH_SHORT);
            deleteSnackbar.l(activity.getString(R.string.delete), new AddProductClickListener(this));
            deleteSnackbar.m();
        }
    }
}
