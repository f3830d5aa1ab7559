/*
 * Handles the sign-in reply delivered by a Volley request on behalf of an AccountFragment. A
 * parsed reply with success 1 and a non-zero group id clears the other local users, moves the
 * current user into the returned group, stores the returned token on the first app account,
 * deletes the group's local messages, requests a full sync and logs an analytics event. Any other
 * parsed reply ends with a server error, and an empty reply, or one Gson parses to null, ends with
 * an internal error.
 */
package app.main;

import app.core.main.AccountFragment;

import com.android.volley.Response;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentValues;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.lantevio.bestbefore.R;
import com.lantevio.bestbefore.models.ResponseSignIn;

import app.data.MessageDao;
import app.data.UserDao;

/**
 * Handles the backend reply string passed to onResponse.
 */
public class SignInCallback implements Response.Listener {
    public final AccountFragment activity;

    public SignInCallback(AccountFragment activity) {this.activity = activity;}

    @Override
    public void onResponse(Object obj) {
        // The cast relies on the request delivering its body as a String holding JSON for
        // ResponseSignIn.
        String backendResult = (String) obj;

        if (!TextUtils.isEmpty(backendResult)) {
            Gson gson = new Gson();
            ResponseSignIn responseSignIn = new ResponseSignIn();

            try {
                responseSignIn = gson.fromJson(backendResult, ResponseSignIn.class);
            } catch (JsonSyntaxException ignored) {
                // keeps the empty response object
            }

            // Gson returns null for blank input such as whitespace, which skips this block and
            // reaches the internal error at the end.
            if (responseSignIn != null) {
                if (responseSignIn.getSuccess() == 1) {

                    // A success reply with group id 0 skips this block and reaches the server
                    // error below without calling hideLoading().
                    if (responseSignIn.getIdGroup() != 0) {
                        UserDao userDao = new UserDao(activity.context);
                        userDao.useWritableDatabase();

                        //deleting the users that are not the current one
                        userDao.db.delete("user", "is_current=0", null);

                        // A user still in its default group is moved by updateCurrentGroup();
                        // otherwise the row matching the user's email gets the new group id with
                        // both sync timestamps set to 0.
                        if (activity.currentUser.getGroupId() == activity.currentUser.getGroupIdDefault()) {
                            userDao.updateCurrentGroup(responseSignIn.getIdGroup());
                        } else {
                            ContentValues cv = new ContentValues();
                            cv.put("group_id", responseSignIn.getIdGroup());
                            cv.put("last_sync", 0);
                            cv.put("last_sync_server", 0);
                            userDao.db.update("user", cv, "email=?", new String[] {activity.currentUser.getEmail()});
                        }
                        // Kept on the fragment first because setAuthToken() below stores this same
                        // value.
                        activity.accessToken = responseSignIn.getToken();

                        //storing the token on the app's own account
                        AccountManager accountManager = (AccountManager) activity.context.getSystemService(Context.ACCOUNT_SERVICE);
                        Account[] accounts = accountManager.getAccountsByType(activity.getString(R.string.account_type));
                        // Only the first account of the app's type receives the token; with none,
                        // activity.account keeps its earlier value, and the sync below runs only
                        // if that value is non-null.
                        if (accounts.length > 0) {
                            activity.account = accounts[0];
                            accountManager.setAuthToken(accounts[0], activity.getString(R.string.account_type), activity.accessToken);
                        }

                        //erasing the group's local messages
                        MessageDao messageDao = new MessageDao(activity.context);
                        messageDao.openWritable();
                        messageDao.deleteByGroupId(activity.currentUser.getGroupId());

                        //syncing new data
                        if (activity.account != null) {
                            activity.syncManager.requestFullSync(activity.account, false, false, true, activity.syncMode, false);
                        }
                        // Any exception from analytics is caught and ignored, so the return below
                        // is still reached and no error is shown.
                        try {
                            Bundle params = new Bundle();
                            params.putString("email", activity.currentUser.getEmail());
                            activity.analytics = FirebaseAnalytics.getInstance(activity.context);
                            activity.analytics.logEvent("quit_group", params);
                        } catch (Exception ignored) {
                        }
                        // Ends the success path here so it never reaches the error call below.
                        return;
                    }
                } else {
                    // Loading is hidden only for replies whose success is not 1, before the server
                    // error is shown.
                    AccountFragment.hideLoading(activity);
                }
                AccountFragment.showServerError(activity, activity.getActivity().findViewById(android.R.id.content));
                return;
            }
        }

        AccountFragment.showInternalError(activity, activity.getActivity().findViewById(android.R.id.content));
    }
}
