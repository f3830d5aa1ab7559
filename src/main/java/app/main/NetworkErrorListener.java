/*
 * Handles Volley errors for AccountFragment requests without inspecting the error. On any failure
 * it hides the owner's loading state through AccountFragment.hideLoading, then shows a short
 * network-error snackbar on the owner activity's content view.
 */
package app.main;

import app.core.main.AccountFragment;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import com.google.android.material.snackbar.Snackbar;
import com.lantevio.bestbefore.R;

public class NetworkErrorListener implements Response.ErrorListener {
    public final AccountFragment owner;

    public NetworkErrorListener(AccountFragment accountFragment) {
        owner = accountFragment;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        AccountFragment.hideLoading(owner);
        Snackbar.make(owner.getActivity().findViewById(android.R.id.content),
                owner.getString(R.string.network_error), Snackbar.LENGTH_SHORT).show();
    }
}
