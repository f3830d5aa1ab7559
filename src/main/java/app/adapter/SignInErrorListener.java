package app.adapter;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import android.view.View;

import app.main.InviteResultListener;

/**
 * Any request failure reports a refused result to the listener, then shows the network error.
 */
public final class SignInErrorListener
        implements Response.ErrorListener {
    public final View rootView;

    @Override
    public void onErrorResponse(final VolleyError volleyError) {
        if (MessageAdapter.listener != null) {
            ((InviteResultListener) MessageAdapter.listener).onResult(false);
        }
        MessageAdapter.showNetworkError(this.rootView);
    }

    public SignInErrorListener(final View rootView) {
        this.rootView = rootView;
    }
}
