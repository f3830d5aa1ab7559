/*
 * Closes the add-product dialog without saving anything. It finishes the activity with RESULT_OK,
 * a "syncData" extra set to true and the same back animation as the confirm path.
 */
package app.main;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import com.lantevio.bestbefore.R;

public class CloseAddProductListener implements DialogInterface.OnClickListener {

    public final ShoppingListCallback dialogState;

    public CloseAddProductListener(ShoppingListCallback dialogState) {
        this.dialogState = dialogState;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialogState.listener.owner.activity.alertDialog.dismiss();
        Intent goBack = new Intent();
        goBack.putExtra("syncData",true);
        // The result is set before finish() so that the caller receives it.
        dialogState.listener.owner.activity.setResult(Activity.RESULT_OK, goBack);
        dialogState.listener.owner.activity.finish();
        dialogState.listener.owner.activity.overridePendingTransition(R.anim.activity_prev_in, R.anim.activity_prev_out);
    }
}
