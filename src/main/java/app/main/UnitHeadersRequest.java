/*
 * String request used from the account screen that adds a bearer Authorization header built from
 * the fragment's accessToken when Volley reads headers; it adds no parameters of its own.
 */
package app.main;

import app.core.main.AccountFragment;

import com.android.volley.toolbox.StringRequest;
import com.android.volley.Response;

import java.util.HashMap;
import java.util.Map;

public class UnitHeadersRequest extends StringRequest {

    public final AccountFragment owner;

    public UnitHeadersRequest(AccountFragment owner, int method, String url, Response.Listener listener, Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
        this.owner = owner;
    }

    @Override
    public Map<String, String> getHeaders() {
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Authorization", "Bearer " + owner.accessToken);
        return headers;
    }
}
