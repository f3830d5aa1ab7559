/*
 * Reconciles the invites of one shared shopping list with the server's reply. The invite field
 * holds JSON objects joined by "%!%". Each object is matched by email against the static
 * AddShoppingActivity.invites list. A matching row is updated by server id when its name or status
 * changed, and an unknown email is inserted. After that, local invites whose email is missing from
 * the reply are deleted. The static list is reloaded from the DAO and the adapter is notified. An
 * empty invite field deletes every local invite of the list, and a failed or unparsable reply
 * changes nothing.
 */
package app.main;

import android.content.ContentValues;
import android.text.TextUtils;

import com.android.volley.Response;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.lantevio.bestbefore.AddShoppingActivity;
import com.lantevio.bestbefore.models.ListInvite;
import com.lantevio.bestbefore.models.ResponseSignIn;

import java.util.HashSet;
import java.util.Set;

import app.data.ListInviteDao;

public class ShoppingInviteResponseListener implements Response.Listener {

	public final AddShoppingActivity activity;

	public ShoppingInviteResponseListener(AddShoppingActivity activity) {
		this.activity = activity;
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
				if (!TextUtils.isEmpty(jsonResponse.getListInvite())) {
					ContentValues contentValues;
					// The separator splits a reply such as {a}%!%{b} into two JSON strings, each
					// parsed separately below.
					String[] inviteStringArray = jsonResponse.getListInvite().split("%!%");
					boolean isUpdated = false, isFound;

					ListInviteDao listInviteDao = new ListInviteDao(activity.context);
					listInviteDao.openWritable();
					final Set<String> uniqueEmails = new HashSet<>();

					for (String inviteString : inviteStringArray) {
						ListInvite newInvite = gson.fromJson(inviteString, ListInvite.class);
						// Invites with status 0 get an empty name, so the comparison below treats
						// them as nameless.
						if (newInvite.getStatus() == 0) {
							newInvite.setName("");
						}
						isFound = false;
						for (ListInvite oldInvite : AddShoppingActivity.invites) {
							if (oldInvite.getEmail().equals(newInvite.getEmail())) {
								if (TextUtils.isEmpty(oldInvite.getName())) {
									// treat a missing name as empty
									oldInvite.setName("");
								}
								// A row is written only when the name or status differs. The break
								// stops the scan at the first changed match, while an unchanged
								// match still counts as found.
								if (!oldInvite.getName().equals(newInvite.getName()) ||
										oldInvite.getStatus() != newInvite.getStatus()) {
									contentValues = new ContentValues();
									contentValues.put("name", newInvite.getName());
									contentValues.put("email", newInvite.getEmail());
									contentValues.put("status", Integer.valueOf(newInvite.getStatus()));
									// the member's server id, without which getInvites leaves the row out
									contentValues.put("user_server_id", newInvite.getUserServerId());
									// The update targets the invite's server id, not its email, so
									// an existing row keeps its shopping and group ids.
									listInviteDao.database.update("list_invite", contentValues, "id_server=?",
											new String[]{String.valueOf(newInvite.getInviteServerId())});
									isUpdated = true;
									isFound = true;
									break;
								}
								isFound = true;
							}
						}
						if (!isFound) {
							// This guards against repeated emails in one reply. If x@a appears
							// twice and is not stored locally, only the first copy is inserted.
							if (!uniqueEmails.contains(newInvite.getEmail())) {
								contentValues = new ContentValues();
								contentValues.put("name", newInvite.getName());
								contentValues.put("email", newInvite.getEmail());
								contentValues.put("shopping_id", Long.valueOf(activity.shoppingId));
								contentValues.put("id_server", Long.valueOf(newInvite.getInviteServerId()));
								contentValues.put("group_id", Long.valueOf(activity.groupId));
								// New rows are stored with status 1 whatever status the reply
								// carried.
								contentValues.put("status", Integer.valueOf(1));
								contentValues.put("user_server_id", newInvite.getUserServerId());
								listInviteDao.database.insert("list_invite", null, contentValues);
								isUpdated = true;
							}
						}
						// The email is recorded after the check, so the first copy can still be
						// inserted and the deletion pass knows it was in the reply.
						uniqueEmails.add(newInvite.getEmail());
					}

					if (isUpdated) {
						// The list is reloaded before the deletion pass, so newly inserted rows
						// are checked too.
						AddShoppingActivity.invites.clear();
						AddShoppingActivity.invites.addAll(listInviteDao.getInvites(activity.shoppingId,
								activity.currentUser.getEmail(), activity.serverUserId));
						activity.adapter.notifyDataSetChanged();
					}

					isUpdated = false;
					// Any stored email absent from the reply is deleted for this list only,
					// matched by email and shopping id.
					for (ListInvite invite : AddShoppingActivity.invites) {
						if (!uniqueEmails.contains(invite.getEmail())) {
							listInviteDao.database.delete("list_invite", "email=? AND shopping_id=?",
									new String[]{invite.getEmail(), String.valueOf(activity.shoppingId)});
							isUpdated = true;
						}
					}
					if (isUpdated) {
						AddShoppingActivity.invites.clear();
						AddShoppingActivity.invites.addAll(listInviteDao.getInvites(activity.shoppingId,
								activity.currentUser.getEmail(), activity.serverUserId));
					} else {
						// Returning skips a second adapter notification; if inserts or updates
						// happened, the adapter was already notified above.
						return;
					}
				} else {
					// An empty invite field means the server lists no invites, so every local
					// invite of this list is deleted by email.
					ListInviteDao listInviteDao = new ListInviteDao(activity.context);
					listInviteDao.openWritable();
					boolean isUpdated = false;
					for (ListInvite invite : AddShoppingActivity.invites) {
						listInviteDao.database.delete("list_invite", "email=? AND shopping_id=?",
								new String[]{invite.getEmail(), String.valueOf(activity.shoppingId)});
						isUpdated = true;
					}
					if (isUpdated) {
						AddShoppingActivity.invites.clear();
						AddShoppingActivity.invites.addAll(listInviteDao.getInvites(activity.shoppingId,
								activity.currentUser.getEmail(), activity.serverUserId));
					} else {
						return;
					}
				}
				// Reached only after rows were deleted and the list was reloaded.
				activity.adapter.notifyDataSetChanged();
			}
		}
	}
}
