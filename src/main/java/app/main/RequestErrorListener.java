/*
 * Handles a failed Volley request: it first ends the fragment's loading state through
 * AccountFragment.hideLoading, then shows the error.
 */
package app.main;

import app.core.main.AccountFragment;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import com.google.android.material.snackbar.Snackbar;
import com.lantevio.bestbefore.R;

/**
 * Shows a network error message when a request fails.
 */
public class RequestErrorListener implements Response.ErrorListener {

    public final AccountFragment fragment;

    public RequestErrorListener(AccountFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        AccountFragment.hideLoading(fragment);
        // The Snackbar is anchored to the activity's content root, not to a fragment view, and its
        // text comes from the fragment's resources.
        Snackbar snackbar = Snackbar.make(fragment.getActivity().findViewById(android.R.id.content),
                fragment.getString(R.string.network_error), Snackbar.LENGTH_SHORT);
        snackbar.show();
    }

}
