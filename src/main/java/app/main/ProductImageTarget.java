/*
 * Glide target that receives the product thumbnail loaded after a successful barcode lookup. It
 * swaps the letter icon for the bitmap and writes the bitmap as a JPEG to the activity's camera
 * file. It then points croppedUri and picturePath at that file. A failed load does nothing, so the
 * letter icon stays visible.
 */
package app.main;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.FileOutputStream;

public class ProductImageTarget extends SimpleTarget<Bitmap> {

	public final ProductLookupResponseListener productHolder;

	public ProductImageTarget(ProductLookupResponseListener productHolder) {
		this.productHolder = productHolder;
	}

	@Override
	public void onResourceReady(Bitmap customThumb, Transition<? super Bitmap> transition) {
        productHolder.owner.activity.letterIcon.setVisibility(View.GONE);
        productHolder.owner.activity.productPicture.setVisibility(View.VISIBLE);
        productHolder.owner.activity.productPicture.setImageBitmap(customThumb);
        try {
            // Quality 100 is the highest JPEG setting. Write errors are ignored, and the paths
            // below are set either way.
            FileOutputStream stream = new FileOutputStream(productHolder.owner.activity.cameraFile);
            customThumb.compress(Bitmap.CompressFormat.JPEG, 100, stream);
            stream.close();
        } catch (Exception e) {
            // if saving fails, do nothing
        }
        // The URI is parsed from a plain file path, so getPath returns that same path for
        // picturePath.
        productHolder.owner.activity.croppedUri = Uri.parse(productHolder.owner.activity.cameraFile.getPath());
        productHolder.owner.activity.picturePath = productHolder.owner.activity.croppedUri.getPath();
        try {
            Bundle bundleAnalytics = new Bundle();
            productHolder.owner.activity.analytics = FirebaseAnalytics.getInstance(productHolder.owner.activity.appContext);
            // The found event is logged only here, once the image has arrived, not when the lookup
            // reply comes in.
            productHolder.owner.activity.analytics.logEvent("barcode_found", bundleAnalytics);
        } catch (Exception e) {
            // if it fails, do nothing
        }
	}

	@Override
	public void onLoadFailed(Drawable errorDrawable) {

	}
}
