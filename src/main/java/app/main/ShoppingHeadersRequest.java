/*
 * String request for shopping endpoints. It adds a bearer Authorization header from the activity's
 * token and sends the activity's group id as the iLG parameter. Both values are read when Volley
 * asks for them, so the values current at send time are used.
 */
package app.main;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.lantevio.bestbefore.AddShoppingActivity;

import java.util.HashMap;
import java.util.Map;

public class ShoppingHeadersRequest extends StringRequest {

    public final AddShoppingActivity activity;

    public ShoppingHeadersRequest(AddShoppingActivity activity, int method, String url, Response.Listener listener, Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
        this.activity = activity;
    }

    @Override
    public Map<String, String> getHeaders() {
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Authorization", "Bearer " + activity.authToken);
        return headers;
    }

    /**
     * Volley reads these parameters only for methods that carry a body, such as POST.
     */
    @Override
    public Map<String, String> getParams() {
        HashMap<String, String> params = new HashMap<>();
        params.put("iLG", String.valueOf(activity.groupId));
        return params;
    }
}
