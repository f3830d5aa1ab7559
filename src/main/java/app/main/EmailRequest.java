/*
 * Builds a Volley string request that sends one "email" parameter and adds a bearer Authorization
 * header. The token comes from the given AccountFragment.
 */
package app.main;

import app.core.main.AccountFragment;

import com.android.volley.toolbox.StringRequest;
import com.android.volley.Response;

import java.util.HashMap;
import java.util.Map;

public class EmailRequest extends StringRequest {

    public final AccountFragment fragment;
    public final String email;

    public EmailRequest(AccountFragment fragment, int method, String url, Response.Listener listener,
                 Response.ErrorListener errorListener, String email) {
        super(method, url, listener, errorListener);
        this.fragment = fragment;
        this.email = email;
    }

    @Override
    public Map<String, String> getParams() {
        // Volley writes these params into the request body only for methods that carry one, such
        // as POST.
        HashMap<String, String> params = new HashMap<>();
        params.put("email", email);
        return params;
    }

    @Override
    public Map<String, String> getHeaders() {
        HashMap<String, String> headers = new HashMap<>();
        // The token is read from the fragment each time Volley builds the headers, so a token set
        // after construction is still sent.
        headers.put("Authorization", "Bearer " + fragment.accessToken);
        return headers;
    }

}
