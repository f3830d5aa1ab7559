package app.main;

import com.google.android.material.snackbar.Snackbar;
import com.lantevio.bestbefore.R;
import com.lantevio.bestbefore.SyncRegisterActivity;

public class NetworkErrorListener2 implements c.a.c.p.a_2 {

    public final SyncRegisterActivity activity;

    @Override
    public void a(c.a.c.t error) {
        // Progress is hidden before the snackbar so a failed request does not leave it showing.
        SyncRegisterActivity.hideProgress(activity);
        Snackbar.k(activity.findViewById(android.R.id.content),
                activity.getString(R.string.network_error),
                -1).m();
    }

    public NetworkErrorListener2(SyncRegisterActivity activity) {
        this.activity = activity;
    }
}
