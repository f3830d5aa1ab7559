package app.main;

import com.google.android.material.snackbar.Snackbar;
import com.lantevio.bestbefore.R;

public class NetworkErrorCallback implements c.a.c.p.a_2 {
    public final AccountFragment fragment;

    public NetworkErrorCallback(AccountFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void a(c.a.c.t error) {
        AccountFragment.hideLoading(fragment);
        Snackbar.k(
                fragment.k().findViewById(android.R.id.content),
                fragment.C(R.string.network_error),
                -1
        ).m();
    }
}
