/*
 * Volley string request for an invitation action. It sends its fields as form parameters and adds
 * an Authorization header. Volley places the parameters in the body for methods that carry one,
 * such as POST.
 */
package app.adapter;

import com.android.volley.toolbox.StringRequest;
import com.android.volley.Response;

import java.util.HashMap;
import java.util.Map;

public final class InviteActionRequest extends StringRequest {
    public final int dimension;
    public final long timestampMs;
    public final long listId;
    public final long groupId;
    public final int actionCode;
    public final String emailFrom;

    @Override
    public Map<String, String> getHeaders() {
        final HashMap<String, String> hashMap = new HashMap<>();
        // The header value is "Bearer " followed by MessageAdapter.userEmail, read when Volley
        // builds the request, not when this object is constructed.
        hashMap.put("Authorization", "Bearer " + MessageAdapter.userEmail);
        return hashMap;
    }

    public InviteActionRequest(int method, String url, Response.Listener listener, Response.ErrorListener errorListener, int dimension, long timestampMs, long listId, long groupId, int actionCode, String emailFrom) {
        super(method, url, listener, errorListener);
        this.dimension = dimension;
        this.timestampMs = timestampMs;
        this.listId = listId;
        this.groupId = groupId;
        this.actionCode = actionCode;
        this.emailFrom = emailFrom;
    }

    @Override
    public Map<String, String> getParams() {
        // Each number is turned into text with String.valueOf under the key shown beside it.
        final HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("cd", String.valueOf(dimension));
        hashMap.put("iMS", String.valueOf(timestampMs));
        hashMap.put("iLI", String.valueOf(listId));
        hashMap.put("iLG", String.valueOf(groupId));
        hashMap.put("acn", String.valueOf(actionCode));
        // emailFrom is sent only when actionCode is 2; for any other code the "emf" key is absent.
        if (actionCode == 2) {
            hashMap.put("emf", emailFrom);
        }
        return hashMap;
    }
}
