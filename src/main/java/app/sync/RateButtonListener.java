/*
 * Handles the Rate button. It stores the "dontshowagain" flag so the dialog stays hidden, opens
 * the store page built from this app's package name, and closes the dialog held in
 * RateDialog.dialog, which must be set before the click.
 */
package app.sync;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;

/**
 * "Rate": the dialog is not shown again, and the app's store page opens.
 */
public class RateButtonListener implements View.OnClickListener {
    public final SharedPreferences.Editor editor;
    public final Context context;

    public RateButtonListener(SharedPreferences.Editor editor, Context context) {
        this.editor = editor;
        this.context = context;
    }

    @Override
    public void onClick(View v) {
        editor.putBoolean("dontshowagain", true);
        // apply writes the flag in the background, so the dialog is closed without waiting for the
        // disk.
        editor.apply();
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + context.getPackageName())));
        RateDialog.dialog.dismiss();
    }
}
