/*
 * Dialog button listener that only dismisses its dialog; the constructor accepts an argument but
 * does not store it.
 */
package app.main;

import android.content.DialogInterface;

import com.lantevio.bestbefore.AddShoppingActivity;

public class DismissClickListener implements DialogInterface.OnClickListener {

    public DismissClickListener(AddShoppingActivity.InviteDialogListener activity) {
        super();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
