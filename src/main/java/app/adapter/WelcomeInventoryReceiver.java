package app.adapter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.core.main.AccountFragment;

import com.google.android.material.snackbar.Snackbar;
import com.lantevio.bestbefore.R;

/**
 * On broadcast, shows a long welcome snackbar naming owner.userName, then resets loading.
 * Dismissal handling matches WelcomeSnackbarCallback. The received context is ignored, and strings
 * come from MessageAdapter.context, which also unregisters it: it waits for one broadcast only.
 */
public class WelcomeInventoryReceiver extends BroadcastReceiver {
    public final SignInListener owner;

    @Override
    public void onReceive(Context context, Intent intent) {
        MessageAdapter.context.unregisterReceiver(this);
        Snackbar snackbar = Snackbar
                .make(owner.rootView,
                        MessageAdapter.context.getString(R.string.welcome_inventory, owner.userName),
                        Snackbar.LENGTH_LONG);
        snackbar.show();
        snackbar.addCallback(new Snackbar.Callback() {
            @Override
            public void onDismissed(Snackbar transientBottomBar, int event) {
                switch (event) {
                    case 1:
                        // Dismissed through its action: nothing to do
                        break;
                    default:
                        if (MessageAdapter.dismissListener != null) {
                            ((AccountFragment.InviteCallbacks.SnackbarDismissListener) MessageAdapter.dismissListener).onSnackbarDismissed();
                        }
                        MessageAdapter.deleteInProgress = false;
                        break;
                }
            }
        });
        if (MessageAdapter.listener != null) {
            ((AccountFragment.InviteCallbacks.InviteResultListener) MessageAdapter.listener).setLoading(false);
        }
    }

    public WelcomeInventoryReceiver(SignInListener owner) {
        super();
        this.owner = owner;
    }
}
