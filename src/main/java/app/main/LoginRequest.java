package app.main;

import android.content.res.Resources;

import java.util.HashMap;
import java.util.Map;

public class LoginRequest extends c.a.c.v.i {
    public final LoginForm form;
    public LoginRequest(LoginForm activity, int method, String url, c.a.c.p.b_2 responseListener, c.a.c.p.a_2 errorListener) {
        super(method, url, responseListener, errorListener);
        form = activity;
    }

    @Override
    public Map<String, String> F() {
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Authorization: Bearer ", form.token);
        return headers;
    }

    @Override
    public Map<String, String> G() {
        Map<String, String> Params = new HashMap<String, String>();
        // The email field is read each time the params are built, so edits made after construction
        // are included.
        Params.put("email", form.emailInput.getText().toString());
        // The language comes from the system configuration, not from this app's resources.
        Params.put("lang", a.a.b.a.a_2.H(Resources.getSystem().getConfiguration()).toString());

        return Params;
    }
}
