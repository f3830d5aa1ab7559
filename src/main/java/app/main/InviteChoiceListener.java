/*
 * Lists the pending group invites from a sign-in response and lets the user accept one or decide
 * later. onClick splits the response's message string into JSON records, labels each as "name
 * (email)" and opens a non-cancelable single-choice dialog. Accepting posts the chosen invite's
 * ids and code to the server's updateinvite.php. SignInResponseListener handles the reply and
 * NetworkErrorListener2 handles failures. Choosing later only requests a full sync, and only when
 * an account is set.
 */
package app.main;

import com.google.gson.Gson;

import android.accounts.Account;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.ListView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import androidx.appcompat.app.AlertDialog;

import app.sync.DataHelper;
import com.lantevio.bestbefore.R;
import com.lantevio.bestbefore.SyncRegisterActivity;
import com.lantevio.bestbefore.SyncRegisterActivity.SignUpResponseListener;
import com.lantevio.bestbefore.models.MessageServer;
import com.lantevio.bestbefore.models.ResponseSignIn;

public class InviteChoiceListener implements DialogInterface.OnClickListener {

    public final SignUpResponseListener registerState;
    public final ResponseSignIn signInResponse;
    public final Gson gson;
    public final Account account;

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Records are separated by the literal "%!%". invites[i] labels messages[i], so a list
        // position indexes both arrays.
        final String[] messages = signInResponse.getMessageServerJson().split("%!%");
        final String[] invites = new String[messages.length];
        for (int i = 0; i < messages.length; i++) {
            MessageServer messageServer = gson.fromJson(messages[i], MessageServer.class);
            invites[i] = messageServer.getNameFrom() + " (" + messageServer.getEmailFrom() + ")";
        }
        // The dialog is built on the registering activity, with its strings taken from that
        // activity's stored context.
        final AlertDialog.Builder inviteDialog = new AlertDialog.Builder(registerState.activity);
        inviteDialog.setTitle(registerState.activity.context.getString(R.string.select_invite));
        inviteDialog.setCancelable(false);
        // Item 0 starts checked. The empty handler leaves the selection to the ListView, which is
        // read back on accept.
        inviteDialog.setSingleChoiceItems(invites, 0, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        inviteDialog.setPositiveButton(registerState.activity.context.getString(R.string.accept), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                ListView listView = ((AlertDialog) dialog).getListView();
                // The chosen record is parsed again from its JSON instead of being kept from the
                // labelling loop.
                MessageServer messageServer = gson.fromJson(messages[listView.getCheckedItemPosition()], MessageServer.class);
                SyncRegisterActivity activity = registerState.activity;
                long inviteId = messageServer.getInviteId();
                long groupId = messageServer.getGroupId();
                long messageServerId = messageServer.getMessageServerId();
                int code = messageServer.getCode();
                Context context = activity.context;
                DataHelper dataHelper = new DataHelper(context);
                // A new queue is created per accept, and the finished-listener stops it once its
                // single request completes.
                final RequestQueue requestQueue = Volley.newRequestQueue(context);
                requestQueue.addRequestFinishedListener(new RequestQueue.RequestFinishedListener<Object>() {
                    @Override
                    public void onRequestFinished(Request<Object> request) {
                        requestQueue.stop();
                    }
                });
                String url = activity.getString(R.string.server_url) + "updateinvite.php";
                // messageServerId is passed in the slot that SignInResponseListener keeps as
                // groupId and hands to deleteByMessageServerId.
                requestQueue.add(new SyncRequest2(activity, Request.Method.POST, url,
                        new SignInResponseListener(activity, account, messageServerId, dataHelper),
                        new NetworkErrorListener2(activity), code, inviteId, groupId, messageServerId));
            }
        });
        inviteDialog.setNegativeButton(registerState.activity.context.getString(R.string.later), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                // Without an account no sync is requested, and the button only closes the dialog.
                if (account != null) {
                    registerState.dataHelper.requestFullSync(account, true, false,
                            true, registerState.activity.syncPeriod, registerState.activity.autoSync);
                }
            }
        });
        inviteDialog.show();
    }

    public InviteChoiceListener(SignUpResponseListener registerState, ResponseSignIn signInResponse, Gson gson, Account account) {
        this.registerState = registerState;
        this.signInResponse = signInResponse;
        this.gson = gson;
        this.account = account;
    }
}
