/*
 * Runs when the user confirms deleting an invite. It sends action code 2 to the shared invite
 * action listener, reads the auth token cached for the first account of the app's account type,
 * and queues a POST to the server's deleteinvite.php endpoint. The fields carry the invite's
 * identity and the view that snackbars anchor on. DeleteInviteRequest reads them to build form
 * parameters, and the response and error listeners read them to update the local table and show
 * feedback.
 */
package app.adapter;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.DialogInterface;
import android.view.View;

import com.android.volley.RequestQueue;

import app.sync.DataHelper;
import common.helpers.ContentValuesFactory;

import com.lantevio.bestbefore.AddShoppingActivity.ShoppingActionListener;
import com.lantevio.bestbefore.R;

public class DeleteConfirmListener implements DialogInterface.OnClickListener {
    public final InviteAdapter.InviteViewHolder holder;
    public final long inviteServerId;
    public final View view;
    public final String name_email;
    public final long groupId;
    public final String email;

    public DeleteConfirmListener(InviteAdapter.InviteViewHolder holder,
                          long inviteServerId, View view,
                          String name_email,
                          long groupId, String email) {
        this.holder = holder;
        this.inviteServerId = inviteServerId;
        this.view = view;
        this.name_email = name_email;
        this.groupId = groupId;
        this.email = email;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int id) {
        // Code 2 is sent before the network call; later the response listener sends 1, 4 or 3 and
        // the error listener sends 3.
        if (InviteAdapter.actionListener != null) {
            ((ShoppingActionListener) InviteAdapter.actionListener).onAction(2);
        }
        AccountManager mAccountManager = AccountManager.get(holder.context);
        AccountManager accountManager = AccountManager.get(holder.context);
        Account[] accounts = accountManager.getAccountsByType(holder.context.getString(R.string.account_type));
        // peekAuthToken returns only a token already cached by AccountManager and does not ask the
        // authenticator for a new one.
        String authToken = mAccountManager.peekAuthToken(accounts.length > 0 ? accounts[0] : null,
                holder.context.getString(R.string.account_type));
        RequestQueue queue = DataHelper.getRequestQueue(holder.context);
        // Builds the endpoint URL by appending deleteinvite.php to the server_url resource string.
        String url = ContentValuesFactory.appendResourceString(holder.context, R.string.server_url,
                new StringBuilder(), "deleteinvite.php");

        // method 1 is POST
        DeleteInviteRequest deleteInviteRequest = new DeleteInviteRequest(this, 1,
                url, new DeleteResponseListener(this), new DeleteErrorListener(this),
                authToken);
        queue.add(deleteInviteRequest);
    }
}
