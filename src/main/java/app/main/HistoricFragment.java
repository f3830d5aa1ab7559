/*
 * Displays HistoricDao rows through HistoricAdapter, which also receives ProductDao products and
 * UnitDao units together with indexes from ids to list positions. The static historicAdapter and
 * HistoricAdapter.selectionListener are shared across instances: onResume installs both,
 * syncReceiver swaps in a new adapter after a successful sync broadcast, and onDestroy clears them
 * only while this fragment's list still shows that adapter. The host activity must implement
 * ActivityCallback, which is checked in onAttach, and every selection change is reported to it as
 * event 2. The scroll position is saved in onPause and re-applied after onResume installs the new
 * adapter.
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
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.collection.LongSparseArray;
import androidx.collection.SimpleArrayMap;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.snackbar.Snackbar;
import com.lantevio.bestbefore.R;
import com.lantevio.bestbefore.models.Historic;
import com.lantevio.bestbefore.models.Product;
import com.lantevio.bestbefore.models.Unit;
import com.lantevio.bestbefore.models.User;
import com.lantevio.bestbefore.tools.GlideApp;

import app.adapter.HistoricAdapter;
import app.core.main.listeners.ActivityCallback;
import app.data.HistoricDao;
import app.data.ProductDao;
import app.data.UnitDao;
import app.data.UserDao;
import app.sync.DataHelper;
import common.helpers.ContentValuesFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * Consumption history list. It is rebuilt from the local database in onResume and after each successful
 * sync broadcast. User names are looked up by user server id.
 */
public class HistoricFragment extends Fragment {

    // Adapter of the historic list
    public static RecyclerView.Adapter historicAdapter;
    public RecyclerView recyclerView;
    public CardView emptyCard;
    public TextView noConsumptionText;
    public TextView howToText;
    public ImageView explainIcon;
    public Context context;
    public View rootView;
    public Parcelable scrollState;
    public ActivityCallback callbacks;
    public boolean showUsername;
    public boolean showUsernameHistoric;
    public List<User> users = new ArrayList<>();
    /**
     * Maps user server id to user name, refilled from UserDao; users whose server id is 0 are left
     * out.
     */
    public SimpleArrayMap<Long, String> userNames = new SimpleArrayMap<>();
    // The list of the adapter built last, which the selection listener refills.
    private List<Historic> currentHistoricList;
    // Synchronization related variables
    public SwipeRefreshLayout refreshLayout;
    /**
     * Set true only when the arguments hold a non-null mAccount, which is the one case where the
     * receiver is registered.
     */
    public boolean hasAccount;
    public Account account;
    public DataHelper repository;
    // Receives the result of the sync
    public final BroadcastReceiver syncReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context2, Intent intent) {
            if (intent.getAction().equals("ACTION")) {
                // 1: sync finished, 2: network error
                int value = intent.getExtras().getInt("SYNCING_STATUS");
                if (value == 1) {
                    // Rebuilds the adapter the same way onResume does, except that users are
                    // reloaded here whether or not names are displayed.
                    HistoricDao historicDao = new HistoricDao(context2);
                    historicDao.open();
                    ArrayList<Historic> historics = new ArrayList<>(historicDao.getHistorics());
                    ProductDao productDao = new ProductDao(context2);
                    productDao.openReadableDatabase();
                    ArrayList<Product> products = new ArrayList<>(productDao.getAllProducts());
                    // Index products by id
                    SimpleArrayMap<Long, Integer> productIndex = new SimpleArrayMap<>();
                    // Product id to list position; for example, products with ids 7 and 12 give
                    // {7→0, 12→1}.
                    for (int i = 0; i < products.size(); ++i) productIndex.put(products.get(i).getIdProduct(), i);
                    UnitDao unitDao = new UnitDao(context2);
                    unitDao.open();
                    ArrayList<Unit> units = new ArrayList<>(unitDao.getAllUnits());
                    // Unit id to list position, filled by the loop below, whose counter is
                    // advanced by the value putAndAdvance returns.
                    LongSparseArray<Integer> unitIndex = new LongSparseArray<>();
                    // Index units by id
                    for (int i = 0; i < units.size(); i = ContentValuesFactory.putAndAdvance(i, unitIndex, units.get(i).getIdUnit(), i, 1)) {}
                    // Dealing with users
                    UserDao userDao = new UserDao(context2);
                    userDao.useWritableDatabase();
                    users.clear();
                    users.addAll(userDao.getAllUsers());
                    userNames.clear();
                    for (User user: users){
                        // Rows whose server id has no entry, including server id 0, get a null
                        // user name from userNames.get.
                        if (user.getUserServerId() != 0) userNames.put(user.getUserServerId(), user.getName());
                    }

                    if (showUsername && showUsernameHistoric) {
                        for (Historic histo : historics) histo.setUserName(userNames.get(histo.getUserServerId()));
                    }

                    HistoricAdapter historicAdapter2 = new HistoricAdapter(context2,
                            GlideApp.with(context2), historics, products,
                            units, productIndex, unitIndex);
                    // Only the static adapter is replaced; the selection listener from onResume
                    // stays and reaches the new adapter through this field.
                    HistoricFragment.historicAdapter = historicAdapter2;
                    // Pointing currentHistoricList at the new list lets that listener refill the
                    // list this adapter shows.
                    currentHistoricList = historics;
                    recyclerView.setAdapter(historicAdapter2);
                    recyclerView.setClickable(true);

                    // Display message if no data.
                    if (historicAdapter.getItemCount() == 0) {
                        // With no rows, the explanatory card replaces the list; the other branch
                        // restores the list.
                        emptyCard.setVisibility(View.VISIBLE);
                        noConsumptionText.setText(getString(R.string.no_consumption));
                        howToText.setText(getString(R.string.how_to_historic_consume, getString(R.string.products)));
                        explainIcon.setImageResource(R.drawable.ic_open);
                        recyclerView.setVisibility(View.GONE);
                    } else {
                        emptyCard.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.VISIBLE);
                    }
                } else if (value == 2) {
                    // The resources are not available anymore (i.e., the fragment's view is null).
                    if (isAdded() && getUserVisibleHint()) {
                        // The snackbar needs the fragment's view and resources, so it is skipped
                        // when the fragment is detached or not visible.
                        Snackbar.make(rootView.findViewById(R.id.coordinator_layout), getString(R.string.network_error), Snackbar.LENGTH_SHORT).show();
                    }
                }
            }
            // The spinner stops for every broadcast reaching here, whatever its status.
            refreshLayout.setRefreshing(false);
        }
    };

    public HistoricFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_historic, container, false);

        // Refresh on swipe
        refreshLayout = rootView.findViewById(R.id.swipe_refresh);
        refreshLayout.setColorSchemeResources(R.color.primary, R.color.accent);

        repository = new DataHelper(context);

        // Initiate our "NO DATA ELEMENTS"
        emptyCard = rootView.findViewById(R.id.cv_no_data);
        noConsumptionText = rootView.findViewById(R.id.no_consumption);
        howToText = rootView.findViewById(R.id.how_to);
        explainIcon = rootView.findViewById(R.id.icon_explain);

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        // Both preferences default to true, and names are attached only when both are true.
        showUsername = sharedPref.getBoolean("display_username", true);
        showUsernameHistoric = sharedPref.getBoolean("display_username_historic", true);

        // Account for sync
        Bundle bundle = this.getArguments();
        // With no arguments at all, hasAccount stays false and pull-to-refresh is left enabled.
        if (bundle != null) {
            account = bundle.getParcelable("mAccount");
            if (account != null) {
                hasAccount = true;
                // Start listening to sync result
                context.registerReceiver(syncReceiver, new IntentFilter("ACTION"));
            } else {
                hasAccount = false;
                refreshLayout.setRefreshing(false);
                refreshLayout.setEnabled(false);
            }
        }

        // When online, the spinner keeps running until syncReceiver handles the result; when
        // offline, it stops at once and an error is shown.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo networkInfo = cm.getActiveNetworkInfo();
                boolean isConnected = networkInfo != null && networkInfo.isConnectedOrConnecting();

                if (isConnected) {
                    repository.requestSync(account, true);
                } else {
                    refreshLayout.setRefreshing(false);
                    if (isAdded()) {
                        Snackbar.make(rootView.findViewById(R.id.coordinator_layout), getString(R.string.network_error), Snackbar.LENGTH_SHORT).show();
                    }
                }
            }
        });

        // SETTING THE GRID TO "RECYCLERVIEW"
        recyclerView = rootView.findViewById(R.id.recycler_view);

        // setting linearLayoutManager
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(linearLayoutManager);

        // The static adapter may still be the one built by an earlier instance, or null if none
        // was built yet. onResume sets a fresh one.
        recyclerView.setAdapter(historicAdapter);
        recyclerView.setClickable(true);

        return rootView;
    }

    @Override
    public void onDestroy() {
        // Mirrors the registration condition in onCreateView.
        if (hasAccount) context.unregisterReceiver(syncReceiver);
        // Clears the shared statics only when this fragment still shows that adapter, so the
        // adapter and listener of a newer instance are left alone.
        if (recyclerView != null && historicAdapter != null && recyclerView.getAdapter() == historicAdapter) {
            historicAdapter = null;
            HistoricAdapter.selectionListener = null;
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        // Saved into scrollState so onResume can pass it back after installing a new adapter. Until this
        // runs, scrollState is null.
        scrollState = recyclerView.getLayoutManager().onSaveInstanceState();
        super.onPause();
    }

    @Override
    public void onResume() {
        // The database is read synchronously on the main thread before the new adapter is built.
        final List<Historic> historicList;
        // create the adapter object : historicAdapter
        HistoricDao historicDao = new HistoricDao(context);
        historicDao.open();
        historicList = new ArrayList<>(historicDao.getHistorics());
        ProductDao productDao = new ProductDao(context);
        productDao.openReadableDatabase();
        final ArrayList<Product> products = new ArrayList<>(productDao.getAllProducts());
        // Index products by id
        final SimpleArrayMap<Long, Integer> productIndex = new SimpleArrayMap<>();
        // Product id to list position, built the same way as in syncReceiver.
        for (int i = 0; i < products.size(); ++i) productIndex.put(products.get(i).getIdProduct(), i);
        UnitDao unitDao = new UnitDao(context);
        unitDao.open();
        final ArrayList<Unit> units = new ArrayList<>(unitDao.getAllUnits());
        LongSparseArray<Integer> unitIndex = new LongSparseArray<>();
        // Index units by id
        for (int i = 0; i < units.size(); i = ContentValuesFactory.putAndAdvance(i, unitIndex, units.get(i).getIdUnit(), i, 1)) {}
        // Dealing with users if user names are displayed
        if (showUsername && showUsernameHistoric) {
            // Users are reloaded only when names are displayed; otherwise userNames keeps whatever
            // an earlier load left there.
            UserDao userDao = new UserDao(context);
            userDao.useWritableDatabase();
            users.clear();
            users.addAll(userDao.getAllUsers());
            userNames.clear();
            for (User user : users) {
                // Server id 0 is skipped, so such users never get a name mapped.
                if (user.getUserServerId() != 0)
                    userNames.put(user.getUserServerId(), user.getName());
            }
            for (Historic histo : historicList) {
                histo.setUserName(userNames.get(histo.getUserServerId()));
            }
        }

        // A new adapter on every onResume call. It owns historicList, which the selection listener below
        // refills in place until the receiver builds the next one.
        historicAdapter = new HistoricAdapter(context, GlideApp.with(context), historicList, products, units, productIndex, unitIndex);
        currentHistoricList = historicList;
        // Static, so only the listener from the most recent onResume call is active. It reuses userNames
        // as loaded earlier and does not reload users.
        HistoricAdapter.selectionListener = new HistoricAdapter.SelectionListener() {
            @Override
            public void onSelectChanged(boolean isInSelectionMode) {
                // Reloads the rows into currentHistoricList in place, which the current static
                // adapter shows, instead of building a new adapter.
                HistoricDao historicDao = new HistoricDao(context);
                historicDao.open();
                currentHistoricList.clear();
                currentHistoricList.addAll(historicDao.getHistorics());
                // Dealing with users if user names are displayed
                if (showUsername && showUsernameHistoric) {
                    for (Historic histo : currentHistoricList) {
                        histo.setUserName(userNames.get(histo.getUserServerId()));
                    }
                }
                // Notifies the static adapter, which is the one built for currentHistoricList.
                historicAdapter.notifyDataSetChanged();
                // Event 2 tells the host activity that the selection changed.
                callbacks.onFragmentEvent(2);
            }
        };
        recyclerView.setAdapter(historicAdapter);
        recyclerView.setClickable(true);

        // The same empty-state switch as in syncReceiver.
        if (historicAdapter.getItemCount() == 0) {
            emptyCard.setVisibility(View.VISIBLE);
            noConsumptionText.setText(getString(R.string.no_consumption));
            howToText.setText(getString(R.string.how_to_historic_consume, getString(R.string.products)));
            explainIcon.setImageResource(R.drawable.ic_open);
            recyclerView.setVisibility(View.GONE);
        } else {
            emptyCard.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }

        // Re-applies the position saved in onPause to the new adapter's rows.
        recyclerView.getLayoutManager().onRestoreInstanceState(scrollState);

        super.onResume();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Fails fast at attach time if the host cannot receive onFragmentEvent, instead of failing
        // later on the first selection change.
        try {
            callbacks = (ActivityCallback) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement onFragmentEvent");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host activity is used as context from onCreateView on.
        context = getActivity();
    }
}
