package app.main;

import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * Request errors are ignored, and the owner argument is not kept.
 */
public class UnitErrorListener implements Response.ErrorListener {

    public UnitErrorListener(LoginForm owner) {

    }

    @Override
    public void onErrorResponse(VolleyError error) {
    }
}
