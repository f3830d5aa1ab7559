/*
 * Handles the server's reply to a request to change the account name. The reply string is parsed
 * as JSON into a minimal response object. On success, the new name is shown, loading is hidden,
 * the local user row is updated and an analytics event is logged. Any other success value shows a
 * server error, while an empty reply or a null parse result shows an internal error. The listener
 * holds both the fragment and the name that was sent, so each request needs its own instance.
 */
package app.main;

import app.core.main.AccountFragment;

import com.android.volley.Response;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import android.content.ContentValues;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.lantevio.bestbefore.models.ResponseMinimum;

import app.data.UserDao;

public class ChangeNameResponseListener implements Response.Listener {

    public final AccountFragment owner;
    public final String newName;

    public ChangeNameResponseListener(AccountFragment owner, String newName) {
        this.owner = owner;
        this.newName = newName;
    }

    @Override
    public void onResponse(Object o) {
        // The cast relies on the request delivering its body as a String, as Volley's
        // StringRequest does.
        String response = (String) o;
        if (!TextUtils.isEmpty(response)) {
            Gson gson = new Gson();
            ResponseMinimum jsonResponse = new ResponseMinimum();
            try {
                jsonResponse = gson.fromJson(response, ResponseMinimum.class);
            } catch (JsonSyntaxException e) {
                // malformed, do nothing
            }
            // Malformed JSON leaves the freshly built object in place, so it goes on to the
            // success check rather than here. Only a body that Gson maps to null, such as the
            // literal null, reaches the internal-error branch.
            if (jsonResponse != null) {
                if (jsonResponse.getSuccess() == 1) {
                    owner.nameView.setText(newName);
                    AccountFragment.hideLoading(owner);
                    // The name is written locally only after the server confirms it, so the cached
                    // row follows the server.
                    UserDao userDao = new UserDao(owner.context);
                    userDao.useWritableDatabase();
                    ContentValues contentValues = new ContentValues();
                    contentValues.put("name", newName);
                    // The row is matched by the fragment's current email, so only that user's
                    // stored name changes.
                    userDao.db.update("user", contentValues, "email=?", new String[]{owner.currentEmail});
                    // Analytics errors are swallowed, so a logging problem cannot undo the update
                    // already shown and saved.
                    try {
                        Bundle bundleAnalytics = new Bundle();
                        bundleAnalytics.putString("email", owner.currentUser.getEmail());
                        owner.analytics = FirebaseAnalytics.getInstance(owner.context);
                        owner.analytics.logEvent("change_name", bundleAnalytics);
                    } catch (Exception e) {
                        // if it fails, do nothing
                    }
                } else {
                    AccountFragment.hideLoading(owner);
                    AccountFragment.showServerError(owner, owner.getActivity().findViewById(android.R.id.content));
                }
            } else {
                AccountFragment.showInternalError(owner, owner.getActivity().findViewById(android.R.id.content));
            }
        } else {
            AccountFragment.showInternalError(owner, owner.getActivity().findViewById(android.R.id.content));
        }
    }
}
