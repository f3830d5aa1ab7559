/*
 * Handles the server's reply to an invite or sign-in request. The JSON body is parsed into a
 * ResponseSignIn. With success 1 and a token, it stores the token on the activity and in
 * AccountManager, records the new current group, deletes the matching local message and requests a
 * full sync, then returns with no message. Every other outcome ends in a short snackbar naming an
 * error.
 */
package app.main;

import com.android.volley.Response;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.text.TextUtils;

import app.data.MessageDao;
import app.data.UserDao;
import app.sync.DataHelper;
import com.google.android.material.snackbar.Snackbar;
import com.lantevio.bestbefore.R;
import com.lantevio.bestbefore.SyncRegisterActivity;
import com.lantevio.bestbefore.models.ResponseSignIn;

public class SignInResponseListener implements Response.Listener {

    public final SyncRegisterActivity activity;
    public final Account account;
    /**
     * Used only as the id passed to deleteByMessageServerId.
     */
    public final long groupId;
    public final DataHelper syncHelper;

    @Override
    public void onResponse(Object result) {
        String response = (String) result;
        // Stays internal_error when the body is empty.
        int resultId = R.string.internal_error;
        if (!TextUtils.isEmpty(response)) {
            Gson gson = new Gson();
            ResponseSignIn signInResponse = new ResponseSignIn();
            try {
                signInResponse = gson.fromJson(response, ResponseSignIn.class);
            } catch (JsonSyntaxException ex) {
            }
            // If parsing threw, the default ResponseSignIn is still present, so the server-error
            // message follows. A null parse result keeps internal_error.
            if (signInResponse != null) {
                resultId = R.string.internal_server_error;
                // The progress indicator is hidden only here. A successful reply without a token
                // reaches the snackbar with the progress still shown.
                if (signInResponse.getSuccess() == 1) {
                    if (!TextUtils.isEmpty(signInResponse.getToken())) {
                        activity.authToken = signInResponse.getToken();
                        AccountManager mAccountManager = (AccountManager) activity.context
                                .getSystemService(Context.ACCOUNT_SERVICE);
                        // The token is saved under the account type string from resources.
                        mAccountManager.setAuthToken(account, activity.getString(R.string.account_type), activity.authToken);

                        UserDao userDao = new UserDao(activity.context);
                        userDao.useWritableDatabase();
                        userDao.updateCurrentGroupOnly(signInResponse.getIdGroup());
                        MessageDao messageDao = new MessageDao(activity.context);
                        messageDao.openWritable();
                        messageDao.deleteByMessageServerId(groupId);
                        if (account != null) {
                            syncHelper.requestFullSync(account, true, true,
                                    false, activity.syncPeriod, activity.autoSync);
                        }
                        return;
                    }
                } else {
                    SyncRegisterActivity.hideProgress(activity);
                }
            }
        }
        Snackbar.make(activity.findViewById(android.R.id.content),
                activity.getString(resultId),
                Snackbar.LENGTH_SHORT).show();
    }

    public SignInResponseListener(SyncRegisterActivity activity, Account account, long groupId, DataHelper syncHelper) {
        this.activity = activity;
        this.account = account;
        this.groupId = groupId;
        this.syncHelper = syncHelper;
    }
}
