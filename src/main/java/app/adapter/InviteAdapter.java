/*
 * Shows the members invited to a shared list in a RecyclerView. Users who can manage invites can
 * also share an invitation text or delete an invite. The invites, list and sender names, manage
 * flag, action listener and deletingLastInvite are static, so each constructor call overwrites
 * them and the delete request classes read them directly. Deletion flows from a click or long
 * press to showDeleteDialog, then to DeleteConfirmListener and DeleteInviteRequest, and finally to
 * the response or error listener.
 */
package app.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.data.ListInviteDao;
import app.sync.ItemTouchViewHolder;
import common.helpers.ContentValuesFactory;

import com.lantevio.bestbefore.R;
import com.lantevio.bestbefore.models.ListInvite;

import java.util.ArrayList;
import java.util.List;

public class InviteAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    /**
     * Shared by every adapter instance and by the holders' click handlers, which index it with the
     * holder's adapter position.
     */
    public static List<ListInvite> invites = new ArrayList<>();
    public static String shareListName;
    public static String shareSenderName;
    public static boolean canManageInvites;
    /**
     * Assigned outside this adapter; the delete listeners cast it to ShoppingActionListener and
     * send it numeric action codes.
     */
    public static InviteActionListener actionListener;
    public Context context;
    /**
     * Set by showDeleteDialog and read later by DeleteInviteRequest and DeleteResponseListener,
     * after the dialog has closed.
     */
    public static boolean deletingLastInvite = false;

    /**
     * Declares no methods; the object stored in actionListener must also be a
     * ShoppingActionListener, or the casts in the delete listeners fail.
     */
    public interface InviteActionListener {
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        InviteViewHolder inviteViewHolder = (InviteViewHolder) holder;
        inviteViewHolder.emailView.setText(invites.get(position).getEmail());
        // Managers see the share button only for invites without a name, with the share_invite
        // prompt shown as the name. An invite with an email but no name therefore shows the prompt
        // and the button.
        if (canManageInvites) {
            if (!TextUtils.isEmpty(invites.get(position).getName())) {
                inviteViewHolder.nameView.setText(invites.get(position).getName());
                inviteViewHolder.shareButton.setVisibility(View.GONE);
            } else {
                inviteViewHolder.shareButton.setVisibility(View.VISIBLE);
                inviteViewHolder.nameView.setText(context.getString(R.string.share_invite));
            }
        } else {
            // Other users never see the share button, and an unnamed invite reads not_connected.
            inviteViewHolder.shareButton.setVisibility(View.GONE);
            if (!TextUtils.isEmpty(invites.get(position).getName())) {
                inviteViewHolder.nameView.setText(invites.get(position).getName());
            } else {
                inviteViewHolder.nameView.setText(context.getString(R.string.not_connected));
            }
        }

    }

    @Override
    public int getItemCount() {
        return invites.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
                                              int viewType) {
        // The holder gets the adapter's context, which it later uses to start activities and build
        // dialogs.
        final View view = ContentValuesFactory.inflateLayout(parent, R.layout.list_invite_shopping, parent, false);
        return new InviteViewHolder(view, context);
    }

    /**
     * Holds one invite row. Click handlers are wired only if canManageInvites was true when the
     * holder was created, so rows built before a later change of the flag keep their old wiring.
     */
    public static class InviteViewHolder extends RecyclerView.ViewHolder implements ItemTouchViewHolder, View.OnClickListener, View.OnLongClickListener {
        public final TextView nameView;
        public final TextView emailView;
        public final ImageView shareButton;
        public final ImageView deleteButton;
        public CardView cardView;
        public Context context;

        public InviteViewHolder(View itemView, Context context) {
            super(itemView);
            this.context = context;
            cardView = itemView.findViewById(R.id.cv);
            nameView = itemView.findViewById(R.id.invite_name);
            emailView = itemView.findViewById(R.id.invite_email);
            TextView lastSyncView = itemView.findViewById(R.id.invite_last_sync);
            shareButton = itemView.findViewById(R.id.share);
            deleteButton = itemView.findViewById(R.id.delete);
            if (canManageInvites) {
                deleteButton.setVisibility(View.VISIBLE);
                shareButton.setOnClickListener(this);
                deleteButton.setOnClickListener(this);
                cardView.setOnLongClickListener(this);
            } else {
                deleteButton.setVisibility((View.GONE));
            }
        }


        @Override
        public void onClick(View view) {
            // Both cases look up the invite at the holder's current adapter position in the static
            // list.
            switch (view.getId()) {
                case R.id.share:
                    Intent sendIntent = new Intent();
                    sendIntent.setAction(Intent.ACTION_SEND);
                    // Fills invitation_message with the list name, the sender name and the
                    // invitee's email, then offers the text through a share chooser.
                    sendIntent.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.invitation_message,
                            shareListName, shareSenderName, invites.get(getAdapterPosition()).getEmail()
                    ));
                    sendIntent.setType("text/plain");
                    context.startActivity(Intent.createChooser(sendIntent, context.getString(R.string.share)));
                    break;
                case R.id.delete:
                    showDeleteDialog(view, invites.get(getAdapterPosition()).getName(), invites.get(getAdapterPosition()).getEmail(), invites.get(getAdapterPosition()).
                            getInviteServerId(), invites.get(getAdapterPosition()).getGroupId());
            }
        }

        @Override
        public boolean onLongClick(View view) {
            switch (view.getId()) {
                case R.id.cv:
                    showDeleteDialog(view, invites.get(getAdapterPosition()).getName(), invites.get(getAdapterPosition()).getEmail(), invites.get(getAdapterPosition()).
                            getInviteServerId(), invites.get(getAdapterPosition()).getGroupId());
            }
            // Returns false, so the long press is not reported as consumed.
            return false;
        }

        public final void showDeleteDialog(View view, String name, String email, long inviteServerId, long groupId) {
            String name_email;
            // Label example: name X with email Y gives "X (Y)"; an empty or null name gives just
            // Y.
            if (TextUtils.isEmpty(name)) {
                name_email = email;
            } else {
                name_email = name + " (" + email + ")";
            }
            AlertDialog.Builder ad = new AlertDialog.Builder(context);
            ListInviteDao listInviteDao = new ListInviteDao(context);
            listInviteDao.openWritable();
            // Cleared first so a value left by an earlier dialog does not carry into this
            // deletion.
            deletingLastInvite = false;
            // title and message of the dialog
            if (invites.size() > 1) {
                ad.setTitle(ContentValuesFactory.appendResourceString(context, R.string.delete, new StringBuilder(), " ?"));
                ad.setMessage(context.getString(R.string.delete_user, name_email));
            } else {
                // With one invite or fewer listed, a warning is shown and deletingLastInvite is
                // set. The request then sends diLG, and a successful response reports code 4.
                ad.setTitle(context.getString(R.string.warning));
                ad.setMessage(context.getString(R.string.delete_last_invite));
                deletingLastInvite = true;
            }
            // The confirm listener captures this holder, the clicked view used to anchor
            // snackbars, and the invite's identifiers.
            ad.setPositiveButton(context.getString(R.string.delete), new DeleteConfirmListener(this, inviteServerId, view, name_email, groupId, email));
            // Cancel only closes the dialog.
            ad.setNegativeButton(context.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {

                }
            });
            ad.show();
        }

        @Override
        public void onItemClear() {
            // Clears the highlight when the gesture ends; a color of 0 is fully transparent.
            itemView.setBackgroundColor(0);
        }

        @Override
        public void onItemSelected() {
            // Highlights the row with the accent color while it is selected for a touch gesture.
            itemView.setBackgroundColor(ContextCompat.getColor(context, R.color.accent));
        }
    }

    public InviteAdapter(List<ListInvite> invites, String listName, String senderName,
                         boolean canManage,
                         Context context) {
        // Writes the static fields through this, so the most recently constructed InviteAdapter's
        // values apply to all of them.
        this.invites = invites;
        this.context = context;
        this.shareListName = listName;
        this.shareSenderName = senderName;
        this.canManageInvites = canManage;
    }
}
