/*
 * Shows the stored presets ordered by name, grouped by category or grouped by location, filtered
 * from a search view and, when arguments are given, refreshed by pulling down. onCreate sets
 * context and analytics, onCreateView builds the views and may register syncReceiver, and onResume
 * loads the id lookups off the main thread before building the adapter on it. Sync results and
 * sort menu picks rebuild the adapter with the same three builders, each refilling the static
 * presets list from PresetDao and wrapping it with listData and the id maps. The chosen order is
 * kept in the "presetSort" preference.
 */
package app.main;

import android.accounts.Account;
import android.app.SearchManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.SearchView;
import androidx.collection.LongSparseArray;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.lantevio.bestbefore.AddPresetActivity;
import com.lantevio.bestbefore.R;
import com.lantevio.bestbefore.models.CategoryList;
import com.lantevio.bestbefore.models.LocationList;
import com.lantevio.bestbefore.models.ObjUtilList;
import com.lantevio.bestbefore.models.PresetList;
import com.lantevio.bestbefore.tools.GlideApp;

import app.adapter.PresetAdapter;
import app.data.PresetDao;
import app.sync.DataHelper;
import common.helpers.ContentValuesFactory;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class PresetFragment extends Fragment {

    /**
     * Static and shared by all instances; onCreateView gives it a new list and every builder
     * clears and refills it in place.
     */
    public static List<PresetList> presets;
    public PresetAdapter adapter;
    public Context context;
    public SwipeRefreshLayout swipeRefresh;
    public SharedPreferences prefs;
    public Account account;
    public DataHelper dataLoader;
    public ObjUtilList listData;
    /**
     * Each of the three id maps takes an id to that row's index in the matching list in listData;
     * each load replaces the maps rather than editing them.
     */
    public LongSparseArray<Integer> categoryIds;
    public FirebaseAnalytics analytics;
    public RecyclerView recyclerView;
    /**
     * True only when onCreateView had arguments and registered syncReceiver, so onDestroy
     * unregisters only a receiver that was registered.
     */
    public boolean receiverRegistered;
    /**
     * 1 orders by name, 2 groups by category, 3 groups by location; any other value matches no
     * case, so the switches leave the adapter as it was.
     */
    public int sortMode;
    public LongSparseArray<Integer> locationIds;
    public LongSparseArray<Integer> unitIds;
    public View rootView;
    public Parcelable scrollState;
    /**
     * Set when the options menu is built; until then onResume has nothing to collapse.
     */
    public MenuItem searchItem;
    /**
     * Any intent received here stops the refresh spinner, whatever its status. Status 1 reloads
     * the id lookups and rebuilds the adapter for the current sortMode. Status 2 shows a network
     * error only when isAdded() is true. Other statuses change nothing else.
     */
    public final BroadcastReceiver syncReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Intents with another action skip straight to stopping the spinner.
            if (intent.getAction().equals("ACTION")) {
                int status = intent.getExtras().getInt("SYNCING_STATUS");
                if (status == 1) {
                    // Reloads listData from DataHelper; the maps built below index into this new
                    // data.
                    listData = dataLoader.getObjUtilList(context, prefs);
                    // map each id to its position in the list
                    categoryIds = new LongSparseArray();
                    // The loop body is empty: the update expression stores the category's id with
                    // index i through putAndAdvance and continues from the index it returns.
                    for (int i = 0; i < listData.getCategory().size(); i = ContentValuesFactory.putAndAdvance(i, categoryIds, listData.getCategory().get(i).getIdCategory(), i, 1)) {
                    }
                    locationIds = new LongSparseArray();
                    for (int i = 0; i < listData.getLocation().size(); i = ContentValuesFactory.putAndAdvance(i, locationIds, listData.getLocation().get(i).getIdLocation(), i, 1)) {
                    }
                    unitIds = new LongSparseArray();
                    for (int i = 0; i < listData.getUnit().size(); i = ContentValuesFactory.putAndAdvance(i, unitIds, listData.getUnit().get(i).getIdUnit(), i, 1)) {
                    }

                    // No default branch, so with sortMode outside 1 to 3 the old adapter is set
                    // again.
                    switch (sortMode) {
                        case 1:
                            adapter = buildAlphabeticalAdapter();
                            break;
                        case 2:
                            adapter = buildCategoryAdapter();
                            break;
                        case 3:
                            adapter = buildLocationAdapter();
                            break;
                    }
                    // The rebuilt adapter replaces the one on screen, so the synced list is shown.
                    recyclerView.setAdapter(adapter);
                }
                else {
                    if (status == 2) {if (isAdded()) Snackbar.make(rootView.findViewById(R.id.rel_lay), getString(R.string.network_error), Snackbar.LENGTH_SHORT).show();}
                }
            }

            swipeRefresh.setRefreshing(false);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Drops any views already in the container before this layout is inflated.
        container.removeAllViews();

        // Inflate the layout for this fragment
        rootView = inflater.inflate(
                R.layout.fragment_preset, container, false);

        swipeRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh);
        swipeRefresh.setColorSchemeResources(R.color.primary, R.color.accent);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);

        // context comes from onCreate, which runs before this method.
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        dataLoader = new DataHelper(context);

        // use a linear layout manager
        LinearLayoutManager llm = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(llm);
        recyclerView.setClickable(true);

        // A new list each time the view is built; the builders fill it.
        presets = new ArrayList<>();

        // check if arguments were passed
        if (getArguments() != null) {
            // The account is kept for requestSync in the refresh listener.
            account = (Account)getArguments().getParcelable("mAccount");
            // The receiver is registered on the activity context and unregistered only in
            // onDestroy.
            receiverRegistered = true;

            //start the broadcast listener
            context.registerReceiver(syncReceiver, new IntentFilter("ACTION"));
        }
        else {
            //without arguments, disable refresh
            receiverRegistered = false;
            swipeRefresh.setRefreshing(false);
            // Disabled so pulling cannot start a refresh when no arguments were given.
            swipeRefresh.setEnabled(false);
        }

        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                //Make sure you have an active data connection before trying to show refresher
                ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
                // A network that is still connecting counts as connected.
                boolean isConnected = activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();

                if (isConnected) {
                    // The spinner keeps turning until syncReceiver receives an "ACTION" broadcast.
                    dataLoader.requestSync(account, true);
                } else {
                    // No sync was requested, so the spinner is stopped here and the error shown at
                    // once.
                    swipeRefresh.setRefreshing(false);
                    if (isAdded()) Snackbar.make(rootView.findViewById(R.id.rel_lay), getString(R.string.network_error), Snackbar.LENGTH_SHORT).show();
                }
            }
        });

        AdView adView = (AdView) rootView.findViewById(R.id.ad);
        // A missing "version" reads as 1807 and loads an ad; only 1010 hides the banner.
        long version = prefs.getLong("version", 1807L);
        if (version == 1010L){
            adView.setVisibility(View.GONE);
        }
        else {
            AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
            adView.loadAd(adRequestBuilder.build());
        }

        FloatingActionButton fab = (FloatingActionButton) rootView.findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, AddPresetActivity.class);
                // Started from the activity with request code 25, so the result goes to the
                // activity's onActivityResult; the transition override applies the custom enter
                // and exit animations.
                getActivity().startActivityForResult(intent, 25);
                getActivity().overridePendingTransition(R.anim.activity_next_in, R.anim.activity_next_out);
            }

        });

        return rootView;

    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        if (receiverRegistered) {
            context.unregisterReceiver(syncReceiver);
        }
    }

    @Override
    public void onPause(){
        // Saved on every pause so the reload in onResume can put the list back at the same scroll
        // position.
        super.onPause();
        // save RecyclerView state
        scrollState = recyclerView.getLayoutManager().onSaveInstanceState();
    }

    @Override
    public void onResume(){
        super.onResume();
        // Collapses an expanded search view before the list is reloaded.
        if (searchItem != null) searchItem.collapseActionView();
        // Loading runs on the thread pool. The lookups are read in the background; the adapter is
        // built and attached in onPostExecute.
        new LoadPresetsTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed for onCreateOptionsMenu to be called, and with it the sort menu and search view.
        setHasOptionsMenu(true);
        context = getActivity();

        //Obtain the FirebaseAnalytics instance.
        try {
            // Any failure getting analytics or setting the screen name is ignored and the screen
            // still opens.
            analytics = FirebaseAnalytics.getInstance(context);
            analytics.setCurrentScreen(getActivity(), "Preset", null);
        } catch (Exception e){

        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        menuInflater.inflate(R.menu.menu_preset, menu);

        // Reread here so the checked menu item matches the stored sort, default 2 (category).
        sortMode = prefs.getInt("presetSort", 2);
        switch (sortMode) {
            case 1:
                menu.findItem(R.id.sort_alphaname).setChecked(true);
                break;
            case 2:
                menu.findItem(R.id.sort_category).setChecked(true);
                break;
            case 3:
                menu.findItem(R.id.sort_location).setChecked(true);
                break;
        }

        SearchManager searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
        searchItem = menu.findItem(R.id.search);
        SearchView searchView = (SearchView) searchItem.getActionView();
        searchView.setQueryHint(getString(R.string.search_suggestion_hint));
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String q) {
                // adapter is null until the first load or sort has built one, so queries typed
                // before then are dropped.
                if (adapter != null) adapter.getFilter().filter(q);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String q) {
                if (adapter != null) adapter.getFilter().filter(q);
                return true;
            }
        });

        // create anonymous inner class and override onClick() method
        searchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        SharedPreferences.Editor prefsEditor = prefs.edit();
        // The checked state is flipped for every item, including ones the switch below returns
        // false for.
        if (item.isChecked()) item.setChecked(false);
        else item.setChecked(true);
        switch(item.getItemId()) {

            case R.id.sort_alphaname:
                sortMode = 1;
                // apply() writes asynchronously; sortMode already holds the new value for this
                // session.
                prefsEditor.putInt("presetSort", 1);
                prefsEditor.apply();
                adapter = buildAlphabeticalAdapter();
                break;

            case R.id.sort_category:
                sortMode = 2;
                prefsEditor.putInt("presetSort", 2);
                prefsEditor.apply();
                adapter = buildCategoryAdapter();
                break;

            case R.id.sort_location:
                sortMode = 3;
                prefsEditor.putInt("presetSort", 3);
                prefsEditor.apply();
                adapter = buildLocationAdapter();
                break;

            default:
                // Returning false lets the activity or other fragments handle items this menu does
                // not know.
                return false;
        }

        // The freshly built adapter replaces the old one, so a search filter applied to the old
        // adapter no longer applies.
        recyclerView.setAdapter(adapter);
        return true;
    }

    /**
     * Each builder opens its own PresetDao and reloads every preset, so sorting starts from the
     * database, not from a filtered list.
     */
    public final PresetAdapter buildAlphabeticalAdapter() {
        //get the preset list from the database
        PresetDao mPresetDao = new PresetDao(context);
        mPresetDao.openWritableDatabase();
        presets.clear();
        presets.addAll(mPresetDao.getPresetLists());
        // sortByName sorts in place and returns the same list, so presets keeps the identity the
        // adapter receives.
        presets = sortByName(presets);
        // The assignment stores the new adapter in the field as well as returning it.
        return adapter = new PresetAdapter(getActivity(), GlideApp.with(context), presets, listData, categoryIds, locationIds, unitIds);
    }

    public final PresetAdapter buildCategoryAdapter() {
        //get the preset list from the database
        PresetDao mPresetDao = new PresetDao(context);
        mPresetDao.openWritableDatabase();
        presets.clear();
        presets.addAll(mPresetDao.getPresetLists());
        List<PresetList> newList = new ArrayList<>();
        // A LinkedHashSet keeps the order getCategories returns and drops repeated ids.
        Set<Long> preSortCats = new LinkedHashSet<>();
        List<CategoryList> categories = new ArrayList<>();
        categories = dataLoader.getCategories(context, prefs);
        for (CategoryList category : categories) {
            preSortCats.add(category.getIdCategory());
        }

        // Example: categories in order 7 then 3 and presets A(3), B(7), C(9) give B then A; C's
        // category is not in the set, so C is left out.
        for (long id : preSortCats) {
            List<PresetList> sublist = new ArrayList<>();
            Iterator<PresetList> iterator = presets.iterator();
            while (iterator.hasNext()) {
                PresetList preset = iterator.next();
                if (id == preset.getCategoryId()) {
                    sublist.add(preset);
                    // Removing matched presets shrinks the list scanned for later categories.
                    iterator.remove();
                }
            }
            sublist = sortByName(sublist);
            newList.addAll(sublist);
        }
        // Leftover presets with unknown categories are discarded here.
        presets.clear();
        presets.addAll(newList);
        return adapter = new PresetAdapter(getActivity(), GlideApp.with(context), presets, listData, categoryIds, locationIds, unitIds);
    }

    /**
     * Same grouping as buildCategoryAdapter, keyed by location: presets whose location id is not
     * returned by getLocations are left out.
     */
    public final PresetAdapter buildLocationAdapter() {
        //get the preset list from the database
        PresetDao mPresetDao = new PresetDao(context);
        mPresetDao.openWritableDatabase();
        presets.clear();
        presets.addAll(mPresetDao.getPresetLists());
        List<PresetList> newList = new ArrayList<>();
        Set<Long> preSortLocs = new LinkedHashSet<>();
        List<LocationList> locations = new ArrayList<>();
        locations = dataLoader.getLocations(context, prefs);
        for (LocationList location : locations) {
            preSortLocs.add(location.getIdLocation());
        }

        for (long id : preSortLocs) {
            List<PresetList> sublist = new ArrayList<>();
            Iterator<PresetList> iterator = presets.iterator();
            while (iterator.hasNext()) {
                PresetList preset = iterator.next();
                if (id == preset.getLocationId()) {
                    sublist.add(preset);
                    iterator.remove();
                }
            }
            sublist = sortByName(sublist);
            newList.addAll(sublist);
        }
        presets.clear();
        presets.addAll(newList);
        return adapter = new PresetAdapter(getActivity(), GlideApp.with(context), presets, listData, categoryIds, locationIds, unitIds);
    }

    public final List<PresetList> sortByName(List<PresetList> presetList) {
        // Sort preset list alphabetically
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // From API 24 names are compared with a locale Collator; before that
            // compareToIgnoreCase compares characters, so accented names may sort differently on
            // older devices.
            presetList.sort(new CollatorComparator());
        } else {
            Collections.sort(presetList, new Comparator<PresetList>() {
                @Override
                public int compare(PresetList p1, PresetList p2) {
                    return p1.getName().compareToIgnoreCase(p2.getName());
                }
            });
        }
        return presetList;
    }

    /**
     * doInBackground fills listData, the id maps and sortMode on a pool thread; onPostExecute
     * reads them on the main thread.
     */
    public class LoadPresetsTask extends AsyncTask<Void, Integer, Void> {

        @Override
        public Void doInBackground(Void... urls) {

            // Rebuilds the same id lookups as the sync receiver, then reads presetSort (default 2)
            // for onPostExecute to pick the adapter.
            listData = dataLoader.getObjUtilList(context, prefs);
            // map each id to its position in the list
            categoryIds = new LongSparseArray();
            for (int i = 0; i < listData.getCategory().size(); i = ContentValuesFactory.putAndAdvance(i, categoryIds, listData.getCategory().get(i).getIdCategory(), i, 1)) {
            }
            locationIds = new LongSparseArray();
            for (int i = 0; i < listData.getLocation().size(); i = ContentValuesFactory.putAndAdvance(i, locationIds, listData.getLocation().get(i).getIdLocation(), i, 1)) {
            }
            unitIds = new LongSparseArray();
            for (int i = 0; i < listData.getUnit().size(); i = ContentValuesFactory.putAndAdvance(i, unitIds, listData.getUnit().get(i).getIdUnit(), i, 1)) {
            }

            // Read fresh on each load, so a sort saved from the menu is honoured when the screen
            // resumes.
            sortMode = prefs.getInt("presetSort", 2);

            return null;
        }

        @Override
        public void onPostExecute(Void result) {
            // A screen left before the load ends has nothing to show it on.
            if (!isAdded()) return;

            // The shared preset list is rebuilt here on the main thread, where the adapter reads it.
            switch (sortMode) {
                case 1:
                    adapter = buildAlphabeticalAdapter();
                    break;
                case 2:
                    adapter = buildCategoryAdapter();
                    break;
                case 3:
                    adapter = buildLocationAdapter();
                    break;
            }

            // The new adapter is attached before the saved scroll state is restored below; before
            // the first onPause that state is still null.
            recyclerView.setAdapter(adapter);
            adapter.notifyDataSetChanged();

            // restore RecyclerView state
            recyclerView.getLayoutManager().onRestoreInstanceState(scrollState);
        }
    }

    /**
     * Raw Comparator, so both arguments must be PresetList or the casts throw ClassCastException.
     * The Collator is built once per comparator from the locale of getResources().getConfiguration().
     */
    public class CollatorComparator implements Comparator {

        public Collator collator;

        CollatorComparator() {
            collator = Collator.getInstance(getResources().getConfiguration().locale);
        }

        @Override
        public int compare(Object arg0, Object arg1) {

            PresetList vo1 = (PresetList)arg0;
            PresetList vo2 = (PresetList)arg1;
            // Names are ordered by the locale's collation rules rather than by raw character
            // codes.
            return collator.compare(vo1.getName(), vo2.getName());
        }

    }
}
