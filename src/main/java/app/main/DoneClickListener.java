/*
 * Handles the confirming button of the invite dialog on the shopping screen. It closes the dialog
 * and hides the keyboard. It reloads the shared invite list for the activity's shopping list from
 * the local database, leaving out the current user's own email. It then flags the activity as
 * ready to save.
 */
package app.main;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import app.data.ListInviteDao;
import com.lantevio.bestbefore.AddShoppingActivity;
import com.lantevio.bestbefore.AddShoppingActivity.InviteDialogListener;

public class DoneClickListener implements DialogInterface.OnClickListener {
    public final InviteDialogListener owner;

    public DoneClickListener(InviteDialogListener owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
        InputMethodManager imm = (InputMethodManager) owner.activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is hidden using the window token of the invite list layout, so that view
        // must already be attached to a window.
        imm.hideSoftInputFromWindow(owner.activity.viewListLayout.getWindowToken(), 0);
        ListInviteDao listInviteTable = new ListInviteDao(owner.activity.context);
        listInviteTable.openWritable();
        // The invites list is static and shared through AddShoppingActivity, so it is cleared
        // before the reload; without this, each click would append duplicates.
        AddShoppingActivity.invites.clear();
        AddShoppingActivity.invites.addAll(listInviteTable.getByShoppingExcludingEmail(owner.activity.shoppingId, owner.activity.currentUser.getEmail()));
        // The adapter is notified after the list has been replaced, so the visible rows match the
        // new contents.
        owner.activity.adapter.notifyDataSetChanged();
        // The layout is only ever shown here and never hidden, so an empty result leaves its
        // previous visibility in place.
        if (AddShoppingActivity.invites.size() > 0) {
            owner.activity.viewListLayout.setVisibility(View.VISIBLE);
        }
        owner.activity.mode = "yes";
        owner.activity.originalName = owner.activity.name;
        owner.activity.readyToSave = true;
    }
}
