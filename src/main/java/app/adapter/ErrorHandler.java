/*
 * Volley error listener. On any request failure it turns off the loading state of
 * MessageAdapter.listener, if one is set and after casting it to InviteResultListener, then shows
 * MessageAdapter's network error on the anchor view.
 */
package app.adapter;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import android.view.View;

import app.core.main.AccountFragment;

public final class ErrorHandler implements Response.ErrorListener {
    public final View anchorView;

    @Override
    public void onErrorResponse(VolleyError error) {
        if (MessageAdapter.listener != null) {
            ((AccountFragment.InviteCallbacks.InviteResultListener) MessageAdapter.listener).setLoading(false);
        }
        MessageAdapter.showNetworkError(anchorView);
    }

    public ErrorHandler(View anchorView) {
        this.anchorView = anchorView;
    }
}
