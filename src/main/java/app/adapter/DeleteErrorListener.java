/*
 * Handles a failed delete-invite request reported by Volley. It sends action code 3 to the shared
 * invite action listener and shows a short network-error snackbar anchored on the view from the
 * confirm dialog.
 */
package app.adapter;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.material.snackbar.Snackbar;
import com.lantevio.bestbefore.AddShoppingActivity.ShoppingActionListener;
import com.lantevio.bestbefore.R;

public class DeleteErrorListener implements Response.ErrorListener {
    public final DeleteConfirmListener confirmListener;

    public DeleteErrorListener(DeleteConfirmListener confirmListener) {
        this.confirmListener = confirmListener;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        if (InviteAdapter.actionListener != null) {
            ((ShoppingActionListener) InviteAdapter.actionListener).onAction(3);
        }
        Snackbar
                .make(confirmListener.view, confirmListener.holder.context.getString(R.string.network_error), Snackbar.LENGTH_SHORT).show();
    }
}
