/*
 * Volley success listener for the invite request made from the account screen. It hides the
 * loading indicator, then parses the response string as JSON into a ResponseInvite. On success, it
 * stores the invited email with the returned invite id as a local user row with status 0, clears
 * the input, shows a confirmation dialog and logs an analytics event. Error code 1 shows an
 * already-sent dialog instead. Any other result, an unparsable reply, or an empty reply ends in a
 * short snackbar.
 */
package app.main;

import app.core.main.AccountFragment;

import com.android.volley.Response;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import android.content.ContentValues;
import android.os.Bundle;
import android.text.TextUtils;

import app.data.UserDao;
import androidx.appcompat.app.AlertDialog;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.lantevio.bestbefore.R;
import com.lantevio.bestbefore.models.ResponseInvite;

public class InviteResponseCallback implements Response.Listener {
    public final AccountFragment fragment;

    public InviteResponseCallback(AccountFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onResponse(Object response) {
        // The cast assumes the request delivered a String body; any other type throws
        // ClassCastException before the loading indicator is hidden.
        String r = (String) response;
        // The indicator is hidden first, so every branch below, including the failure ones, leaves
        // it off.
        AccountFragment.hideLoading(fragment);
        if (!TextUtils.isEmpty(r)) {
            Gson mapper = new Gson();
            // If parsing throws, this empty object is kept and goes on to the success and
            // error-code checks below.
            ResponseInvite inviteResponse = new ResponseInvite();
            try {
                inviteResponse = mapper.fromJson(r, ResponseInvite.class);
            } catch (JsonSyntaxException e) {
                // Keep the empty response on parse failure
            }
            // Gson returns null when the string holds no JSON value, for example whitespace only,
            // which TextUtils.isEmpty does not catch.
            if (inviteResponse != null) {
                if (inviteResponse.getSuccess() == 1) {
                    long inviteId = inviteResponse.getIdInvite();
                    // The email is read from the input field before it is cleared further down, so
                    // the clear has to stay after this read.
                    String email = fragment.emailInput.getText().toString();
                    UserDao userDao = new UserDao(fragment.context);
                    userDao.useWritableDatabase();
                    ContentValues values = new ContentValues();
                    values.put("email", email);
                    values.put("invite_id", inviteId);
                    values.put("status", 0);
                    // The row goes straight into the user table through the DAO's database, which
                    // useWritableDatabase opened just above.
                    userDao.db.insert("user", null, values);
                    fragment.emailInput.getText().clear();
                    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(fragment.getActivity());
                    dialogBuilder.setTitle(fragment.context.getString(R.string.dialog_invite_sent_title));
                    dialogBuilder.setMessage(fragment.context.getString(R.string.dialog_share_with, email));
                    // The dialog cannot be dismissed by tapping outside it, so ReloadClickListener
                    // on the done button is the only way out.
                    dialogBuilder.setCancelable(false);
                    dialogBuilder.setPositiveButton(fragment.context.getString(R.string.done), new ReloadClickListener(this));
                    dialogBuilder.show();
                    // Analytics is wrapped in its own try block, so a failure there cannot undo or
                    // interrupt the dialog that is already showing.
                    try {
                        Bundle bundle = new Bundle();
                        bundle.putString("email_from", fragment.currentUser.getEmail());
                        bundle.putString("email_to", email);
                        fragment.analytics = FirebaseAnalytics.getInstance(fragment.context);
                        fragment.analytics.logEvent("invite_inventory", bundle);
                    } catch (Exception exception) {
                        // Analytics failures are ignored
                    }
                    return;
                } else if (inviteResponse.getErrorCode() == 1) {
                    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(fragment.getActivity());
                    dialogBuilder.setTitle(fragment.context.getString(R.string.dialog_already_sent_title));
                    dialogBuilder.setMessage(fragment.context.getString(R.string.dialog_already_sent));
                    dialogBuilder.setPositiveButton(fragment.context.getString(R.string.done), new DismissDialogListener(fragment));
                    dialogBuilder.show();
                    return;
                } else {
                    // The reply parsed, but it reports neither success nor error code 1.
                    Snackbar.make(
                            fragment.getActivity().findViewById(android.R.id.content),
                            fragment.getString(R.string.internal_server_error),
                            Snackbar.LENGTH_SHORT
                    ).show();
                }
            } else {
                // The body parsed to null, so there is no invite result to act on.
                Snackbar.make(
                        fragment.getActivity().findViewById(android.R.id.content),
                        fragment.getString(R.string.internal_error),
                        Snackbar.LENGTH_SHORT
                ).show();
            }
        } else {
            // The reply body was null or zero-length.
            Snackbar.make(
                    fragment.getActivity().findViewById(android.R.id.content),
                    fragment.getString(R.string.internal_error),
                    Snackbar.LENGTH_SHORT
            ).show();
        }
    }
}
