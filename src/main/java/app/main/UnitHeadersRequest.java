package app.main;

import java.util.HashMap;
import java.util.Map;

/**
 * Request that sends the owner's auth token as a header. Unlike the shopping request, it overrides
 * no parameters.
 */
public class UnitHeadersRequest extends c.a.c.v.i {

    public final LoginForm owner;

    public UnitHeadersRequest(LoginForm owner, int method, String url, c.a.c.p.b_2 listener, c.a.c.p.a_2 errorListener) {
        super(method, url, listener, errorListener);
        this.owner = owner;
    }

    @Override
    public Map<String, String> F() {
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Authorization: Bearer ", owner.authToken);
        return headers;
    }
}
