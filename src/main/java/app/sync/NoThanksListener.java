/*
 * Stores the dontshowagain flag through the given editor, then dismisses the static
 * RateDialog.dialog, which must already be set when the button is clicked.
 */
package app.sync;

import android.content.SharedPreferences;
import android.view.View;

/**
 * "No, thanks": the dialog is not shown again.
 */
public class NoThanksListener implements View.OnClickListener {
    public final SharedPreferences.Editor editor;

    public NoThanksListener(SharedPreferences.Editor editor) {
        this.editor = editor;
    }

    @Override
    public void onClick(View v) {
        editor.putBoolean("dontshowagain", true);
        editor.apply();
        RateDialog.dialog.dismiss();
    }
}
