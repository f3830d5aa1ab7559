package app.adapter;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import android.view.View;

import app.AccountFragment;

/**
 * Request failure path: stops the loading state, then shows a network error anchored to the given
 * view.
 */
public final class ErrorHandler implements Response.ErrorListener {
    public final View anchorView;

    @Override
    public void onErrorResponse(VolleyError t) {
        if (InviteAdapter.listener != null) {
            ((AccountFragment.InviteCallbacks.InviteResultListener) InviteAdapter.listener).setLoading(false);
        }
        InviteAdapter.showNetworkError(anchorView);
    }

    public ErrorHandler(View anchorView) {
        this.anchorView = anchorView;
    }
}
