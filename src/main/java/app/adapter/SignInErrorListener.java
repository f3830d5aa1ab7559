/*
 * Handles a failed Volley request: it turns off the loading state on MessageAdapter's shared
 * listener, when one is set, and then shows the network error against rootView.
 */
package app.adapter;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import android.view.View;

import app.core.main.AccountFragment;

public final class SignInErrorListener
        implements Response.ErrorListener {
    public final View rootView;

    @Override
    public void onErrorResponse(final VolleyError volleyError) {
        if (MessageAdapter.listener != null) {
            ((AccountFragment.InviteCallbacks.InviteResultListener) MessageAdapter.listener).setLoading(false);
        }
        MessageAdapter.showNetworkError(this.rootView);
    }

    public SignInErrorListener(final View rootView) {
        this.rootView = rootView;
    }
}
