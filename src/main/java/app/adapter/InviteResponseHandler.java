/*
 * Handles the server's reply to accepting or refusing a shared-list invitation. The reply is
 * parsed as ResponseInvite JSON. On success the local invite message is deleted. When the invite
 * was accepted, the list data, given as chunks separated by "%!%", is merged into the local
 * shopping, product and list_invite tables, and then a snackbar names the list. A refusal shows a
 * refused snackbar. Error code 6 deletes the local invite, other failures show a server or
 * internal error, and each branch that returns normally resets the loading state of
 * MessageAdapter.listener.
 */
package app.adapter;

import com.android.volley.Response;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import android.content.ContentValues;
import android.text.TextUtils;
import android.view.View;

import app.core.main.AccountFragment;
import app.data.ListInviteDao;
import app.data.MessageDao;
import app.data.ProductDao;
import app.data.ShoppingDao;

import com.google.android.material.snackbar.Snackbar;
import com.lantevio.bestbefore.R;
import com.lantevio.bestbefore.models.ListShared;
import com.lantevio.bestbefore.models.ProductListShared;
import com.lantevio.bestbefore.models.ResponseInvite;
import com.lantevio.bestbefore.models.Shopping;
import com.lantevio.bestbefore.models.UserListShared;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public final class InviteResponseHandler implements Response.Listener {
    /**
     * Passed to deleteByMessageServerId, so it names the invite message, not a local shopping
     * list.
     */
    public final long listId;
    /**
     * 1 means accepted; any other value takes the refused branch.
     */
    public final int accepted;
    public final String usernameFrom;
    public final String emailFrom;
    /**
     * serverId and groupId are copied into every list_invite row stored below.
     */
    public final long serverId;
    public final long groupId;
    public final View anchorView;
    public final String listName;

    @Override
    public void onResponse(Object arg0) {
        // Volley hands over the raw body, so this cast relies on the request being a string
        // request.
        String response = (String) arg0;
        if (!TextUtils.isEmpty(response)) {
            Gson gson = new Gson();
            // Kept if parsing throws JsonSyntaxException, so a malformed body is judged by this
            // default object's success and error values.
            ResponseInvite responseInvite = new ResponseInvite();

            try {
                responseInvite = gson.fromJson(response, ResponseInvite.class);
            } catch (JsonSyntaxException e) {
            }

            // Gson returns null for a body such as "null". That branch resets loading and falls
            // through to the internal error at the end.
            if (responseInvite != null) {
                if (responseInvite.getSuccess() == 1) {
                    //Remove invite from local table
                    MessageDao messageDao = new MessageDao(MessageAdapter.context);
                    messageDao.openWritable();
                    // The invite is removed before the list data is processed, so it is already
                    // gone if a later step returns early.
                    messageDao.deleteByMessageServerId(listId);
                    if (accepted == 1) {
                        // With no list data the method returns here. No snackbar is shown and no
                        // error appears; loading is reset.
                        if (TextUtils.isEmpty(responseInvite.getJson())) {
                            if (MessageAdapter.listener != null) {
                                ((AccountFragment.InviteCallbacks.InviteResultListener) MessageAdapter.listener).setLoading(false);
                            }
                            return;
                        }
                        // Each chunk is a separate ListShared JSON object, so "{...}%!%{...}"
                        // gives two chunks, handled in order.
                        String[] shoppingListResultStr = responseInvite.getJson().split("%!%");
                        // This stays 0 unless a list row is inserted or updated. If a list is
                        // flagged deleted, it keeps 0 or the id from an earlier chunk.
                        // Products below are attached with that id, and no users are stored while
                        // it is 0.
                        long shoppingListId = 0L;
                        for (String i : shoppingListResultStr) {
                            // A chunk that is not valid JSON throws JsonSyntaxException out of
                            // onResponse, because only the first parse is guarded.
                            ListShared list = (ListShared) gson.fromJson(i, ListShared.class);

                            //Add shopping list in local database
                            if (list.getShopping() != null) {
                                Shopping sw = list.getShopping();
                                // Marks the list as received through an invitation (srcInstall 2)
                                // and records who shared it.
                                sw.setSrcInstall(2);
                                sw.setUsernameFrom(usernameFrom);
                                sw.setEmailFrom(emailFrom);

                                ShoppingDao shoppingDao = new ShoppingDao(MessageAdapter.context);
                                shoppingDao.open();
                                // Short-circuit: a deleted list is never written. For a live list,
                                // updateByUuid runs first, and a result of 0 means no local row
                                // matched, so a new one is inserted. Otherwise the existing row's
                                // id is looked up.
                                if (sw.getIsDeleted() == 0 &&
                                        shoppingDao.updateByUuid(sw) == 0) {
                                    //Add list only if it s not deleted
                                    shoppingListId = shoppingDao.insert(sw);
                                } else if (sw.getIsDeleted() == 0) {
                                    shoppingListId = shoppingDao.getIdByUuid(sw.getUuid());
                                }
                            }

                            //Add product items in local database if item not exist
                            if (list.getProduct() != null && list.getProduct().size() > 0) {
                                ProductDao productDao = new ProductDao(MessageAdapter.context);
                                productDao.openWritableDatabase();
                                for (ProductListShared product : list.getProduct()) {
                                    // Products without a name are skipped entirely.
                                    if (!TextUtils.isEmpty(product.getName())) {
                                        if (product.getIsDeleted() == 0) {
                                            //Add product only if it s not deleted
                                            ContentValues values = new ContentValues();
                                            values.put("name", product.getName());
                                            values.put("shopping_id", shoppingListId);
                                            values.put("status", product.getStatus());
                                            values.put("buy", product.getBuy());
                                            values.put("user_srv_id", product.getUserServerId());
                                            values.put("qt", product.getQty());
                                            values.put("is_deleted", product.getIsDeleted());
                                            values.put("is_updated", 0);
                                            // Existing products are updated in place by uuid and
                                            // moved to shoppingListId. Only when no row matches is
                                            // a new one inserted, and only then is date_buy set.
                                            int updated = productDao.db.update("product", values, "uuid=?",
                                                    new String[]{String.valueOf(product.getUuid())});
                                            if (updated == 0) {
                                                // The pattern gives year-month-day and 24-hour time
                                                // to the second, in the device's default time zone.
                                                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                                product.setDateBuy(dateFormat.format(Calendar.getInstance().getTime()));
                                                ContentValues cv = new ContentValues();
                                                cv.put("name", product.getName());
                                                cv.put("shopping_id", shoppingListId);
                                                cv.put("status", product.getStatus());
                                                cv.put("buy", product.getBuy());
                                                cv.put("date_buy", product.getDateBuy());
                                                cv.put("qt", product.getQty());
                                                cv.put("is_deleted", product.getIsDeleted());
                                                cv.put("is_updated", 0);
                                                cv.put("uuid", product.getUuid());
                                                cv.put("user_srv_id", product.getUserServerId());
                                                productDao.db.insert("product", null, cv);
                                            }
                                        } else {
                                            // For a deleted product, the local row is found by
                                            // uuid and removed.
                                            long prodId = productDao.getIdByUuid(product.getUuid());
                                            productDao.deleteProduct(prodId);
                                        }
                                    }
                                }
                            }
                        }
                        //Add invite users in local database
                        if (responseInvite.getUserListShared() != null && shoppingListId != 0) {
                            ListInviteDao listInviteDao = new ListInviteDao(MessageAdapter.context);
                            listInviteDao.openWritable();
                            for (UserListShared u : responseInvite.getUserListShared()) {
                                long userServerId = u.getIdUserFromServer();
                                String email = u.getEmail();
                                String name = u.getName();
                                long idServer = serverId;
                                long idGroup = groupId;
                                ContentValues values = new ContentValues();
                                values.put("user_server_id", userServerId);
                                values.put("email", email);
                                values.put("name", name);
                                values.put("shopping_id", shoppingListId);
                                values.put("id_server", idServer);
                                values.put("group_id", idGroup);
                                values.put("status", 1);
                                listInviteDao.database.insert("list_invite", null, values);
                            }
                        }
                        //Show Snackbar to explain to user.
                        Snackbar snackbar = Snackbar
                                .make(anchorView,
                                        MessageAdapter.context.getString(R.string.shopping_list_added,
                                                listName),
                                        Snackbar.LENGTH_SHORT);
                        snackbar.show();
                        // The same callback class follows both the accepted and the refused
                        // snackbar.
                        snackbar.addCallback(new InviteRefusedCallback(this));
                        if (MessageAdapter.listener != null) {
                            ((AccountFragment.InviteCallbacks.InviteResultListener) MessageAdapter.listener).setLoading(false);
                        }
                    } else {
                        //Invitation refused
                        Snackbar snackbar = Snackbar
                                .make(anchorView,
                                        MessageAdapter.context.getString(R.string.shopping_list_refused,
                                                listName),
                                        Snackbar.LENGTH_SHORT);
                        snackbar.show();
                        snackbar.addCallback(new InviteRefusedCallback(this));
                        if (MessageAdapter.listener != null) {
                            ((AccountFragment.InviteCallbacks.InviteResultListener) MessageAdapter.listener).setLoading(false);
                        }
                    }
                    // Returning here skips the internal error shown at the end.
                    return;
                } else {
                    if (MessageAdapter.listener != null) {
                        ((AccountFragment.InviteCallbacks.InviteResultListener) MessageAdapter.listener).setLoading(false);
                    }
                    // Error code 6 is handled as "invitation no longer exists", so the stale local
                    // invite is removed too.
                    if (responseInvite.getErrorCode() == 6) {
                        //Invitation no longer exists, delete it from local database
                        MessageDao messageDao = new MessageDao(MessageAdapter.context);
                        messageDao.openWritable();
                        messageDao.deleteByMessageServerId(listId);

                        MessageAdapter.showInvitationDeleted(anchorView, emailFrom);
                    } else {
                        //Internal server error
                        MessageAdapter.showServerError(anchorView);
                    }
                    return;
                }
            }
            else {
                if (MessageAdapter.listener != null) {
                    ((AccountFragment.InviteCallbacks.InviteResultListener) MessageAdapter.listener).setLoading(false);
                }
            }
        } else {
            if (MessageAdapter.listener != null) {
                ((AccountFragment.InviteCallbacks.InviteResultListener) MessageAdapter.listener).setLoading(false);
            }
        }
        // Reached only for an empty body or a null parse result.
        MessageAdapter.showInternalError(anchorView);
    }

    public InviteResponseHandler(long listId, int accepted, String usernameFrom, String emailFrom, long serverId, long groupId, View anchorView, String listName) {
        this.listId = listId;
        this.accepted = accepted;
        this.usernameFrom = usernameFrom;
        this.emailFrom = emailFrom;
        this.serverId = serverId;
        this.groupId = groupId;
        this.anchorView = anchorView;
        this.listName = listName;
    }
}
