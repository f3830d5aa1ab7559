/*
 * Closes the dialog when any of its buttons is pressed; the fragment passed to the constructor is
 * not kept.
 */
package app.main;

import app.core.main.AccountFragment;

import android.content.DialogInterface;

public class DismissDialogListener implements DialogInterface.OnClickListener {
    public DismissDialogListener(AccountFragment accountFragment) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
