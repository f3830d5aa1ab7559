/*
 * Hosts the four product tabs in a ViewPager with a tab strip, a banner ad and a sort and group
 * options menu. onCreate loads the default SharedPreferences, which onCreateView, the page-change
 * callback and the menu all read, so it must run first. onCreateView packs categories, locations
 * and units into one ObjUtilList inside the arguments Bundle shared by every page. Flags
 * updateTabOne to updateTabFour, with the last position in "tabPositionOld", decide whether a page
 * is reloaded when the user moves to a neighbouring tab.
 */
package app.main;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Parcel;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.sync.DataHelper;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.lantevio.bestbefore.R;
import com.lantevio.bestbefore.models.ObjUtilList;

import java.util.List;

public class ProductTabsFragment extends Fragment {

    /**
     * Set in onCreate and null until then.
     */
    public SharedPreferences preferences;
    /**
     * Kept so that the page-change callback can reach the child fragment manager.
     */
    public TabsPagerAdapter pagerAdapter;
    /**
     * Assigned in onResume, and left null if getInstance throws.
     */
    public FirebaseAnalytics analytics = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                  Bundle savedInstanceState) {
        // Views already held by the container are cleared before this layout is inflated.
        container.removeAllViews();
        DataHelper dataHelper = new DataHelper(getActivity());
        FragmentActivity activity = getActivity();
        // The parcel only serves to construct an empty ObjUtilList and is recycled at once. The
        // lists are filled afterwards through setters.
        Parcel parcel = Parcel.obtain();
        ObjUtilList objUtilList = new ObjUtilList(parcel);
        parcel.recycle();
        // Each list is loaded through DataHelper using the shared preferences.
        objUtilList.setCategory(dataHelper.getCategories(activity, preferences));
        objUtilList.setLocation(dataHelper.getLocations(activity, preferences));
        objUtilList.setUnit(dataHelper.getUnits(activity, preferences));
        Bundle args = new Bundle();
        // When arguments exist, that same Bundle is reused and gains the "ObjUtilList" entry.
        // Otherwise the new Bundle is used.
        Bundle arguments = getArguments();
        if (arguments != null) {
            args = arguments;
        }
        args.putParcelable("ObjUtilList", objUtilList);
        View view = inflater.inflate(
                R.layout.fragment_tabbed, container,
                false);
        // The pages are nested in this fragment, so they use its child fragment manager.
        pagerAdapter = new TabsPagerAdapter(getChildFragmentManager(), args);
        ViewPager pager = view.findViewById(R.id.viewpager);
        // With four pages, a limit of 3 keeps every page within three positions alive, which
        // covers all of them.
        pager.setOffscreenPageLimit(3);
        pager.setAdapter(pagerAdapter);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int position) {
            }

            @Override
            public void onPageSelected(int position) {
                SharedPreferences.Editor editor = preferences.edit();
                // position is used directly as the index into this list, on the assumption that
                // the entry is the page at that position.
                List<Fragment> fragments = pagerAdapter.fragmentManager.getFragments();
                int tabOldPosition = preferences.getInt("tabPositionOld", 0);
                int updateTabOne = preferences.getInt("updateTabOne", 0);
                int updateTabTwo = preferences.getInt("updateTabTwo", 0);
                int updateTabThree = preferences.getInt("updateTabThree", 0);
                int updateTabFour = preferences.getInt("updateTabFour", 0);
                // Only moves between neighbouring tabs are handled: 0→1, 1→2, 2→3, 3→2, 2→1 and
                // 1→0. For each move, a flag of 1 for the target page is reset to 0 and that
                // page's onResume is called to reload it. For example, going from tab 1 to tab 2
                // with updateTabThree at 1 clears it and refreshes page 2. Jumps such as 0→3 or
                // 2→0 refresh nothing.
                if (tabOldPosition == 0 && position == 1) {
                    if (updateTabTwo == 1) {
                        editor.putInt("updateTabTwo", 0);
                        fragments.get(position).onResume();
                    }
                } else {
                    if (tabOldPosition == 1 && position == 2) {
                        if (updateTabThree == 1) {
                            editor.putInt("updateTabThree", 0);
                            fragments.get(position).onResume();
                        }
                    } else {
                        if (tabOldPosition == 2 && position == 3) {
                            if (updateTabFour == 1) {
                                editor.putInt("updateTabFour", 0);
                                fragments.get(position).onResume();
                            }
                        } else {
                            if (tabOldPosition == 3 && position == 2) {
                                if (updateTabThree == 1) {
                                    editor.putInt("updateTabThree", 0);
                                    fragments.get(position).onResume();
                                }
                            } else {
                                if (tabOldPosition == 2 && position == 1) {
                                    if (updateTabTwo == 1) {
                                        editor.putInt("updateTabTwo", 0);
                                        fragments.get(position).onResume();
                                    }
                                } else {
                                    if (tabOldPosition == 1 && position == 0) {
                                        if (updateTabOne == 1) {
                                            editor.putInt("updateTabOne", 0);
                                            fragments.get(position).onResume();
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                // Written on every selection, including unhandled jumps, so the next comparison
                // starts from this page. apply() saves it asynchronously together with any flag
                // reset.
                editor.putInt("tabPositionOld", position);
                editor.apply();
            }
        });
        TabLayout tabLayout = view.findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(pager);
        // show banner Ad
        AdView mAdView = view.findViewById(R.id.ad);
        // With no stored "version", the default 1807 applies and the ad loads. Only a stored 1010
        // hides the ad view.
        long savedVersion = preferences.getLong("version", 1807);
        if (savedVersion == 1010) {
            mAdView.setVisibility(View.GONE);
        } else {
            AdRequest.Builder builder = new AdRequest.Builder();
            AdRequest adRequest = builder.build();
            mAdView.loadAd(adRequest);
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // Failures while setting up analytics are swallowed, so resuming the screen is not
            // interrupted.
            analytics = FirebaseAnalytics.getInstance(getActivity());
            analytics.setCurrentScreen(getActivity(), "Products", null);
        } catch (Exception e) {
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu is not called for this fragment.
        setHasOptionsMenu(true);
        preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_product, menu);
        // Defaults are 2 for sort (sort_buying) and 1 for grouping (group_none). Values outside
        // 1–4 or 1–3 leave no item in that group checked.
        int productSort = preferences.getInt("productSort", 2);
        int productGroup = preferences.getInt("productGroup", 1);
        switch (productSort) {
            case 1:
                menu.findItem(R.id.sort_alpha).setChecked(true);
                break;
            case 2:
                menu.findItem(R.id.sort_buying).setChecked(true);
                break;
            case 3:
                menu.findItem(R.id.sort_expiry).setChecked(true);
                break;
            case 4:
                menu.findItem(R.id.sort_qty).setChecked(true);
                break;
        }
        switch (productGroup) {
            case 1:
                menu.findItem(R.id.group_none).setChecked(true);
                break;
            case 2:
                menu.findItem(R.id.group_category).setChecked(true);
                break;
            case 3:
                menu.findItem(R.id.group_location).setChecked(true);
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Toggles the tapped item's check mark. Returning false reports the selection as not
        // consumed here.
        if (item.isChecked()) {
            item.setChecked(false);
        } else {
            item.setChecked(true);
        }

        return false;
    }

    /**
     * Supplies the four pages. Position order must match the titles in getPageTitle and the positions tested
     * in the page-change callback.
     */
    public class TabsPagerAdapter extends FragmentPagerAdapter {
        /**
         * The same manager that is passed to super, exposed for the page-change callback.
         */
        public FragmentManager fragmentManager;
        /**
         * This one Bundle instance is given to every page through setArguments.
         */
        public Bundle arguments;

        public TabsPagerAdapter(FragmentManager fm, Bundle arguments) {
            super(fm);
            fragmentManager = fm;
            this.arguments = arguments;
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment;

            switch (position) {
                case 0:
                    fragment = new ProductListFragment2();
                    break;
                case 1:
                    fragment = new ProductFragment();
                    break;
                case 2:
                    fragment = new ProductsFragment();
                    break;
                case 3:
                    fragment = new ProductListFragment();
                    break;
                default:
                    // Positions past 3 yield no fragment.
                    return null;
            }
            fragment.setArguments(arguments);
            return fragment;
        }

        @Override
        public int getCount() {
            // Must equal the number of cases handled in getItem and getPageTitle.
            return 4;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // This is a placeholder: every valid position overwrites it, and any other position
            // returns null.
            int title = R.string.tab_open;
            switch (position) {
                case 0:
                    title = R.string.tab_all;
                    break;
                case 1:
                    title = R.string.tab_ready;
                    break;
                case 2:
                    title = R.string.tab_open;
                    break;
                case 3:
                    title = R.string.tab_expire;
                    break;
                default:
                    return null;
            }
            return ProductTabsFragment.this.getString(title);
        }
    }
}
