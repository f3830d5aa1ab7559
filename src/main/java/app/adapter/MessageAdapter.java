package app.adapter;

import android.accounts.AccountManager;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.google.android.material.snackbar.Snackbar;
import com.lantevio.bestbefore.R;
import com.lantevio.bestbefore.models.MessageServer;

import java.util.List;

import app.core.main.AccountFragment;
import app.sync.DataHelper;

/**
 * The invitations received from the server (message code 1: an inventory, 2: a shopping list),
 * each with accept and refuse. The answer goes to updateinvite.php; SignInListener or
 * InviteResponseHandler handle the reply and report to the account screen through the statics.
 */
public class MessageAdapter extends ArrayAdapter<MessageServer> {

    public static Context context;
    /** An AccountFragment.InviteCallbacks.InviteResultListener. */
    public static Object listener;
    /** An AccountFragment.InviteCallbacks.SnackbarDismissListener. */
    public static Object dismissListener;
    public static boolean deleteInProgress;
    /** The bearer token the answers are sent with. */
    public static String userEmail;
    public final View rootView;

    public MessageAdapter(Context context, List<MessageServer> messages, View rootView) {
        super(context, R.layout.list_message, messages);
        this.rootView = rootView;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            view = LayoutInflater.from(getContext()).inflate(R.layout.list_message, parent, false);
        }
        final MessageServer message = getItem(position);
        ((TextView) view.findViewById(R.id.message_text)).setText(message.getCode() == 1
                ? context.getString(R.string.notif_invite_inventory, message.getNameFrom())
                : context.getString(R.string.notif_invite_list_shared, message.getNameFrom(), message.getShpListName()));
        view.findViewById(R.id.message_accept).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                answer(message, 1);
            }
        });
        view.findViewById(R.id.message_refuse).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                answer(message, 2);
            }
        });
        return view;
    }

    /** action 1 accepts, 2 refuses. */
    public final void answer(MessageServer message, int action) {
        ((AccountFragment.InviteCallbacks.InviteResultListener) listener).setLoading(true);
        DataHelper dataHelper = new DataHelper(context);
        userEmail = AccountManager.get(context).peekAuthToken(dataHelper.getAccount(), context.getString(R.string.account_type));
        boolean inventory = message.getCode() == 1;
        Response.Listener responseListener = inventory
                ? new SignInListener(message.getMessageServerId(), action, dataHelper, rootView, message.getNameFrom(), message.getNameFrom())
                : new InviteResponseHandler(message.getMessageServerId(), action, message.getNameFrom(), message.getEmailFrom(),
                message.getListInviteId(), message.getListGroupId(), rootView, message.getShpListName());
        Response.ErrorListener errorListener = inventory ? new SignInErrorListener(rootView) : new ErrorHandler(rootView);
        DataHelper.getRequestQueue(context).add(new InviteActionRequest(Request.Method.POST, context.getString(R.string.server_url) + "updateinvite.php",
                responseListener, errorListener, message.getCode(), message.getMessageServerId(),
                inventory ? message.getInviteId() : message.getListInviteId(),
                inventory ? message.getGroupId() : message.getListGroupId(), action, message.getEmailFrom()));
    }

    public static void showNetworkError(View view) {
        Snackbar.make(view, context.getString(R.string.network_error), Snackbar.LENGTH_SHORT).show();
    }

    public static void showServerError(View view) {
        Snackbar.make(view, context.getString(R.string.internal_server_error), Snackbar.LENGTH_SHORT).show();
    }

    public static void showInternalError(View view) {
        Snackbar.make(view, context.getString(R.string.internal_error), Snackbar.LENGTH_SHORT).show();
    }

    public static void showInvitationDeleted(View view, String name) {
        Snackbar.make(view, context.getString(R.string.invitation_deleted, name), Snackbar.LENGTH_SHORT).show();
    }
}
