/*
 * Sends a Volley string request with a fixed User-Agent header naming the app; the constructor
 * passes the method, URL and listeners straight to StringRequest.
 */
package app.main;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.lantevio.bestbefore.AddProductActivity;

import java.util.HashMap;
import java.util.Map;

public class UserAgentRequest extends StringRequest {

    public UserAgentRequest(AddProductActivity.BarcodeResultCallback barcodeResultCallback, int method, String url, Response.Listener<String> listener,
             Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
    }

    @Override
    public Map<String, String> getHeaders() {
        // Builds a fresh map on each call that holds only User-Agent, so this request sends no
        // other custom headers.
        HashMap<String, String> headers = new HashMap<>();
        headers.put("User-Agent", "Best Before - Android - Version 2.6 - www.vendor.example");
        return headers;
    }
}
