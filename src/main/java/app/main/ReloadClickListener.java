/*
 * Dismisses the dialog and reloads the users other than the current one from UserDao into the
 * fragment's users list. It then notifies the adapter and shows the list and header, hiding both
 * empty-state views.
 */
package app.main;

import android.content.DialogInterface;
import android.view.View;

import app.data.UserDao;

public class ReloadClickListener implements DialogInterface.OnClickListener {
    public final InviteResponseCallback owner;

    public ReloadClickListener(InviteResponseCallback owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        final UserDao mUsersDAO = new UserDao(owner.fragment.context);
        mUsersDAO.useReadableDatabase();
        // The same list object is cleared and refilled rather than replaced, so the adapter bound
        // to it sees the new rows after notifyDataSetChanged.
        owner.fragment.users.clear();
        owner.fragment.users.addAll(mUsersDAO.getNonCurrentUsers());
        owner.fragment.adapter.notifyDataSetChanged();
        owner.fragment.listView.setVisibility(View.VISIBLE);
        owner.fragment.headerView.setVisibility(View.VISIBLE);
        owner.fragment.emptyView.setVisibility(View.GONE);
        owner.fragment.emptyHintView.setVisibility(View.GONE);
    }
}
