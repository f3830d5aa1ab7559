package app.adapter;

import com.google.android.material.snackbar.Snackbar;
import com.lantevio.bestbefore.AddShoppingActivity.ShoppingActionListener;
import com.lantevio.bestbefore.R;

public class DeleteErrorListener implements c.a.c.p.a_2 {
    public final DeleteConfirmListener confirmListener;

    public DeleteErrorListener(DeleteConfirmListener confirmListener) {
        this.confirmListener = confirmListener;
    }

    /**
     * Any request failure sends the same action code 3 as a failed server reply, but shows the
     * network error text.
     */
    @Override
    public void a(c.a.c.t error) {
        if (InviteAdapter.actionListener != null) {
            ((ShoppingActionListener) InviteAdapter.actionListener).onAction(3);
        }
        Snackbar
                .make(confirmListener.view, confirmListener.holder.context.getString(R.string.network_error), Snackbar.LENGTH_SHORT).m();
    }
}
