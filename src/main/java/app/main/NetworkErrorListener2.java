/*
 * Handles any failed request from the registration screen. It hides the activity's progress
 * indicator and shows a short network-error snackbar, without reading the error's contents.
 */
package app.main;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import com.google.android.material.snackbar.Snackbar;
import com.lantevio.bestbefore.R;
import com.lantevio.bestbefore.SyncRegisterActivity;

public class NetworkErrorListener2 implements Response.ErrorListener {

    public final SyncRegisterActivity activity;

    @Override
    public void onErrorResponse(VolleyError error) {
        SyncRegisterActivity.hideProgress(activity);
        Snackbar.make(activity.findViewById(android.R.id.content),
                activity.getString(R.string.network_error),
                Snackbar.LENGTH_SHORT).show();
    }

    public NetworkErrorListener2(SyncRegisterActivity activity) {
        this.activity = activity;
    }
}
