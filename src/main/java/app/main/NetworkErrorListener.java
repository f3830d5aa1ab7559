package app.main;

import com.google.android.material.snackbar.Snackbar;
import com.lantevio.bestbefore.R;

public class NetworkErrorListener implements c.a.c.p.a_2 {
    public final AccountFragment owner;

    public NetworkErrorListener(AccountFragment accountFragment) {
        owner = accountFragment;
    }

    /**
     * Tells the owning fragment about the failed request first, then shows the network error
     * message over the content view.
     */
    @Override
    public void a(c.a.c.t error) {
        AccountFragment.onRequestError(owner);
        Snackbar.k(owner.k().findViewById(android.R.id.content),
                owner.C(R.string.network_error), Snackbar.LENGTH_SHORT).m();
    }
}
