/*
 * Handles the string reply to a request and updates local state from it. The reply is parsed with
 * Gson into ResponseSignIn, and success removes the message whose server id equals groupId. With
 * mode 1 and a non-empty token, the token goes into MessageAdapter.userEmail and the account's
 * auth token, the current group is updated, a full sync is requested and a
 * WelcomeInventoryReceiver is registered. Any other mode shows the refuse_inventory snackbar
 * naming productName. Context, listener and token are shared through MessageAdapter's static
 * fields, so MessageAdapter.context must be set before a reply arrives.
 */
package app.adapter;

import com.android.volley.Response;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import androidx.preference.PreferenceManager;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.View;

import app.data.MessageDao;
import app.data.UserDao;
import app.core.main.AccountFragment;
import app.sync.DataHelper;

import com.google.android.material.snackbar.Snackbar;
import com.lantevio.bestbefore.R;
import com.lantevio.bestbefore.models.ResponseSignIn;

public final class SignInListener
        implements Response.Listener {

    public final int mode;

    public final long groupId;
    public final View rootView;
    public final String userName;
    public final String productName;
    public final DataHelper database;

    @Override
    public void onResponse(final Object obj) {
        // The cast means this listener only fits a request whose response type is String.
        final String response = (String) obj;
        final Gson mapper = new Gson();
        // A syntax error leaves this fresh ResponseSignIn in place, so it goes through the success
        // check like a parsed reply. Only fromJson returning null, as Gson does for empty input,
        // reaches the internal error branch.
        ResponseSignIn responseSignIn = new ResponseSignIn();
        try {
            responseSignIn = mapper.fromJson(response, ResponseSignIn.class);
        } catch (JsonSyntaxException ignored) {
        }
        if (responseSignIn != null) {
            if (responseSignIn.getSuccess() == 1) {
                final MessageDao dao = new MessageDao(MessageAdapter.context);
                dao.openWritable();
                // The message is removed before the mode is checked, so it goes away on both the
                // mode 1 and the refuse path.
                dao.deleteByMessageServerId(this.groupId);
                if (this.mode == 1) {
                    // An empty token ends the handling here, with no sync and no receiver; loading
                    // is cleared and the server error is shown.
                    if (!TextUtils.isEmpty(responseSignIn.getToken())) {
                        MessageAdapter.userEmail = responseSignIn.getToken();
                        final AccountManager accountManager = (AccountManager) MessageAdapter.context.getSystemService(Context.ACCOUNT_SERVICE);
                        // Only the first account of this type receives the new token, so the array
                        // must hold at least one entry.
                        final Account[] accounts = accountManager.getAccountsByType(MessageAdapter.context.getString(R.string.account_type));
                        accountManager.setAuthToken(accounts[0], MessageAdapter.context.getString(R.string.account_type), MessageAdapter.userEmail);
                        final UserDao userDao = new UserDao(MessageAdapter.context);
                        userDao.useWritableDatabase();
                        userDao.updateCurrentGroupOnly(responseSignIn.getIdGroup());
                        final Account account = database.getAccount();
                        // The sync is skipped when DataHelper finds no account, but the receiver
                        // below is registered either way.
                        if (account != null) {
                            final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(MessageAdapter.context);
                            // The period preference is stored as a string, so the default "180"
                            // parses to 180; a non-numeric stored value throws
                            // NumberFormatException here.
                            final int autoSyncPeriod = Integer.parseInt(sp.getString("auto_sync_period", "180"));
                            final boolean autoSync = sp.getBoolean("auto_sync", true);
                            database.requestFullSync(account, true, true, false, autoSyncPeriod, autoSync);
                        }
                        final WelcomeInventoryReceiver receiver = new WelcomeInventoryReceiver(this);
                        // The receiver listens for the plain action string "ACTION". This path
                        // leaves the loading state as it is, unlike every other outcome of
                        // onResponse.
                        MessageAdapter.context.registerReceiver(receiver, new IntentFilter("ACTION"));
                    } else {
                        if (MessageAdapter.listener != null) {
                            ((AccountFragment.InviteCallbacks.InviteResultListener) MessageAdapter.listener).setLoading(false);
                        }
                        MessageAdapter.showServerError(this.rootView);
                    }
                } else {
                    // The message names productName. Loading is cleared only after the snackbar
                    // and its callback are set up.
                    final Snackbar snackbar = Snackbar.make(this.rootView, MessageAdapter.context.getString(R.string.refuse_inventory, this.productName), Snackbar.LENGTH_SHORT);
                    snackbar.show();
                    snackbar.addCallback(new WelcomeSnackbarCallback(this));
                    if (MessageAdapter.listener != null) {
                        ((AccountFragment.InviteCallbacks.InviteResultListener) MessageAdapter.listener).setLoading(false);
                    }
                }
            } else {
                if (MessageAdapter.listener != null) {
                    ((AccountFragment.InviteCallbacks.InviteResultListener) MessageAdapter.listener).setLoading(false);
                }
                // Error code 6 deletes the same local message that success does and reports the
                // invitation as deleted, naming userName. Every other code shows the generic
                // server error.
                if (responseSignIn.getErrorCode() == 6) {
                    final MessageDao dao2 = new MessageDao(MessageAdapter.context);
                    dao2.openWritable();
                    dao2.deleteByMessageServerId(this.groupId);
                    MessageAdapter.showInvitationDeleted(this.rootView, this.userName);
                } else {
                    MessageAdapter.showServerError(this.rootView);
                }
            }
        } else {
            if (MessageAdapter.listener != null) {
                ((AccountFragment.InviteCallbacks.InviteResultListener) MessageAdapter.listener).setLoading(false);
            }
            MessageAdapter.showInternalError(this.rootView);
        }
    }

    /**
     * mode 1 selects the token and group path in onResponse; groupId is the server id of the local
     * message to delete.
     */
    public SignInListener(final long groupId, final int mode, final DataHelper database, final View rootView, final String productName, final String userName) {
        this.groupId = groupId;
        this.mode = mode;
        this.database = database;
        this.rootView = rootView;
        this.productName = productName;
        this.userName = userName;
    }
}
