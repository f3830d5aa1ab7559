/*
 * Volley error listener for the account screen's requests. It hides the loading indicator and
 * shows a short network-error snackbar, whatever kind of VolleyError arrives.
 */
package app.main;

import app.core.main.AccountFragment;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import com.google.android.material.snackbar.Snackbar;
import com.lantevio.bestbefore.R;

public class NetworkErrorCallback implements Response.ErrorListener {
    public final AccountFragment fragment;

    public NetworkErrorCallback(AccountFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // The indicator is hidden before the snackbar, so it never stays on screen after a failed
        // request.
        AccountFragment.hideLoading(fragment);
        Snackbar.make(
                fragment.getActivity().findViewById(android.R.id.content),
                fragment.getString(R.string.network_error),
                Snackbar.LENGTH_SHORT
        ).show();
    }
}
