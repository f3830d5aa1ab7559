/*
 * Dialog button handler whose only action is to dismiss the dialog that reported the click,
 * leaving every other piece of state untouched.
 */
package app.main;

import android.content.DialogInterface;

import com.lantevio.bestbefore.AddShoppingActivity.InviteDialogListener;

public class AlreadySentListener implements DialogInterface.OnClickListener {
    public AlreadySentListener(InviteDialogListener inviteDialogListener) {
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
    }
}
