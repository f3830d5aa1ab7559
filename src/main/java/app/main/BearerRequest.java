/*
 * Builds a Volley string request that authenticates with the access token held by an
 * AccountFragment and sends a single form parameter, name. The token is read from owner each time
 * getHeaders is called rather than copied at construction, so it reflects the fragment's value
 * whenever Volley asks for headers.
 */
package app.main;

import app.core.main.AccountFragment;

import com.android.volley.toolbox.StringRequest;
import com.android.volley.Response;

import java.util.HashMap;
import java.util.Map;

public class BearerRequest extends StringRequest {

    public final AccountFragment owner;
    public final String name;

    public BearerRequest(AccountFragment accountFragment, int method, String url, Response.Listener listener,
             Response.ErrorListener errorListener, String name) {
        super(method, url, listener, errorListener);
        owner = accountFragment;
        this.name = name;
    }

    @Override
    public Map<String, String> getHeaders() {
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Authorization", "Bearer " + owner.accessToken);
        return headers;
    }

    /**
     * Volley form-encodes this map into the request body for methods that carry one, such as POST.
     */
    @Override
    public Map<String, String> getParams() {
        HashMap<String, String> params = new HashMap<>();
        params.put("name", name);
        return params;
    }
}
