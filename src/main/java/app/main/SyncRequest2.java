package app.main;

import com.android.volley.toolbox.StringRequest;
import com.android.volley.Response;

import com.lantevio.bestbefore.SyncRegisterActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * Request whose parameter map comes from the constructor values and whose header map carries the
 * activity's authToken.
 */
public class SyncRequest2 extends StringRequest {

    public final int category;
    public final long itemId;
    public final long groupId;
    public final long metricSample;
    public final SyncRegisterActivity activity;

    /**
     * The method, uri and both listeners go unchanged to the superclass. The remaining values are
     * read only in getParams.
     */
    public  SyncRequest2 (SyncRegisterActivity referenceActivity, int method, String uri, Response.Listener listener,
                          Response.ErrorListener err_listener, int mCategory, long mItemId,
                          long mGroupId, long mMetricSample) {

        super(method, uri, listener, err_listener);
        activity = referenceActivity;


        category = mCategory;
        itemId = mItemId;
        groupId = mGroupId;
        metricSample = mMetricSample;
    }

    @Override
    public Map<String, String> getParams() {
        HashMap<String, String> params = new HashMap<>();
        params.put("cd", String.valueOf(category));
        params.put("iI", String.valueOf(itemId));
        params.put("iG", String.valueOf(groupId));
        // acn is always sent as "1", whatever the constructor arguments.
        params.put("acn", String.valueOf(1));
        params.put("iMS", String.valueOf(metricSample));
        return params;
    }

    @Override
    public Map<String, String> getHeaders() {
        HashMap<String, String> params = new HashMap<>();
        // authToken is read each time getHeaders runs, not at construction, so the token current at that
        // moment is sent.
        params.put("Authorization", "Bearer " + activity.authToken);
        return params;
    }

}
