/*
 * Once the host activity is created, a new SettingsFragment is swapped into the R.id.frame
 * container. This goes through the activity's fragment manager, not this fragment's child manager.
 */
package app.main;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.lantevio.bestbefore.R;

public class ContainerFragment extends Fragment {

    public ContainerFragment() {
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Each call builds and commits a fresh instance, replacing whatever that container
        // currently holds.
        SettingsFragment settingsFragment = new SettingsFragment();
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.frame, settingsFragment);
        fragmentTransaction.commit();
    }
}
