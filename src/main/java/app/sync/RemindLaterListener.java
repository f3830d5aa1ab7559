package app.sync;

import android.content.SharedPreferences;
import android.view.View;

/**
 * "Remind me later": the launch count starts again and the next date is five days from now, so
 * the dialog shows again once both are reached.
 */
public class RemindLaterListener implements View.OnClickListener {
    public final SharedPreferences.Editor editor;

    public RemindLaterListener(SharedPreferences.Editor editor) {
        this.editor = editor;
    }

    @Override
    public void onClick(View v) {
        editor.putLong("launch_count", 0L);
        editor.putLong("date_next_open", System.currentTimeMillis() + 432000000L); // 5 days
        editor.apply();
        RateDialog.dialog.dismiss();
    }
}
