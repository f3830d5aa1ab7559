/*
 * Volley string request that sends the user's e-mail and locale as form parameters with a
 * bearer-token header, all read from the account fragment.
 */
package app.main;

import app.core.main.AccountFragment;

import com.android.volley.toolbox.StringRequest;
import com.android.volley.Response;

import android.content.res.Resources;

import androidx.core.os.ConfigurationCompat;

import java.util.HashMap;
import java.util.Map;

public class LoginRequest extends StringRequest {
    public final AccountFragment form;
    public LoginRequest(AccountFragment activity, int method, String url, Response.Listener responseListener, Response.ErrorListener errorListener) {
        super(method, url, responseListener, errorListener);
        form = activity;
    }

    @Override
    public Map<String, String> getHeaders() {
        // Volley calls this while sending, so the accessToken current at that moment is used.
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Authorization", "Bearer " + form.accessToken);
        return headers;
    }

    @Override
    public Map<String, String> getParams() {
        Map<String, String> Params = new HashMap<String, String>();
        Params.put("email", form.emailInput.getText().toString());
        // Takes the first system locale in Locale.toString form, such as "en_US", and ignores any
        // app-level override.
        Params.put("lang", ConfigurationCompat.getLocales(Resources.getSystem().getConfiguration()).get(0).toString());

        return Params;
    }
}
