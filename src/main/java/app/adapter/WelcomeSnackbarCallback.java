package app.adapter;

import app.AccountFragment;

import com.google.android.material.snackbar.Snackbar;

/**
 * Runs when the welcome snackbar closes. Any close other than event 1 notifies the dismiss
 * listener and clears InviteAdapter.deleteInProgress.
 */
public class WelcomeSnackbarCallback extends Snackbar.Callback {
    @Override
    public void onDismissed(Snackbar transientBottomBar, int event) {
        switch (event) {
            case 1:
                // Dismissed through its action: nothing to do
                break;
            default:
                if (InviteAdapter.dismissListener != null) {
                    ((AccountFragment.InviteCallbacks.SnackbarDismissListener) InviteAdapter.dismissListener).onSnackbarDismissed();
                }
                InviteAdapter.deleteInProgress = false;
                break;
        }
    }

    public WelcomeSnackbarCallback(InventoryShareHandler handler) {
    }
}
