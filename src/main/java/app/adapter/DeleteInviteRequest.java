/*
 * A Volley string request that deletes an invite. It adds a Bearer authorization header and sends
 * the invite's server id, group id and email as form parameters, all taken from the confirming
 * listener.
 */
package app.adapter;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

public class DeleteInviteRequest extends StringRequest {
    public final DeleteConfirmListener confirmListener;
    public final String authToken;

    public DeleteInviteRequest(DeleteConfirmListener confirmListener,
                        int method, String url,
                        Response.Listener<String> listener,
                        Response.ErrorListener errorListener,
                        String authToken) {
        super(method, url, listener, errorListener);
        this.confirmListener = confirmListener;
        this.authToken = authToken;
    }

    @Override
    public Map<String, String> getHeaders() {
        Map<String, String> params = new HashMap<>();
        // The token is concatenated as is, so whatever peekAuthToken returned ends up in the
        // header.
        params.put("Authorization", "Bearer " + authToken);
        return params;

    }

    @Override
    public Map<String, String> getParams() {
        Map<String, String> params = new HashMap<>();
        // Parameters are sent only while the adapter's static canManageInvites flag is set;
        // otherwise the body is empty.
        if (InviteAdapter.canManageInvites) {
            params.put("iLI", String.valueOf(confirmListener.inviteServerId));
            params.put("iLG", String.valueOf(confirmListener.groupId));
            params.put("email", confirmListener.email);
            // diLG is added only when showDeleteDialog marked this as the last listed invite.
            if (InviteAdapter.deletingLastInvite)
                params.put("diLG", "4");
        }
        return params;
    }
}
