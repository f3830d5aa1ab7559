package com.lantevio.bestbefore;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentValues;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import c.a.c.p;
import c.d.e.k;
import c.d.e.y;
import app.main.InviteChoiceListener;
import app.main.SyncLaterListener;
import app.data.ProductDao;
import app.data.UserDao;
import app.sync.DataHelper;

import com.google.android.material.snackbar.Snackbar;
import com.lantevio.bestbefore.models.ResponseSignIn;

/**
 * Handles the register.php reply. On success it creates the account, stores the user, assigns all
 * products to the server user, then either offers pending invites or starts a full sync.
 */
public class SignUpResponseListener implements p.b_2 {

    public final DataHelper dataHelper;
    public final SyncRegisterActivity registerActivity;

    public SignUpResponseListener(SyncRegisterActivity activity, DataHelper dataHelper){
        this.registerActivity = activity;
        this.dataHelper = dataHelper;
    }

    @Override
    public void a(Object result) {
        // An empty reply or a null parse result shows internal_error. Malformed JSON is replaced
        // by an empty ResponseSignIn instead.
        String response = (String) result;
        if (!TextUtils.isEmpty(response)) {
            ResponseSignIn signIn = null;
            k gson = new k();
            try {
                signIn = gson.b(response, ResponseSignIn.class);
            } catch (y e) {
                signIn = new ResponseSignIn();
            }
            if (signIn != null) {
                if (signIn.getSuccess() == 1) {
                    if (!TextUtils.isEmpty(signIn.getToken())) {
                        registerActivity.authToken = signIn.getToken();
                        AccountManager accountmanager = (AccountManager) registerActivity.context.getSystemService(Context.ACCOUNT_SERVICE);
                        // The account is named by the typed email and holds the typed password.
                        // The token is stored with the account type as its token type.
                        Account account = new Account(registerActivity.emailInput.getText().toString()
                                , registerActivity.getString(R.string.account_type));
                        accountmanager.addAccountExplicitly(account, registerActivity.passwordInput.getText().toString(), null);
                        accountmanager.setAuthToken(account, registerActivity.getString(R.string.account_type), registerActivity.authToken);

                        UserDao user = new UserDao(registerActivity.context);
                        user.useWritableDatabase();
                        user.insertUser(registerActivity.nameInput.getText().toString(), registerActivity.emailInput.getText().toString()
                                , signIn.getIdGroup(), signIn.getIdGroup(), signIn.getUserServerId());

                        ProductDao product = new ProductDao(registerActivity.context);
                        product.openWritableDatabase();
                        long userServerId = signIn.getUserServerId();
                        ContentValues values = new ContentValues();
                        values.put("user_srv_id", Long.valueOf(userServerId));
                        // A null where clause updates every product row, so items created before
                        // registering take the new server user id.
                        product.db.update("product", values, null, null);

                        if (!TextUtils.isEmpty(signIn.getMessageServerJson())) {
                            b.b.k.h.a_2 builder = new b.b.k.h.a_2(registerActivity.context);
                            builder.a.d = registerActivity.context.getString(R.string.join_inventory);

                            // Invites arrive joined by "%!%". For example, "a%!%b" gives 2 and the
                            // plural message, while text without the separator gives the singular
                            // one.
                            String[] listsJson = signIn.getMessageServerJson().split("%!%");
                            String message;
                            if (listsJson.length > 1)
                                message = registerActivity.context.getString(R.string.new_inventory_desc_multi
                                        , listsJson.length);
                            else
                                message = registerActivity.context.getString(R.string.new_inventory_desc);

                            builder.a.f = message;
                            builder.d(registerActivity.context.getString(R.string.see)
                                    , new InviteChoiceListener(this, signIn, gson, account));
                            builder.c(registerActivity.context.getString(R.string.later), new SyncLaterListener(this, account));
                            builder.i();
                        } else {
                            // Progress stays visible here; SyncRegisterActivity's receiver hides
                            // it when the sync broadcasts.
                            dataHelper.requestFullSync(account, true, false
                                    , true, registerActivity.syncPeriod, registerActivity.autoSync);
                        }
                    } else
                        Snackbar.k(registerActivity.findViewById(android.R.id.content)
                                , registerActivity.getString(R.string.internal_server_error), Snackbar.LENGTH_SHORT).m();
                    // The event is logged whenever success is 1, even with an empty token. A
                    // missing analytics instance is absorbed by the catch.
                    try {
                        Bundle params = new Bundle();
                        params.putString("method", "app");
                        registerActivity.analytics.a("sign_up", params);
                    } catch (Exception ignored) { }
                } else {
                    SyncRegisterActivity.hideProgress(registerActivity);
                    // Error code 1 means the account exists and 8 means deactivated; every other
                    // code gets the generic message.
                    switch (signIn.getErrorCode()) {
                        case 1:
                            Snackbar.k(registerActivity.findViewById(android.R.id.content)
                                    , registerActivity.getString(R.string.account_exists), Snackbar.LENGTH_SHORT).m();
                            break;
                        case 8:
                            Snackbar.k(registerActivity.findViewById(android.R.id.content)
                                    , registerActivity.getString(R.string.user_deactivated), Snackbar.LENGTH_LONG).m();
                            break;
                        default:
                            Snackbar.k(registerActivity.findViewById(android.R.id.content)
                                    , registerActivity.getString(R.string.internal_server_error), Snackbar.LENGTH_SHORT).m();
                            break;
                    }
                }
            } else
                Snackbar.k(registerActivity.findViewById(android.R.id.content)
                        , registerActivity.getString(R.string.internal_error), Snackbar.LENGTH_SHORT).m();
        } else
            Snackbar.k(registerActivity.findViewById(android.R.id.content)
                    , registerActivity.getString(R.string.internal_error), Snackbar.LENGTH_SHORT).m();
    }
}
