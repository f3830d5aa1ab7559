/*
 * Answers AccountManager requests for this account type. Token requests are served from the token
 * already cached on the account. A request to add an account is answered with an intent that opens
 * the sign-in screen. Every feature query is answered with false.
 */
package app.sync;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.lantevio.bestbefore.SyncSignInActivity;

/**
 * The account type's authenticator, run by AuthenticatorService. The sign-in and sign-up screens
 * store the server's token on the account; this hands that token out to the sync adapter.
 */
public class Authenticator extends AbstractAccountAuthenticator {

    public final Context context;

    public Authenticator(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * The token comes from peekAuthToken, which reads only the value cached for this account and
     * token type, so no sign-in or network call happens here. When nothing is cached,
     * KEY_AUTHTOKEN holds null.
     */
    @Override
    public Bundle getAuthToken(AccountAuthenticatorResponse response, Account account, String authTokenType, Bundle options) {
        Bundle result = new Bundle();
        result.putString(AccountManager.KEY_ACCOUNT_NAME, account.name);
        result.putString(AccountManager.KEY_ACCOUNT_TYPE, account.type);
        result.putString(AccountManager.KEY_AUTHTOKEN, AccountManager.get(context).peekAuthToken(account, authTokenType));
        return result;
    }

    /** A new account is added by signing in. */
    @Override
    public Bundle addAccount(AccountAuthenticatorResponse response, String accountType, String authTokenType, String[] requiredFeatures, Bundle options) {
        Bundle result = new Bundle();
        // Returning KEY_INTENT instead of account data makes AccountManager pass back an intent
        // that the caller starts to show the sign-in activity.
        result.putParcelable(AccountManager.KEY_INTENT, new Intent(context, SyncSignInActivity.class));
        return result;
    }

    @Override
    public Bundle editProperties(AccountAuthenticatorResponse response, String accountType) {
        return null;
    }

    @Override
    public Bundle confirmCredentials(AccountAuthenticatorResponse response, Account account, Bundle options) {
        return null;
    }

    @Override
    public String getAuthTokenLabel(String authTokenType) {
        return null;
    }

    @Override
    public Bundle updateCredentials(AccountAuthenticatorResponse response, Account account, String authTokenType, Bundle options) {
        return null;
    }

    @Override
    public Bundle hasFeatures(AccountAuthenticatorResponse response, Account account, String[] features) {
        Bundle result = new Bundle();
        // Reports that no feature is supported, whatever list is asked about.
        result.putBoolean(AccountManager.KEY_BOOLEAN_RESULT, false);
        return result;
    }
}
