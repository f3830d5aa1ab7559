/*
 * Syncs the other users shown on the account screen with the server's reply. The invite field
 * holds user JSON objects joined by "%!%". Each user is updated by email, or inserted when no row
 * matched. Users listed in the fragment but absent from the reply are deleted by email. The list
 * is then reloaded from the DAO and the list and header are shown or hidden. All writes share one
 * transaction, so any exception, including a parse error, rolls back every change.
 */
package app.main;

import app.core.main.AccountFragment;

import com.android.volley.Response;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import android.text.TextUtils;
import android.view.View;

import com.lantevio.bestbefore.models.ResponseSignIn;
import com.lantevio.bestbefore.models.User;

import java.util.HashSet;
import java.util.Set;

import app.data.UserDao;

public class ShoppingUserSyncListener implements Response.Listener {

	public final AccountFragment owner;

	public ShoppingUserSyncListener(AccountFragment owner) {
		this.owner = owner;
	}

	@Override
	public void onResponse(Object o) {
		String response = (String) o;
		if (!TextUtils.isEmpty(response)) {
			final Gson gson = new Gson();
			ResponseSignIn jsonResponse = new ResponseSignIn();
			try {
				jsonResponse = gson.fromJson(response, ResponseSignIn.class);
			} catch (JsonSyntaxException e) {
				// malformed, do nothing
			}
			if (jsonResponse != null && jsonResponse.getSuccess() == 1) {
				// An empty invite field leaves stored users and the list as they are.
				if (!TextUtils.isEmpty(jsonResponse.getInvite())) {
					String[] userStringArray = jsonResponse.getInvite().split("%!%");

					UserDao userDao = new UserDao(owner.context);
					userDao.useWritableDatabase();

					userDao.db.beginTransaction();
					try {
						final Set<String> uniqueNonCurrentEmails = new HashSet<>();
						for (String userString : userStringArray) {
							User newUser = gson.fromJson(userString, User.class);
							// Every email in the reply is collected, so the deletion loop keeps
							// exactly those users.
							uniqueNonCurrentEmails.add(newUser.getEmail());
							int rows = userDao.updateUserByEmail(newUser.getName(), newUser.getEmail(),
									newUser.getStatus(), newUser.getLastSync(), newUser.getUserServerId());
							// Zero updated rows means no user has that email yet, which turns the
							// update into an insert.
							if (rows == 0) {
								userDao.insertUserWithStatus(newUser.getName(), newUser.getEmail(),
										newUser.getStatus(), newUser.getLastSync(), newUser.getUserServerId());
							}
						}
						for (User oldUser : owner.users) {
							if (!uniqueNonCurrentEmails.contains(oldUser.getEmail())) {
								userDao.deleteByEmail(oldUser.getEmail());
							}
						}
						owner.users.clear();
						owner.users.addAll(userDao.getNonCurrentUsers());
						owner.adapter.notifyDataSetChanged();
						// usersVisible mirrors the visibility, 1 when at least one other user
						// remains and 0 otherwise.
						if (owner.users.size() > 0) {
							owner.listView.setVisibility(View.VISIBLE);
							owner.headerView.setVisibility(View.VISIBLE);
							owner.usersVisible = 1;
						} else {
							owner.listView.setVisibility(View.GONE);
							owner.headerView.setVisibility(View.GONE);
							owner.usersVisible = 0;
						}
						// Commit is marked only after every step succeeded; endTransaction in
						// finally then commits or rolls back.
						userDao.db.setTransactionSuccessful();
					} catch (Exception e) {
						// the transaction is not marked successful
					} finally {
						userDao.db.endTransaction();
					}
				}
			}
		}
	}
}
