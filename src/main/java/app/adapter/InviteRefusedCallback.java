package app.adapter;

import app.core.main.AccountFragment;

import com.google.android.material.snackbar.Snackbar;

/**
 * Runs when the refusal snackbar closes. Any close other than event 1 notifies the dismiss
 * listener and clears MessageAdapter.deleteInProgress.
 */
public class InviteRefusedCallback extends Snackbar.Callback {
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

    public InviteRefusedCallback(InviteResponseHandler handler) {
    }
}
