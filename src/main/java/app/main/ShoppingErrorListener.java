/*
 * Error listener for shopping requests; it keeps no reference to the activity and ignores every
 * error, so a failed request changes nothing.
 */
package app.main;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lantevio.bestbefore.AddShoppingActivity;

public class ShoppingErrorListener implements Response.ErrorListener {

    public ShoppingErrorListener(AddShoppingActivity activity) {

    }

    @Override
    public void onErrorResponse(VolleyError error) {
    }
}
