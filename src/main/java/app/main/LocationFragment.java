/*
 * Builds a location list screen. onCreateView inflates the layout, creates a fresh shared
 * locations list and its adapter, and wires pull-to-refresh, tap-to-edit, drag handling and an add
 * button. Locations come from DataHelper.getLocations and product counts from ProductDao, and the
 * two are merged so each location carries its count. onResume runs that merge on a thread pool
 * through LoadLocationsTask, and the sync receiver repeats it on the main thread after a status 1
 * sync. Both paths clear and refill the one list handed to the adapter and then notify it, so
 * onCreateView must have run before either.
 */
package app.main;

import android.accounts.Account;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.lantevio.bestbefore.AddLocationActivity;
import com.lantevio.bestbefore.R;
import com.lantevio.bestbefore.models.LocationList;
import com.lantevio.bestbefore.models.ProductCount;

import app.adapter.LocationAdapter;
import app.data.ProductDao;
import app.sync.ActionCallback;
import app.sync.CategoryTouchHelper;
import app.sync.DataHelper;
import app.sync.ItemTouchCallback;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Lists locations, each with a product count. The list loads off the main thread in onResume and reloads
 * after a status 1 sync broadcast.
 */
public class LocationFragment extends Fragment implements LocationAdapter.OrderChangeListener, ActionCallback {

    /**
     * Static and created in onCreateView. The receiver and LoadLocationsTask clear and refill this same
     * instance in place, and both the adapter and the click handler read it.
     */
    public static List<LocationList> locations;
    /**
     * Built over the static locations list in onCreateView. Both the receiver and
     * LoadLocationsTask call notifyDataSetChanged on it after refilling that list.
     */
    public LocationAdapter adapter;
    public Context context;
    public boolean receiverRegistered;
    public Account account;
    public DataHelper syncManager;
    /**
     * Static and assigned in onCreateView. The receiver and LoadLocationsTask both pass it to
     * syncManager.getLocations.
     */
    public static SharedPreferences preferences;
    public static SharedPreferences.Editor preferencesEditor;
    /**
     * Wraps an ItemTouchCallback over the adapter. onHolderAction uses it to start a drag by hand.
     */
    public ItemTouchHelper itemTouchHelper;
    public SwipeRefreshLayout swipeRefresh;
    public View rootView;
    public FirebaseAnalytics analytics;

    public final BroadcastReceiver syncReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("ACTION")) {
                // Bundle.getInt returns 0 when the key is missing. A broadcast without a status
                // therefore falls through both branches and only stops the refresh animation
                // below.
                int syncStatus = intent.getExtras().getInt("SYNCING_STATUS");
                if (syncStatus == 1) {
                    // Refilled in place rather than reassigned, because this instance was handed
                    // to the adapter and the click handler indexes it by position.
                    locations.clear();
                    locations.addAll(syncManager.getLocations(context, preferences));
                    // Count the products for each location
                    ProductDao productDao = new ProductDao(context);
                    productDao.openReadableDatabase();
                    List<ProductCount> productCounts = new ArrayList<>();
                    productCounts.addAll(productDao.getProductCounts());
                    // Update the list of locations
                    for (LocationList location : locations) {
                        // Each ProductCount record adds one to the location whose id matches it,
                        // starting from whatever count the loaded location already holds. A
                        // matched record is removed, so it is counted at most once and later
                        // locations scan fewer records. Example: records with location ids 3, 3
                        // and 5 add 2 to location 3 and 1 to location 5.
                        for (Iterator<ProductCount> itProductCount = productCounts
                                .iterator(); itProductCount.hasNext(); ) {
                            ProductCount productCount = itProductCount.next();
                            if (location.getIdLocation() == productCount.getLocationId()) {
                                int count = location.getCountProduct() + 1;
                                location.setCountProduct(count);
                                itProductCount.remove();
                            }
                        }
                    }
                    // Called once, after the whole list has been refilled and counted.
                    adapter.notifyDataSetChanged();
                } else if (syncStatus == 2) {
                    // getString needs the fragment to be attached, so a status 2 that arrives
                    // while detached only ends the animation.
                    if (isAdded()) {
                        // Show an error message.
                        Snackbar.make(rootView.findViewById(R.id.rel_lay),
                                getString(R.string.network_error), Snackbar.LENGTH_SHORT).show();
                    }
                }
            }
            // Stop refresh animation
            swipeRefresh.setRefreshing(false);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Set here as well as in onCreate, so this method has a context even if onCreate did not
        // set one.
        context = getActivity();

        // Removes any views already in the container. The layout is then inflated without
        // attaching, and the returned rootView is added by the fragment machinery.
        container.removeAllViews();

        rootView = inflater.inflate(R.layout.fragment_location, container, false);
        swipeRefresh = rootView.findViewById(R.id.swipe_refresh);
        swipeRefresh.setColorSchemeResources(R.color.primary, R.color.accent);

        RecyclerView recyclerView = rootView.findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);
        // Keeps up to 30 off-screen item views bound, so scrolling back does not rebind them.
        recyclerView.setItemViewCacheSize(30);
        recyclerView.setDrawingCacheEnabled(true);
        recyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));

        preferences = PreferenceManager.getDefaultSharedPreferences(context);

        AdView adView = rootView.findViewById(R.id.ad);
        // A missing "version" key yields 1807, so ads load. Only a stored value of exactly 1010
        // hides the ad view.
        if (preferences.getLong("version", 1807L) == 1010L) {
            // Don't display ads
            adView.setVisibility(View.GONE);
        } else {
            AdRequest.Builder builder = new AdRequest.Builder();
            AdRequest request = builder.build();
            adView.loadAd(request);
        }

        preferencesEditor = preferences.edit();

        syncManager = new DataHelper(context);

        Bundle args = getArguments();
        // Any arguments bundle leads to registration, whether or not it holds "mAccount".
        // receiverRegistered records this so that onDestroy unregisters only a receiver that was
        // registered. Without arguments, account stays null and pull-to-refresh is disabled.
        if (args != null) {
            account = args.getParcelable("mAccount");
            receiverRegistered = true;
            // Register receiver for sync data
            context.registerReceiver(syncReceiver, new IntentFilter("ACTION"));
        } else {
            receiverRegistered = false;
            swipeRefresh.setRefreshing(false);
            swipeRefresh.setEnabled(false);
        }

        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                ConnectivityManager connMgr = (ConnectivityManager)
                        context.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
                // A network that is still connecting counts as connected. In that case the
                // animation keeps running until the sync broadcast reaches the receiver.
                boolean isConnected = (networkInfo != null
                        && networkInfo.isConnectedOrConnecting());
                if (isConnected) {
                    syncManager.requestSync(account, true);
                } else {
                    swipeRefresh.setRefreshing(false);
                    if (isAdded()) {
                        // Show an error message.
                        Snackbar.make(rootView.findViewById(R.id.rel_lay),
                                getString(R.string.network_error), Snackbar.LENGTH_SHORT).show();
                    }
                }
            }
        });

        // A new list is created on each onCreateView and replaces the static one. The adapter, the
        // click handler and the later refills all use this instance.
        locations = new ArrayList<>();

        adapter = new LocationAdapter(locations, context, this, this);
        recyclerView.setAdapter(adapter);
        recyclerView.setClickable(true);

        // Open a location for editing on click
        CategoryTouchHelper categoryTouchHelper = new CategoryTouchHelper(context, recyclerView,
                new CategoryTouchHelper.ItemClickCallback() {
                    @Override
                    public void onItemClick(View view, int position) {
                        // position indexes the shared list directly, so it relies on the adapter
                        // showing that list in the same order.
                        LocationList category = locations.get(position);
                        long categoryId = category.getIdLocation();
                        // Edit location
                        Intent i = new Intent(context, AddLocationActivity.class);
                        i.putExtra("EDIT_MODE", "yes");
                        i.putExtra("LOCATION_ID", categoryId);
                        // The request is started from the activity, so the activity's
                        // onActivityResult receives the result, not this fragment's. The add
                        // button below uses the same request code.
                        getActivity().startActivityForResult(i, 25);
                        getActivity().overridePendingTransition(R.anim.activity_next_in,
                                R.anim.activity_next_out);
                    }

                    @Override
                    public void onItemLongClick(View view, int position) {
                    }

                });

        // Taps reach CategoryTouchHelper through the RecyclerView's touch stream. A long press
        // does nothing.
        recyclerView.addOnItemTouchListener(categoryTouchHelper);

        ItemTouchCallback touchCallback = new ItemTouchCallback(adapter);
        itemTouchHelper = new ItemTouchHelper(touchCallback);
        // Attaching the helper lets the callback react to drags. onHolderAction starts a drag
        // explicitly for a given holder.
        itemTouchHelper.attachToRecyclerView(recyclerView);

        FloatingActionButton fab = rootView.findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Add a location
                Intent i = new Intent(context, AddLocationActivity.class);
                // Opens the same screen as a tap, but without the EDIT_MODE and LOCATION_ID
                // extras.
                getActivity().startActivityForResult(i, 25);
                getActivity().overridePendingTransition(R.anim.activity_next_in,
                        R.anim.activity_next_out);
            }
        });

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Unregistering a receiver that was never registered throws IllegalArgumentException, so
        // this flag guards the call.
        if (receiverRegistered) {
            // Unregister Receiver
            context.unregisterReceiver(syncReceiver);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Any failure in analytics setup is swallowed, so screen tracking cannot stop the reload
        // below.
        try {
            analytics = FirebaseAnalytics.getInstance(context);
            analytics.setCurrentScreen(getActivity(), "Location", null);
        } catch (Exception ignored) {
        }

        // Runs on the shared thread pool instead of AsyncTask's default serial executor. A task
        // started on each resume may therefore overlap with other tasks.
        new LoadLocationsTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
    }

    @Override
    public void onHolderAction(RecyclerView.ViewHolder viewHolder) {
        // Starts a drag for this holder. Pull-to-refresh is then disabled, and nothing shown here
        // turns it back on.
        itemTouchHelper.startDrag(viewHolder);
        // Pull-to-refresh is turned off once a drag starts. When no receiver was registered, it
        // has been off since onCreateView.
        if (receiverRegistered) {
            swipeRefresh.setEnabled(false);
        }
    }

    /**
     * Does the same load and count as the receiver, but in the background into its own list. The
     * shared list is touched only in onPostExecute.
     */
    public class LoadLocationsTask extends AsyncTask<Void, Void, Void> {
        /**
         * Private to each task, so overlapping tasks never share partial results.
         */
        private final List<LocationList> loaded = new ArrayList<>();

        @Override
        public Void doInBackground(Void... params) {

            // Uses the static preferences set in onCreateView, which has run before onResume
            // starts this task.
            loaded.addAll(syncManager.getLocations(context, preferences));
            // Count the products for each location
            ProductDao productDao = new ProductDao(context);
            productDao.openReadableDatabase();
            List<ProductCount> productCounts = new ArrayList<>();
            productCounts.addAll(productDao.getProductCounts());
            // Update the list of locations
            for (LocationList location : loaded) {
                for (Iterator<ProductCount> itProductCount = productCounts
                        .iterator(); itProductCount.hasNext(); ) {
                    ProductCount productCount = itProductCount.next();
                    if (location.getIdLocation() == productCount.getLocationId()) {
                        int count = location.getCountProduct() + 1;
                        location.setCountProduct(count);
                        itProductCount.remove();
                    }
                }
            }

            return null;
        }

        @Override
        public void onPostExecute(Void result) {
            // Runs on the main thread, like the receiver, so the list bound to the adapter changes
            // on one thread only. The whole list is swapped in before notifying.
            locations.clear();
            locations.addAll(loaded);
            adapter.notifyDataSetChanged();
        }

    }

}
