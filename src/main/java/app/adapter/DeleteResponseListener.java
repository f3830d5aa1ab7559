/*
 * Interprets the server's reply to a delete-invite request by parsing the body as ResponseMinimum
 * JSON. When success is 1, the invite row is removed locally by server id. The shared listener
 * then gets code 1, or code 4 if the last invite was deleted, and a long snackbar names the
 * removed user. Any other success value, a null parse result or an empty body sends code 3 and
 * shows a short error snackbar.
 */
package app.adapter;

import android.text.TextUtils;

import com.android.volley.Response;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.lantevio.bestbefore.AddShoppingActivity.ShoppingActionListener;
import com.lantevio.bestbefore.R;
import com.lantevio.bestbefore.models.ResponseMinimum;

import app.data.ListInviteDao;

public class DeleteResponseListener implements Response.Listener<String> {
    public final DeleteConfirmListener confirmListener;

    public DeleteResponseListener(DeleteConfirmListener confirmListener) {
        this.confirmListener = confirmListener;
    }

    @Override
    public void onResponse(String response) {
        Snackbar snackbar;
        Gson gson = new Gson();
        ResponseMinimum responseMinimum;
        if (!TextUtils.isEmpty(response)) {
            // A default object is prepared so that a JSON syntax error falls through to the
            // success check instead of the null branch.
            responseMinimum = new ResponseMinimum();
            try {
                responseMinimum = gson.fromJson(response, ResponseMinimum.class);
            } catch (JsonSyntaxException ex) {
                // malformed JSON keeps the empty response
            }
            // fromJson can still return null for some bodies; that case is handled by the else
            // branch below.
            if (responseMinimum != null) {
                // Only a success value of 1 counts as a completed deletion.
                if (responseMinimum.getSuccess() == 1) {
                    ListInviteDao listInviteDao = new ListInviteDao(confirmListener.holder.context);
                    listInviteDao.openWritable();
                    // The local row is removed only after the server confirms, so any failure
                    // leaves it in place.
                    listInviteDao.deleteByServerId(confirmListener.inviteServerId);
                    if (InviteAdapter.actionListener != null) {
                        // deletingLastInvite was set by showDeleteDialog when one invite or fewer
                        // were listed; code 4 replaces 1 in that case.
                        if (!InviteAdapter.deletingLastInvite) {
                            ((ShoppingActionListener) InviteAdapter.actionListener).onAction(1);
                        } else {
                            ((ShoppingActionListener) InviteAdapter.actionListener).onAction(4);
                        }
                    }
                    snackbar = Snackbar
                            .make(confirmListener.view, confirmListener.holder.context.getString(R.string.user_delete_list, confirmListener.name_email), Snackbar.LENGTH_LONG);
                } else {
                    if (InviteAdapter.actionListener != null) {
                        ((ShoppingActionListener) InviteAdapter.actionListener).onAction(3);
                    }
                    snackbar = Snackbar
                            .make(confirmListener.view, confirmListener.holder.context.getString(R.string.internal_server_error), Snackbar.LENGTH_SHORT);
                }
            } else {
                    // A null parse result shows internal_error rather than the
                    // internal_server_error text used for a non-1 success value.
                    if (InviteAdapter.actionListener != null) {
                        ((ShoppingActionListener) InviteAdapter.actionListener).onAction(3);
                    }
                    snackbar = Snackbar
                            .make(confirmListener.view, confirmListener.holder.context.getString(R.string.internal_error), Snackbar.LENGTH_SHORT);
            }
        } else {
            // Reached for a null or empty body.
            if (InviteAdapter.actionListener != null) {
                ((ShoppingActionListener) InviteAdapter.actionListener).onAction(3);
            }
            snackbar = Snackbar
                    .make(confirmListener.view, confirmListener.holder.context.getString(R.string.internal_error), Snackbar.LENGTH_SHORT);
        }
        // Every branch assigns snackbar, so exactly one message is shown per response.
        snackbar.show();

    }


}
