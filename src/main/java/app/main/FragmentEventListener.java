/*
 * Builds the historic screen as a three-tab ViewPager, and each tab's page receives this
 * fragment's arguments. A banner ad is shown unless the stored version preference is 1010.
 * onResume reports the screen to Firebase Analytics. onFragmentEvent reruns onResume on two of the
 * pages, chosen by position, so they can reload. pagerAdapter is created in onCreateView, and
 * onFragmentEvent needs it to exist.
 */
package app.main;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.lantevio.bestbefore.R;

import app.core.main.listeners.ActivityCallback;

import java.util.List;

public class FragmentEventListener extends Fragment implements ActivityCallback {

    public HistoricPagerAdapter pagerAdapter;
    public FirebaseAnalytics analytics;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Any child views the container already holds are removed first. The inflated root is not
        // attached here, because the fragment framework adds the returned view itself.
        container.removeAllViews();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());

        // When the arguments are null an empty Bundle is used, so every tab still receives a non-null
        // argument set.
        Bundle bundle = new Bundle();
        if(getArguments() != null) {
            bundle = getArguments();
        }

        View rootView = inflater.inflate(R.layout.fragment_tabbed_historic, container, false);

        pagerAdapter = new HistoricPagerAdapter(getChildFragmentManager(), bundle);
        ViewPager viewPager = rootView.findViewById(R.id.viewpager);
        // With three pages, a limit of 2 keeps every tab alive at the same time, which onFragmentEvent
        // depends on when it indexes the fragment list.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        TabLayout tabLayout = rootView.findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);

        AdView adView = rootView.findViewById(R.id.ad);
        // A missing key reads as 1807, so ads load unless the stored value is exactly 1010.
        if(prefs.getLong("version", 1807) == 1010){
            adView.setVisibility(View.GONE);
        }else{
            AdRequest adRequest = new AdRequest.Builder().build();

            adView.loadAd(adRequest);
        }

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Any failure while getting analytics or setting the screen is swallowed, so resuming
        // never fails because of it.
        try {
            analytics = FirebaseAnalytics.getInstance(getActivity());
            analytics.setCurrentScreen(getActivity(), "Historic", null);
        } catch (Exception ignored){}
    }

    @Override
    public void onFragmentEvent(int position) {
        // This branch indexes the child fragment manager's list, which is ordered by that manager
        // and is not necessarily in tab order. Position 1 resumes entries 1 and 2, position 2
        // resumes entries 0 and 2, and any other value resumes entries 0 and 1.
        if (position == 1) {
            // If fewer than three page fragments have been added, get(2) in these branches throws
            // IndexOutOfBoundsException.
            List<Fragment> fragments = pagerAdapter.fragmentManager.getFragments();
            Fragment fragment = fragments.get(1);
            fragment.onResume();

            Fragment fragment2 = fragments.get(2);
            fragment2.onResume();
        } else if (position != 2) {
            List<Fragment> fragments = pagerAdapter.fragmentManager.getFragments();
            Fragment fragment = fragments.get(0);
            fragment.onResume();

            Fragment fragment2 = fragments.get(1);
            fragment2.onResume();
        } else {
            List<Fragment> fragments = pagerAdapter.fragmentManager.getFragments();
            Fragment fragment = fragments.get(0);
            fragment.onResume();

            Fragment fragment2 = fragments.get(2);
            fragment2.onResume();
        }
    }

    /**
     * The adapter keeps its FragmentManager so onFragmentEvent can reach the created pages.
     */
    public class HistoricPagerAdapter extends FragmentPagerAdapter {
        /**
         * This is the child fragment manager passed in onCreateView.
         */
        public FragmentManager fragmentManager;
        public Bundle args;

        public HistoricPagerAdapter(FragmentManager fm, Bundle args) {
            super(fm);
            this.fragmentManager = fm;
            this.args = args;
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;
            switch (position) {
                case 0:
                    fragment = new HistoricFragment2();
                    break;
                case 1:
                    fragment = new HistoricFragment();
                    break;
                case 2:
                    fragment = new HistoricFragment3();
                    break;
                default:
                    // Positions outside 0 to 2 return null before setArguments is reached.
                    // getCount keeps the pager from asking for them.
                    return null;
            }
            // All three pages receive the same Bundle instance, not copies.
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    // FragmentEventListener.this is used because getString belongs to the outer
                    // fragment, not to this inner adapter.
                    return FragmentEventListener.this.getString(R.string.tab_all);
                case 1:
                    return FragmentEventListener.this.getString(R.string.tab_consume);
                case 2:
                    return FragmentEventListener.this.getString(R.string.tab_trash);
                default:
                    return null;
            }
        }

        @Override
        public int getCount() {
            // The count must match the cases handled in getItem and getPageTitle.
            return 3;
        }
    }

}
