package app.adapter;

import android.view.View;

import app.AccountFragment;

/**
 * Request failure path: stops the loading state, then shows a network error anchored to the given
 * view.
 */
public final class ErrorHandler implements c.a.c.p.a_2 {
    public final View anchorView;

    @Override
    public void a(c.a.c.t t) {
        if (InviteAdapter.listener != null) {
            ((AccountFragment.InviteCallbacks.InviteResultListener) InviteAdapter.listener).setLoading(false);
        }
        InviteAdapter.showNetworkError(anchorView);
    }

    public ErrorHandler(View anchorView) {
        this.anchorView = anchorView;
    }
}
