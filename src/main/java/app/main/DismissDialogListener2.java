/*
 * Closes the dialog whose button was pressed. The state passed to the constructor is not stored.
 */
package app.main;

import android.content.DialogInterface;

import com.lantevio.bestbefore.SyncSignInActivity.SyncSignInDialogState;

public class DismissDialogListener2 implements DialogInterface.OnClickListener {

    public DismissDialogListener2(SyncSignInDialogState syncSignInDialogState) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
