package app.adapter;

import android.view.View;

import app.main.InviteResultListener;

/**
 * Any request failure reports a refused result to the listener, then shows the network error.
 */
public final class SignInErrorListener
        implements c.a.c.p.a_2 {
    public final View rootView;

    @Override
    public void a(final c.a.c.t volleyError) {
        if (MessageAdapter.listener != null) {
            ((InviteResultListener) MessageAdapter.listener).onResult(false);
        }
        MessageAdapter.showNetworkError(this.rootView);
    }

    public SignInErrorListener(final View rootView) {
        this.rootView = rootView;
    }
}
