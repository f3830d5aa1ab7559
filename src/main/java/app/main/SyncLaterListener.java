/*
 * Requests a full sync for the account through the DataHelper held by syncState, using the
 * activity's sync period and auto-sync setting. With a null account the click does nothing.
 */
package app.main;

import android.accounts.Account;
import android.content.DialogInterface;

import com.lantevio.bestbefore.SyncRegisterActivity.SignUpResponseListener;

public class SyncLaterListener implements DialogInterface.OnClickListener {

    public final SignUpResponseListener syncState;
    public final Account account;

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (account != null) {
            syncState.dataHelper.requestFullSync(account, true, false, true,
                    syncState.activity.syncPeriod, syncState.activity.autoSync);
        }
    }

    public SyncLaterListener(SignUpResponseListener syncState, Account account) {
        this.syncState = syncState;
        this.account = account;
    }
}
