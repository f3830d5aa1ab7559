/*
 * Shows the units in a RecyclerView with a banner ad and drag reordering. Tapping a row opens
 * AddUnitActivity to edit it, and the button opens it without extras; both use request code 25.
 * Units come from DataHelper.getUnits: LoadUnitsTask reloads them on every resume, and the sync
 * broadcast reloads them on status 1. Arguments decide the refresh mode: with them, the account is
 * kept, pull-to-refresh requests a sync, and an "ACTION" receiver stays registered until
 * onDestroy; without them, refresh is off. units, prefs and prefsEditor are static, so they are
 * shared across instances and replaced by each onCreateView.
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
import com.lantevio.bestbefore.AddUnitActivity;
import com.lantevio.bestbefore.R;
import com.lantevio.bestbefore.models.UnitList;

import app.adapter.UnitListAdapter;
import app.adapter.UnitListAdapter.UnitSelectionListener;
import app.sync.ActionCallback;
import app.sync.CategoryTouchHelper;
import app.sync.DataHelper;
import app.sync.ItemTouchCallback;

import java.util.ArrayList;
import java.util.List;

public class UnitListFragment extends Fragment implements UnitSelectionListener, ActionCallback {

    public Context context;
    public View rootView;
    public SwipeRefreshLayout refreshLayout;
    public Account account;
    /**
     * hasAccount is true only when arguments were present. It controls unregistering in onDestroy
     * and refresh disabling in onHolderAction.
     */
    public boolean hasAccount;
    /**
     * The adapter holds this exact list, so updates clear and refill it in place.
     */
    public static List<UnitList> units;
    public DataHelper syncManager;
    public UnitListAdapter adapter;
    public ItemTouchHelper itemTouchHelper;
    public static SharedPreferences prefs;
    public static SharedPreferences.Editor prefsEditor;
    public FirebaseAnalytics analytics;

    public final BroadcastReceiver syncReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only status 1 reloads the list. Status 2 shows a network error, but only when isAdded()
            // returns true.
            if (intent.getAction().equals("ACTION")) {
                Bundle bu = intent.getExtras();
                int status = bu.getInt("SYNCING_STATUS");
                if (status == 1) {
                    units.clear();
                    units.addAll(syncManager.getUnits(context, prefs));
                    adapter.notifyDataSetChanged();
                } else if (status == 2) {
                    if (isAdded()) {
                        final Snackbar snackbar = Snackbar.make(rootView.findViewById(R.id.rel_lay),
                                getString(R.string.network_error),
                                Snackbar.LENGTH_SHORT);
                        snackbar.show();
                    }
                }
            }
            // The spinner is stopped for every broadcast this receiver gets, whatever the action
            // or status.
            refreshLayout.setRefreshing(false);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Child views already in the container are removed before the layout is inflated.
        container.removeAllViews();
        rootView = inflater.inflate(R.layout.fragment_category, container, false);
        refreshLayout = rootView.findViewById(R.id.swipe_refresh);
        refreshLayout.setColorSchemeResources(R.color.primary,
                R.color.accent);

        context = getActivity();
        RecyclerView recyclerView = rootView.findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);
        // Up to 30 off-screen item views are kept so scrolling back does not rebind them.
        recyclerView.setItemViewCacheSize(30);
        recyclerView.setDrawingCacheEnabled(true);
        recyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));

        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        AdView adView = rootView.findViewById(R.id.ad);

        // Ads load unless the stored version equals 1010; a missing key reads as 1807.
        if (prefs.getLong("version", 1807) == 1010) {
            adView.setVisibility(View.GONE);
        } else {
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        }

        prefsEditor = prefs.edit();
        syncManager = new DataHelper(context);
        units = new ArrayList<>();

        // With arguments, the account is read and the receiver is registered. Without them,
        // pull-to-refresh is disabled. hasAccount records which path was taken so onDestroy() unregisters
        // only a receiver that was registered.
        Bundle bundle = getArguments();
        if (bundle != null) {
            account = (Account) bundle.getParcelable("mAccount");
            hasAccount = true;
            IntentFilter filter = new IntentFilter("ACTION");
            context.registerReceiver(syncReceiver, filter);
        } else {
            hasAccount = false;
            refreshLayout.setRefreshing(false);
            refreshLayout.setEnabled(false);
        }

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Sync is requested only when a network is connected or connecting. Otherwise the
                // spinner is stopped at once and the error snackbar is shown if isAdded() is true.
                ConnectivityManager cm =
                        (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
                boolean isConnected = activeNetwork != null &&
                        activeNetwork.isConnectedOrConnecting();

                if (isConnected) {
                    // Once a sync is requested, the spinner keeps running until the "ACTION"
                    // broadcast arrives and its receiver stops it.
                    syncManager.requestSync(account, true);
                } else {
                    refreshLayout.setRefreshing(false);
                    if (isAdded()) {
                        final Snackbar snackbar = Snackbar.make(rootView.findViewById(R.id.rel_lay),
                                getString(R.string.network_error),
                                Snackbar.LENGTH_SHORT);
                        snackbar.show();
                    }
                }
            }
        });
        adapter = new UnitListAdapter(units, context, this, this);
        recyclerView.setAdapter(adapter);

        recyclerView.setClickable(true);
        CategoryTouchHelper touchHelper = new CategoryTouchHelper(context, recyclerView,
                new CategoryTouchHelper.ItemClickCallback() {
                    @Override
                    public void onItemClick(View view, int position) {
                        // position indexes units directly, which matches the rows because the
                        // adapter was built on this same list.
                        long idUnit = units.get(position).getIdUnit();
                        Intent intent = new Intent(context, AddUnitActivity.class);
                        intent.putExtra("EDIT_MODE", "yes");
                        intent.putExtra("UNIT_ID", idUnit);
                        // The request is started on the activity, so the result with code 25 goes
                        // to the activity's onActivityResult.
                        getActivity().startActivityForResult(intent, 25);
                        getActivity().overridePendingTransition(R.anim.activity_next_in, R.anim.activity_next_out);
                    }

                    @Override
                    public void onItemLongClick(View view, int position) {
                    }
                });
        recyclerView.addOnItemTouchListener(touchHelper);

        // Dragging is not started by touch here. onHolderAction calls startDrag on this helper for
        // the holder the adapter reports.
        ItemTouchCallback callback = new ItemTouchCallback(adapter);
        itemTouchHelper = new ItemTouchHelper(callback);
        itemTouchHelper.attachToRecyclerView(recyclerView);

        FloatingActionButton fab = rootView.findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, AddUnitActivity.class);
                // The intent carries no EDIT_MODE or UNIT_ID extras, and no transition override is
                // applied, unlike the edit path.
                getActivity().startActivityForResult(intent, 25);
            }
        });

        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // context is also set here, so it exists before onCreateView assigns it again.
        context = getActivity();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering only when hasAccount is true matches the single branch of onCreateView
        // that registered the receiver.
        if (hasAccount) {
            context.unregisterReceiver(syncReceiver);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        try {
            analytics = FirebaseAnalytics.getInstance(context);
            analytics.setCurrentScreen(getActivity(), "Unit", null);
        } catch (Exception ignored){}

        // Every onResume() reloads units on the thread pool. The units are loaded in doInBackground, and
        // the list is refilled and the adapter is notified in onPostExecute.
        new LoadUnitsTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onHolderAction(RecyclerView.ViewHolder holder) {
        // With an account, pull-to-refresh is switched off when a drag starts. Without one, it was
        // already disabled in onCreateView.
        itemTouchHelper.startDrag(holder);
        if (hasAccount) {
            refreshLayout.setRefreshing(false);
            refreshLayout.setEnabled(false);
        }
    }

    /**
     * units is changed only in onPostExecute on the main thread, never in the background.
     */
    public class LoadUnitsTask extends AsyncTask<Void, Void, Void> {

        private List<UnitList> loaded;

        @Override
        protected Void doInBackground(Void... params) {
            // The background step copies the result into its own list, so the list the adapter
            // reads is not touched off the main thread.
            loaded = new ArrayList<>(syncManager.getUnits(context, prefs));
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // The list is cleared before adding, so a reload replaces the rows instead of
            // appending duplicates.
            units.clear();
            units.addAll(loaded);
            adapter.notifyDataSetChanged();
        }
    }
}
