package app.main;

import com.lantevio.bestbefore.AddProductActivity;

import java.util.HashMap;
import java.util.Map;

public class UserAgentRequest extends c.a.c.v.i {

    public UserAgentRequest(AddProductActivity.BarcodeResultCallback barcodeResultCallback, int method, String url, c.a.c.p.b_2 listener,
             c.a.c.p.a_2 errorListener) {
        super(method, url, listener, errorListener);
    }

    @Override
    public Map<String, String> F() {
        // Every request of this type carries the same fixed header value. It changes only when the
        // literal is edited.
        HashMap<String, String> headers = new HashMap<>();
        headers.put("User-Agent: ", "Best Before - Android - Version 2.6 - www.vendor.example");
        return headers;
    }
}
