package app.adapter;

import java.util.HashMap;
import java.util.Map;

public class DeleteInviteRequest extends c.a.c.v.i {
    public final DeleteConfirmListener confirmListener;
    public final String authToken;

    public DeleteInviteRequest(DeleteConfirmListener confirmListener,
                        int method, String url,
                        c.a.c.p.b_2<String> listener,
                        c.a.c.p.a_2 errorListener,
                        String authToken) {
        super(method, url, listener, errorListener);
        this.confirmListener = confirmListener;
        this.authToken = authToken;
    }

    @Override
    public Map<String, String> F() {
        Map<String, String> params = new HashMap<>();
        params.put("Authorization: Bearer ", authToken);
        return params;

    }

    /**
     * Body fields are sent only for managers; otherwise the request carries an empty body. diLG is
     * added only when the last invite is being deleted.
     */
    @Override
    public Map<String, String> G() {
        Map<String, String> params = new HashMap<>();
        if (InviteAdapter.canManageInvites) {
            params.put("iLI", String.valueOf(confirmListener.inviteServerId));
            params.put("iLG", String.valueOf(confirmListener.groupId));
            params.put("email", confirmListener.email);
            if (InviteAdapter.deletingLastInvite)
                params.put("diLG", "4");
        }
        return params;
    }
}
