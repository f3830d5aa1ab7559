/*
 * Error listener for account-screen requests; it ignores every error and keeps no reference to the
 * fragment it receives.
 */
package app.main;

import app.core.main.AccountFragment;

import com.android.volley.Response;
import com.android.volley.VolleyError;

public class UnitErrorListener implements Response.ErrorListener {

    public UnitErrorListener(AccountFragment owner) {

    }

    @Override
    public void onErrorResponse(VolleyError error) {
    }
}
