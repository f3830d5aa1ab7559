package app.main;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.lantevio.bestbefore.R;

public class ContainerFragment extends Fragment {

    public ContainerFragment() {
    }

    @Override
    public void J(Bundle savedInstanceState) {
        super.J(savedInstanceState);
        F = true;
        // Each call builds a new SettingsFragment and commits it in a transaction for R.id.frame.
        SettingsFragment settingsFragment = new SettingsFragment();
        b.l.a.k fragmentManager = (b.l.a.k) k().q();
        b.l.a.s fragmentTransaction = new b.l.a.a_2(fragmentManager);
        fragmentTransaction.g(R.id.frame, settingsFragment);
        fragmentTransaction.c();
    }
}
